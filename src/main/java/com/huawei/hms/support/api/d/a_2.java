package com.huawei.hms.support.api.d;

/**
 * response object of the user count query.
 */
public class a_2 extends com.huawei.hms.support.api.b.c {

    private int b;

    public int a() {
        return b;
    }

    /**
     * Count of users reachable by the configured channels; stays 0 until set.
     */
    public void a(int countValue) {
        this.b = countValue;
    }
}
