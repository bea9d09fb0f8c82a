/*
 * The entry point for logging setup: configure initializes HmsLog to write under a directory with
 * an empty root tag, and apply then initializes PushLog. Both return the shared singleton so the
 * calls can be chained.
 */
package com.huawei.hms.support.log;

import android.content.Context;

import com.huawei.hms.support.api.push.logging.PushLog;

public final class LogConfigurator {
    private static LogConfigurator instance = new LogConfigurator();

    private LogConfigurator() {
    }

    public static LogConfigurator configure(String directory, LogLevel level) {
        HmsLog.init(directory, level, "");

        return instance;
    }

    public static LogConfigurator configure(Context context, LogLevel level) {
        String directory;
        // Logs go in a Log subfolder of the app's files directory.
        directory = context.getFilesDir().getAbsolutePath() + "/Log/";

        return configure(directory, level);
    }

    public LogConfigurator apply() {
        initPushLogger();

        return this;
    }

    public LogConfigurator initPushLogger() {
        PushLog.initialize();
        return this;
    }
}
