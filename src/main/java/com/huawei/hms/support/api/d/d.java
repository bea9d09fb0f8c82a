/*
 * Carries a group-member query result: the list given to a(List) is stored and returned by a() as
 * is.
 */
package com.huawei.hms.support.api.d;

import com.huawei.hms.support.api.entity.sns.GroupMem;

import java.util.List;

/**
 * response object of the group member query.
 */
public class d extends com.huawei.hms.support.api.b.c {

    private List<GroupMem> b;

    public List<GroupMem> a() {
        return b;
    }

    public void a(List<GroupMem> groups) {
        this.b = groups;
    }

}
