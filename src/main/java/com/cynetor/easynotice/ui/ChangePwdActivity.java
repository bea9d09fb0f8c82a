/*
 * Changes the logged-in user's password. submitChangePassword checks the three input fields
 * against the password stored in PrefsManager. If every check passes, it posts the user id and the
 * old and new passwords through NoticeHttp. The submitting flag stops a second request from
 * starting while one is pending, and every request callback clears it. A success result saves the
 * new password to PrefsManager and closes the screen. ButtonStateWatcher turns the change button
 * on only when all three fields hold text.
 */
package com.cynetor.easynotice.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener
{

	protected static final String tag = ChangePwdActivity.class.getCanonicalName();
	private EditText					oldPwdEdit, newPwdEdit, confirmPwdEdit;
	private Button						changeButton;
	private ProgressDialog				progressDialog;
	/**
	 * Set to true just before the request is posted. It is cleared in onSuccess, onFailure and
	 * onCancelled, and while it is true a tap on the button does nothing.
	 */
	boolean								submitting	= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd2);
		initTitleBar();
		changeButton = (Button) findViewById(R.id.btn_changepwd);
		oldPwdEdit = (EditText) findViewById(R.id.old_pwd_et);
		newPwdEdit = (EditText) findViewById(R.id.new_pwd_et);
		confirmPwdEdit = (EditText) findViewById(R.id.confirm_new_pwd_et);
		// One dialog is created here and reused for every attempt.
		progressDialog = new ProgressDialog(this);
		changeButton.setOnClickListener(this);

	}
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		 titleBar.setTitle(getString(R.string.update_password));
	 }
	
	@Override
	public void back(View view) {
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_changepwd :// 修改密码
				submitChangePassword();
				break;

			default :
				break;
		}
	}

	/**
	 * 修改密码
	 */
	public void submitChangePassword()
	{
		if (!submitting)
		{
			// The old password is checked on the device against this stored value before any
			// request is made.
			final String password_old = PrefsManager.getInstance().getPassword();
			final String oldpwd = oldPwdEdit.getText().toString();
			final String newPwd = newPwdEdit.getText().toString();
			final String confirm = confirmPwdEdit.getText().toString();
			 // The checks run in a fixed order and stop at the first one that fails, which shows
			 // its own toast. The order is: old password empty, old password wrong, confirmation
			 // empty, confirmation not equal to the new password, new password empty, new password
			 // equal to the old one, length, special characters.
			 if (!StringUtils.isNotEmpty(oldpwd))
	            {
	                ToastUtils.showShort(context,"原密码不能为空，请输入！");
	            }
	            else if (!password_old.equals(oldpwd))
	            {
	            	ToastUtils.showShort(context,"原密码输入不正确，请重新输入！");
	            }
	            else if (!StringUtils.isNotEmpty(confirm))
	            {
	            	 ToastUtils.showShort(context,"确认新密码不能为空，请输入！");
	            }
	            else if (!newPwd.equals(confirm))
	            {
	                ToastUtils.showShort(context,"确认新密码与新密码不一致，请重新输入！");
	            }

	            else if (!StringUtils.isNotEmpty(newPwd))
	            {
	                ToastUtils.showShort(context,"新密码不能为空，请输入！");
	            }
	            else if (newPwd.equals(password_old))
	            {
	            	ToastUtils.showShort(context,"新密码与原密码一致，请重新输入！");
	            }
	            else if(newPwd.length() > 5 && newPwd.length() <= 15)//当密码字符位于6-15位之间
	            {
	                    if(!StringUtils.hasSpecialChars(newPwd))
	                    {
	                    	RequestParams params = new RequestParams("utf-8");
	                		// The id is appended to an empty string so it can be sent as a text
	                		// body parameter.
	                		params.addBodyParameter("userId", PrefsManager.getInstance().getId()+"");
	                		params.addBodyParameter("oldpwd", oldpwd);
	                	    params.addBodyParameter("newpwd",newPwd);
	                		// The flag is set before the dialog and the post, so a second tap
	                		// during the request is ignored from this point on.
	                		submitting = true;
	         			progressDialog.setMessage("正在修改密码...");
	         			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	         			progressDialog.show();
	         			NoticeHttp.post("http://api.example:81/ens/security/user/changeApppwd", params, new RequestCallBack<String>()
	                        {
	                            @Override
	                            public void onSuccess(ResponseInfo<String> responseInfo)
	                            {
	                                try
	                                {
	                                    String result=responseInfo.result;
	                                    // The response body is compared as plain text, and only
	                                    // the exact string "200" counts as success. Any other
	                                    // body, for example "500", is shown in the failure toast.
	                                    if ("200".equals(result))
	                                    {
	                                    	// The new password is read from the field again when
	                                    	// the response arrives, not taken from the newPwd
	                                    	// variable captured earlier.
	                                    	PrefsManager.getInstance().setPassword(newPwdEdit.getText().toString());
	                                    	ToastUtils.showLong(context,"修改密码成功");
	                            			ChangePwdActivity.this.finish();
	                                    }
	                                    else
	                                    {
	                        				submitting = false;
	                                        ToastUtils.showLong(context,"修改密码失败，结果码："+responseInfo.result);
	                                    }
	                                }
	                                catch (Exception e)
	                                {
	                                    Log.e(tag,"JSONException",e);
	                                }
	                                finally
	                                {
	                    				submitting = false;
	                                    progressDialog.cancel();
	                                }

	                            }

	                            @Override
	                            public void onFailure(HttpException error,String msg)
	                            {
	                                submitting = false;
	                                progressDialog.cancel();
	                                // On a transport failure the library's message is shown, and
	                                // the user can try again because the flag is now cleared.
	                                MessageUtils.showError(context,msg);
	                            }

	                            @Override
	                            public void onCancelled()
	                            {
	                                submitting = false;
	                                progressDialog.cancel();
	                            }

	                        });

	                    }else{
	                    	// This branch passes the activity itself to Toast, while the other
	                    	// messages go through ToastUtils with context.
	                    	Toast.makeText(this,"密码不能有特殊字符!",Toast.LENGTH_SHORT).show();
	                    }
	            }
	            else
	            {
	            	 ToastUtils.showShort(context,"密码不能少于6位、多于15位!");
	            }
		}
	};

	class ButtonStateWatcher implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable s)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// The single & evaluates all three length checks. The button is enabled and given the
			// other background only when every field is non-empty. For example, old and new filled
			// but confirmation empty means the button stays disabled.
			if ( (oldPwdEdit.getText().length() > 0) & (newPwdEdit.getText().length() > 0)
					& (confirmPwdEdit.getText().length() > 0))
			{
				changeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_green));
				changeButton.setEnabled(true);
			}
			else
			{
				changeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_enable_green));
				changeButton.setEnabled(false);
			}
		}
	}
}
