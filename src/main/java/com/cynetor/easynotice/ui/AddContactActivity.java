/*
 * Lets the user type a username and send a contact request through the chat SDK. searchContact
 * does no server lookup: it only reveals the user row and copies the typed name into nameText and
 * targetUsername. addContact works from that state, so it expects a search to have run first. It
 * rejects the user's own name and existing contacts, checking the blacklist among them. It then
 * sends the request on a background thread and reports the result in a toast on the UI thread.
 */
package com.cynetor.easynotice.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.R;

public class AddContactActivity extends BaseActivity {
	private EditText noteEdit;
	private TextView nameText;
	private Button searchButton;
	private ImageView avatarView;
	private LinearLayout userLayout;
	private InputMethodManager inputMethodManager;
	private String targetUsername;
	private ProgressDialog progressDialog;
	private TextView friendsTitleText;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_add_contact);
		friendsTitleText = (TextView) findViewById(R.id.add_list_friends);
		noteEdit = (EditText) findViewById(R.id.edit_note);
		String titleStr = getResources().getString(R.string.add_friend);
		friendsTitleText.setText(titleStr);
		userLayout = (LinearLayout) findViewById(R.id.ll_user);
		nameText = (TextView) findViewById(R.id.name);
		searchButton = (Button) findViewById(R.id.search);
		avatarView = (ImageView) findViewById(R.id.avatar);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	/**
	 * 查找contact
	 */
	public void searchContact(View v) {
		final String name = noteEdit.getText().toString();
		String saveText = searchButton.getText().toString();

		// Searching happens only while the button shows the search label; with any other label a
		// tap does nothing.
		if (getString(R.string.button_search).equals(saveText)) {
			// Assigned before the empty check, so an empty search still clears the target used by
			// addContact.
			targetUsername = name;

			if (TextUtils.isEmpty(name)) {
				new EaseAlertDialog(this, R.string.Please_enter_a_username).show();

				return;
			}
			// 显示user信息
			userLayout.setVisibility(View.VISIBLE);
			nameText.setText(targetUsername);
		}
	}

	/**
	 * add to contactlist
	 */
	public void addContact(View v) {
		// The checks read nameText, which holds the name from the last search, while the request
		// itself sends targetUsername.
		if (EMChatManager.getInstance().getCurrentUser().equals(nameText.getText().toString())) {
			new EaseAlertDialog(this, R.string.not_add_myself).show();
			return;
		}

		// An existing entry that is also blacklisted gets a separate message from a normal friend;
		// both cases stop without sending.
		if (AccountManager.getInstance().getContactList().containsKey(nameText.getText().toString())) {
			// 提示已在好友列表中(在黑名单列表里)，无需添加
			if (EMContactManager.getInstance().getBlackListUsernames().contains(nameText.getText().toString())) {
				new EaseAlertDialog(this, R.string.user_already_in_contactlist).show();
				return;
			}
			new EaseAlertDialog(this, R.string.This_user_is_already_your_friend).show();
			return;
		}

		progressDialog = new ProgressDialog(this);
		String stri = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(stri);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// The SDK's addContact call blocks, so it runs off the UI thread while the progress dialog
		// stays up.
		new Thread(new Runnable() {
			public void run() {

				try {
					String s = getResources().getString(R.string.Add_a_friend);
					EMContactManager.getInstance().addContact(targetUsername, s);
					// Dismissing the dialog and showing the toast must happen on the UI thread,
					// hence runOnUiThread on both the success and failure paths.
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s1 = getResources().getString(R.string.send_successful);
							Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s2 = getResources().getString(R.string.Request_add_buddy_failure);
							// The exception message is appended to the failure text, so the toast
							// shows the SDK's reason.
							Toast.makeText(getApplicationContext(), s2 + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void back(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
