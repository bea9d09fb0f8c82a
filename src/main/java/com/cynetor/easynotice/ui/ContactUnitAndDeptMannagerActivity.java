/*
 * Menu screen for one unit that opens the unit-information, department-management and upper or
 * lower counterpart-department screens, and disbands the unit after confirmation. initTitleBar
 * reads the unit id and Organization from the launching intent, binds the five clickable views and
 * routes all of them to onClick. Every child screen gets the same unit id, and the disband request
 * sends it as organId through the same signed, encrypted wrapper the other requests use. The
 * running instance is kept in a static field between initTitleBar and onDestroy.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.dialog.CommonDialog;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 单位部门管理页面
 */
public class ContactUnitAndDeptMannagerActivity extends BaseActivity{

    /**
     * Set to this instance in initTitleBar and reset to null in onDestroy, so it is non-null only
     * while an instance exists.
     */
    public static Activity activity;
    private RelativeLayout unitInfoLayout;
    private RelativeLayout deptManagerLayout;
    private RelativeLayout setNextLayout;
    private RelativeLayout setLastLayout;
    private Button removeUnitButton;
    private String unitId;
    private Organization organization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_unit_and_dept_manager);
        // initTitleBar also reads the intent and wires every click listener, so it must follow
        // setContentView.
        initTitleBar();

    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        activity = this;
        titleBar.setTitle("单位管理");
        titleBar.setRightIvVisibility(View.GONE);
        // Both extras are passed on unchanged to the child screens opened from onClick.
        unitId = getIntent().getStringExtra("id");
        organization = (Organization) getIntent().getSerializableExtra("parameter");
        LogUtils.log("req", "解散组织获取到的id=" + unitId);

        unitInfoLayout = (RelativeLayout) findViewById(R.id.contact_unit_info_rl);
        deptManagerLayout = (RelativeLayout) findViewById(R.id.contact_dept_manager_rl);
        setNextLayout = (RelativeLayout) findViewById(R.id.contact_set_next_rl);
        setLastLayout = (RelativeLayout) findViewById(R.id.contact_set_last_rl);
        removeUnitButton = (Button) findViewById(R.id.contact_remove_unit_btn);

        unitInfoLayout.setOnClickListener(this);
        deptManagerLayout.setOnClickListener(this);
        setNextLayout.setOnClickListener(this);
        setLastLayout.setOnClickListener(this);
        removeUnitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.contact_unit_info_rl:
                //单位信息
                Intent infoIntent = new Intent(this, OrganizationInformationActivity.class);
                infoIntent.putExtra("id",unitId);
                startActivity(infoIntent);
                break;
            case R.id.contact_dept_manager_rl:
                //部门管理
                Intent intent = new Intent(context, HomeOrganizationActivity.class);
                // Records the unit as the top organization before department management opens;
                // Long.parseLong throws NumberFormatException if unitId is null or not numeric.
                PrefsManager.getInstance().setTopOrganizationId(Long.parseLong(unitId));
                intent.putExtra("id",unitId);
                intent.putExtra("parameter", organization);
                intent.putExtra("isManage", true);
                intent.putExtra("filterOrg", true);
                startActivity(intent);
                break;
            case R.id.contact_set_next_rl:
            // Both counterpart screens take the same extras; the unit id goes in as both id and
            // organId, which ContactSetNextActivity reads into deptId and organId.
            case R.id.contact_set_last_rl:
                //设置下级/上级对口部门
                Intent setIntent = new Intent(context, v.getId() == R.id.contact_set_next_rl
                        ? ContactSetNextActivity.class : ContactSetLastActivity.class);
                setIntent.putExtra("id", unitId);
                setIntent.putExtra("organId", unitId);
                setIntent.putExtra("parameter", organization);
                startActivity(setIntent);
                break;
            case R.id.contact_remove_unit_btn:
                //解散单位
                CommonDialog dialog = new CommonDialog(context).build();
                dialog.setTitleVisibility(View.VISIBLE);
                dialog.setContentVisibility(View.VISIBLE);
                dialog.setTitleText("提示");
                dialog.setContentText("解散单位后单位数据将会丢失，请谨慎操作。确定要解散吗？");
                // Only the OK button disbands; cancel does nothing further.
                dialog.setCallback(new CommonDialog.CommonDialogCallback() {
                    @Override
                    public void onOkClick() {
                        disbandUnit();
                    }

                    @Override
                    public void cancel() {

                    }
                });
                dialog.show();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not outlive this activity.
        activity = null;
    }

    /**
     * Sends organId alone, signed and then encrypted into the wrapper, to the disband endpoint.
     */
    private void disbandUnit(){
        // Declared final so the callback below can dismiss it.
        final LoadingDialogHelper loadingDialog = new LoadingDialogHelper();
        loadingDialog.show(context, null);

        JSONObject params = new JSONObject();
        params.put("organId", unitId);
        String sign = SignUtils.sign(params);

        RequestParams rp = new RequestParams();
        BaseReq wapper = new BaseReq();
        wapper.setParams(CryptoUtils.encrypt(params.toJSONString()));
        wapper.setSignature(sign);

        rp.addQueryStringParameter("param", wapper.toJsonString());

        NoticeHttp.post("http://api.example:81/ens/api/organization/disbandOrgan", rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.log("req", "解散组织返回结果==" + result);
                loadingDialog.dismiss();

                JSONObject ret = JSONObject.parseObject(result);

                String status = ret.getString("status");
                String msg = ret.getString("msg");
                // Status "0" closes this screen; any other status shows the server's msg text,
                // while a network failure shows a fixed message.
                if("0".equals(status)){
                    ContactUnitAndDeptMannagerActivity.this.finish();
                }else{
                    ToastUtils.showShort(ContactUnitAndDeptMannagerActivity.this, msg);
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadingDialog.dismiss();
                ToastUtils.showShort(ContactUnitAndDeptMannagerActivity.this, "解散单位失败");
            }
        });

    }
}
