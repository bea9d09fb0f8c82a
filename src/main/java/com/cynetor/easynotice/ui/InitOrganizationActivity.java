/*
 * Lets a user initialise an organization by entering a ten-digit init code. save checks the code
 * locally, then posts it to the server with the user id and the current time, and maps the plain
 * response body to a message. On success the activity returns RESULT_OK with the entered text in
 * the "data" extra and closes.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.regex.Pattern;

/**
 * 初始化单位
 */
public class InitOrganizationActivity extends BaseActivity {
    private static final String TAG = InitOrganizationActivity.class.getName();
    private EditText codeEdit;          //初始码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_organization);
        codeEdit = (EditText) findViewById(R.id.edittext);
    }

    public void save(View view) {
        // Validation uses the trimmed text: " 0123456789 " passes, "12345 6789" fails isNumeric,
        // and "123" fails the length check.
        if (StringUtils.isNotEmpty(codeEdit.getText().toString()) && codeEdit.getText().toString().trim().length() == 10 && isNumeric(codeEdit.getText().toString().trim())) {
            RequestParams params = new RequestParams("utf-8");
            params.addBodyParameter("initCode", codeEdit.getText().toString().trim());
            params.addBodyParameter("userId", "" + PrefsManager.getInstance().getId());
            params.addBodyParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
            //初始化组织
            NoticeHttp.post("http://notice.example:81/ens/contacts/organization/open/initOrg", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // The body is compared as a bare status string: "200" succeeds, "312"
                        // means the init code has expired, and anything else is a failure.
                        if ("200".equals(responseInfo.result)) {
                            ToastUtils.showShort(context, "初始化单位成功！");
                            // Returns the untrimmed text, so spaces the user typed around the code
                            // are kept in the result.
                            setResult(RESULT_OK, new Intent().putExtra("data", codeEdit.getText().toString()));
                            finish();
                        } else if ("312".equals(responseInfo.result)) {
                            ToastUtils.showShort(context, "初始码已失效！");
                        } else {
                            ToastUtils.showShort(context, "初始化单位失败！");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "JSONException", e);
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Log.e(TAG, s, e);
                    // A network failure shows the library's message string to the user.
                    MessageUtils.showMessage(context, s);
                }

                @Override
                public void onCancelled() {
                }
            });
        } else {
            ToastUtils.showShort(this, "初始码为10位数字!");
        }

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
     * 利用正则表达式判断字符串是否是数字
     */
    public boolean isNumeric(String str) {
        // The pattern also accepts the empty string, which save has already excluded through its
        // empty and length checks.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }
}
