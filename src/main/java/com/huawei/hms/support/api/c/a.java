/*
 * Static constants: b holds the implementation from hwid.impl.a, c holds a Scope built from a
 * fixed URI, and a holds an API object built from a name string and d.
 */
package com.huawei.hms.support.api.c;

import com.huawei.hms.support.api.entity.auth.Scope;

/**
 * Constant class of HwId
 */
public class a {

    /**
     * Static fields initialize in textual order, so d is set before a uses it.
     */
    private static final com.huawei.hms.api.a.b<d> d = new i();

    public static final b b = new com.huawei.hms.support.api.hwid.impl.a();

    /**
     * Define Scope
     */
    public static final Scope c = new Scope("https://www.huawei.com/auth/account/base.profile");

    /*
     * Api object for HuaweiID
     */
    public static final com.huawei.hms.api.a<d> a = new com.huawei.hms.api.a<>("HuaweiID.API", d);
}
