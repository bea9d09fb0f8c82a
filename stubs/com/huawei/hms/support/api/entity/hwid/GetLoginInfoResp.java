// Stand-in for Huawei HMS's com.huawei.hms.support.api.entity.hwid.GetLoginInfoResp: the login info
// response entity (return code, and the intent that resolves a failure).
package com.huawei.hms.support.api.entity.hwid;

import android.app.PendingIntent;

public class GetLoginInfoResp implements com.huawei.hms.core.aidl.b {
    private int retCode;
    private PendingIntent pendingIntent;

    public int getRetCode() {
        return retCode;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
