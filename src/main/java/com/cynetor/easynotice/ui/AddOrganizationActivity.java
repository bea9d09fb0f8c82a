/*
 * Collects a new organization's name, short name and either a secret type or, when a parent
 * organization arrives in the "parameter" extra, a visibility level, then posts them and finishes
 * with the name as the result. That parent decides which rows initTitleBar shows and which fields
 * save sends. The two pickers return by different routes: metadata comes back through
 * onActivityResult, while the region comes back through the static DemoApplication.currentRegion,
 * which onStart reads. The saving flag blocks repeat posts until a request fails, is cancelled or
 * is rejected by the server. Both back paths ask for confirmation when hasUnsavedChanges reports
 * typed input.
 */
package com.cynetor.easynotice.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.Metadata;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.utils.DateTimeDialog;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Calendar;

public class AddOrganizationActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = AddOrganizationActivity.class.getName();
	/**
	 * Request code that onActivityResult matches to recognise the reply from MetadataActivity.
	 */
	private final static int REQUEST_METADATA = 1;

	/**
	 * Parent organization; when non-null a sub-organization is being created, which swaps the
	 * secret-type row for the visibility row and changes the posted fields.
	 */
	Organization organization = null;
	Metadata metadata = null;

	private EditText nameEdit,shortNameEdit;

	private TextView metadataText;
	private TextView regionText;
	private TextView visibilityText;
	private TextView invalidTimeText;
	private ProgressDialog progressDialog;
	
	LinearLayout invalidTimeLayout;
	/**
	 * Index into visibilityOptions, starting at 1 so the second option shows by default; while the
	 * dialog is open it also holds the uncommitted pick.
	 */
	int visibilityIndex=1;
	final String[] visibilityOptions = new String[] {
			"公开", "局部", "保护", "私有"
	};
	
	/**
	 * Taken from the checked radio button's tag; "0" counts as unchanged in hasUnsavedChanges.
	 */
	String secretType = "0";
	/**
	 * Set when a request goes out and cleared on failure, cancellation or a non-"200" reply; after
	 * a success it stays set while the activity finishes.
	 */
	boolean saving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_organization);
		if (getIntent().getSerializableExtra("parameter")!=null) {
			organization = (Organization) getIntent().getSerializableExtra("parameter");
		}
		// Cleared so that a region left over from an earlier screen is not applied by onStart.
		DemoApplication.currentRegion = null;
		initTitleBar();
		initListeners();
	}
	
	@Override 
    protected void onStart() { 
		super.onStart();
		// RegionActivity is started without a result, so the chosen region arrives through this
		// static field; it is consumed and cleared here so it is applied only once.
		if (DemoApplication.currentRegion != null) {
			regionText.setText(DemoApplication.currentRegion.getAddress());
			regionText.setTag(DemoApplication.currentRegion.getId());
			DemoApplication.currentRegion = null;
		}
    } 

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleBar.setTitle("新建单位");
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.VISIBLE);
		
		nameEdit = ((EditText)findViewById(R.id.et_name));
		shortNameEdit = ((EditText)findViewById(R.id.et_name_short));
		
		metadataText = ((TextView)findViewById(R.id.tv_metadata));
		metadataText.setTag("");
		regionText = ((TextView)findViewById(R.id.tv_region));
		regionText.setTag("");
		visibilityText=(TextView)findViewById(R.id.tv_visibility);
		visibilityText.setText(visibilityOptions[visibilityIndex]);
		// The tag keeps the committed index as an Integer; showVisibilityDialog reads it back
		// through toString and parseInt.
		visibilityText.setTag(visibilityIndex);
		
		invalidTimeLayout = (LinearLayout) findViewById(R.id.ll_appInvalidTime);
		invalidTimeText = (TextView) findViewById(R.id.tv_appInvalidTime);
		Calendar calendar = Calendar.getInstance();
		// Shows the current time as year, month, day and hour:minute, adding 1 because Calendar
		// months start at 0; minutes are not zero-padded, so 9:05 shows as 9:5.
		invalidTimeText.setText(calendar.get(Calendar.YEAR) + "年"+ (calendar.get(Calendar.MONTH) + 1) + "月"
				+ calendar.get(Calendar.DAY_OF_MONTH) + "日 "
				+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
				+ calendar.get(Calendar.MINUTE));
		
		// With a parent the secret-type row is hidden, and without one the visibility row is
		// hidden, matching the two branches in save.
		if (organization!=null) {
			findViewById(R.id.rl_secretType).setVisibility(View.GONE);
		}else{
			findViewById(R.id.rl_visibility).setVisibility(View.GONE);
		}
		findViewById(R.id.ll_appInvalidTime).setVisibility(View.GONE);
		
		progressDialog=new ProgressDialog(this);

	}

	protected void initListeners() {
		findViewById(R.id.rl_visibility).setOnClickListener(this);
		findViewById(R.id.ll_appInvalidTime).setOnClickListener(this);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_secretType);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				// Each radio button's tag carries the secret-type value that save posts.
				secretType = rb.getTag().toString();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches row clicks to an input dialog, a picker or the time dialog; right_layout is
		// the title bar's save action.
		switch (v.getId()) {
		case R.id.rl_name:
			showInputDialog(nameEdit);
			break;
		case R.id.rl_visibility:
			showVisibilityDialog();
			break;
		case R.id.rl_name_short:
			showInputDialog(shortNameEdit);
			break;
		case R.id.rl_metadata:{
			Intent intent=new Intent(this,MetadataActivity.class);
			intent.putExtra("type", "organization_club_level");
			// The chosen metadata comes back in onActivityResult under REQUEST_METADATA.
			startActivityForResult(intent, REQUEST_METADATA);
			break;
}
		case R.id.rl_region:{
			Intent intent=new Intent(this,RegionActivity.class);
			intent.putExtra("type", true);
			// Started without a result; the region returns through DemoApplication.currentRegion
			// and is read in onStart.
			startActivity(intent);
			break;
			}
		case R.id.ll_appInvalidTime:
			// DateTimeDialog starts from the current text and writes the chosen time back into
			// invalidTimeText.
			new DateTimeDialog(this, invalidTimeText.getText().toString()).showDialog(invalidTimeText);
			break;
		case R.id.right_layout:
			save();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the previous metadata and label untouched.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_METADATA: {
				metadata=(Metadata)data.getSerializableExtra("parameter");
				metadataText.setText(metadata.getMetadataValue());
				metadataText.setTag(metadata.getId());
				break;
			}
			default:
				break;
			}
		}
	}
	
	private void showVisibilityDialog() {
		// Resets the working index to the committed one, so a choice abandoned with Cancel is not
		// carried over; only the positive button writes the index to the label and tag.
		visibilityIndex = Integer.parseInt(visibilityText.getTag().toString());
		AlertDialog dialog=new AlertDialog.Builder(this)
		.setTitle("请选择单位权限")
		.setSingleChoiceItems(visibilityOptions, 
				Integer.parseInt(visibilityText.getTag().toString()), 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						visibilityIndex = which;
					}
				})
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				visibilityText.setText(visibilityOptions[visibilityIndex]);
				visibilityText.setTag(visibilityIndex);
				
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.create();
		dialog.show();
	}
	
	public void showInputDialog(final TextView textView){
		final EditText editText=new EditText(this);
		// Prefills the dialog with the target's current text, inserted at the cursor, which is
		// position 0 in a fresh EditText.
		editText.getText().insert(editText.getSelectionEnd(), textView.getText());
		new AlertDialog.Builder(this).setTitle(getString(R.string.tip_please_enter))
		 	.setView(editText)
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String inputText=editText.getEditableText().toString();
							// Only OK copies the input; Cancel leaves the target as it was.
							textView.setText(inputText);
							dialog.dismiss();
						}
					})
			.setNegativeButton(getString(R.string.cancel), null)
			.show();
	}
	
	public void save() {
		if (!saving) {
			// Checks run in order: name present, name length at most 40 as measured by
			// getCharLength, no special characters, short name present; the first failure shows a
			// toast and nothing is posted.
			if (!StringUtils.isNotEmpty(nameEdit.getText().toString()))
				ToastUtils.showShort(this, "单位名称不能为空!");
			else if(StringUtils.getCharLength(nameEdit.getText().toString()) > 40)
				Toast.makeText(this, "单位名称不超过40个字符!", Toast.LENGTH_SHORT).show();
			else if(StringUtils.hasSpecialChars(nameEdit.getText().toString()))
				Toast.makeText(this, "单位名称不能有特殊字符!", Toast.LENGTH_SHORT).show();
			else if(!StringUtils.isNotEmpty(shortNameEdit.getText().toString()))
				ToastUtils.showShort(this, "单位简称不能为空!");
			else {
				saving = true;
				RequestParams params = new RequestParams("utf-8");
				// A sub-organization sends parentId and the visibility index; a top-level one
				// sends shortName and secretType, so the short name is posted only in that case.
				if (organization!=null) {// 下级组织
					params.addBodyParameter("parentId", organization.getId()+"");
					params.addBodyParameter("visibility", visibilityText.getTag().toString());
				}else{
					params.addBodyParameter("shortName", shortNameEdit.getText().toString());
					params.addBodyParameter("secretType", this.secretType);
				}
				params.addBodyParameter("name", nameEdit.getText().toString());
				params.addBodyParameter("userId", PrefsManager.getInstance().getId() + "");
				// Current time in milliseconds, so every request body differs.
				params.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
				progressDialog.setMessage("数据保存中...");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
				NoticeHttp.post("http://notice.example:81/ens/contacts/organization/open/addOrg",
								params, new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										try {											
											// The server answers with a plain body; exactly "200"
											// means success, and any other body is shown through
											// showTranslated and saving is re-enabled.
											if ("200".equals(responseInfo.result)) {
												ToastUtils.showShort(context, "保存为单位成功！");
												// Hands the entered name back to the caller under
												// "data".
												setResult(RESULT_OK, new Intent().putExtra("data", nameEdit.getText().toString()));
												finish();
											} else {
												saving = false;
												ToastUtils.showTranslated(context, responseInfo.result);
											}
										} catch (Exception e) {
											Log.e(TAG, "JSONException", e);
										}
										finally {
											// The progress dialog closes on both outcomes, and
											// also if handling throws.
											progressDialog.cancel();
										}
									}
	
									@Override
									public void onFailure(HttpException error,
											String msg) {
										Log.e(TAG, msg, error);
										// Clearing the flag lets the user retry after a network
										// error.
										saving = false;
										progressDialog.cancel();
										MessageUtils.showError(context, msg);
									}
									@Override
									public void onCancelled() {
										saving = false;
										progressDialog.cancel();
									}
								});
			}
		}
	}

	/**
	 * 硬件返回键
	 */
	@Override
	public void onBackPressed() {
		// Asks for confirmation only when something has been entered; otherwise leaves at once.
		if(hasUnsavedChanges()) {
			new AlertDialog.Builder(context)
			.setTitle("确定要放弃该操作吗?")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// Goes through a helper because super inside the anonymous listener would
	            	// refer to the listener's superclass, not the activity's.
	            	exitWithoutConfirm();
	            }
	        })
	        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// do nothing
	            }
	        })
	        .show();
		}else{
			exitWithoutConfirm();
		}
	}
	
	private void exitWithoutConfirm() {
		super.onBackPressed();
	}
	
	/**
	 * 左侧后退
	 * 
	 * @param v
	 */
	@Override
	public void back(final View v) {
		if(hasUnsavedChanges()) {
			new AlertDialog.Builder(context)
			.setTitle("确定要放弃该操作吗?")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// Same helper pattern as exitWithoutConfirm, here reaching super.back from
	            	// inside the listener.
	            	onRewriteBack(v);
	            }
	        })
	        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// do nothing
	            }
	        })
	        .show();
		}else{
    		onRewriteBack(v);
		}
	}
	
	public void onRewriteBack(View v) {
		super.back(v);
	}
	
	private boolean hasUnsavedChanges() {
		// Only the name, short name and a non-"0" secret type count; metadata, region and
		// visibility choices alone do not trigger the prompt.
		return StringUtils.isNotEmpty(nameEdit.getText().toString()) ||
			StringUtils.isNotEmpty(shortNameEdit.getText().toString()) || 
			!"0".equals(secretType);
	}
}
