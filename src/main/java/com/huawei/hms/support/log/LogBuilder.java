/*
 * Collects one log record: build() captures the time, thread, process id and caller source
 * location, append calls fill a message buffer, and dispatch hands the record to a LogArbitrator.
 * toString joins a header (time, pid, optional prefix, tag, level) with a body (thread, message
 * and, for levels below OUT, file:line). Each formatting call takes a fresh LogStringBuilder from
 * obtain().
 */
package com.huawei.hms.support.log;

import android.annotation.SuppressLint;
import android.util.Log;

import com.huawei.hms.support.log.format.LogStringBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

@SuppressLint({"SimpleDateFormat"})
public class LogBuilder {
    String fileName;
    int lineNumber;
    int pid;
    LogLevel level = null;
    String prefix = null;
    // Extra frames to skip when locating the caller; capture reads stack index stackDepth + 7.
    int stackDepth = 0;
    long threadId = 0;
    String tag = "";
    // Stays null until capture, so dispatch does nothing and isEmpty returns true for a record
    // that was never built.
    StringBuilder buffer = null;
    String threadName = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("");
    long timestamp = 0;

    protected LogBuilder() {
    }

    // A null tag keeps the empty default, so the header shows [] rather than [null].
    protected LogBuilder(String tag, LogLevel logLevel) {
        if (tag != null) {
            this.tag = tag;
        }

        this.level = logLevel;
    }

    public static boolean isNullOrEmpty(LogBuilder value) {
        if (value == null || value.isEmpty()) {
            return true;
        }

        return false;
    }

    public static String stackTraceToString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        return sw.toString();
    }

    private LogStringBuilder appendHeader(LogStringBuilder lsb) {
        lsb.append(dateFormat.format(Long.valueOf(timestamp)));
        lsb.append(Character.valueOf('[')).append(Integer.valueOf(pid)).append(Character.valueOf(']'));

        if (prefix != null) {
            lsb.append(Character.valueOf('[')).append(prefix).append(Character.valueOf(']'));
        }

        lsb.append(Character.valueOf('[')).append(tag).append(Character.valueOf(']'));
        lsb.append(Character.valueOf('[')).append(level).append(Character.valueOf(']'));

        return lsb;
    }

    private LogStringBuilder appendBody(LogStringBuilder lsb) {
        lsb.append("[");
        lsb.append(threadName).append(Character.valueOf('{')).append(Long.valueOf(threadId)).append(Character.valueOf('}'));
        lsb.append("]");

        lsb.append(Character.valueOf(' ')).append(buffer.toString());

        // Source location is only added for levels below OUT
        if (level.getPriority() < LogLevel.OUT.getPriority()) {
            lsb.append(Character.valueOf(' ')).append(Character.valueOf('('));
            lsb.append(fileName).append(Character.valueOf(':')).append(Integer.valueOf(lineNumber));
            lsb.append(Character.valueOf(')'));
        }

        return lsb;
    }

    private <T> LogBuilder appendValue(T t) {
        buffer.append(t);

        return this;
    }

    protected LogBuilder capture() {
        timestamp = System.currentTimeMillis();

        Thread thread = Thread.currentThread();
        threadId = thread.getId();
        threadName = thread.getName();
        pid = android.os.Process.myPid();

        try {
            StackTraceElement[] traces = thread.getStackTrace();
            // Skip the logging framework's own frames to reach the caller
            StackTraceElement element = traces[stackDepth + 7];
            // With stackDepth 0 the caller is traces[7]; a wrapper that adds one more call level
            // should pass stackDepth 1 so that index 8 is read.
            fileName = element.getFileName();
            lineNumber = element.getLineNumber();
        } catch (Exception e) {
            Log.e("", "create log error");
        }

        // Creating the buffer last marks the record as built; 32 is only the starting capacity.
        buffer = new StringBuilder(32);

        return this;
    }

    public <T> LogBuilder append(T value) {
        return appendValue(value);
    }

    public void dispatch(LogArbitrator arbitrator) {
        if (buffer == null) {
            return;
        }

        arbitrator.handle(this);
    }

    // Adds a newline, then the full printed stack trace; a null throwable adds only the newline.
    public LogBuilder appendThrowable(Throwable tr) {
        appendValue(Character.valueOf('\n')).appendValue(stackTraceToString(tr));

        return this;
    }

    public boolean isEmpty() {
        if (buffer == null) {
            return true;
        }

        return false;
    }

    public LogBuilder appendNewline() {
        return append(Character.valueOf('\n'));
    }

    public String headerString() {
        LogStringBuilder lsb = LogStringBuilder.obtain();
        return appendHeader(lsb).build();
    }

    public String bodyString() {
        LogStringBuilder lsb = LogStringBuilder.obtain();
        return appendBody(lsb).build();
    }

    @Override
    public String toString() {
        LogStringBuilder lsb = LogStringBuilder.obtain();

        appendHeader(lsb);
        appendBody(lsb);

        return lsb.build();
    }

    // Sets tag, level, stack depth and prefix, and then build() calls capture, so the timestamp
    // and caller location are taken at build time.
    public static class Builder {
        LogBuilder logBuilder;

        public Builder(String tag, LogLevel level) {
            logBuilder = new LogBuilder(tag, level);
        }

        public Builder stackDepth(int depth) {
            logBuilder.stackDepth = depth;
            return this;
        }

        public Builder prefix(String prefix) {
            logBuilder.prefix = prefix;
            return this;
        }

        public LogBuilder build() {
            return logBuilder.capture();
        }
    }
}
