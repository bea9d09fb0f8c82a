// Stand-in for Huawei HMS's Status (shrunk to com.huawei.hms.support.api.b.e): a status code (0 is
// success), given with its message and the intent that resolves it, which nothing reads back;
// e = isSuccess.
package com.huawei.hms.support.api.b;

import android.app.PendingIntent;

public class e {
    private final int statusCode;

    public e(int statusCode) {
        this.statusCode = statusCode;
    }

    public e(int statusCode, String statusMessage, PendingIntent pendingIntent) {
        this.statusCode = statusCode;
    }

    /** isSuccess */
    public boolean e() {
        return statusCode == 0;
    }
}
