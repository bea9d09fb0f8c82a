package com.huawei.hms.support.api.c;

import android.content.Intent;

/**
 * Sign in result
 */
public class g extends com.huawei.hms.support.api.b.c {

    private Intent c;
    private f b;

    /**
     * The status is stored directly in the inherited field a.
     */
    public g(com.huawei.hms.support.api.b.e status) {
        super();
        this.a = status;
    }

    /**
     * Returns a user account information object.
     *
     * @return Account information object.
     */
    public f a() {
        return b;
    }

    /**
     * Set by the sign-in parser only when the return code is non-zero.
     */
    public void a(Intent intentValue) {
        this.c = intentValue;
    }

    public void a(f infoValue) {
        this.b = infoValue;
    }

    public Intent c() {
        return c;
    }

    /**
     * Delegates to the stored status, so a status must have been set first.
     */
    public boolean d() {
        return a.e();
    }

}
