// Stand-in for Huawei HMS's Status (shrunk to com.huawei.hms.support.api.b.e): a status code (0 is
// success), its message and the intent that resolves it; e = isSuccess.
package com.huawei.hms.support.api.b;

import android.app.PendingIntent;

public class e {
    private final int statusCode;
    private final String statusMessage;
    private final PendingIntent pendingIntent;

    public e(int statusCode) {
        this(statusCode, null, null);
    }

    public e(int statusCode, String statusMessage, PendingIntent pendingIntent) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.pendingIntent = pendingIntent;
    }

    /** isSuccess */
    public boolean e() {
        return statusCode == 0;
    }
}
