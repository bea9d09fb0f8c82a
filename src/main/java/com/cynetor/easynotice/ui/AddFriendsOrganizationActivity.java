/*
 * Shows one organization: its sub-organizations, its members, a breadcrumb of the levels visited
 * and, when the admin flag is 1, controls to add members or departments, delete the unit, change
 * its parent and edit its details. The Organization in the "parameter" extra becomes the current
 * node. Moving between levels goes through an app-private broadcast whose receiver swaps that
 * node, trims or extends navigationStack and reloads both lists. Each server call is an
 * asynchronous HTTP request whose callback rewrites shared fields such as organization, members or
 * subOrganizations and then refreshes the matching adapter.
 */
package com.cynetor.easynotice.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.AddFriendsAdapter;
import com.cynetor.easynotice.adapter.OrganizationListAdapter2;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.utils.CollectionUtils;
import com.cynetor.easynotice.widget.MyListView;
import com.cynetor.easynotice.widget.dialog.IconText;
import com.cynetor.easynotice.widget.dialog.TitlePopupWindow;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsOrganizationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Current node; replaced by the navigation broadcast and by reloadOrganization, and read by
	 * every request builder for its id and admin flag.
	 */
	Organization organization;
	
	OrganizationListAdapter2 organizationAdapter;

	MyListView organizationList;

	private TitlePopupWindow popupMenu;

	/** 是否是管理员模式 */
	static boolean isManage = false;
	
	
	/** 搜索输入框 */
	EditText searchInput;
	
	/** 导航中被点击的层级，-1 表示进入了新的组织 */
	public static int navigationLevel = -1;
	
	TextView infoText;

	/** 部门导航层次 的容器 */
	LinearLayout navLayout;

	/** 用于接收组织部门导航层次发生变化的广播 */
	BroadcastReceiver navChangedReceiver;
	
	/** 组织管理员菜单 **/
	LinearLayout operationLayout;
	/** 上级组织 **/
	TextView parentOrgText;
	LinearLayout parentOrgLayout;
	
	private static final int REQUEST_SUB_ORGANIZATION = 2;
	/** 请求 编辑组织资料 */
	private static final int REQUEST_EDIT_ORGANIZATION = 3;
	public static final int REQUEST_MEMBER_DETAIL = 4;
	private static final int REQUEST_MOVE_ORGANIZATION = 5;
	
	private static final int REQUEST_IMPORT_MEMBERS = 6;
	private static final int REQUEST_EXPORT_MEMBERS = 7;
	/** 选择成员 */
	public static final int REQUEST_SELECT_MEMBERS = 8;
	public static final int MSG_ORGANIZATION_LOADED = 111;
	public static final int MSG_MEMBERS_LOADED = 112;
	public static final int MSG_PARENT_CHANGED = 113;

	/** 日志 标识 */
	private static final String LOG_TAG = AddFriendsOrganizationActivity.class.getName();
	
	private MyListView memberList = null;
	
	private ProgressDialog progressDialog;

	private int pageIndex = 1;

	/** 存储 团队成员 */
	List<UserOrganization> members = new ArrayList<>();
	
	/** 新建部门 **/
	private static final int REQUEST_ADD_DEPARTMENT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		
		// The order below matters: initTitleBar looks up most views and creates the progress
		// dialog, so it must run before the navigation, permission and list setup that use those
		// views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_organization);

		// onStart posts a parent change whenever this shared field is non-null, so clearing it
		// here keeps a leftover selection from triggering one for this organization.
		DemoApplication.currentOrganization = null;
		
		organization = (Organization) getIntent().getSerializableExtra("parameter");
		isManage = getIntent().getBooleanExtra("isManage", false);
		// Reset to -1 so that the first refreshNavigation pushes the incoming organization as the
		// bottom breadcrumb entry rather than trimming the stack.
		navigationLevel = -1;
		// Without the manage flag the admin flag is forced to 0, which hides the title-bar menu
		// and operation bar and sends adminAuth=0 on every list request.
		if(!isManage){
			organization.setAuth(0);
		}
		
		initTitleBar();
		
		bindClickListeners();
		
		initMemberList();
		
		refreshNavigation();
		
		refreshPermissionViews();
		
		organizationAdapter = new OrganizationListAdapter2(this);
				
		organizationList.setAdapter(organizationAdapter);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_orgzniztion_nav_changed");
		// Handles both breadcrumb clicks and deletion: the extra "type" is the level to return to,
		// and a missing or -1 value pushes the received organization as a new level.
		navChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				organization = (Organization) intent.getSerializableExtra("parameter");
				navigationLevel = intent.getIntExtra("type", -1);
				refreshNavigation();
				loadSubOrganizations();
				loadMembers();
				refreshPermissionViews();
			}
		};
		// From API 33 the receiver is registered as not exported; the senders in this class set
		// the package name, so their broadcasts still reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(navChangedReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(navChangedReceiver, intentFilter);
		}
		
	}
	
	/**
	 * Shows admin controls only when the admin flag is exactly 1; the parent-organization row is
	 * shown only for a top-level unit (no parent) and is hidden in every other case.
	 */
	void refreshPermissionViews(){
		parentOrgLayout.setVisibility(View.GONE);
		if (organization.getAuth() == 1) {
			titleBar.getRightLayout().setVisibility(View.VISIBLE);
			operationLayout.setVisibility(View.VISIBLE);
			if(organization.getParent() == null){
				parentOrgLayout.setVisibility(View.VISIBLE);
			}else{
				parentOrgLayout.setVisibility(View.GONE);
			}
		}else{
			titleBar.getRightLayout().setVisibility(View.GONE);
			operationLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Breadcrumb path from the first organization opened (index 0) to the current one (last
	 * index); the index of an entry is the level carried in navigation broadcasts.
	 */
	public List<Organization> navigationStack = new ArrayList<>();
	
	/** 刷新组织层次 */
	private void refreshNavigation(){
		navLayout.removeAllViews();

		LinearLayout.MarginLayoutParams params = new LinearLayout.MarginLayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		
		navLayout.setVisibility(View.GONE);
		
		// Trims everything above the clicked level: with stack [A, B, C] and level 0, indices 2
		// then 1 are removed, leaving [A]. A level of -1 instead appends the current organization.
		if(navigationLevel != -1){
			for(int i=navigationStack.size()-1;i>navigationLevel;i--){
				navigationStack.remove(i);
			}
		}else{
			navigationStack.add(organization);
		}
		
		if(CollectionUtils.isCollectionNotEmpty(navigationStack)){
			// A single entry needs no breadcrumb, so the bar stays hidden until at least two
			// levels exist.
			if(navigationStack.size() == 1){
				navLayout.setVisibility(View.GONE);
			}else{
				navLayout.setVisibility(View.VISIBLE);
				for (int i=0;i<navigationStack.size();i++) {
					final Organization navOrganization = navigationStack.get(i);
					View itemView = LayoutInflater.from(getBaseContext()).inflate(R.layout.organiztion_nav_item, null);
					TextView name = (TextView) itemView.findViewById(R.id.tv_name);
					TextView right = (TextView) itemView.findViewById(R.id.tv_right);
					// Entries are matched by id; the current organization's entry hides its
					// trailing separator view.
					if (navOrganization.getId().equals(organization.getId())) {
						right.setVisibility(View.GONE);
					} else {
						right.setVisibility(View.VISIBLE);
					}
					name.setText(navOrganization.getName());
					// Copied into a final local so the click listener carries this entry's index
					// as the target level.
					final int level = i;
					name.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent("action_orgzniztion_nav_changed");
							intent.setPackage(getPackageName());
							intent.putExtra("id", navOrganization.getId());
			    			intent.putExtra("parameter", navOrganization);
			    			intent.putExtra("type", level);
		    				sendBroadcast(intent);
						}
					});
					navLayout.addView(itemView, params);
				}
			}
		}
		
	}

	@Override
	public void onReady() {
		super.onReady();
		loadSubOrganizations();
	}

	/**
	 * Fetches the direct children of the current organization for this user; the admin flag
	 * decides whether admin visibility is requested.
	 */
	public void loadSubOrganizations() {
		
		if(organization.getParent() != null){
			parentOrgText.setText(organization.getParent().getName());
		}
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("parentId", ""+organization.getId());
		params.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
		// The timestamp makes every request URL distinct; the other requests in this class add it
		// too.
		params.addQueryStringParameter("temp_currentTimeMillis", ""+System.currentTimeMillis());
		params.addQueryStringParameter("adminAuth", organization.getAuth()==1?"1":"0");
		
		NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/getorglist", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Cleared first so an empty response leaves an empty list; a non-empty one is
					// parsed into a new list that replaces the field.
					subOrganizations.clear();
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						subOrganizations = Organization.jsonToArray(responseInfo.result,
								organization.getAuth());
					}
					organizationAdapter.setOrganizations(subOrganizations);
					organizationAdapter.notifyDataSetChanged();
					// Height is recomputed after each load so the list shows all rows inside its
					// scrolling parent.
					adjustOrganizationListHeight();
				} catch (Exception e) {
					Log.e(LOG_TAG, "JSONException", e);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
                Log.e(LOG_TAG, s, e);
                MessageUtils.showMessage(context, s);
			}

			@Override
			public void onCancelled() {
			}
		});
	}
	
	/** 根据内容 自动调节 组织列表高度 */
	private void adjustOrganizationListHeight(){
		// measure(0, 0) measures each row with an unspecified size. Example: three rows of 50 px
		// with a 2 px divider give 150 + 2 × 2 = 154 px.
		int totalHeight = 0;
        for (int i = 0; i < subOrganizations.size(); i++) {
            View listItem = organizationAdapter.getView(i, null, organizationList);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = organizationList.getLayoutParams();
        params.height = totalHeight + (organizationList.getDividerHeight() * (subOrganizations.size() - 1));
        organizationList.setLayoutParams(params);
	}
	
	/** 根据内容 自动调节 组织成员列表高度 */
	private void adjustMemberListHeight(){
		// Sums every row, adds the last row's height once more and counts one divider per row.
		// Example: three rows of 60 px with a 1 px divider give 180 + 60 + 3 = 243 px.
		int totalHeight = 0;
        for (int i = 0; i < members.size(); i++) {
            View listItem = memberAdapter.getView(i, null, memberList);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
            if(i == members.size()-1){
            	totalHeight += listItem.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = memberList.getLayoutParams();
        params.height = totalHeight + (memberList.getDividerHeight() * (members.size()));
        memberList.setLayoutParams(params);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 组织下级部门 列表 */
	List<Organization> subOrganizations = new ArrayList<>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate; the receiver lives for the whole activity
		// lifetime.
		unregisterReceiver(navChangedReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_update_parent_org: // 更改上级
			// Started without a result; the selected parent is applied in onStart, which posts the
			// change whenever the shared current organization field is non-null.
			Intent intent = new Intent(context, SelectOrganizationsActivity.class);
			intent.putExtra("parameter", "");
			intent.putExtra("object", organization);
			startActivity(intent);
			break;
		case R.id.tv_add_member:
			Intent intent4 = new Intent(context, SelectAllUserActivity.class);
			intent4.putExtra("parameter", organization);
			// Returns a map of selected users, handled in onActivityResult.
			startActivityForResult(intent4, REQUEST_SELECT_MEMBERS);
			break;
		case R.id.tv_add_department:
			Intent intent3 = new Intent(this, AddDepartmentActivity.class);
			intent3.putExtra("parameter", organization);
			startActivityForResult(intent3, REQUEST_ADD_DEPARTMENT);
			break;
		case R.id.tv_del_department:
			showDeleteConfirm();
			break;
		default:
			break;
		}
	}

	
	/**
	 * The popup holds a single item, added in initPopupMenu, so position 0 is the only one acted
	 * on.
	 */
	private TitlePopupWindow.OnPopupItemClickListener popupItemListener = new TitlePopupWindow.OnPopupItemClickListener() {
		@Override
		public void onItemClick(IconText item, int position) {
			switch (position) {
			case 0:
				Intent intent = new Intent(AddFriendsOrganizationActivity.this, EditOrganizationActivity.class);
				intent.putExtra("parameter", organization);
				startActivityForResult(intent, REQUEST_EDIT_ORGANIZATION);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleBar.setTitle(organization.getName());
		
		// Only a top-level unit shows its secrecy mode: secretType 0 adds the 保密 suffix, any other
		// value the 公开 suffix.
		if(organization.getParent() == null){
			if(organization.getSecretType() == 0){
				titleBar.setTitle(organization.getName()+"(保密)");
			}else{
				titleBar.setTitle(organization.getName()+"(公开)");
			}
		}
		
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.showAt(titleBar);
			}
		});

		if(organization.getAuth() != 1){
			titleBar.getRightLayout().setVisibility(View.GONE);
		}else{
			titleBar.getRightLayout().setVisibility(View.VISIBLE);
		}
		
		organizationList = (MyListView) findViewById(R.id.list);
		
		initPopupMenu();
		
		searchInput = (EditText)findViewById(R.id.query);
		searchInput.addTextChangedListener(new SearchTextWatcher());
		
		navLayout = (LinearLayout) findViewById(R.id.ll_organization_nav);
		
		parentOrgText = (TextView) findViewById(R.id.tv_parent_org);
		
		if(organization.getParent() != null){
			parentOrgText.setText(organization.getParent().getName());
		}
		
		operationLayout = (LinearLayout) findViewById(R.id.ll_op);
		
		parentOrgLayout = (LinearLayout) findViewById(R.id.ll_parent_org);
		
		// Created here so that loadMembers, first called from onStart, can show it.
		progressDialog = new ProgressDialog(this);
	}

	protected void bindClickListeners() {
		findViewById(R.id.tv_update_parent_org).setOnClickListener(this);
		findViewById(R.id.tv_add_department).setOnClickListener(this);
		findViewById(R.id.tv_del_department).setOnClickListener(this);
		findViewById(R.id.tv_add_member).setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_EDIT_ORGANIZATION:
				// The new name from the edit screen is set directly, without the secrecy suffix
				// that initTitleBar adds for top-level units.
				titleBar.setTitle(data.getStringExtra("data"));
				reloadOrganization();
				break;
			case REQUEST_SELECT_MEMBERS:
				// Only the keys are used; each key is a user id and gets its own join request, so
				// N selected users cause N posts and up to N member reloads.
				Map<String, String> SelectedSourceDataMap = (Map<String, String>) data.getSerializableExtra("SelectedSourceDataMap");
				if(SelectedSourceDataMap != null && !SelectedSourceDataMap.isEmpty()
						&& SelectedSourceDataMap.size() > 0){
					for (Map.Entry<String, String> kv : SelectedSourceDataMap.entrySet()) {
						String userId = kv.getKey();
						addMember(userId);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/** 重新加载组织资料 */
	public void reloadOrganization(){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("organizationId", ""+organization.getId());
		params.addQueryStringParameter("temp_currentTimeMillis", ""+System.currentTimeMillis());
		NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/getOrganizationById", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// The admin flag is carried over from the old object because it is passed into
					// the parser instead of being read from the response.
					organization = Organization.jsonToOrganization(responseInfo.result, organization.getAuth());
				} catch (Exception e) {
					Log.e(LOG_TAG, "JSONException", e);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
                Log.e(LOG_TAG, s, e);
			}

			@Override
			public void onCancelled() {
			}
		});
	}
	
	/** 向组织中增加成员
	 * @param userId */
	public void addMember(String userId){
		// Body parameters are sent as UTF-8; joinType is always "0" for members added here.
		RequestParams params = new RequestParams("utf-8");
		params.addBodyParameter("orgPartId", ""+organization.getId());
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("temp_currentTimeMillis", ""+System.currentTimeMillis());
		params.addBodyParameter("joinType", "0");
		NoticeHttp.post("http://notice-server.example:81/ens/contacts/organization/open/joinOrg", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Success is signalled only by a body of exactly "200"; any other body is
					// shown to the user in the toast.
					if("200".equals(responseInfo.result)){
						loadMembers();
					}else{
						ToastUtils.showShort(context, "加入组织失败！"+responseInfo.result);
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "JSONException", e);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
                Log.e(LOG_TAG, s, e);
                MessageUtils.showMessage(context, s);
			}

			@Override
			public void onCancelled() {
			}
		});
	}

	/** 初始化 标题栏弹出菜单*/
	private void initPopupMenu() {
		popupMenu = new TitlePopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
		popupMenu.setOnItemClickListener(popupItemListener);
		popupMenu.addItem(new IconText(this, "组织信息维护"));
	}
	
	@Override
	protected void onStart() {
		// Both lists are reloaded every time the activity becomes visible again, so changes made
		// in child screens show up on return.
		super.onStart();
		loadSubOrganizations();
		loadMembers();
		// A non-null shared organization is taken as a pending parent choice and posted as the new
		// parent of the current unit.
		if(DemoApplication.currentOrganization != null){
			changeParentOrganization();
		}
	}
	
	private void showDeleteConfirm(){
		
		new AlertDialog.Builder(context)
		.setTitle("删除")
		.setMessage("确定要删除单位["+organization.getName()+"]以及其下的成员吗?")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes the current node; the server removes its members as well, as the message
				// warns.
				deleteOrganization(organization);
			}
		})
		.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
		
	}
	
	private void deleteOrganization(final Organization org){

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("organizationId", ""+org.getId());
		params.addQueryStringParameter("temp_currentTimeMillis", ""+System.currentTimeMillis());
		NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/deleteOrg", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if(!"200".equals(responseInfo.result)){
						ToastUtils.showShort(context, "删除单位失败！"+responseInfo.result);
						return;
					}
					// On success the view moves one level up. Example: stack [A, B] gives navLevel
					// 1, so A is broadcast with type 0 and the receiver trims the stack to [A].
					// With only one level the activity closes.
					int navLevel = navigationStack.size()-1;
					if(navLevel>0){
						Intent intent = new Intent("action_orgzniztion_nav_changed");
						intent.setPackage(getPackageName());
						intent.putExtra("id", navigationStack.get(navLevel-1).getId());
		    			intent.putExtra("parameter", navigationStack.get(navLevel-1));
		    			intent.putExtra("type", navLevel-1);
	    				sendBroadcast(intent);
					}else{
						finish();
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "JSONException", e);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
                Log.e(LOG_TAG, s, e);
                MessageUtils.showMessage(context, s);
			}

			@Override
			public void onCancelled() {
			}
		});
	
	}
	
	public void changeParentOrganization(){

		RequestParams params = new RequestParams("utf-8");
		params.addBodyParameter("organizationId", ""+organization.getId());
		// Reads the shared selection without a null check, so this must only run while it is set,
		// as onStart ensures.
		params.addBodyParameter("parentId", ""+DemoApplication.currentOrganization.getId());
		params.addBodyParameter("temp_currentTimeMillis", ""+System.currentTimeMillis());
		params.addBodyParameter("joinType", ""+DemoApplication.maxCount);
		NoticeHttp.post("http://notice-server.example:81/ens/contacts/organization/open/orgJoinOrg", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if("200".equals(responseInfo.result)){
						parentOrgText.setText(DemoApplication.currentOrganization.getName());
						// Cleared only on success, so after a failure the same change is posted
						// again at the next onStart.
						DemoApplication.currentOrganization = null;
						ToastUtils.showShort(context, "更改上级单位成功！");
					}else{
						ToastUtils.showShort(context, "更改上级单位失败！"+responseInfo.result);
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "JSONException", e);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
                Log.e(LOG_TAG, s, e);
                MessageUtils.showMessage(context, s);
			}

			@Override
			public void onCancelled() {
			}
		});
	}
	
	/**
	 * Must run before loadMembers, whose callback uses memberAdapter and memberList.
	 */
	protected void initMemberList() {
		memberAdapter = new AddFriendsAdapter(this);
		memberList = (MyListView) findViewById(R.id.member_list);
		memberList.setAdapter(memberAdapter);
	}

	AddFriendsAdapter memberAdapter;

	public void loadMembers() {
		
		RequestParams params = new RequestParams();
		// A non-empty search box adds a filter of the form
		// {"groupOp":"AND","rules":[{"field":"username","op":"cn","data":text}]}.
		if (StringUtils.isNotEmpty(searchInput.getText().toString())) {
			try {
				JSONObject filter = new JSONObject();
				JSONArray rules = new JSONArray();
				JSONObject o = new JSONObject();
				o.put("field", "username");
				o.put("op", "cn");
				o.put("data", searchInput.getText().toString());
				rules.put(o);
				filter.put("groupOp", "AND");
				filter.put("rules", rules);
				params.addQueryStringParameter("filters", filter.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// One page of up to 10000 rows is requested, so all matching members arrive in a single
		// response.
		params.addQueryStringParameter("pageNum", "1");
		params.addQueryStringParameter("rows", "10000");
		params.addQueryStringParameter("organizationIds", ""+organization.getId());
		params.addQueryStringParameter("temp_currentTimeMillis", ""+System.currentTimeMillis());
        params.addQueryStringParameter("adminAuth", organization.getAuth()==1?"1":"0");
        progressDialog.setMessage("数据加载中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog is cancelled in each of the three callbacks, so it closes whether the request
        // succeeds, fails or is cancelled.
        progressDialog.show();
        NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/jsonmemberlist", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// The same members list is cleared and refilled in place, then handed to the
					// adapter again.
					members.clear();
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						List<UserOrganization> items = new ArrayList<>();
						if(StringUtils.isNotEmpty(responseInfo.result))
							items = UserOrganization.jsonToObject(responseInfo.result);
						members.addAll(items);
					}
					memberAdapter.setUserOrganizations(members);
					memberAdapter.notifyDataSetChanged();
					adjustMemberListHeight();
				} catch (Exception e) {
					Log.e(LOG_TAG, "JSONException", e);
				}finally{
					progressDialog.cancel();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
                Log.e(LOG_TAG, s, e);
                progressDialog.cancel();
			}

			@Override
			public void onCancelled() {
				progressDialog.cancel();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	
	/**
	 * Reloads members on each text change, so typing "abc" sends three requests, each filtered by
	 * the text at that moment.
	 */
	class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        	loadMembers();
		}
	}
	
}
