/*
 * Shows short toasts whose text first passes through toText, which swaps a server code for its
 * message from AppConstants.errorMessages. showError, showMessage, showToast and handleError all
 * forward to show.
 */
package com.cynetor.easynotice.utils;

import android.content.Context;
import android.widget.Toast;

import com.cynetor.easynotice.AppConstants;

/**
 * 提示消息: 服务端错误码换成文字 (AppConstants.errorMessages), 否则显示原文
 */
public class MessageUtils {

    public static final String NETWORK_ERROR = "网络异常，请稍后重试";

    public static void show(Context context, String msg) {
        // A null context drops the message without showing anything.
        if (context == null) {
            return;
        }
        Toast.makeText(context, toText(msg), Toast.LENGTH_SHORT).show();
    }

    public static void showError(Context context, String msg) {
        show(context, msg);
    }

    public static void showMessage(Context context, String msg) {
        show(context, msg);
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void handleError(Context context, String msg) {
        show(context, msg);
    }

    public static boolean isNetworkConnected(Context context) {
        return DensityUtils.isNetworkAvailable(context);
    }

    static String toText(String msg) {
        // Null or whitespace-only input is shown as the network error text. The lookup key is
        // trimmed, but a message with no match is shown as given, untrimmed.
        if (StringUtils.isNullOrEmpty(msg)) {
            return NETWORK_ERROR;
        }
        String text = AppConstants.errorMessages.get(msg.trim());
        return text != null ? text : msg;
    }
}
