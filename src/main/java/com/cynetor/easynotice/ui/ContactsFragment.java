/*
 * Shows the contacts tab. The tab has a header with notice-center, groups and unit-structure
 * entries, and below it an embedded, fully expanded list of the user's organization hierarchy,
 * which is loaded from the server with a signed, encrypted request. initView builds the header and
 * the inner list and registers a broadcast receiver. onResume, loadTopOrganizations and that
 * receiver all call loadContactsFromServer, whose callback rebuilds organizations and contactInfos
 * and then resizes the inner list through updateListHeight. Static flags on DemoApplication record
 * the session and notice-center state found in each successful response.
 */
package com.cynetor.easynotice.ui;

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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.AccountManager.ConnectionListener;
import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.ContactAdapter5;
import com.cynetor.easynotice.db.InviteMessageDao;
import com.cynetor.easynotice.db.UserDao;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.ContactInfo;
import com.cynetor.easynotice.domain.Department;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.QrCode;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.ContactItemView;
import com.cynetor.easynotice.widget.dialog.CommonDialog;
import com.cynetor.easynotice.widget.dialog.CommonDialog.CommonDialogCallback;
import com.cynetor.easynotice.widget.dialog.IconText;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.dialog.TitlePopupWindow;
import com.cynetor.easynotice.widget.dialog.TitlePopupWindow.OnPopupItemClickListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsFragment extends BaseListFragment {
	/**
	 * Set in initView to the most recently initialized fragment, and never cleared in this class.
	 */
	public static ContactsFragment currentInstance;
	private static final String TAG = ContactListFragment.class.getSimpleName();
	private static final int REQUEST_CODE_FIRST = 1;
	private static final int REQUEST_JOIN_ORGANIZATION = 2;
	private static final int REQUEST_ADD_CONTACT = 3;
	private static final int REQUEST_SCAN_QR = 5;
	
	private ContactItemView noticeItem;//通知中心
	private ContactItemView deptItem;//通讯岛基础架构
	
	/**
	 * Comma-joined parent ids of every sub-department, passed as the "organId" extra to
	 * DKDeptActivity. It stays null until a response with sub-departments arrives, and keeps its
	 * old value when a later response has none.
	 */
	private String departmentIds;
	/**
	 * Taken from the first organization on each successful load.
	 */
	private Long orgId;
	private TitlePopupWindow popupMenu;
	private LinearLayout topBorder,bottomBorder,middleBorder;
	private LoadingDialogHelper actionSheet;
	private ListView orgListView;
	private ContactAdapter5 contactAdapter;
	
	
	private BroadcastReceiver orgChangedReceiver;
	
	private AccountManager.ConnectionListener contactInfoListener;
	/**
	 * 联系人列表监听
	 */
	private AccountManager.ConnectionListener contactListListener;
	/**
	 * 黑名单监听
	 */
	private AccountManager.ConnectionListener blacklistListener;
	/**
	 * 数据加载列表
	 */
	private View loadingView;
	
	//保存单位架构、部门
	private List<Organization> organizations = new ArrayList<Organization>();
	/**
	 * Flattened rows for the inner list, in this order: type 1 for the system, type 2 for the
	 * parent organization (only when it has a name), type 3 for the own organization, then one
	 * type 4 row for each sub-department.
	 */
	private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
	
	/**
	 * 首次加载
	 */
	
	@Override
	protected void initView() {
		// Must be set before super.initView and before the header listener, popup menu and adapter
		// below use it.
		context=getActivity();
		
		currentInstance = this;
		
		super.initView();
		
		View view= LayoutInflater.from(getActivity()).inflate(R.layout.em_contacts_header2, null);
		HeaderClickListener clickListener=new HeaderClickListener();
		view.findViewById(R.id.group_item).setOnClickListener(clickListener);
		//通讯岛基础框架
		deptItem = (ContactItemView) view.findViewById(R.id.dkdept_item);
		deptItem.setOnClickListener(clickListener);
		
		//通知中心
		noticeItem = (ContactItemView) view.findViewById(R.id.notice_item);
		noticeItem.setOnClickListener(clickListener);
		topBorder = (LinearLayout) view.findViewById(R.id.origan_list_top_border_ll);
		middleBorder = (LinearLayout) view.findViewById(R.id.origan_list_middle_border_ll);
		bottomBorder = (LinearLayout) view.findViewById(R.id.origan_list_bottom_border_ll);
		// The organization list lives inside this header view, so its height has to be set by hand
		// in updateListHeight.
		listView.addHeaderView(view);
		registerForContextMenu(listView);
		
		loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.em_layout_loading_data, null);
		contentContainer.addView(loadingView);
		
		orgListView = (ListView) view.findViewById(R.id.org_list);
		orgListView.setCacheColorHint(0);
		orgListView.setFadingEdgeLength(0);
		contactAdapter=new ContactAdapter5(context);
		orgListView.setAdapter(contactAdapter);
		
		
		initPopupMenu();
		
		registerOrgReceiver();
	}
	
	private void registerOrgReceiver() {
		IntentFilter filter = new IntentFilter();
		// The action string must match the sender's action exactly, spelling included, or no
		// reload happens.
		filter.addAction("action_orgzniztion_changed");
		orgChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent arg1) {
				// Any broadcast with this action triggers a full reload from the server.
				loadContactsFromServer();
			}
		};
		getActivity().registerReceiver(orgChangedReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null only if registerOrgReceiver never ran, for example when initView was not reached.
		if (orgChangedReceiver != null) {
			getActivity().unregisterReceiver(orgChangedReceiver);
		}
	}
	
	protected class HeaderClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.notice_item:
				// 进入通知中心页面
				Intent noticeIntent = new Intent(context, NoticeGroupListActivity.class);
				noticeIntent.putExtra("isSelectQiye", false);
				startActivity(noticeIntent);
				break;
			case R.id.group_item:
				startActivity(new Intent(context, GroupsActivity.class));
				break;
			case R.id.dkdept_item:
				//进入单位页面，可跳转
				Intent addressListIntent = new Intent(context, DKDeptActivity.class);
				// Null until a load has found sub-departments.
				addressListIntent.putExtra("organId", departmentIds);
				startActivity(addressListIntent);
				break;
			default:
				break;
			}

		}
	}
	
	private OnPopupItemClickListener popupListener = new OnPopupItemClickListener() {
		@Override
		public void onItemClick(IconText item, int position) {
			// Positions follow the order of the addItem calls in initPopupMenu, so reordering
			// those calls changes which screen each item opens.
			switch (position) {
			case 0:
				Intent intent = new Intent();
				intent.setClass(context, CaptureActivity.class);
				// CLEAR_TOP removes activities above an existing scanner instance instead of
				// stacking a new one on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, REQUEST_SCAN_QR);
				break;
			case 1:
				Intent intent1 = new Intent(context, UserJoinOrganizationActivit2.class);
				// The join screen is opened with an empty "parameter" extra.
				intent1.putExtra("parameter", "");
				startActivityForResult(intent1, REQUEST_JOIN_ORGANIZATION);
				break;
			case 2:
				Intent it = new Intent(context, AddFriendsActivity.class);
				startActivity(it);
				break;
			}
		}
	};
	
	private void initPopupMenu() {
		popupMenu = new TitlePopupWindow(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupMenu.setOnItemClickListener(popupListener);
		popupMenu.addItem(new IconText(context, "扫一扫", R.drawable.contact_scan));
		popupMenu.addItem(new IconText(context, "加入单位", R.drawable.contact_add_origan));
		popupMenu.addItem(new IconText(context, "添加好友", R.drawable.contact_add_contact));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// 组织列表
		loadContactsFromServer();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void loadTopOrganizations() {
		loadContactsFromServer();
	}
	
	
	
	/**
	 * 加载通讯录中单位、部门信息
	 */
	public void loadContactsFromServer() {
		// Only userId is sent. It is signed in plain form, then encrypted, and both results are
		// wrapped in a BaseReq sent as the single "param" query parameter.
		JSONObject params = new JSONObject();
		params.put("userId", PrefsManager.getInstance().getId());
		String signature = SignUtils.sign(params);
		RequestParams rp = new RequestParams();
		BaseReq req = new BaseReq();
		req.setParams(CryptoUtils.encrypt(params.toJSONString()));
		req.setSignature(signature);
		rp.addQueryStringParameter("param", req.toJsonString());
		NoticeHttp.post("http://notice.example:81/ens/api/contacts/homepage", rp, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Both lists are cleared on every response, before the status is checked.
				organizations.clear();
				contactInfos.clear();
				String result = responseInfo.result;
				LogUtils.log("req", "联系人列表==" + result);
				JSONObject json = JSONObject.parseObject(result);
				String data = json.getString("data");
				String status = json.getString("status");
				// A status of "0" means success; any other status marks the session invalid and
				// leaves the list untouched.
				if ("0".equals(status)) {
					if (!StringUtils.isEmpty(data)) {
						String deresult = CryptoUtils.decrypt(data);
						organizations.addAll(JSON.parseArray(deresult, Organization.class));
						// An empty decrypted array marks the session invalid, but the list is
						// still refreshed with no rows.
						if (organizations == null || organizations.size() == 0) {
							DemoApplication.sessionValid = false;
						} else {
							ContactInfo info = null;
							// Only the first organization in the response is used, even if several
							// are returned.
							Organization organization = organizations.get(0);
							// The value "0" turns the flag on. The notice item is shown in both
							// cases.
							if ("0".equals(organization.getIsShowNoticeGroup())) {
								// 显示通知中心项
								DemoApplication.xiaomiEnabled = true;
							} else {
								DemoApplication.xiaomiEnabled = false;
							}
							noticeItem.setVisibility(View.VISIBLE);
							DemoApplication.sessionValid = true;
							// The value "0" shows the unit-structure entry and any other value
							// hides it.
							if ("0".equals(organization.getIsShowAboralDept())) {
								deptItem.setVisibility(View.VISIBLE);
							} else {
								deptItem.setVisibility(View.GONE);
							}
							info = new ContactInfo();
							info.setType(1);
							info.setCode(organization.getSysCode());
							// Concatenating with "" turns the auth value into a string, as
							// ContactInfo expects.
							info.setAuth(organization.getAuth() + "");
							info.setId(organization.getSysId() + "");
							info.setName(organization.getSysName());
							contactInfos.add(info);

							// The parent row is added only when a parent name is present.
							if (!StringUtils.isEmpty(organization.getParentNmae())) {
								info = new ContactInfo();
								info.setType(2);
								info.setCode(organization.getParentOrgCode());
								info.setAuth(organization.getAuth() + "");
								info.setId(organization.getParentId() + "");
								info.setName(organization.getParentNmae());
								contactInfos.add(info);
							}

							info = new ContactInfo();
							info.setType(3);
							info.setCode(organization.getOrgCode());
							info.setAuth(organization.getAuth() + "");
							info.setId(organization.getOrgId() + "");
							orgId = organization.getOrgId();
							info.setName(organization.getOrgName());
							contactInfos.add(info);

							List<Department> subDept = organization.getSubDept();
							StringBuffer sb = new StringBuffer();
							if (subDept != null && subDept.size() != 0) {
								for (int i = 0; i < subDept.size(); i++) {
									Department department = subDept.get(i);
									ContactInfo contact = new ContactInfo();
									contact.setType(4);
									contact.setAuth(department.getAuth());
									contact.setName(department.getNames());
									// 部门id：12412,11212,1132
									String ids = department.getIds();
									// The last id in the path is the department's own id: for
									// "12412,11212,1132" the row id is "1132".
									String[] idss = ids.split(",");
									contact.setId(idss[idss.length - 1]);
									// Each pid is followed by a comma, and the trailing comma is
									// cut below: pids 7 and 9 give "7,9," and then "7,9".
									sb.append(department.getPid() + ",");
									contactInfos.add(contact);
								}
								String str = sb.toString();
								if (!StringUtils.isEmpty(str)) {
									departmentIds = str.substring(0, str.length() - 1);
								}
							}
						}
						LogUtils.log("req", "集合大小organizations.size()=" + organizations.size() + "联系人列表解密完数据=" + deresult + "contactInfos.size==" + contactInfos.size());
						updateListHeight();
					} else {
						ToastUtils.showShort(context, context.getString(R.string.not_data));
						DemoApplication.sessionValid = false;
					}
				} else {
					DemoApplication.sessionValid = false;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On a network failure the lists and views keep their previous contents; only a
				// toast is shown.
				ToastUtils.showShort(context, context.getString(R.string.load_fail));
			}
		});
	}
	
	/**
	 * Because the inner ListView sits inside a header of the outer list, it cannot scroll on its
	 * own. Its height is therefore set to the sum of all row heights plus the dividers between
	 * rows. For example, 3 rows of 60px with a 1px divider give 180 + 1×2 = 182.
	 */
	private void updateListHeight() {
		contactAdapter.setContacts(contactInfos);
		contactAdapter.notifyDataSetChanged();
			int totalHeight = 0;
		for (int i = 0; i < contactInfos.size(); i++) {
			// Passing null as convertView inflates a fresh view for each row just to measure it;
			// these views are not kept.
			View listItem = contactAdapter.getView(i, null, orgListView);
			// A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its natural
			// height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = orgListView.getLayoutParams();

		params.height = totalHeight + (orgListView.getDividerHeight() * (contactInfos.size() - 1));
		orgListView.setLayoutParams(params);
		LogUtils.log("req","contactInfos.size()============="+contactInfos.size());
	}

	@Override
	protected void setUpView() {
		// The popup opens anchored to the title bar when its right-hand area is tapped.
		titleBar.setRightImageResource(R.drawable.icon_01_add_01);
		titleBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.showAt(titleBar);
			}
		});
		LogUtils.log("task1","setUpView方法执行了.........");
		// The account manager's contact list is set to null, and then whatever getContactList
		// returns is handed to setContactsMap. Both steps run before super.setUpView.
		AccountManager.getInstance().setContactList(null);
		setContactsMap(AccountManager.getInstance().getContactList());
		super.setUpView();
		// Runs after super.setUpView, so the base class has finished its setup before the contact
		// list is refreshed.
		refreshContactList();
	}
}
