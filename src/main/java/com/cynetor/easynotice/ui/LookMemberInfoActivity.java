/*
 * Shows one member's profile and offers chat, notice and friend-request actions. onCreate reads
 * the member id, and initTitleBar reads the organization and membership extras and binds the
 * views. loadUserInfo then fills job fields from those extras and issues a GET for the user
 * record. On success it fills name, phone, sex and avatar, then calls loadHomepage with the
 * fetched user id. loadHomepage posts a signed, encrypted request and shows the first returned
 * organization's department names and name. Clicks open chat or notice screens, or a dialog whose
 * text addContact sends on a worker thread.
 */
package com.cynetor.easynotice.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.Department;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.CircleImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看成员信息
 */
public class LookMemberInfoActivity extends BaseActivity {

    List<Organization> organizationList = new ArrayList<>();

    /**
     * Set from the "organization" extra in initTitleBar, then replaced by the first organization
     * returned from the homepage request.
     */
    private Organization organization;
    private TextView orgNameTv;
    private RelativeLayout addFriendLayout;
    /**
     * Member id from the "id" extra; sent as the userInfo query value, passed to the chat and
     * notice screens, and compared with the current chat user and local contacts before a friend
     * request.
     */
    private String userId;
    private TextView deptTv;
    private CircleImageView headerIv;
    private TextView sexTv;
    private TextView jobLevelTv;
    private TextView jobPositionTv;
    private TextView userNameTv;
    private TextView officeTelTv;
    /**
     * Comma-joined department names built in loadHomepage; stays null when the first organization
     * has no sub-departments, and is still passed to deptTv then.
     */
    private String deptNames;
    private Button sendMessageBtn;
    /**
     * Filled by the user-info response and passed whole as the "user" extra when sending a notice,
     * so it is null if that button is pressed before the response arrives.
     */
    private User user;
    /**
     * Collects organizations from homepage responses with addAll; only element 0 is read.
     */
    private List<Organization> loadedOrganizations = new ArrayList<>();
    /**
     * Created for each friend request in addContact and dismissed on the UI thread when the worker
     * finishes, on success or failure.
     */
    private ProgressDialog progressDialog;
    private Button sendNoticeBtn;
    private LinearLayout leaderModeLayout;
    /**
     * Membership data from the "parameter" extra; when null, loadUserInfo falls back to the job
     * values of the fetched user.
     */
    private UserOrganization userOrganization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_member_info);
        // initTitleBar binds the views and reads the extras, so it must run before loadUserInfo,
        // which uses both.
        initTitleBar();
        this.userId = getIntent().getStringExtra("id");
        LogUtils.log("req", "\u54d7\u5566\u5566\u5566\u5566\u5566\u54d7\u5566\u5566\u5566\u5566\u54d7\u5566\u5566\u5566\u5566\u5566\u5566\u5566\u5566\u5566LookMemberInfoActivity==userId=" + userId + "HomeOrganizationActivity.needJudgeLeaderMode=" + HomeOrganizationActivity.needJudgeLeaderMode);

        // Starts the user fetch; the homepage request is chained from its success callback rather
        // than started here.
        loadUserInfo();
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
     * 方法描述：加载主页信息
     */
    public void loadHomepage(String currentUserId) {
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("userId", currentUserId);
        // The signature is computed over the plain JSON object, then the same JSON is encrypted,
        // and both travel inside a BaseReq serialized into the single "param" query value.
        String signature = SignUtils.sign(jsonParam);
        RequestParams params = new RequestParams();
        BaseReq baseReq = new BaseReq();
        baseReq.setParams(CryptoUtils.encrypt(jsonParam.toJSONString()));
        baseReq.setSignature(signature);
        params.addQueryStringParameter("param", baseReq.toJsonString());
        NoticeHttp.post("http://server.example:81/ens/api/contacts/homepage", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                LogUtils.log("req", "联系人列表==" + json);
                JSONObject resp = JSONObject.parseObject(json);
                String data = resp.getString("data");
                String status = resp.getString("status");
                // Only status "0" with non-empty data is handled; any other status leaves the
                // views as they were and shows no message.
                if ("0".equals(status) && !StringUtils.isNullOrEmpty(data)) {
                    data = CryptoUtils.decrypt(data);
                    // Decrypted data is a JSON array of Organization; entries are appended, so
                    // index 0 stays the first organization ever added to the list.
                    loadedOrganizations.addAll(JSON.parseArray(data, Organization.class));
                    if (null == loadedOrganizations || 0 == loadedOrganizations.size())
                        return;
                    organization = loadedOrganizations.get(0);
                    List<Department> subDept = organization.getSubDept();
                    StringBuffer stringBuffer = new StringBuffer();
                    if (null != subDept && 0 != subDept.size()) {
                        for (int i = 0; i < subDept.size(); i++) {
                            Department department = subDept.get(i);
                            department.getIds().split(",");
                            stringBuffer.append(department.getNames() + ",");
                        }
                        // Each name is followed by a comma and the last comma is then cut, e.g.
                        // names A and B build "A,B," which becomes "A,B".
                        String nameSt = stringBuffer.toString();
                        if(!StringUtils.isNullOrEmpty(nameSt)){
                            deptNames = nameSt.substring(0,nameSt.length()-1);
                        }
                    }
                    deptTv.setText(deptNames);
                    // Overwrites the name set in loadUserInfo from getName with getOrgName of the
                    // returned organization.
                    orgNameTv.setText(organization.getOrgName());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showShort(context, getString(R.string.load_fail));
            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle("个人资料");
        setRightIvVisibility(View.GONE);
        setRightTvVisibility(View.GONE);
        // Either extra may be absent and stay null; loadUserInfo checks both for null before
        // reading them.
        organization = (Organization) this.getIntent().getSerializableExtra("organization");
        userOrganization = (UserOrganization) this.getIntent().getSerializableExtra("parameter");
        LogUtils.log("req","获取到的编辑成员信息=="+ JSONObject.toJSONString(userOrganization));
        headerIv = (CircleImageView) findViewById(R.id.look_member_header_iv);
        userNameTv = (TextView) findViewById(R.id.look_member_user_name_tv);
        sexTv = (TextView) findViewById(R.id.look_member_user_sex_tv);
        orgNameTv = (TextView) findViewById(R.id.look_member_org_name_tv);
        jobLevelTv = (TextView) findViewById(R.id.look_member_job_level_tv);
        jobPositionTv = (TextView) findViewById(R.id.look_member_job_position_tv);
        deptTv = (TextView) findViewById(R.id.look_member_dept_tv);
        officeTelTv = (TextView) findViewById(R.id.look_member_office_tel_tv);
        addFriendLayout = (RelativeLayout) findViewById(R.id.look_member_add_firend_rl);
        sendMessageBtn = (Button) findViewById(R.id.look_member_send_message_btn);
        sendNoticeBtn = (Button) findViewById(R.id.look_member_send_notice_btn);
        leaderModeLayout = (LinearLayout) findViewById(R.id.leader_mode_ll);

        // All three clicks go to this activity's onClick, which dispatches by view id.
        addFriendLayout.setOnClickListener(this);
        sendMessageBtn.setOnClickListener(this);
        sendNoticeBtn.setOnClickListener(this);
    }

    private void loadUserInfo() {
        // The leader-mode row is toggled only when the static flag on HomeOrganizationActivity is
        // set and membership data exists; pattern 0 shows it, 1 hides it, and any other value
        // keeps the layout's default.
        if (HomeOrganizationActivity.needJudgeLeaderMode&&userOrganization!=null){
            if (userOrganization.getLeadershipPattern()==0){
                leaderModeLayout.setVisibility(View.VISIBLE);
            }else if (userOrganization.getLeadershipPattern()==1){
                leaderModeLayout.setVisibility(View.GONE);
            }
        }
        // The job title comes from the membership only when its position is non-empty; the fetched
        // user may later replace the position but not this title.
        if (userOrganization != null && !StringUtils.isNullOrEmpty(userOrganization.getJobPosition())) {
            jobPositionTv.setText(userOrganization.getJobPosition());
            jobLevelTv.setText(userOrganization.getJobTitleStr());
        }
        if (organization != null)
            orgNameTv.setText(organization.getName());
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userInfo", userId);
        // A timestamp parameter makes every request URL distinct, so a response cached for an
        // earlier URL is not reused.
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        NoticeHttp.get("http://server.example:81/ens/notice/open/getUserInfo", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (!StringUtils.isNullOrEmpty(responseInfo.result)) {
                        // The body is parsed directly into User, with no status wrapper or
                        // decryption, unlike the homepage response.
                        user = JSON.parseObject(responseInfo.result, User.class);
                        LogUtils.log("req", "用户信息" + user.getJobPosition() + "," + user.getJobTitleStr() + ",id=" + user.getId());
                        LogUtils.log("req", "个人资料获取到的userjson字符串==" + JSON.toJSONString(user));
                        userNameTv.setText(user.getUsername());
                        if (!StringUtils.isNullOrEmpty(user.getOfficePhone()))
                            officeTelTv.setText(user.getOfficePhone());
                        // Sex code 1 shows the female text and icon; any other value, including 0,
                        // shows male.
                        sexTv.setText(user.getSex() == 1 ? "女" : "男");
                        Drawable drawable = getResources().getDrawable(R.drawable.edit_member_woman_icon);
                        // setCompoundDrawables draws with the bounds already on the drawable, so
                        // each icon is first sized to its own minimum width and height.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        Drawable drawable1 = getResources().getDrawable(R.drawable.edit_member_man_icon);
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                        if (user.getSex() == 1) sexTv.setCompoundDrawables(null, null, drawable, null);
                        else sexTv.setCompoundDrawables(null, null, drawable1, null);
                        if (!StringUtils.isNullOrEmpty(user.getAvatar())) {
                            // The avatar field is a relative path appended to the server's
                            // resource prefix.
                            NoticeApi.displayImage("http://server.example:81/resource/" + user.getAvatar(), headerIv);
                        }
                        if (!StringUtils.isNullOrEmpty(user.getJobPosition())) {
                            jobPositionTv.setText(user.getJobPosition());
                        }
                        // The user's job level is used only without membership data, so the title
                        // from the extra takes precedence.
                        if (userOrganization == null && !StringUtils.isNullOrEmpty(user.getJobTitleStr())) {
                            jobLevelTv.setText(user.getJobTitleStr());
                        }
                        // The homepage lookup uses the server id from the parsed user, not the
                        // "id" extra.
                        loadHomepage("" + user.getId());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                MessageUtils.show(context, s);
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
            case R.id.look_member_add_firend_rl:
                showAddFriendDialog();
                break;
            case R.id.look_member_send_message_btn:
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
                break;
              case R.id.look_member_send_notice_btn:
                  Intent intent1 = new Intent(this, AddNotifyToActivity.class);
                  intent1.putExtra("userId", userId);
                  intent1.putExtra("LookMemberInfoActivity",true);
                  intent1.putExtra("user",user);

                  startActivity(intent1);
                break;
            default:
                break;
        }
    }

    private void showAddFriendDialog() {
        // Multi-line input prefilled with a default request message that the user can edit.
        final EditText input = new EditText(this);
        input.setSingleLine(false);
        input.setMinLines(3);
        input.setText(R.string.Add_a_friend);
        new AlertDialog.Builder(this).setTitle("添加好友").setView(input)
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String reason = input.getEditableText().toString();
                    // Blank reason: the dialog's showing flag is set false so the automatic
                    // dismissal after the click is skipped and the dialog stays open for editing.
                    if (!StringUtils.isNotBlank(reason)) {
                        try {
                            // mShowing is declared on the dialog's superclass, so reflection
                            // reaches it there and makes it accessible before writing it.
                            java.lang.reflect.Field field = dialog.getClass().getSuperclass()
                                .getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // 设置mShowing值，欺骗android系统
                            field.set(dialog, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 否则，发送原因给对方同意
                        addContact(reason);
                        // After sending, the flag is set back to true so the dialog closes
                        // normally.
                        try {
                            java.lang.reflect.Field field = dialog.getClass().getSuperclass()
                                .getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // 设置mShowing值，欺骗android系统
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // Cancel also restores the flag to true, so a dialog kept open by a blank
                        // confirm can still be dismissed.
                        java.lang.reflect.Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        // 设置mShowing值，欺骗android系统
                        field.set(dialog, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).show();
    }

    public void addContact(final String reason) {
        // Requests to oneself are refused by comparing the id with the current chat user.
        if (EMChatManager.getInstance().getCurrentUser().equals(userId)) {
            new EaseAlertDialog(this, R.string.not_add_myself).show();
            return;
        }

        // 检测到本地通讯录存在此联系人，禁止重复发送请求信息
        if (AccountManager.getInstance().getContacts().containsKey(userId)) {
            // let the user know the contact already in your contact list
            if (EMContactManager.getInstance().getBlackListUsernames().contains(userId)) {
                // A contact on the blacklist gets the already-in-list message, others the
                // already-a-friend message; in both cases no request is sent.
                new EaseAlertDialog(this, R.string.user_already_in_contactlist).show();
                return;
            }
            new EaseAlertDialog(this, R.string.This_user_is_already_your_friend).show();
            return;
        }

        progressDialog = new ProgressDialog(this);
        String stri = getResources().getString(R.string.Is_sending_a_request);
        progressDialog.setMessage(stri);
        // Outside touches cannot dismiss the progress dialog; only the worker's callback closes
        // it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The add-contact call runs off the UI thread; its result, success or exception, is posted
        // back with runOnUiThread because dialogs and toasts must be used on that thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMContactManager.getInstance().addContact(userId, reason);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String s1 = getResources().getString(R.string.send_successful);
                            Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String s2 = getResources().getString(R.string.Request_add_buddy_failure);
                            // The failure toast appends the exception message to the failure text.
                            Toast.makeText(getApplicationContext(), s2 + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }
}
