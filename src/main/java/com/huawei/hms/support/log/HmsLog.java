/*
 * A static facade over one file-backed LogWriter, set up by init and then shared by all the
 * logging and level-check methods. Before init, messages are dropped and each isXxxEnabled returns
 * false.
 */
package com.huawei.hms.support.log;

public abstract class HmsLog {
    private static LogWriter logger = null;

    /**
     * The file path is dir plus rootTag plus .log with no separator added, so dir must end with
     * one; LogConfigurator passes a directory ending in /Log/ and an empty tag, which gives
     * .../Log/.log.
     */
    public static void init(String dir, LogLevel logLevel, String rootTag) {
        // File and level are set statically on LogWriter before the writer is built.
        LogWriter.setFile(dir + rootTag + ".log");
        LogWriter.setLevel(logLevel);

        logger = new LogWriter.Builder(rootTag).enableFileOutput(true).build();
    }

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

    public static boolean isInfoEnabled() {
        return isInitialized() && logger.isLoggable(LogLevel.INFO);
    }

    public static void warn(String tag, String msg) {
        if (isInitialized()) {
            logger.warn(tag, msg);
        }
    }

    public static boolean isWarnEnabled() {
        return isInitialized() && logger.isLoggable(LogLevel.WARN);
    }

    public static void error(String tag, String msg) {
        if (isInitialized()) {
            logger.error(tag, msg);
        }
    }

    public static boolean isErrorEnabled() {
        return isInitialized() && logger.isLoggable(LogLevel.ERROR);
    }
}
