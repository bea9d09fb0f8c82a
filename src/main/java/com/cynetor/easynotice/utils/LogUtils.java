/*
 * Logs at debug level only when AppConfig.DEBUG is set. String.valueOf lets a null message print
 * as null.
 */
package com.cynetor.easynotice.utils;

import android.util.Log;

import com.cynetor.easynotice.AppConfig;

/**
 * 调试日志: 只在 AppConfig.DEBUG 时输出
 */
public class LogUtils {

    public static void log(String tag, String msg) {
        if (AppConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
