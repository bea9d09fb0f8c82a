/*
 * Runs the third step of password recovery: it validates a new password, sets it on the server for
 * the user found by phone number, then logs in with it. submit checks the two fields, looks up the
 * user, posts the new password, and on a "200" reply calls login. login signs in to the chat SDK,
 * stores the account data, loads user info and only then opens MainActivity and finishes the
 * activity stack. The network callbacks share progressDialog, and initTitleBar must run before
 * submit because it binds the fields and creates the dialog.
 */
package com.cynetor.easynotice.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 找回密码 第三步
 * 
 */
public class FindPasswordSetp3Activity extends BaseActivity implements View.OnClickListener {
	private EditText newPwdEdit, confirmPwdEdit;
	private Button submitBtn;
	private TextView hintTv, tipTv;
	/**
	 * Created in initTitleBar; the error branches, onDestroy and the callbacks dismiss it.
	 */
	ProgressDialog progressDialog;
	/**
	 * Phone number from the "id" extra; used for the user lookup and in the not-registered
	 * message.
	 */
	private String phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added to the stack so that DemoApplication.finishAllActivities can close this screen
		// after a successful login.
		DemoApplication.activityStack.add(this);
		setContentView(R.layout.activity_find_pwd3);

		Intent intent = getIntent();
		phone = intent.getStringExtra("id");
		// initTitleBar binds the views and builds progressDialog, which onDestroy and submit
		// dereference, so it has to run here.
		initTitleBar();
		setListeners();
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
	protected void onDestroy() {
		super.onDestroy();
		if (this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.find3_btn:

			submit();
			break;
		}
	}

	/**
	 * Each check that fails shows a toast and returns, so the dialog and the requests start only
	 * after every check passes.
	 */
	public void submit() {
		final String newPwd = newPwdEdit.getText().toString().trim();
		String confirmPwd = confirmPwdEdit.getText().toString().trim();
		if (StringUtils.isEmpty(newPwd)) {
			ToastUtils.showShort(this.context, "新密码不能为空");
			return;
		}
		if (StringUtils.isEmpty(confirmPwd)) {
			ToastUtils.showShort(this.context, "确认新密码不能为空");
			return;
		}

		// Trimmed length must be 6 to 15: "abcde" (5) is rejected, "abcdef" (6) passes, and a
		// 16-character value is rejected.
		if (newPwd.length() <= 5 || newPwd.length() > 15) {
			ToastUtils.showShort(this.context, "密码不能少于6位、多于15位!");
			return;
		}
		if (StringUtils.containsSpecialChar(newPwd)) {
			Toast.makeText(FindPasswordSetp3Activity.this, "密码不能有特殊字符!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both sides are trimmed, so a confirmation that differs only by leading or trailing
		// spaces still matches.
		if (!newPwd.equals(confirmPwd)) {
			ToastUtils.showShort(this.context, "密码不一致");
			return;
		}
		this.progressDialog.show();
		
		// Two chained requests: the phone number resolves to a User, whose numeric id then keys
		// the password change.
		NoticeApi.fetchUserInfo(phone, new NoticeHttp.Callback<User>() {
			@Override
			public void onSuccess(final User u) {
				// A null user means no account exists for this phone, so no change request is
				// sent.
				if (u != null) {

					RequestParams params = new RequestParams("utf-8");
					params.addBodyParameter("userId", u.getId() + "");
					params.addBodyParameter("newpwd", newPwdEdit.getText().toString().trim());
					NoticeHttp.post("http://notice.example:81/ens/security/user/changeApppwd", params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
										// Only a response body of exactly "200" counts as success;
										// any other body closes the dialog and stops before login.
										if( "200".equals(responseInfo.result) ){
											// Saves the field text as typed, while the request and
											// login use the trimmed text.
											PrefsManager.getInstance().setPassword(newPwdEdit.getText().toString());
											ToastUtils.showLong(context, "修改密码成功");
										}else{
											progressDialog.dismiss();
											return ;
										}
									// Logs in to the chat service with the user's uid, not its
									// numeric id, and passes the username for the nickname.
									login(u.getUid(), newPwdEdit.getText().toString().trim(),u.getUsername());
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									progressDialog.dismiss();
									MessageUtils.showMessage(context, msg);
								}
							});
				} else {
					
					progressDialog.dismiss();
					ToastUtils.showShort(context, "您的手机号["+phone+"]还未注册过，请走注册流程!");
					
				}
			}

			@Override
			public void onError(String msg) {
				progressDialog.dismiss();
				ToastUtils.showShort(context, msg);
			}

			@Override
			public void onStart() {
				progressDialog.dismiss();
			}
		});

	}

