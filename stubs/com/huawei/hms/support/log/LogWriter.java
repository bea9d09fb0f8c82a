// Stand-in for Huawei HMS's com.huawei.hms.support.log.LogWriter: a logger for one root tag. Lines
// at or above the level set with setLevel are built into a LogBuilder and handed to a
// LogArbitrator (logcat, plus the file set with setFile when file output is on).
package com.huawei.hms.support.log;

import java.io.File;

public class LogWriter {
    private static volatile LogLevel level = LogLevel.INFO;
    private static volatile String file;

    private final String rootTag;
    private final LogArbitrator arbitrator;

    private LogWriter(String rootTag, boolean fileOutput) {
        this.rootTag = rootTag;
        String path = fileOutput ? file : null;
        if (path != null) {
            File parent = new File(path).getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
        this.arbitrator = new LogArbitrator(path);
    }

    public static LogWriter create(String rootTag) {
        return new LogWriter(rootTag, false);
    }

    public static void setFile(String path) {
        file = path;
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
        private boolean fileOutput;

        public Builder(String rootTag) {
            this.rootTag = rootTag;
        }

        public Builder enableFileOutput(boolean enable) {
            this.fileOutput = enable;
            return this;
        }

        public LogWriter build() {
            return new LogWriter(rootTag, fileOutput);
        }
    }
}
