// Stand-in for Huawei HMS's ResultCallback<R> (shrunk to com.huawei.hms.support.api.b.d):
// a = onResult.
package com.huawei.hms.support.api.b;

public interface d<R> {
    void a(R result);
}
