/*
 * Shows the members of one notice group, which arrives as the "parameter" intent extra, lets the
 * user tick members, and after confirmation deletes the ticked members. Both server calls put
 * their arguments in a fastjson object, sign it with SignUtils and encrypt its JSON text with
 * CryptoUtils. They then wrap the ciphertext and signature in a BaseReq sent as the single "param"
 * query value. A response "status" of "0" means success. onCreate reads the group, initTitleBar
 * builds the list and loading dialog, and only then does loadMembers run, because it needs both.
 */
package com.cynetor.easynotice.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.GroupMemberAdapter;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.domain.UserGroup;
import com.cynetor.easynotice.domain.UserGroupMember;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.event.PageInfo;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.SignUtils;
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
 * 通知群组成员列表
 */
public class SelectNoticeGroupMemberActivity extends BaseActivity implements
        OnClickListener, OnItemClickListener
{
    private static final String TAG = SelectNoticeGroupMemberActivity.class
            .getName();
    private ListView listView;
    private GroupMemberAdapter adapter;
    private PhotoPickerDialog progressDialog;
    UserGroup group;
    /**
     * Starts empty and is handed to the adapter at construction. loadMembers later replaces it
     * with a freshly parsed list and passes that to the adapter.
     */
    List<UserGroupMember> members = new ArrayList<UserGroupMember>();
    Context activityContext;
    LoadingDialogHelper loadingDialog;

    /**
     * Holds the User objects taken from members entries, so their select flags and this list
     * change together.
     */
    private List<User> selectedUsers = new ArrayList<User>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.actvity_view_notice_group_member);
        super.onCreate(savedInstanceState);
        activityContext = this;
        // The group must be present: initTitleBar reads its name and loadMembers reads its id, so
        // a missing extra throws a NullPointerException.
        group = (UserGroup) getIntent().getSerializableExtra("parameter");
        // initTitleBar creates loadingDialog and adapter, which loadMembers uses, so it must come
        // first.
        initTitleBar();
        loadMembers();
    }

    @Override
    public void onBackPressed()
    {
        // Back just closes the screen without any extra handling.
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /** 获取指定通知群的用户 */
    private void loadMembers()
    {
        loadingDialog.show(context, null);

        JSONObject paramObj = new JSONObject();
        paramObj.put("groupId", group.getId() + "");
        // The signature is computed from the plain parameter object, while the same object's JSON
        // text is sent encrypted alongside it.
        String signature = SignUtils.sign(paramObj);
        RequestParams params = new RequestParams();
        BaseReq req = new BaseReq();
        req.setParams(CryptoUtils.encrypt(paramObj.toJSONString()));
        req.setSignature(signature);
        // Although the request is a POST, the wrapped request travels as a query-string parameter.
        params.addQueryStringParameter("param", req.toJsonString());
        NoticeHttp.post("http://notice.example:81/ens/api/noticeGroup/getGroupMembers", params,
                new RequestCallBack<String>()
                {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0)
                    {
                        loadingDialog.dismiss();
                        try
                        {
                            // Cleared first, so a non-"0" status or empty data leaves the adapter
                            // with an empty list.
                            members.clear();
                            JSONObject resultObj = JSONObject
                                    .parseObject(arg0.result);
                            String data = resultObj.getString("data");
                            String status = resultObj.getString("status");
                            if ("0".equals(status) && !StringUtils.isEmpty(data))
                            {
                                // 解密
                                String json = CryptoUtils.decrypt(data);
                                // The data field is decrypted first, and the plain JSON is parsed
                                // into a new members list.
                                members = UserGroupMember.jsonToArray(json);
                                LogUtils.log("req", "获取通知群成员json==" + json);
                            }
                            // The adapter and onItemClick now share this list, which keeps click
                            // positions aligned with rows.
                            adapter.setMembers(members);
                            adapter.notifyDataSetChanged();
                        }
                        catch (Exception e)
                        {
                            // Any parse or decryption error is only logged, and the list keeps
                            // whatever state it reached.
                            Log.e(TAG, "JSONException", e);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1)
                    {
                        Log.e(TAG, arg1, arg0);
                        // Shows the failure message to the user, then closes the loading dialog.
                        MessageUtils.show(context, arg1);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onCancelled()
                    {
                    }
                });
    }

    @Override
    protected void initTitleBar()
    {
        super.initTitleBar();
        setRightIvVisibility(View.VISIBLE);
        setRightTvVisibility(View.GONE);
        titleBar.setLeftIvVisibility(View.GONE);
        titleBar.setLeftTvVisibility(View.VISIBLE);
        titleBar.setLeftText(R.string.cancel);
        titleBar.setRightIvVisibility(View.GONE);
        titleBar.setRightTvVisibility(View.VISIBLE);
        titleBar.setRightTvColor(R.color.conver_red);
        titleBar.setRightText(R.string.delete);
        // The title shows the selected group's name instead of a fixed label.
        titleBar.setTitle(group.getGroupName());
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // The adapter is built with the initially empty members list.
        adapter = new GroupMemberAdapter(SelectNoticeGroupMemberActivity.this,
                members, true);
        listView.setAdapter(adapter);
        loadingDialog = LoadingDialogHelper.newInstance();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
            long arg3)
    {
        // Selection state is kept on the member's User object, not on the UserGroupMember wrapper.
        User user = members.get(position).getUser();
        if (user.isSelect())
        {
            user.setSelect(false);
            // List.remove(Object) removes the first element equal to this user.
            selectedUsers.remove(user);
        }
        else
        {
            user.setSelect(true);
            selectedUsers.add(user);
        }
        // Redraws the rows so the changed select flag is displayed.
        adapter.notifyDataSetChanged();
    }

    /** 删除指定通知群的用户 */
    public void deleteMembers(String userIds)
    {
        LogUtils.log("task1", "删除通知群成员的ids==" + userIds);
        loadingDialog.show(context, null);

        JSONObject paramObj = new JSONObject();
        paramObj.put("groupId", group.getId() + "");
        // userIds is the comma-joined string built in onClick, for example "5,9".
        paramObj.put("userIds", userIds);
        String signature = SignUtils.sign(paramObj);
        RequestParams params = new RequestParams();
        BaseReq req = new BaseReq();
        req.setParams(CryptoUtils.encrypt(paramObj.toJSONString()));
        req.setSignature(signature);
        params.addQueryStringParameter("param", req.toJsonString());
        NoticeHttp.post("http://notice.example:81/ens/api/noticeGroup/deleteGroupMembers", params,
                new RequestCallBack<String>()
                {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0)
                    {
                        loadingDialog.dismiss();
                        try
                        {
                            LogUtils
                                    .log("task1", "删除通知群成员的返回信息==" + arg0.result);
                            JSONObject resultObj = JSONObject
                                    .parseObject(arg0.result);
                            String status = resultObj.getString("status");
                            // Status "0" posts a PageInfo with enabled set to true and total set
                            // to 12, then closes the screen. Any other status shows a toast.
                            if ("0".equals(status))
                            {
                                PageInfo pageInfo = new PageInfo();
                                pageInfo.setEnabled(true);
                                pageInfo.setTotal(12);
                                EventBus.getDefault().post(pageInfo);
                                SelectNoticeGroupMemberActivity.this.finish();
                            }
                            else
                            {
                                ToastUtils.showShort(activityContext, "删除群成员失败!");
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1)
                    {
                        loadingDialog.dismiss();
                        // A network failure shows the same toast as a non-"0" status.
                        ToastUtils.showShort(activityContext, "删除群成员失败!");
                    }

                    @Override
                    public void onCancelled()
                    {
                    }
                });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // A tap on the right title-bar layout asks for confirmation before deleting the
            // selected members.
            case R.id.right_layout:
                CommonDialog c1 = new CommonDialog(context).build();
                c1.setTitleVisibility(View.VISIBLE);
                c1.setTitleText("确定要删除选中的群成员吗？");
                c1.setCallback(new CommonDialog.CommonDialogCallback() {
                    @Override
                    public void onOkClick() {
                        // Joins the selected user ids. For example, users 5 and 9 give "5,9,",
                        // which is trimmed to "5,9". An empty selection sends no request.
                        final StringBuffer buffer = new StringBuffer();
                        for (User user : selectedUsers) {
                            buffer.append(user.getId() + ",");
                        }
                        if (buffer.length() > 0) {
                            String userIds = buffer.toString();
                            userIds = userIds.substring(0, userIds.length() - 1);
                            deleteMembers(userIds);
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
                c1.show();
                break;
            default:
        }
    }
}
