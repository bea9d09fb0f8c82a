/*
 * Handles broadcasts from the push SDK, branching on the integer "action" extra. For 10001 it
 * sends a receipt back to the SDK and, if there is a payload, parses it as JSON in
 * handlePushMessage. That method either asks the user to log in again (type 1), or sends an in-app
 * broadcast through the static handler and posts a notification whose ID comes from a type prefix
 * plus pushId. For 10002 it uploads the client ID to the app server through Volley, unless the
 * device brand matches one of two excluded strings. The static cancel methods rebuild the same IDs
 * to remove notifications, and everything uses the NotificationManager held statically by
 * HuaWeiPushReceiverExample.
 */
package com.cynetor.easynotice.receiver;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;

public class GetuiPushReceiver extends BroadcastReceiver
{
	protected static final String TAG = GetuiPushReceiver.class.getSimpleName();

    //静态上下文对象，供静态内部handler使用
    static Context appContext;

    //handler接受
    static Handler handler = new Handler() {
		// what 1 broadcasts action_notice_changed and what 2 broadcasts
		// action_orgzniztion_changed, using the context saved by the latest onReceive. Any other
		// value is ignored.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1)
			{
				Intent intent = new Intent("action_notice_changed");
				appContext.sendBroadcast(intent);
			}
			else if(msg.what == 2)
			{
				Intent intent = new Intent("action_orgzniztion_changed");
				appContext.sendBroadcast(intent);
			}
		}
    };
	
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		LogUtils.log(TAG, "onReceive() action=" + intent.getAction());
		LogUtils.log(TAG, "onReceive() intent.getClass().getSimpleName()=" + intent.getClass().getSimpleName());
		
		//赋值上下文对象，便于handler使用
		appContext = context;
		
		LogUtils.log(TAG, "onReceive() action=" + bundle.getInt("action"));
		
		// 10001 carries pass-through data and 10002 carries the client ID; any other action does
		// nothing.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			
			// taskid and messageid identify the message for the receipt call below.
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(appContext, taskid, messageid, 90001);
			// The receipt result is only logged, and the payload is handled either way.
			LogUtils.log(TAG, "第三方回执接口调用" + (result ? "成功" : "失败"));
			
			if (payload != null) {
				// Decoded with the platform default charset, which on Android is UTF-8.
				String data = new String(payload);
				LogUtils.log(TAG, "receiver payload : " + data);
				handlePushMessage(appContext,data);
			}
			
			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			LogUtils.log(TAG, "receiver CID : " + cid);
            // Case-insensitive check: on the two excluded brands no client ID is sent from here,
            // and HuaWeiPushReceiverExample uploads its own token when the brand equals "Huawei".
            if(!Build.BRAND.equalsIgnoreCase("Huawei") && !Build.BRAND.equalsIgnoreCase("Xiaomi"))
            {
                //上传clientid
                StringRequest mRequest = new StringRequest(Request.Method.GET, "http://push.example:81/ens/notice/open/updateClientId?userId=" + PrefsManager.getInstance().getId() + "&clientId=" + cid + "&brand=" + Build.BRAND,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                logResponse(response);
                            }

                            private void logResponse(String response) {
                                LogUtils.log(TAG, response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
                // Queued on the application's shared Volley queue. The response is only logged and
                // the error listener does nothing.
                DemoApplication.getInstance().getRequestQueue().add(mRequest);
            }
			break;
        default:
            break;
		}
	}

    /**
     * Rebuilds the ID handlePushMessage uses for type-0 pushes, e.g. noticeId "42" gives
     * "NOTICEID_42".hashCode(). It does nothing until some handlePushMessage has created the
     * shared manager.
     */
    public static void cancelNoticeNotification(String noticeId)
    {
        if(HuaWeiPushReceiverExample.notificationManager != null)
        {
            String pushId = noticeId;
            int uniqueId = ("NOTICEID_" + pushId).hashCode();
            HuaWeiPushReceiverExample.notificationManager.cancel(uniqueId);
        }
    }
    /**
     * Same as above with the "AUTHUSER_" prefix, which handlePushMessage uses for type-3 pushes.
     */
    public static void cancelAuthUserNotification(String userId)
    {
        if(HuaWeiPushReceiverExample.notificationManager != null)
        {
            String pushId = userId;
            int uniqueId = ("AUTHUSER_" + pushId).hashCode();
            HuaWeiPushReceiverExample.notificationManager.cancel(uniqueId);
        }
    }
    /**
     * Same as above with the "AUTHORG_" prefix, which handlePushMessage uses for type-2 pushes.
     */
    public static void cancelAuthOrgNotification(String orgId)
    {
        if(HuaWeiPushReceiverExample.notificationManager != null)
        {
            String pushId = orgId;
            int uniqueId = ("AUTHORG_" + pushId).hashCode();
            HuaWeiPushReceiverExample.notificationManager.cancel(uniqueId);
        }
    }
    /**
     * 处理通知
     */
    public void handlePushMessage(Context context,String text)
    {
        // Stored on HuaWeiPushReceiverExample so both receivers and the cancel methods share one
        // instance; whichever receiver handles a push first creates it.
        if (HuaWeiPushReceiverExample.notificationManager == null)
            HuaWeiPushReceiverExample.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try{
            // Unparseable text, a missing "title" or, for any type but 1, a missing "pushId"
            // throws into the outer catch, and no notification is shown.
            JSONObject jsonObject = new JSONObject(text);
            String title = jsonObject.getString("title");
            // A "text" field, when present, replaces the title as ticker and body; when it is
            // absent the title is kept.
            try{
                 title = jsonObject.getString("text");
            }
            catch(Exception ex)
            {}

            // Stays 0 (a new notice) when "type" is missing or cannot be read as an int.
            int type = 0;
            try{
                type = jsonObject.getInt("type");
            }
            catch(Exception ex)
            {}
            // Type 1 shows the re-login dialog and posts no notification.
            if(1 == type)
            {
                showPasswordChangedDialog();
                return;
            }

            String pushId = jsonObject.getString("pushId");

            Intent intent = null;
            // These keep -1 and null when type is none of 0, 2 or 3.
            int uniqueId = -1;
            if(type == 0) // 新通知
            {
                //通知activity发布通知
                handler.sendEmptyMessage(1);

                // For example, pushId "7" gives "NOTICEID_7".hashCode(), the same value
                // cancelNoticeNotification computes. The prefix gives notice, organisation and
                // user pushes with equal pushIds different source strings.
                uniqueId = ("NOTICEID_" + pushId).hashCode();
                intent = new Intent(context, MainActivity.class)
                        .putExtra("action", "push");
                // CLEAR_TOP closes any activities above an existing MainActivity in the task, and
                // the "push" extra tells MainActivity how it was opened.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            else if(type == 2) //组织推送
            {
                // Organisation and user pushes both send what 2, so listeners get the same
                // action_orgzniztion_changed broadcast.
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
            // uniqueId is also the request code, so different pushes keep separate PendingIntents
            // while a repeat of one push refreshes its own.
            PendingIntent pi = PendingIntent.getActivity(context, uniqueId, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentTitle("通知到");
            mBuilder.setTicker(title);
            mBuilder.setContentText(title);
            mBuilder.setContentIntent(pi);

            Notification notification = mBuilder.getNotification();
            // Assigning defaults discards the builder's defaults and then adds vibration. The
            // sound set on the next line replaces the default URI given to setSound.
            notification.defaults = Notification.DEFAULT_LIGHTS;
            notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131034115");
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // Posted under the same ID the cancel methods compute, so a repeated push replaces its
            // earlier notification.
            HuaWeiPushReceiverExample.notificationManager.notify(uniqueId, notification);

        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    /**
     * 密码被修改
     */
    void showPasswordChangedDialog() {

        // Shown over the activity DemoApplication reports as current. It cannot be cancelled, so
        // the only way out is OK, which starts logout.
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
        // Stays up during logout: onError dismisses it, while onSuccess opens LoginActivity and
        // finishes the current activity.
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
                // Navigation happens only if a current activity still exists when the callback
                // runs.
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
