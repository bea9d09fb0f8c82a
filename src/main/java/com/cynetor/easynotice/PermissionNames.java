/*
 * Holds the custom permission names used by the push services, grouped in a nested class so code
 * can refer to each one by a single constant name.
 */
package com.cynetor.easynotice;

/**
 * Permission names for AndroidManifest.xml
 */
public final class PermissionNames {

    public static final class PushPermissions {
        public static final String C2D_MESSAGE_PERMISSION = "com.cynetor.easynotice.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE_PERMISSION = "com.cynetor.easynotice.permission.MIPUSH_RECEIVE";
        public static final String GETUI_SERVICE_PERMISSION = "getui.permission.GetuiService.com.franco.easynotice";
    }
}
