/*
 * Runs start-up work: it installs CrashHandler with the application context, then, unless the
 * whitelist flag is already stored, asks the user to exempt the app from battery optimization. The
 * OK and "don't remind" choices both store the flag, so the dialog does not come back. Cancel
 * stores nothing, so the dialog shows again on the next init.
 */
package com.cynetor.easynotice.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.cynetor.easynotice.widget.dialog.AddWhiteListDialog;

/**
 * 主界面启动时的初始化: 安装崩溃上报 (CrashHandler), 未加入电池优化白名单时提示加入.
 */
public class AppInitializer {

    public static void init(final Context context) {
        // Passes the application context instead of the caller's context.
        CrashHandler.getInstance().init(context.getApplicationContext());

        if (!PrefsManager.isAddWhiteList(context)) {
            AddWhiteListDialog dialog = new AddWhiteListDialog(context).build()
                    .setTitleText("加入白名单")
                    .setContentText("为了及时收到通知，请允许通知到在后台运行（不受电池优化限制）");
            dialog.setCallback(new AddWhiteListDialog.AddWhiteListCallback() {
                @Override
                public void onOkClick() {
                    PrefsManager.setAddWhiteList(context, true);
                    // Opens the system screen that lists battery-optimization settings.
                    context.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                }

                @Override
                public void onNoHintClick() {
                    PrefsManager.setAddWhiteList(context, true);
                }

                @Override
                public void cancel() {
                }
            });
            dialog.show();
        }
    }
}
