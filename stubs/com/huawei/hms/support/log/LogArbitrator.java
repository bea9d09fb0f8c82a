// Stand-in for Huawei HMS's com.huawei.hms.support.log.LogArbitrator: writes each finished
// LogBuilder to logcat.
package com.huawei.hms.support.log;

import android.util.Log;

public class LogArbitrator {
    public void handle(LogBuilder builder) {
        Log.println(builder.level.getPriority(), builder.tag, builder.bodyString());
    }
}
