// Stand-in for Huawei HMS's com.huawei.hms.support.log.LogLevel: the log levels, each with the
// android.util.Log priority it is written at.
package com.huawei.hms.support.log;

import android.util.Log;

public enum LogLevel {
    DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR), OUT(Log.ASSERT);

    private final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
