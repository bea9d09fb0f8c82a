/*
 * Lists organization names for a join screen, one row per Organization from the list set through
 * setOrganizations. Each row's holder also keeps the open view, which getView leaves as inflated.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Organization;

import java.util.List;

public class JoinOrganizationAdapter extends BaseAdapter {
	/**
	 * Null until setOrganizations is called, and getCount dereferences it, so it has to be set
	 * before the list asks for rows.
	 */
	private List<Organization> organizations;
	private Context context;

	public JoinOrganizationAdapter(Context context) {
		this.context = context;
	}

	public void setOrganizations(List<Organization> organizations) {
		this.organizations = organizations;
	}

	@Override
	public int getCount() {
		return  organizations.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null for every position, so a row's organization has to be read from the
		// list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.listview_user_join_organization_item, null);

			holder.nameView = (TextView) convertView
					.findViewById(R.id.user_join_system_name_tv);

			holder.openView = (TextView) convertView
					.findViewById(R.id.user_join_open_tv);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		// Setting the name on every bind replaces whatever a recycled row showed before.
		holder.nameView.setText(organizations.get(position).getName());

		return convertView;
	}

	class ViewHolder {
		TextView nameView;
		TextView openView;
	}

}
