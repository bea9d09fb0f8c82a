/*
 * Overrides four a methods of PushReceiver. One stores a token and uploads it to the app server
 * when the device brand is "Huawei". One decodes a pass-through message as UTF-8 and runs
 * handlePushMessage. One cancels an opened or button-clicked notification and opens
 * SplashActivity, and one logs connection state. handlePushMessage and the logout dialog repeat
 * GetuiPushReceiver's logic. The static notificationManager is shared with GetuiPushReceiver,
 * which posts and cancels through it.
 */
package com.cynetor.easynotice.receiver;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.EMCallBack;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.ui.LoginActivity;
import com.cynetor.easynotice.ui.MainActivity;
import com.cynetor.easynotice.ui.SplashActivity;
import com.cynetor.easynotice.utils.DensityUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONObject;

public class HuaWeiPushReceiverExample extends PushReceiver {
    /**
     * Holds the context from the most recent pass-through call; the handler below sends its
     * broadcasts with it.
     */
    private Context context;

    @Override
    public void a(Context context, String token, Bundle extras) {
        // belongId is only logged.
        String belongId = extras.getString("belongId");
        // Saved before the brand check, so the token is kept even when no upload is made.
        PrefsManager.getInstance().setHuaweiToken(token);
        LogUtils.log("huawei", "get token and belongId successful, token = " + token
                + ",belongId = " + belongId);

        // GetuiPushReceiver skips its client-ID upload for this brand, so on such devices only
        // this token is uploaded by these two receivers.
        if(Build.BRAND.equalsIgnoreCase("Huawei"))
        {
            //上传clientid
            StringRequest mRequest = new StringRequest(Request.Method.GET, "http://push.example:81/ens/notice/open/updateClientId?userId=" + PrefsManager.getInstance().getId() + "&clientId=" + token + "&brand=" + Build.BRAND,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            logResponse(response);
                        }

                        private void logResponse(String response) {
                            LogUtils.log("huawei", "华为推送上传token到第三方服务器返回结果" + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            // Sent on the shared Volley queue. The response is logged and the error listener does
            // nothing.
            DemoApplication.getInstance().getRequestQueue().add(mRequest);
        }
    }

    @Override
    public boolean a(Context context, byte[] msg, Bundle extras) {
        // Set before handling so the handler's broadcasts have a context to send with.
        this.context = context;
        try {
            // Bytes are decoded once for the log and once for handling; any exception here is only
            // printed.
            LogUtils.log("huawei", "Receive a Push pass-by message： "  + new String(msg, "UTF-8"));
            handlePushMessage(context, new String(msg, "UTF-8"));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // Returns false on every path.
        return false;
    }

    @Override
    public void a(Context context, PushReceiver.Event event, Bundle bundle) {
        // Only opened and button-click events get handling here; every event is passed to the
        // superclass afterwards.
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // 0 is the default when the extra is absent, and means there is nothing to cancel.
            int notifyId = bundle.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            LogUtils.log("huawei","receive extented notification message: " + bundle.getString("pushMsg"));

            DensityUtils.startActivity(context,SplashActivity.class);
        }
        super.a(context, event, bundle);
    }

    @Override
    public void a(Context context, boolean state) {
        try {
            LogUtils.log("huawei","The current push status： " + (state ? "Connected" : "Disconnected"));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Created by whichever handlePushMessage runs first, in either receiver. GetuiPushReceiver's
     * cancel methods read it and do nothing while it is null.
     */
    public static NotificationManager notificationManager=null;


    /**
     * Unlike GetuiPushReceiver's static handler, this one belongs to the instance. It sends
     * through the context field, which only the pass-through method sets, so messages must follow
     * that assignment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1)
            {
                Intent intent = new Intent("action_notice_changed");
                context.sendBroadcast(intent);
            }
            else if(msg.what == 2)
            {
                Intent intent = new Intent("action_orgzniztion_changed");
                context.sendBroadcast(intent);
            }
        }
    };
    /**
     * 处理通知
     */
    public void handlePushMessage(Context context,String text)
    {
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try{
            // Same JSON shape as in GetuiPushReceiver: "title" is required and "text" may replace
            // it. "type" defaults to 0, and "pushId" is required unless type is 1. Any failure
            // ends in the outer catch.
            JSONObject jsonObject = new JSONObject(text);
            String title = jsonObject.getString("title");
            try{
                title = jsonObject.getString("text");
            }
            catch(Exception ex)
            {}

            int type = 0;
            try{
                type = jsonObject.getInt("type");
            }
            catch(Exception ex)
            {}
            if(1 == type)
            {
                // Type 1 shows the re-login dialog and posts no notification.
                showPasswordChangedDialog();
                return;
            }

            String pushId = jsonObject.getString("pushId");

            Intent intent = null;
            int uniqueId = -1;
            if(type == 0) // 新通知
            {
                //通知activity发布通知
                handler.sendEmptyMessage(1);

                // Prefixes match GetuiPushReceiver's cancel methods, so those can clear
                // notifications posted here; e.g. pushId "7" gives "NOTICEID_7".hashCode().
                uniqueId = ("NOTICEID_" + pushId).hashCode();
                intent = new Intent(context, MainActivity.class)
                        .putExtra("action", "push");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            else if(type == 2) //组织推送
            {
                // Type 2 and type 3 both send what 2, so listeners get the same broadcast.
                handler.sendEmptyMessage(2);
                uniqueId = ("AUTHORG_" + pushId).hashCode();
                intent = new Intent(context, MainActivity.class)
                        .putExtra("action", "push");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            else if(type == 3) //用户推送
            {
                handler.sendEmptyMessage(2);
                uniqueId = ("AUTHUSER_" + pushId).hashCode();
                intent = new Intent(context, MainActivity.class)
                        .putExtra("action", "push");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setSound(soundUri)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);
            // The request code equals uniqueId, keeping each push's PendingIntent separate while
            // FLAG_UPDATE_CURRENT refreshes a repeat.
            PendingIntent pi = PendingIntent.getActivity(context, uniqueId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentTitle("通知到");
            mBuilder.setTicker(title);
            mBuilder.setContentText(title);
            mBuilder.setContentIntent(pi);

            Notification notification = mBuilder.getNotification();
            // Replaces the builder's defaults with lights plus vibration. The sound URI on the
            // next line overrides the one given to setSound.
            notification.defaults = Notification.DEFAULT_LIGHTS;
            notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131034115");
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // The ID matches the cancel methods, so a repeated push replaces its earlier
            // notification.
            notificationManager.notify(uniqueId, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 密码被修改
     */
    void showPasswordChangedDialog() {

        // Built on DemoApplication's current activity and not cancellable, so OK, which logs out,
        // is the only way to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(DemoApplication
                .getInstance().getCurrentActivity());
        builder.setTitle("您的密码已被更改，请重新登录!")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                logout();
                            }
                        }).setCancelable(false).show();
    }

    void logout() {
        // Dismissed only in onError; onSuccess opens LoginActivity and finishes the current
        // activity instead.
        final ProgressDialog pd = new ProgressDialog(DemoApplication
                .getInstance().getCurrentActivity());
        String st = DemoApplication.getInstance().getCurrentActivity()
                .getResources().getString(R.string.Are_logged_out);
        pd.setMessage(st);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        AccountManager.getInstance().logout(false,new EMCallBack() {

            @Override
            public void onSuccess() {
                // Navigation is skipped if no current activity exists when the callback runs.
                if(DemoApplication.getInstance()
                        .getCurrentActivity()!=null){
                    DemoApplication.getInstance()
                            .getCurrentActivity().startActivity(new Intent(DemoApplication.getInstance(),LoginActivity.class));
                    DemoApplication.getInstance()
                            .getCurrentActivity().finish();
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                pd.dismiss();
            }
        });

    }




}
