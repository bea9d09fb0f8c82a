/*
 * Lists the stored invite messages from InviteMessageDao, loaded once in onCreate, and then resets
 * the stored unread count to 0 after the list is built. The list is not reloaded on resume.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.InviteMessageAdapter;
import com.cynetor.easynotice.db.InviteMessageDao;
import com.cynetor.easynotice.domain.InviteMessage;

import java.util.List;

/**
 * 申请与通知
 * 
 */
public class NewFriendsMsgActivity extends BaseActivity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_new_friends_msg);
		super.initTitleBar();
		titleBar.setTitle(getString(R.string.Application_and_notify));
		listView = (ListView) findViewById(R.id.list);
		InviteMessageDao dao = new InviteMessageDao(this);
		List<InviteMessage> msgs = dao.getInviteMessages();
		InviteMessageAdapter adapter = new InviteMessageAdapter(this, 1, msgs);
		listView.setAdapter(adapter);
		dao.updateUnreadCount(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The back handler only finishes this activity.
	 */
	@Override
	public void back(View view) {
		finish();
	}
}
