/*
 * Binds a list of ContactInfo rows into the fragment_home_oragnization_item layout and turns taps
 * into activity launches. getView picks each row's icon, label and manage-area visibility from its
 * numeric type and its auth string. It then attaches two click handlers, one on the manage area
 * and one on the row body. Each handler builds an Organization and Intent extras from the row,
 * records the id through PrefsManager.setTopOrganizationId, and starts the matching screen.
 * organId and organName are shared by all rows: binding a type 3 row overwrites them, and the
 * handlers read them at tap time, so their values depend on which rows were bound last.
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
import com.cynetor.easynotice.domain.ContactInfo;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.ui.ContactDeptMannagerActivity;
import com.cynetor.easynotice.ui.ContactUnitAndDeptMannagerActivity;
import com.cynetor.easynotice.ui.HomeOrganizationActivity;
import com.cynetor.easynotice.ui.SysLookActivity;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAdapter5 extends BaseAdapter {
	
	/**
	 * Replaced wholesale by setContacts; getCount and getView index into it, so it must not be
	 * null.
	 */
	List<ContactInfo> contacts = new ArrayList<>();
	Context context;
	Map<String, String> shownKeys = new HashMap<String, String>();
	/**
	 * Id and name of the most recently bound type 3 row, sent as extras by the type 1 and type 4
	 * click paths; both stay null until some type 3 row is bound.
	 */
	private String organId;
	private String organName;
	
	public ContactAdapter5(Context context) {
		this.context = context;
		shownKeys.clear();
	}

	/**
	 * Swaps the list reference without calling notifyDataSetChanged, so the caller must notify the
	 * list view itself.
	 */
	public void setContacts(List<ContactInfo> contacts) {
		shownKeys.clear();
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ContactViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_home_oragnization_item, null);
			viewHolder = new ContactViewHolder();
			viewHolder.nameView = convertView.findViewById(R.id.tv_name);
			viewHolder.manageButton = convertView.findViewById(R.id.btn_manage);
			viewHolder.contentLayout = convertView.findViewById(R.id.rl_qytxl);
			viewHolder.manageLayout = convertView.findViewById(R.id.ll_manage);
			viewHolder.lineView = convertView.findViewById(R.id.view_line);
			viewHolder.orgLineView = convertView.findViewById(R.id.view_line_org);
			viewHolder.orgIcon = convertView.findViewById(R.id.iv_org);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ContactViewHolder) convertView.getTag();
		}

		final ContactInfo contactInfo = contacts.get(position); 
		final int type = contactInfo.getType();
		if(type == 3) {
			organId = contactInfo.getId();
			organName = contactInfo.getName();
		}
		// Types 1 to 3 show the organization icon and the name as is; any other type is treated as
		// a comma-joined path.
		if(type==1 || type ==2 || type ==3) {
			viewHolder.orgIcon.setImageResource(R.drawable.icon_02_qy_01);			
			//管理按钮的展示和隐藏
			if("0".equals(contactInfo.getAuth()) || contactInfo.getType()==1 ||contactInfo.getType()==2) {
				viewHolder.manageLayout.setVisibility(View.GONE);
			}else {
				if(type == 3 || type ==4) {
					viewHolder.manageLayout.setVisibility(View.VISIBLE);
				}
			}
			String name = contactInfo.getName();
			viewHolder.nameView.setText(name);
		}else {
			viewHolder.orgIcon.setImageResource(R.drawable.user_add_organization_icon);
			// Path rows hide the manage area when auth is "0" or "2" and show it otherwise.
			if("0".equals(contactInfo.getAuth()) || "2".equals(contactInfo.getAuth())) {
				viewHolder.manageLayout.setVisibility(View.GONE);
			}else{
				viewHolder.manageLayout.setVisibility(View.VISIBLE);
			}
			String path = contactInfo.getName();
			// Commas become a full-width ＞ for display, so "Unit,Dept" shows as "Unit＞Dept"; the
			// click handlers still split the raw comma form.
			path = path.replace(",","＞");
			viewHolder.nameView.setText(path);
		}
		
		LogUtils.log("req", "auth==="+contactInfo.getAuth());
		
		// Only the last row drops its bottom divider.
		if(position==contacts.size()-1){
			viewHolder.orgLineView.setVisibility(View.GONE);
		}else{
			viewHolder.orgLineView.setVisibility(View.VISIBLE);
		}
		
		// Taps arrive only when the area is shown above: a type 3 row whose auth is not "0", or a
		// path row whose auth is neither "0" nor "2".
		viewHolder.manageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Type 4 opens the department manager; any other type opens the
				// unit-and-department manager with the row's own id.
				if(type == 4) {
					Intent intent = new Intent(context, ContactDeptMannagerActivity.class);
					Organization organization1 = new Organization();
					intent.putExtra("parameter", organization1);				
					intent.putExtra("isManage", true);
					String s = contactInfo.getName();
					String[] spArray = s.split(",");
					// A multi-segment path takes its last segment and the last id. For example,
					// the name "Unit,Dept" with the id "12,34" gives id 34, the name "Dept" and
					// isOrg true; Long.valueOf throws if that id segment is not numeric.
					if(spArray.length>1) {
						String idString = contactInfo.getId();
						String[] idArray = idString.split(",");
						String id = idArray[idArray.length - 1];
						PrefsManager.getInstance().setTopOrganizationId(Long.valueOf(id));
						organization1.setId(Long.valueOf(id));
						organization1.setName(spArray[spArray.length - 1]);
						intent.putExtra("id", id);
						intent.putExtra("parameter", organization1);
						intent.putExtra("organId", organId);
						intent.putExtra("organName", organName);
						intent.putExtra("isOrg", true);
					}else {
						PrefsManager.getInstance().setTopOrganizationId(Long.valueOf(contactInfo.getId()));
						organization1.setId(Long.valueOf(contactInfo.getId()));
						organization1.setName(contactInfo.getName());
						organization1.setAuth(Integer.valueOf(contactInfo.getAuth()));
						intent.putExtra("id", contactInfo.getId());
						intent.putExtra("parameter", organization1);
						intent.putExtra("organId", organId);
						intent.putExtra("organName", organName);
						intent.putExtra("isOrg", false);
					}
					context.startActivity(intent);
					
				}else {
					Intent intent = new Intent(context, ContactUnitAndDeptMannagerActivity.class);
					PrefsManager.getInstance().setTopOrganizationId(Long.valueOf(contactInfo.getId()));
					intent.putExtra("id", contactInfo.getId());
					Organization Organization = new Organization();
					Organization.setId(Long.valueOf(contactInfo.getId()));
					Organization.setName(contactInfo.getName());
					Organization.setAuth(Integer.valueOf(contactInfo.getAuth()));
					intent.putExtra("parameter", Organization);				
					intent.putExtra("isManage", true);
					context.startActivity(intent);
				}

								
				
			}
		});
		
		viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Type 1 passes the row's code rather than its id, together with the shared
				// organId.
				if(type == 1) {
					Intent intent = new Intent(context, SysLookActivity.class);
					intent.putExtra("id", contactInfo.getCode());
					intent.putExtra("organId", organId);
					context.startActivity(intent);
				}else if(type == 2 || type == 3) {
					Intent intent = new Intent(context,HomeOrganizationActivity.class);
					PrefsManager.getInstance().setTopOrganizationId(Long.valueOf(contactInfo.getId()));
					Organization Organization = new Organization();
					Organization.setId(Long.valueOf(contactInfo.getId()));
					Organization.setName(contactInfo.getName());
					Organization.setAuth(Integer.valueOf(contactInfo.getAuth()));
					intent.putExtra("id", contactInfo.getId());
					intent.putExtra("parameter", Organization);
					if(type == 2) {
						intent.putExtra("needJudgeLeaderMode", true);
					}
					intent.putExtra("filterOrg", true);
					intent.putExtra("isManage", false);
					context.startActivity(intent);
				}else {
					// Path rows label the Organization with the last path segment but parse the
					// whole id, so here the id must be a single number.
					String s = contactInfo.getName();
					String[] spArray = s.split(",");

					Intent intent = new Intent(context,HomeOrganizationActivity.class);
					PrefsManager.getInstance().setTopOrganizationId(Long.valueOf(contactInfo.getId()));
					Organization Organization = new Organization();
					Organization.setId(Long.valueOf(contactInfo.getId()));
					Organization.setName(spArray[spArray.length - 1]);
					Organization.setAuth(Integer.valueOf(contactInfo.getAuth()));
					LogUtils.log("task1","点击时传的auth="+contactInfo.getAuth());
					intent.putExtra("id", contactInfo.getId());
					intent.putExtra("parameter", Organization);
					intent.putExtra("isManage", false);
					context.startActivity(intent);
				}
				
				
			}
		});
		return convertView;
	}
	
	class ContactViewHolder {
		TextView nameView;
		TextView manageButton;
		RelativeLayout contentLayout;
		LinearLayout manageLayout;
		View lineView;
		View orgLineView;
		ImageView orgIcon;
	}

}
