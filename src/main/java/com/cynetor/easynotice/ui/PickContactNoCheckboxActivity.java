/*
 * Shows the AddReceiverActivity-independent contact list from AccountManager, sorted once in
 * onCreate, and returns the tapped contact's username. The username goes back as the "username"
 * extra with RESULT_OK, and the screen then finishes. onItemClick and the adapter are protected so
 * a subclass can change what a tap does.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.ContactListAdapter;
import com.easemob.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 单选联系人（无复选框），点击一个联系人返回其用户名
 */
public class PickContactNoCheckboxActivity extends BaseActivity {

	protected ListView listView;
	protected PickContactAdapter adapter;
	protected List<EaseUser> contactList = new ArrayList<EaseUser>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_contact_no_checkbox);
		initTitleBar();
		titleBar.setTitle("选择联系人");
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.list);
		contactList.addAll(AccountManager.getInstance().getContactList().values());
		// 按首字母排序
		Collections.sort(contactList, new Comparator<EaseUser>() {
			@Override
			public int compare(EaseUser lhs, EaseUser rhs) {
				// Sorts by initial letter first, then by username: "amy" and "andy" both under "A"
				// come out as amy, andy.
				int c = lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
				return c != 0 ? c : lhs.getUsername().compareTo(rhs.getUsername());
			}
		});
		adapter = new PickContactAdapter(contactList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PickContactNoCheckboxActivity.this.onItemClick(position);
			}
		});
	}

	/**
	 * The adapter is built on contactList, so position maps straight to the sorted order.
	 */
	protected void onItemClick(int position) {
		setResult(RESULT_OK, new Intent().putExtra("username", adapter.getItem(position).getUsername()));
		finish();
	}

	protected class PickContactAdapter extends ContactListAdapter {

		public PickContactAdapter(List<EaseUser> users) {
			super(PickContactNoCheckboxActivity.this, 0, users);
		}

		/**
		 * Returning EaseUser instead of Object lets onItemClick call getUsername without a cast.
		 */
		@Override
		public EaseUser getItem(int position) {
			return getUser(position);
		}
	}
}
