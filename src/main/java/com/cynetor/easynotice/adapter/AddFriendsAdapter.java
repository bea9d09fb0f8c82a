/*
 * Lists organization members in a friend picker and lets the user send any of them a contact
 * request. getView binds a recycled row to a UserOrganization and chooses between the add and
 * added layouts by checking the contact list and the current chat user. Tapping add calls
 * addContact. addContact turns away the user themself and existing contacts with alert dialogs.
 * Otherwise it shows a progress dialog, sends the request on a background thread and reports the
 * outcome on the UI thread, so the progressDialog field is shared between these steps.
 */
package com.cynetor.easynotice.adapter;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.ui.AddFriendsOrganizationActivity;
import com.cynetor.easynotice.widget.AvatarBitmaps;

import java.util.ArrayList;
import java.util.List;

public class AddFriendsAdapter extends BaseAdapter {
	private static final String TAG = AddFriendAdapter.class.getName();

	/**
	 * Replacing this list through setUserOrganizations does not refresh the list view, so the
	 * caller has to call notifyDataSetChanged afterwards.
	 */
	public List<UserOrganization> userOrganizations = new ArrayList<UserOrganization>();

	/**
	 * Created in addContact and dismissed from the background request's UI-thread callbacks.
	 */
	ProgressDialog progressDialog;

	AddFriendsOrganizationActivity activity;

	public AddFriendsAdapter(AddFriendsOrganizationActivity activity) {
		this.activity = activity;
	}

	public void setUserOrganizations(List<UserOrganization> userOrganizations) {
		this.userOrganizations = userOrganizations;
	}

	@Override
	public int getCount() {
		return userOrganizations.size();
	}

	@Override
	public Object getItem(int position) {
		return userOrganizations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is given; the ViewHolder stored as the tag
		// lets reused rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_add_user_item, null);
			holder = new ViewHolder();

			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_name);

			holder.telView = (TextView) convertView
					.findViewById(R.id.tv_tel);

			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.iv_img);

			holder.qytxlLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_qytxl);

			holder.addLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_add);

			holder.addedLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_added);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		final UserOrganization userOrganization = userOrganizations.get(position);

		holder.nameView.setText(userOrganization.getUsername());

		// The phone number is shown as hint text rather than as the view's text.
		holder.telView.setHint(userOrganization.getUser().getPhone());

		String username = userOrganization.getUsername();

		Drawable drawable = AvatarBitmaps.createAvatarDrawable(activity, holder.avatarView, username, username);

		holder.avatarView.setImageDrawable(drawable);


		// A member counts as added when their uid is already a key in the contact list or equals
		// the logged-in chat user, so the add button never appears for the user themself.
		if(AccountManager.getInstance().getContactList().containsKey(userOrganization.getUser().getUid())
				|| EMChatManager.getInstance().getCurrentUser().equals(userOrganization.getUser().getUid()) ){
			holder.addLayout.setVisibility(View.GONE);
			holder.addedLayout.setVisibility(View.VISIBLE);

		}else {
			holder.addLayout.setVisibility(View.VISIBLE);
			holder.addedLayout.setVisibility(View.GONE);
		}

		holder.nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// Listeners are set again on every bind because a recycled row would otherwise act on the
		// member it showed before.
		holder.addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addContact(userOrganization.getUser().getUid());
			}
		});

		return convertView;
	}


	public void addContact(final String userId) {
		// The checks run in order: self first, then existing contact, where a blacklisted contact
		// gets its own message before the general already-a-friend one.
		if (EMChatManager.getInstance().getCurrentUser().equals(userId)) {
			new EaseAlertDialog(activity, R.string.not_add_myself).show();
			return;
		}

		if (AccountManager.getInstance().getContactList().containsKey(userId)) {
			if (EMContactManager.getInstance().getBlackListUsernames().contains(userId)) {

				new EaseAlertDialog(activity, R.string.user_already_in_contactlist).show();
				return;
			}

			new EaseAlertDialog(activity, R.string.This_user_is_already_your_friend).show();
			return;
		}

		// The dialog can't be dismissed by touching outside it, so it stays up until one of the
		// callbacks below dismisses it.
		progressDialog = new ProgressDialog(activity);
		String stri = activity.getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(stri);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// The request is sent on a new thread so it stays off the UI thread; the localized
		// add-a-friend text is passed to addContact along with the uid.
		new Thread(new Runnable() {
			public void run() {
				try {
					String s = activity.getResources().getString(R.string.Add_a_friend);
					EMContactManager.getInstance().addContact(userId, s);
					// The dialog and the toast are touched only through runOnUiThread because this
					// code runs on the worker thread.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s1 = activity.getResources().getString(R.string.send_successful);
							Toast.makeText(activity, s1, Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					// Any exception from the request ends up here, and its message is appended
					// directly to the failure text.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s2 = activity.getResources().getString(R.string.Request_add_buddy_failure);
							Toast.makeText(activity, s2 + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}


	class ViewHolder {
		TextView nameView;
		TextView telView;
		ImageView avatarView;
		LinearLayout qytxlLayout;
		LinearLayout addLayout;
		LinearLayout addedLayout;
	}

}
