/*
 * Lists the members of one organization for HomeOrganizationActivity and handles the actions
 * offered on each row. getView binds a member's name, job title, auth badge and avatar. The
 * organization's auth value decides whether a row opens EditMemberActivity or the read-only
 * LookMemberInfoActivity, and both are started for a result on the owning activity. verifyMember
 * sends a review status for a membership to the server and, on success, asks the activity to
 * reload its members, so the activity reference is used both for starting screens and for
 * refreshing data.
 */
package com.cynetor.easynotice.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.ui.EditMemberActivity;
import com.cynetor.easynotice.ui.HomeOrganizationActivity;
import com.cynetor.easynotice.ui.LookMemberInfoActivity;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

public class OrganizationMemberAdapter extends BaseAdapter {
	private static final String TAG = HomeOrganizationActivity.class.getName();

	/**
	 * The list passed to the constructor is kept rather than copied, so changes the caller makes
	 * to it show up after notifyDataSetChanged.
	 */
	public List<UserOrganization> members;

	HomeOrganizationActivity activity;

	/**
	 * Its auth value decides on each row whether the edit action or the read-only info screen is
	 * offered.
	 */
	Organization organization;

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public OrganizationMemberAdapter(HomeOrganizationActivity context,Organization organization,
			List<UserOrganization> members) {
		this.activity = context;
		this.organization = organization;
		this.members = members;
	}

	@Override
	public int getCount() {
		return  members.size();
	}

	@Override
	public Object getItem(int position) {
		return  members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_home_organization_user_item,  null);
			holder = new ViewHolder();

			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_name);

			holder.jobView = (TextView) convertView.findViewById(R.id.tv_job);

			holder.authView = (TextView) convertView.findViewById(R.id.tv_auth);

			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_img);

			holder.infoLayout = (LinearLayout)convertView.findViewById(R.id.ll_qytxl);

			holder.editLayout = (LinearLayout) convertView.findViewById(R.id.ll_edit);

			holder.authLayout = (LinearLayout) convertView.findViewById(R.id.ll_auth);

			holder.authButtonView = (TextView)convertView
					.findViewById(R.id.btn_auth);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		// This button is hidden on every bind.
		holder.authButtonView.setVisibility(View.GONE);

		final UserOrganization member = members.get(position);

		holder.nameView.setText(member.getUsername());

		// The job text is cleared when empty so a recycled row never keeps the previous member's
		// title.
		if (StringUtils.isNotEmpty(member.getJobTitleStr())) {

			holder.jobView.setText(member.getJobTitleStr());
		} else {
			holder.jobView.setText("");
		}

		holder.authView.setVisibility(View.VISIBLE);

		// Auth 1 and auth 2 each get their own badge background. Any other value makes the badge
		// INVISIBLE, which unlike GONE keeps its space in the layout, and the label text is still
		// set.
		if (member.getAuth() == 1) {
			holder.authView.setBackgroundResource(R.drawable.organization_manager_members_jobposition_shape);
		} else if (member.getAuth() == 2) {
			holder.authView
					.setBackgroundResource(R.drawable.organization_manager_members_jobpositionsend_shape);
		} else {
			holder.authView.setVisibility(View.INVISIBLE);
		}

		holder.authView.setText(member.getAuthStr());

		// With no avatar, the image is cleared so a recycled row does not show the previous
		// member's picture.
		if (!StringUtils.isEmpty(member.getUser().getAvatar())) {

			// The avatar value is a path that is appended to the server's resource base before the
			// image is loaded into the row.
			NoticeApi.displayImage("http://notice-server.example:81/resource/" +  member.getUser().getAvatar(),
					holder.avatarView);
		} else {
			holder.avatarView.setImageDrawable(null);
		}

		// With auth 1 the row shows an edit action; otherwise the edit action is hidden and
		// tapping the info area opens the info screen. Both routes pass the member, the
		// organization and the member's uid and use request code 4, so results return to the
		// activity under that single code.
		if (organization.getAuth()==1){
			holder.editLayout.setVisibility(View.VISIBLE);

			holder.editLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity, EditMemberActivity.class);

					intent.putExtra("parameter", member);
					intent.putExtra("organization", organization);
					intent.putExtra("id",member.getUser().getUid());
					activity.startActivityForResult(intent, 4);

				}
			});

		}else {
			holder.editLayout.setVisibility(View.GONE);
			holder.infoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, LookMemberInfoActivity.class);
					intent.putExtra("parameter", member);
					intent.putExtra("organization", organization);
					intent.putExtra("id", member.getUser().getUid());
					activity.startActivityForResult(intent, 4);
				}
			});
		}

		// The review layout is hidden on every bind. Its listener shows a dialog whose positive
		// button calls verifyMember with status 0 and whose negative button calls it with status
		// 1.
		holder.authLayout.setVisibility(View.GONE);

		holder.authLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity)
						.setTitle("审核")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("审核通过", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								verifyMember(member,0);
							}
						})
						.setNegativeButton("审核不通过", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								verifyMember( member, 1);
							}
						}).show();
			}
		});

		return convertView;
	}

	/**
	 * Sends the review decision as query parameters: the logged-in user's id from PrefsManager,
	 * the membership id and the status, each turned into a string by concatenation.
	 */
	private void verifyMember( UserOrganization userOrganization, int status) {
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("userId",
				PrefsManager.getInstance().getId() + "");
		requestParams.addQueryStringParameter("userOrganizationId",
				userOrganization.getId() + "");
		requestParams.addQueryStringParameter("status", status + "");

		// The current time is added so that each request's query string differs from the previous
		// one.
		requestParams.addQueryStringParameter("temp_currentTimeMillis",System.currentTimeMillis()+"");
		NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/verifyOrgMember",
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> data) {
						try {
							// On success the member list is reloaded through the activity, and any
							// exception thrown while doing so is logged instead of escaping the
							// HTTP callback.
							activity.loadMembers();

						} catch (Exception e) {
							Log.e(TAG, "JSONException", e);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the error is logged and its message is shown to the user;
						// nothing is reloaded.
						Log.e(TAG, msg, error);
						MessageUtils.showMessage(activity,msg);
					}

					@Override
					public void onCancelled() {
					}
				});
	}


	class ViewHolder {
		TextView nameView;
		TextView jobView;
		TextView authView;
		TextView authButtonView;
		ImageView avatarView;
		LinearLayout infoLayout;
		LinearLayout editLayout;
		LinearLayout authLayout;
	}


}
