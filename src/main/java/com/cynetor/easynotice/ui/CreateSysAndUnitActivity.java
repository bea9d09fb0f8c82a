/*
 * Collects a system name, a unit name and an optional unit short name, and sends them in one
 * signed, encrypted request that creates the system together with its unit. initTitleBar, called
 * from onCreate after the layout is set, reads the parent id and a second long id from the
 * launching intent and finds the three input fields. save checks the system name and then the unit
 * name, and sends nothing if either is empty. A reply with status "0" is decrypted into a SysRoot,
 * and its system code is passed to UserJoinOrganizationCommonActivity.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.SysRoot;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 创建系统和单位
 */
public class CreateSysAndUnitActivity extends BaseActivity {

    private EditText sysNameEditText;
    private EditText unitNameEditText;
    private EditText unitShortNameEditText;
    private LoadingDialogHelper loadingDialog;
    /**
     * Parent id from the "parentId" extra; 0 when the extra is missing.
     */
    private Long parentId;
    /**
     * SysRoot parsed from a successful reply; only its sys code is used, to build the next intent.
     */
    private SysRoot createdSysRoot;
    /**
     * Second long value from the launching intent, sent unchanged as a string in the request; 0
     * when the extra is missing.
     */
    private Long extraLongId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_sys_unit);
        initTitleBar();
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
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle("");
        setRightTvVisibility(View.VISIBLE);
        setRightText(R.string.ok);

        DemoApplication.getInstance().addActivity(this);

        loadingDialog = new LoadingDialogHelper();
        // Both reads fall back to 0 and autobox into Long, so neither field is null after
        // initTitleBar.
        parentId = getIntent().getLongExtra("parentId", 0);
        extraLongId = getIntent().getLongExtra("", 0);
        //系统名字输入框
        sysNameEditText = (EditText) this.findViewById(R.id.create_sys_name_et);
        //创建单位名字输入框
        unitNameEditText = (EditText) this.findViewById(R.id.create_unit_name_et);
        //单位简称输入框
        unitShortNameEditText = (EditText) this.findViewById(R.id.create_unit_simple_name_et);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.right_layout:
                save();
                break;
        }
    }

    private void save() {
        // id holds the trimmed system name. It is checked first, so when both fields are empty
        // only the system-name toast appears.
        String id = sysNameEditText.getText().toString().trim();
        if (StringUtils.isEmpty(id)) {
            ToastUtils.showShort(this, "系统名称不能为空");
        } else {
            String unitName = unitNameEditText.getText().toString().trim();
            if (StringUtils.isEmpty(unitName)) {
                ToastUtils.showShort(this, "单位名称不能为空");
            } else {
                loadingDialog.show(CreateSysAndUnitActivity.this, null);
                RequestParams params1 = new RequestParams();
                JSONObject reqParams = new JSONObject();
                // The short name is optional. An empty entry, or one of only spaces, is sent as an
                // empty string; the key is not left out.
                String unitShortName = unitShortNameEditText.getText().toString().trim();
                if (StringUtils.isEmpty(unitShortName)) {
                    reqParams.put("shortName", "");
                } else {
                    reqParams.put("shortName", unitShortName);
                }

                // secretType is fixed at "0", and userId comes from the stored preferences as a
                // string.
                reqParams.put("secretType", "0");
                reqParams.put("userId", "" + PrefsManager.getInstance().getId());
                reqParams.put("name", unitName);
                reqParams.put("parentId", "" + parentId);
                reqParams.put("", "" + extraLongId);
                reqParams.put("", id);
                reqParams.put("sysShortName", "");
                Log.i("req", "" + reqParams.toJSONString());

                // Signing uses the plain object and encryption uses its JSON text, so reqParams
                // must not change between these calls.
                String s = SignUtils.sign(reqParams);
                BaseReq baseReq = new BaseReq();
                baseReq.setParams(CryptoUtils.encrypt(reqParams.toJSONString()));
                baseReq.setSignature(s);
                // The BaseReq JSON goes as one query-string parameter named param on a POST.
                params1.addQueryStringParameter("param", baseReq.toJsonString());
                NoticeHttp.post("http://server.example:81/ens/api/system/createSystemOrgan", params1, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingDialog.dismiss();
                        try {
                            String reStr = responseInfo.result;
                            Log.i("req", "" + responseInfo.result);
                            JSONObject jsonObject = JSONObject.parseObject(reStr);
                            String data = jsonObject.getString("data");
                            // Only status "0" leads on to decrypting data; any other status shows
                            // a toast and keeps the entered values on screen.
                            if ("0".equals(jsonObject.getString("status"))) {
                                // This s is local to the callback and shadows the outer signature
                                // variable; it holds the decrypted data JSON.
                                String s = CryptoUtils.decrypt(data);
                                Log.i("req", "decryptData==方法" + s);
                                createdSysRoot = JSON.parseObject(s, SysRoot.class);
                                // The success toast is shown before navigating. This screen is not
                                // finished, so it stays beneath the next one.
                                ToastUtils.showShort(context, "单位创建成功！");
                                Intent intent = new Intent(CreateSysAndUnitActivity.this, UserJoinOrganizationCommonActivity.class);
                                intent.putExtra("", createdSysRoot.getSys_code());
                                intent.putExtra("", true);
                                intent.putExtra("isNeedCloseAll", true);
                                startActivity(intent);
                            }else {
                                ToastUtils.showShort(context, "");
                            }
                        } catch (Exception E) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loadingDialog.dismiss();
                        // On failure the dialog is dismissed and the user stays here with the
                        // entered values intact, so the request can be retried.
                        MessageUtils.handleError(context, s);
                    }

                    @Override
                    public void onCancelled() {
                        // Cancellation only hides the dialog; no message is shown.
                        loadingDialog.dismiss();
                    }

                });
            }
        }
    }
}
