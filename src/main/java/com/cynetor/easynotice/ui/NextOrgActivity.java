/*
 * Lets the user pick notice receivers by department: subordinate units are the groups of an
 * expandable list, with their departments as children. Tapping a department flips its checked
 * flag, then fetches its members and adds them to, or removes them from,
 * AddReceiverActivity.selectedMap, keyed by user id. The activity registers itself in
 * AddReceiverActivity.activities, and the OK button in the title bar finishes every registered
 * activity, this one included. The unit list is loaded once in onCreate and replaced only by a
 * successful, non-empty answer.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.SysRootExpandableAdapter;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.SysRoot;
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
 * 下级单位：列出所属单位的下级单位及其部门，勾选部门即选中该部门的全部成员为通知人
 */
public class NextOrgActivity extends BaseActivity {

	private static final String TAG = NextOrgActivity.class.getName();
	private ExpandableListView listView;
	private SysRootExpandableAdapter adapter;
	private List<SysRoot> sysRoots = new ArrayList<SysRoot>();
	private Organization organization;
	private Long id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_next_org);
		// Registered so the OK button here, or on another registered page, can close the whole
		// chain at once.
		AddReceiverActivity.activities.add(this);
		// A missing id extra becomes -1.
		id = getIntent().getLongExtra("id", -1);
		organization = (Organization) getIntent().getSerializableExtra("parameter");
		initTitleBar();
		titleBar.setTitle("下级单位");
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.VISIBLE);
		setRightText(R.string.ok);
		listView = (ExpandableListView) findViewById(R.id.next_org_elv);
		adapter = new SysRootExpandableAdapter(this);
		adapter.setSysRoots(sysRoots);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long rowId) {
				// Group and child positions index sysRoots and its subDept lists directly, which
				// is why null subDept lists are replaced when loading.
				Organization dept = sysRoots.get(groupPosition).getSubDept().get(childPosition);
				// The flag flips before the member request; the callback reads dept.isChecked()
				// when the answer arrives, so two quick taps both see unchecked and both remove.
				dept.setChecked(!dept.isChecked());
				((CheckBox) v.findViewById(R.id.contact_select_dept_cb)).setChecked(dept.isChecked());
				loadMembers(dept);
				// Returning true marks the click as handled.
				return true;
			}
		});
		loadSubordinateOrgans();
	}

	/**
	 * 查询下级单位及其部门
	 */
	private void loadSubordinateOrgans() {
		JSONObject obj = new JSONObject();
		// The organ id comes from the passed Organization when there is one; otherwise the id
		// extra is sent both as organ and department id.
		obj.put("organId", "" + (organization != null ? organization.getOrgId() : id));
		obj.put("deptId", "" + id);
		String signature = SignUtils.sign(obj);
		RequestParams params = new RequestParams();
		BaseReq req = new BaseReq();
		req.setParams(CryptoUtils.encrypt(obj.toJSONString()));
		req.setSignature(signature);
		params.addQueryStringParameter("param", req.toJsonString());
		NoticeHttp.post("http://api.example:81/ens/api/organization/getSubordinateOrganById", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject object = JSONObject.parseObject(responseInfo.result);
						String data = object.getString("data");
						if ("0".equals(object.getString("status")) && !StringUtils.isEmpty(data)) {
							List<SysRoot> roots = JSONArray.parseArray(CryptoUtils.decrypt(data), SysRoot.class);
							for (SysRoot root : roots) {
								// A null department list becomes an empty one, so the child lookup
								// above always has a list.
								if (root.getSubDept() == null) {
									root.setSubDept(new ArrayList<Organization>());
								}
							}
							// Old rows are replaced only here; a non-zero status or empty data
							// keeps them and shows the not_data toast.
							sysRoots.clear();
							sysRoots.addAll(roots);
							adapter.notifyDataSetChanged();
						} else {
							ToastUtils.showShort(context, getString(R.string.not_data));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showShort(context, getString(R.string.load_fail));
					}
				});
	}

	/**
	 * 取部门成员，按勾选状态加入或移出已选通知人
	 */
	private void loadMembers(final Organization dept) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("isPaged", "0");
		// Only the tapped department's id is sent, as a string.
		params.addQueryStringParameter("organizationIds", dept.getId() + "");
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
		NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/jsonmemberlist", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// An empty body returns without touching the selection.
					if (!StringUtils.isNotEmpty(responseInfo.result)) {
						return;
					}
					for (UserOrganization member : UserOrganization.jsonToObject(responseInfo.result)) {
						// The map key is the user id as a string, so a user found in two checked
						// departments has one entry, and unchecking either department removes it.
						String userId = "" + member.getUser().getId();
						if (dept.isChecked()) {
							SortModel sortModel = new SortModel();
							sortModel.setId(userId);
							sortModel.setContactName(member.getUser().getUsername());
							sortModel.setContactPhone(member.getUser().getPhone());
							AddReceiverActivity.selectedMap.put(userId, sortModel);
						} else {
							// Removing an id that is not in the map has no effect.
							AddReceiverActivity.selectedMap.remove(userId);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "JSONException", e);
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
			// Every registered activity is finished, this one included, which returns to the page
			// under the chain.
			for (Activity activity : AddReceiverActivity.activities) {
				activity.finish();
			}
			break;
		default:
			break;
		}
	}
}
