package com.huawei.hms.support.api.d;

import com.huawei.hms.support.api.d.a.a;
import com.huawei.hms.support.api.entity.auth.Scope;

/**
 * Constants class of sns
 *
 */
public final class e {
    /**
     * Read scope
     */
    public static final Scope c = new Scope("https://www.huawei.com/auth/sns/read");

    /**
     * Write scope
     */
    public static final Scope d = new Scope("https://www.huawei.com/auth/sns/write");

    /**
     * Friends account scope
     */
    public static final Scope e = new Scope("https://www.huawei.com/auth/sns/friends.account");

    /**
     * Sns service
     */
    public static final f a = new a();

    /**
     * Sns api for HuaweiSns
     */
    public static final com.huawei.hms.api.a<com.huawei.hms.api.a.a_2.b> b = new com.huawei.hms.api.a<>("HuaweiSns.API");

    /**
     * Private so this constants holder is never instantiated. The Sns API object above is built
     * from a name only, with no scope converter.
     */
    private e() {
    }
}
