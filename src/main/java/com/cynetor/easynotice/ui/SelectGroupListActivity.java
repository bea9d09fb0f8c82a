/*
 * Lists the chat groups that EMGroupManager returns and offers a confirm action that closes the
 * whole receiver-picking flow. The activity adds itself to AddReceiverActivity.activities so that
 * this screen, or any other screen in the flow, can finish all of them together.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.GroupAdapter;

import java.util.List;

/**
 * 从群组中选择通知人：列出我的聊天群，点开一个群再选其成员
 */
public class SelectGroupListActivity extends BaseActivity implements View.OnClickListener {

	private ListView groupListView;
	private GroupAdapter groupAdapter;
	private List<EMGroup> emGroups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_group_list);
		AddReceiverActivity.activities.add(this);
		initTitleBar();
		titleBar.setTitle("群组");
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.VISIBLE);
		setRightText(R.string.ok);
		groupAdapter = new GroupAdapter(this);
		// The adapter receives this list object itself, so it shows exactly the groups the manager
		// returned at creation time.
		emGroups = EMGroupManager.getInstance().getAllGroups();
		groupAdapter.setGroups(emGroups);
		groupListView = (ListView) findViewById(R.id.group_list);
		groupListView.setAdapter(groupAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_layout:
			// Finishes every activity registered in the shared list, this one included, so one tap
			// leaves every picker screen at once.
			for (Activity activity : AddReceiverActivity.activities) {
				activity.finish();
			}
			break;
		default:
			break;
		}
	}
}
