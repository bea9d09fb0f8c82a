/*
 * Shows the members of one chat group as a checkable list, loaded from the server by the group's
 * member ids. onCreate registers the screen with AddReceiverActivity, looks up the group and
 * builds the title bar, list and listeners, and only then starts the member request. A successful
 * response rebuilds the rows and pre-checks anyone already in the shared selection. Row clicks and
 * the select-all box keep the local checked map and the shared selection in step. The title bar's
 * right button closes every registered screen at once.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.ContactSelectAdapter;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.domain.UserGroup;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick receivers from one chat group's members; picks go straight into the shared
 * AddReceiverActivity.selectedMap map, keyed by user id as a string.
 */
public class SelectGroupMemberActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = SelectGroupMemberActivity.class.getName();
	String groupLeader;
	private CheckBox allCheckBox;
	private TextView tvSelectedNumber,tvAllNumber;
	private String groupId;
	private EMGroup group;
	Context activityContext;
	UserGroup userGroup;

	private ListView listView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_group_member);

		// Registering here lets finishAllActivities close this screen along with the rest of the
		// receiver-picking flow.
		AddReceiverActivity.activities.add(this);

		groupId = getIntent().getStringExtra("id");
		// The group comes from the chat SDK's local store; initTitleBar and loadMembers both
		// dereference it.
		group = EMGroupManager.getInstance().getGroup(groupId);

		// This must run before loadMembers because the response callback uses the adapter and
		// count views created here.
		initTitleBar();

		setupData();
		
		loadMembers();
	}

	private ContactSelectAdapter adapter;
	/**
	 * Maps a user id string to its row model so select-all can put the same objects into the
	 * shared selection.
	 */
	private Map<String, SortModel> sortModels = new HashMap<String, SortModel>();
	List<User> users = new ArrayList<User>();
	private void loadMembers() {
		RequestParams params = new RequestParams();
		// Member ids are joined with commas, e.g. a, b, c gives "a,b,c," and the trailing comma is
		// then removed to give "a,b,c".
		StringBuffer sb = new StringBuffer();
		List<String> mlist = group.getMembers();
		// When the group has no member list, no request is sent and the list stays empty.
		if (mlist != null) {
			for (String m : mlist) {
				sb.append(m + ",");
			}
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			params.addQueryStringParameter("uids", sb.toString());
			// The current time makes each request's query string distinct.
			params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis()+"");
			NoticeHttp.get("http://api.notice.example:81/ens/contacts/organization/open/getUserListByUids", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Log.e(TAG, arg1, arg0);
					MessageUtils.showToast(context, arg1);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try {
						// With an empty response body, users stays cleared and the total shows
						// zero.
						users.clear();
						if (StringUtils.isNotEmpty(arg0.result)) {
							users = User.jsonToArray(arg0.result);
						}
						tvAllNumber.setText("共" + users.size() + "人");
						// buildSortModels replaces checkedStates with a new map, so the adapter
						// must be given that map afterwards.
						adapter.setContacts(buildSortModels());
						adapter.setCheckedMap(checkedStates);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						Log.e(TAG, "JSONException", e);
					}
				}

				@Override
				public void onCancelled() {
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_layout:
			// Every screen in the flow finishes, and picks stay in the shared selection map.
			finishAllActivities();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void finishAllActivities() {
		for (Activity activity : AddReceiverActivity.activities) {
			activity.finish();
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleBar.setTitle(group.getGroupName());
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long positionIndex) {
				ContactSelectAdapter.ViewHolder holder = (ContactSelectAdapter.ViewHolder) view
						.getTag();

				// The row's current checkbox decides the direction, and both the local map and the
				// shared selection are updated to match.
				if (holder.checkBox.isChecked()) {
					holder.checkBox.setChecked(false);
					checkedStates.put(adapter.getContacts().get(position).getId(), false);
					AddReceiverActivity.selectedMap.remove(adapter.getContacts().get(position).getId());
				} else {
					holder.checkBox.setChecked(true);
					checkedStates.put(adapter.getContacts().get(position).getId(), true);
					AddReceiverActivity.selectedMap.put(adapter.getContacts().get(position).getId(),adapter.getContacts().get(position));
				}
				updateSelectedCount();
			}
		});

		allCheckBox = (CheckBox) findViewById(R.id.allCheckBox);

		allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// members not loaded yet
				if (checkedStates == null) {
					return;
				}
				// Only ids from the last load are visited; put on an existing key does not change
				// the map's structure, so the iterator stays valid.
				Iterator<String> it = checkedStates.keySet().iterator();
				if (isChecked) {
					while (it.hasNext()) {
						String id = it.next();
						checkedStates.put(id, true);
						AddReceiverActivity.selectedMap.put(id, sortModels.get(id));
					}
				} else {
					while (it.hasNext()) {
						String id = it.next();
						checkedStates.put(id, false);
						AddReceiverActivity.selectedMap.remove(id);
					}
				}
				updateSelectedCount();
				adapter.notifyDataSetChanged();
			}
		});

	}

	protected void setupData() {
	}

	/**
	 * Null until the first successful load, then replaced on each load by buildSortModels.
	 */
	private Map<String, Boolean> checkedStates;

	/**
	 * Counts the true entries, e.g. {1:true, 2:false, 3:true} gives 2, and shows that count.
	 */
	private int updateSelectedCount() {
		int selectedCount = 0;
		for (Map.Entry<String, Boolean> item : checkedStates.entrySet()) {
			if (item.getValue()) {
				selectedCount++;
			}
		}
		tvSelectedNumber.setText("已选" + selectedCount + "人");
		return selectedCount;
	}

	private List<SortModel> buildSortModels() {
		// This local list shadows the field; the field is filled through this.sortModels for id
		// lookup.
		List<SortModel> sortModels = new ArrayList<SortModel>();
		checkedStates = new HashMap<String, Boolean>();
		this.sortModels.clear();
		for (int i = 0; i < users.size(); i++) {
			User user = users.get(i);
			SortModel sortModel = new SortModel();
			sortModel.setContactName(user.getUsername());
			sortModel.setContactPhone(user.getPhone());
			sortModel.setId(user.getId() + "");

			sortModels.add(sortModel);
			// Users picked earlier, e.g. id 7 already in selectedMap, start checked, so returning
			// to this screen keeps prior picks.
			if (AddReceiverActivity.selectedMap.containsKey(user.getId() + "")) {
				checkedStates.put(user.getId() + "", true);
			} else {
				checkedStates.put(user.getId() + "", false);
			}
			this.sortModels.put(user.getId() + "", sortModel);
		}
		return sortModels;
	}
}
