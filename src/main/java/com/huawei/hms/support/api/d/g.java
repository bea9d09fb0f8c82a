package com.huawei.hms.support.api.d;

/**
 * response object of the friend count query.
 */
public class g extends com.huawei.hms.support.api.b.c {

    private int b;

    public int a() {
        return b;
    }

    /**
     * Friend count; stays 0 until set.
     */
    public void a(int codeValue) {
        this.b = codeValue;
    }
}
