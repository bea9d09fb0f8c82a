package com.huawei.hms.support.api.d;

import android.content.Intent;

/**
 * response object of sns requests that return an intent.
 */
public class h extends com.huawei.hms.support.api.b.c {

    private Intent b;

    public Intent a() {
        return b;
    }

    /**
     * Intent from the send, history, delete, clear and notification calls; null until set.
     */
    public void a(Intent data) {
        this.b = data;
    }
}
