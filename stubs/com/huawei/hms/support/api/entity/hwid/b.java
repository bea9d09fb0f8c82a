// Stand-in for Huawei HMS's GetLoginInfoResult (shrunk to
// com.huawei.hms.support.api.entity.hwid.b): the result of a login info request (its status only).
package com.huawei.hms.support.api.entity.hwid;

public class b extends com.huawei.hms.support.api.b.c {
}
