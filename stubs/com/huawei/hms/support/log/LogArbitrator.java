// Stand-in for Huawei HMS's com.huawei.hms.support.log.LogArbitrator: writes each finished
// LogBuilder to logcat and, when file output is on, appends it to the log file.
package com.huawei.hms.support.log;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

public class LogArbitrator {
    private final String filePath;

    public LogArbitrator(String filePath) {
        this.filePath = filePath;
    }

    public void handle(LogBuilder builder) {
        Log.println(builder.level.getPriority(), builder.tag, builder.bodyString());
        if (filePath != null) {
            synchronized (LogArbitrator.class) {
                try {
                    FileWriter out = new FileWriter(filePath, true);
                    try {
                        out.write(builder.toString());
                        out.write('\n');
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    Log.e("LogArbitrator", "write log file failed", e);
                }
            }
        }
    }
}
