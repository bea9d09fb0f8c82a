// Stand-in for Huawei HMS's IMessageEntity (shrunk to com.huawei.hms.core.aidl.b): the mark of a
// request or response entity exchanged with an HMS service.
package com.huawei.hms.core.aidl;

public interface b {
}
