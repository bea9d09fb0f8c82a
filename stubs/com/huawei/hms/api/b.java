// Stand-in for Huawei HMS's ConnectionResult (shrunk to com.huawei.hms.api.b): a = getErrorCode.
// The stand-in client never fails to connect, so none is ever made.
package com.huawei.hms.api;

public abstract class b {
    /** getErrorCode */
    public abstract int a();
}
