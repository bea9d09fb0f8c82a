/*
 * Binds UserOrganization members into the activity_home_organization_user_item layout, showing the
 * avatar, name, job title and an auth badge. setUserOrganizations must be called before the list
 * view asks for a count, and it does not notify, so the caller has to trigger the redraw. Tapping
 * a row's contact area opens LookMemberInfoActivity with the member, its organization and the
 * user's uid.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.ui.LookMemberInfoActivity;
import com.cynetor.easynotice.utils.StringUtils;

import java.util.List;

public class UserOrganAdapter extends BaseAdapter {
	
	private Context context;
	private List<UserOrganization> userOrganizations;
	private Organization organization;
	
	
	public UserOrganAdapter(Context context) {
		this.context = context;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public void setUserOrganizations(List<UserOrganization> userOrganizations) {
		this.userOrganizations = userOrganizations;
		
	}

	@Override
	public int getCount() {
		return userOrganizations.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserViewHolder viewHolder;
		final UserOrganization userOrganization = userOrganizations.get(position); 
		if(convertView==null){
			viewHolder = new UserViewHolder();
			convertView = View.inflate(context, R.layout.activity_home_organization_user_item, null);
			viewHolder.nameView = convertView.findViewById(R.id.tv_name);
			viewHolder.jobView = convertView.findViewById(R.id.tv_job);
			viewHolder.authView = convertView.findViewById(R.id.tv_auth);
			viewHolder.avatarView = convertView.findViewById(R.id.iv_img);
			viewHolder.contactLayout = convertView.findViewById(R.id.ll_qytxl);//通讯录
			viewHolder.editLayout = convertView.findViewById(R.id.ll_edit);
			viewHolder.authLayout = convertView.findViewById(R.id.ll_auth);
			viewHolder.authButton = convertView.findViewById(R.id.btn_auth);
			// The auth and edit areas are hidden once, when a row is created; getView never shows
			// them, so reused rows keep them hidden.
			viewHolder.authLayout.setVisibility(View.GONE);
			viewHolder.editLayout.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (UserViewHolder) convertView.getTag();
		}
		
		// An empty avatar clears the image, so a recycled row does not keep the previous member's
		// picture.
		if(!StringUtils.isEmpty(userOrganization.getUser().getAvatar())){
			NoticeApi.displayAvatar("http://notice.example:81/resource/" + userOrganization.getUser().getAvatar(), viewHolder.avatarView);
		}else{
			viewHolder.avatarView.setImageDrawable(null);
		}
		viewHolder.nameView.setText(userOrganization.getUsername());
		viewHolder.jobView.setText(userOrganization.getJobTitleStr());
		// Visibility is reset to VISIBLE on every bind, because the final branch below sets
		// INVISIBLE and a recycled row would otherwise carry that over.
		viewHolder.authView.setVisibility(View.VISIBLE);
		viewHolder.authView.setText(userOrganization.getAuthStr());
		
		// Auth 1 and auth 2 get different badge backgrounds; any other value hides the badge with
		// INVISIBLE, which keeps its space in the layout.
		if(userOrganization.getAuth()==1){
			viewHolder.authView.setBackgroundResource(R.drawable.organization_manager_members_jobposition_shape);
		}else if(userOrganization.getAuth()==2){
			viewHolder.authView.setBackgroundResource(R.drawable.organization_manager_members_jobpositionsend_shape);
		}else{
			viewHolder.authView.setVisibility(View.INVISIBLE);
		}
		
		// The listener captures this row's userOrganization, so it is replaced on every bind to
		// follow recycling.
		viewHolder.contactLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, LookMemberInfoActivity.class);
				intent.putExtra("parameter", userOrganization);
				intent.putExtra("organization", userOrganization.getOrganization());
				intent.putExtra("id", userOrganization.getUser().getUid());
				context.startActivity(intent);
				
			}
		});
		
		return convertView;
	}
	
	class UserViewHolder {
		TextView nameView;
		TextView jobView;
		TextView authView;
		TextView authButton;
		ImageView avatarView;
		LinearLayout contactLayout;
		LinearLayout editLayout;
		LinearLayout authLayout;
	}


}
