/*
 * Binds phone contacts to rows that show a section letter, name, phone and one action button. A
 * letter header appears on the first row of each run of equal sort letters, so the list must be
 * sorted by letter for each letter to show once. The button is disabled for friends, sends a
 * friend request on a background thread for a registered contact with a uid, and otherwise opens
 * an SMS composer. Request results are shown as toasts on the UI thread.
 */
package com.cynetor.easynotice.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.ContactInfo;

import java.util.List;

/**
 * 手机联系人列表：已是好友显示"已添加"，已注册显示"添加"，未注册显示"邀请"
 */
public class ContactsAdapter extends BaseAdapter {

	private Context context;
	private List<ContactInfo> contacts;

	public ContactsAdapter(Context context, List<ContactInfo> contacts) {
		this.context = context;
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled through ViewHolder, so every branch below must reset text, visibility,
		// enabled state and listener.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_contacts, null);
			holder = new ViewHolder();
			holder.letterView = (TextView) convertView.findViewById(R.id.contacts_letter_tv);
			holder.nameView = (TextView) convertView.findViewById(R.id.contacts_name_tv);
			holder.phoneView = (TextView) convertView.findViewById(R.id.contacts_phone_tv);
			holder.stateButton = (Button) convertView.findViewById(R.id.contacts_state_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ContactInfo contact = contacts.get(position);
		// 每组第一个联系人显示首字母
		if (position == 0 || !contact.getSortLetter().equals(contacts.get(position - 1).getSortLetter())) {
			holder.letterView.setVisibility(View.VISIBLE);
			holder.letterView.setText(contact.getSortLetter());
		} else {
			holder.letterView.setVisibility(View.GONE);
		}
		holder.nameView.setText(contact.getName());
		holder.phoneView.setText(contact.getPhone());
		if (contact.isFriend()) {
			holder.stateButton.setText("已添加");
			holder.stateButton.setEnabled(false);
			// Clears any listener left on a recycled row from an earlier contact.
			holder.stateButton.setOnClickListener(null);
		} else if ("1".equals(contact.getRegistered()) && contact.getUid() != null) {
			holder.stateButton.setText("添加");
			holder.stateButton.setEnabled(true);
			holder.stateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addContact(contact.getUid());
				}
			});
		} else {
			holder.stateButton.setText("邀请");
			holder.stateButton.setEnabled(true);
			holder.stateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.getPhone()));
					// The SMS text is the app name.
					intent.putExtra("sms_body", context.getString(R.string.app_name));
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * 发送加好友请求
	 */
	private void addContact(final String uid) {
		// The IM add-contact call is made off the main thread, and the outcome is reported with
		// showToast.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance().addContact(uid, "");
					showToast(context.getString(R.string.send_successful));
				} catch (final Exception e) {
					// The failure text is the localized prefix followed by the exception message.
					showToast(context.getString(R.string.Request_add_buddy_failure) + e.getMessage());
				}
			}
		}).start();
	}

	private void showToast(final String text) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	static class ViewHolder {
		TextView letterView;
		TextView nameView;
		TextView phoneView;
		Button stateButton;
	}
}
