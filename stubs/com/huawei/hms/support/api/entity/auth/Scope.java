// Stand-in for Huawei HMS's com.huawei.hms.support.api.entity.auth.Scope: an authorisation scope
// named by its URI.
package com.huawei.hms.support.api.entity.auth;

public class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }
}
