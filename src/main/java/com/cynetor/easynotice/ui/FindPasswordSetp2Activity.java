/*
 * Sends a locally generated verification code to the phone passed from step 1, and checks what the
 * user types against it before moving to step 3. onCreate reads the phone from the "id" extra,
 * binds views, wires the next button, then calls sendVerificationCode. That call stores a new code
 * from StringUtils.randomCode in verifyCode, passes it with the phone to NoticeApi.sendSms, and
 * starts a one-second countdown on the activity's Handler. submitCode compares the typed text with
 * verifyCode and, on a match, starts FindPasswordSetp3Activity with the same phone as "id".
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 找回密码 第二步
 * 
 * 
 */
public class FindPasswordSetp2Activity extends BaseActivity implements View.OnClickListener {

	private EditText codeEdit;
	private Button nextBtn, secondBtn;
	private TextView hintTv, phoneTv, timerTv;
	/**
	 * Only sendVerificationCode sets verifyCode; submitCode and CodeTextWatcher call equals on it,
	 * so they rely on onCreate having sent a code first.
	 */
	private String verifyCode, phone;
	// 倒计时
	private static final int COUNTDOWN_SECONDS = 60;
	/**
	 * Starts at 60, and each run of the countdown Runnable lowers it by one.
	 */
	private int countdown = COUNTDOWN_SECONDS;
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.activityStack.add(this);
		setContentView(R.layout.activity_find_pw2);
		Intent intent = getIntent();
		// If the extra is missing, phone is null and the label in initTitleBar ends with the text
		// "null".
		phone = intent.getStringExtra("id");
		initTitleBar();
		setListeners();
		// Runs after phone has been read, since the SMS goes to that number.
		sendVerificationCode();
	}

	public void sendVerificationCode() {
		// Each call replaces the previous code, so only the most recently sent code is accepted.
		verifyCode = StringUtils.randomCode();
		NoticeApi.sendSms(phone, verifyCode, new NoticeHttp.Callback<ResponseInfo<String>>() {
			@Override
			public void onSuccess(ResponseInfo<String> t) {
				
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onStart() {
			}
		});
		// The countdown starts as soon as the request is issued, without waiting for any of the
		// callbacks above.
		this.startCountdown();
	}

	private void startCountdown() {
		// The Runnable reposts itself every 1000 ms until countdown reaches 0; starting from 60 it
		// runs 60 times, about one minute in all.
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				countdown--;
				if (countdown != 0) {
					handler.postDelayed(this, 1000);
				}
			}
		}, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.find2_btn:
			submitCode();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void submitCode() {
		// The comparison is exact and case-sensitive against the untrimmed input, so a trailing
		// space makes it fail.
		if (verifyCode.equals(codeEdit.getText().toString())) {
			Intent intent =new Intent(FindPasswordSetp2Activity.this,FindPasswordSetp3Activity.class);
			intent.putExtra("id", phone);
			startActivity(intent);
		} else {
			ToastUtils.showShort(context, "输入的验证码不正确 !");
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleBar.setTitle(getString(R.string.title_find_password2));
		codeEdit = (EditText) findViewById(R.id.find_code_et);
		phoneTv = (TextView) findViewById(R.id.find2_send_phone_num_tv);
		phoneTv.setText("验证码已经发送至：" + phone);
		nextBtn = (Button) findViewById(R.id.find2_btn);
	}

	protected void setListeners() {
		// nextBtn is bound in initTitleBar, so this must run after it or it throws a
		// NullPointerException.
		nextBtn.setOnClickListener(this);
	}

	/**
	 * Enables nextBtn with the green background only while the typed text equals verifyCode
	 * exactly; otherwise it shows the faded background and disables the button.
	 */
	class CodeTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			if (verifyCode.equals(codeEdit.getText().toString())) {
				nextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_green));
				nextBtn.setEnabled(true);
			} else {
				nextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_enable_green));
				nextBtn.setTextColor(0xFFD0EFC6);
				nextBtn.setEnabled(false);
			}
		}
	}
}
