/*
 * Lets the user tick friends as notice receivers and writes each tick into the shared
 * AddReceiverActivity.selectedMap keyed by user id. onCreate builds the views in the overridden
 * initTitleBar, then loadFriends resolves IM contact usernames to server users. buildSortModels
 * turns those users into rows, pre-ticking any already in selectedMap. checkedStates holds each
 * loaded id's tick and is read by the adapter and updateSelectedCount. sortModels maps ids to rows
 * for the select-all box.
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

import com.easemob.easeui.domain.EaseUser;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.ContactSelectAdapter;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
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
 * 从好友中选择通知人，选中的人放进 AddReceiverActivity.selectedMap
 */
public class SelectFriendMemberActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = SelectFriendMemberActivity.class.getName();
	private CheckBox allCheckBox;
	private TextView tvSelectedNumber, tvAllNumber;
	private ListView listView;
	private ContactSelectAdapter adapter;
	private List<User> users = new ArrayList<User>();
	private Map<String, SortModel> sortModels = new HashMap<String, SortModel>();
	private Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_group_member);
		AddReceiverActivity.activities.add(this);
		initTitleBar();
		// initTitleBar must run first because the load callback uses tvAllNumber, the adapter and
		// tvSelectedNumber, which it creates.
		loadFriends();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleBar.setTitle("联系人");
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.VISIBLE);
		setRightText(R.string.ok);

		tvSelectedNumber = (TextView) findViewById(R.id.tv_selected_number);
		tvAllNumber = (TextView) findViewById(R.id.tv_all_number);
		adapter = new ContactSelectAdapter(this);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactSelectAdapter.ViewHolder holder = (ContactSelectAdapter.ViewHolder) view.getTag();
				SortModel model = adapter.getContacts().get(position);
				// The row's current checkbox state decides the direction, and the same change is
				// mirrored into checkedStates and selectedMap.
				if (holder.checkBox.isChecked()) {
					holder.checkBox.setChecked(false);
					checkedStates.put(model.getId(), false);
					AddReceiverActivity.selectedMap.remove(model.getId());
				} else {
					holder.checkBox.setChecked(true);
					checkedStates.put(model.getId(), true);
					AddReceiverActivity.selectedMap.put(model.getId(), model);
				}
				updateSelectedCount();
			}
		});
		allCheckBox = (CheckBox) findViewById(R.id.allCheckBox);
		allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only ids loaded into checkedStates are touched; put on an existing key does not
				// change the key set being iterated.
				for (String id : checkedStates.keySet()) {
					checkedStates.put(id, isChecked);
					if (isChecked) {
						// sortModels holds a row for every key in checkedStates, since
						// buildSortModels fills both maps from the same users.
						AddReceiverActivity.selectedMap.put(id, sortModels.get(id));
					} else {
						AddReceiverActivity.selectedMap.remove(id);
					}
				}
				updateSelectedCount();
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 按好友的环信用户名取得好友的用户信息
	 */
	private void loadFriends() {
		StringBuffer u = new StringBuffer();
		Map<String, EaseUser> contactList = AccountManager.getInstance().getContacts();
		if (null == contactList) {
			// Without a contact map no request is sent and the list stays empty.
			return;
		}
		for (EaseUser user : contactList.values()) {
			u.append(user.getUsername() + ",");
		}
		if (u.length() > 0) {
			// Drops the trailing comma: "a,b," becomes "a,b".
			u.deleteCharAt(u.length() - 1);
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uids", u.toString());
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getUserListByUids", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					users.clear();
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						users = User.jsonToArray(responseInfo.result);
					}
					tvAllNumber.setText("共" + users.size() + "人");
					// buildSortModels swaps in a new checkedStates map, so it must run before
					// setCheckedMap; reversing the two would hand the adapter the old map.
					adapter.setContacts(buildSortModels());
					adapter.setCheckedMap(checkedStates);
					adapter.notifyDataSetChanged();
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

			@Override
			public void onCancelled() {
			}
		});
	}

	private List<SortModel> buildSortModels() {
		List<SortModel> list = new ArrayList<SortModel>();
		// A new map is created instead of clearing the old one, which is why the adapter needs
		// setCheckedMap again after each load.
		checkedStates = new HashMap<String, Boolean>();
		sortModels.clear();
		for (User user : users) {
			SortModel sortModel = new SortModel();
			sortModel.setContactName(user.getUsername());
			sortModel.setContactPhone(user.getPhone());
			sortModel.setId(user.getId() + "");
			list.add(sortModel);
			// A friend already in selectedMap, perhaps chosen on another screen, starts ticked.
			checkedStates.put(user.getId() + "", AddReceiverActivity.selectedMap.containsKey(user.getId() + ""));
			sortModels.put(user.getId() + "", sortModel);
		}
		return list;
	}

	private void updateSelectedCount() {
		int selectedCount = 0;
		// Counts the true values, e.g. 3 ticked out of 5 loaded shows "已选3人".
		for (Boolean checked : checkedStates.values()) {
			if (checked) {
				selectedCount++;
			}
		}
		tvSelectedNumber.setText("已选" + selectedCount + "人");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_layout:
			// Finishes every screen registered in the receiver chain; selections were already
			// written to selectedMap as they were made.
			for (Activity activity : AddReceiverActivity.activities) {
				activity.finish();
			}
			break;
		default:
			break;
		}
	}
}
