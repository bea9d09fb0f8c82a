package com.huawei.hms.support.api.c;

/**
 * Signin code define
 */
public interface e {
    /**
     * Return code define for Signin
     */
    public static final int c = 0;

    /**
     * ST is invalid
     */
    public static final int a = 2001;

    /**
     * A second sign-in error code, separate from the invalid-ST code a.
     */
    public static final int b = 2002;
}
