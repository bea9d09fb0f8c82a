// Stand-in for Huawei HMS's PendingResultImpl (the class com.huawei.hms.support.api.c, named c_2
// here because a class c cannot sit beside the package ...api.c): a request to an HMS service by
// uri; b(response) turns the service's answer into the result. No HMS service runs here, so a
// request is only logged and no answer ever comes back to the callback.
package com.huawei.hms.support.api;

import android.util.Log;

public abstract class c_2<R extends com.huawei.hms.support.api.b.c, T extends com.huawei.hms.core.aidl.b>
        implements com.huawei.hms.support.api.b.b<R> {
    private final String uri;
    private final com.huawei.hms.core.aidl.b request;

    public c_2(com.huawei.hms.support.api.b.a client, String uri, com.huawei.hms.core.aidl.b request) {
        this.uri = uri;
        this.request = request;
    }

    /** Turns the service's response entity into the result. */
    public abstract R b(T response);

    @Override
    public void a(com.huawei.hms.support.api.b.d<R> callback) {
        Log.w("HMS", "no HMS service for " + uri + " (" + request.getClass().getSimpleName() + "), no answer");
    }
}
