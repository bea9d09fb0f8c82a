// Stand-in for Huawei HMS's com.huawei.hms.support.api.entity.hwid.SignOutReq: the sign-out request
// entity.
package com.huawei.hms.support.api.entity.hwid;

public class SignOutReq implements com.huawei.hms.core.aidl.b {
}
