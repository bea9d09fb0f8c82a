/*
 * Turns each broadcast it receives into a status-bar notification. onReceive reads the "alert"
 * string extra and passes it to showNotification. That method uses the app's label as the title
 * and the text as ticker and body, plays the default notification sound and opens the app's launch
 * activity when tapped. The NotificationManager is fetched on first use and kept on the receiver
 * instance.
 */
package com.cynetor.easynotice.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class GCMPushBroadCast extends BroadcastReceiver {

    protected NotificationManager notificationManager = null;
    /**
     * Used both as the PendingIntent request code and as the notify ID, so each post replaces the
     * previous notification and FLAG_UPDATE_CURRENT refreshes the one existing PendingIntent.
     */
    protected static int notificationId = 341;
    protected static int pushCode = 365;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("info", "gcmpush onreceive");
        String msgText = intent.getStringExtra("alert");
        showNotification(context, msgText, true);
    }

    public void showNotification(Context context, String text, boolean goApp) {
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = context.getApplicationInfo();
            // getApplicationLabel returns a CharSequence, so if it is not a String the cast throws
            // and the catch below drops the notification.
            String label = (String) pm.getApplicationLabel(appInfo);
            String pkg = context.getApplicationInfo().packageName;
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(appInfo.icon)
                    .setSound(soundUri)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);

            // Launch intent of this package, so a tap reopens the app at its launcher entry.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            PendingIntent pi = PendingIntent.getActivity(context, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentTitle(label);
            mBuilder.setTicker(text);
            mBuilder.setContentText(text);
            mBuilder.setContentIntent(pi);

            Notification notification = mBuilder.getNotification();
            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
