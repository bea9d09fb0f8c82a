/*
 * Shows a plain list of organization names, one TextView per row, from a list supplied through
 * setOrganizations.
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

public class JoinFirstUnitAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Null until setOrganizations is called, and getCount reads it directly, so the list has to be
	 * set before the adapter is attached to a list view.
	 */
	private List<Organization> organizations;

	public JoinFirstUnitAdapter(Context context) {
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
		// getItem returns null for every position, so the organization for a row has to be taken
		// from the list by position.
		return  null;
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
					R.layout.listview_user_join_first_unit_item, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.user_join_system_first_name_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Organization organization = organizations.get(position);
		// Only the name is written; the holder's second view is left as inflated.
		holder.nameView.setText(organization.getName());

		return convertView;
	}

	class ViewHolder {
		TextView nameView;
		TextView extraView;
	}

}
