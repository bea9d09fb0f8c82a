/*
 * A static facade that forwards push-related log calls to one LogWriter created by initialize().
 * Until initialize() runs, every logging method drops its message and every isXxxEnabled check
 * returns false, so callers can log before setup without checking for null.
 */
package com.huawei.hms.support.api.push.logging;

import com.huawei.hms.support.log.LogLevel;
import com.huawei.hms.support.log.LogWriter;

public abstract class PushLog {
    /**
     * Null until initialize() assigns it; the null check in isInitialized guards every use.
     */
    private static LogWriter logger = null;

    private static boolean isInitialized() {
        return logger != null;
    }

    public static void info(String tag, String msg) {
        if (isInitialized()) {
            logger.info(tag, msg);
        }
    }

    public static boolean isDebugEnabled() {
        return isInitialized() && logger.isLoggable(LogLevel.DEBUG);
    }

    public static void infoWithThrowable(String tag, String msg, Throwable tr) {
        if (isInitialized()) {
            logger.infoWithThrowable(tag, msg, tr);
        }
    }

    public static void debug(String tag, String msg) {
        if (isInitialized()) {
            logger.debug(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (isInitialized()) {
            logger.warn(tag, msg);
        }
    }

    public static boolean isInfoEnabled() {
        return isInitialized() && logger.isLoggable(LogLevel.INFO);
    }

    public static void error(String tag, String msg) {
        if (isInitialized()) {
            logger.error(tag, msg);
        }
    }

    public static boolean isWarnEnabled() {
        return isInitialized() && logger.isLoggable(LogLevel.WARN);
    }

    public static boolean isErrorEnabled() {
        return isInitialized() && logger.isLoggable(LogLevel.ERROR);
    }

    /**
     * Calling this again replaces the writer with a new one tagged PushLog; LogConfigurator.apply
     * reaches it through initPushLogger.
     */
    public static void initialize() {
        logger = LogWriter.create("PushLog");
    }
}
