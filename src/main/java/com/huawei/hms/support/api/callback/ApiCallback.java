/*
 * Sends or cancels an ApiRequest, with the outcome reported back through
 * ResponseCallback.onMessage as a return code plus a ResponseBody.
 */
package com.huawei.hms.support.api.callback;

import com.huawei.hms.core.aidl.ResponseBody;
import com.huawei.hms.support.api.request.ApiRequest;

public interface ApiCallback {
    void cancel(ApiRequest request, ResponseCallback callback);
    void send(ApiRequest request, ResponseCallback callback);

    public interface ResponseCallback {
        void onMessage(int returnCode, ResponseBody response);
    }
}
