package com.huawei.hms.support.api.d;

import com.huawei.hms.support.api.entity.sns.Group;

import java.util.List;

/**
 * response object of the group list query.
 */
public class c extends com.huawei.hms.support.api.b.c {

    private List<Group> b;

    public List<Group> a() {
        return b;
    }

    /**
     * The group list is stored as given and is null until set.
     */
    public void a(List<Group> groupList) {
        this.b = groupList;
    }

}
