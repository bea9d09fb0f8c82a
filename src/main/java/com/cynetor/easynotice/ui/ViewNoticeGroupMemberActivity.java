/*
 * Shows the members of one notice group, passed in as the "parameter" extra, and lets the user add
 * or remove members. onCreate builds the title bar and list, then loadMembers posts an encrypted,
 * signed request and puts the decrypted member list into the shared members field and the adapter.
 * The title-bar action sheet opens either a removal screen or a contact picker. The picker's
 * result comes back through onActivityResult, is joined into a comma-separated id string and sent
 * by addMembers, which reloads the list on success. A PageInfo event on EventBus can also trigger
 * a reload; registration happens in initTitleBar and is undone in onDestroy.
 */
package com.cynetor.easynotice.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.GroupMemberAdapter;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.SortModel;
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
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.dialog.PhotoPickerDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查看通知群成员
 */
public class ViewNoticeGroupMemberActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = ViewNoticeGroupMemberActivity.class.getName();
    /**
     * Read once in onCreate from the intent extra; every request sends its id and the title shows
     * its name, so it must be set before initTitleBar and loadMembers run.
     */
    UserGroup group;
    private ListView listView;
    private GroupMemberAdapter adapter;
    private PhotoPickerDialog actionSheet;

    /**
     * Backing list shared by the adapter and the item-click handler; a successful load replaces it
     * with a new list and hands that list to the adapter, so click positions and shown rows stay
     * aligned.
     */
    List<UserGroupMember> members = new ArrayList<>();

    Context activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.actvity_view_notice_group_member);
        super.onCreate(savedInstanceState);
        activityContext = this;
        // Must come before initTitleBar, which reads the group name for the title.
        group = (UserGroup) getIntent().getSerializableExtra("parameter");
        // initTitleBar creates the adapter, so it has to run before loadMembers, whose callback
        // calls adapter.setMembers.
        initTitleBar();
        loadMembers();

    }

    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    //获取通知群成员列表
    private void loadMembers() {
        // The dialog stays up until onSuccess or onFailure dismisses it.
        final LoadingDialogHelper helper = LoadingDialogHelper.newInstance();
        helper.show(context, null);
        //请求参数Json格式化
        JSONObject param = new JSONObject();
        // The id is sent as a string by concatenating with an empty string.
        param.put("groupId", group.getId() + "");
        // The signature is computed over the plain parameters before encryption; both go inside
        // one "param" query parameter, the same envelope addMembers uses.
        String sign = SignUtils.sign(param);
        RequestParams paramAux = new RequestParams();
        BaseReq reqAux = new BaseReq();
        reqAux.setParams(CryptoUtils.encrypt(param.toJSONString()));
        reqAux.setSignature(sign);
        paramAux.addQueryStringParameter("param", reqAux.toJsonString());
        //发送请求
        NoticeHttp.post("http://notice.example:81/ens/api/noticeGroup/getGroupMembers", paramAux,
                new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                helper.dismiss();
                try {
                    // Clearing first means a non-"0" status ends with an empty list pushed to the
                    // adapter below.
                    members.clear();
                    JSONObject obj = JSONObject.parseObject(responseInfo.result);
                    String json = obj.getString("data");
                    String status = obj.getString("status");

                    // Status "0" is treated as success; any other status skips parsing and falls
                    // through to show the cleared list.
                    if ("0".equals(status)) {
                        if (!StringUtils.isEmpty(json)) {
                            String karr = CryptoUtils.decrypt(json);
                            // Replaces the field with a new list, which is why the adapter is
                            // given the new reference below.
                            members = UserGroupMember.jsonToArray(karr);
                            LogUtils.log("req", "获取通知群成员json==" + karr);
                        } else {
                            ToastUtils.showShort(context, "没有群成员");
                        }
                    }
                    // Runs for every status, so a failed status shows no members rather than stale
                    // ones.
                    adapter.setMembers(members);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // Parse or decrypt errors are only logged; the dialog was already dismissed
                    // before the try.
                    Log.e(logTag, "JSONException", e);
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(logTag, s, e);
                // Shows the error text supplied by the network layer.
                MessageUtils.showMessage(context, s);
                helper.dismiss();
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // initTitleBar is called once from onCreate, so this registration pairs with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        setRightIvVisibility(View.VISIBLE);
        setRightTvVisibility(View.GONE);
        titleBar.setRightImageResource(R.drawable.modify_two_code_right);
        // 设置Title内容
        titleBar.setTitle(group.getGroupName());
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(activityContext, LookMemberInfoActivity.class);
                // The position indexes the members field; it matches the rows because the adapter
                // is always given this same list.
                i.putExtra("id", members.get(position).getUser().getUid());
                activityContext.startActivity(i);

            }
        });
        adapter = new GroupMemberAdapter(this, members, false);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    public void onEventMainThread(PageInfo page) {
        // Only an enabled PageInfo whose total equals 12 reloads; every other PageInfo event is
        // ignored.
        if (page.isEnabled() && page.getTotal() == 12) {
            loadMembers();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_layout:// 右上角功能按钮
                // A new dialog is built on each tap; its "take photo" slot is relabelled for
                // removal and its "gallery" slot for adding.
                actionSheet = new PhotoPickerDialog(context).build();
                actionSheet.setCallback(new PhotoPickerDialog.PhotoPickerCallback() {
                    @Override
                    public void onTakePhotoClick() {
                        // 跳转 选择删除成员窗口
                        Intent intent = new Intent(context, SelectNoticeGroupMemberActivity.class);
                        // Passes the whole group so the removal screen knows which group to act
                        // on.
                        intent.putExtra("parameter", group);
                        startActivity(intent);
                    }

                    @Override
                    public void onGalleryClick() {

                        //添加群成员 跳转到选择成员窗口
                        Intent intent = new Intent(context, ConfirmMemberActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("showNextManager", true);
                        intent.putExtra("isShowContact", true);
                        intent.putExtra("createGroup", "添加群成员");
                        // Request code 11; the selection comes back through onActivityResult.
                        startActivityForResult(intent, 11);
                    }
                });
                actionSheet.setTakePhotoText("删除群成员");
                actionSheet.setGalleryText("添加群成员");
                actionSheet.setTakePhotoTextColor(R.color.conver_red);
                actionSheet.setGalleryTextColor(R.color.login_text_blue_normal);
                actionSheet.setCancelTextColor(R.color.login_text_blue_normal);
                actionSheet.show();

                break;
            default:
                break;

        }
    }

    /**
     * Expects ids as the comma-separated string built in onActivityResult; on success it reloads
     * through loadMembers, which shows its own dialog after this one is dismissed.
     */
    public void addMembers(String ids) {
        LogUtils.log("task1", "添加通知群成员的ids==" + ids);
        final LoadingDialogHelper helper = LoadingDialogHelper.newInstance();
        helper.show(context, null);

        //请求参数Json格式化
        JSONObject param = new JSONObject();
        param.put("groupId", group.getId() + "");
        param.put("userIds", ids);
        String sign = SignUtils.sign(param);
        RequestParams paramAux = new RequestParams();
        BaseReq reqAux = new BaseReq();
        reqAux.setParams(CryptoUtils.encrypt(param.toJSONString()));
        reqAux.setSignature(sign);
        paramAux.addQueryStringParameter("param", reqAux.toJsonString());

        //发送请求
        NoticeHttp.post("http://notice.example:81/ens/api/noticeGroup/addGroupMembers", paramAux,
                new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                helper.dismiss();
                try {
                    LogUtils.log("task1", "添加通知群成员的返回信息==" + responseInfo.result);
                    JSONObject obj = JSONObject.parseObject(responseInfo.result);
                    String status = obj.getString("status");

                    // Success triggers a full reload from the server instead of inserting the new
                    // members locally.
                    if ("0".equals(status)) {
                        // 添加群成功重新获取群成员
                        loadMembers();
                    } else {
                        ToastUtils.showShort(activityContext, "添加群成员失败!");
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                helper.dismiss();
                ToastUtils.showShort(activityContext, "添加群成员失败!");
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any result that carries data is handled whatever the request or result code; a return
        // with null data does nothing.
        if (data != null) {
            StringBuffer song = new StringBuffer();
            Map<String, SortModel> maps = (Map<String, SortModel>) data
                    .getSerializableExtra("SelectedSourceDataMap");
            if (maps != null) {
                LogUtils.log("task1", "添加人数==" + maps.size());
                for (Map.Entry<String, SortModel> entry : maps.entrySet()) {
                    SortModel model = entry.getValue();
                    LogUtils.log("task1", "添加群成员的id==" + entry.getKey() + "姓名==" + model.getContactName());
                    // Each key is followed by a comma, e.g. keys 5 and 9 give "5,9,", in the map's
                    // iteration order.
                    song.append(entry.getKey() + ",");
                }
            }
            // Skips the request entirely when no member was selected.
            if (song.length() > 0) {
                String ids = song.toString();
                // Drops the trailing comma: "5,9," becomes "5,9".
                String sub = ids.substring(0, ids.length() - 1);
                addMembers(sub);
            }
        }
    }


}
