/*
 * Shows the contact screen, with a header holding entries for friend requests, groups and notices,
 * plus an embedded list of the user's organizations. On resume, and whenever the
 * organization-changed broadcast arrives, it fetches the user's top organizations over HTTP. It
 * pairs each one with its parent in displayOrganizations, sorts them by orgIndex then floor, and
 * resizes the embedded list so every row fits. Sync listeners registered in setUpView hide the
 * loading view and refresh the list when contact, blacklist or contact-info sync ends, and
 * onDestroy removes them along with the receiver. A title-bar popup opens the create, join,
 * add-contact and scan screens.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.easemob.util.EMLog;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.OrganizationAdapter5;
import com.cynetor.easynotice.db.InviteMessageDao;
import com.cynetor.easynotice.db.UserDao;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.QrCode;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.FieldComparator;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.ContactItemView;
import com.cynetor.easynotice.widget.dialog.IconText;
import com.cynetor.easynotice.widget.dialog.TitlePopupWindow;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactListFragment extends BaseListFragment {

	private static final String TAG = ContactListFragment.class.getSimpleName();
	/**
	 * Request codes for startActivityForResult; the popup menu passes REQUEST_JOIN_ORG and
	 * REQUEST_SCAN.
	 */
	private static final int REQUEST_CREATE_ORG = 1;
	private static final int REQUEST_JOIN_ORG = 2;
	private static final int REQUEST_ADD_CONTACT = 3;
	private static final int REQUEST_ADD_FRIEND = 4;
	private static final int REQUEST_SCAN = 5;
	private static final int REQUEST_OTHER = 6;
	
	/**
	 * Set in initView and cleared in onDestroy, so it is null before the view is built and after
	 * the fragment is destroyed.
	 */
	public static ContactListFragment instance;
	
	
	private ContactItemView newFriendsItem;
	/**
	 * Created on the first refreshContactList call and reused after that.
	 */
	private InviteMessageDao contactDao;
	private View loadingView;
	private ContactListSyncListener contactSyncListener;
	private BlacklistSyncListener blacklistSyncListener;
	private ContactInfoSyncListener contactInfoSyncListener;
	
	private LinearLayout orgTopBorder, orgBottomBorder;
	
	/**
	 * Raw organizations parsed from the last server response; onSuccess replaces the whole list.
	 */
	List<Organization> organizations = new ArrayList<Organization>();
	/**
	 * Rows shown in orgListView, rebuilt from organizations by buildOrganizationTree and then
	 * sorted.
	 */
	List<Organization> displayOrganizations = new ArrayList<Organization>();
	OrganizationAdapter5 orgAdapter;
	protected ListView orgListView;
	
	@Override
	protected void initView() {
		// context is assigned before the adapter and popup menu below are built from it.
		context = getActivity();
		instance = this;
		super.initView();
		
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.em_contacts_header, null);
		// 添加上方的好友申请，群聊等条目
		HeaderClickListener headerClickListener = new HeaderClickListener();
		newFriendsItem = (ContactItemView) headerView.findViewById(R.id.application_item);
		newFriendsItem.setOnClickListener(headerClickListener);
		headerView.findViewById(R.id.group_item).setOnClickListener(headerClickListener);
		headerView.findViewById(R.id.qiye_item).setOnClickListener(headerClickListener);
		headerView.findViewById(R.id.notice_item).setOnClickListener(headerClickListener);
		
		orgTopBorder = (LinearLayout) headerView.findViewById(R.id.origan_list_top_border_ll);
		orgBottomBorder = (LinearLayout) headerView.findViewById(R.id.origan_list_bottom_border_ll);
		// The header holds the organization list, so those rows scroll together with the contacts.
		listView.addHeaderView(headerView);
		
		loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.em_layout_loading_data, null);
		// setUpView decides whether this loading view shows, based on the sync state.
		contentContainer.addView(loadingView);
		registerForContextMenu(listView);
		
		orgListView = (ListView) headerView.findViewById(R.id.org_list);
		// A cache colour hint of 0 keeps the list background transparent while it scrolls.
		orgListView.setCacheColorHint(0);
		//设置取消上下滑的黑色边框效果
		orgListView.setFadingEdgeLength(0);
		orgAdapter = new OrganizationAdapter5(context);
		orgListView.setAdapter(orgAdapter);
		
		initPopupMenu();
		// Registered here and unregistered in onDestroy; each matching broadcast reloads the
		// organizations.
		registerOrgChangedReceiver();
	}	
	
	private void registerOrgChangedReceiver() {
		IntentFilter filter = new IntentFilter();
		// The sender must use exactly this action string, spelling included, or the reload never
		// fires.
		filter.addAction("action_orgzniztion_changed");
		orgChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				loadTopOrganizations();
			}
		};
		getActivity().registerReceiver(orgChangedReceiver, filter);
	}
	
	BroadcastReceiver orgChangedReceiver;
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume picks up organizations created or joined in the screens this
		// fragment launches.
		loadTopOrganizations();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 加载本人所在的所有根组织
	 */
	public void loadTopOrganizations(){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
		// The timestamp makes every request URL unique, so no cached response is reused.
		params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getTopOrgsByUser",params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				LogUtils.log("GetuiPushReceiver", "联系人列表请求url=" + getRequestUrl());
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure it only logs, and the rows already shown stay as they are.
				Log.e(TAG,arg1,arg0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					// Cleared first, so an empty response body leaves no organizations and the
					// borders are hidden.
					organizations.clear();
					LogUtils.log("GetuiPushReceiver", "联系人列表响应数据=" + arg0.result);
					if(StringUtils.isNotEmpty(arg0.result)){
						organizations = Organization.jsonToArray(arg0.result, 0);
					}
					// The tree has to be built before sorting, because buildOrganizationTree fills
					// displayOrganizations and sets the orgIndex values the sort uses.
					buildOrganizationTree();
					for(int i = 0; i < displayOrganizations.size(); i ++){
						Log.i("GetuiPushReceiver", "getOrgIndex===>>" + displayOrganizations.get(i).getOrgIndex() + "名称=" + displayOrganizations.get(i).getName());
					}
					
					FieldComparator comparator = new FieldComparator();
					// Each root gets its own id as orgIndex and each child gets its parent's id,
					// so a family shares one key. For example, root 5 and its child 9 both carry
					// orgIndex 5 and sort next to each other, with floor ordering them inside the
					// group.
					comparator.setSortFields(new String[]{"orgIndex","floor"});
					Collections.sort(displayOrganizations, comparator);
					for(int i = 0; i < displayOrganizations.size(); i ++){
						Log.i("GetuiPushReceiver", "排序后getOrgIndex===>>" + displayOrganizations.get(i).getOrgIndex() + "名称=" + displayOrganizations.get(i).getName());
					}
					
					if(displayOrganizations == null || displayOrganizations.size() == 0){
						orgTopBorder.setVisibility(View.GONE);
						orgBottomBorder.setVisibility(View.GONE);
					}else{
						orgTopBorder.setVisibility(View.VISIBLE);
						orgBottomBorder.setVisibility(View.VISIBLE);
					}
					// The adapter needs the new data before updateListHeight measures rows through
					// getView.
					orgAdapter.setOrganizations(displayOrganizations);
					updateListHeight();
				} catch (Exception e) {
					Log.e(TAG,"JSONException",e);
				}
			}

			@Override
			public void onCancelled() {
			}
		});
	}
	
	/**
	 * 构建所有的组根节点
	 */
	public void buildOrganizationTree() {
		// Rebuilt from scratch on every call, so no rows remain from the previous load.
		displayOrganizations.clear();
		if(organizations != null && organizations.size() > 0){
			for(Organization org : organizations){
				// A root is added once, keyed by its id. A root whose id was already added as some
				// child's parent is skipped too.
				if(org.getParent() == null){//上级组织节点为空
					// 判断组织是否已经被添加
					if(!isOrgAdded(org.getId())){
						Organization orgClone = (Organization) org.clone();
						orgClone.setOrgIndex(org.getId());
						displayOrganizations.add(orgClone);
					}
				}else{//上级组织节点不为空
					// A child's clone takes its parent's id as orgIndex, which groups it under
					// that parent when sorted.
					Organization orgClone = (Organization) org.clone();
					orgClone.setOrgIndex(org.getParent().getId());
					
					// 判断上级组织是否已经被添加
					if(isParentAdded(orgClone)){
						displayOrganizations.add(orgClone);
					}else{
						displayOrganizations.add(orgClone);
						
						Organization orgParentClone = (Organization) org.getParent().clone();
						orgParentClone.setOrgIndex(org.getParent().getId());
						displayOrganizations.add(orgParentClone);
					}
				}
			}
		}
	}
	
	/**
	 * 判断上级组织是否已经被添加
	 * 
	 * @param org
	 */
	boolean isParentAdded(Organization org){
		// An entry matches only if both its id equals the parent's id and its orgIndex equals the
		// child's orgIndex.
		if(displayOrganizations != null && displayOrganizations.size() > 0){
			for(Organization o : displayOrganizations){
				if(sameId(o.getId(), org.getParent().getId()) 
						&& sameId(o.getOrgIndex(), org.getOrgIndex())){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 判断组织是否已经被添加
	 * 
	 * @param id
	 */
	boolean isOrgAdded(Long id){
		// Compares the id alone, so an entry added in either role, as a root or as a parent,
		// counts.
		if(displayOrganizations != null && displayOrganizations.size() > 0){
			for(Organization o : displayOrganizations){
				if(sameId(o.getId(), id)){
					return true;
				}
			}
		}
		return false;
	}

	// 按值比较编号，两者都为空时视为相同
	private static boolean sameId(Object first, Object second) {
		return first == null ? second == null : first.equals(second);
	}
	
	/**
	 * 更改orgListView高度
	 */
	private void updateListHeight() {
		// Total height is the sum of every row's measured height plus one divider between each
		// pair of rows. For 3 rows of 60px and a 1px divider, that is 180 + 2 = 182, so all rows
		// show with no scrolling inside the header.
		int totalHeight = 0;
		for (int i = 0; i < displayOrganizations.size(); i++) {
			View listItem = orgAdapter.getView(i, null, orgListView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its own preferred
			// height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
 
		ViewGroup.LayoutParams params = orgListView.getLayoutParams();
		params.height = totalHeight
				+ (orgListView.getDividerHeight() * (displayOrganizations
						.size() - 1));
		orgListView.setLayoutParams(params);
		orgAdapter.setOrganizations(displayOrganizations);
		// Redraws the rows after the new height has been applied.
		orgAdapter.notifyDataSetChanged();
	}

	private void initPopupMenu() {
		popupMenu = new TitlePopupWindow(context, -2, -2);
		popupMenu.setOnItemClickListener(popupItemListener);
		popupMenu.addItem(new IconText(context, "新建单位", R.drawable.contact_new_origan));// 新建单位
		popupMenu.addItem(new IconText(context, "加入单位", R.drawable.contact_add_origan));// 加入单位
		popupMenu.addItem(new IconText(context, "添加联系人", R.drawable.contact_add_contact));// 添加联系人
		popupMenu.addItem(new IconText(context, "扫一扫", R.drawable.contact_scan));
	}

	TitlePopupWindow popupMenu;

	private TitlePopupWindow.OnPopupItemClickListener popupItemListener = new TitlePopupWindow.OnPopupItemClickListener() {
		@Override
		public void onItemClick(IconText item, int position) {
			// Positions follow the order of addItem calls in initPopupMenu, so reordering those
			// items means changing these cases.
			switch (position) {
			case 0: // 新建单位
				Intent seting = new Intent(context, ContactSetNextActivity.class);
				startActivity(seting);
				break;
			case 1: //加入单位
				Intent intent = new Intent(context, UserJoinOrganizationActivit2.class);
				intent.putExtra("parameter", "");
				startActivityForResult(intent, REQUEST_JOIN_ORG);
				break;
			case 2: //添加联系人
				Intent addFriendIntent = new Intent(context, AddFriendsActivity.class);
                startActivity(addFriendIntent);
				break;
			case 3: //扫一扫
				Intent otherIntent = new Intent();
				otherIntent.setClass(context, CaptureActivity.class);
				// CLEAR_TOP removes any activities above an existing scanner instance before it
				// comes to the front.
				otherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(otherIntent, REQUEST_SCAN);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void refreshContactList() {
		super.refreshContactList();
		if (contactDao == null) {
			contactDao = new InviteMessageDao(getActivity());
		}

		// The friend-request entry shows its unread badge while any invite message is unread, and
		// hides it otherwise.
		if(contactDao.getUnreadMessagesCount() > 0){
			newFriendsItem.showUnread();
		}else{
			newFriendsItem.hideUnread();
		}
	}

	@Override
	protected void setUpView() {
		titleBar.setRightImageResource(R.drawable.icon_01_add_01);

		// The account's contact list is handed over before the base setUpView runs.
		setOrganizations(AccountManager.getInstance().getContactList());

		super.setUpView();
		
		titleBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.showAt(titleBar);
			}
		});

		// Each of the three listeners registered here is removed again in onDestroy.
		contactSyncListener = new ContactListSyncListener();
		AccountManager.getInstance().addSyncContactListener(contactSyncListener);
		blacklistSyncListener = new BlacklistSyncListener();
		AccountManager.getInstance().addSyncBlackListListener(blacklistSyncListener);

		contactInfoSyncListener = new ContactInfoSyncListener();
		AccountManager.getInstance().getUserProfileManager().addSyncContactInfoListener(contactInfoSyncListener);

		// The loading view stays visible until a sync listener reports the first server sync
		// finished.
		if (!AccountManager.getInstance().isContactsSyncedWithServer()) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (contactSyncListener != null) {
			AccountManager.getInstance().removeSyncContactListener(contactSyncListener);
			contactSyncListener = null;
		}

		if (blacklistSyncListener != null) {
			AccountManager.getInstance().removeSyncBlackListListener(blacklistSyncListener);
		}

		if (contactInfoSyncListener != null) {
			AccountManager.getInstance().getUserProfileManager().removeSyncContactInfoListener(contactInfoSyncListener);
		}

		instance = null;
		
		// The receiver is unregistered from the same activity that registered it in initView.
		getActivity().unregisterReceiver(orgChangedReceiver);
	}

	class ContactInfoSyncListener implements AccountManager.ConnectionListener {
		@Override
		public void onSyncFinished(final boolean success) {
			EMLog.d(TAG, "on contactinfo list sync success:" + success);
			// The callback posts its work with runOnUiThread, so the view changes run on the main
			// thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingView.setVisibility(View.GONE);
					// The loading view is hidden either way, but the list is refreshed only after
					// a successful sync.
					if (success) {
						refreshContactList();
					}
				}
			});
		}
	}

	class BlacklistSyncListener implements AccountManager.ConnectionListener {

		@Override
		public void onSyncFinished(final boolean success) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Re-reads the blacklist from the chat contact manager and refreshes, whatever
					// success reports.
					blackList = EMContactManager.getInstance().getBlackListUsernames();
					refreshContactList();
				}
			});
		}

	}

	class ContactListSyncListener implements AccountManager.ConnectionListener {
		@Override
		public void onSyncFinished(final boolean success) {
			EMLog.d(TAG, "on contact list sync success:" + success);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The inner runnable is posted again, so it also runs on the main thread.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (success) {
								loadingView.setVisibility(View.GONE);
								refreshContactList();
							} else {
								String s1 = getResources().getString(R.string.get_failed_please_check);
								// A duration of 1 equals Toast.LENGTH_LONG.
								Toast.makeText(getActivity(), s1, 1).show();
								loadingView.setVisibility(View.GONE);
							}
						}
					});
				}
			});
		}
	}

	protected class HeaderClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Dispatches on the id of the header row that was clicked.
			switch (v.getId()) {
			case R.id.application_item:// 好友申请
				Intent applyIntent = new Intent(context, NewFriendsMsgActivity.class);
				startActivity(applyIntent);
				break;
			case R.id.group_item:   //我的群聊
				Intent groupIntent = new Intent(context, GroupsActivity.class);
				startActivity(groupIntent);
				
				break;
			case R.id.notice_item://消息通知
				Intent noticeGroupsIntent = new Intent(context, NoticeGroupListActivity.class);
				// Passes isSelectQiye as false to the notice group list.
				noticeGroupsIntent.putExtra("isSelectQiye", false);
				startActivity(noticeGroupsIntent);
				break;
			default:
				break;
			}
		}
	}
}
