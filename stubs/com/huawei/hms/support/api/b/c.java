// Stand-in for Huawei HMS's Result (shrunk to com.huawei.hms.support.api.b.c): every result
// carries its status in field a, set with a(e).
package com.huawei.hms.support.api.b;

public abstract class c {
    protected e a;

    public void a(e status) {
        this.a = status;
    }
}
