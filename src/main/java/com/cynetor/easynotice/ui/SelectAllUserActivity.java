/*
 * Builds a pickable list of users in two chained requests. The first resolves the user's IM
 * contacts to server users by username. The second loads page 1 of all users. Both pass through
 * addUser, which keys every user id in checkedStates, so a user already added as a contact is
 * skipped the second time. The adapter holds allUsers, contacts and checkedStates by reference, so
 * only notifyDataSetChanged is needed after changes. Taps toggle checkedStates and selectedModels,
 * and confirm returns selectedModels.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.UserSelectAdapter;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.easemob.easeui.domain.EaseUser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择要加入单位的成员：上面是联系人，下面是其他用户。确定后以 "SelectedSourceDataMap"（用户 id 为键）返回。
 */
public class SelectAllUserActivity extends BaseActivity {

	private static final String TAG = SelectAllUserActivity.class.getName();
	private Organization organization;
	private ListView userListView;
	private TextView selectedNumberView;
	private UserSelectAdapter adapter;
	private List<SortModel> allUsers = new ArrayList<SortModel>();
	private List<SortModel> contacts = new ArrayList<SortModel>();
	private Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
	private HashMap<String, SortModel> selectedModels = new HashMap<String, SortModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_all_user);
		organization = (Organization) getIntent().getSerializableExtra("parameter");
		initTitleBar();
		// The organization extra may be absent; the title then falls back to the fixed text.
		titleBar.setTitle(organization != null && organization.getName() != null ? organization.getName() : "选择成员");
		setRightText(R.string.ok);
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.VISIBLE);
		selectedNumberView = (TextView) findViewById(R.id.tv_selected_number);
		userListView = (ListView) findViewById(R.id.user_list);
		adapter = new UserSelectAdapter(this);
		adapter.setAllUsers(allUsers);
		adapter.setContacts(contacts);
		// These are the same list and map objects this activity mutates later, so the adapter sees
		// additions without being handed new data.
		adapter.setCheckedStates(checkedStates);
		userListView.setAdapter(adapter);
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index allUsers, which holds contacts first and then the other users,
				// in insertion order.
				SortModel model = allUsers.get(position);
				// addUser puts every listed id into checkedStates as false, so a value exists for
				// each row.
				boolean checked = !checkedStates.get(model.getId());
				checkedStates.put(model.getId(), checked);
				if (checked) {
					selectedModels.put(model.getId(), model);
				} else {
					selectedModels.remove(model.getId());
				}
				// The count comes from selectedModels; with ids 3 and 9 ticked the text reads
				// "已选2人".
				selectedNumberView.setText("已选" + selectedModels.size() + "人");
				adapter.notifyDataSetChanged();
			}
		});
		loadContacts();
	}

	/**
	 * Copies id, name, phone and avatar into a row model, with the numeric id as a string key.
	 */
	private SortModel toSortModel(User user) {
		SortModel model = new SortModel();
		model.setId(user.getId() + "");
		model.setContactName(user.getUsername());
		model.setContactPhone(user.getPhone());
		model.setContactPortrait(user.getAvatar());
		return model;
	}

	private void addUser(User user, boolean isContact) {
		String id = user.getId() + "";
		// Dedupes by id: if user 7 arrives as a contact and again in the full list, it is added
		// once and stays marked as a contact.
		if (checkedStates.containsKey(id)) {
			return;
		}
		SortModel model = toSortModel(user);
		checkedStates.put(id, false);
		allUsers.add(model);
		if (isContact) {
			contacts.add(model);
		}
	}

	/**
	 * 先加载联系人（环信好友），再加载其他用户
	 */
	private void loadContacts() {
		// Joins contact usernames with commas and no trailing comma, e.g. "a,b,c"; with no
		// contacts the parameter is empty.
		StringBuilder uids = new StringBuilder();
		Map<String, EaseUser> contactMap = AccountManager.getInstance().getContacts();
		if (contactMap != null) {
			for (EaseUser user : contactMap.values()) {
				if (uids.length() > 0) {
					uids.append(",");
				}
				uids.append(user.getUsername());
			}
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uids", uids.toString());
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getUserListByUids", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						for (User user : User.jsonToArray(responseInfo.result)) {
							addUser(user, true);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "JSONException", e);
				}
				adapter.notifyDataSetChanged();
				// The full-user load is chained after the contact load, on success and on failure,
				// so contacts always take the first rows of allUsers.
				loadUsers();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, msg, error);
				loadUsers();
			}
		});
	}

	private void loadUsers() {
		RequestParams params = new RequestParams();
		// Only page 1 is requested; no further pages are loaded.
		params.addQueryStringParameter("pageNum", "1");
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/listUser", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						for (User user : User.jsonToObject(responseInfo.result)) {
							addUser(user, false);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "JSONException", e);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, msg, error);
				MessageUtils.showMessage(context, msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.right_layout) {
			// With nothing selected the screen stays open and shows a toast instead of returning.
			if (selectedModels.isEmpty()) {
				ToastUtils.showShort(context, "请选择成员");
				return;
			}
			Intent intent = new Intent();
			// The map is keyed by user id; the cast selects the Serializable overload of putExtra,
			// which HashMap satisfies.
			intent.putExtra("SelectedSourceDataMap", (Serializable) selectedModels);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
