// Stand-in for Huawei HMS's ConnectionResult (shrunk to com.huawei.hms.api.b): a = getErrorCode.
package com.huawei.hms.api;

public class b {
    private final int errorCode;

    public b(int errorCode) {
        this.errorCode = errorCode;
    }

    /** getErrorCode */
    public int a() {
        return errorCode;
    }
}
