/*
 * Shows the departments paired above a given organization in a list and opens the organization
 * home screen for a tapped one. The organization id comes from the constructor or, after
 * recreation, from saved state. onCreateView inflates the list, configures it and at once sends a
 * signed, encrypted request. The success callback decodes the reply into nextDepts and binds it to
 * a new adapter, and item clicks read from that same list, so taps do nothing until a load has
 * succeeded.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.SubDeptListAdapter;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.SetNextDept;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.listview.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

public class SubordinateDeptFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.OnRefreshListener {

	private LoadingDialogHelper progressDialog;
	private XListView listView;

	/**
	 * Id of the organization whose subordinate departments are queried; the no-argument
	 * constructor leaves it null, so after recreation it comes back only through the "organId"
	 * entry written in onSaveInstanceState.
	 */
	private String organId;

	public SubordinateDeptFragment() {
	}

	public SubordinateDeptFragment(String organId) {
		this.organId = organId;
	}

	/**
	 * Assigned only by a successful load with non-empty data; while it is null, onItemClick
	 * ignores taps.
	 */
	private List<SetNextDept> nextDepts;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("organId", organId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey("organId")) {
			organId = savedInstanceState.getString("organId");
		}
		View view = inflater.inflate(R.layout.fragment_member_list, null);
		// initListView must run before loadNextDepts because it creates progressDialog, which the
		// load shows immediately.
		initListView(view);
		loadNextDepts();
		return view;
	}

	private void loadNextDepts() {
		progressDialog.show(getActivity(), null);
		JSONObject obj1 = new JSONObject();
		// String concatenation sends the id as text, so a null id is sent as "null".
		obj1.put("organId", "" + organId);
		LogUtils.log("req", "下级对口部门获取到的部门id=" + organId);
		// The signature covers the plain JSON, while the params field carries the encrypted form
		// of the same JSON text; both travel wrapped in BaseReq as the single "param" query value.
		String signature = SignUtils.sign(obj1);

		RequestParams params = new RequestParams();
		BaseReq req = new BaseReq();
		req.setParams(CryptoUtils.encrypt(obj1.toJSONString()));
		req.setSignature(signature);
		params.addQueryStringParameter("param", req.toJsonString());
		NoticeHttp.post("http://api.example:81/ens/api/organization/querySubordinateAboralDept", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismissed before the isAdded check so the dialog closes even when the fragment
				// is already detached, where getActivity and getString can no longer be used.
				progressDialog.dismiss();
				if (!isAdded()) {
					return;
				}
				JSONObject object = JSONObject.parseObject(responseInfo.result);
				String str = object.getString("data");

				// Only status "0" fills the list: data holds an encrypted JSON array of
				// SetNextDept that is decrypted and then parsed. Empty data shows the no-data
				// toast; any other status leaves the screen as it was.
				if ("0".equals(object.getString("status"))) {
					if (!StringUtils.isEmpty(str)) {
						String rest = CryptoUtils.decrypt(str);
						Log.i("req", "解密完数据=" + rest);
						nextDepts = JSONArray.parseArray(rest, SetNextDept.class);
						LogUtils.log("req", "nextDepts.size()==" + nextDepts.size());
						SubDeptListAdapter deptAdapter = new SubDeptListAdapter(getActivity());
						deptAdapter.setDepts(nextDepts);
						listView.setAdapter(deptAdapter);
					} else {
						ToastUtils.showShort(getActivity(), getString(R.string.not_data));
					}
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				progressDialog.dismiss();
				if (!isAdded()) {
					return;
				}
				ToastUtils.showShort(getActivity(), getString(R.string.load_fail));
			}
		});
	}

	public void onResume() {
		super.onResume();
	};

	public void onPause() {
		super.onPause();
	};

	/**
	 * Besides wiring the list, creates the loading dialog used by loadNextDepts; pull-to-refresh
	 * is disabled and load-more enabled, while the listener callbacks below are empty.
	 */
	public void initListView(View view) {
		progressDialog = LoadingDialogHelper.newInstance();
		listView = (XListView) view.findViewById(R.id.user_list);
		listView.setXListViewListener(this);
		listView.pullRefreshing();
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (nextDepts != null) {
			// Position 0 is treated as the list header, so the first department row, reported as
			// position 1, maps to index 0.
			SetNextDept nextDept = nextDepts.get(position - 1);
			Organization org = new Organization();
			org.setId(nextDept.getSubAboralDeptId());
			org.setName(nextDept.getSubAboralDeptName());
			Intent intent = new Intent(getActivity(), HomeOrganizationActivity.class);
			Organization parameter = org;
			// The tapped department becomes the stored top organization id before the activity
			// starts, and is also passed as "id" and inside the Organization "parameter" extra.
			PrefsManager.getInstance().setTopOrganizationId(nextDept.getSubAboralDeptId());
			intent.putExtra("id", nextDept.getSubAboralDeptId());
			intent.putExtra("parameter", parameter);
			intent.putExtra("isManage", false);
			intent.putExtra("isDeptComeIn", true);
			startActivity(intent);

		}
	}

}
