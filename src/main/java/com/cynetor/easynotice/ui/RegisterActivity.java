/*
 * Registration screen that checks a phone number, real name, password and SMS code locally before
 * sending a registration request. sendAuthCode posts the phone number as a signed, encrypted
 * payload. On status "0" it decrypts the reply, keeps the returned code and the time it arrived,
 * and starts a 60-second countdown that disables the send control. register compares the typed
 * code to that stored code and rejects codes older than five minutes, then calls
 * NoticeApi.register and opens the login screen on HTTP 200. fetchUidAndLogin and login form a
 * separate chain: look up a uid, log in to the chat service, save credentials, load the profile,
 * then open the main screen. One progress dialog is shared by all these callbacks.
 */
package com.cynetor.easynotice.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.Regist;
import com.cynetor.easynotice.utils.CaptchaUtils;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.NumberUtil;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.CheckView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "RegisterActivity";
	/** 验证码倒计时 */
	private static final int COUNTDOWN_SECONDS = 60;

	private EditText usernameEditText;
	private EditText passwordEditText;
	private EditText realNameEditText;
	private CheckBox agreeCheckBox;
	private ProgressDialog progressDialog;
	private EditText codeEditText;
	private TextView sendCodeTextView;
	private Button registerButton;
	
	private CheckView picCodeView;
	/**
	 * Digits currently drawn by the picture-code view, regenerated on each tap of that view.
	 */
	private int[] picCodeValues;
	
	/**
	 * Created on the UI thread during construction, so the countdown runnables posted to it run on
	 * the UI thread and may touch views.
	 */
	Handler handler = new Handler();
	
	/**
	 * Code returned by the server for the last successful request. register compares the typed
	 * code against it.
	 */
	String verifyCode = "";
	
	/**
	 * Remaining seconds. It is decremented once per tick and reset to COUNTDOWN_SECONDS when it
	 * reaches zero.
	 */
	private int countdown = COUNTDOWN_SECONDS;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);
		initTitleBar();
		titleBar.setTitle(getString(R.string.register));
		DemoApplication.activityStack.add(this);
		
		// 用户名
		usernameEditText = (EditText) findViewById(R.id.register_username_et);
		//真实姓名
		realNameEditText=(EditText)findViewById(R.id.register_realname_et);
		// 密码
		passwordEditText = (EditText) findViewById(R.id.register_password_et);
		// 验证码
		codeEditText = (EditText) findViewById(R.id.register_phone_code_et);
		// 获取验证码
		sendCodeTextView = (TextView) findViewById(R.id.register_send_code_tv);
		// 协议同意
		agreeCheckBox = (CheckBox) findViewById(R.id.register_agree_cb);
		// 注册按钮
		registerButton = (Button) findViewById(R.id.register_btn);

		picCodeView = (CheckView) findViewById(R.id.register_send_pic_code_cv);
		
		picCodeView.setOnClickListener(this);

		refreshPicCode();
		
		sendCodeTextView.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		
		TextView findViewById = (TextView)findViewById(R.id.register_agreement_tv);
		findViewById.setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		

	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}
	
	public void refreshPicCode(){
		
		// Replaces the digits and redraws the view. It is called once on creation and again
		// whenever the view is tapped.
		picCodeValues = CaptchaUtils.generateDigits();
		picCodeView.setValues(picCodeValues);
		picCodeView.refresh();
		
	}
	



	
	/**
	 * Code lifetime: 5 × 60 × 1000 = 300000 ms.
	 */
	private long codeExpireMillis =5l * 60l * 1000l ;
	
	/**
	 * Time the last code arrived. While it is still 0, the expiry check in register always fails,
	 * so registering needs a fetched code.
	 */
	private long codeSentTime = 0;
	
	/**
	 * 注册
	 */

	public void register() {

		// The checks run in a fixed order and stop at the first failure with a toast: phone
		// format, name length, name characters, code match, agreement, empty fields, password
		// length, password characters, code age.
		if (!NumberUtil.isMobileNumber(usernameEditText.getText().toString().trim())) {

			Toast.makeText(RegisterActivity.this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801!",
					Toast.LENGTH_SHORT).show();

			return;
		}
	
		// The limit of 32 is measured by StringUtils.lengthOf, not by String.length.
		if (StringUtils.lengthOf(realNameEditText.getText().toString().trim())>32) {
			
			Toast.makeText(RegisterActivity.this, "\u771f\u5b9e\u59d3\u540d\u4e0d\u8d85\u8fc732\u4e2a\u5b57\u7b26!",
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		
		if (StringUtils.hasSpecialChars(realNameEditText.getText().toString().trim())) {
			
			Toast.makeText(RegisterActivity.this, "\u771f\u5b9e\u59d3\u540d\u4e0d\u80fd\u6709\u7279\u6b8a\u5b57\u7b26!",
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		if(!verifyCode.equals(codeEditText.getText().toString().trim())){
			
			ToastUtils.showShort(context, "\u8f93\u5165\u7684\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e !");
			
			
			
			return;
			
		}
		
		
		if (!agreeCheckBox.isChecked()) {

			Toast.makeText(RegisterActivity.this, "\u60a8\u5fc5\u9700\u63a5\u53d7\u7528\u6237\u534f\u8bae\u624d\u80fd\u5b8c\u6210\u6ce8\u518c",
					Toast.LENGTH_SHORT).show();

			return;

		}
		String username = usernameEditText.getText().toString().trim();
		String realName = realNameEditText.getText().toString().trim();
		String pwd = passwordEditText.getText().toString().trim();
		
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(RegisterActivity.this, getResources().getString(R.string.User_name_cannot_be_empty),
					Toast.LENGTH_SHORT).show();
			usernameEditText.requestFocus();
			return;
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(RegisterActivity.this, getResources().getString(R.string.Password_cannot_be_empty),
					Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
			return;
		} else if (pwd.length()<=5 || pwd.length()>15) {
			ToastUtils.showShort(context, "\u5bc6\u7801\u4e0d\u80fd\u5c11\u4e8e6\u4f4d\u3001\u591a\u4e8e15\u4f4d!");
			return;
		} 
		
		if (StringUtils.hasSpecialChars(pwd)) {
			
			Toast.makeText(RegisterActivity.this, "\u5bc6\u7801\u4e0d\u80fd\u6709\u7279\u6b8a\u5b57\u7b26!",
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		// Example: a code that arrived 301000 ms ago is over the 300000 ms limit and is rejected,
		// even if it matches.
		if(System.currentTimeMillis() - codeSentTime > codeExpireMillis){
			
			Toast.makeText(RegisterActivity.this, "\u60a8\u7684\u9a8c\u8bc1\u7801\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6\u9a8c\u8bc1\u7801!",
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
			progressDialog.setMessage(getResources().getString(R.string.Is_the_registered));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

			
			Regist regist = new Regist();
			// The device name from Build.DEVICE is sent with the request, and the real name is
			// sent as the nickname.
			regist.setAndroid(Build.DEVICE);
			regist.setUsername(username);
			regist.setPassword(pwd);
			regist.setNickname(realName);
			
			
			NoticeApi.register(regist, new NoticeHttp.Callback<ResponseInfo<String>>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Only HTTP 200 counts as success. Any other status shows the server's reason
					// phrase and keeps the user on this screen.
					if (responseInfo.statusCode == 200) {

						progressDialog.dismiss();
						// Opens the login screen without finishing this activity.
						startActivity(new Intent(RegisterActivity.this, LoginActivity.class));

					} else {
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(), responseInfo.reasonPhrase, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onError(String msg) {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onStart() {
				}

				public void onCancelled() {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "onCancelled", Toast.LENGTH_SHORT).show();
				}
			});

		
		}

	}
	
	public void fetchUidAndLogin(String userMark, final String password, final String nickname){


		
		
		// Checks the network before showing any request, and closes a dialog that an earlier step
		// may have left open.
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			if (!isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userMark", ""+userMark);
		
		NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/getUidByUserMark", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {

					// The raw response body is used directly as the chat uid for login.
					login(responseInfo.result, password, nickname);

				} catch (Exception e) {

					Log.e(TAG, "JSONException", e);

					// The isFinishing check keeps the code from dismissing a dialog whose activity
					// is already closing.
					if (!isFinishing() && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				 Log.e(TAG, msg ,error);

				if (!isFinishing() && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				MessageUtils.showMessage(context, msg);

			}

			@Override
			public void onCancelled() {

				if (!isFinishing() && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}
		});

	
	}
	
	private void login(final String uid,final String pwd, final String nick){
		
		// Logs in to the chat service with the uid and password. The steps below run only once
		// that login succeeds.
		EMChatManager.getInstance().login(uid, pwd, new EMCallBack() {// 回调
			@Override
			public void onSuccess() {
				
				
				AccountManager.getInstance().setUserId(uid);
				AccountManager.getInstance().getUserProfileManager().setCurrentUserNick(nick);
				
				// The uid, not the phone number, is stored as the saved username.
				PrefsManager.getInstance().setPassword(pwd);
				PrefsManager.getInstance().setUsername(uid);

				// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
				AccountManager.getInstance().loadLocalData();

				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
						nick);
				// A failed nickname update is only logged and does not stop the login.
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}

				AccountManager.getInstance().getUserProfileManager().loadCurrentUserInfo();
				
				// The main screen opens only after the user profile has been fetched and saved. On
				// error or cancel, only the dialog is closed.
				NoticeApi.loadAndSaveUserInfo(AccountManager.getInstance().getUserId(), new NoticeHttp.Callback<ResponseInfo<String>>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						
						Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
						startActivity(intent);

						DemoApplication.finishAllActivities();
					}
					
					@Override
					public void onStart() {
					}

					public void onCancelled() {
						if (!isFinishing() && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						
					}
					
					@Override
					public void onError(String msg) {
						if (!isFinishing() && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						ToastUtils.showShort(RegisterActivity.this, msg);
						
					}
				});


			
				
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				// The chat service error callback is sent to the UI thread before it touches the
				// dialog or shows a toast.
				runOnUiThread(new Runnable() {
					public void run() {
						if (!isFinishing() && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						
						Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message , Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	
	}

	@Override
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_send_code_tv:
			sendAuthCode();
			break;
		case R.id.register_send_pic_code_cv:
			refreshPicCode();
			break;
		case R.id.register_agreement_tv:
			Intent intent = new Intent(this, BrowserActivity.class);
			Bundle b = new Bundle();
			b.putString("url", "http://notice-server.example:81/ens/security/user/agreement");
			intent.putExtras(b);
			startActivity(intent);
		
			break;
			
		case R.id.register_btn:
			register();
			break;
		default:
			break;
		}
	}
	
	
	

	public void sendAuthCode() {

		String mobileNum = usernameEditText.getText().toString().trim();
		
	


		// Only checks that the number is present and exactly 11 characters long. The stricter
		// format check happens in register.
		if (!StringUtils.isNotEmpty(mobileNum)) {
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801!", Toast.LENGTH_SHORT).show();


			return;
		}

		if (mobileNum.length() != 11) {
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801!", Toast.LENGTH_SHORT).show();

			return;
		}

		progressDialog.setMessage("\u83b7\u53d6\u9a8c\u8bc1\u7801\u4e2d...");
		progressDialog.show();

		JSONObject json = new JSONObject();
		json.put("phone", mobileNum);

		
		// The signature is computed over the plain JSON. The encrypted copy of the same JSON is
		// what gets sent, and both are wrapped in one "param" query value.
		String signature = SignUtils.sign(json);
		
		
		RequestParams params = new RequestParams();
		BaseReq req = new BaseReq();
		req.setParams(CryptoUtils.encrypt(json.toJSONString()));
		req.setSignature(signature);
		params.addQueryStringParameter("param", req.toJsonString());

		NoticeHttp.post("http://notice-server.example:81/ens/api/security/getAuthCode",params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {



				// The dialog is closed before the body is parsed, so a parse failure does not
				// leave it showing.
				progressDialog.dismiss();


				JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
				String data = jsonObject.getString("data");
				String status = jsonObject.getString("status");

				
				// Status "0" means success with encrypted data, and "2" has its own message. Any
				// other status is treated as a failure.
				if("0".equals(status)) {
					
					// An empty data field on success leaves the old code, its time and the
					// countdown unchanged.
					if (!(StringUtils.isEmpty(data))) {
						String decrypted = CryptoUtils.decrypt(data);
						LogUtils.log("req", "\u83b7\u53d6\u9a8c\u8bc1\u7801\u8fd4\u56de\u7684json==" + decrypted);
						JSONObject jsonObject2 = JSON.parseObject(decrypted);
						
						String code = jsonObject2.getString("code");
						verifyCode=code;
						LogUtils.log("req", "\u83b7\u53d6\u9a8c\u8bc1\u7801==" + verifyCode);
						// The code's age is measured from when the reply arrives, not from when
						// the request was sent.
						codeSentTime = System.currentTimeMillis();
						startCountdown();
					}

				}else if("2".equals(status)){

					ToastUtils.showShort(context, "\u6539\u624b\u673a\u53f7\u5df2\u88ab\u6ce8\u518c");
					
				}else {
					
					ToastUtils.showShort(context, "\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25");
					
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showShort(context, "\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25");
				progressDialog.dismiss();
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				progressDialog.dismiss();
			}
		});
	}

	private void startCountdown() {
		// The first tick comes one second after the code arrives and shows 59. It then reposts
		// itself every second until countdown reaches 0, which is 60 ticks in total.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 重新计时
 				
 				countdown--;
				String str = getString(R.string.regist_receive_msg,countdown);
				sendCodeTextView.setBackgroundResource(R.drawable.register_send_code_notclick_bg);
				sendCodeTextView.setText(Html.fromHtml(str));
				sendCodeTextView.setEnabled(false);
 				// At zero, the counter is reset for the next request and the control is enabled
 				// again with its original look and text.
 				if (countdown == 0) {
 					
 					countdown = COUNTDOWN_SECONDS;
					sendCodeTextView.setEnabled(true);
					sendCodeTextView.setBackgroundResource(R.drawable.login_btn_selector);
					sendCodeTextView.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");

 				}else{
 					
 					handler.postDelayed(this, 1000);
 					
 				}

			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog that may still be showing so it is not left attached to a destroyed
		// window.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
