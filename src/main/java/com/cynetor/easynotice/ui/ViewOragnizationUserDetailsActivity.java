/*
 * Shows one member's profile within an organization and, when the viewing organization's auth is
 * 1, lets that viewer edit the member's name, job position, job title and permission, change
 * departments, or remove the member. onCreate reads the member record and the organization from
 * intent extras and fills the views from that record in initTitleBar. It then fetches the member's
 * full profile, while onStart fetches the member's top departments each time the screen becomes
 * visible. Edits only change on-screen text and view tags; save reads those back and posts them in
 * one request. The auth value is kept in list order on screen and mapped back to the server's
 * numbering before sending.
 */
package com.cynetor.easynotice.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.CircleImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ViewOragnizationUserDetailsActivity extends BaseActivity
		implements View.OnClickListener {
	private static final String TAG = ViewOragnizationUserDetailsActivity.class
			.getName();
	/**
	 * Member-in-organization record passed as the "parameter" extra; its id identifies the
	 * membership row for save and delete, while its user supplies the ids for lookups.
	 */
	UserOrganization userOrganization;
	/**
	 * The member's uid, used as the chat identity for messages and friend requests and as the key
	 * checked against the contact list.
	 */
	String userId;
	/**
	 * Organization being viewed, from the "organization" extra; its auth gates editing and its id
	 * scopes the department lookup.
	 */
	Organization organization;
	private ProgressDialog saveDialog;
	CircleImageView avatarView;
	TextView nicknameView, userNumberView, telNumberView, officePhoneView,
			emailView, sexView, jobPositionView, jobTitleView, authView,deptView;
	ImageView officePhoneIcon;
	RelativeLayout nicknameLayout, addFriendLayout, sendMsgLayout,
			jobPositionLayout, jobTitleLayout, authLayout,delMemberLayout,deptLayout;
	Button delMemberButton;
	ImageView qrView;
	/**
	 * Full profile filled by loadUserInfo; null until that response arrives.
	 */
	User user;
	private static final int AUTH_MEMBER = 1, AUTH_ADMIN = 2;
	ProgressDialog addFriendDialog;
	/**
	 * Labels indexed by the on-screen auth index, which is the server value with 1 and 2
	 * exchanged.
	 */
	final String authNames[] = { "普通", "发报员", "管理员" };
	/**
	 * Labels indexed directly by the server's jobTitle value, from 0 to 3.
	 */
	final String titleNames[] = { "成员", "负责人 正", "负责人 副", "其他领导" };
	/**
	 * Working selections for the auth and title pickers; each dialog resets its index from the
	 * view's tag before showing, and only the confirm button writes it back to the view.
	 */
	int authIndex = 0;
	int titleIndex = 0;
	/**
	 * Top departments of the member, replaced on each loadTopOrgs response.
	 */
	List<Organization> orgList = new ArrayList<Organization>();

	@Override
	protected void onCreate(Bundle arg0) {
		// The layout is set before the base onCreate, and initTitleBar, which looks up views, runs
		// only after both.
		setContentView(R.layout.actvity_view_organiztion_user_details);
		super.onCreate(arg0);
		// Both extras are required: userId is read from the member record right away, and
		// setupListeners reads the organization's auth.
		userOrganization = (UserOrganization) getIntent().getSerializableExtra(
				"parameter");
		organization = (Organization) getIntent().getSerializableExtra(
				"organization");
		userId = userOrganization.getUser().getUid();
		initTitleBar();
		// loadUserInfo is asynchronous, so clicks are wired before the profile arrives.
		loadUserInfo();
		setupListeners();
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
		// Runs on every start, not just on creation, so the department text is refreshed after
		// returning from the department picker. It passes the numeric user id, not the uid.
		loadTopOrgs("" + userOrganization.getUser().getId());
	}

	@Override
	public void onBackPressed() {
		// Finishes without setting a result, so the caller sees the default canceled result; only
		// a successful save returns RESULT_OK.
		finish();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleBar.setTitle(getString(R.string.title_user_profile));
		// Created once here and reused by every save, so it must exist before save runs.
		saveDialog = new ProgressDialog(this);

		nicknameView = (TextView) findViewById(R.id.user_nickname);
		userNumberView = (TextView) findViewById(R.id.user_number);
		telNumberView = (TextView) findViewById(R.id.tel_number);
		officePhoneView = (TextView) findViewById(R.id.officePhone);
		emailView = (TextView) findViewById(R.id.email);
		jobPositionView = (TextView) findViewById(R.id.job_position);
		jobTitleView = (TextView) findViewById(R.id.job_title);
		authView = (TextView) findViewById(R.id.auth);
		sexView = (TextView) findViewById(R.id.user_sex); 
		deptView = (TextView) findViewById(R.id.txt_tept);
	
		officePhoneIcon = (ImageView) findViewById(R.id.iv_officePhone);

		avatarView = (CircleImageView) findViewById(R.id.user_head_avatar);
		avatarView.init(context);
		nicknameLayout = (RelativeLayout) findViewById(R.id.rl_nickname);
		addFriendLayout = (RelativeLayout) findViewById(R.id.rl_add_friend);
		sendMsgLayout = (RelativeLayout) findViewById(R.id.rl_send_msg);
		jobPositionLayout = (RelativeLayout) findViewById(R.id.rl_job_position);
		jobTitleLayout = (RelativeLayout) findViewById(R.id.rl_job_title);
		authLayout = (RelativeLayout) findViewById(R.id.rl_auth);
		delMemberLayout=(RelativeLayout) findViewById(R.id.re_del_member);
		deptLayout = (RelativeLayout) findViewById(R.id.rl_dept);
		delMemberButton = (Button) findViewById(R.id.btn_del_member);
		// First fill from the passed-in record; loadUserInfo fills the remaining fields later.
		// Tags mirror the values so the dialogs and save can read them back.
		nicknameView.setText(userOrganization.getUsername());
		if (StringUtils.isNotEmpty(userOrganization.getJobPosition())) {
			jobPositionView.setText(userOrganization.getJobPosition());
			jobPositionView.setTag(userOrganization.getJobPosition());
		} else {
			jobPositionView.setTag("");
		}
		if (StringUtils.isNotEmpty(userOrganization.getJobTitleStr())) {
			jobTitleView.setText(userOrganization.getJobTitleStr());
			jobTitleView.setTag(userOrganization.getJobTitle());
		} else {
			jobTitleView.setTag("");
		}
		// the server's auth values 1 and 2 are swapped relative to the list order
		authIndex = userOrganization.getAuth();
		// Example: a server auth of 1 becomes index 2 and shows the third label, 2 becomes index
		// 1, and 0 stays 0.
		if (authIndex == 1) {
			authIndex = 2;
		} else if (authIndex == 2) {
			authIndex = 1;
		}
		authView.setText(authNames[authIndex]);
		// The tag holds the index as an Integer; showAuthDialog and save read it back through
		// toString.
		authView.setTag(authIndex);
		// Overwrites the text and tag set a few lines above with the numeric jobTitle, so the tag
		// ends up as the index rather than the empty string.
		titleIndex = userOrganization.getJobTitle();
		jobTitleView.setText(titleNames[titleIndex]);
		jobTitleView.setTag(titleIndex);
		qrView = (ImageView) findViewById(R.id.user_qr);
	}

	protected void setupListeners() {
		addFriendLayout.setOnClickListener(this);
		sendMsgLayout.setOnClickListener(this);
		telNumberView.setOnClickListener(this);
		officePhoneView.setOnClickListener(this);
		// Only when the organization's auth is 1 do the edit rows, delete button and department
		// row become clickable, and that branch also hides the avatar, phone, office phone,
		// add-friend and sex rows. Any other value leaves those rows visible and hides the delete
		// row.
		if (organization.getAuth() == 1) {
			jobPositionLayout.setOnClickListener(this);
			jobTitleLayout.setOnClickListener(this);
			authLayout.setOnClickListener(this);
			nicknameLayout.setOnClickListener(this);
			delMemberButton.setOnClickListener(this);
			deptLayout.setOnClickListener(this);
			findViewById(R.id.ll_user_head_avatar).setVisibility(View.GONE);
			findViewById(R.id.ll_tel_number).setVisibility(View.GONE);
			findViewById(R.id.ll_officePhone).setVisibility(View.GONE);
			findViewById(R.id.ll_add_friend).setVisibility(View.GONE);;
			findViewById(R.id.ll_sex).setVisibility(View.GONE);
	
		}else{//普通人
			delMemberLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nickname:
			showEditDialog(nicknameView);
			break;
		case R.id.tel_number:// 电话
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself, so no call permission is needed. The number is whatever text the view
			// currently shows.
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:"
							+ telNumberView.getText().toString().trim()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.officePhone:// 办公电话
			Intent intent1 = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:"
							+ officePhoneView.getText().toString().trim()));
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent1);
			break;
		case R.id.rl_dept:
			// user is set by loadUserInfo; until that response arrives this tap does nothing. The
			// picker receives the numeric ids as strings.
			if(user != null){
				Intent deptIntent = new Intent(this,SelectMebmerOrgActivity.class);
				deptIntent.putExtra("userId",""+user.getId() );
				deptIntent.putExtra("organizationId",""+organization.getId() );
				startActivity(deptIntent);
			}
			break;
		case R.id.rl_job_position:// 职务
			showEditDialog(jobPositionView);
			break;
		case R.id.rl_job_title:// 职级
			showTitleDialog();
			break;
		case R.id.rl_auth:// 权限
			showAuthDialog();
			break;
		case R.id.rl_add_friend:
			showAddFriendDialog();
			break;
		case R.id.rl_send_msg:// 发消息
			// Chat is keyed by the member's uid.
			Intent chatIntent = new Intent(this, ChatActivity.class);
			chatIntent.putExtra("userId", userId);
			startActivity(chatIntent);
			break;
		case R.id.btn_del_member:// 删除成员
			showDeleteDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Confirmation only: the request is sent from the positive button, and the negative button
	 * just closes the dialog.
	 */
	private void showDeleteDialog() {
		new AlertDialog.Builder(context)
				.setTitle("删除")
				.setMessage(
						"确定要删除单位成员["
								+ userOrganization.getUsername()
								+ "]吗?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								deleteMember();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/**
	 * Sends the viewer's own id as userId and the membership record id as ids, not the member's
	 * user id.
	 */
	private void deleteMember() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId",
				"" + PrefsManager.getInstance().getId());
		params.addQueryStringParameter("ids", "" + userOrganization.getId());
		// A fresh timestamp makes each request URL distinct.
		params.addQueryStringParameter("temp_currentTimeMillis",
				"" + System.currentTimeMillis());
		NoticeHttp.get(
				"http://notice.example:81/ens/contacts/organization/open/userOrgDelete",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> result) {
						try {
							// The body is compared as plain text: exactly "200" closes the screen
							// without a result, and any other body is shown to the user as is.
							if ("200".equals(result.result)) {
								ViewOragnizationUserDetailsActivity.this.finish();
							} else {
								ToastUtils.showShort(context, result.result);
							}
						} catch (Exception e) {
							Log.e(TAG, "JSONException", e);
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						Log.e(TAG, msg, error);
						MessageUtils.showError(context, msg);
					}

					@Override
					public void onCancelled() {
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Changes the given view's text locally; nothing is sent until save. The current text is
	 * inserted at the cursor of the new, empty field, position 0, so the field starts prefilled.
	 */
	public void showEditDialog(final TextView target) {
		final EditText input = new EditText(this);
		Editable etp = input.getText();
		etp.insert(input.getSelectionEnd(), target.getText());
		// Input is capped at 16 characters, below the 32-character limit that save checks.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.tip_please_enter)).setView(input)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog2, int which2) {
						final String val = input.getEditableText().toString();
						target.setText(val);
						dialog2.dismiss();
					}
				})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	private void showAuthDialog() {
		// Resets the working index from the tag so a choice left unconfirmed in an earlier dialog
		// does not carry over; the same tag preselects the list item.
		authIndex = Integer.parseInt(authView.getTag().toString());
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("请选择权限")
				.setSingleChoiceItems(
						authNames,
						Integer.parseInt(authView.getTag()
								.toString()),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Only records the pick; the view changes when the user confirms.
								authIndex = which;
							}
						})
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						authView.setText(authNames[authIndex]);
						authView.setTag(authIndex);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

	private void showTitleDialog() {
		// Same reset as the auth picker, so a canceled title choice is discarded.
		titleIndex = Integer.parseInt(jobTitleView.getTag().toString());
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("请选择职级")
				.setSingleChoiceItems(titleNames, Integer.parseInt(jobTitleView.getTag().toString()),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								titleIndex = which;
							}
						})
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						jobTitleView.setText(titleNames[titleIndex]);
						jobTitleView.setTag(titleIndex);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * 加载根部门
	 * 
	 * @param userId
	 */
	public void loadTopOrgs(String  userId) {
		// Asks for the member's top departments in this organization and shows their names
		// comma-joined in the department row.
		RequestParams params = new RequestParams();
		
		params.addQueryStringParameter("userId",
				userId);
		params.addQueryStringParameter("organizationId",
				"" + organization.getId());
		params.addQueryStringParameter("temp_currentTimeMillis",
				"" + System.currentTimeMillis());
		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getTopOrgsByUser",
				params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> result) {
				try {
					// The list is cleared, then replaced wholesale when the body is nonempty.
					orgList.clear();
					if (StringUtils.isNotEmpty(result.result)) {
						orgList = Organization.jsonToArray(result.result, 0);

					}
					// With no departments, the row keeps whatever text it showed before.
					if(orgList.size() > 0){
						
						StringBuffer sBuffer = new StringBuffer();  
						for (Organization organization : orgList) {
							sBuffer.append(organization.getName()+",");
						}
						// Example: names A and B build "A,B," and removing the last character
						// gives "A,B". The size check guarantees there is a trailing comma to
						// remove.
						sBuffer.deleteCharAt(sBuffer.length() -1);
						deptView.setText(sBuffer.toString());
					}

					
				} catch (Exception e) {
					Log.e(TAG, "JSONException", e);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure is only logged here, while loadUserInfo also shows an error to the user.
				Log.e(TAG, msg, error);
			}

			@Override
			public void onCancelled() {
			}
		});
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserInfo() {
		// Looks the member up by uid, sent under the "userInfo" key.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userInfo",
				"" + userOrganization.getUser().getUid());
		params.addQueryStringParameter("temp_currentTimeMillis",
				"" + System.currentTimeMillis());
		NoticeHttp.get("http://notice.example:81/ens/notice/open/getUserInfo",
				params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> result) {
				try {
					if (StringUtils.isNotEmpty(result.result)) {
						// Setting user here is what enables the department row's click.
						user = User.jsonToVo(result.result);
						userNumberView.setText(user.getUid());
						telNumberView.setText(user.getPhone());
						officePhoneView.setText(user.getOfficePhone());
						// A sex value of 1 shows one label; any other value, including 0, shows
						// the other.
						sexView.setText(user.getSex() == 1 ? "女" : "男");
						// The office-phone icon shows only when a number exists; INVISIBLE keeps
						// its space in the layout.
						if (StringUtils.isNotEmpty(user.getOfficePhone())) {
							officePhoneIcon.setVisibility(View.VISIBLE);
						} else {
							officePhoneIcon.setVisibility(View.INVISIBLE);
						}
						emailView.setText(user.getEmail());
						// Avatar and QR paths come back relative and are joined to the resource
						// base; empty paths leave the views unchanged.
						if (StringUtils.isNotEmpty(user.getAvatar()))
							NoticeApi.displayImage("http://notice.example:81/resource/"+user.getAvatar(),
									avatarView);
						if (StringUtils.isNotEmpty(user.getQr())) {
							NoticeApi.displayImage("http://notice.example:81/resource/"+user.getQr(),
									qrView);
						}
						// Stores the numeric user id on the department row as a string.
						deptView.setTag(""+user.getId());
					}
				} catch (Exception e) {
					Log.e(TAG, "JSONException", e);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, msg, error);
				MessageUtils.showError(context, msg);
			}

			@Override
			public void onCancelled() {
			}
		});
	}

	/**
	 * Prefills an editable multi-line reason; confirming with a nonempty reason sends the request
	 * through addContact.
	 */
	private void showAddFriendDialog() {
		final EditText input = new EditText(this);
		input.setSingleLine(false);
		input.setMinLines(3);
		input.setText(R.string.Add_a_friend);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("添加好友")
				.setView(input)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String val = input.getEditableText().toString();
						// keeps the dialog open while the reason is empty
						if (!StringUtils.isNotEmpty(val)) {
							try {
								// Clearing the dialog's private mShowing flag makes the dismiss
								// that follows a button click treat the dialog as already hidden,
								// so it stays on screen. If the reflection fails, the exception is
								// only printed and the dialog closes as usual.
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							addContact(val);
							try {
								// Restores the flag so this click closes the dialog normally, even
								// after an earlier empty submission left it cleared.
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Restores the flag for the same reason, so cancel always closes the
						// dialog.
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).show();
	}

	/**
	 * 添加contact
	 * 
	 * @param reason
	 */
	public void addContact(final String reason) {
		// Refuses requests to the signed-in chat user.
		if (EMChatManager.getInstance().getCurrentUser().equals(userId)) {
			new EaseAlertDialog(this, R.string.not_add_myself).show();
			return;
		}

		// An existing contact gets one of two messages depending on whether it is blacklisted; no
		// request is sent in either case.
		if (AccountManager.getInstance().getContactList().containsKey(userId)) {
			// let the user know the contact already in your contact list
			if (EMContactManager.getInstance().getBlackListUsernames()
					.contains(userId)) {
				new EaseAlertDialog(this, R.string.user_already_in_contactlist)
						.show();
				return;
			}
			new EaseAlertDialog(this, R.string.This_user_is_already_your_friend)
					.show();
			return;
		}

		// A new spinner is made per request, ignores outside taps, and is dismissed on both
		// success and failure.
		addFriendDialog = new ProgressDialog(this);
		String stri = getResources().getString(R.string.Is_sending_a_request);
		addFriendDialog.setMessage(stri);
		addFriendDialog.setCanceledOnTouchOutside(false);
		addFriendDialog.show();

		// The request runs off the main thread, and both outcomes post back with runOnUiThread
		// because the dialog and toasts must be touched on the main thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance().addContact(userId, reason);
					runOnUiThread(new Runnable() {
						public void run() {
							addFriendDialog.dismiss();
							String s1 = getResources().getString(
									R.string.send_successful);
							Toast.makeText(getApplicationContext(), s1,
									Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							addFriendDialog.dismiss();
							String s2 = getResources().getString(
									R.string.Request_add_buddy_failure);
							// The failure toast appends the exception's message to the localized
							// prefix.
							Toast.makeText(getApplicationContext(),
									s2 + e.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Validates the edits, then posts every editable field in one request. Checks run in order and
	 * stop at the first failure: empty name, name longer than 32 by StringUtils.getCharLength,
	 * special characters, then an empty title or auth tag.
	 */
	public void save(View sView) {
		if (!StringUtils.isNotEmpty(nicknameView.getText().toString())) {
			ToastUtils.showShort(this, "姓名不能为空!");
			return;
		} else if (StringUtils.getCharLength(nicknameView.getText().toString().trim()) > 32) {
			Toast.makeText(this, "姓名不超过32个字符!", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtils.containsSpecialChars(nicknameView.getText().toString().trim())) {
			Toast.makeText(this, "姓名不能有特殊字符!", Toast.LENGTH_SHORT).show();
			return;
		} else if (!StringUtils.isNotEmpty(jobTitleView.getTag().toString())) {
			ToastUtils.showShort(this, "请选择职级!");
			return;
		} else if (!StringUtils.isNotEmpty(authView.getTag().toString())) {
			ToastUtils.showShort(this, "请选择权限!");
			return;
		}
		// Body parameters are encoded as UTF-8.
		RequestParams params = new RequestParams("utf-8");
		params.addBodyParameter("id", "" + userOrganization.getId());

		// Undoes initTitleBar's exchange: on-screen index 2 is sent as "1", index 1 as "2", and 0
		// unchanged.
		String authText = authView.getTag().toString();
		if ("1".equals(authText)) {
			authText = "2";
		} else if ("2".equals(authText)) {
			authText = "1";
		}
		params.addBodyParameter("auth", authText);
		params.addBodyParameter("jobPosition", jobPositionView.getText()
				.toString());
		// jobTitle is sent as the tag's index, while jobPosition is sent as displayed text.
		params.addBodyParameter("jobTitle", jobTitleView.getTag().toString());
		params.addBodyParameter("username", nicknameView.getText().toString()
				.trim());
		// The viewer's own id, as in deleteMember.
		params.addBodyParameter("userId",
				"" + PrefsManager.getInstance().getId());
		params.addBodyParameter("temp_currentTimeMillis",
				"" + System.currentTimeMillis());

		saveDialog.setMessage("数据保存中...");
		saveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		saveDialog.show();
		NoticeHttp.post("http://notice.example:81/ens/contacts/organization/open/jsonedit",
				params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> result) {
				try {
					// Success returns RESULT_OK to the caller; any other body is shown through
					// showTranslated.
					if ("200".equals(result.result)) {
						ToastUtils.showShort(context, "保存成功！");
						setResult(RESULT_OK);
						finish();
					} else {
						ToastUtils.showTranslated(context, result.result);
					}
				} catch (Exception e) {
					Log.e(TAG, "JSONException", e);
				} finally {
					// The finally block cancels the spinner on every response outcome, including
					// parse errors.
					saveDialog.cancel();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, msg, error);
				saveDialog.cancel();
				MessageUtils.showError(context, msg);
			}

			@Override
			public void onCancelled() {
				// A cancelled request also removes the spinner, so the screen is not left blocked.
				saveDialog.cancel();
			}
		});
	}
}
