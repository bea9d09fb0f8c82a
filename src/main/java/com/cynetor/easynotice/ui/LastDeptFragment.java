/*
 * Lists pending applications to set a superior counterpart department, fetched once when the view
 * is created by an encrypted, signed POST carrying the user id. Any successful HTTP answer first
 * clears the list, which is filled only when status is "0" and data is non-empty, by decrypting
 * data into SetLastDept rows. A PageInfo with total 3 and the row count is then posted over
 * EventBus, whatever the status. A failed request only shows a toast.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.LastDeptAdapter;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.SetLastDept;
import com.cynetor.easynotice.event.PageInfo;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.listview.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

//对口部门审核：待审核的上级对口部门申请
public class LastDeptFragment extends BaseFragment {
	private static final String TAG = LastDeptFragment.class.getName();
	private XListView listView;
	private LastDeptAdapter deptAdapter;
	private List<SetLastDept> lastDepts = new ArrayList<SetLastDept>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_member_list, null);
		listView = (XListView) view.findViewById(R.id.user_list);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		deptAdapter = new LastDeptAdapter(getActivity());
		deptAdapter.setLastDepts(lastDepts);
		listView.setAdapter(deptAdapter);
		loadAuditingDepts();
		return view;
	}

	private void loadAuditingDepts() {
		JSONObject obj = new JSONObject();
		// The user id is sent as a string.
		obj.put("userId", "" + PrefsManager.getInstance().getId());
		// The signature comes from the plain object; the request carries the encrypted text of the
		// same object next to it in one param value.
		String signature = SignUtils.sign(obj);
		RequestParams params = new RequestParams();
		BaseReq req = new BaseReq();
		req.setParams(CryptoUtils.encrypt(obj.toJSONString()));
		req.setSignature(signature);
		params.addQueryStringParameter("param", req.toJsonString());
		NoticeHttp.post("http://notice.example:81/ens/api/organization/queryAuditingSuperiorAboralDept", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared first, so a non-zero status, empty data or a parse error shows
						// an empty list.
						lastDepts.clear();
						try {
							JSONObject object = JSONObject.parseObject(responseInfo.result);
							String str = object.getString("data");
							if ("0".equals(object.getString("status")) && !StringUtils.isEmpty(str)) {
								lastDepts.addAll(JSONArray.parseArray(CryptoUtils.decrypt(str), SetLastDept.class));
							}
						} catch (Exception e) {
							Log.e(TAG, "JSONException", e);
						}
						// The adapter holds the same list object, so notifying is enough to show
						// the new rows.
						deptAdapter.notifyDataSetChanged();
						PageInfo pageInfo = new PageInfo();
						pageInfo.setTotal(3);
						// The count is every returned row, with no status filter, and an emptied
						// list still posts a count of 0.
						pageInfo.setCount(lastDepts.size());
						EventBus.getDefault().post(pageInfo);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Network failure leaves the old rows and posts no PageInfo.
						ToastUtils.showShort(getActivity(), getString(R.string.load_fail));
					}
				});
	}
}
