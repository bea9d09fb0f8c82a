/*
 * Shows the pick lists used when choosing recipients: the user's organizations and notice user
 * groups, plus a contacts row that opens SelectFriendMemberActivity. onCreate reads the "isSender"
 * and "titile" extras and builds the adapters in initTitleBar. It then requests either the sender
 * organization list or the top organizations, and always requests the user groups. After each load
 * the matching ListView is resized to the total height of its rows, so it shows every row without
 * scrolling.
 */
package com.cynetor.easynotice.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.NoticeGroupAdapter;
import com.cynetor.easynotice.adapter.OrganizationAdapter2;
import com.cynetor.easynotice.adapter.GroupAdapter;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.UserGroup;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class SelectQytxlActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = QytxlActivity.class.getName();
    private OrganizationAdapter2 orgAdapter;
    private GroupAdapter groupAdapter;
    private ProgressDialog progressDialog;
    List<Organization> organizations = new ArrayList<Organization>();
    List<UserGroup> userGroups = new ArrayList<UserGroup>();
    private ListView orgListView;
    private ListView groupListView = null;
    private ListView noticeListView;
    /**
     * Filled only by initGroupList, from the chat library's local group list rather than from a
     * network request.
     */
    List<EMGroup> emGroups = new ArrayList<EMGroup>();
    Context activityContext;
    /**
     * Taken from the "titile" extra; it decides whether the contacts row is hidden.
     */
    String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_qytxl);
        // Registers this screen in AddReceiverActivity.activities, the same list
        // SelectReceiverActivity joins.
        AddReceiverActivity.activities.add(this);
        isSender = getIntent().getBooleanExtra("isSender", false);
        title = getIntent().getStringExtra("titile");
        // initTitleBar must run first because it creates progressDialog, orgAdapter and
        // userGroupAdapter, which both loads use. The two requests then run independently and each
        // fills its own list.
        initTitleBar();
        setListeners();
        if (isSender) {
            loadSenderOrganizations();
        } else {
            loadTopOrganizations();
        }
        loadUserGroups();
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
        int id = v.getId();
    }

    /**
     * Set from the "isSender" extra in onCreate; true loads the organizations the user may send
     * from instead of the user's top organizations.
     */
    boolean isSender = false;

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void setListeners() {
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle("选择");
        progressDialog = new ProgressDialog(this);
        findViewById(R.id.rl_lxr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectFriendMemberActivity.class);
                startActivity(intent);
            }
        });
        orgAdapter = new OrganizationAdapter2(this);
        // Both adapters are put in select mode.
        orgAdapter.setSelectMode(true);
        orgListView = (ListView) findViewById(R.id.org_list);
        orgListView.setAdapter(orgAdapter);
        userGroupAdapter = new NoticeGroupAdapter(this);
        userGroupAdapter.setSelectMode(true);
        noticeListView = (ListView) findViewById(R.id.notice_list);
        noticeListView.setAdapter(userGroupAdapter);
        // The chat group section is always hidden here.
        findViewById(R.id.ll_group).setVisibility(View.GONE);
        // The contacts row is hidden when the title extra equals either of these two literal
        // titles.
        if ("通知人".equals(title) || "委托人".equals(title)) {
            findViewById(R.id.ll_lxr).setVisibility(View.GONE);
        }
    }

    private void initGroupList() {
        groupAdapter = new GroupAdapter(this);
        // The groups come from EMGroupManager's local list; the height is adjusted right after the
        // adapter gets them, because the measurement reads emGroups.
        emGroups = EMGroupManager.getInstance().getAllGroups();
        groupAdapter.setGroups(emGroups);
        groupListView = (ListView) findViewById(R.id.group_list);
        groupListView.setAdapter(groupAdapter);
        adjustGroupListHeight();
    }

    NoticeGroupAdapter userGroupAdapter;

    /**
     * Inflates each row through the adapter with no recycled view and measures it with measure(0,
     * 0), which is unconstrained. It sums the heights and adds one divider between each pair of
     * rows. For example, 3 rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px.
     */
    private void adjustGroupListHeight() {
        ViewGroup.LayoutParams params;
        int totalHeight = 0;
        for (int i = 0; i < emGroups.size(); i++) {
            View listItem = groupAdapter.getView(i, null, groupListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        params = groupListView.getLayoutParams();
        params.height = totalHeight + (groupListView.getDividerHeight() * (emGroups.size() - 1));
        groupListView.setLayoutParams(params);
    }

    private void loadUserGroups() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        NoticeHttp.get("http://notice.example:81/ens/contacts/usergroup/open/grouplist", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    userGroups.clear();
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        // The field is replaced by the parsed list rather than refilled, so the
                        // adapter gets the new instance through setGroups.
                        userGroups = UserGroup.jsonToArray(responseInfo.result);
                    }
                    userGroupAdapter.setGroups(userGroups);
                    userGroupAdapter.notifyDataSetChanged();
                    // Runs after setGroups because getView must already see the new groups to
                    // measure them.
                    adjustNoticeListHeight();
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
                // User-group load failures are shown to the user, not just logged.
                MessageUtils.showMessage(context, msg);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * Same measurement as the group list, over userGroups, which must already hold the adapter's
     * current data.
     */
    private void adjustNoticeListHeight() {
        ViewGroup.LayoutParams params;
        int totalHeight = 0;
        for (int i = 0; i < userGroups.size(); i++) {
            View listItem = userGroupAdapter.getView(i, null, noticeListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        params = noticeListView.getLayoutParams();
        params.height = totalHeight + (noticeListView.getDividerHeight() * (userGroups.size() - 1));
        noticeListView.setLayoutParams(params);
    }

    /**
     * Requests the organizations the current user may send from. A spinner stays up until success,
     * failure or cancellation, and the list is resized after the adapter updates.
     */
    public void loadSenderOrganizations() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        progressDialog.setMessage("数据加载中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getsenderOrgList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    organizations.clear();
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        organizations.addAll(Organization.jsonToArray(responseInfo.result, 1));
                    }
                    orgAdapter.setOrganizations(organizations);
                    orgAdapter.notifyDataSetChanged();
                    adjustOrgListHeight();
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                } finally {
                    // Cancelling in finally closes the spinner even when parsing or resizing
                    // throws.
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

    public void loadTopOrganizations() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        progressDialog.setMessage("数据加载中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getTopOrgsByUser", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    organizations.clear();
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        // Unlike the sender load, this replaces the list instance.
                        // adjustOrgListHeight reads the field, so it measures the new list.
                        organizations = Organization.jsonToArray(responseInfo.result, 1);
                    }
                    orgAdapter.setOrganizations(organizations);
                    orgAdapter.notifyDataSetChanged();
                    adjustOrgListHeight();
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

    /**
     * Sums measured row heights plus dividers for organizations. It must run after
     * orgAdapter.setOrganizations, so each getView position matches the list being counted.
     */
    private void adjustOrgListHeight() {
        ViewGroup.LayoutParams params;
        int totalHeight = 0;
        for (int i = 0; i < organizations.size(); i++) {
            View listItem = orgAdapter.getView(i, null, orgListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        params = orgListView.getLayoutParams();
        params.height = totalHeight + (orgListView.getDividerHeight() * (organizations.size() - 1));
        orgListView.setLayoutParams(params);
    }
}
