package com.cynetor.easynotice.utils;

import android.app.Activity;
import android.content.Context;

import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class UserFieldUpdater {
/**
 * 执行服务器更新个人信息操作。
 *
 * @param fieldType 用户字段类型
 * @param fieldValue 用户字段值
 * @param dialog 等待Dialog
 * @param context 上下文
 * @param activityFinish 成功更新后是否关闭Activity。Fragment请传false
 */
    public static void update(final String fieldType, final String fieldValue, final LoadingDialogHelper dialog, final Context context, final boolean activityFinish) {
        RequestParams params = new RequestParams();
        if(dialog != null)                                  {
            dialog.show(context, null);
        }
        params.addBodyParameter("userId", "" + PrefsManager.getInstance().getId());
        params.addBodyParameter("fieldType", fieldType);
        params.addBodyParameter("fieldValue", fieldValue);
        params.addBodyParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        // 请求更新用户字段
        NoticeHttp.post("http://notice-server.example:81/ens/security/user/updateUser", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.log("req","修改职级responseInfo.result===="+responseInfo.result);
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (responseInfo.result.equals("200")) {//返回200说明修改成功
                    if (activityFinish) {
                        ((Activity)context).finish();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                MessageUtils.show(context, s);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

}
