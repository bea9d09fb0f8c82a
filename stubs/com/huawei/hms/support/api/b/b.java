// Stand-in for Huawei HMS's PendingResult<R> (shrunk to com.huawei.hms.support.api.b.b):
// a = setResultCallback.
package com.huawei.hms.support.api.b;

public interface b<R> {
    void a(d<R> callback);
}
