/*
 * Shows one progress dialog at a time with a message, using a fixed loading text when the message
 * is empty.
 */
package com.cynetor.easynotice.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.cynetor.easynotice.utils.StringUtils;

public class LoadingDialogHelper {

    private static LoadingDialogHelper instance = null;
    /**
     * It is static, so every helper instance shares it: show() on any instance first dismisses the
     * dialog an earlier call left open.
     */
    private static ProgressDialog dialog;

    public static LoadingDialogHelper newInstance() {
        instance = new LoadingDialogHelper();
        return instance;
    }

    public void show(Context context, String message) {
        try {
            dismiss();
        } catch (IllegalArgumentException e) {
            // the earlier dialog's activity is gone, and its window with it
        }
        dialog = new ProgressDialog(context);
        // StringUtils.isNotEmpty decides here; for an empty message the default text is shown.
        if (!StringUtils.isNotEmpty(message)) {
            dialog.setMessage("加载中...");
        } else {
            dialog.setMessage(message);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }
}
