/*
 * Friend-finding screen that lists the user's top-level units at startup. When search is tapped,
 * it queries the user list with a filter matching the typed text against username or phone.
 * Results build up in one users list that the adapter holds by reference, so each page is added in
 * place and only page 1 clears it. pageNum is the last page that loaded, and load-more asks for
 * the next one. Two links open the mobile search and phone-contact screens.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.AddFriendAdapter;
import com.cynetor.easynotice.adapter.OrganizationListAdapter2;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.listview.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友：按用户名或手机号搜索用户，每行可加为好友；或从本人所在单位（AddFriendsOrganizationActivity）的成员中添加
 */
public class AddFriendsActivity extends BaseActivity implements XListView.OnRefreshListener {

	private static final String TAG = AddFriendsActivity.class.getName();
	private EditText queryEditText;
	private XListView userListView;
	private AddFriendAdapter adapter;
	private OrganizationListAdapter2 orgAdapter;
	/**
	 * The adapter holds this list by reference, so it must be changed in place, never replaced.
	 */
	private List<User> users = new ArrayList<User>();
	/**
	 * Set only on a non-empty response, so a failed or empty load does not advance it.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends);
		initTitleBar();
		titleBar.setTitle("添加好友");
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.VISIBLE);
		titleBar.setRightText(R.string.uib_search);
		queryEditText = (EditText) findViewById(R.id.query);
		findViewById(R.id.tv_search_mobile).setOnClickListener(this);
		findViewById(R.id.tv_phone_contacts).setOnClickListener(this);
		userListView = (XListView) findViewById(R.id.user_list);
		userListView.setXListViewListener(this);
		// Both gestures start off. Load-more is turned on only after a page returns data, and
		// pull-refresh stays off.
		userListView.setPullRefreshEnable(false);
		userListView.setPullLoadEnable(false);
		adapter = new AddFriendAdapter(this);
		adapter.setUsers(users);
		userListView.setAdapter(adapter);
		orgAdapter = new OrganizationListAdapter2(this);
		((ListView) findViewById(R.id.org_list)).setAdapter(orgAdapter);
		loadTopOrganizations();
	}

	/** 本人所在的单位，点击进入其成员 */
	private void loadTopOrganizations() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
		params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getTopOrgsByUser", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						orgAdapter.setOrganizations(Organization.jsonToArray(responseInfo.result, 0));
						orgAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Log.e(TAG, "JSONException", e);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, msg, error);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Search always restarts at page 1, replacing any earlier results.
		if (v.getId() == R.id.right_layout) {
			loadUsers(1);
		} else if (v.getId() == R.id.tv_search_mobile) {
			startActivity(new Intent(this, SearchMobileActivity.class));
		} else if (v.getId() == R.id.tv_phone_contacts) {
			startActivity(new Intent(this, SelectContactsActivity.class));
		}
	}

	private void loadUsers(final int page) {
		RequestParams params = new RequestParams();
		String query = queryEditText.getText().toString();
		// An empty query sends no filters. Typing 138 sends groupOp OR with two contains rules,
		// one on username and one on phone, so a user matches if either field contains 138.
		if (StringUtils.isNotEmpty(query)) {
			JSONArray rules = new JSONArray();
			JSONObject item = new JSONObject();
			item.put("field", "username");
			item.put("op", "cn");
			item.put("data", query);
			rules.add(item);
			item = new JSONObject();
			item.put("field", "phone");
			item.put("op", "cn");
			item.put("data", query);
			rules.add(item);
			JSONObject filters = new JSONObject();
			filters.put("groupOp", "OR");
			filters.put("rules", rules);
			params.addQueryStringParameter("filters", filters.toJSONString());
		}
		params.addQueryStringParameter("pageNum", "" + page);
		params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
		NoticeHttp.get("http://api.example:81/ens/contacts/organization/open/listUser", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				userListView.stopLoadMore();
				// Clearing here rather than before the request keeps the old results visible until
				// the new page arrives.
				if (page == 1) {
					users.clear();
				}
				try {
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						// A parse error leaves pageNum and load-more unchanged, but the adapter is
						// still notified below, so a cleared page-1 list shows empty.
						users.addAll(User.jsonToObject(responseInfo.result));
						pageNum = page;
						userListView.setPullLoadEnable(true);
					} else {
						// An empty body is treated as the last page.
						userListView.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					Log.e(TAG, "JSONException", e);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				userListView.stopLoadMore();
				Log.e(TAG, msg, error);
				MessageUtils.showMessage(context, msg);
			}
		});
	}

	@Override
	public void onRefresh() {
		loadUsers(1);
	}

	@Override
	public void onLoadMore() {
		// Builds on the last page that loaded, so after pages 1 and 2 this asks for page 3.
		loadUsers(pageNum + 1);
	}
}
