// Stand-in for Huawei HMS's HuaweiIdSignInOptions (shrunk to com.huawei.hms.support.api.c.d):
// field a = DEFAULT_SIGN_IN (the base profile scope), nested a = Builder (c = build),
// a() = getScopeList, b() = getPermissionInfos.
package com.huawei.hms.support.api.c;

import com.huawei.hms.support.api.entity.auth.PermissionInfo;
import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class d {
    public static final d a = new d(Collections.singletonList(com.huawei.hms.support.api.c.a.c),
            Collections.<PermissionInfo>emptyList());

    private final List<Scope> scopes;
    private final List<PermissionInfo> permissions;

    d(List<Scope> scopes, List<PermissionInfo> permissions) {
        this.scopes = scopes;
        this.permissions = permissions;
    }

    /** getScopeList */
    public List<Scope> a() {
        return scopes;
    }

    /** getPermissionInfos */
    public List<PermissionInfo> b() {
        return permissions;
    }

    /** Builder */
    public static final class a {
        private final List<Scope> scopes;
        private final List<PermissionInfo> permissions;

        public a(d options) {
            scopes = new ArrayList<Scope>(options.a());
            permissions = new ArrayList<PermissionInfo>(options.b());
        }

        /** build */
        public d c() {
            return new d(scopes, permissions);
        }
    }
}
