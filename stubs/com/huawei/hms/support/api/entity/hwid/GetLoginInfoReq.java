// Stand-in for Huawei HMS's com.huawei.hms.support.api.entity.hwid.GetLoginInfoReq: the login info
// request entity.
package com.huawei.hms.support.api.entity.hwid;

public class GetLoginInfoReq implements com.huawei.hms.core.aidl.b {
}
