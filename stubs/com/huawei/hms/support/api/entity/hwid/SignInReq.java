// Stand-in for Huawei HMS's com.huawei.hms.support.api.entity.hwid.SignInReq: the sign-in request
// entity (the scope URIs and permissions asked for).
package com.huawei.hms.support.api.entity.hwid;

import java.util.Set;

public class SignInReq implements com.huawei.hms.core.aidl.b {
    private final Set<String> scopes;
    private final Set<String> permissions;

    public SignInReq(Set<String> scopes, Set<String> permissions) {
        this.scopes = scopes;
        this.permissions = permissions;
    }

}
