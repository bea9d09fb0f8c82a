/*
 * Lets the user pick who receives a notice: it shows the user's notice groups in a selectable
 * list, plus entry rows that each open another picker activity. onCreate binds the views and reads
 * the intent flags in initTitleBar. It then starts two asynchronous requests: loadNoticeGroups
 * fills the group list, and loadContacts fetches the user's organizations, keeps the first one in
 * organization and joins its sub-department pids into deptIds. onClick reads those two fields when
 * it launches the next screen, so most organization-based rows do nothing until the contacts
 * response has arrived. One loading dialog spans both requests.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.NoticeGroupAdapter;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.Department;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.UserGroup;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.MyListView;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class SelectNotifyPeopleActivity extends BaseActivity {

	private LinearLayout nextOrgLayout;

	private LinearLayout belongOrgLayout;

	private LinearLayout sysLayout;

	private TextView sysNameText;

	private TextView belongOrgText;

	/**
	 * First organization from the contacts response. It stays null until that response succeeds,
	 * and every click branch that reads it checks for null first.
	 */
	private Organization organization;

	/**
	 * Comma-joined pids of organization's sub-departments. For example, pids 3 and 7 give "3,7".
	 * It stays null when there are no sub-departments or the contacts request has not succeeded.
	 */
	private String deptIds;

	private LinearLayout nextDkDeptLayout;

	private NoticeGroupAdapter adapter;

	private MyListView listView;

	List<UserGroup> userGroups = new ArrayList<UserGroup>();

	private LinearLayout noticeGroupLayout;

	/**
	 * These flags are read from the launching intent in initTitleBar and decide which rows are
	 * shown or hidden.
	 */
	private boolean noticeGroupHidden;

	private LinearLayout contactLayout;

	private LinearLayout nextManagerLayout;

	private boolean showContact;

	private boolean newChatGroupComeIn;

	private boolean addMemberComeIn;

	private String createGroupTitle;

	/**
	 * Created in initTitleBar and shown by loadNoticeGroups. It is dismissed by either callback of
	 * loadContacts, or by the failure callback of loadNoticeGroups.
	 */
	private LoadingDialogHelper loadingDialog;

	/**
	 * Receives every organization parsed from the contacts response, but only index 0 is used.
	 */
	private List<Organization> organizations = new ArrayList<Organization>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_notify_people);
		initTitleBar();
		// initTitleBar must run first. It creates loadingDialog, which loadNoticeGroups shows at
		// once, and it binds the views that both callbacks write to.
		loadNoticeGroups();
		loadContacts();
	}

	private void loadContacts() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", PrefsManager.getInstance().getId());
		// The signature is computed over the plain JSON, before encryption. The encrypted JSON and
		// this signature travel together in a BaseReq, sent as the single query parameter "param".
		String signature = SignUtils.sign(jsonObject);
		RequestParams params = new RequestParams();
		BaseReq req = new BaseReq();
		req.setParams(CryptoUtils.encrypt(jsonObject.toJSONString()));
		req.setSignature(signature);
		params.addQueryStringParameter("param", req.toJsonString());
		NoticeHttp.post("http://notice-api.example:81/ens/api/contacts/homepage", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> res) {
						// The dialog is dismissed before any checks, so it closes even when the
						// status below rejects the response.
						loadingDialog.dismiss();
						String data = res.result;
						LogUtils.log("req", "联系人列表==" + data);
						JSONObject result = JSONObject.parseObject(data);
						String datas = result.getString("data");
						// The status must be the string "0" and data must be non-empty. Otherwise
						// the labels stay as they are, and organization and deptIds remain null.
						if (!"0".equals(result.getString("status")) || StringUtils.isEmpty(datas)) {
							return;
						}
						// The data field is encrypted, so it is decrypted before being parsed as
						// an Organization array.
						String strDecode = CryptoUtils.decrypt(datas);
						organizations.addAll(JSON.parseArray(strDecode, Organization.class));
						if(organizations==null||organizations.size()==0)return;
						organization = organizations.get(0);
						sysNameText.setText(organization.getSysName());
						belongOrgText.setText(organization.getOrgName());
						List<Department> depts = organization.getSubDept();
						StringBuffer buffer = new StringBuffer();
						if(depts==null||depts.size()==0){
							return;
						}else{
							// Each department appends its pid followed by a comma. For pids 3 and
							// 7 the buffer becomes "3,7,", and the substring below drops the last
							// character to give "3,7".
							for (int i = 0; i < depts.size(); i++) {
								Department dept = depts.get(i);
								String[] idss = dept.getIds().split(",");
								buffer.append(dept.getPid()+",");
							}
							String s = buffer.toString();
							if(!StringUtils.isEmpty(s)){
								deptIds = s.substring(0,s.length()-1);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the labels, organization and deptIds keep their previous
						// values.
						ToastUtils.showShort(context, getString(R.string.load_fail));
						loadingDialog.dismiss();
					}
				});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		loadingDialog = new LoadingDialogHelper();
    	// Defaults when an extra is absent: the notice group section is shown, the contact row is
    	// made visible, and the add-member and new-chat-group modes are off.
    	noticeGroupHidden = getIntent().getBooleanExtra("notShowNoticeGroup", false);
    	showContact = getIntent().getBooleanExtra("isShowContact",true);
    	createGroupTitle = this.getIntent().getStringExtra("createGroup");
        addMemberComeIn = getIntent().getBooleanExtra("addMemberComein",false);
    	newChatGroupComeIn = getIntent().getBooleanExtra("clickNewChatGroupComeIn",false);
    	// The createGroup extra replaces the default title only when it is non-empty.
    	if(!StringUtils.isEmpty(createGroupTitle)){
    		titleBar.setTitle(createGroupTitle);
    	}else{
    		titleBar.setTitle("选择通知人");
    	}
		// Registers this activity in the static activities list held by AddReceiverActivity.
		AddReceiverActivity.activities.add(this);
		nextDkDeptLayout = (LinearLayout) findViewById(R.id.select_notify_next_dk_dept_rl);
		nextOrgLayout = (LinearLayout) findViewById(R.id.select_notify_next_org_rl);
		belongOrgLayout = (LinearLayout) findViewById(R.id.select_notify_belong_org_rl);
		sysLayout = (LinearLayout) findViewById(R.id.select_notify_sys_rl);
		contactLayout = (LinearLayout) findViewById(R.id.select_notify_contact_ll);
		nextManagerLayout = (LinearLayout) findViewById(R.id.select_notify_next_manager_ll);
		sysNameText = (TextView) findViewById(R.id.select_notify_sys_name_tv);
		belongOrgText = (TextView) findViewById(R.id.select_notify_belong_org_tv);
		noticeGroupLayout = (LinearLayout) findViewById(R.id.select_notice_group_ll);
		// The six entry rows all route their clicks to onClick. Notice group picking goes through
		// the adapter, which is put in select mode.
		nextDkDeptLayout.setOnClickListener(this);
		nextOrgLayout.setOnClickListener(this);
		belongOrgLayout.setOnClickListener(this);
		sysLayout.setOnClickListener(this);
		contactLayout.setOnClickListener(this);
		nextManagerLayout.setOnClickListener(this);
		adapter = new NoticeGroupAdapter(this);
		adapter.setSelectMode(true);
		listView = (MyListView) findViewById(R.id.select_notice_list);
		listView.setAdapter(adapter);

		if(noticeGroupHidden){
			noticeGroupLayout.setVisibility(View.GONE);
		}
		// When showContact is false, the contact row keeps whatever visibility the layout gives
		// it.
		if(showContact){
			contactLayout.setVisibility(View.VISIBLE);
		}
        // The add-member mode hides only three rows; the belonging-organization and manager rows
        // stay.
        if(addMemberComeIn){
            nextDkDeptLayout.setVisibility(View.GONE);
        	nextOrgLayout.setVisibility(View.GONE);
        	sysLayout.setVisibility(View.GONE);
        }
        LogUtils.log("notice","clickNewChatGroupComeIn="+newChatGroupComeIn);
        // When entered from a new chat group, the five rows are hidden only if sessionValid is
        // false; otherwise xiaomiEnabled must also be true for them to stay. For example,
        // xiaomiEnabled false with sessionValid true shows them here but hides them in the other
        // branch. Nothing below re-shows a row hidden earlier.
        if(newChatGroupComeIn) {
            if (!DemoApplication.sessionValid) {
                nextDkDeptLayout.setVisibility(View.GONE);
                nextOrgLayout.setVisibility(View.GONE);
                belongOrgLayout.setVisibility(View.GONE);
                sysLayout.setVisibility(View.GONE);
                nextManagerLayout.setVisibility(View.GONE);
            }
        }else {
            if (!DemoApplication.xiaomiEnabled || !DemoApplication.sessionValid) {
                nextDkDeptLayout.setVisibility(View.GONE);
                nextOrgLayout.setVisibility(View.GONE);
                belongOrgLayout.setVisibility(View.GONE);
                sysLayout.setVisibility(View.GONE);
                nextManagerLayout.setVisibility(View.GONE);
            }
        }
	}

	private void loadNoticeGroups() {
		loadingDialog.show(context, null);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
		// The timestamp makes each request's query string different from the last.
		params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
		NoticeHttp.get("http://notice-api.example:81/ens/contacts/usergroup/open/grouplist", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> res) {
						try {
							// The list is cleared before filling, so it reflects only the latest
							// response. If parsing throws, the exception is ignored and the
							// adapter is not updated.
							userGroups.clear();
							if (StringUtils.isNotEmpty(res.result)) {
								userGroups.addAll(UserGroup.jsonToArray(res.result));
							}
							LogUtils.log("task1",
									"通知群列表大小==" + userGroups.size());
							// Success does not dismiss the dialog; the contacts callback does.
							adapter.setGroups(userGroups);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure shows the server message as well as a toast, then closes the
						// dialog.
						MessageUtils.showMessage(context, msg);
						ToastUtils.showShort(context, "通知群加载失败");
						loadingDialog.dismiss();
					}

					@Override
					public void onCancelled() {
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.select_notify_next_dk_dept_rl:
			Intent intent = new Intent(context, SelectDKDeptActivity.class);
			// deptIds is passed as is, so it may be null if contacts have not loaded yet.
			intent.putExtra("id", deptIds);
			startActivity(intent);
			break;
		case R.id.select_notify_next_org_rl:
			// A tap before the contacts response arrives is ignored.
			if (organization == null) break;
			Intent intent1 = new Intent(context, NextOrgActivity.class);
			intent1.putExtra("id", organization.getId());
			intent1.putExtra("parameter", organization);
			intent1.putExtra("isManage",false);//是否是我管理的组织
			startActivity(intent1);
			break;
		case R.id.select_notify_belong_org_rl:
			if (organization == null) break;
			Intent intent2 = new Intent(context, SelectQiyeActivity.class);
			// The next screen receives a new Organization carrying only orgId as its id and
			// orgName as its name.
			Organization organization2 = new Organization();
			organization2.setId(organization.getOrgId());
			organization2.setName(organization.getOrgName());
			intent2.putExtra("parameter",organization2);
			intent2.putExtra("notShowTopSearchAndFilter",true);
			startActivity(intent2);
			break;
		case R.id.select_notify_sys_rl:
			if (organization == null) break;
			Intent intent3 = new Intent(context,SysLookActivity.class);
			intent3.putExtra("id",organization.getSysCode());
			intent3.putExtra("sysName",organization.getSysName());
			intent3.putExtra("notShowSearch",true);
			intent3.putExtra("isNextOrgActivity",true);
			startActivity(intent3);
			break;
		case R.id.select_notify_contact_ll:
			Intent notifyIntent = new Intent(context,SelectFriendMemberActivity.class);
			startActivity(notifyIntent);
			break;
		case R.id.select_notify_next_manager_ll:
			if (organization == null) break;
			Intent intent4 = new Intent(context,SelectNextManagerActivity.class);
			intent4.putExtra("organId",organization.getOrgId());
			startActivity(intent4);
		default:
			break;
		}
	}
}
