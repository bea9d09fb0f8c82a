/*
 * Lets a manager pick a member to hand the organization's admin role to. onCreate reads organId,
 * deptId and isManage from the intent, then loadOrgList fetches the department's
 * sub-organizations. Its success handler starts loadMemberList, which fetches the department's
 * members, so the two requests run one after the other and share one loading dialog that the
 * member request closes. Both lists sit in MyListView widgets whose heights are set by hand from
 * measured rows. The title bar's right button sends an encrypted, signed transfer request and, on
 * success, closes the related management screens and this one.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.MemberAdapter2;
import com.cynetor.easynotice.adapter.OrganizationAdapter2;
import com.cynetor.easynotice.net.ApiService;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.net.RetrofitClient;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.utils.UserManager;
import com.cynetor.easynotice.widget.MyListView;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 选择转让-部门/人
 */
public class SelectTransferPeopleActivity extends BaseActivity {

	private MyListView orgListView;
	private MyListView memberListView;
	private OrganizationAdapter2 orgAdapter;
	private MemberAdapter2 memberAdapter;
	private String organId;
	private String deptId;
	/**
	 * Sent as adminAuth "1" or "0" on both list requests.
	 */
	private boolean isManage;
	private LoadingDialogHelper loadingDialog;

	private List<UserOrganization> members = new ArrayList<UserOrganization>();
	List<Organization> organizations = new ArrayList<Organization>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_transfer_people);
		initViews();
		loadOrgList();
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleBar.setTitle("选择转让人员");
		titleBar.setRightTvVisibility(View.VISIBLE);
		titleBar.setRightText(R.string.ok);
		orgListView = (MyListView) findViewById(R.id.org_list);
		memberListView = (MyListView) findViewById(R.id.member_list);

		organId = getIntent().getStringExtra("organId");
		deptId = getIntent().getStringExtra("deptId");
		isManage = getIntent().getBooleanExtra("isManage", false);
		// The org adapter gets organId now but receives its list later through setOrganizations.
		orgAdapter = new OrganizationAdapter2(this, organId);
		orgListView.setAdapter(orgAdapter);
		// The member adapter wraps the members list itself, so that list is refilled in place and
		// the adapter is only notified.
		memberAdapter = new MemberAdapter2(context, members);
		memberListView.setAdapter(memberAdapter);

		// Created here so that both request callbacks and onClick share one dialog instance.
		loadingDialog = LoadingDialogHelper.newInstance();
	}

	/**
	 * 拉取部门列表
	 */
	private void loadOrgList() {
		loadingDialog.show(context, null);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("parentId", deptId);
		params.addQueryStringParameter("userId", UserManager.getInstance().getUserId() + "");
		// The current time as a query parameter makes each request URL different.
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
		params.addQueryStringParameter("adminAuth", isManage ? "1" : "0");
		NoticeHttp.get("http://server.example:81/ens/contacts/organization/open/getorglist", params,
				new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The member request starts before the org reply is parsed, so it runs even if
				// parsing fails; the dialog stays open until that request finishes.
				loadMemberList();
				try {
					organizations.clear();
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						// organizations is reassigned to the parsed list, so the adapter must be
						// handed the new reference, and the height is measured only after that.
						organizations = Organization.jsonToArray(responseInfo.result, 1);
						orgAdapter.setOrganizations(organizations);
						orgAdapter.notifyDataSetChanged();
						setOrgListHeight();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the member request never starts.
				MessageUtils.showError(context, msg);
				loadingDialog.dismiss();
			}

			@Override
			public void onCancelled() {
				loadingDialog.dismiss();
			}

		});
	}

	/**
	 * 根据Item条目动态加载部门ListView高度
	 */
	private void setOrgListHeight() {
		// measure(0, 0) uses unspecified constraints, so each row reports its natural height. Rows
		// are summed with one divider between them: three 100 px rows with 2 px dividers give 300
		// + 2×2 = 304.
		int totalHeight = 0;// listView的总高度
		for (int i = 0; i < organizations.size(); i++) {
			View listItem = orgAdapter.getView(i, null, orgListView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = orgListView.getLayoutParams();
		params.height = totalHeight + orgListView.getDividerHeight() * (organizations.size() - 1);
		orgListView.setLayoutParams(params);
	}

	/**
	 * 根据Item条目动态加载联系人ListView高度
	 */
	private void setMemberListHeight() {

		int totalHeight = 0;// listView的总高度
		// Unlike the org list, the last row's height is counted twice and a divider is added for
		// every row: three 100 px rows with 2 px dividers give 400 + 3×2 = 406.
		for (int i = 0; i < members.size(); i++) {
			View listItem = memberAdapter.getView(i, null, memberListView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
			if (i == members.size() - 1) {
				totalHeight += listItem.getMeasuredHeight();
			}
		}
		ViewGroup.LayoutParams params = memberListView.getLayoutParams();
		params.height = totalHeight + memberListView.getDividerHeight() * members.size();
		memberListView.setLayoutParams(params);
	}

	/**
	 * 获取部门下的成员
	 */
	private void loadMemberList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNum", "1");
		params.addQueryStringParameter("isPaged", "0");
		// Members are requested for deptId; organId is only logged here.
		params.addQueryStringParameter("organizationIds", deptId);
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
		params.addQueryStringParameter("adminAuth", isManage ? "1" : "0");
		LogUtils.log("task1", "获取转让人员=====organization.getId()=" + organId + ",isManage=" + isManage);
		NoticeHttp.get("http://server.example:81/ens/contacts/organization/open/jsonmemberlist", params,
				new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingDialog.dismiss();
				// The list is cleared even for an empty body, so a blank reply shows an empty
				// list; the height is recomputed only when something was parsed.
				members.clear();
				LogUtils.log("req", "获取转让人员列表：" + responseInfo.result);
				if (StringUtils.isNotEmpty(responseInfo.result)) {
					List<UserOrganization> list = UserOrganization.jsonToObject(responseInfo.result);
					members.addAll(list);
					setMemberListHeight();
				}
				LogUtils.log("req", "获取转让人员列表：memberList.size():" + members.size());
				memberAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loadingDialog.dismiss();
			}

			@Override
			public void onCancelled() {
				loadingDialog.dismiss();
			}

		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right_layout:
			// checkedMember is the row picked in MemberAdapter2; a null or unchecked row means
			// nothing was chosen.
			if (null == memberAdapter.checkedMember || !memberAdapter.checkedMember.isChecked()) {
				ToastUtils.showShort(context, "请选择要转让的人");
				return;
			}
			// Ids are compared through longValue, so equal values match whatever objects hold
			// them.
			if (memberAdapter.checkedMember.getUser().getId().longValue() == UserManager.getInstance().getUserId()
					.longValue()) {
				ToastUtils.showShort(context, "不能转给自己");
				return;
			}
			LogUtils.log("req", "transferUserId：" + memberAdapter.checkedMember.getUser().getId());
			loadingDialog.show(context, "转让中...");
			JSONObject paramsJSON = new JSONObject();
			paramsJSON.put("userId", UserManager.getInstance().getUserId() + "");
			paramsJSON.put("organId", organId);
			paramsJSON.put("transferUserId", memberAdapter.checkedMember.getUser().getId());
			// The signature covers the plain JSON, and the same JSON is sent encrypted in params.
			String signStr = SignUtils.sign(paramsJSON);
			BaseReq baseReq = new BaseReq();
			baseReq.setParams(CryptoUtils.encrypt(paramsJSON.toJSONString()));
			baseReq.setSignature(signStr);
			LogUtils.log("req", "请求审核列表请求参数：" + baseReq.toJsonString());
			RetrofitClient.getInstance().create(ApiService.class).transferAdmin(baseReq.toJsonString())
					.enqueue(new retrofit2.Callback<String>() {

						@Override
						public void onResponse(Call<String> call, final Response<String> response) {
							loadingDialog.dismiss();
							// An empty body only closes the dialog.
							if (!StringUtils.isEmpty(response.body())) {
								JSONObject jsonObject = JSONObject.parseObject(response.body());
								String data = jsonObject.getString("data");
								String status = jsonObject.getString("status");
								String msg = jsonObject.getString("msg");
								LogUtils.log("req", "转让管理员列表status：" + status + ",data" + data);
								// Status "0" closes any open management screens held in static
								// fields, then this one; any other status shows the server's msg.
								if ("0".equals(status)) {
									if (null != ContactUnitAndDeptMannagerActivity.activity)
										ContactUnitAndDeptMannagerActivity.activity.finish();
									if (null != ContactDeptMannagerActivity.instance)
										ContactDeptMannagerActivity.instance.finish();
									if (null != LookSameUnitActivity.instance)
										LookSameUnitActivity.instance.finish();
									finish();
								} else {
									ToastUtils.showShort(context, msg);
								}
							}
						}

						@Override
						public void onFailure(Call<String> call, Throwable t) {
							// A network failure only closes the dialog, and the screen stays open
							// for another try.
							loadingDialog.dismiss();
						}
					});
			break;

		default:
			break;
		}
	}
}
