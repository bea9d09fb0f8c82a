// Stand-in for Huawei HMS's com.huawei.hms.support.api.entity.hwid.SignInResp: the sign-in response
// entity (return code and the intent carrying the account data).
package com.huawei.hms.support.api.entity.hwid;

import android.content.Intent;

public class SignInResp implements com.huawei.hms.core.aidl.b {
    private int retCode;
    private Intent data;

    public int getRetCode() {
        return retCode;
    }

    public Intent getData() {
        return data;
    }
}
