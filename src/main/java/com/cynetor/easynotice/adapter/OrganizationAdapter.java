/*
 * Shows each organization's name with its management area hidden, and on tap sends a broadcast
 * limited to this app that carries the organization id and the organization object.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub-organizations shown in HomeOrganizationActivity. Tapping a row drills down inside that
 * screen: it broadcasts "action_orgzniztion_nav_changed" without a type, which the screen treats
 * as "push this organization" onto its navigation.
 */
public class OrganizationAdapter extends BaseAdapter {
	/**
	 * Replaced by setOrganizations, which does not notify, so callers must call
	 * notifyDataSetChanged afterwards.
	 */
	public List<Organization> organizations = new ArrayList<Organization>();
	Context context;

	public OrganizationAdapter(Context context) {
		this.context = context;
	}

	public void setOrganizations(List<Organization> organizations) {
		this.organizations = organizations;
	}

	@Override
	public int getCount() {
		return organizations.size();
	}

	@Override
	public Object getItem(int position) {
		return organizations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_home_oragnization_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_qytxl);
			holder.manageLayout = (LinearLayout) convertView.findViewById(R.id.ll_manage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Organization organization = organizations.get(position);
		holder.nameView.setText(organization.getName());
		// Hidden on every bind, including recycled rows.
		holder.manageLayout.setVisibility(View.GONE);
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("action_orgzniztion_nav_changed");
				// setPackage limits delivery to receivers in this app.
				intent.setPackage(context.getPackageName());
				intent.putExtra("id", organization.getId());
				// The organization goes into the intent as an extra, so Organization must be
				// Serializable or Parcelable.
				intent.putExtra("parameter", organization);
				context.sendBroadcast(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView nameView;
		RelativeLayout rootLayout;
		LinearLayout manageLayout;
	}
}
