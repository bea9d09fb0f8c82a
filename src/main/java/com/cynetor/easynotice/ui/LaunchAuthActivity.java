/*
 * Shows the status of an organization certification application for the current user and the
 * organization id passed in as "organId". loadAuthStatus signs and encrypts a userId/organId
 * request, sends it through the Retrofit ApiService, then decrypts the reply into a
 * UserOrganizationReview and fills the status, manager and button views from it. The activity
 * registers on EventBus in initViews and unregisters in onDestroy. An event of type 23 only sets
 * needRefresh, and the reload happens on the next onRestart. The click handlers act on the last
 * loaded review to resubmit, to call the upper manager, or to send a notice to the manager above
 * that.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.net.ApiService;
import com.cynetor.easynotice.net.RetrofitClient;
import com.cynetor.easynotice.event.ApiEvent;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.domain.UserOrganizationReview;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PhoneUtils;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.utils.UserManager;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.ypy.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 认证申请状态界面
 */

public class LaunchAuthActivity extends BaseActivity {

    private LinearLayout topLayout;
    private TextView applyUnitText;
    private TextView dealStatusText;
    private TextView editCommitText;
    private LinearLayout lastManagerInfoLayout;
    private TextView lastManagerNameText;
    private TextView lastManagerTelText;
    private TextView lastManagerCallTelText;
    private TextView lastUpManagerNameText;
    private TextView lastUpManagerTelText;
    private TextView lastUpManagerSendNoticeText;

