package com.cynetor.easynotice.utils;

import android.content.Context;
import android.widget.Toast;

import com.cynetor.easynotice.AppConstants;

public class ToastUtils {
    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
    public static void showTranslated(Context context, String text) {
        Toast.makeText(context,AppConstants.errorMessages.get(text), Toast.LENGTH_LONG).show();
    }
}
