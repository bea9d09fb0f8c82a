/*
 * Lists the IM server's public groups and opens a detail screen for the tapped group, with a
 * search button in the title bar. The list is fetched again on every onResume on a background
 * thread, then swapped into the adapter's list on the UI thread. The tapped group reaches the
 * detail screen through the static PublicGroupsSeachActivity.currentGroup field, not an intent
 * extra.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.GroupAdapter2;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

/**
 * 公开群列表：点击一个群查看详情（可申请加入），右上角搜索
 */
public class PublicGroupsActivity extends BaseActivity {

	private ListView listView;
	private List<EMGroup> groups = new ArrayList<EMGroup>();
	private GroupAdapter2 adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_groups);
		initTitleBar();
		titleBar.setTitle("公开群");
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.VISIBLE);
		titleBar.setRightText(R.string.uib_search);
		listView = (ListView) findViewById(R.id.list);
		adapter = new GroupAdapter2(this, 0, groups);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The static field must be set before the detail screen starts, because that
				// screen reads the group from it.
				PublicGroupsSeachActivity.currentGroup = adapter.getItem(position);
				startActivity(new Intent(PublicGroupsActivity.this, GroupSimpleDetailActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 公开群 (不只是我已加入的群) 从 IM 服务器读取, 在后台线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Results build up in a local list so the list shared with the adapter changes
					// only on the UI thread.
					final List<EMGroup> list = new ArrayList<EMGroup>();
					for (EMGroupInfo info : EMGroupManager.getInstance().getAllPublicGroupsFromServer()) {
						// Each group needs its own server call for the full EMGroup, so N public
						// groups cost N+1 requests.
						list.add(EMGroupManager.getInstance().getGroupFromServer(info.getGroupId()));
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							groups.clear();
							groups.addAll(list);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (EaseMobException e) {
					// On an IM error the previous list stays on screen; the stack trace is only
					// printed.
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.right_layout) {
			startActivity(new Intent(this, PublicGroupsSeachActivity.class));
		}
	}
}
