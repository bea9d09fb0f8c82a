/*
 * Lists organizations by name and sends a tap to one of three screens. When a transfer
 * organization id is set, the tap opens SelectTransferPeopleActivity with the tapped unit as the
 * department and does nothing else. Otherwise selectMode chooses between SelectQiyeActivity and
 * HomeOrganizationActivity, and the tapped unit is saved as the top organization in PrefsManager
 * before that screen opens. setOrganizations does not redraw, so callers follow it with
 * notifyDataSetChanged.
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

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.ui.HomeOrganizationActivity;
import com.cynetor.easynotice.ui.SelectQiyeActivity;
import com.cynetor.easynotice.ui.SelectTransferPeopleActivity;
import com.cynetor.easynotice.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;

public class OrganizationAdapter2 extends BaseAdapter {
	public List<Organization> organizations = new ArrayList<Organization>();
	Context context;
	/**
	 * Read at click time rather than at bind time, so toggling it changes what rows already on
	 * screen do without a redraw.
	 */
	boolean selectMode = false;
	/** Set when the list picks a new admin: a tap then reopens SelectTransferPeopleActivity one level down. */
	String transferOrganId;

	public OrganizationAdapter2(Context ctx) {
		context = ctx;

	}

	/**
	 * A non-null organId switches every tap to the transfer flow.
	 */
	public OrganizationAdapter2(Context ctx, String organId) {
		context = ctx;
		transferOrganId = organId;
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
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
	public View getView(int position, View convertView, final ViewGroup parent) {
		OrganizationViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_qytxl_item, null);
			holder = new OrganizationViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.rl_qytxl);
			convertView.setTag(holder);
		} else {
			holder = (OrganizationViewHolder) convertView.getTag();
		}

		final Organization organization = organizations.get(position);

		holder.nameView.setText(organization.getName());

		// 点击组织打开详情
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				// Takes priority over selectMode, and the early return leaves PrefsManager's top
				// organization untouched.
				if (transferOrganId != null) {
					intent = new Intent(context, SelectTransferPeopleActivity.class);
					intent.putExtra("organId", transferOrganId);
					// Appending "" sends the department id as a String extra.
					intent.putExtra("deptId", organization.getId() + "");
					intent.putExtra("isManage", true);
					context.startActivity(intent);
					return;
				}
				if (selectMode) {
					intent = new Intent(context, SelectQiyeActivity.class);
				} else {
					intent = new Intent(context,
							HomeOrganizationActivity.class);
				}
				// Saved before startActivity, so the value is already stored when the next screen
				// starts.
				PrefsManager.getInstance().setTopOrganizationId(
						organization.getId());
				intent.putExtra("id", organization.getId());
				// Passes the whole Organization through putExtra, which requires it to be
				// Serializable or Parcelable.
				intent.putExtra("parameter", organization);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class OrganizationViewHolder {
		TextView nameView;
		RelativeLayout layout;
	}
}
