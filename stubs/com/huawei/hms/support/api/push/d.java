// Stand-in for Huawei HMS push's HuaweiPush (shrunk to com.huawei.hms.support.api.push.d): field b
// is the HuaweiPushApi the app calls.
package com.huawei.hms.support.api.push;

public class d {
    public static final HuaweiPushApi b = new HuaweiPushApi();
}