	/**
	 * The account is set up only after the SDK login succeeds, and MainActivity opens only after
	 * loadAndSaveUserInfo also succeeds.
	 */
	private void login(final String userId, String password,final String username) {

		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(userId, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				// 登陆成功，保存用户信息
				AccountManager.getInstance().setCurrentUserId(userId);
				AccountManager.getInstance().getPrefs().setNick(username);
					
				AccountManager.getInstance().loadData();
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				// A failed nickname update is only logged; the login flow goes on.
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(username);
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}

				AccountManager.getInstance().getPrefs().commit();
				
				  NoticeApi.loadAndSaveUserInfo(AccountManager.getInstance().getCurrentUserId(), new NoticeHttp.Callback<ResponseInfo<String>>(){
			            @Override
			            public void onSuccess(ResponseInfo<String> t) {
			            	Intent intent = new Intent(FindPasswordSetp3Activity.this, MainActivity.class);
							startActivity(intent);
							// Starts MainActivity first, then closes every activity in the stack,
							// including this one.
							DemoApplication.finishAllActivities();
			            }

			            @Override
			            public void onError(String msg) {
			                // Checks isFinishing so the dialog is not dismissed while this
			                // activity is being torn down.
			                if (!FindPasswordSetp3Activity.this.isFinishing() && progressDialog.isShowing()) {
			                    progressDialog.dismiss();
			                }
			                ToastUtils.showShort(FindPasswordSetp3Activity.this, msg);
			            }

			            @Override
			            public void onStart() {
			            }
			        });

			}

			@Override
			public void onError(final int code, final String message) {
				
				// The toast is posted through runOnUiThread rather than shown directly from the
				// SDK callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
								Toast.LENGTH_SHORT).show();
					}
				});

			}

			@Override
			public void onProgress(int progress, String status) {
			}

		});
	}

	protected void loadData() {

	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		this.titleBar.setTitle(getString(R.string.title_find_password3));
		newPwdEdit = (EditText) findViewById(R.id.find3_new_pwd_et);
		confirmPwdEdit = (EditText) findViewById(R.id.find3_confirm_new_pwd_et);
		submitBtn = (Button) findViewById(R.id.find3_btn);

		// The dialog is created here, so progressDialog is null until initTitleBar has run.
		progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage("正在登录...");
	}

	protected void setListeners() {
		this.findViewById(R.id.find3_btn).setOnClickListener(this);
	}

	/**
	 * Enables the submit button with the green background only when both fields are non-empty and
	 * their untrimmed texts are equal; otherwise it disables the button and dims its text.
	 */
	class PasswordTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			boolean oldPwdFlag = newPwdEdit.getText().length() > 0;
			boolean newPwdFlag = confirmPwdEdit.getText().length() > 0;
			boolean eqFlag = newPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString());
			if (oldPwdFlag && newPwdFlag && eqFlag) {
				submitBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_green));
				submitBtn.setEnabled(true);
			} else {
				submitBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_enable_green));
				submitBtn.setTextColor(0xFFD0EFC6);
				submitBtn.setEnabled(false);
			}
		}

	}
}