    private String organId;
    /**
     * Null until a successful load parses a review; each click case checks it before use.
     */
    private UserOrganizationReview authReview;
    private LoadingDialogHelper loadingDialog;
    /**
     * Set by onEventMainThread and cleared by onRestart once the reload has been started.
     */
    private boolean needRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_auth);
        // Must precede loadAuthStatus, which uses the loadingDialog and organId assigned in
        // initViews.
        initViews();
        loadAuthStatus();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBar.setTitle("申请");
        // The guard keeps the activity from being registered twice if initViews runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        organId = getIntent().getStringExtra("organId");
        loadingDialog = LoadingDialogHelper.newInstance();
        topLayout = (LinearLayout) findViewById(R.id.top_launch_ll);
        applyUnitText = (TextView) findViewById(R.id.apply_unit_tv);
        dealStatusText = (TextView) findViewById(R.id.deal_status_tv);
        editCommitText = (TextView) findViewById(R.id.edit_commit_tv);
        lastManagerInfoLayout = (LinearLayout) findViewById(R.id.last_manager_info_ll);
        lastManagerNameText = (TextView) findViewById(R.id.last_manager_name_tv);
        lastManagerTelText = (TextView) findViewById(R.id.last_manager_tel_tv);
        lastManagerCallTelText = (TextView) findViewById(R.id.last_manager_call_tel_tv);
        lastUpManagerNameText = (TextView) findViewById(R.id.last_up_manager_name_tv);
        lastUpManagerTelText = (TextView) findViewById(R.id.last_up_manager_tel_tv);
        lastUpManagerSendNoticeText = (TextView) findViewById(R.id.last_up_manager_send_notice_tv);

        // All three views route to this activity's onClick, which switches on the view id.
        editCommitText.setOnClickListener(this);
        lastManagerCallTelText.setOnClickListener(this);
        lastUpManagerSendNoticeText.setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen only refetches after a matching event. Otherwise the previous
        // data stays.
        if (needRefresh) {
            loadAuthStatus();
            needRefresh = false;
        }
    }

    //根据单位ID和用户id查询申请信息
    private void loadAuthStatus() {
        loadingDialog.show(context, "数据加载中...");
        JSONObject jsonObject = new JSONObject();
        // Appending "" turns the user id into a string, so the server receives it as text.
        jsonObject.put("userId", UserManager.getInstance().getUserId() + "");
        jsonObject.put("organId", organId);
        LogUtils.log("req", "申请页面获取：userId," + UserManager.getInstance().getUserId() + ",organId=" + organId);
        // The signature is taken over the plain JSON before encryption. The request carries the
        // encrypted params together with that signature.
        String signature = SignUtils.sign(jsonObject);
        BaseReq req = new BaseReq();
        req.setParams(CryptoUtils.encrypt(jsonObject.toJSONString()));
        req.setSignature(signature);

        RetrofitClient.getInstance().create(ApiService.class)
                .queryAuthApply(req.toJsonString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed first, so empty bodies and error statuses also close the loading
                // dialog.
                loadingDialog.dismiss();
                if (!StringUtils.isEmpty(response.body())) {
                    JSONObject jsonObject = JSONObject.parseObject(response.body());
                    String data = jsonObject.getString("data");
                    String code = jsonObject.getString("status");
                    String message = jsonObject.getString("msg");
                    // A status of "0" means success. Any other status shows the server's msg in a
                    // toast, where a missing msg becomes the text "null".
                    if ("0".equals(code)) {
                        // A success reply with empty data leaves every view as it was.
                        if (!StringUtils.isEmpty(data)) {
                            String dataStr = CryptoUtils.decrypt(data);
                            LogUtils.log("req", "查看申请信息：" + dataStr);
                            authReview = JSON.parseObject(dataStr, UserOrganizationReview.class);
                            if (authReview != null) {
                                topLayout.setVisibility(View.VISIBLE);
                                applyUnitText.setText("[" + authReview.getParent().getSubName() + "] 申请 [" + authReview.getOrganName() + "]进行认证");
                                // Status 0 shows under review, 1 shows approved, and 2 shows
                                // rejected and offers resubmission. Any other value leaves the
                                // label and button untouched.
                                if (authReview.getStatus() == 0) {
                                    dealStatusText.setText("审核中");
                                    editCommitText.setVisibility(View.GONE);
                                } else if (authReview.getStatus() == 1) {
                                    dealStatusText.setText("已通过");
                                    editCommitText.setVisibility(View.GONE);
                                } else if (authReview.getStatus() == 2) {
                                    dealStatusText.setText("已拒绝");
                                    editCommitText.setVisibility(View.VISIBLE);
                                }
                                // Manager contact details appear only when isShow is "0".
                                if ("0".equals(authReview.getIsShow())) {
                                    lastManagerInfoLayout.setVisibility(View.VISIBLE);
                                    lastManagerNameText.setText("上级管理员：" + authReview.getUserName1());
                                    lastManagerTelText.setText("电话：" + authReview.getUserPhone1());
                                    lastUpManagerNameText.setText("上上级管理员：" + authReview.getUserName2());
                                    lastUpManagerTelText.setText("电话：" + authReview.getUserPhone2());
                                    // With no second-level manager id the resubmit button is
                                    // hidden, overriding the visible state set for a rejected
                                    // status.
                                    if (authReview.getUserId2() == null) {
                                        editCommitText.setVisibility(View.GONE);
                                    }
                                } else {
                                    lastManagerInfoLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        ToastUtils.showShort(context, "" + message);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure only closes the dialog, with no message shown.
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus dispatches to this method by its name on the main thread.
     */
    public void onEventMainThread(ApiEvent event) {
        // Other event types are ignored, and type 23 does not reload at once.
        if (event.getType() == 23) {
            needRefresh = true;
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this switch handles this screen's three
        // views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.edit_commit_tv:
                if (authReview != null && authReview.getId() != null) {
                    Intent intent = new Intent(this, ApplyAuthManagerActivity.class);
                    // The review id is passed as a string extra, which the resubmission screen
                    // receives under "id".
                    intent.putExtra("id", String.valueOf(authReview.getId()));
                    startActivity(intent);
                }
                break;
            case R.id.last_manager_call_tel_tv:
                // The call is skipped when no upper manager phone number was loaded.
                if (authReview != null && !StringUtils.isEmpty(authReview.getUserPhone1())) {
                    PhoneUtils.callPhone(context, authReview.getUserPhone1());
                }
                break;
            case R.id.last_up_manager_send_notice_tv:
                if (authReview != null) {
                    Intent intent2 = new Intent(context, AddNotifyToActivity.class);
                    intent2.putExtra("titile", "通知人");
                    // The notice screen receives a User built from the second-level manager's name
                    // and id, plus a true flag under the "LookMemberInfoActivity" key. The id can
                    // be null, the case tested in the load callback.
                    User user = new User();
                    user.setUsername(authReview.getUserName2());
                    user.setId(authReview.getUserId2());
                    intent2.putExtra("LookMemberInfoActivity", true);//特殊情况标识
                    intent2.putExtra("user", user);//传入用户对象
                    startActivity(intent2);
                }
                break;
        }
    }
}
