/*
 * Passes the client's own scope and permission lists through from its a() and b() calls without
 * changing or copying them.
 */
package com.huawei.hms.support.api.c;

import com.huawei.hms.api.a;
import com.huawei.hms.support.api.entity.auth.PermissionInfo;
import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.List;

/**
 * Convert client to scopes.
 */
final class i extends a.b<d> {

    public List<Scope> a(d client) {
        return client.a();
    }

    public List<PermissionInfo> b(d client) {
        return client.b();
    }
}
