/*
 * An Android screen that shows one organization system and its direct sub-organizations. It reads
 * the system code, organization id and flags from the launching intent, posts a signed and
 * encrypted request for the system, and fills a header and a list from the reply. Tapping a
 * sub-organization opens this same screen for that entry, so screens stack one per level. The
 * search bar asks for members of the intent's organization and swaps the organization list for a
 * result list. onCreate runs initTitleBar before loadSysInfo because the request needs the sysCode
 * read there.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.OrgListAdapter;
import com.cynetor.easynotice.adapter.UserOrganAdapter;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.SysRoot;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

//系统查看
public class SysLookActivity extends BaseActivity {
	private RelativeLayout belongOrgLayout;
	private TextView searchButton;
	private EditText searchEdit;
	private ListView orgListView;
	/**
	 * True while member results are shown; the search button reads it to decide between running a
	 * search and cancelling one.
	 */
	boolean isSearching;
	private View searchBar;
	private TextView sysNameText;
	private TextView sysOrgNameText;
	private ListView memberSearchListView;
	/**
	 * Set from the reply's user id once the system loads.
	 */
	private Long userId;
	/**
	 * Null until loadSysInfo gets a successful, non-empty reply; showSysInfo and the header-row
	 * click both read it.
	 */
	private SysRoot sysRoot;
	/**
	 * Taken from the "organId" extra; used as the scope of the member search.
	 */
	private String organizationId;
	private String sysCode;
	/**
	 * When true, this screen joins AddReceiverActivity.activities and passes the flow flags on to
	 * each child screen it opens.
	 */
	private boolean isNextOrgActivity;
	private LoadingDialogHelper loadingDialog;
	/**
	 * Backs the sub-organization list; cleared at the start of each successful reply so reloads
	 * don't duplicate rows.
	 */
	private List<Organization> organizations = new ArrayList<>();
	private OrgListAdapter organAdapter;
	private String sysName;
	/**
	 * Backs the member search results; cleared on each successful search reply.
	 */
	private List<UserOrganization> userOrganizations = new ArrayList<>();
	private boolean notShowSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sys_look);
		initTitleBar();

		loadSysInfo();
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
	protected void initTitleBar() {
		super.initTitleBar();
		// All intent extras are read here, before loadSysInfo sends sysCode.
		sysCode = getIntent().getStringExtra("id");
		organizationId = getIntent().getStringExtra("organId");
		sysName = getIntent().getStringExtra("sysName");
		notShowSearch = getIntent().getBooleanExtra("notShowSearch", false);
		isNextOrgActivity= getIntent().getBooleanExtra("isNextOrgActivity",false);
		if (!StringUtils.isEmpty(sysName)) {
			titleBar.setTitle(sysName);
		} else {
			titleBar.setTitle("系统查看");
		}

		if (isNextOrgActivity) {

			// Adds this instance to a static list held by AddReceiverActivity.
			AddReceiverActivity.activities.add(SysLookActivity.this);
		}
		searchBar = findViewById(R.id.include_ease_search_bar);
		// Child screens opened in the flow get notShowSearch set, so only the top screen shows the
		// search bar.
		if (notShowSearch) {
			searchBar.setVisibility(View.GONE);
		}

		searchButton= (TextView) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);

		searchEdit = (EditText) findViewById(R.id.query);
		searchEdit.setHint("搜索用户名、手机号");


		orgListView = (ListView) findViewById(R.id.sys_look_lv);
		orgListView.setVisibility(View.VISIBLE);
		memberSearchListView = (ListView) findViewById(R.id.member_search_lv);


		/** 初始化含有创建满信息入的头部布局 */
		View headerView = View.inflate(this, R.layout.listview_sys_look_header, null);
		sysNameText = (TextView) headerView.findViewById(R.id.sys_name_tv);
		sysOrgNameText = (TextView) headerView.findViewById(R.id.sys_org_name_tv);
		belongOrgLayout = (RelativeLayout) headerView.findViewById(R.id.sys_belong_org_rl);
		belongOrgLayout.setOnClickListener(this);

		// Passing false makes the header non-selectable, but it still takes list position 0.
		orgListView.addHeaderView(headerView, null, false);
		orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shifts past the header: tapping the first sub-organization gives position 1,
				// which maps to index 0.
				Organization organization = organizations.get(position - 1);
				Intent intent = new Intent(context, SysLookActivity.class);
				intent.putExtra("id", organization.getSysCode());
				intent.putExtra("organId", String.valueOf(organization.getId()));
				// Passes both flags on, so the child hides its search bar and stays in the same
				// flow.
				if (isNextOrgActivity) {
					intent.putExtra("notShowSearch", true);
					intent.putExtra("isNextOrgActivity", true);
				}

				startActivity(intent);
			}
		});
	}


	/**
	 * Builds {"code": sysCode}, signs the plain JSON, encrypts it, wraps both in a BaseReq and
	 * sends it as the query parameter "param". A reply with status "0" and non-empty data is
	 * decrypted and parsed into a SysRoot.
	 */
	private void loadSysInfo() {
		loadingDialog = LoadingDialogHelper.newInstance();
		loadingDialog.show(this, null);
		JSONObject jsonObject = new JSONObject();
		Log.i("req", "sysCode="+sysCode);
		jsonObject.put("code", sysCode);
		String sign = SignUtils.sign(jsonObject);
		RequestParams params = new RequestParams();
		BaseReq baseReq = new BaseReq();
		baseReq.setParams(CryptoUtils.encrypt(jsonObject.toJSONString()));
		baseReq.setSignature(sign);

		params.addQueryStringParameter("param", baseReq.toJsonString());
		Log.i("req", "jsonString=" + baseReq.toJsonString());
		NoticeHttp.post("http://api.example:81/ens/api/organization/queryOrganByCode", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> objectResponseInfo) {

						loadingDialog.dismiss();
						organizations.clear();
						String result = objectResponseInfo.result;
						Log.i("req", "加入组织==" + objectResponseInfo.result);
						JSONObject responseCommonObj = JSONObject.parseObject(result);
						String data = responseCommonObj.getString("data");
						String status = responseCommonObj.getString("status");
						// Any status other than "0", or empty data, only shows the no-data toast
						// and leaves the header and list unfilled.
						if ("0".equals(status)) {
							if (!StringUtils.isEmpty(data)) {
								String utf8Date = CryptoUtils.decrypt(data);
								sysRoot = JSON.parseObject(utf8Date, SysRoot.class);
								if(sysRoot!=null) {
                                    userId = sysRoot.getUser_id();
                                }
								// A null or empty sub-system list leaves organizations empty, but
								// the header is still shown.
								if (sysRoot.getSubSys()==null||sysRoot.getSubSys().size() == 0) {
								} else {
									organizations.addAll(sysRoot.getSubSys());
								}
								showSysInfo();
							} else {
								ToastUtils.showShort(context, getString(R.string.not_data));
							}
						} else {
							ToastUtils.showShort(context, getString(R.string.not_data));
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// The dialog is dismissed on both paths, so a failure never leaves it
						// open.
						loadingDialog.dismiss();
						ToastUtils.showShort(context, getString(R.string.load_fail));
					}
				});
	}

	/**
	 * Builds a new adapter on each call instead of refreshing the old one.
	 */
	protected void showSysInfo() {
		sysNameText.setText(sysRoot.getSys_name());
		sysOrgNameText.setText(sysRoot.getName());

		organAdapter = new OrgListAdapter(context);
		organAdapter.setOrganizations(organizations);
		orgListView.setAdapter(organAdapter);
	}

	/**
	 * Uses the same sign-then-encrypt envelope as loadSysInfo, with the organization id and
	 * keyword as the payload.
	 */
	private void search(String keyWord) {

		// Reuses the dialog made in loadSysInfo, so this needs loadSysInfo to have run first.
		loadingDialog.show(this, null);

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("organId", organizationId);
		jsonObject.put("keyword", keyWord);
		String sign = SignUtils.sign(jsonObject);
		RequestParams params = new RequestParams();

		BaseReq baseReq = new BaseReq();
		baseReq.setParams(CryptoUtils.encrypt(jsonObject.toJSONString()));
		baseReq.setSignature(sign);

		params.addQueryStringParameter("param", baseReq.toJsonString());
		Log.i("req", "jsonString=" + baseReq.toJsonString());
		NoticeHttp.post("http://api.example:81/ens/api/contacts/queryOrganUser", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> objectResponseInfo) {

						loadingDialog.dismiss();
						userOrganizations.clear();
						String result = objectResponseInfo.result;
						Log.i("req", "加入组织==" + objectResponseInfo.result);
						JSONObject responseCommonObj = JSONObject.parseObject(result);
						String data = responseCommonObj.getString("data");
						String status = responseCommonObj.getString("status");
						if ("0".equals(status)) {
							//更加人员查询
							if (!StringUtils.isEmpty(data)) {
								String de = CryptoUtils.decrypt(data);
								userOrganizations.addAll(JSONArray.parseArray(de,UserOrganization.class));
								// Only a successful, non-empty reply switches the screen into
								// search mode; a failure or an empty reply keeps the organization
								// list in view.
								isSearching = true;
								memberSearchListView.setVisibility(View.VISIBLE);
								orgListView.setVisibility(View.GONE);

								// The button label and background switch to the cancel look;
								// onClick restores them.
								searchButton.setText("取消");
								searchButton.setBackgroundResource(R.drawable.contact_cancel_input_right_shape);
								UserOrganAdapter userOrganAdapter = new UserOrganAdapter(context);
								userOrganAdapter.setUserOrganizations(userOrganizations);
								memberSearchListView.setAdapter(userOrganAdapter);
							} else {
								ToastUtils.showShort(context, getString(R.string.not_data));
							}
						} else {

							ToastUtils.showShort(context, getString(R.string.not_data));
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						loadingDialog.dismiss();
						ToastUtils.showShort(context, getString(R.string.load_fail));
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_search:
				// 搜索功能
				if (isSearching) {
					memberSearchListView.setVisibility(View.GONE);
					orgListView.setVisibility(View.VISIBLE);
					searchButton.setBackgroundResource(R.drawable.contact_input_right_shape);
					searchButton.setText("确定");
					isSearching = false;
				} else {
					String keyWord = searchEdit.getText().toString().trim();
					// The keyword is trimmed first, so input made only of spaces shows the prompt
					// and sends nothing.
					if (StringUtils.isEmpty(keyWord)) {
						ToastUtils.showShort(context, "请输入搜索内容");
					} else {
						search(keyWord);
					}
				}
				break;
			case R.id.sys_belong_org_rl:
				// Inside the flow, the header row opens the select screen for this system's
				// organization; otherwise it opens the home-organization screen.
				if (isNextOrgActivity) {
					Intent intent;
					intent = new Intent(context, SelectQiyeActivity.class);
					Organization organization1 = new Organization();
					organization1.setId(sysRoot.getId());
					organization1.setName(sysRoot.getName());
					intent.putExtra("parameter", organization1);
					intent.putExtra("notShowTopSearchAndFilter", true);
					startActivity(intent);
				}else {
					Intent intent = new Intent(context, HomeOrganizationActivity.class);

					// Stores the system's id as the top organization id in preferences before
					// opening the home-organization screen.
					PrefsManager.getInstance().setTopOrganizationId(sysRoot.getId().longValue());

					Organization organization = new Organization();
					organization.setId(sysRoot.getId().longValue());
					organization.setName(sysRoot.getName());
					intent.putExtra("id", sysRoot.getId());
					intent.putExtra("parameter", organization);
					intent.putExtra("filterOrg", true);
					intent.putExtra("isManage", false);
					startActivity(intent);
				}
				break;
			default:
				break;

		}

	}
}
