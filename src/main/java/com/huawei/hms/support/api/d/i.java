package com.huawei.hms.support.api.d;

import com.huawei.hms.support.api.entity.sns.UnreadMsg;

/**
 * response object of the unread message query.
 *
 */
public class i extends com.huawei.hms.support.api.b.c {

    private UnreadMsg b;

    public UnreadMsg a() {
        return b;
    }

    /**
     * Unread message data; null until set.
     */
    public void a(UnreadMsg unreadMsg) {
        this.b = unreadMsg;
    }

}
