// Stand-in for Huawei HMS's HuaweiApiAvailability (shrunk to com.huawei.hms.api.c): the stand-in
// service is always there (a(Context) = 0, success), so no error is ever resolvable here.
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;

public class c {
    private static final c INSTANCE = new c();

    /** getInstance */
    public static c a() {
        return INSTANCE;
    }

    /** isHuaweiMobileServicesAvailable: 0 means available. */
    public int a(Context context) {
        return 0;
    }

    /** isUserResolvableError */
    public boolean a(int errorCode) {
        return false;
    }

    /** resolveError: nothing to resolve without a service update to offer. */
    public void a(Activity activity, int errorCode, int requestCode, a listener) {
    }

    /** OnUpdateListener: b = onUpdateFailed. */
    public interface a {
        void b(com.huawei.hms.api.b result);
    }
}
