// Stand-in for Xiaomi push's com.xiaomi.channel.commonutils.logger.LoggerInterface: the log sink
// an app hands to Logger.setLogger.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
