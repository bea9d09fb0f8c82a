// Stand-in for Huawei HMS's SnsApiImpl (shrunk to com.huawei.hms.support.api.d.a.a): the SNS
// service calls of support.api.d.f. No SNS service runs here, so each call is only logged and no
// answer ever comes back to its callback.
package com.huawei.hms.support.api.d.a;

import android.util.Log;

import com.huawei.hms.api.d;
import com.huawei.hms.support.api.d.a_2;
import com.huawei.hms.support.api.d.c;
import com.huawei.hms.support.api.d.f;
import com.huawei.hms.support.api.d.g;
import com.huawei.hms.support.api.d.h;
import com.huawei.hms.support.api.d.i;
import com.huawei.hms.support.api.d.j;
import com.huawei.hms.support.api.d.k;
import com.huawei.hms.support.api.d.l;
import com.huawei.hms.support.api.entity.sns.SnsMsg;

/**
 * Every SNS call hands back a pending result made by unanswered, tagged with the HMS call name,
 * which serves only the log line.
 */
public class a implements f {
    private static <R> com.huawei.hms.support.api.b.b<R> unanswered(final String call) {
        return new com.huawei.hms.support.api.b.b<R>() {
            @Override
            public void a(com.huawei.hms.support.api.b.d<R> callback) {
                // The callback is dropped here, unlike HMS, which calls it once with the result or
                // a failure status, so code that waits on it never resumes.
                Log.w("HMS", "no SNS service for " + call + ", no answer");
            }
        };
    }

    @Override
    public com.huawei.hms.support.api.b.b<c> a(d client, int searchedGroup) {
        return unanswered("getGroupList");
    }

    @Override
    public com.huawei.hms.support.api.b.b<com.huawei.hms.support.api.d.b> a(d client) {
        return unanswered("getFriendList");
    }

    @Override
    public com.huawei.hms.support.api.b.b<com.huawei.hms.support.api.d.d> a(d client, long groupId) {
        return unanswered("getGroupMemList");
    }

    @Override
    public com.huawei.hms.support.api.b.b<a_2> a(d client, long userId, String nationCode) {
        return unanswered("getUserCount");
    }

    @Override
    public com.huawei.hms.support.api.b.b<l> c(d client, long groupId) {
        return unanswered("getGroupCount");
    }

    @Override
    public com.huawei.hms.support.api.b.b<g> d(d client) {
        return unanswered("getFriendCount");
    }

    @Override
    public com.huawei.hms.support.api.b.b<h> a(d client, SnsMsg message, int messageSource, boolean withHeader) {
        return unanswered("sendMsg");
    }

    @Override
    public com.huawei.hms.support.api.b.b<h> a(d client, int messageCount, long messageId) {
        return unanswered("getMsgHistory");
    }

    @Override
    public com.huawei.hms.support.api.b.b<h> b(d client, int messageId) {
        return unanswered("deleteMsg");
    }

    @Override
    public com.huawei.hms.support.api.b.b<k> a(d client, String type) {
        return unanswered("getTimestamp");
    }

    @Override
    public com.huawei.hms.support.api.b.b<j> b(d client, long userID) {
        return unanswered("getUserData");
    }

    @Override
    public com.huawei.hms.support.api.b.b<h> c(d client) {
        return unanswered("clearData");
    }

    @Override
    public com.huawei.hms.support.api.b.b<h> a(d client, boolean disablePortAll) {
        return unanswered("disableNotify");
    }

    @Override
    public com.huawei.hms.support.api.b.b<h> b(d client, boolean enablePortAll) {
        return unanswered("enableNotify");
    }

    @Override
    public com.huawei.hms.support.api.b.b<i> b(d client) {
        return unanswered("getUnreadMsg");
    }
}
