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

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && (scopeUri == null ? ((Scope) o).scopeUri == null : scopeUri.equals(((Scope) o).scopeUri));
    }

    @Override
    public int hashCode() {
        return scopeUri == null ? 0 : scopeUri.hashCode();
    }
}
