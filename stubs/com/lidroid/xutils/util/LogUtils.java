// Stand-in for xUtils 2's com.lidroid.xutils.util.LogUtils: error logging through android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static String TAG = "xUtils";

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
