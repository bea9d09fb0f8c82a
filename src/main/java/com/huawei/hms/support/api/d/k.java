package com.huawei.hms.support.api.d;

/**
 * response object of the timestamp query.
 */
public class k extends com.huawei.hms.support.api.b.c {

    private long b;

    public long a() {
        return b;
    }

    /**
     * Timestamp for the requested type; stays 0 until set.
     */
    public void a(long ts){
        this.b = ts;
    }
}
