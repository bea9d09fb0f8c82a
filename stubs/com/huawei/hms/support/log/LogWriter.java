// Stand-in for Huawei HMS's com.huawei.hms.support.log.LogWriter: a logger for one root tag. Lines
// at or above the level set with setLevel are built into a LogBuilder and handed to a
// LogArbitrator (logcat; no log file is written, so setFile and enableFileOutput change nothing).
package com.huawei.hms.support.log;

public class LogWriter {
    private static volatile LogLevel level = LogLevel.INFO;

    private final String rootTag;
    private final LogArbitrator arbitrator = new LogArbitrator();

    private LogWriter(String rootTag) {
        this.rootTag = rootTag;
    }

    public static LogWriter create(String rootTag) {
        return new LogWriter(rootTag);
    }

    public static void setFile(String path) {
    }

    public static void setLevel(LogLevel logLevel) {
        level = logLevel;
    }

    public boolean isLoggable(LogLevel logLevel) {
        return logLevel.getPriority() >= level.getPriority();
    }

    public void debug(String tag, String msg) {
        log(LogLevel.DEBUG, tag, msg, null);
    }

    public void info(String tag, String msg) {
        log(LogLevel.INFO, tag, msg, null);
    }

    public void infoWithThrowable(String tag, String msg, Throwable tr) {
        log(LogLevel.INFO, tag, msg, tr);
    }

    public void warn(String tag, String msg) {
        log(LogLevel.WARN, tag, msg, null);
    }

    public void error(String tag, String msg) {
        log(LogLevel.ERROR, tag, msg, null);
    }

    private void log(LogLevel logLevel, String tag, String msg, Throwable tr) {
        if (!isLoggable(logLevel)) {
            return;
        }
        LogBuilder builder = new LogBuilder.Builder(tag, logLevel).prefix(rootTag).build();
        builder.append(msg);
        if (tr != null) {
            builder.appendThrowable(tr);
        }
        builder.dispatch(arbitrator);
    }

    public static class Builder {
        private final String rootTag;

        public Builder(String rootTag) {
            this.rootTag = rootTag;
        }

        public Builder enableFileOutput(boolean enable) {
            return this;
        }

        public LogWriter build() {
            return new LogWriter(rootTag);
        }
    }
}
