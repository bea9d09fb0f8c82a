// Stand-in for Huawei HMS's com.huawei.hms.support.api.entity.auth.PermissionInfo: one permission
// a sign-in asks for.
package com.huawei.hms.support.api.entity.auth;

public class PermissionInfo {
    private final String permission;

    public PermissionInfo(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
