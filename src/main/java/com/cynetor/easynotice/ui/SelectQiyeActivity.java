/*
 * Picks receivers inside one organization, which arrives as the Serializable "parameter" extra.
 * The upper list shows its child organizations and the lower list shows its members with check
 * boxes. Two requests in onCreate fill the two lists. Member ticks live in checkedMap, keyed by
 * user id string, and every change is mirrored into the shared AddReceiverActivity.selectedMap.
 * The row click, the select-all box and the count label all rely on checkedMap holding an entry
 * for each loaded member. The confirm action finishes every activity registered in the flow.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.ContactAdapter2;
import com.cynetor.easynotice.adapter.OrganizationAdapter2;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在单位内选择通知人：上面是下级组织（点开继续选择），下面是本组织成员（可勾选）
 */
public class SelectQiyeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = SelectQiyeActivity.class.getName();
	private Organization organization;
	private ListView orgListView;
	private ListView memberListView;
	private OrganizationAdapter2 orgAdapter;
	private ContactAdapter2 memberAdapter;
	private CheckBox allCheckBox;
	private TextView selectedNumberView;
	/**
	 * Both lists are handed to their adapters once and are afterwards refilled in place, never
	 * replaced.
	 */
	private List<Organization> organizations = new ArrayList<Organization>();
	private List<SortModel> sortModels = new ArrayList<SortModel>();
	/**
	 * Shared with ContactAdapter2 so the rows draw the same ticks; updateSelectedCount counts its
	 * true values.
	 */
	private Map<String, Boolean> checkedMap = new HashMap<String, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_qiye);
		AddReceiverActivity.activities.add(this);
		organization = (Organization) getIntent().getSerializableExtra("parameter");
		initTitleBar();
		titleBar.setTitle(organization.getName());
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.VISIBLE);
		setRightText(R.string.ok);

		orgListView = (ListView) findViewById(R.id.select_qiye_org_list);
		orgAdapter = new OrganizationAdapter2(this);
		orgAdapter.setSelectMode(true);
		orgAdapter.setOrganizations(organizations);
		orgListView.setAdapter(orgAdapter);

		memberListView = (ListView) findViewById(R.id.select_qiye_member_list);
		memberAdapter = new ContactAdapter2(this, sortModels, checkedMap);
		memberListView.setAdapter(memberAdapter);
		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SortModel model = sortModels.get(position);
				// Unboxing needs an entry for this id; loadMembers adds one for each model in the
				// same pass that adds the model.
				boolean checked = !checkedMap.get(model.getId());
				checkedMap.put(model.getId(), checked);
				if (checked) {
					// The shared map stores the same SortModel object shown in this list.
					AddReceiverActivity.selectedMap.put(model.getId(), model);
				} else {
					AddReceiverActivity.selectedMap.remove(model.getId());
				}
				memberAdapter.notifyDataSetChanged();
				updateSelectedCount();
			}
		});
		selectedNumberView = (TextView) findViewById(R.id.tv_selected_number);
		allCheckBox = (CheckBox) findViewById(R.id.allCheckBox);
		allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Applies to every loaded member. Ticking adds them all to the shared map, and
				// unticking removes them all, including members that were ticked earlier on
				// another visit.
				for (SortModel model : sortModels) {
					checkedMap.put(model.getId(), isChecked);
					if (isChecked) {
						AddReceiverActivity.selectedMap.put(model.getId(), model);
					} else {
						AddReceiverActivity.selectedMap.remove(model.getId());
					}
				}
				memberAdapter.notifyDataSetChanged();
				updateSelectedCount();
			}
		});
		loadOrganizations();
		loadMembers();
	}

	/** 下级组织 */
	private void loadOrganizations() {
		RequestParams params = new RequestParams();
		// The timestamp parameter makes each request's query string differ.
		params.addQueryStringParameter("parentId", organization.getId() + "");
		params.addQueryStringParameter("userId", PrefsManager.getInstance().getId() + "");
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
		NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/getorglist", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					organizations.clear();
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						// Each parsed child organization is built with the parent's auth value.
						organizations.addAll(Organization.jsonToArray(responseInfo.result, organization.getAuth()));
					}
					orgAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					// Parse errors are only logged.
					Log.e(TAG, "JSONException", e);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure is logged and its message is shown as a toast.
				Log.e(TAG, msg, error);
				MessageUtils.showToast(context, msg);
			}
		});
	}

	/** 本组织成员 */
	private void loadMembers() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("isPaged", "0");
		params.addQueryStringParameter("organizationIds", organization.getId() + "");
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
		NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/jsonmemberlist", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					sortModels.clear();
					// Both are cleared together so that checkedMap never keeps ids of members that
					// are no longer listed, which would inflate the count.
					checkedMap.clear();
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						for (UserOrganization member : UserOrganization.jsonToObject(responseInfo.result)) {
							String userId = "" + member.getUser().getId();
							SortModel sortModel = new SortModel();
							sortModel.setId(userId);
							sortModel.setContactName(member.getUser().getUsername());
							sortModel.setContactPhone(member.getUser().getPhone());
							sortModel.setContactPortrait(member.getUser().getAvatar());
							// Every member gets the same sort letter "#".
							sortModel.setSortLetters("#");
							sortModels.add(sortModel);
							// Restores ticks from the shared map, so members picked earlier show
							// as ticked.
							checkedMap.put(userId, AddReceiverActivity.selectedMap.containsKey(userId));
						}
					}
					memberAdapter.notifyDataSetChanged();
					updateSelectedCount();
				} catch (Exception e) {
					Log.e(TAG, "JSONException", e);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, msg, error);
				MessageUtils.showToast(context, msg);
			}
		});
	}

	private void updateSelectedCount() {
		// Counts only this organization's loaded members. For example, 5 members with 2 true
		// entries show "已选2人", even if the shared map holds more.
		int count = 0;
		for (Boolean checked : checkedMap.values()) {
			if (checked) {
				count++;
			}
		}
		selectedNumberView.setText("已选" + count + "人");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_layout:
			for (Activity activity : AddReceiverActivity.activities) {
				activity.finish();
			}
			break;
		default:
			break;
		}
	}
}
