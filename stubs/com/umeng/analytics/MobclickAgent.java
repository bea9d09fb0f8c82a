// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (names as the shrunk build calls
// them: b = onResume, a = onPause, c = onKillProcess). Nothing is reported anywhere; the calls are
// only recorded in the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /** onResume */
    public static void b(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getName());
    }

    /** onPause */
    public static void a(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getName());
    }

    /** onKillProcess */
    public static void c(Context context) {
        Log.d(TAG, "onKillProcess");
    }
}
