// Stand-in for Getui's com.igexin.sdk.PushManager: initialize gives this install a client id (kept
// in its own preferences) and hands it to the app's receiver the way Getui does: a broadcast with
// action "com.igexin.sdk.action." + the manifest's PUSH_APPID meta-data and extras action=10002,
// clientid. Feedback calls are only logged.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        String appId = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                appId = info.metaData.getString("PUSH_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
        }
        if (appId == null) {
            Log.w(TAG, "no PUSH_APPID meta-data, client id " + clientId + " not delivered");
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt("action", 10002);
        extras.putString("clientid", clientId);
        Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }

    /**
     * Always returns true and sends nothing in this stub, unlike Getui, which reports the feedback
     * to its server.
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        Log.d(TAG, "feedback task=" + taskId + " message=" + messageId + " action=" + actionId);
        return true;
    }
}
