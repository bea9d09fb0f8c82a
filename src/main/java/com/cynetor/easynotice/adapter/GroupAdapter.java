/*
 * Lists chat groups by name and opens SelectGroupMemberActivity with the tapped group's id, so the
 * member picker knows which group to load. setGroups replaces the list without notifying the view,
 * so callers call notifyDataSetChanged afterwards for the change to appear.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.ui.SelectGroupMemberActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
	/**
	 * Public and mutable; getCount and getView read it directly, so it must never be set to null.
	 */
	public List<EMGroup> groups = new ArrayList<EMGroup>();
	Context context;

	public GroupAdapter(Context ctx) {
		context = ctx;

	}

	public void setGroups(List<EMGroup> groups) {
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		GroupViewHolder holder;
		// Fresh rows are inflated and get a holder, while recycled rows reuse the holder kept in
		// their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_notice_group_list_item, null);
			holder = new GroupViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.rl_qytxl);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		final EMGroup emGroup = groups.get(position);

		holder.nameView.setText(emGroup.getGroupName());

		// 打开群组成员选择界面
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SelectGroupMemberActivity.class);
				intent.putExtra("id", emGroup.getId());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class GroupViewHolder {
		TextView nameView;
		RelativeLayout layout;
	}
}
