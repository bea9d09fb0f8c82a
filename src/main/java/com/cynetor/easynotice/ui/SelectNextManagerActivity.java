/*
 * Lists the administrators of subordinate units for the unit in the "organId" extra and lets the
 * user tick them as notice receivers. Each tick is written straight into the shared
 * AddReceiverActivity.selectedMap, keyed by user id, so it outlasts this screen and the other
 * picker screens see it. The list is fetched once in onCreate through the signed and encrypted
 * API. Rows already in the shared map come back ticked. The confirm action finishes every activity
 * registered in the flow.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.UserOrganizationAdapter;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.PrefsManager;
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
 * 从下级单位的管理员中选择通知人。extra "organId" 为所属单位 id
 */
public class SelectNextManagerActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private UserOrganizationAdapter adapter;
	/**
	 * The adapter holds this same list, so it is refilled in place and never replaced.
	 */
	private List<UserOrganization> managers = new ArrayList<UserOrganization>();
	private Long organId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_next_manager);
		AddReceiverActivity.activities.add(this);
		// When the extra is missing the id is -1, and that value is still sent to the server as
		// "-1".
		organId = getIntent().getLongExtra("organId", -1);
		initTitleBar();
		titleBar.setTitle("下级管理员");
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.VISIBLE);
		setRightText(R.string.ok);
		listView = (ListView) findViewById(R.id.next_manager_list);
		adapter = new UserOrganizationAdapter(this);
		adapter.setUsers(managers);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's check box is set directly instead of calling notifyDataSetChanged, so
				// the model flag and the visible box must be changed together.
				UserOrganization manager = managers.get(position);
				manager.setChecked(!manager.isChecked());
				((CheckBox) view.findViewById(R.id.select_dept_cb)).setChecked(manager.isChecked());
				// The key is the user id as a string, the same form used to restore ticks after
				// loading.
				String userId = "" + manager.getUser().getId();
				if (manager.isChecked()) {
					SortModel sortModel = new SortModel();
					sortModel.setId(userId);
					sortModel.setContactName(manager.getUser().getUsername());
					sortModel.setContactPhone(manager.getUser().getPhone());
					// The new SortModel carries only id, name and phone. Unticking removes the
					// entry by the same key, whichever screen added it.
					AddReceiverActivity.selectedMap.put(userId, sortModel);
				} else {
					AddReceiverActivity.selectedMap.remove(userId);
				}
			}
		});
		loadManagers();
	}

	private void loadManagers() {
		// Both values are sent as strings. The signature is taken over this plain object, and the
		// request carries the encrypted JSON text beside it.
		JSONObject obj = new JSONObject();
		obj.put("organId", "" + organId);
		obj.put("userId", "" + PrefsManager.getInstance().getId());
		String signature = SignUtils.sign(obj);
		RequestParams params = new RequestParams();
		BaseReq req = new BaseReq();
		req.setParams(CryptoUtils.encrypt(obj.toJSONString()));
		req.setSignature(signature);
		// The whole BaseReq JSON travels in a single "param" query value.
		params.addQueryStringParameter("param", req.toJsonString());
		NoticeHttp.post("http://notice-api.example:81/ens/api/contacts/getSubMasters", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject object = JSONObject.parseObject(responseInfo.result);
						String data = object.getString("data");
						// Success requires status "0" and non-empty data. Any other response shows
						// the no-data toast and leaves the current list unchanged.
						if ("0".equals(object.getString("status")) && !StringUtils.isEmpty(data)) {
							List<UserOrganization> list = JSONArray.parseArray(CryptoUtils.decrypt(data), UserOrganization.class);
							managers.clear();
							for (UserOrganization manager : list) {
								// A manager shows as ticked when the shared map already holds that
								// user id, for example because it was picked on another screen.
								manager.setChecked(AddReceiverActivity.selectedMap.containsKey("" + manager.getUser().getId()));
								managers.add(manager);
							}
							adapter.notifyDataSetChanged();
						} else {
							ToastUtils.showShort(context, getString(R.string.not_data));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure only shows a toast, and the list keeps what it had.
						ToastUtils.showShort(context, getString(R.string.load_fail));
					}
				});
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
