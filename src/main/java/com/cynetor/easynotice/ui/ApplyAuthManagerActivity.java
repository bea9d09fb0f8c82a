/*
 * Collects a name, landline and mobile number for administrator certification and submits them as
 * a signed, encrypted request. Intent extras read in initView shape both requests. When the screen
 * was opened with applyManager set, a successful submission is followed by a request to join the
 * unit; otherwise it posts an ApiEvent and closes. Validation checks name, then landline, then
 * mobile, and stops at the first failure with a toast.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.net.ApiService;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.net.RetrofitClient;
import com.cynetor.easynotice.event.ApiEvent;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.NumberUtil;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.utils.UserManager;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ypy.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplyAuthManagerActivity extends BaseActivity {
    private EditText nameEdit;
    private EditText telephoneEdit;
    private EditText mobileEdit;
    private Button commitButton;
    private LoadingDialogHelper loadingDialog;

    private String organId;
    /**
     * -1 when the extra is missing, in which case joinOrganization sends organId as the part id.
     */
    private long deptId;
    private String applicationId;
    /**
     * "0" selects joinType 2 in joinOrganization; any other value, including null, selects 1.
     */
    private String showFlag;
    /**
     * Chooses between joining the unit and finishing right after a successful submission.
     */
    private boolean isApplyManager;

    private int jobLevel;//职位层级

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_auth_manager);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleBar.setTitle("管理员认证");

        organId = getIntent().getStringExtra("organId");
        applicationId = getIntent().getStringExtra("id");
        isApplyManager = getIntent().getBooleanExtra("applyManager", false);
        deptId = getIntent().getLongExtra("deptId", -1);
        showFlag = getIntent().getStringExtra("isShow");
        // Defaults to -1 when absent and is sent unchanged as jobTitle.
        jobLevel = getIntent().getIntExtra("jobLevel", -1);

        nameEdit = (EditText) findViewById(R.id.leader_name_et);
        telephoneEdit = (EditText) findViewById(R.id.leader_tel_et);
        mobileEdit = (EditText) findViewById(R.id.leader_phone_et);
        commitButton = (Button) findViewById(R.id.btn_commit_auth);

        // Clicks go to onClick below, which passes them to the base class before handling the
        // commit button.
        commitButton.setOnClickListener(this);
        loadingDialog = LoadingDialogHelper.newInstance();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_commit_auth:
                String name = nameEdit.getText().toString().trim();
                if (!StringUtils.isEmpty(name)) {
                    String telephone = telephoneEdit.getText().toString().trim();
                    if (!StringUtils.isEmpty(telephone)) {
                        String mobile = mobileEdit.getText().toString().trim();
                        // The mobile number must pass NumberUtil.isMobile, while name and landline
                        // only need to be non-empty after trimming.
                        if (NumberUtil.isMobile(mobile)) {
                            LogUtils.log("req", "organId:" + organId);
                            // Dismissed as soon as the first reply arrives, so a join request that
                            // follows runs with the dialog already closed.
                            loadingDialog.show(this, null);

                            {
                                JSONObject contentObj = new JSONObject();
                                contentObj.put("organId", organId);
                                contentObj.put("name", name);
                                contentObj.put("telephone", telephone);
                                contentObj.put("mobilePhone", mobile);
                                contentObj.put("userId", UserManager.getInstance().getUserId());
                                // A missing application id is sent as an empty string; otherwise
                                // the existing id is sent along with the new details.
                                if (StringUtils.isEmpty(applicationId)) {
                                    contentObj.put("id", "");
                                } else {
                                    contentObj.put("id", applicationId);
                                }

                                // Signed over the plain JSON, while params carries its encrypted
                                // form; both travel in one BaseReq JSON string.
                                String signature = SignUtils.sign(contentObj);
                                BaseReq baseReq = new BaseReq();
                                baseReq.setParams(CryptoUtils.encrypt(contentObj.toJSONString()));
                                baseReq.setSignature(signature);
                                LogUtils.log("task1", "请求json==" + baseReq.toJsonString());

                                ApiService service = RetrofitClient.getInstance().create(ApiService.class);
                                service.applyAuth(baseReq.toJsonString()).enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        loadingDialog.dismiss();

                                        String body = response.body();
                                        LogUtils.log("req", "body==" + body);

                                        if (!StringUtils.isEmpty(body)) {
                                            JSONObject jo = JSONObject.parseObject(body);
                                            String status = jo.getString("status");
                                            String msg = jo.getString("msg");

                                            // Status "0" is success and "1" shows the server's
                                            // msg. Other statuses, and an empty body, only close
                                            // the dialog.
                                            if ("0".equals(status)) {

                                                if (isApplyManager) {
                                                    //加入单位

                                                    joinOrganization();
                                                } else {
                                                    ToastUtils.showShort(activity, "申请已发送");

                                                    ApiEvent apiEvent = new ApiEvent();
                                                    // Type 23 is posted for other listeners before this
                                                    // screen closes.
                                                    apiEvent.setType(23);
                                                    EventBus.getDefault().post(apiEvent);

                                                    finish();
                                                }
                                            } else if ("1".equals(status)) {
                                                ToastUtils.showLong(activity, msg);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        ToastUtils.showShort(activity, "添加失败");
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } else {
                            Toast.makeText(ApplyAuthManagerActivity.this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ToastUtils.showShort(activity, "座机号不能为空");
                    }
                } else {
                    ToastUtils.showShort(activity, "姓名不能为空");
                }
                break;
            default:
                break;
        }
    }

    private void joinOrganization() {

        JSONObject contentObj = new JSONObject();
        // showFlag "0" gives joinType 2, and anything else gives 1.
        if ("0".equals(showFlag)) {
            contentObj.put("joinType", 2);
        } else {
            contentObj.put("joinType", 1);
        }
        // Prefixing an empty string sends the user id as a string.
        contentObj.put("userId", "" + UserManager.getInstance().getUserId());
        contentObj.put("orgPartId", organId);
        if (deptId != -1) {

            // Overwrites the organId set just above whenever a department id was passed: deptId 42
            // sends the number 42 in place of the organId string.
            contentObj.put("orgPartId", deptId);
        }
        contentObj.put("leadershipPattern", "0");
        contentObj.put("jobTitle", jobLevel);
        Log.i("req", "请求加入组织参数=" + contentObj.toJSONString());

        String sign = SignUtils.sign(contentObj);
        BaseReq baseReq = new BaseReq();
        baseReq.setParams(CryptoUtils.encrypt(contentObj.toJSONString()));
        baseReq.setSignature(sign);


        RequestParams requestParams = new RequestParams();
        // The BaseReq JSON goes as a "param" query parameter on a POST through NoticeHttp, unlike
        // applyAuth, which hands it to Retrofit.
        requestParams.addQueryStringParameter("param", baseReq.toJsonString());
        NoticeHttp.post("http://app-server.example:81/ens/api/organization/join", requestParams, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingDialog.dismiss();
                JSONObject jo = JSONObject.parseObject(responseInfo.result);
                String status = jo.getString("status");
                String msg = jo.getString("msg");
                if ("0".equals(status)) {
                    // On success the user is reloaded and the cache cleared before the screen
                    // closes.
                    DemoApplication.reloadUser();
                    DemoApplication.clearCache();

                    finish();
                } else if ("316".equals(status)) {
                    //已经加入该单位
                    ToastUtils.showShort(activity, "加入单位失败,您已经加入该单位!");
                } else {
                    // Statuses other than "0" and "316" show the server's msg.
                    ToastUtils.showLong(activity, msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadingDialog.dismiss();
                // A network failure shows the add_fail string resource.
                ToastUtils.showShort(ApplyAuthManagerActivity.this, getString(R.string.add_fail));
            }
        });
    }

}
