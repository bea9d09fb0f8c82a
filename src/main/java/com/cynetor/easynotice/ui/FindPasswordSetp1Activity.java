/*
 * Looks up an account by the typed phone number and, if one exists, moves on to the second
 * password-recovery step. A click on find_btn calls findPassword, which passes the trimmed number
 * to NoticeApi.fetchUserInfo. A non-null user starts FindPasswordSetp2Activity with that number
 * under the "id" extra; a null user or an error shows a toast instead. initTitleBar binds
 * phoneEdit and findBtn, so it has to run before any click reaches findPassword.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.NumberUtil;
import com.cynetor.easynotice.utils.ToastUtils;

/**
 * 找回密码 第一步
 * 
 */
public class FindPasswordSetp1Activity extends BaseActivity implements View.OnClickListener {
	private TextView hintTv;
	private EditText phoneEdit;
	private Button findBtn;
	 /**
	  * Set to true just before a lookup starts and set back to false by each of the three
	  * callbacks; findPassword does nothing while it is true.
	  */
	 boolean requesting=false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_find_pwd);
		DemoApplication.activityStack.add(this);
		// initTitleBar binds phoneEdit and findBtn, so it must follow setContentView and come
		// before setListeners enables clicks.
		initTitleBar();
		setListeners();
		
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
		case R.id.find_btn:
			findPassword();
			break;

		}
	}

	/**
	 * 找回密码
	 */
	private void findPassword( ) {
		if(!this.requesting){
			this.requesting=true;
			// The number is trimmed before sending, so surrounding spaces do not change the
			// lookup; an empty field is still sent, as an empty string.
			NoticeApi.fetchUserInfo(phoneEdit.getText().toString().trim(), new NoticeHttp.Callback<User>() {
				@Override
				public void onSuccess(User t) {
					requesting=false;
					// A null user means there is no account for this number, so the flow stops
					// here with a toast instead of going to step 2.
					if(t!=null){
						Intent intent = new Intent(context,FindPasswordSetp2Activity.class);
						// Step 2 reads this extra back as the phone number it sends the code to.
						intent.putExtra("id", phoneEdit.getText().toString().trim());
						startActivity(intent);
					}else{
						// The message shows the text exactly as typed, without trimming.
						ToastUtils.showShort(context, "您的手机号["+phoneEdit.getText().toString()+"]还未注册过，请走注册流程!");
					}
				}

				@Override
				public void onError(String msg) {
						requesting=false;
						ToastUtils.showShort(context, msg);
				}

				@Override
				public void onStart() {
						requesting=false;
				}
			});
		}
	
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		this.titleBar.setTitle(getString(R.string.title_find_password1));
		this.phoneEdit = (EditText) findViewById(R.id.find_username_et);
		this.findBtn = (Button) findViewById(R.id.find_btn);

	}

	protected void setListeners() {
		this.findViewById(R.id.find_btn).setOnClickListener(this);
	}

	/**
	 * On each text change, it sets findBtn to the green enabled look when NumberUtil.isPhoneNumber
	 * accepts the trimmed text, and to the faded disabled look with pale text otherwise.
	 */
	class PhoneTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// 验证手机号码
			if (NumberUtil.isPhoneNumber(phoneEdit.getText().toString().trim())) {
				findBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_green));
				findBtn.setEnabled(true);
			} else {
				findBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_enable_green));
				findBtn.setTextColor(0xFFD0EFC6);
				findBtn.setEnabled(false);
			}
		}

	}

}
