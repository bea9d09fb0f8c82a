/*
 * Binds Organization rows, grouped by orgIndex, into the fragment_home_oragnization_item layout.
 * getView compares each row's orgIndex with its neighbours to choose the divider style and the
 * icon, so rows of one group must sit next to each other in the list. The manage area shows only
 * for auth 1. Both it and the row body store the id through PrefsManager and open
 * HomeOrganizationActivity with the same extras, which differ only in isManage.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.ui.HomeOrganizationActivity;
import com.cynetor.easynotice.utils.PrefsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganizationAdapter5 extends BaseAdapter {
	
	List<Organization> organizations = new ArrayList<>();
	Context context;
	Map<String, String> shownOrgIndexes = new HashMap<>();
	
	public OrganizationAdapter5(Context context) {
		this.context = context;
		shownOrgIndexes.clear();
	}

	/**
	 * Swaps the list without notifying, so the caller must call notifyDataSetChanged.
	 */
	public void setOrganizations(List<Organization> organizations) {
		shownOrgIndexes.clear();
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
		OrganizationViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_home_oragnization_item, null);
			viewHolder = new OrganizationViewHolder();
			viewHolder.nameView = convertView.findViewById(R.id.tv_name);
			viewHolder.manageButton = convertView.findViewById(R.id.btn_manage);
			viewHolder.contentLayout = convertView.findViewById(R.id.rl_qytxl);
			viewHolder.manageLayout = convertView.findViewById(R.id.ll_manage);
			viewHolder.lineView = convertView.findViewById(R.id.view_line);
			viewHolder.orgLineView = convertView.findViewById(R.id.view_line_org);
			viewHolder.orgIcon = convertView.findViewById(R.id.iv_org);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (OrganizationViewHolder) convertView.getTag();
		}

		final Organization organization = organizations.get(position); 

		// The last-row test comes first, so organizations.get(position+1) is never read past the
		// end. A row followed by one with the same orgIndex gets the short line, and a row that
		// ends its group gets the full line; orgIndex values 1, 1, 2 give the short line on row 0
		// and the full line on row 1.
		if(position==organizations.size()-1 || organization.getOrgIndex()==organizations.get(position+1).getOrgIndex()){
			viewHolder.lineView.setVisibility(View.GONE);
			viewHolder.orgLineView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.lineView.setVisibility(View.VISIBLE);
			viewHolder.orgLineView.setVisibility(View.GONE);
		}
		
		// The first row of each orgIndex, by position, takes the organization icon and marks that
		// index. Later rows take the department line icon, whatever order getView is called in.
		if(position==0 || !(organization.getOrgIndex()+"").equals(organizations.get(position-1).getOrgIndex()+"")){
			viewHolder.orgIcon.setImageResource(R.drawable.icon_02_qy_01);
			shownOrgIndexes.put(organization.getOrgIndex()+"", organization.getOrgIndex()+"");
		}else{
			viewHolder.orgIcon.setImageResource(R.drawable.icon_dept_line);
		}
		if(position==organizations.size()-1){//最后一个条目,既没有实线,也不要底部的短实线
			viewHolder.lineView.setVisibility(View.GONE);
			viewHolder.orgLineView.setVisibility(View.GONE);
		}
		
		viewHolder.nameView.setText(organization.getName());
		
		// Only auth 1 shows the manage area, and visibility is set both ways so recycled rows are
		// reset.
		if(organization.getAuth()==1){
			viewHolder.manageLayout.setVisibility(View.VISIBLE);
		}else{
			viewHolder.manageLayout.setVisibility(View.GONE);
		}
		
		// The handler captures the bound row's organization, so it is re-attached on every bind to
		// follow view recycling.
		viewHolder.manageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,HomeOrganizationActivity.class);
				PrefsManager.getInstance().setTopOrganizationId(organization.getId());
				intent.putExtra("id", organization.getId());
				intent.putExtra("parameter", organization);
				intent.putExtra("isManage", true);
				context.startActivity(intent);
			}
		});
		
		viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					Intent intent = new Intent(context,HomeOrganizationActivity.class);
					PrefsManager.getInstance().setTopOrganizationId(organization.getId());
					intent.putExtra("id", organization.getId());
					intent.putExtra("parameter", organization);
					intent.putExtra("isManage", false);
					context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class OrganizationViewHolder {
		TextView nameView;
		TextView manageButton;
		RelativeLayout contentLayout;
		LinearLayout manageLayout;
		View lineView;
		View orgLineView;
		ImageView orgIcon;
	}

}
