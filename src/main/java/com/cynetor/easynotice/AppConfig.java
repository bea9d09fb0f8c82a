/*
 * Holds fixed build values for the release build: application id, version code 75, version name
 * and a false debug flag.
 */
package com.cynetor.easynotice;

public final class AppConfig {
    public static final String APPLICATION_ID = "com.cynetor.easynotice";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 75;
    public static final String VERSION_NAME = "2.1.2";
    public static final boolean DEBUG = false;
}
