// Stand-in for Umeng's internal log helper (shrunk to com.umeng.socialize.utils.g): b = Log.d.
package com.umeng.socialize.utils;

import android.util.Log;

public class g {
    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }
}
