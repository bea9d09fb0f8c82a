/*
 * Shows the contacts held by AccountManager as a list, filled with user details fetched from the
 * server. loadFriends joins every contact's username into a comma-separated "uids" parameter and
 * calls NoticeHttp.get. On success it replaces users and hands the new list to ContactAdapter4.
 * initViews must run before loadFriends, because the success callback uses contactAdapter. The
 * title bar's right button opens AddContactActivity, the left one finishes the screen, and tapping
 * a row opens LookMemberInfoActivity with that user's uid as "id".
 */
package com.cynetor.easynotice.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.widget.EaseTitleBar;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.ContactAdapter4;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 朋友管理
 * 
 */
public class FriendListActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = FriendListActivity.class.getName();

	/**
	 * Holds this activity for the anonymous listeners, where "this" refers to the listener
	 * instead.
	 */
	Context activityContext;

	protected EaseTitleBar friendTitleBar;

	private ListView listView;

	private ContactAdapter4 contactAdapter;

	/**
	 * Read by the row click handler; loadFriends replaces this reference with each parsed response
	 * and passes the new list to the adapter.
	 */
	List<User> users = new ArrayList<User>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.actvity_freind_list);
		super.onCreate(savedInstanceState);
		activityContext = this;
		initViews();

		loadFriends();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void loadFriends() {
		StringBuffer u = new StringBuffer();
		Map<String, EaseUser> contactList = AccountManager.getInstance().getContacts();
		// With no contact map, nothing is requested and the list stays empty.
		if (null != contactList) {
			Iterator<Map.Entry<String, EaseUser>> it = contactList.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, EaseUser> entry = it.next();
				EaseUser user = entry.getValue();
				// Each username gets a trailing comma: for users a and b the buffer reads "a,b,"
				// until the last comma is stripped below.
				u.append(user.getUsername() + ",");

			}

			// Guards the empty-map case, where there is no comma to strip and uids is sent as an
			// empty string.
			if (u.length() > 0) {
				u.deleteCharAt(u.length() - 1);
			}
			
			
			RequestParams params=new RequestParams();
		    params.addQueryStringParameter("uids", u.toString());
		    // Adds the current time in milliseconds so each request has a different query string.
		    params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis()+"");
			NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getUserListByUids", params, new RequestCallBack<String> () {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								// Clears the list first, so an empty response body leaves the
								// adapter with this emptied list.
								users.clear();
								if(StringUtils.isNotEmpty(responseInfo.result)){
									// jsonToArray returns a new list that takes the place of
									// users, so the adapter and the row click handler both work
									// from it after setUsers.
									users=User.jsonToArray(responseInfo.result);
								}
								contactAdapter.setUsers(users);
								contactAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								// Any exception while parsing or updating the adapter is logged
								// under TAG and not shown to the user.
								Log.e(TAG,"JSONException",e);
							}
					}

					@Override
					public void onCancelled() {
					
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, msg, error);
						MessageUtils.showMessage(context, msg);
					}
				});
			
			
		}

	}

	protected void initViews() {

		this.friendTitleBar = (EaseTitleBar) this.findViewById(R.id.title_bar);
		this.friendTitleBar.setRightImageResource(R.drawable.icon_01_add_01);
		this.friendTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activityContext, AddContactActivity.class));

			}
		});
		this.friendTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.list);
		
		// 设置item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
				Intent intent = new Intent(activityContext, LookMemberInfoActivity.class);
				// pos indexes users directly, which matches the rows shown as long as the adapter
				// holds this same list.
				intent.putExtra("id", users.get(pos).getUid());
				activityContext.startActivity(intent);
			}

		});
		// The adapter starts with the still-empty users list; loadFriends fills it when the
		// response arrives.
		contactAdapter=new ContactAdapter4(this,this.users);
		listView.setAdapter(contactAdapter);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
	}
	
	
	
	

}
