/*
 * Shows the subordinate counterpart departments of one or more departments, with their contacts,
 * as an expandable list in which contacts can be ticked as notice receivers. Ticks go straight
 * into the shared AddReceiverActivity.selectedMap keyed by user id. Loaded contacts are pre-ticked
 * from that map, so choices made on other screens show here. One signed, encrypted request goes
 * out per id in the "id" extra, and each reply appends to nextDepts. Confirm finishes every
 * activity in AddReceiverActivity.activities, this one included.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.SelectNextExpandableAdapter;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.SetNextDept;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 从下级对口部门中选择通知人。extra "id" 是本人所在部门 id，多个以逗号分隔
 */
public class SelectDKDeptActivity extends BaseActivity implements View.OnClickListener {

	private ExpandableListView listView;
	private SelectNextExpandableAdapter adapter;
	private List<SetNextDept> nextDepts = new ArrayList<SetNextDept>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_dk_dept);
		// Registering lets any confirm button in the chain close this screen too.
		AddReceiverActivity.activities.add(this);
		initTitleBar();
		titleBar.setTitle("下级对口部门");
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.VISIBLE);
		setRightText(R.string.ok);
		listView = (ExpandableListView) findViewById(R.id.select_dk_dept_elv);
		adapter = new SelectNextExpandableAdapter(this);
		adapter.setGroups(nextDepts);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				UserOrganization userOrganization = nextDepts.get(groupPosition).getUsers().get(childPosition);
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.select_dept_cb);
				// The model is flipped first and the checkbox then copies it, so view and model
				// match even if the row view was recycled.
				userOrganization.setChecked(!userOrganization.isChecked());
				checkBox.setChecked(userOrganization.isChecked());
				String userId = "" + userOrganization.getUser().getId();
				if (userOrganization.isChecked()) {
					SortModel sortModel = new SortModel();
					sortModel.setId(userId);
					sortModel.setContactName(userOrganization.getUser().getUsername());
					sortModel.setContactPhone(userOrganization.getUser().getPhone());
					AddReceiverActivity.selectedMap.put(userId, sortModel);
				} else {
					AddReceiverActivity.selectedMap.remove(userId);
				}
				// Returning true marks the child click as handled.
				return true;
			}
		});
		String ids = getIntent().getStringExtra("id");
		if (!StringUtils.isEmpty(ids)) {
			// For example "3,8" sends two requests, and departments are appended in whatever order
			// the replies arrive.
			for (String deptId : ids.split(",")) {
				loadDepts(deptId);
			}
		}
	}

	/**
	 * 查询部门的下级对口部门及其联系人
	 */
	private void loadDepts(String deptId) {
		JSONObject obj = new JSONObject();
		obj.put("organId", deptId);
		// The signature is computed over the plain JSON, while the request carries the encrypted
		// text of that same JSON.
		String signature = SignUtils.sign(obj);
		RequestParams params = new RequestParams();
		BaseReq req = new BaseReq();
		req.setParams(CryptoUtils.encrypt(obj.toJSONString()));
		req.setSignature(signature);
		// The wrapped request goes in the query string even though the call is a POST.
		params.addQueryStringParameter("param", req.toJsonString());
		NoticeHttp.post("http://api.example:81/ens/api/organization/querySubAboralDeptAndContacts", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject object = JSONObject.parseObject(responseInfo.result);
						String data = object.getString("data");
						// Only status "0" with non-empty data is decrypted; any other reply falls
						// through to the empty check.
						if ("0".equals(object.getString("status")) && !StringUtils.isEmpty(data)) {
							List<SetNextDept> depts = JSONArray.parseArray(CryptoUtils.decrypt(data), SetNextDept.class);
							for (SetNextDept dept : depts) {
								// A department with no users gets an empty list, so the loop below
								// and the adapter can iterate it.
								if (dept.getUsers() == null) {
									dept.setUsers(new ArrayList<UserOrganization>());
								}
								for (UserOrganization userOrganization : dept.getUsers()) {
									// Pre-ticks contacts already chosen elsewhere, matched by user
									// id in selectedMap.
									userOrganization.setChecked(AddReceiverActivity.selectedMap
											.containsKey("" + userOrganization.getUser().getId()));
								}
							}
							nextDepts.addAll(depts);
							adapter.notifyDataSetChanged();
						} else if (nextDepts.isEmpty()) {
							ToastUtils.showShort(context, getString(R.string.not_data));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showShort(context, getString(R.string.load_fail));
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_layout:
			// Finishes every registered screen at once, since the selections already sit in
			// selectedMap.
			for (Activity activity : AddReceiverActivity.activities) {
				activity.finish();
			}
			break;
		default:
			break;
		}
	}
}
