// Stand-in for Huawei HMS's com.huawei.hms.support.api.entity.hwid.SignOutResp: the sign-out
// response entity.
package com.huawei.hms.support.api.entity.hwid;

public class SignOutResp implements com.huawei.hms.core.aidl.b {
}
