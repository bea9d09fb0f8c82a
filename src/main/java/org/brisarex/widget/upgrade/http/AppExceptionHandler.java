/*
 * Reports app errors to the server URL stored under the exception.handler.url property. The single
 * instance is built when the class loads and assembles a device description from the build ID,
 * release version and API level. Each report2Server overload starts a new FeedbackThread, which
 * puts the device text, the message and the current time into a JSON object and sends it as a POST
 * through xUtils HttpUtils. Nothing is returned to the caller, and a JSON failure is only logged.
 */
package org.brisarex.widget.upgrade.http;

import android.os.Build;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.brisarex.widget.PropertiesUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器上报App异常信息
 */
public class AppExceptionHandler {
    public static final String TAG = AppExceptionHandler.class.getSimpleName();

    /**
     * 单例
     */
    private static AppExceptionHandler INSTANCE = new AppExceptionHandler();
    /**
     * Read once, when the single instance is built; every report goes to this URL.
     */
    private String exceptionUrl = PropertiesUtils.getInstance().getKeyValue("exception.handler.url");
    private StringBuilder deviceinfo = new StringBuilder();

    public static AppExceptionHandler getInstance() {
        return INSTANCE ;
    }

    /**
     * Private, so INSTANCE is the only object and the device text below is assembled exactly once.
     */
    private AppExceptionHandler() {
        deviceinfo.append("设备ID[").append(Build.ID).append("]，");
        deviceinfo.append("SDK版本[").append(Build.VERSION.RELEASE).append("]，");
        deviceinfo.append("API Level["+ Build.VERSION.SDK_INT +"]");
        Log.d(TAG, deviceinfo.toString());
    }

    /**
     * 向服务器报告异常信息
     * @param exceptionMsg 异常信息
     */
    public void report2Server(String exceptionMsg) {
        FeedbackThread feedbackThread = new FeedbackThread(exceptionMsg);
        feedbackThread.start();
    }

    /**
     * 向服务器报告异常信息
     * @param e
     */
    public void report2Server(Exception e) {
        // Only the stack frames are sent; the exception's message and cause are not included in
        // the report.
        StackTraceElement[] stackTrace = e.getStackTrace();
        StringBuilder logBuilder = new StringBuilder();
        for(int i = 0; i < stackTrace.length; i++) {
            logBuilder.append(stackTrace[i].toString()+"\\r\\n");
        }
        FeedbackThread feedbackThread = new FeedbackThread(logBuilder.toString());
        feedbackThread.start();
    }

    /**
     * 向服务器报告异常信息
     * @param deviceInfo 设备信息
     * @param exceptionMsg 异常信息
     */
    public void report2Server(String deviceInfo, String exceptionMsg) {
        // The caller's device text is sent in place of the one built in the constructor.
        FeedbackThread feedbackThread = new FeedbackThread(deviceInfo,exceptionMsg);
        feedbackThread.start();
    }


    /**
     * 发送错误报告到服务器的线程
     */
    class FeedbackThread extends Thread {

        private String exceptionMsg;
        private String deviceInfo;

        FeedbackThread(String exceptionMsg) {
            this.exceptionMsg = exceptionMsg;
            // Takes a String snapshot of the shared builder, so the running thread never reads the
            // builder itself.
            this.deviceInfo = deviceinfo.toString();
        }

        FeedbackThread(String deviceInfo, String exceptionMsg) {
            this.exceptionMsg = exceptionMsg;
            this.deviceInfo = deviceInfo;
        }


        @Override
        public void run() {
            Log.d(TAG, ">>>> feedback thread run...上传到服务器--->>");
            try{
                JSONObject json = new JSONObject();
                json.put("deviceInfo", deviceInfo);
                json.put("log", exceptionMsg);
                json.put("createTime", System.currentTimeMillis());

                String post = json.toString();


                //上传到服务器
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                // The whole JSON text travels as a query-string parameter named json, not as the
                // request body.
                params.addQueryStringParameter("json", json.toString());
                // Sets how long xUtils may cache responses for this HttpUtils: 10 * 1000 ms, which
                // is 10 seconds.
                httpUtils.configCurrentHttpCacheExpiry(10*1000);
                //发送请求
                httpUtils.send(HttpRequest.HttpMethod.POST,exceptionUrl,params,null);

            } catch (JSONException e) {
                // A JSONException drops the report; the original message is logged together with
                // the error.
                Log.e(TAG, exceptionMsg, e);
            }


        }
    }
}
