/*
 * Shows a group that the search screen left in the static PublicGroupsSeachActivity.currentGroup,
 * and lets the current IM user join it. onCreate finishes at once when that field is null.
 * Otherwise it shows the group's name, id and owner and disables the button if the user is already
 * a member. onClick runs the join on a new thread and hands the result back through runOnUiThread.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetor.easynotice.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

/**
 * 群简介：显示搜索到的群（PublicGroupsSeachActivity.currentGroup），可加入该群
 */
public class GroupSimpleDetailActivity extends BaseActivity {

	private EMGroup group;
	private Button joinButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_simple_details);
		initTitleBar();
		titleBar.setTitle("群简介");
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.GONE);
		group = PublicGroupsSeachActivity.currentGroup;
		if (group == null) {
			finish();
			// Without this return, the lines below would dereference the null group.
			return;
		}
		((TextView) findViewById(R.id.name)).setText(group.getGroupName());
		((TextView) findViewById(R.id.tv_group_id)).setText(group.getGroupId());
		((TextView) findViewById(R.id.tv_admin)).setText(group.getOwner());
		joinButton = (Button) findViewById(R.id.btn_add_to_group);
		joinButton.setOnClickListener(this);
		if (group.getMembers().contains(EMChatManager.getInstance().getCurrentUser())) {
			joinButton.setEnabled(false);
			joinButton.setText("已在群中");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_to_group) {
			// The join runs off the main thread. The button and the toasts are touched only inside
			// runOnUiThread, because views belong to the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						EMGroupManager.getInstance().joinGroup(group.getGroupId());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								joinButton.setEnabled(false);
								joinButton.setText("已在群中");
								Toast.makeText(GroupSimpleDetailActivity.this, "已加入群", Toast.LENGTH_SHORT).show();
							}
						});
					} catch (final EaseMobException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The exception is final so the inner Runnable can capture it; its
								// message is appended to the failure toast.
								Toast.makeText(GroupSimpleDetailActivity.this, "加入群失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}
}
