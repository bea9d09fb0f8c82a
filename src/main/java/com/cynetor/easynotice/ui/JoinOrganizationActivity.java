/*
 * Lets the user join an organization by typing a numeric unit code or pass phrase and then picking
 * a unit on another screen. save() checks the input and posts it for validation. A "200" status
 * opens SelectOrganizationsActivity with the returned id. The join itself happens in onStart: when
 * DemoApplication.currentOrganization is non-null at that point, joinOrganization() posts it with
 * DemoApplication.maxCount as the join type, and the field is then cleared. A successful join
 * returns RESULT_OK with the typed text and finishes the activity.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class JoinOrganizationActivity extends BaseActivity{
	 public static final int REQUEST_CODE = 1;
	   private static final String TAG = JoinOrganizationActivity.class.getName();
	private EditText searchInput;
    private RelativeLayout searchLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_organization);
		// maxCount starts at 2 here and save() overwrites it with 0 or 1 depending on the input
		// length; joinOrganization() sends whichever value is current as joinType.
		DemoApplication.maxCount=2;
		searchInput = (EditText) findViewById(R.id.edittext);
		searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
		
		String title = getIntent().getStringExtra("title");
		String name = getIntent().getStringExtra("data");
		if (title != null) {
			TextView tv = (TextView) findViewById(R.id.tv_title);
			tv.setText(title);
		}
		if (name != null) {
			searchInput.setText(name);
		}
		searchInput.setSelection(searchInput.length());
		// Cleared so that a selection left over from an earlier screen does not trigger a join in
		// the first onStart.
		DemoApplication.currentOrganization = null;
		// Tapping the search area opens the selection screen with an empty parameter and skips the
		// code validation in save().
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SelectOrganizationsActivity.class);
				intent.putExtra("parameter", "");
				startActivity(intent);
			}
		});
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
	protected void onStart() {
		super.onStart();
		// onStart runs again each time this activity returns to the foreground, so a unit chosen
		// in the meantime is joined here. joinOrganization() reads the field while building its
		// request, so clearing it afterwards still works and limits the join to once per
		// selection.
		if (DemoApplication.currentOrganization!=null) {
			joinOrganization();
			DemoApplication.currentOrganization = null;
		}
		
	}
	/**
     * 保存
     *
     * @param view
     */
    public void save(View view) {
        // Only input whose trimmed length is exactly 12 or 10 gets past this check. The non-empty
        // test uses the untrimmed text, so all-space input fails on the length test instead.
        if (StringUtils.isNotEmpty(searchInput.getText().toString()) && (searchInput.getText().toString().trim().length() == 12
        		|| searchInput.getText().toString().trim().length() == 10)) {
        	// Example: "12345abcde" has length 10 but fails the digit check, so only a toast
        	// appears.
        	if (!isNumeric(searchInput.getText().toString().trim())) {
        		ToastUtils.showShort(this,"单位码/口令只能为数字!");
			}else{
				RequestParams requestParams = new RequestParams("utf-8");
	            // A 12-digit input is sent as type 0 and sets maxCount to 0. A 10-digit one, e.g.
	            // "0123456789", is sent as type 1 with maxCount 1.
	            if (searchInput.getText().toString().trim().length() == 12) {
	            	requestParams.addBodyParameter("type", "0");
					DemoApplication.maxCount=0;
				}else {
					requestParams.addBodyParameter("type", "1");
					DemoApplication.maxCount=1;
				}
	            requestParams.addBodyParameter("password", searchInput.getText().toString().trim());
	            requestParams.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
	            NoticeHttp.post("http://notice.example:81/ens/contacts/organization/open/validPassword", requestParams, new RequestCallBack<String>() {
	                @Override
	                public void onSuccess(ResponseInfo<String> responseInfo) {
	                    try {
	                        JSONObject jsonObj = new JSONObject(responseInfo.result);	                        
	                        // The body is parsed as JSON. On status "200" its message field
	                        // becomes the id passed to the selection screen; otherwise the raw
	                        // response is appended to the error toast. A body that is not JSON or
	                        // lacks these keys lands in the catch and is only logged.
	                        if ("200".equals(jsonObj.getString("status"))) {
	        					Intent intent = new Intent(context,SelectOrganizationsActivity.class);
	        					intent.putExtra("id", jsonObj.getString("message"));
	        					intent.putExtra("isDisplaySearch", false);
	        					startActivity(intent);
	            			}else{
	            				ToastUtils.showShort(context, "您输入的口令有误！" + responseInfo.result);
	            			}
	                    } catch (Exception e) {
	                        Log.e(TAG, "JSONException", e);
	                    }
	                }

	                @Override
	                public void onFailure(HttpException error, String msg) {
	                    Log.e(TAG, msg, error);
	                    MessageUtils.showMessage(context, msg);
	                }

	                @Override
	                public void onCancelled() {
	                }
	            });
			}
		}else{
			ToastUtils.showShort(this,"单位码/口令输入错误!");
		}
    }
	/**
	 * Requires DemoApplication.currentOrganization to be non-null, which onStart ensures. Its id,
	 * the stored user id and maxCount make up the request.
	 */
	public void joinOrganization() {
        RequestParams requestParams = new RequestParams("utf-8");
        requestParams.addBodyParameter("orgPartId", DemoApplication.currentOrganization.getId()+"");
        requestParams.addBodyParameter("userId", PrefsManager.getInstance().getId()+"");
        requestParams.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        requestParams.addBodyParameter("joinType", DemoApplication.maxCount+"");
        
        NoticeHttp.post("http://notice.example:81/ens/contacts/organization/open/joinOrg", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                	// The response body is compared as plain text, not JSON: "200" means joined,
                	// "316" means already a member, and anything else is shown after the failure
                	// text.
                	if ("200".equals(responseInfo.result)) {
                            ToastUtils.showShort(context, "加入单位成功！");
                            // Hands the typed text back to the caller as "data" before closing.
                            setResult(RESULT_OK, new Intent()
							.putExtra("data",
									searchInput.getText().toString()));
						finish();
        			}else if ("316".equals(responseInfo.result)) {
        				ToastUtils.showShort(context, "加入单位失败,您已经加入该单位!");
            		}else{
        				ToastUtils.showShort(context, "加入单位失败！" + responseInfo.result);
            		}
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
                MessageUtils.showMessage(context, msg);
            }

            @Override
            public void onCancelled() {
			}
        });
    }
	 /**
	  * Returns true when the whole string is ASCII digits. The pattern also matches the empty
	  * string, so callers must check the length separately, as save() does.
	  */
	 public boolean isNumeric(String str) {
	        Pattern pattern = Pattern.compile("[0-9]*");
	        Matcher isNum = pattern.matcher(str);
	        if (!isNum.matches()) {
	            return false;
	        }
	        return true;
	    }
	
}
