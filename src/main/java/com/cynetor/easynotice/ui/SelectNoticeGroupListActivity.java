/*
 * Shows the current user's notice groups, fetched from the server, lets the user tick groups by
 * tapping them, and deletes the ticked groups after a confirmation dialog. onCreate reads the mode
 * flag and calls initTitleBar, which builds the adapter, loading dialog and title-bar handlers and
 * starts checkSenderOrg. onStart then calls loadGroups each time the activity becomes visible. The
 * groups and selectedGroups lists are shared by the load callback, the item-click handler and the
 * delete confirmation, and every reload clears both. A successful delete posts a PageInfo event on
 * the default EventBus and closes the activity.
 */
package com.cynetor.easynotice.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.UserGroupAdapter;
import com.cynetor.easynotice.domain.UserGroup;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.event.PageInfo;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.dialog.CommonDialog;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.dialog.PhotoPickerDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知群列表
 */
public class SelectNoticeGroupListActivity extends BaseActivity implements
        OnClickListener, OnItemClickListener
{
    private static final String TAG = SelectNoticeGroupListActivity.class
            .getName();
    private ListView listView = null;
    private UserGroupAdapter adapter;

    private PhotoPickerDialog progressDialog;
    List<UserGroup> groups = new ArrayList<UserGroup>();
    Context activityContext;
    TextView emptyMessageView;
    LinearLayout emptyLayout;
    /**
     * Read from the "isSelectQiye" intent extra. When true, the activity registers itself with
     * AddReceiverActivity and loadGroups leaves the empty-state layout untouched.
     */
    boolean isSelectMode = true;
    LoadingDialogHelper loadingDialog;
    String groupIds;
    /**
     * Holds the same UserGroup objects that are in groups, so a group's select flag and its
     * membership here change together in onItemClick.
     */
    private List<UserGroup> selectedGroups = new ArrayList<UserGroup>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_group_list);
        activityContext = this;
        // A missing extra counts as select mode.
        isSelectMode = getIntent().getBooleanExtra("isSelectQiye", true);

        if (isSelectMode)
        {
            // Only in select mode is this activity added to the static activities list of
            // AddReceiverActivity.
            AddReceiverActivity.activities.add(this);
        }
        // initTitleBar must run first: it assigns listView, which bindListeners dereferences, so
        // swapping these calls would throw a NullPointerException.
        initTitleBar();
        bindListeners();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /** 跟服务器端交互 ，获取通知群列表 */
    public void loadGroups()
    {
        // The dialog is dismissed in onSuccess and onFailure. It relies on loadingDialog having
        // been created in initTitleBar, which holds because onCreate runs before onStart.
        loadingDialog.show(context, null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId",
                PrefsManager.getInstance().getId() + "");
        // This value changes on every call, so each request URL is unique.
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        NoticeHttp.get("http://notice.example:81/ens/contacts/usergroup/open/grouplist", params,
                new RequestCallBack<String>()
                {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0)
                    {
                        loadingDialog.dismiss();
                        try
                        {
                            // Both lists are cleared before parsing, so a reload also drops any
                            // earlier selection.
                            groups.clear();
                            selectedGroups.clear();
                            if (StringUtils.isNotEmpty(arg0.result))
                            {
                                // groups is replaced by a new list here. If the body is empty it
                                // stays the cleared list, and the adapter then shows no rows.
                                groups = UserGroup.jsonToArray(arg0.result);
                            }
                            // The empty-state layout is toggled only outside select mode. For
                            // example, zero parsed groups makes it visible.
                            if (!isSelectMode)
                            {
                                if (groups.size() > 0)
                                {
                                    emptyLayout.setVisibility(View.GONE);
                                }
                                else
                                {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            // The adapter gets the same list object that onItemClick indexes, so
                            // list positions map directly to groups entries. If parsing throws,
                            // this step is skipped and the error is only logged.
                            adapter.setGroups(groups);
                            adapter.notifyDataSetChanged();
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "JSONException", e);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1)
                    {
                        Log.e(TAG, arg1, arg0);
                        loadingDialog.dismiss();
                        // The failure message text from xUtils is shown to the user as-is.
                        MessageUtils.show(context, arg1);
                    }

                    @Override
                    public void onCancelled()
                    {
                    }
                });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.right_layout:
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Placing the load in onStart refetches the groups, and resets the selection, every time
        // the activity returns to the foreground.
        loadGroups();
    }

    @Override
    protected void initTitleBar()
    {
        super.initTitleBar();
        titleBar.setTitle("通知群");
        setRightIvVisibility(View.VISIBLE);
        setRightTvVisibility(View.GONE);
        // Both empty-state views are looked up here because the loadGroups and checkSenderOrg
        // callbacks write to them later.
        emptyLayout = (LinearLayout) findViewById(R.id.ll_notfind);
        emptyMessageView = (TextView) findViewById(R.id.tv_notfind_user_msg);
        titleBar.setLeftIvVisibility(View.GONE);
        titleBar.setLeftTvVisibility(View.VISIBLE);
        titleBar.setLeftText(R.string.cancel);
        titleBar.setRightIvVisibility(View.GONE);
        titleBar.setRightTvVisibility(View.VISIBLE);
        titleBar.setRightTvColor(R.color.conver_red);
        titleBar.setRightText(R.string.delete);
        adapter = new UserGroupAdapter(SelectNoticeGroupListActivity.this);
        // The adapter gets the same mode flag that controls the empty-state handling in
        // loadGroups.
        adapter.setSelectMode(isSelectMode);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        loadingDialog = LoadingDialogHelper.newInstance();
        titleBar.setLeftLayoutClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                back(v);
            }
        });
        titleBar.setRightLayoutClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens a confirmation dialog before anything is deleted. Only its OK callback
                // sends the request.
                CommonDialog c1 = new CommonDialog(context)
                        .build();
                c1.setTitleVisibility(View.VISIBLE);
                c1.setTitleText("确定要删除选中的通知群吗？");
                c1.setCallback(new CommonDialog.CommonDialogCallback() {
                    @Override
                    public void onOkClick() {
                        // Joins the selected ids with commas. For example, ids 3 and 7 give
                        // "3,7,", and the trailing comma is cut to "3,7". With no selection the
                        // buffer stays empty and no request is made.
                        final StringBuffer buffer = new StringBuffer();
                        for (UserGroup userGroup : selectedGroups) {
                            buffer.append(userGroup.getId() + ",");
                        }
                        if (buffer.length() > 0) {
                            String ids = buffer.toString();
                            ids = ids.substring(0, ids.length() - 1);
                            deleteGroups(ids);
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
                c1.show();
            }
        });
        // Unlike loadGroups, this runs once per onCreate, because it is called from initTitleBar.
        checkSenderOrg();
    }

    /** 检查 发布组织 **/
    private void checkSenderOrg() {
        // Asks the server for the user's sender-organization list, which only affects the title
        // bar and the empty-state text.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId",
                PrefsManager.getInstance().getId() + "");
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getsenderOrgList", params,
                new RequestCallBack<String>()
                {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0)
                    {
                        try
                        {
                            // A body that is non-empty and not the literal "[]" also sets the
                            // explanatory empty-state text. In both branches the right title-bar
                            // layout is shown.
                            if (StringUtils.isNotEmpty(arg0.result)
                                    && !"[]".equals(arg0.result))
                            {
                                titleBar.setRightLayoutVisibility(View.VISIBLE);
                                emptyMessageView
                                        .setText("通知群是为了方便发报员快速选择通知用户。");
                            }
                            else
                            {
                                titleBar.setRightLayoutVisibility(View.VISIBLE);
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "JSONException", e);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1)
                    {
                        // On failure the error is only logged, and the title bar keeps its current
                        // state.
                        Log.e(TAG, arg1, arg0);
                    }

                    @Override
                    public void onCancelled()
                    {
                    }
                });
    }

    protected void bindListeners()
    {
        listView.setOnItemClickListener(this);
    }

    /**
     * Toggles one group's selection. position indexes groups, which is the same list the adapter
     * was given.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
            long arg3)
    {
        UserGroup group = groups.get(position);
        if (group.isSelect())
        {
            group.setSelect(false);
            // List.remove(Object) removes the first element equal to this group.
            selectedGroups.remove(group);
        }
        else
        {
            group.setSelect(true);
            selectedGroups.add(group);
        }
        // Redraws the rows so the changed select flag is displayed.
        adapter.notifyDataSetChanged();
    }

    /** 跟服务器端交互 ，删除选中的通知群 */
    public void deleteGroups(String ids)
    {
        LogUtils.log("task1", "删除群的ids==" + ids);
        loadingDialog.show(context, null);
        // Sets UTF-8 as the charset for the form body parameters.
        RequestParams params = new RequestParams("utf-8");
        params.addBodyParameter("groupIds", ids);
        params.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        NoticeHttp.post("http://notice.example:81/ens/contacts/usergroup/open/deleteGroup", params,
                new RequestCallBack<String>()
                {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0)
                    {
                        loadingDialog.dismiss();
                        try
                        {
                            LogUtils.log("task1", "删除通知群返回信息==" + arg0.result);
                            // The request counts as successful only when the whole response body
                            // equals the string "200".
                            if ("200".equals(arg0.result))
                            {
                                PageInfo pageInfo = new PageInfo();
                                pageInfo.setEnabled(true);
                                // A PageInfo with enabled set to true and total set to 11 is
                                // posted for EventBus subscribers before this screen closes.
                                pageInfo.setTotal(11);
                                EventBus.getDefault().post(pageInfo);
                                SelectNoticeGroupListActivity.this.finish();
                            }
                            else
                            {
                                // The server's reply is added to the toast text, so the user sees
                                // what came back.
                                ToastUtils.showShort(activityContext, "删除通知群失败！" + arg0.result);
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1)
                    {
                        // A network failure only dismisses the dialog. The screen and the
                        // selection stay as they were.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onCancelled()
                    {
                    }
                });
    }
}
