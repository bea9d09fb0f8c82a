package com.huawei.hms.support.api.c;

import com.huawei.hms.support.api.b.a;
import com.huawei.hms.support.api.entity.hwid.GetLoginInfoReq;

/**
 * Factory class to generate ApiCall object
 */
public class c {

    /**
     * Get apiCall object for the login info request
     */
    public static com.huawei.hms.support.api.b.b<com.huawei.hms.support.api.entity.hwid.b> a(
        a client, GetLoginInfoReq getloginInfoReq) {
        // Sent under the "hwid.loginintent" URI; any non-zero return code in the reply is reported
        // as code a (2001).
        return new j(client, "hwid.loginintent", getloginInfoReq);
    }

}
