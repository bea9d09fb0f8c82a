/*
 * Logs a user in through two server steps and then loads their contacts before opening
 * MainActivity. login() checks the form, shows a progress dialog and asks the server for the chat
 * uid of the typed account. loginChat() signs into the chat service with that uid and the typed
 * password, stores the credentials, loads groups and conversations, and calls loadContacts().
 * loadContacts() fetches contact uids, asks the server for their names and avatars, saves them
 * through UserDao, and then posts message 1 to messageHandler, which loads the user's profile and
 * switches to MainActivity. The loginInProgress flag is cleared when the dialog is cancelled, and
 * the late callbacks check it.
 */
package com.cynetor.easynotice.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.widget.EaseTitleBar;
import com.easemob.exceptions.EaseMobException;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.db.UserDao;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 登陆页面
 * 
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends BaseActivity {
	public static final int REQUEST_LOGIN = 1;
	private static final String TAG = "LoginActivity";
	/**
	 * Becomes true when login() shows the dialog and is set false only by the dialog's cancel
	 * listener. The chat login callbacks and the uid lookup failure check it.
	 */
	private boolean loginInProgress;
	private EditText usernameEdit;
	private EditText passwordEdit;
	 LinearLayout clearPhoneButton;
	    LinearLayout  clearPwdButton;

	    TextView registerText;
	    TextView findPwdText;

	    EaseTitleBar titleBar2;

	    ProgressDialog progressDialog;
	private Button loginButton;
	private String username;
	private String password;
	/**
	 * Set when onCreate finds an existing session and skips building the form; in that case none
	 * of the view fields are assigned.
	 */
	private boolean loggedIn = false;
	private List<EMGroup> groups;
	/**
	 * Built during activity construction, so it handles messages on the main thread. Message 1 is
	 * the final step of every path through loadContacts(). The profile load that follows either
	 * sets up push, finishes any earlier MainActivity instance and opens a new one, or on error
	 * only dismisses the dialog and leaves the user on this screen.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
			NoticeApi.loadAndSaveUserInfo(AccountManager.getInstance().getCurrentUserName(), new NoticeHttp.Callback<ResponseInfo<String>>() {
		            @Override
		            public void onStart() {

		            }

		            @Override
		            public void onSuccess(ResponseInfo<String> result) {
		            	((DemoApplication) getApplicationContext()).initXiaomiPush();
		                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		                if (MainActivity.instance != null) {
	                        MainActivity.instance.finish();
	                    }
		                startActivity(intent);
		                finish();
		               
		            }

		            @Override
		            public void onError(String error) {
		            	  if (!isFinishing() && progressDialog.isShowing()) {
		                      progressDialog.dismiss();
		                  }
		            }
		        });
			}
		};
	};
	 /**
	  * Replaced by the parsed server list on each contacts response, so it holds the last list
	  * fetched.
	  */
	 private List<User> users = new ArrayList<User>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity in the application's shared stack, which onBackPressed clears.
		DemoApplication.activityStack.add(LoginActivity.this);
		// Created before the branch, so onDestroy can check it whichever path onCreate took.
		progressDialog = new ProgressDialog(this);
		// With a saved session the activity starts MainActivity without loading a layout and
		// without finishing itself.
		if (AccountManager.getInstance().isLoggedIn()) {
			loggedIn = true;
			startActivity(new Intent(this, MainActivity.class));
		} else {
			setContentView(R.layout.activity_login2);
			initTitleBar();
	        titleBar2 = (EaseTitleBar) findViewById(R.id.title_bar);

	        usernameEdit = (EditText) findViewById(R.id.username_et);
	        passwordEdit = (EditText) findViewById(R.id.password_et);

	        clearPhoneButton = (LinearLayout) findViewById(R.id.clear_phone_ib);
	        clearPwdButton = (LinearLayout) findViewById(R.id.clear_pwd_ib);

	        registerText = (TextView) findViewById(R.id.regist_tv);
	        findPwdText = (TextView) findViewById(R.id.find_pwd_tv);
	        loginButton = (Button) findViewById(R.id.btn_login);
	        
	        clearPhoneButton.setOnClickListener(this);
	        clearPwdButton.setOnClickListener(this);
	        registerText.setOnClickListener(this);
	        findPwdText.setOnClickListener(this);
	        loginButton.setOnClickListener(this);
	        titleBar2.setTitle(getString(R.string.app_name));
	        titleBar2.setLeftLayoutVisibility(View.GONE);
			// Prefills the phone number remembered in preferences, if there is one.
			if (PrefsManager.getInstance().getTelnumber() != null) {
				usernameEdit.setText(PrefsManager.getInstance().getTelnumber());
			}
			// Shows the clear button while the field has text; isSinaEmpty holds true when the
			// text is non-empty.
			usernameEdit.addTextChangedListener(new TextWatcher() {

	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	                boolean isSinaEmpty = usernameEdit.getText().length() > 0;
	                if (isSinaEmpty) {
	                    clearPhoneButton.setVisibility(View.VISIBLE);
	                } else {
	                    clearPhoneButton.setVisibility(View.GONE);
	                }
	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	            }

	            @Override
	            public void afterTextChanged(Editable s) {

	            }
	        });

	        passwordEdit.addTextChangedListener(new TextWatcher() {

	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	                boolean isSinaEmpty = passwordEdit.getText().length() > 0;
	                if (isSinaEmpty) {
	                    clearPwdButton.setVisibility(View.VISIBLE);
	                } else {
	                    clearPwdButton.setVisibility(View.GONE);
	                }
	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	            }

	            @Override
	            public void afterTextChanged(Editable s) {

	            }
	        });

	        // The clear button hides on focus loss even when text is present, so it is visible
	        // only for the focused, non-empty field.
	        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {
	                boolean isSinaEmpty = usernameEdit.getText().length() > 0;
	                if (hasFocus) {
	                    if (isSinaEmpty) {
	                        clearPhoneButton.setVisibility(View.VISIBLE);
	                    } else {
	                        clearPhoneButton.setVisibility(View.GONE);
	                    }
	                } else {
	                    clearPhoneButton.setVisibility(View.GONE);
	                }
	            }
	        });

	        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {
	                boolean isPwdEmpty = passwordEdit.getText().length() > 0;
	                if (hasFocus) {
	                    if (isPwdEmpty) {
	                        clearPwdButton.setVisibility(View.VISIBLE);
	                    } else {
	                        clearPwdButton.setVisibility(View.GONE);
	                    }
	                } else {
	                    clearPwdButton.setVisibility(View.GONE);
	                }
	            }
	        });
		}
	}

	/**
	 * 登录
	 */

	public void login() {
		// The checks run in order, and each failure shows a toast and stops: network, empty
		// username, empty password, then length.
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		username = usernameEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();

		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Passwords shorter than six characters after trimming are rejected: "abc12" (length 5)
		// stops here, while "abc123" (length 6) passes.
		if (password.length()<=5) {
			Toast.makeText(this, "密码不能少于六位!", Toast.LENGTH_SHORT).show();
			return;
		}

		loginInProgress = true;
		// show login progress
		progressDialog.setCanceledOnTouchOutside(false);
		// Cancelling the dialog clears loginInProgress, so a chat login that completes afterwards
		// is ignored. Outside touches cannot cancel it.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				loginInProgress = false;
			}
		});
		progressDialog.setMessage(getString(R.string.Is_landing));
		progressDialog.show();

		// 根据账号查询聊天服务器的uid
		RequestParams requestParams = new RequestParams();
		// The typed username goes to the server as userMark, and any non-empty reply is taken as
		// the chat uid.
		requestParams.addQueryStringParameter("userMark", username + "");
		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getUidByUserMark", requestParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// An empty reply means the account does not exist: the dialog is dismissed and
					// no chat login starts.
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						loginChat(responseInfo.result);
					} else {
						Toast.makeText(context, "您的账号不存在！", Toast.LENGTH_SHORT)
								.show();
						  if (!isFinishing() && progressDialog.isShowing()) {
		                      progressDialog.dismiss();
		                  }
					}

				} catch (Exception e) {
					Log.e(TAG, "JSONException", e);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, msg, error);
				// On a network failure, the dialog is dismissed and the wrong-credentials toast
				// appears only if the login has not been cancelled.
				if (loginInProgress) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), "您输入的用户名或密码错误！", Toast.LENGTH_SHORT)
									.show();
						}
					});

				}
			}

			@Override
			public void onCancelled() {
			}
		});

	}

	class EmptyTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Signs into the chat service with the looked-up uid and the password field that login()
	 * filled. The username and password fields must still hold the values login() read.
	 */
	private void loginChat(String uid) {
		LogUtils.log("task1", "uid==="+uid);
		// 调用sdk登陆方法登陆聊天服务器
        EMChatManager.getInstance().login(uid, password, new EMCallBack() {

            @Override
            public void onSuccess() {

                // A success that arrives after the dialog was cancelled is dropped without saving
                // anything.
                if (!loginInProgress) {
                    return;
                }
                // 保存登录信息，加载本地群和会话
                PrefsManager.getInstance().setFirstLogin(context,PrefsManager.getInstance().isFirstLogin(context));
                // Password, uid and username are stored before AccountManager.initUserData() and
                // the chat data loads that follow.
                PrefsManager.getInstance().setPassword(password);
                AccountManager.getInstance().setCurrentUid(uid);
                PrefsManager.getInstance().setUsername(username);
                AccountManager.getInstance().initUserData();
                // Groups are loaded before getAllGroups() reads them; the resulting list is only
                // logged here.
                EMGroupManager.getInstance().loadAllGroups();
                EMChatManager.getInstance().loadAllConversations();
                groups=EMGroupManager.getInstance().getAllGroups();
                for (int i = 0; i < groups.size(); i++) {
                	LogUtils.log("task1", "登录成功获取聊天群列表"+i+"=="+groups.get(i).getGroupName()+"id="+groups.get(i).getGroupId());
				}
               
                // 更新当前用户的nickname
                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
                		DemoApplication.lastMessage.trim());
				// A failed nickname update is only logged, and the login continues.
				if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
                AccountManager.getInstance().getChatHelper().syncData();
                // Contacts are loaded last, and that step ends in messageHandler, which opens the
                // main screen.
                loadContacts();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                // Errors after cancellation are ignored. Otherwise, whatever the error code, the
                // dialog closes on the UI thread and the wrong-credentials toast appears.
                if (!loginInProgress) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "您输入的用户名或密码错误！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
	}
	 /**
	  * Reads contact names from the chat service on a background thread, then looks up their
	  * details on the server from the UI thread. Each outcome handled here sends message 1: a null
	  * list, not being logged in, or a failed, cancelled or unparsable request. So the move to
	  * MainActivity happens even without contact data.
	  */
	 public void loadContacts() {
	        new AsyncTask<Void, Void, List<String>>() {
	            @Override
	            protected List<String> doInBackground(Void... params) {
	                // Stays null when the chat service throws, and onPostExecute then skips the
	                // server request.
	                List<String> usernames = null;
	                try {
	                    usernames = EMContactManager.getInstance().getContactUserNames();
	                } catch (EaseMobException e) {
	                    e.printStackTrace();
	                }
	                return usernames;
	            }

	            @Override
	            protected void onPostExecute(List<String> usernameList) {
	                super.onPostExecute(usernameList);
	                if (usernameList != null) {
	                LogUtils.log("task1", "onPostExecute........"
	                        + usernameList.size());
	                for (String str : usernameList) {
	                	LogUtils.log("task1", "onPostExecute........"
	                            + str);
					}
	                }
	                if (usernameList != null && EMChat.getInstance().isLoggedIn()) {
	                	UserDao contactDbHelper = new UserDao(context);
	                	// Sized to the uid count and filled later in the request callback, which
	                	// captures it along with contactDbHelper.
	                	List<EaseUser> users2 = new ArrayList<EaseUser>(
								usernameList.size());
	                	// Joins the names with commas and drops the trailing one: ["u1","u2"]
	                	// gives "u1,u2," and then "u1,u2". An empty list leaves the string empty,
	                	// so uids is sent empty.
	                	StringBuilder sb = new StringBuilder();
			            for (int i = 0; i < usernameList.size(); i++) {
			            	sb.append(usernameList.get(i)+",");
						}
			            if (sb.length() > 0) {
			                sb.deleteCharAt(sb.length() - 1);
			            }
			            RequestParams requestParams = new RequestParams();
			            requestParams.addQueryStringParameter("uids", sb.toString());
			            requestParams.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
			            NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getUserListByUids",requestParams, new RequestCallBack<String>() {
			                @Override
			                public void onSuccess(ResponseInfo<String> responseInfo) {
			                    try {
			                    	// users is cleared first and then replaced by the parsed list
			                    	// when the body is non-empty. An empty body saves nothing but
			                    	// still proceeds to message 1.
			                    	users.clear();
			                        if (StringUtils.isNotEmpty(responseInfo.result)) {
			                          users = User.jsonToArray(responseInfo.result);
			                          for (int i = 0; i < users.size(); i++) {
			                        	  User user = users.get(i);
			                        	  LogUtils.log("task1", "后台获取user信息=="+user.getUsername()+"=="+"uid="+user.getUid()+"头像="+user.getAvatar());
			                        	  // Each server User becomes an EaseUser keyed by its uid,
			                        	  // with the user name as nickname and the same avatar.
			                        	  EaseUser user1 = new EaseUser(user.getUid());
			                        	  user1.setNick(user.getUsername());
			                        	  user1.setAvatar(user.getAvatar());
			                        	  users2.add(user1);
									 }
			                          
			                          contactDbHelper.saveContacts(users2);
			            			}
			                        messageHandler.sendEmptyMessage(1);
			                    } catch (Exception e) {
			                        Log.e(TAG, "JSONException", e);
			                        messageHandler.sendEmptyMessage(1);
			                    }
			                }
			                @Override
			                public void onFailure(HttpException error, String msg) {
			                    Log.e(TAG, msg, error);
			                    // The handler message is sent before the error text is shown, so
			                    // the main screen flow continues despite the failure.
			                    messageHandler.sendEmptyMessage(1);
			                    MessageUtils.showMessage(context, msg);
			                }

			                @Override
			                public void onCancelled() {
			                	messageHandler.sendEmptyMessage(1);
							}
			            });
	                } else {
	                	messageHandler.sendEmptyMessage(1);
	                }
	            }
	        }.execute();
	    }

	@Override
	protected void onResume() {
		super.onResume();
		// Returns early when onCreate found a session; beyond the super call, nothing else runs
		// here in either case.
		if (loggedIn)
			return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing, so it does not outlive the activity.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// Pressing back on the login screen exits the app: MainActivity and this activity are
		// finished, the application's finish and exit helpers run, and the shared activity stack
		// is emptied.
		if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }
		finish();
		 DemoApplication.finishAllActivities();
		 DemoApplication.exitApp();
		 DemoApplication.finishAllActivities();
		 DemoApplication.activityStack.clear();
	}

	  @Override
	    public void onClick(View v) {
	        // The base class handles the click first; then the view id selects login, clearing a
	        // field, registration or password recovery.
	        super.onClick(v);
	        switch (v.getId()) {
	         case R.id.btn_login:
	                login();
	                break;
	            case R.id.clear_phone_ib:
	            	usernameEdit.setText("");
	                break;

	            case R.id.clear_pwd_ib:
	            	passwordEdit.setText("");
	                break;
	            case R.id.regist_tv:
	                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
	                break;
	            case R.id.find_pwd_tv:
	            	startActivity(new Intent(LoginActivity.this, FindPasswordSetp1Activity.class));
	                break;
	            default:
	                break;
	        }
	    }

}
