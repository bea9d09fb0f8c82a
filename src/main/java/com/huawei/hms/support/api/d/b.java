/*
 * Carries a friend-list query result: a(List) stores the list reference and a() returns that same
 * reference.
 */
package com.huawei.hms.support.api.d;

import com.huawei.hms.support.api.entity.sns.Friend;

import java.util.List;

/**
 * response object of the friend list query.
 */
public class b extends com.huawei.hms.support.api.b.c {

    private List<Friend> b;

    public List<Friend> a() {
        return b;
    }

    public void a(List<Friend> friendList) {
        this.b = friendList;
    }

}
