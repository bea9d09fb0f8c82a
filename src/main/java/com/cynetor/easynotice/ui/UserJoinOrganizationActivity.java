/*
 * Lets the user find an organization and ask to join it, using a single list filled by one of
 * three HTTP lookups and an optional second list of public organizations. onCreate reads intent
 * extras, binds the views and adapters in initTitleBar, and then loadByMode picks one lookup for
 * the main list. Each lookup's callback clears the shared list, refills it from the response and
 * resizes the ListView to fit every row. Tapping a row stores it in
 * DemoApplication.currentOrganization and opens a confirm dialog; confirming posts a join request
 * whose joinType comes from the static DemoApplication.maxCount, which the search sets.
 */
package com.cynetor.easynotice.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.OrganizationAdapter4;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.dialog.CommonDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserJoinOrganizationActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = UserJoinOrganizationActivity.class.getName();

	private View line1;
	private View line2;
	private View line3;
	private View line4;
	private ProgressDialog progressDialog;
	private OrganizationAdapter4 organizationAdapter;
	private OrganizationAdapter4 publicAdapter;
	private CommonDialog confirmDialog;

	/**
	 * Each adapter is built on these exact list objects, so the callbacks clear and refill them in
	 * place and then notify the adapter instead of replacing the lists.
	 */
	List<Organization> organizations = new ArrayList<Organization>();
	List<Organization> publicOrganizations = new ArrayList<Organization>();
	LinearLayout publicLayout;
	TextView confirmedText;
	protected EditText queryInput;
	private TextView searchButton;
	private ListView organizationList;
	private ListView publicList;
	private TextView hintText;
	/**
	 * parentId and organizationId come from the intent and decide which lookup loadByMode runs.
	 */
	String parentId;
	String organizationId;
	Organization organization;

	/**
	 * When false, the search bar and the public-organization section are hidden and the public
	 * list is never requested.
	 */
	boolean displaySearch = true;

	InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.actvity_user_join_orgzization);
		super.onCreate(savedInstanceState);

		DemoApplication.activityStack.add(this);
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		parentId = getIntent().getStringExtra("parameter");

		organizationId = getIntent().getStringExtra("id");

		// When given, this organization's id is passed into every jsonToArray call below in place
		// of the plain overload.
		if (getIntent().getSerializableExtra("object") != null) {
			organization = (Organization) getIntent().getSerializableExtra("object");
		}

		displaySearch = getIntent().getBooleanExtra("isDisplaySearch", true);
		if (displaySearch) {
			findViewById(R.id.include_ease_search_bar).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.include_ease_search_bar).setVisibility(View.GONE);
		}

		// initTitleBar must run first: it assigns searchButton, the adapters, queryInput and
		// publicLayout, which setupListeners, loadByMode and the lines below all dereference.
		initTitleBar();
		setupListeners();
		loadByMode();
		if (displaySearch) {
			loadSecretOrganizations();
		} else {
			publicLayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		displaySearch = true;
	}

	/**
	 * The precedence is organizationId, then parentId, then a search. Because queryInput is still
	 * empty during onCreate, the search in that case goes to the branch that clears the list.
	 */
	private void loadByMode() {
		if (StringUtils.isNotEmpty(organizationId)) {
			loadOrganizationById();
		} else {
			if (StringUtils.isNotEmpty(parentId)) {
				loadChildOrganizations();
			} else {
				searchOrganizations();
			}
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

	protected void setupListeners() {
		searchButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				searchOrganizations();
			}

		});

	}

	/**
	 * Hides the keyboard only when the window's soft input mode is not already the hidden state
	 * and some view currently holds focus.
	 */
	protected void hideSoftKeyboard() {
		if (getWindow().getAttributes().softInputMode !=
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 按所有条目的高度之和设定列表高度
	private void updateListHeight() {
		int i;
		int[] sommeValeurGroup;
		sommeValeurGroup = new int[organizations.size()];
		for (i = 0; i < organizations.size(); i++) {
			View listItem = organizationAdapter.getView(i, null, organizationList);
			listItem.measure(0, 0);
			sommeValeurGroup[i] = listItem.getMeasuredHeight();

		}
		i = 0;
		for (int s : sommeValeurGroup) {
			i = i + s;
		}
		LayoutParams params = organizationList.getLayoutParams();
		// Each row is measured with an unspecified size spec, the heights are summed, and one
		// divider is added between each pair of rows. For example, three rows of 60px with a 2px
		// divider give 180 + 2 * 2 = 184, so the list is tall enough to show every row at once.
		params.height = i + organizationList.getDividerHeight() * (organizations.size() - 1);
		organizationList.setLayoutParams(params);

	}

	/**
	 * This is the same height calculation as updateListHeight, applied to the public list and its
	 * adapter.
	 */
	private void updatePublicListHeight() {
		int i;
		int[] sommeValeurGroup;
		sommeValeurGroup = new int[publicOrganizations.size()];
		for (i = 0; i < publicOrganizations.size(); i++) {
			View listItem = publicAdapter.getView(i, null, publicList);
			listItem.measure(0, 0);
			sommeValeurGroup[i] = listItem.getMeasuredHeight();

		}
		i = 0;
		for (int s : sommeValeurGroup) {
			i = i + s;
		}
		LayoutParams params = publicList.getLayoutParams();
		params.height = i + publicList.getDividerHeight() * (publicOrganizations.size() - 1);
		publicList.setLayoutParams(params);

	}

	/**
	 * 加载 secretType 为 1 的单位，显示在公开单位列表中
	 */
	private void loadSecretOrganizations() {
		// The filters body parameter is a JSON object of the form {"groupOp": ..., "rules":
		// [{"field", "op", "data"}, ...]}. Here it holds a single rule, secretType eq "1".
		RequestParams params = new RequestParams();
		JSONObject filter;
		try {
			filter = new JSONObject();
			JSONArray datas = new JSONArray();
			JSONObject data;

			data = new JSONObject();
			data.put("field", "secretType");
			data.put("op", "eq");
			data.put("data", "1");
			datas.put(data);

			filter.put("groupOp", "OR");
			filter.put("rules", datas);

			params.addBodyParameter("filters", filter.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// maxCount is static state shared with the search. It is later sent as joinType when a
		// main-list row is tapped, so this call leaves a tap meaning type "2" until the next
		// search changes it.
		DemoApplication.maxCount = 2;
		params.addBodyParameter("userId", PrefsManager.getInstance() .getId() + "");
		params.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
		NoticeHttp.post("http://notice.example:81/ens/contacts/organization/open/jsonlist", params, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					publicOrganizations.clear();
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						if (organization != null && organization.getId() != null) {
							publicOrganizations.addAll(Organization.jsonToArray(responseInfo.result, organization.getId(), 1));
						} else {
							publicOrganizations.addAll(Organization.jsonToArray(responseInfo.result, 1));
						}
					}

					// The public section's separator views are shown only while the list has
					// entries.
					if (publicOrganizations == null || publicOrganizations.size() == 0) {
						line3.setVisibility(View.GONE);
						line4.setVisibility(View.GONE);
					} else {
						line3.setVisibility(View.VISIBLE);
						line4.setVisibility(View.VISIBLE);
					}
					publicAdapter.setOrganizations(publicOrganizations);
					publicAdapter.notifyDataSetChanged();
					updatePublicListHeight();

				} catch (Exception e2) {
					Log.e(TAG, "JSONException", e2);
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, msg, error);
				MessageUtils.showMessage(context, msg);
			}

			@Override
			public void onCancelled() {
			}

		});

	}

	/**
	 * 搜索单位
	 */
	private void searchOrganizations() {
		// 查询数据
		RequestParams params = new RequestParams();

		// A non-empty query runs a server search. An empty query skips the network call and clears
		// the main list.
		if (StringUtils.isNotEmpty(queryInput.getText().toString())) {

			JSONObject filter;
			try {
				filter = new JSONObject();
				JSONArray datas = new JSONArray();
				JSONObject data;

				// name
				if (StringUtils.isNotEmpty(queryInput.getText().toString())) {
					data = new JSONObject();
					data.put("field", "name");
					data.put("op", "cn");
					data.put("data", queryInput.getText().toString());
					datas.put(data);
				}

				// orgCode
				if (StringUtils.isNotEmpty(queryInput.getText().toString())) {
					data = new JSONObject();
					data.put("field", "orgCode");
					data.put("op", "eq");
					data.put("data", queryInput.getText().toString());
					datas.put(data);
				}

				// password
				if (StringUtils.isNotEmpty(queryInput.getText().toString())) {
					data = new JSONObject();
					data.put("field", "password");
					data.put("op", "eq");
					data.put("data", queryInput.getText().toString());
					datas.put(data);
				}

				filter.put("groupOp", "OR");
				filter.put("rules", datas);

				params.addBodyParameter("filters", filter.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			DemoApplication.maxCount = 2;
			// 12位数字按口令处理，10位数字按单位码处理
			if (StringUtils.isNotEmpty(queryInput.getText().toString()) && isNumeric(queryInput.getText().toString().trim())) {
				if (queryInput.getText().toString().trim().length() == 12) {

					DemoApplication.maxCount = 0;

				} else if (queryInput.getText().toString().trim().length() == 10) {
					DemoApplication.maxCount = 1;
				}
			}
			params.addBodyParameter("userId", PrefsManager.getInstance().getId() + "");
			params.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
			// Every callback path (success through finally, failure and cancel) cancels this
			// dialog.
			progressDialog.setMessage("数据加载中...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			NoticeHttp.post("http://notice.example:81/ens/contacts/organization/open/jsonlist", params, new RequestCallBack<String>(){

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					try {

						organizations.clear();
						if (StringUtils.isNotEmpty(responseInfo.result)) {
							if (organization != null && organization.getId() != null) {
								organizations.addAll(Organization.jsonToArray( responseInfo.result, organization.getId(), 1));
							} else {
								organizations.addAll(Organization.jsonToArray( responseInfo.result, 1));
							}
						}

						// A hit shows the results and hides the public section. A miss shows the
						// public section with its list hidden, plus an error text chosen by
						// maxCount: separate wording for a 12-digit entry, a 10-digit entry, and
						// anything else.
						if (organizations.size() > 0) {
							line1.setVisibility(View.VISIBLE);
							line2.setVisibility(View.VISIBLE);
							publicLayout.setVisibility(View.GONE);
						} else {
							line1.setVisibility(View.GONE);
							line2.setVisibility(View.GONE);
							publicLayout.setVisibility(View.VISIBLE);
							publicList.setVisibility(View.GONE);
							if (DemoApplication.maxCount == 0) {
								confirmedText .setText("您输入的口令有误或已过期，请核对后重新输入");
							} else if (DemoApplication.maxCount == 1) {
								confirmedText.setText("您输入的单位码有误，请核对后重新输入");
							} else {
								confirmedText.setText("您输入的信息有误，请核对后重新输入");
							}
						}
						organizationAdapter.setOrganizations(organizations);
						organizationAdapter.notifyDataSetChanged();
						updateListHeight();

					} catch (Exception e2) {
						Log.e(TAG, "JSONException", e2);
					} finally {
						progressDialog.cancel();
					}

				}
				public void onFailure(HttpException error, String msg) {
					Log.e(TAG, msg, error);
					progressDialog.cancel();
				}

				@Override
				public void onCancelled() {
					progressDialog.cancel();
				}

			});
		} else {
			// The public section is shown again with its list visible, and the main list is
			// emptied along with all four separators.
			publicLayout.setVisibility(View.GONE);
			publicList.setVisibility(View.VISIBLE);
			confirmedText.setText("公开的单位");

			organizations.clear();
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
			organizationAdapter.setOrganizations(organizations);
			organizationAdapter.notifyDataSetChanged();
			updateListHeight();
		}
	}

	/**
	 * 根据单位id获取该单位
	 */
	public void loadOrganizationById() {
		RequestParams params = new RequestParams();
		// The organization is looked up by its id alone; no userId is sent, unlike the other
		// lookups.
		params.addQueryStringParameter("organizationId", organizationId + "");
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getOrganizationById", params, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					organizations.clear();
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						// The response is parsed as a single object and becomes the only entry in
						// the main list.
						organizations.add(Organization.jsonToOrganization(responseInfo.result, 1));
					}

					organizationAdapter.setOrganizations(organizations);
					organizationAdapter.notifyDataSetChanged();
					updateListHeight();

				} catch (Exception e2) {
					Log.e(TAG, "JSONException", e2);
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, msg, error);
			}

			@Override
			public void onCancelled() {
			}

		});

	}

	/**
	 * 获取最顶级的单位
	 */
	public void loadTopOrganizations() {
		// Fills the same main list as the other lookups, using the user's top-level organizations,
		// with the same optional organization-id parsing.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", PrefsManager.getInstance() .getId() + "");
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");

		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getTopOrgsByUser", params, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					organizations.clear();
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						if (organization != null && organization.getId() != null) {
							organizations .addAll(Organization.jsonToArray(responseInfo.result, organization.getId(), 1));
						} else {
							organizations .addAll(Organization.jsonToArray(responseInfo.result, 1));
						}
					}

					organizationAdapter.setOrganizations(organizations);
					organizationAdapter.notifyDataSetChanged();
					updateListHeight();

				} catch (Exception e2) {
					Log.e(TAG, "JSONException", e2);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, msg, error);
				MessageUtils.showMessage(context, msg);
			}

			@Override
			public void onCancelled() {
			}

		});

	}

	/**
	 * 获取子单位
	 */
	private void loadChildOrganizations() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("parentId", parentId + "");
		params.addQueryStringParameter("userId", PrefsManager.getInstance().getId() + "");
		params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
		// adminAuth is always sent as "0" from this screen.
		params.addQueryStringParameter("adminAuth", "0");

		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getorglist", params, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					organizations.clear();
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						if (organization != null && organization.getId() != null) {
							organizations.addAll(Organization.jsonToArray(
									responseInfo.result, organization.getId(), 1));
						} else {
							organizations.addAll(Organization.jsonToArray(
									responseInfo.result, 1));
						}
					}
					organizationAdapter.setOrganizations(organizations);
					organizationAdapter.notifyDataSetChanged();
					updateListHeight();

				} catch (Exception e2) {
					Log.e(TAG, "JSONException", e2);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, msg, error);
			}

			@Override
			public void onCancelled() {
			}

		});

	}

	@Override
	public void initTitleBar() {
		super.initTitleBar();
		titleBar.setTitle(getString(R.string.contact_add_orgain_title));
		organizationList = (ListView) findViewById(R.id.list);
		organizationList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				// The tapped row becomes the shared currentOrganization that confirmJoin and
				// joinOrganization read. The join type is whatever maxCount holds at tap time,
				// which the latest search or loadSecretOrganizations call set.
				DemoApplication.currentOrganization = organizations.get(position);

				confirmJoin(DemoApplication.maxCount + "");
			}
		});
		organizationAdapter = new OrganizationAdapter4(UserJoinOrganizationActivity.this, organizations);
		organizationList.setAdapter(organizationAdapter);

		line1 = findViewById(R.id.join_orgain_line1);
		line2 = findViewById(R.id.join_orgain_line2);
		line3 = findViewById(R.id.join_orgain_line3);
		line4 = findViewById(R.id.join_orgain_line4);

		publicList = (ListView) findViewById(R.id.public_list);
		publicList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Rows from the public list always join with type "2", whatever maxCount holds.
				DemoApplication.currentOrganization = publicOrganizations.get(position);
				confirmJoin("2");
			}
		});
		publicAdapter = new OrganizationAdapter4( UserJoinOrganizationActivity.this, publicOrganizations);
		publicList.setAdapter(publicAdapter);

		queryInput = (EditText) findViewById(R.id.query);
		queryInput.setHint("单位名/口令/单位码");

		searchButton = (TextView)findViewById(R.id.btn_search);

		publicLayout = (LinearLayout) findViewById(R.id.ll_public);

		confirmedText = (TextView) findViewById(R.id.tv_confirmed);

		progressDialog = new ProgressDialog(this);

		// Only one dialog is built. Each confirmJoin call replaces its title and callback before
		// showing it.
		confirmDialog = new CommonDialog(context).build();
		confirmDialog.setTitleVisibility(View.VISIBLE);
	}

	public void confirmJoin(final String joinType) {
		confirmDialog
				.setTitleText(
						"确定要加入单位" + DemoApplication.currentOrganization.getName() + "吗?")
				.setCallback(new CommonDialog.CommonDialogCallback() {

					@Override
					public void onOkClick() {
						// The expiration check applies only to type "0". An expired entry shows a
						// toast, sends no request, and leaves the dialog's dismissal to the dialog
						// itself.
						if ("0".equals(joinType)) {
							if (DemoApplication.currentOrganization
									.isExpiration()) {
								ToastUtils.showShort(context, "口令已经过期！");
							} else {
								joinOrganization(joinType);
							}
						} else {
							joinOrganization(joinType);
						}

					}

					@Override
					public void cancel() {
						confirmDialog.dismiss();
					}
				});
		confirmDialog.show();
	}

	/**
	 * 加入单位
	 */
	public void joinOrganization(final String joinType) {
		RequestParams params = new RequestParams("utf-8");
		params.addBodyParameter("orgPartId",
				DemoApplication.currentOrganization.getId() + "");
		params.addBodyParameter("userId", PrefsManager.getInstance().getId()
				+ "");
		params.addBodyParameter("temp_currentTimeMillis",
                System.currentTimeMillis() + "");
		params.addBodyParameter("joinType", joinType + "");
		progressDialog.setMessage("数据保存中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		NoticeHttp.post("http://notice.example:81/ens/contacts/organization/open/joinOrg", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						try {
							// The response body is compared as a raw string. "200" counts as
							// success, "316" means the user is already a member, and any other
							// body is shown to the user as is.
							if ("200".equals(arg0.result)) {
								if ("0".equals(joinType)) {
									ToastUtils.showShort(context, "加入单位成功！");
								} else if ("2".equals(joinType)) {
									ToastUtils.showShort(context, "加入单位成功！");
								} else {
									ToastUtils.showShort(context, "已申请加入！");
								}
								// On success the shared selection is cleared and every activity
								// registered in DemoApplication.activityStack is finished,
								// including this one, which added itself in onCreate. Types "0"
								// and "2" report a completed join; any other type reports a
								// submitted request.
								DemoApplication.currentOrganization = null;
								DemoApplication.finishAllActivities();
							} else if ("316".equals(arg0.result)) {
								ToastUtils.showShort(context, "加入组织失败,您已经加入该组织!");
							} else {
								ToastUtils.showLong(context, arg0.result);
							}

						} catch (Exception e) {
							Log.e(TAG, "JSONException", e);
						} finally {
							progressDialog.cancel();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, msg, error);
						progressDialog.cancel();
						MessageUtils.showMessage(context, msg);
					}

					@Override
					public void onCancelled() {
						progressDialog.cancel();
					}
				});
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

	}

	/**
	 * The pattern "[0-9]*" also matches the empty string, so "" counts as numeric. Callers rely on
	 * the separate length checks to tell the cases apart.
	 */
	public boolean isNumeric(String value) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(value);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

}
