/*
 * Lets the user name a new internal department under a parent given in the launching intent, and
 * creates it on the server. onCreate sets the layout before calling initTitleBar, which reads the
 * parent id and finds the name field. Tapping the right title-bar area runs save, which builds a
 * JSON request, signs the plain object, encrypts its text, wraps both in a BaseReq and posts that
 * as one parameter. When the reply status is "0", the encrypted data field is decrypted into an
 * Organization, and its id and name are passed to UserJoinOrganizationCommonActivity.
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
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.LogUtils;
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
 * 创建内部机构(部门)
 */
public class CreateOrganizationActivity extends BaseActivity {

    private EditText nameEditText;
    /**
     * Id of the organization the new department goes under; 0 when the launching intent has no
     * "parameter" extra.
     */
    private Long parentId;
    private LoadingDialogHelper loadingDialog;
    /**
     * Organization parsed from a successful reply; it is set only in onSuccess and read at once to
     * build the next intent.
     */
    private Organization createdDept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before initTitleBar, because that method looks up the name
        // field by id.
        setContentView(R.layout.activity_create_organization);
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

        nameEditText = (EditText) this.findViewById(R.id.create_org_name_et);
        // getLongExtra returns 0 when the extra is missing, and the result is autoboxed into the
        // Long field, so parentId is not null after this line.
        parentId = getIntent().getLongExtra("parameter", 0);
        loadingDialog = new LoadingDialogHelper();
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
        // The trimmed text is used both for the empty check and as the department name, so "
        // Sales " is sent as "Sales" and a name of only spaces is rejected.
        String id = nameEditText.getText().toString().trim();
        if (StringUtils.isEmpty(id)) {
            ToastUtils.showShort(this, "内部机构不能为空");
        } else {
            // The loading dialog is shown before the request and dismissed in each of the three
            // callbacks, so success, failure and cancellation all hide it.
            loadingDialog.show(CreateOrganizationActivity.this, null);
            RequestParams params1 = new RequestParams();
            JSONObject reqParams = new JSONObject();
            reqParams.put("shortName", "");
            reqParams.put("secretType", "0");
            reqParams.put("userId", "" + PrefsManager.getInstance().getId());
            reqParams.put("name", id);
            // parentId is turned into a string, so the 0 default is sent as "0".
            reqParams.put("parentId", "" + parentId);
            reqParams.put("", "");
            reqParams.put("", "");
            reqParams.put("sysShortName", "");
            Log.i("req", "" + reqParams.toJSONString());

            // The signature is computed over the unencrypted object, while the encrypted text of
            // the same object goes into params. Any change to reqParams between these two calls
            // would make the two disagree.
            String s = SignUtils.sign(reqParams);
            BaseReq baseReq = new BaseReq();
            baseReq.setParams(CryptoUtils.encrypt(reqParams.toJSONString()));
            baseReq.setSignature(s);
            // The whole BaseReq JSON goes as a single query-string parameter named param, even
            // though the call is a POST.
            params1.addQueryStringParameter("param", baseReq.toJsonString());
            NoticeHttp.post("http://server.example:81/ens/api/system/createSystemOrgan", params1, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    loadingDialog.dismiss();
                    try {
                        String reStr = responseInfo.result;
                        Log.i("req", "" + responseInfo.result);
                        // The reply is an envelope with status and data fields; data is decrypted
                        // only when status equals "0", and any other status shows a toast.
                        JSONObject jsonObject = JSONObject.parseObject(reStr);
                        String data = jsonObject.getString("data");
                        if ("0".equals(jsonObject.getString("status"))) {
                            String s1 = CryptoUtils.decrypt(data);
                            Log.i("req", "decryptData==方法" + s1);
                            // fastjson maps the decrypted JSON onto Organization; its id becomes
                            // the "parentId" extra for the next screen.
                            createdDept = JSON.parseObject(s1, Organization.class);
                            Log.i("req", "创建内部机构解析执行了没");
                            Intent intent = new Intent(CreateOrganizationActivity.this, UserJoinOrganizationCommonActivity.class);
                            intent.putExtra("parentId", createdDept.getId());
                            LogUtils.log("", "" + createdDept.getId());
                            intent.putExtra("firstName", createdDept.getName());
                            intent.putExtra("", false);
                            intent.putExtra("isNeedCloseAll", true);
                            // This activity is not finished here, so it stays in the back stack
                            // under the next screen.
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
                    // The library's error message string is handed to MessageUtils, and a toast
                    // follows; the user stays on this screen and can submit again.
                    MessageUtils.handleError(context, s);
                    ToastUtils.showShort(context, "");
                }

                @Override
                public void onCancelled() {
                    loadingDialog.dismiss();
                }

            });
        }
    }
}
