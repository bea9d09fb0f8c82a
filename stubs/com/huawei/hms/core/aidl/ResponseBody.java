// Stand-in for Huawei HMS's com.huawei.hms.core.aidl.ResponseBody: the body of a service's answer
// (a type only; nothing here receives one).
package com.huawei.hms.core.aidl;

public class ResponseBody {
}
