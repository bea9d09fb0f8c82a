/*
 * Phone helpers: opening the dialer with a number filled in, copying text to the clipboard, and
 * checking that a string is made only of ASCII digits.
 */
package com.cynetor.easynotice.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 电话相关
 */
public class PhoneUtils {

    /**
     * 打开拨号界面
     */
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK permits a non-Activity context. ACTION_DIAL only prefills the number, so no
        // call permission is needed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static boolean isNumeric(String str) {
        return str != null && str.length() > 0 && str.matches("\\d+");
    }
}
