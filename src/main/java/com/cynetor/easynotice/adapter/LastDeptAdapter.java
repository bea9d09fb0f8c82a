/*
 * Lists requests in which a department asks to make another organisation's department its superior
 * counterpart, and lets the user audit each one. Each row shows the applicant's avatar, name and
 * request text. Tapping the audit label opens a two-button dialog, and its choice goes to
 * submitAudit, which signs, encrypts and posts it. On a "0" response the row swaps the label for
 * the result text and stores that text in auditedResults under the request id, so getView can
 * restore it when the row is rebuilt. setLastDepts must be called before the list first asks for
 * the count.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.SetLastDept;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.CircleImageView;
import com.cynetor.easynotice.widget.dialog.CommonDialog;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LastDeptAdapter extends BaseAdapter {

    private Context context;

    private List<SetLastDept> lastDepts;

    /**
     * Result text per request id, filled only after a successful audit; a row whose id is here
     * shows the result instead of the audit label.
     */
    private Map<Long, String> auditedResults = new HashMap<Long, String>();

    public LastDeptAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list without notifying observers, so the caller has to refresh the list itself.
     */
    public void setLastDepts(List<SetLastDept> lastDepts) {
        this.lastDepts = lastDepts;
    }

    @Override
    public int getCount() {
        return lastDepts.size();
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

        // A new row is inflated on every call and convertView is never reused, so each row starts
        // in its layout's default state.
        convertView = View.inflate(context, R.layout.listview_auth_last_dept_item, null);
        CircleImageView iv_img = (CircleImageView) convertView.findViewById(R.id.iv_img);
        TextView last_dept_auth_name_tv = (TextView) convertView.findViewById(R.id.last_dept_auth_name_tv);
        TextView last_dept_auth_content_tv = (TextView) convertView.findViewById(R.id.last_dept_auth_content_tv);
        final TextView last_dept_auth_tv = (TextView) convertView.findViewById(R.id.last_dept_auth_tv);
        final TextView last_dept_auth_result_tv = (TextView) convertView.findViewById(R.id.last_dept_auth_result_tv);

        final SetLastDept lastDept = lastDepts.get(position);

        if (!StringUtils.isEmpty(lastDept.getAvatar())) {
            NoticeApi.displayAvatar("http://notice.example:81" + "/resource/" + lastDept.getAvatar(), iv_img);
        }

        last_dept_auth_name_tv.setText(lastDept.getUserName());
        // Reads as: [organ > department] applies to make [superior organ > superior department]
        // its superior counterpart department.
        last_dept_auth_content_tv.setText("[ " + lastDept.getOrganName() + "＞" + lastDept.getDeptName() + " ]申请[ " + lastDept.getSuperiorOrganName() + "＞" + lastDept.getSuperiorAboralDeptName() + " ]为上级对口部门");

        // Rows with no stored result keep the layout's default visibility for the label and the
        // result views.
        String auditedResult = auditedResults.get(lastDept.getId());
        if (auditedResult != null) {
            last_dept_auth_tv.setVisibility(View.GONE);
            last_dept_auth_result_tv.setVisibility(View.VISIBLE);
            last_dept_auth_result_tv.setText(auditedResult);
        }

        last_dept_auth_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAuditDialog(lastDept.getId(), last_dept_auth_tv, last_dept_auth_result_tv);
            }
        });

        return convertView;
    }

    private void showAuditDialog(final Long id, final TextView last_dept_auth_tv, final TextView last_dept_auth_result_tv) {
        CommonDialog dialog = new CommonDialog(context).build();
        dialog.setTitleVisibility(View.VISIBLE);
        dialog.setTitleText("审核是否通过？");
        // The OK button is labelled "reject" and sends status "1"; the cancel button is labelled
        // "approve" and sends status "0".
        dialog.setOkText("拒绝");
        dialog.setCancelText("通过");
        dialog.setOkTextColor(R.color.hint_text_font);
        dialog.setCancelTextColor(R.color.hint_text_font);

        dialog.setCallback(new CommonDialog.CommonDialogCallback() {
            @Override
            public void onOkClick() {
                submitAudit(id, "1", last_dept_auth_tv, last_dept_auth_result_tv);
            }

            @Override
            public void cancel() {
                submitAudit(id, "0", last_dept_auth_tv, last_dept_auth_result_tv);
            }
        });

        dialog.show();
    }

    /**
     * Shared by all rows; each submit replaces it, and the callback dismisses whichever dialog the
     * field holds when the response arrives.
     */
    private LoadingDialogHelper loadingDialog;

    private void submitAudit(final Long id, final String status, final TextView last_dept_auth_tv, final TextView last_dept_auth_result_tv) {
        loadingDialog = LoadingDialogHelper.newInstance();
        loadingDialog.show(context, "审核中...");
        final com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("id", "" + id);
        jsonObject.put("status", status);

        // The signature is computed over the plain JSON before that same JSON string is encrypted,
        // and both travel in one BaseReq sent as the "param" query parameter.
        String sign = SignUtils.sign(jsonObject);

        LogUtils.log("req", "审核请求参数==" + jsonObject.toJSONString());

        RequestParams params = new RequestParams();
        BaseReq baseReq = new BaseReq();
        baseReq.setParams(CryptoUtils.encrypt(jsonObject.toJSONString()));
        baseReq.setSignature(sign);
        params.addQueryStringParameter("param", baseReq.toJsonString());

        NoticeHttp.post("http://notice.example:81/ens/api/organization/auditSuperiorAboralDept", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingDialog.dismiss();
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result);
                String data = jsonObject.getString("data");
                String respStatus = jsonObject.getString("status");
                // A response status of "0" counts as success; any other status, or an HTTP
                // failure, only shows an "audit failed" toast and leaves the row as it was.
                if ("0".equals(respStatus)) {
                    last_dept_auth_tv.setVisibility(View.GONE);
                    last_dept_auth_result_tv.setVisibility(View.VISIBLE);
                    // show the decision that was submitted
                    if ("0".equals(status)) {
                        last_dept_auth_result_tv.setText("已通过");
                    } else if ("1".equals(status)) {
                        last_dept_auth_result_tv.setText("已拒绝");
                    }
                    auditedResults.put(id, last_dept_auth_result_tv.getText().toString());
                } else {
                    ToastUtils.showShort(context, "审核失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadingDialog.dismiss();
                ToastUtils.showShort(context, "审核失败");
            }
        });
    }
}
