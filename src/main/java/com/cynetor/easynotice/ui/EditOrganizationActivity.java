/*
 * Lets the user edit an organization passed in the launching intent under "parameter". It fills
 * the form from that object, then loadOrganization refreshes the password, expiry time and QR
 * image from the server. The layout depends on the parent's org code. If a parent exists and
 * either code is empty or both codes match, the short name, secret type, password, expiry, code
 * and QR rows are hidden. Otherwise only the visibility row is hidden. save validates and posts
 * the form, finishing with the new name as result; updateOrgPassword posts only a new expiry and
 * reloads. A region picked in RegionActivity comes back through the shared
 * DemoApplication.currentRegion, which onStart reads.
 */
package com.cynetor.easynotice.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Metadata;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.DateTimeDialog;
import com.cynetor.easynotice.utils.DateUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Date;

/**
 * 修改信息
 *
 */
public class EditOrganizationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Log tag for failed requests and for parse errors caught in the callbacks.
	 */
	private final static String TAG = EditOrganizationActivity.class.getName();

	/**
	 * Request code for MetadataActivity; onActivityResult only handles results carrying this code.
	 */
	private static final int REQUEST_METADATA = 1;

	private EditText nameEdit, shortNameEdit;
	/**
	 * Its tag holds the id of the picked metadata and starts as an empty string until a result
	 * arrives.
	 */
	private TextView metadataText;
	/**
	 * Its tag holds the picked region id, copied from DemoApplication.currentRegion in onStart.
	 */
	private TextView regionText;
	/**
	 * Its tag holds the visibility index into visibilityOptions, and save sends that tag as
	 * "visibility".
	 */
	private TextView visibilityText;
	private TextView invalidTimeText;
	private TextView passwordText;
	private TextView orgCodeText;
	
	
	private ProgressDialog progressDialog;

	/**
	 * Must be non-null before initTitleBar runs, since it is dereferenced there without a check.
	 * loadOrganization parses into a local copy, so this object is not refreshed by it.
	 */
	Organization organization = null;
	Metadata metadata = null;

	/**
	 * Pending choice in the visibility dialog; it reaches visibilityText only when the user
	 * confirms.
	 */
	int selectedVisibility = 0;
	/**
	 * Indexed by the organization's visibility value, so only 0 to 3 are valid; any other value
	 * throws in initTitleBar.
	 */
	final String[] visibilityOptions =  { "公开", "局部", "保护", "私有" };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_organization);
		// The organization is read before initTitleBar because that method fills every field from
		// it.
		organization = (Organization) getIntent().getSerializableExtra("parameter");
		// Cleared so that a region left over from an earlier screen is not shown when onStart
		// runs.
		DemoApplication.currentRegion = null;
		initTitleBar();
		// Runs after initTitleBar because the listeners use views and fields that are looked up
		// there.
		bindListeners();
		loadOrganization();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again when returning from RegionActivity, so a region chosen there shows up
		// here.
		if (DemoApplication.currentRegion != null) {
			regionText.setText(DemoApplication.currentRegion.getAddress());
			regionText.setTag(DemoApplication.currentRegion.getId());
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
		// A single dialog reused by save; every save callback path cancels it.
		progressDialog = new ProgressDialog(this);
		titleBar.setTitle("编辑单位");

		nameEdit = ((EditText) findViewById(R.id.et_name));
		shortNameEdit = ((EditText) findViewById(R.id.et_name_short));
		metadataText = ((TextView) findViewById(R.id.tv_metadata));
		metadataText.setTag("");
		regionText = ((TextView) findViewById(R.id.tv_region));
		regionText.setTag("");
		visibilityText = ((TextView) findViewById(R.id.tv_visibility));
		// Stored as an Integer; showVisibilityDialog and save read it back through toString.
		visibilityText.setTag(organization.getVisibility());
		visibilityText.setText(visibilityOptions[organization.getVisibility()]);

		passwordText = ((TextView) findViewById(R.id.tv_password));

		passwordText.setText(organization.getPassword());

		updatePasswordLayout=(LinearLayout) findViewById(R.id.ll_update_pwd);
		
		nameEdit.setText(organization.getName());
		shortNameEdit.setText(organization.getShortName());

		invalidTimeLayout = (LinearLayout) findViewById(R.id.ll_appInvalidTime);
		invalidTimeText = ((TextView) findViewById(R.id.tv_appInvalidTime));
		// If the stored expiry is missing or not numeric, the exception is swallowed and the field
		// keeps its layout text.
		try {
			invalidTimeText.setText(DateUtils.formatTimestamp(Long.valueOf(organization.getPwdInvalidTime())));
		} catch (Exception e) {
		}
		orgCodeText = (TextView) findViewById(R.id.tv_orgCode);
		
		orgCodeText.setText(organization.getOrgCode());
		
		qrImage = (ImageView) findViewById(R.id.org_qr);
		
		// A value of 1 checks secretType_1; any other value checks secretType_0. The field is kept
		// in step with the radio choice.
		if (1== organization.getSecretType()) {
			((RadioButton) findViewById(R.id.secretType_1)).setChecked(true);
			secretType = "1";
		} else {
			((RadioButton) findViewById(R.id.secretType_0)).setChecked(true);
			secretType = "0";
		}
		// Example: parent code "A" and own code "A" hide the detail rows. Parent "A" and own "B",
		// or no parent at all, hide only visibility. save at the matching check uses the exact
		// negation of this test.
		if (organization.getParent() != null
				&& (!StringUtils.isNotEmpty(organization.getParent().getOrgCode()) || !StringUtils.isNotEmpty(organization.getOrgCode())
						|| organization.getParent().getOrgCode().equals(organization.getOrgCode()))) {
			findViewById(R.id.rl_name_short).setVisibility(View.GONE);
			findViewById(R.id.rl_secretType).setVisibility(View.GONE);
			findViewById(R.id.ll_appInvalidTime).setVisibility(View.GONE);
			findViewById(R.id.ll_is_update_password).setVisibility(View.GONE);
			
			findViewById(R.id.rl_orgCode).setVisibility(View.GONE);
			findViewById(R.id.rl_password).setVisibility(View.GONE);
			
			findViewById(R.id.ll_qr).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rl_visibility).setVisibility(View.GONE);
		}
				

	}

	protected void bindListeners() {
		findViewById(R.id.rl_visibility).setOnClickListener(this);
		findViewById(R.id.ll_appInvalidTime).setOnClickListener(this);
		findViewById(R.id.org_qr).setOnClickListener(this);

		((RadioGroup)findViewById(R.id.rg_secretType)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio button's tag carries the value sent as secretType, so every button in
				// this group needs a tag.
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)findViewById(radioButtonId);
				secretType = rb.getTag().toString();
				
			}
		});
		((RadioGroup)findViewById(R.id.rg_is_update_password)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)findViewById(radioButtonId);
				// This flag is only read to decide whether the expiry row is shown; "1" shows it.
				passwordUpdateFlag=rb.getTag().toString();
				if (PASSWORD_UPDATE.equals(passwordUpdateFlag)) {
					invalidTimeLayout.setVisibility(View.VISIBLE);
				} else {
					invalidTimeLayout.setVisibility(View.GONE);
				}
				
			}
		});
		// 长手点击事件
		passwordText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				// The copy menu has one item, so which is 0 for it.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setItems(new String[] { getString(R.string.copy) }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
							clipboard.setText(passwordText.getText().toString().trim());
							Toast.makeText(getApplicationContext(), "内容已复制到剪切板", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
				});
				builder.show();

				// Returning false leaves the long click unconsumed.
				return false;
			};

		});
		// 长手点击事件
		orgCodeText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setItems(new String[] { getString(R.string.copy) }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
							clipboard.setText(orgCodeText.getText().toString().trim());
							Toast.makeText(getApplicationContext(), "内容已复制到剪切板", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
				});
				builder.show();

				return false;
			};

		});
		// Tapping this row sends only the new expiry; the other form fields are not posted.
		updatePasswordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //修改口令
                updateOrgPassword();
            }
        });
	}

	private void updateOrgPassword() {
        // Formatting and reparsing with the minute pattern drops seconds, so now compares like for
        // like with the expiry text. Example: at 10:30:45 with expiry 10:30, both are 10:30 and
        // the request is refused.
        Date invalidTime = DateUtils.parse(DateUtils.format(new
                Date(),"yyyy年MM月dd日 HH:mm"),"yyyy年MM月dd日 HH:mm");
		long currentTimeMillis = invalidTime.getTime();
		if (currentTimeMillis >= DateUtils.parse(invalidTimeText.getText()
                .toString(),"yyyy年MM月dd日 HH:mm").getTime()
				) {
            ToastUtils.showShort(this,"口令失效时间不能小于当前时间!");
        }else{
            RequestParams params = new RequestParams();
            // The screen shows "yyyy年MM月dd日 HH:mm", but the server gets "yyyy-MM-dd HH:mm:ss".
            params.addQueryStringParameter("appInvalidTime",DateUtils.format(DateUtils
                    .parse(invalidTimeText.getText().toString(),"yyyy年MM月dd日 HH:mm"),
                    "yyyy-MM-dd HH:mm:ss"));
            params.addQueryStringParameter("id", organization.getId() + "");
            // Changes on every call, so no two request URLs are identical.
            params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");


            NoticeHttp.post("http://notice.example:81/ens/contacts/organization/open/updateOrgPwd", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Log.e(TAG, msg, error);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                // The server reports success by a body of exactly "200". Reloading
                                // then shows the new password and expiry.
                                if ("200".equals(responseInfo.result)) {
                                    ToastUtils.showShort(context, "更新口令成功！");
                                    loadOrganization();
                                } else {
                                    ToastUtils.showShort(context,"更新口令失败！");
                                }
                            } catch (Exception e1) {
                                Log.e(TAG, "JSONException", e1);
                            }
                        }
                    });
        }
	}

	/**
	 * "0" or "1", taken from the tag of the checked secret-type radio button.
	 */
	String secretType = "0";

	ImageView qrImage;

	LinearLayout updatePasswordLayout;

	/**
	 * Starts at "0", so the expiry row stays in its layout state until a radio choice is made.
	 */
	String passwordUpdateFlag = "0";

	LinearLayout invalidTimeLayout;

	private static final String PASSWORD_UPDATE = "1";
	
	/**
	 * Fetches the organization by id and parses it with jsonToOrganization(…, 1). It updates only
	 * the password, expiry and QR views, so name, short name and visibility keep what the user
	 * typed. It is called from onCreate and after a successful password update.
	 */
	public void loadOrganization() {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("organizationId", organization.getId() + "");
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");

		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getOrganizationById", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, msg, error);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// This local shadows the field, so the activity's organization keeps
							// its original values.
							Organization organization = Organization.jsonToOrganization(responseInfo.result, 1);
							passwordText.setText(organization.getPassword());
							try {
								invalidTimeText.setText(DateUtils.formatTimestamp(Long.valueOf(organization.getPwdInvalidTime())));
							} catch (Exception e) {
							}
							// The QR image is loaded only when the server gives a non-empty path,
							// which is appended to the resource base.
							if (StringUtils.isNotEmpty(organization.getQr())) {

								NoticeApi.displayImage("http://notice.example:81/resource/" + organization.getQr(), qrImage);
							}

						} catch (Exception e1) {
							Log.e(TAG, "JSONException", e1);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only rl_visibility, ll_appInvalidTime and org_qr are registered on this listener in
		// bindListeners; the other cases run only if another path wires them to it.
		switch (v.getId()) {
		case R.id.rl_name:
			showEditTextDialog(nameEdit);
			break;
		case R.id.rl_visibility:
			showVisibilityDialog();
			break;
		case R.id.rl_name_short:
			showEditTextDialog(shortNameEdit);
			break;
		case R.id.rl_metadata:
			// 到分类选择界面
			Intent intent = new Intent(this, MetadataActivity.class);
			intent.putExtra("type", "organization_club_level");
			startActivityForResult(intent, REQUEST_METADATA);
			break;
		case R.id.rl_region:
			intent = new Intent(EditOrganizationActivity.this, RegionActivity.class);
			intent.putExtra("type", true);
			startActivity(intent);
			break;
		case R.id.ll_appInvalidTime:
			// The dialog opens at the current expiry text and writes the chosen time back into
			// invalidTimeText.
			new DateTimeDialog(this,invalidTimeText.getText().toString()).showDialog(invalidTimeText);
			break;
		case R.id.org_qr:
			startActivity(new Intent(this, ViewQrCodeOrgActivity.class).putExtra("id", organization.getId() + ""));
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
		// A cancelled pick leaves the previous metadata and its tag unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_METADATA:
				// MetadataActivity returns the chosen Metadata under the same "parameter" key this
				// screen receives.
				metadata = (Metadata) data.getSerializableExtra("parameter");
				metadataText.setText(metadata.getMetadataValue());
				metadataText.setTag(metadata.getId());
				break;
			default:
				break;
			}
		}
	}

	private void showVisibilityDialog() {
		// Starts from the current tag, so pressing confirm without touching the list keeps the
		// current value.
		selectedVisibility = Integer.parseInt(visibilityText.getTag().toString());
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("请选择单位权限")
				.setSingleChoiceItems(visibilityOptions, Integer.parseInt(visibilityText.getTag().toString()),
						new AlertDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								selectedVisibility = which;
							}
						})
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						visibilityText.setText(visibilityOptions[selectedVisibility]);
						visibilityText.setTag(Integer.valueOf(selectedVisibility));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {

					}
				}).create();
		dlg.show();
	}

	// 显示编辑框对话框
	public void showEditTextDialog(final TextView textView) {
		// Limited to 16 characters and prefilled with the current text; confirm copies the input
		// back to the given view.
		final EditText inputServer = new EditText(this);
		inputServer.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		inputServer.getText().insert(inputServer.getSelectionEnd(), textView.getText());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.tip_please_enter)).setView(inputServer).setPositiveButton(getString(R.string.ok),
				new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String inputName = inputServer.getEditableText().toString();
						textView.setText(inputName);
						arg0.dismiss();
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();

	}
	/**
	 * Checks run in order and stop at the first failure with a toast. The name must be non-empty,
	 * at most 40 by getCharCount, and free of special characters. The short name and expiry are
	 * checked only when their rows are shown.
	 */
	public void save() {
		if (!StringUtils.isNotEmpty(nameEdit.getText().toString())) {
            ToastUtils.showShort(this,"单位名称不能为空!");
			return;
		}
		
		if (StringUtils.getCharCount(nameEdit.getText().toString()) > 40) {
			Toast.makeText(this, "单位名称不超过40个字符!", Toast.LENGTH_SHORT).show();
			return;
		}

		if (StringUtils.hasSpecialChars(nameEdit.getText().toString())) {
			Toast.makeText(this, "单位名称不能有特殊字符!", Toast.LENGTH_SHORT).show();
			return;
		}



		// Body parameters are encoded as utf-8, so Chinese names reach the server intact.
		RequestParams params = new RequestParams("utf-8");
		// Exact negation of the hiding test in initTitleBar. Only when the short name and expiry
		// rows are visible is the short name required, the expiry checked against now, and
		// appInvalidTime sent.
		if (organization.getParent() == null
				|| (StringUtils.isNotEmpty(organization.getParent().getOrgCode()) && StringUtils.isNotEmpty(organization.getOrgCode())
						&& !organization.getParent().getOrgCode().equals(organization.getOrgCode()))) {
			if (!StringUtils.isNotEmpty(shortNameEdit.getText().toString())) {
                ToastUtils.showShort(this,"单位简称不能为空!");
				return;
			}
            Date invalidTime = DateUtils.parse(DateUtils.format(new
                    Date(),"yyyy年MM月dd日 HH:mm"),"yyyy年MM月dd日 HH:mm");
            long currentTimeMillis = invalidTime.getTime();
			if (currentTimeMillis >= DateUtils.parse(invalidTimeText.getText()
                    .toString(),"yyyy年MM月dd日 HH:mm").getTime()
					) {
                ToastUtils.showShort(this,"口令失效时间不能小于当前时间!");
				return;
			}

			params.addBodyParameter("appInvalidTime",DateUtils.format(DateUtils
                    .parse(invalidTimeText.getText().toString(),"yyyy年MM月dd日 HH:mm"),
                    "yyyy-MM-dd HH:mm:ss"));
        }
        params.addBodyParameter("id", organization.getId() + "");
        // Sent even when the visibility row is hidden; the tag then still holds the organization's
        // original value.
        params.addBodyParameter("visibility", visibilityText.getTag().toString());
        params.addBodyParameter("name", nameEdit.getText().toString());
        params.addBodyParameter("shortName", shortNameEdit.getText().toString());
        params.addBodyParameter("secretType", secretType);
        // The editing user's id, taken from the saved preferences.
        params.addBodyParameter("userId", PrefsManager.getInstance().getId() + "");
        params.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");

            // Shown before the post; onCancelled, onFailure and the finally block in onSuccess
            // each cancel it.
            progressDialog.setMessage("数据保存中...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        NoticeHttp.post("http://notice.example:81/ens/contacts/organization/open/updateOrg", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onCancelled() {
                        progressDialog.cancel();
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        Log.e(TAG, msg, e);
                        progressDialog.cancel();
                        MessageUtils.showError(context, msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // On "200", the in-memory organization takes the new name and short
                            // name. The name is returned to the caller as the "data" extra.
                            if ("200".equals(responseInfo.result)) {
                                ToastUtils.showShort(context,"保存为单位成功！");
                                organization.setName(nameEdit.getText().toString());
                                organization.setShortName(shortNameEdit.getText().toString());
                                setResult(RESULT_OK,
                                        new Intent().putExtra("data", nameEdit.getText().toString()));
                                finish();
                            } else {
                                ToastUtils.showShort(context,"保存为单位失败！");
                            }
                        } catch (Exception e1) {
                            Log.e(TAG, "JSONException", e1);
                        } finally {
                            progressDialog.cancel();
                        }
                    }
                });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared again so the next screen does not pick up this screen's region.
		DemoApplication.currentRegion = null;

	}

	@Override
	public void onBackPressed() {
		// The system back key asks for confirmation first.
		new AlertDialog.Builder(context).setTitle("确定要放弃该操作吗?").setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmBackPressed();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void confirmBackPressed() {
		// Calls the superclass so the confirmation dialog is not shown a second time.
		super.onBackPressed();
	}

	@Override
	public void back(final View view) {
		// Same confirmation for the title-bar back action; confirming calls the superclass back
		// through onRewriteBack.
		new AlertDialog.Builder(context).setTitle("确定要放弃该操作吗?").setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onRewriteBack(view);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	public void onRewriteBack(View view) {
		super.back(view);
	}


}
