// Stand-in for Huawei HMS's com.huawei.hms.support.log.format.LogStringBuilder: a string builder
// for log lines (obtain, chained append, build).
package com.huawei.hms.support.log.format;

public class LogStringBuilder {
    private final StringBuilder sb = new StringBuilder();

    public static LogStringBuilder obtain() {
        return new LogStringBuilder();
    }

    public LogStringBuilder append(Object value) {
        sb.append(value);
        return this;
    }

    public String build() {
        return sb.toString();
    }
}
