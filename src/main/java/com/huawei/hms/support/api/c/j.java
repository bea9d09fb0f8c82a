/*
 * Turns a login-info response into a result whose status depends only on the return code: e.c (0)
 * yields a plain success status, while any other code yields status e.a with the message "ST is
 * Invalid" and the response's pending intent attached.
 */
package com.huawei.hms.support.api.c;

import android.app.PendingIntent;

import com.huawei.hms.support.api.c_2;
import com.huawei.hms.support.api.entity.hwid.GetLoginInfoResp;

/**
 * Task class for getting loginInfo.
 */
final class j extends c_2 {

    j(com.huawei.hms.support.api.b.a client, String uri,
        com.huawei.hms.core.aidl.b input) {
        super(client, uri, input);
    }

    @Override
    public com.huawei.hms.support.api.b.c b(com.huawei.hms.core.aidl.b baseResp) {
        // The cast throws ClassCastException if the response is not a GetLoginInfoResp.
        return a((GetLoginInfoResp) baseResp);
    }

    public com.huawei.hms.support.api.entity.hwid.b a(GetLoginInfoResp loginInfoResp) {
        int code = loginInfoResp.getRetCode();

        com.huawei.hms.support.api.entity.hwid.b getLoginInfoRsp = new com.huawei.hms.support.api.entity.hwid.b();

        com.huawei.hms.support.api.b.e status;

        if (code == e.c) {
            status = new com.huawei.hms.support.api.b.e(e.c);
        } else {
            // Any nonzero code, for example 2002, still maps to 2001 and carries the pending
            // intent.
            PendingIntent data = loginInfoResp.getPendingIntent();
            status = new com.huawei.hms.support.api.b.e(e.a, "ST is Invalid", data);
        }

        getLoginInfoRsp.a(status);

        return getLoginInfoRsp;
    }
}
