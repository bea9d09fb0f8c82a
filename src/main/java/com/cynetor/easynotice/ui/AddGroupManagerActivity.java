/*
 * Lists a chat group's members and lets the user pick one to become group admin. initView reads
 * groupId and ownerId from the intent, looks the group up in the chat SDK's local group store, and
 * creates the dialog and adapter, so it must run before anything else. onCreate then either
 * refreshes the bearer token through fetchToken, which calls loadMembers when it succeeds, or
 * calls loadMembers directly. loadMembers fills the members field that MemberAdapter draws from.
 * Tapping a row sends the admin change; a "success" result posts a BadgeEvent and closes the
 * screen.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.net.ApiService;
import com.cynetor.easynotice.net.RetrofitClient;
import com.cynetor.easynotice.event.BadgeEvent;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.utils.UserManager;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.ypy.eventbus.EventBus;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 群成员列表界面
 */
public class AddGroupManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView memberListView;
    private MemberAdapter adapter;
    /**
     * Null until the member reply is parsed; while null the adapter shows zero rows and taps are
     * ignored.
     */
    private List<User> members;
    private String groupId;
    /**
     * Compared with the tapped user's uid to refuse adding the owner again.
     */
    private String ownerId;
    private LoadingDialogHelper loadingDialog;
    /**
     * Set in initView and read by loadMembers for the member id list.
     */
    private EMGroup group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_add_group_manager);



        initView();

        // tokenExpireTime is compared with the current epoch milliseconds, and fetchToken stores
        // the server's "date" value into it. Once that time has passed, the token is refreshed
        // before members are loaded.
        if (System.currentTimeMillis() > DemoApplication.tokenExpireTime) {
            //更新accessToken
            fetchToken();
        } else {
            // Every path out of loadMembers or its callbacks dismisses this dialog.
            loadingDialog.show(activity, "");

            loadMembers();
        }



    }

    /**
     * Joins the member ids from the group into one comma list, for example "a,b,c", and asks the
     * server for their user records. With no members it dismisses the loading dialog and shows a
     * failure toast.
     */
    private void loadMembers() {

        StringBuffer userIds = new StringBuffer();
        // This local list of member id strings hides the members field of User records, so the
        // callback below names the field through AddGroupManagerActivity.this.
        List<String> members = group.getMembers();
        if (members != null) {
            for (String u : members) {
                // Each id gets a trailing comma, and the last one is then dropped: members [a, b]
                // give "a,b," and then "a,b".
                userIds.append(u + ",");
            }
            if (userIds.length() > 0)
                userIds.deleteCharAt(userIds.length() - 1);
        }

        // Covers both a null member list and an empty one, so no request is sent without ids.
        if (userIds.length() == 0) { loadingDialog.dismiss(); ToastUtils.showLong(activity, "获取群成员失败"); }
        else {
            //拉取用户信息
            ApiService service = RetrofitClient.getInstance().create(ApiService.class);
            service.getGroupMembers(userIds.toString()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    loadingDialog.dismiss();

                    String body = response.body();

                    LogUtils.log("req", "群成员：：：：" + body);
                    // An empty body leaves members as it was, but the adapter is still told to
                    // redraw.
                    if (!StringUtils.isEmpty(body)) {

                        AddGroupManagerActivity.this.members = User.jsonToArray(body);
                    }

                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A failed call only closes the dialog, so the list stays empty and no message
                    // is shown.
                    loadingDialog.dismiss();
                }
            });
        }

    }

    @Override
    protected void initView() {
        super.initView();

        groupId = getIntent().getStringExtra("groupId");
        ownerId = getIntent().getStringExtra("ownerId");
        titleBar.setTitle("添加管理员");

        loadingDialog = LoadingDialogHelper.newInstance();

        // The group is taken from the SDK's locally held groups by the id passed in the intent.
        group = EMGroupManager.getInstance().getGroup(groupId);

        memberListView = (ListView) findViewById(R.id.group_manager_list_lv);
        adapter = new MemberAdapter();
        memberListView.setAdapter(adapter);
        memberListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes members directly because the adapter draws rows in the same order and
        // getItem gives nothing usable.
        if (members != null) {
            //设置管理员
            User u = members.get(position);

            if (u != null) {

                // Tapping the owner shows a toast and sends no request.
                if (u.getUid().equals(ownerId)) {
                    ToastUtils.showLong(activity, "已是管理员，请勿重复添加！");
                } else {

                    loadingDialog.show(activity, null);

                    //请求设置管理员
                    JSONObject parObj = new JSONObject();
                    // The body is the JSON object {"newadmin": uid}, sent as UTF-8
                    // application/json.
                    parObj.put("newadmin", u.getUid());
                    MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                    RequestBody body = RequestBody.create(mediaType, parObj.toJSONString());
                    ApiService service = RetrofitClient.getInstance().create(ApiService.class);
                    // The token stored by fetchToken is sent as a Bearer authorization value, and
                    // groupId is passed as a separate argument.
                    service.setGroupAdmin(body, "Bearer " + DemoApplication.accessToken, groupId).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            LogUtils.log("req", "设置群管理员：" + response.body());
                            loadingDialog.dismiss();

                            String body = response.body();
                            if (!StringUtils.isEmpty(body)) {
                                JSONObject jo = JSON.parseObject(body);
                                // The reply must hold a data object with a result string. Only
                                // "success" posts the event and closes the screen; any other
                                // result just leaves the screen open with the dialog closed.
                                String result = jo.getJSONObject("data").getString("result");
                                if ("success".equals(result)) {
                                    BadgeEvent badgeEvent = new BadgeEvent();
                                    // Type 8 is the value posted after an admin change;
                                    // subscribers elsewhere decide what it triggers.
                                    badgeEvent.setType(8);
                                    EventBus.getDefault().post(badgeEvent);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            loadingDialog.dismiss();
                        }
                    });

                }

            }

        }

    }

    /**
     * Reads the outer members field directly. getItem returns null and getItemId returns 0, so
     * clicks are resolved by position.
     */
    private class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return members == null ? 0 : members.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call, and convertView is not used.
            View view = View.inflate(activity, R.layout.listview_show_all_group_member_item, null);

            ImageView head = (ImageView) view.findViewById(R.id.iv_img);
            TextView name = (TextView) view.findViewById(R.id.member_name_tv);

            User u = members.get(position);
            // An empty username is shown as blank text.
            if (!StringUtils.isEmpty(u.getUsername())) name.setText(u.getUsername());
            else name.setText("");

            // The avatar URL is the fixed resource base with the user's avatar path appended: an
            // avatar of "x.png" gives the base followed by "x.png".
            String avatar = "http://app-server.example:81/resource/" + u.getAvatar();

            NoticeApi.displayAvatar(avatar, head);

            return view;
        }
    }

    /**
     * Shows the loading dialog, requests a new chat token, stores the token and its expiry in
     * DemoApplication, and then continues with loadMembers.
     */
    private void fetchToken() {
        loadingDialog.show(activity, null);


        JSONObject contentObj = new JSONObject();
        contentObj.put("userId", UserManager.getInstance().getUserId());

        // The signature is computed over the plain JSON, and params carries the encrypted form of
        // that same JSON.
        String signature = SignUtils.sign(contentObj);

        BaseReq baseReq = new BaseReq();
        baseReq.setParams(CryptoUtils.encrypt(contentObj.toJSONString()));
        baseReq.setSignature(signature);

        ApiService service = RetrofitClient.getInstance().create(ApiService.class);
        // The token is fetched from chat/token; the reply's data field is encrypted
        // and holds "token" and "date".
        service.getChatToken(baseReq.toJsonString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                if (!StringUtils.isEmpty(body)) {
                    JSONObject jo = JSONObject.parseObject(body);
                    String data = jo.getString("data");
                    String status = jo.getString("status");
                    String msg = jo.getString("msg");

                    // Status "0" means success; any other status closes the dialog and shows the
                    // server's msg.
                    if ("0".equals(status)) {

                        if (!StringUtils.isEmpty(data)) {
                            // data is decrypted first and then parsed as JSON holding token and
                            // date.
                            JSONObject result = JSON.parseObject(CryptoUtils.decrypt(data));
                            String accessToken = result.getString("token");
                            long expireTime = result.getLongValue("date");

                            if (!StringUtils.isEmpty(accessToken)) {
                                //更新数据,重新请求
                                DemoApplication.tokenExpireTime = expireTime;
                                // Both values are stored before loadMembers runs, so the next
                                // onCreate compares against the new expiry. loadMembers dismisses
                                // the dialog itself once members arrive.
                                DemoApplication.accessToken = accessToken;

                                loadMembers();
                            } else loadingDialog.dismiss();
                        }
                    } else {
                        loadingDialog.dismiss();
                        ToastUtils.showShort(activity, "" + msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure only the dialog closes, and members are never requested.
                loadingDialog.dismiss();
            }
        });
    }
}
