// Stand-in for Huawei HMS's com.huawei.hms.support.api.entity.hwid.SignInReq: the sign-in request
// entity, made from the scope URIs and permissions asked for (no service reads them here).
package com.huawei.hms.support.api.entity.hwid;

import java.util.Set;

public class SignInReq implements com.huawei.hms.core.aidl.b {
    public SignInReq(Set<String> scopes, Set<String> permissions) {
    }
}
