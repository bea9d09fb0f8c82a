/*
 * Fetches the current user's notice groups from the server and shows them in a list. The list
 * reloads on every start and again when a PageInfo event with total 11 arrives. The isSelectQiye
 * extra picks the mode. In select mode the screen joins AddReceiverActivity.activities and hides
 * the title-bar icon. Otherwise that icon opens a popup leading to the create and delete screens.
 * EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.NoticeGroupAdapter;
import com.cynetor.easynotice.domain.UserGroup;
import com.cynetor.easynotice.event.PageInfo;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.dialog.IconText;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.dialog.TitlePopupWindow;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知群列表。isSelectQiye（默认 true）为选择模式：点一个群即把群成员选为接收人；
 * 否则为管理模式：右上角可新建、删除通知群，点一个群查看成员。
 */
public class NoticeGroupListActivity extends BaseActivity {

	private static final String TAG = NoticeGroupListActivity.class.getName();
	private boolean isSelectQiye;
	private ListView listView;
	private NoticeGroupAdapter adapter;
	private List<UserGroup> groups = new ArrayList<UserGroup>();
	private LoadingDialogHelper loadingDialog;
	private TitlePopupWindow popupMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_group_list);
		// Defaults to true, so a caller that passes no extra gets select mode.
		isSelectQiye = getIntent().getBooleanExtra("isSelectQiye", true);
		if (isSelectQiye) {
			// Joining this shared list lets a later selection screen's confirm button finish this
			// screen together with the rest of the receiver-picking chain.
			AddReceiverActivity.activities.add(this);
		}
		initTitleBar();
		titleBar.setTitle("通知群");
		setRightTvVisibility(View.GONE);
		// The icon is the only way to reach the popup, and onClick also ignores it in select mode.
		setRightIvVisibility(isSelectQiye ? View.GONE : View.VISIBLE);
		loadingDialog = LoadingDialogHelper.newInstance();
		adapter = new NoticeGroupAdapter(this);
		adapter.setSelectMode(isSelectQiye);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);

		popupMenu = new TitlePopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupMenu.addItem(new IconText(this, "新建通知群"));
		popupMenu.addItem(new IconText(this, "删除通知群"));
		popupMenu.setOnItemClickListener(new TitlePopupWindow.OnPopupItemClickListener() {
			@Override
			public void onItemClick(IconText item, int position) {
				// Positions follow the order of the addItem calls above: 0 is create and 1 is
				// delete.
				if (position == 0) {
					startActivity(new Intent(NoticeGroupListActivity.this, AddNoticeGroupActivity.class));
				} else if (position == 1) {
					startActivity(new Intent(NoticeGroupListActivity.this, SelectNoticeGroupListActivity.class)
							.putExtra("isSelectQiye", false));
				}
			}
		});
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart instead of onCreate refreshes the list when the user comes back from
		// the create screen.
		loadGroups();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.right_layout && !isSelectQiye) {
			popupMenu.showAt(titleBar);
		}
	}

	/** 跟服务器端交互 ，获取通知群列表 */
	public void loadGroups() {
		loadingDialog.show(context, null);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", PrefsManager.getInstance().getId() + "");
		// The timestamp makes the query string different on every call, so a response cached by
		// URL cannot be served again.
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
		NoticeHttp.get("http://notice.example:81/ens/contacts/usergroup/open/grouplist", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loadingDialog.dismiss();
						try {
							// Clearing first means an empty reply leaves the adapter with an empty
							// list.
							groups.clear();
							if (StringUtils.isNotEmpty(arg0.result)) {
								// The field is replaced by a new list here, which is why setGroups
								// must pass it to the adapter again on every load.
								groups = UserGroup.jsonToArray(arg0.result);
							}
							adapter.setGroups(groups);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							Log.e(TAG, "JSONException", e);
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e(TAG, arg1, arg0);
						loadingDialog.dismiss();
						// The failure message from the HTTP layer is shown to the user as-is.
						MessageUtils.show(context, arg1);
					}
				});
	}

	/** 删除通知群后（SelectNoticeGroupListActivity 发出 total==11）重新加载 */
	public void onEventMainThread(PageInfo pageInfo) {
		// Events with any other total are ignored.
		if (pageInfo.getTotal() == 11) {
			loadGroups();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
