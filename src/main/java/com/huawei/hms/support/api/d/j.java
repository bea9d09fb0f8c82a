package com.huawei.hms.support.api.d;

import com.huawei.hms.support.api.entity.sns.UserData;

/**
 * response object of the user data query.
 */
public class j extends com.huawei.hms.support.api.b.c {

    private UserData b;

    public UserData a() {
        return b;
    }

    /**
     * User data for the queried user ID; null until set.
     */
    public void a(UserData userData) {
        this.b = userData;
    }
}
