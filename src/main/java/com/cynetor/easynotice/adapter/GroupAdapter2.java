/*
 * Shows EMGroup rows by group name in the em_row_group layout, with the list held and counted by
 * ArrayAdapter.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.cynetor.easynotice.R;

import java.util.List;

public class GroupAdapter2 extends ArrayAdapter<EMGroup> {

	private LayoutInflater inflater;

	public GroupAdapter2(Context context, int res, List<EMGroup> groups) {
		super(context, res, groups);
		inflater = LayoutInflater.from(context);
    }

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Position 0, position 1 and all later positions report three separate view types, so a
	 * recycled view only comes back within its own type. getView still inflates the same layout
	 * for every type.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0)
		    return 0;
		if (position == 1)
		    return 1;
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.em_row_group, null);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getGroupName());
		return convertView;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}
}
