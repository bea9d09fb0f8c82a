/*
 * Lets the user choose the internal organizations for the user passed in the intent and submits
 * their ids to the server. Startup fetches the user's top organizations, marks them selected, and
 * then shows the root organization as a single-row list. Tapping a row toggles its selection.
 * Drilling into child organizations is driven by the "action_user_orgzniztion_nav_changed"
 * broadcast, whose receiver updates the breadcrumb bar and loads the children of the chosen
 * organization. Every selection is kept in step across selectedOrgs, the adapter's checkedMap and
 * the static AddReceiverActivity.selectedMap. The confirm action sends the selected ids and closes
 * the screen when the server answers "200".
 */
package com.cynetor.easynotice.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.MemberAdapter;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.utils.CollectionUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.FlowLayout;
import com.cynetor.easynotice.widget.MyListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectMebmerOrgActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SelectMebmerOrgActivity.class.getName();
    /**
     * 内部机构
     */
    List<Organization> orgList = new ArrayList<Organization>();
    /**
     * 排序map
     */
    private Map<String, SortModel> sortModelMap = new HashMap<String, SortModel>();
    /**
     * 人员选择list
     */
    private MyListView memberList = null;
    TextView titleView;
    LinearLayout organizationNav;
    Organization currentOrganization;
    Organization rootOrganization;
    Context currentContext;
    /**
     * Static, so it outlives a single instance. -1 means append currentOrganization to the
     * breadcrumb; any other value is the breadcrumb index to cut back to.
     */
    public static int navLevel = -1;
    /**
     * Breadcrumb path from the first visited organization to the current one, in visiting order.
     */
    public List<Organization> navOrgs = new ArrayList<Organization>();
    BroadcastReceiver navReceiver;
    String userId;
    String organizationId;
    /**
     * Selected organizations keyed by numeric id, so selecting an id twice keeps one entry.
     * Iteration order is not insertion order, so chip order and the id order sent by save follow
     * the table's own ordering.
     */
    Map<Long, Organization> selectedOrgs = new Hashtable<Long, Organization>();

    List<Organization> topOrgs = new ArrayList<Organization>();
    FlowLayout flowLayout;
    private MemberAdapter memberAdapter;
    /**
     * Id string to checked flag for the visible rows. It is replaced by a new map on every
     * buildSortModels call, so it must be handed to the adapter again after each rebuild.
     */
    private Map<String, Boolean> checkedMap;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.actvity_select_member_org);
        super.onCreate(savedInstanceState);

        currentContext = this;

        // navLevel and AddReceiverActivity.selectedMap are static and keep values from an earlier
        // screen, so they are reset before any data is loaded.
        navOrgs.clear();
        navLevel = -1;
        AddReceiverActivity.selectedMap.clear();

        initTitleBar();
        initListeners();
        initMemberList();

        userId = getIntent().getStringExtra("userId");
        organizationId = getIntent().getStringExtra("organizationId");

        // On success, loadTopOrgs goes on to loadCurrentOrg, so the root list only appears after
        // the preselection has been applied.
        loadTopOrgs();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_user_orgzniztion_nav_changed");
        navReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver is given the organization to open and, as "type", the breadcrumb
                // index. When "type" is missing, the -1 default makes refreshNavBar append the
                // organization as a new crumb.
                currentOrganization = (Organization) intent.getSerializableExtra("parameter");
                navLevel = intent.getIntExtra("type", -1);

                refreshNavBar();

                // Opening any crumb or organization replaces the list with that organization's
                // children.
                loadSubOrgs();
            }
        };
        registerReceiver(navReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds the breadcrumb bar from navOrgs after applying navLevel, and hides the bar when the
     * path is empty.
     */
    private void refreshNavBar() {
        organizationNav.removeAllViews();
        final ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        organizationNav.setVisibility(View.GONE);
        // Cuts the path back so that index navLevel is the last crumb. For example, with [A, B, C]
        // and navLevel 0 the loop removes indexes 2 and 1, which leaves [A].
        if(navLevel != -1) {
            for (int i = navOrgs.size() - 1; navLevel < i; i--) {
                navOrgs.remove(i);
            }
        } else {
            navOrgs.add(currentOrganization);
        }
        if (CollectionUtils.isCollectionNotEmpty(navOrgs)) {
            organizationNav.setVisibility(View.VISIBLE);
            for (int i = 0; i < navOrgs.size(); i++) {
                final Organization org = navOrgs.get(i);
                View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.organiztion_nav_item, null);
                final TextView nameView = (TextView) view.findViewById(R.id.tv_name);
                final TextView rightView = (TextView) view.findViewById(R.id.tv_right);
                // The crumb for the current organization hides its right-hand view, which is shown
                // on every other crumb.
                if(org.getId().equals(currentOrganization.getId())) {
                    rightView.setVisibility(View.GONE);
                } else {
                    rightView.setVisibility(View.VISIBLE);
                }
                nameView.setText(org.getName());
                final int index = i;
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the only crumb empties the path and returns to the root list.
                        // Any other tap broadcasts the crumb's index, so the receiver cuts the
                        // path back to that crumb and loads its children.
                        if (index == 0 && navOrgs.size() == 1) {
                            navOrgs.clear();
                            organizationNav.setVisibility(View.GONE);
                            loadCurrentOrg();
                        } else {
                            Intent intent = new Intent("action_user_orgzniztion_nav_changed");
                            intent.putExtra("id", org.getId());
                            intent.putExtra("parameter", org);
                            intent.putExtra("type", index);
                            sendBroadcast(intent);
                        }
                    }
                });
                organizationNav.addView(view, layoutParams);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(navReceiver);
    }

    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        titleBar.setTitle("选择内部机构");
        setRightIvVisibility(View.GONE);
        this.setRightTvVisibility(View.VISIBLE);
        this.setRightText(R.string.ok);

        organizationNav = (LinearLayout) findViewById(R.id.ll_organization_nav);
        progressDialog = new ProgressDialog(this);

        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
    }

    protected void initListeners() {
    }

    /**
     * Redraws one chip per selected organization. Each chip's tag holds the id as a string so that
     * the click handler can find the entry again.
     */
    void refreshSelectedViews() {
        flowLayout.removeAllViews();
        final ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        Iterator<Map.Entry<Long, Organization>> iter = selectedOrgs.entrySet().iterator();
        while (iter.hasNext()) {
            final Map.Entry<Long, Organization> entry = iter.next();
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.member_organiztion_item, null);
            final TextView nameView = (TextView) view.findViewById(R.id.tv_name);
            nameView.setText(entry.getValue().getName());
            nameView.setTag(entry.getKey() + "");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing a chip clears the organization from all three selection stores, so
                    // the list checkbox and the shared map stay in step with the chips.
                    selectedOrgs.remove(Long.parseLong(nameView.getTag().toString()));
                    refreshSelectedViews();
                    checkedMap.put(nameView.getTag().toString(), false);
                    AddReceiverActivity.selectedMap.remove(nameView.getTag().toString());
                    memberAdapter.notifyDataSetChanged();
                }
            });
            flowLayout.addView(view, layoutParams);
        }
    }

    /**
     * Fetches the organizations already linked to userId and preselects each one.
     */
    public void loadTopOrgs() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("organizationId", PrefsManager.getInstance().getTopOrganizationId() + "");
        // The timestamp makes each request URL distinct, so a cached response is not reused. The
        // other requests in this class add it for the same purpose.
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getTopOrgsByUser", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // topOrgs is cleared first and only replaced when the body is non-empty, so an
                    // empty body leaves no preselection.
                    topOrgs.clear();
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        topOrgs = Organization.jsonToArray(responseInfo.result, 0);
                    }

                    if(topOrgs.size() > 0) {
                        for(Organization organization : topOrgs) {
                            // Each top organization is stored in both selectedOrgs and the shared
                            // map as a SortModel with the same shape that buildSortModels creates.
                            // As a result, its row appears checked when it is listed.
                            selectedOrgs.put(organization.getId(), organization);
                            SortModel sortModel = new SortModel();
                            sortModel.setContactName(organization.getName());
                            sortModel.setContactPhone("");
                            sortModel.setId(organization.getId() + "");
                            sortModel.setObj(organization);
                            AddReceiverActivity.selectedMap.put(organization.getId() + "", sortModel);
                        }
                        refreshSelectedViews();
                    }
                    // Runs whether or not any top organizations came back, but only on a
                    // successful response. A failed request loads no list.
                    loadCurrentOrg();
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, s, e);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * 加载下级机构
     */
    private void loadSubOrgs() {

        // Children are requested for currentOrganization, which must already be set by the
        // broadcast receiver.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parentId", currentOrganization.getId() + "");
        params.addQueryStringParameter("topId", PrefsManager.getInstance().getTopOrganizationId() + "");
        params.addQueryStringParameter("userId", PrefsManager.getInstance().getId() + "");
        params.addQueryStringParameter("adminAuth", "0");
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");

        progressDialog.setMessage("数据加载中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getorglist", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    orgList.clear();
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        orgList = Organization.jsonToArray(responseInfo.result, 1);
                    }

                    // buildSortModels replaces checkedMap, so it must run before setCheckedStates,
                    // otherwise the adapter would receive the old map.
                    memberAdapter.updateContacts(buildSortModels());
                    memberAdapter.setCheckedStates(checkedMap);
                    memberAdapter.notifyDataSetChanged();
                    adjustListHeight();
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                } finally {
                    // The dialog is closed even when parsing or the adapter update throws.
                    progressDialog.cancel();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, s, e);
                progressDialog.cancel();
                MessageUtils.showMessage(context, s);
            }

            @Override
            public void onCancelled() {
                progressDialog.cancel();
            }
        });
    }

    /**
     * 调整成员List高度
     */
    private void adjustListHeight() {
        // Sizes the list to the full height of all its rows. Each row is measured unconstrained
        // (measure(0, 0)) and one divider is added between each pair of rows. For example, 3 rows
        // of 50 px with a 1 px divider give 150 + 2 = 152 px.
        int totalHeight = 0;
        for (int i = 0; i < orgList.size(); i++) {
            View listItem = memberAdapter.getView(i, null, memberList);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = memberList.getLayoutParams();
        params.height = totalHeight + (memberList.getDividerHeight() * (orgList.size() - 1));
        memberList.setLayoutParams(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 人员list
     */
    protected void initMemberList() {
        memberAdapter = new MemberAdapter(this);
        memberList = (MyListView) findViewById(R.id.member_list);
        memberList.setAdapter(memberAdapter);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's ViewHolder comes from the view tag, and toggling its checkbox directly
                // updates the row without rebuilding the adapter.
                MemberAdapter.ViewHolder holder = (MemberAdapter.ViewHolder) view.getTag();
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    // The row id is a string in checkedMap and the shared map, but it is parsed to
                    // a Long for selectedOrgs.
                    checkedMap.put(memberAdapter.getContacts().get(position).getId(), false);
                    AddReceiverActivity.selectedMap.remove(memberAdapter.getContacts().get(position).getId());
                    selectedOrgs.remove(Long.parseLong(memberAdapter.getContacts().get(position).getId()));
                    refreshSelectedViews();
                } else {
                    holder.checkBox.setChecked(true);
                    checkedMap.put(memberAdapter.getContacts().get(position).getId(), true);
                    AddReceiverActivity.selectedMap.put(memberAdapter.getContacts().get(position).getId(), memberAdapter.getContacts().get(position));
                    // The cast holds because buildSortModels and loadTopOrgs store an Organization
                    // as each SortModel's obj.
                    selectedOrgs.put(Long.parseLong(memberAdapter.getContacts().get(position).getId()), (Organization) memberAdapter.getContacts().get(position).getObj());
                    refreshSelectedViews();
                }
            }
        });
    }

    /**
     * 构建列表model
     */
    private List<SortModel> buildSortModels() {

        // Converts orgList into adapter rows in the same order and recomputes checkedMap. A row is
        // checked only when its id is already in AddReceiverActivity.selectedMap, so selections
        // survive moving between levels.
        List<SortModel> sortModels = new ArrayList<SortModel>();
        checkedMap = new HashMap<String, Boolean>();
        sortModelMap.clear();
        for (int i = 0; i < orgList.size(); i++) {
            Organization member = orgList.get(i);

            SortModel sortModel = new SortModel();
            sortModel.setContactName(member.getName());
            sortModel.setContactPhone("");
            sortModel.setId(member.getId() + "");
            sortModel.setObj(member);

            sortModels.add(sortModel);

            if (AddReceiverActivity.selectedMap
                    .containsKey(member.getId() + "")) {
                checkedMap.put(member.getId() + "", true);
            } else {
                checkedMap.put(member.getId() + "", false);
            }
            // sortModelMap is cleared and refilled with each row's model keyed by its id string.
            sortModelMap.put(member.getId() + "", sortModel);
        }
        return sortModels;
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's right-hand layout, the confirm button, is handled, and it triggers
        // save.
        switch (v.getId()) {
            case R.id.right_layout:
                save();
                break;
        }
    }

    /**
     * Loads the organization with the top organization id and makes it both the current and the
     * root organization. The list then shows that single organization, so the user can select it
     * or start drilling down from it.
     */
    public void loadCurrentOrg() {

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("organizationId", PrefsManager.getInstance().getTopOrganizationId() + "");
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");

        progressDialog.setMessage("数据加载中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getOrganizationById", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    currentOrganization = Organization.jsonToOrganization(responseInfo.result, 1);
                    // rootOrganization keeps the organization that was loaded here, while
                    // currentOrganization is later replaced by the broadcast receiver.
                    rootOrganization = currentOrganization;
                    orgList.clear();
                    orgList.add(currentOrganization);
                    memberAdapter.updateContacts(buildSortModels());
                    memberAdapter.setCheckedStates(checkedMap);
                    memberAdapter.notifyDataSetChanged();
                    adjustListHeight();
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                } finally {
                    progressDialog.cancel();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, s, e);
                progressDialog.cancel();
            }

            @Override
            public void onCancelled() {
                progressDialog.cancel();
            }
        });
    }

    public void save() {

        // At least one organization must be selected. With none, a toast is shown and nothing is
        // sent.
        if(selectedOrgs.size() <= 0) {
            ToastUtils.showShort(this, "至少选择一个内部机构!");
            return;
        }
        StringBuffer ids = new StringBuffer();
        for(Map.Entry<Long, Organization> entry : selectedOrgs.entrySet()) {
            // Joins the ids with commas and then removes the trailing comma. For example, ids 12
            // and 34 give "12,34," and then "12,34". The map is known to be non-empty here, so
            // deleteCharAt always has a character to remove.
            ids.append(entry.getKey()).append(",");
        }
        ids.deleteCharAt(ids.length() - 1);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("organizationId", PrefsManager.getInstance().getTopOrganizationId() + "");
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("orgIds", ids.toString());
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");

        progressDialog.setMessage("数据更新中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/updateUserOrgs", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {

                    // Only a body of exactly "200" counts as success and closes the screen. Any
                    // other body is shown to the user through showTranslated and the screen stays
                    // open.
                    if ("200".equals(responseInfo.result)) {
                        try {
                            finish();
                        } catch (Exception e) {
                            Log.e(TAG, "JSONException", e);
                        }
                    } else {
                        ToastUtils.showTranslated(context, responseInfo.result);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                } finally {
                    progressDialog.cancel();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, s, e);
                progressDialog.cancel();
                MessageUtils.showMessage(context, s);
            }

            @Override
            public void onCancelled() {
                progressDialog.cancel();
            }
        });
    }
}
