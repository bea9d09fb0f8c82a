/*
 * Lists organizations on the home screen and opens AddFriendsOrganizationActivity for the one
 * tapped. getView binds each row's name, hides its manage section and installs a click handler on
 * the row root. The handler records the organization as the top organization in PrefsManager, then
 * starts the activity with the organization's id, the Organization itself and isManage set to
 * false.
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
import com.cynetor.easynotice.ui.AddFriendsOrganizationActivity;
import com.cynetor.easynotice.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;

public class OrganizationListAdapter2 extends BaseAdapter {
	/**
	 * Public, and replaced wholesale by setOrganizations, which does not call
	 * notifyDataSetChanged.
	 */
	public List<Organization> organizations = new ArrayList<Organization>();
	Context context;

	public OrganizationListAdapter2(Context context) {
		this.context  = context;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_home_oragnization_item,  null);
			holder = new ViewHolder();

			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_name);

			holder.manageButton = (TextView) convertView.findViewById(R.id.btn_manage);

			holder.rootLayout = (RelativeLayout)convertView.findViewById(R.id.rl_qytxl);

			holder.manageLayout = (LinearLayout) convertView.findViewById(R.id.ll_manage);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		final Organization organization = organizations.get(position);

		holder.nameView.setText(organization.getName());

		// The manage section is hidden on every row, so this adapter never shows the manage
		// button.
		holder.manageLayout.setVisibility(View.GONE);

		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddFriendsOrganizationActivity.class);
				// The preference is written before the activity starts, so the id is available
				// from PrefsManager as well as from the "id" extra.
				PrefsManager.getInstance().setTopOrganizationId(organization.getId());
				intent.putExtra("id",organization.getId());
				// Passing the Organization as an extra requires it to be Serializable or
				// Parcelable.
				intent.putExtra("parameter", organization);
				intent.putExtra("isManage", false);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {

		TextView nameView;

		TextView manageButton;

		RelativeLayout rootLayout;

		LinearLayout manageLayout;
	}

}
