/*
 * Builds a fixed banner string from literal text appended to one LogStringBuilder.
 */
package com.huawei.hms.support.log;

import com.huawei.hms.support.log.format.LogStringBuilder;

public final class LogHeader {
    public static String build() {
        LogStringBuilder sb = LogStringBuilder.obtain();

        sb.append("");
        // Only the two framed lines that follow end in a newline, so the lines before them run
        // together in the output.
        sb.append("====                 Log version ").append("").append("");
        sb.append("====            Service version ").append("product").append(Character.valueOf('-')).append("release").append(Character.valueOf('-')).append("").append("");
        sb.append("====").append("       MIP(Mobile Interface Protocol) with MTK(Mini Tool Kit)").append("       ====\n");
        sb.append("====").append("        Copyright (c) 2011-2016 Example Software Company Inc.").append("       ====\n");
        sb.append("============================================================================");

        return sb.build();
    }
}
