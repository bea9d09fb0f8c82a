package com.huawei.hms.support.api.d;

/**
 * response object of the group count query.
 */
public class l extends com.huawei.hms.support.api.b.c {

    private int b;

    public int a() {
        return b;
    }

    /**
     * Group count for the queried group; stays 0 until set.
     */
    public void a(int numberValue) {
        this.b = numberValue;
    }
}
