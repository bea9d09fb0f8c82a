/*
 * Handles callbacks from the Mi push SDK: pass-through messages become system notifications, and
 * clicked notifications open the splash screen. On both message paths a payload of type 1 opens a
 * forced-logout dialog, while types 0, 2 and 3 post to the handler, which broadcasts a change
 * action through mContext. Command results store the registration id, alias, account, topic or
 * accept time in fields. On Xiaomi-branded devices every command result also sends a Volley GET
 * reporting the user id and the current mRegId. Each message callback sets mContext first, because
 * the handler reads it later.
 */
package com.cynetor.easynotice.receiver;

import android.annotation.SuppressLint;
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
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 小米推送消息接收器
 */
public class XiaoMiMessageReceiver extends PushMessageReceiver {
	/**
	 * Each of these fields is written only by onCommandResult on a zero result code, and stays
	 * null on this object until such a result arrives.
	 */
	private String mRegId;
	private String mAlias;
	private String mStartTime;
	private String mEndTime;
	private String mTopic;
	private String mAccount;

	private Context context;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		// The handler broadcasts through mContext.
		this.mContext = context;
		LogUtils.log("xiaomi", "onReceivePassThroughMessage is called. " + message.toString());
		LogUtils.log("xiaomi", "onReceivePassThroughMessage is called.message.getDescription()= " + message.getDescription());
		// The content is expected to be a JSON string; sendNotification parses it and handles the
		// per-type routing.
		sendNotification(context, message.getContent());
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		this.mContext = context;
		LogUtils.log("xiaomi", "onNotificationMessageClicked is called. " + message.toString());
		try {
			JSONObject jsonObj = new JSONObject(message.getContent());
			LogUtils.log("xiaomi", "小米推送获取json对象===" + message.getContent());
			// Stays 0 when "type" is missing or not an int, so a payload without a type is handled
			// as a notice.
			int type = 0;
			try {
				type = jsonObj.getInt("type");
			} catch (Exception e) {
			}

			if (1 == type) { // 修改密码 强制退出登录
				doLogout();
			} else {
				// getString throws if "pushId" is absent; the outer catch then swallows it, and no
				// activity is started for that click.
				String id = jsonObj.getString("pushId");
				Intent intent = null;
				if (type == 0) {
					// 如果发送的通知是公告,激活handler,更新消息记录
					handler.sendEmptyMessage(1);
					// A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
					// required to start an activity from it.
					intent = new Intent(context, SplashActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else if (type == 2) {
					// 如果发送的通知是权限,激活handler
					handler.sendEmptyMessage(2);
					intent = new Intent(context, SplashActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else if (type == 3) {
					// 如果发送的通知是权限,激活handler
					handler.sendEmptyMessage(2);

					intent = new Intent(context, SplashActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		LogUtils.log("xiaomi", "onNotificationMessageArrived is called. " + message.toString());
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		LogUtils.log("xiaomi", "onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Missing arguments become null; for example, "accept-time" carries two arguments, the
		// start and end time, read as cmdArg1 and cmdArg2.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0) {
				mRegId = cmdArg1;
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0) {
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0) {
				mAlias = cmdArg1;
			}
		} else if ("set-account".equals(command)) {
			if (message.getResultCode() == 0) {
				mAccount = cmdArg1;
			}
		} else if ("unset-account".equals(command)) {
			if (message.getResultCode() == 0) {
				mAccount = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		} else {
			message.getReason();
		}

		// This runs after each command result, whichever command it was, and sends whatever mRegId
		// holds at that moment.
		if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {

			// 上传mRegId到服务器: /open/updateClientId?userId=..&clientId=..&brand=..
			StringRequest uploadUrlRequest = new StringRequest(Request.Method.GET,
					"http://api.example:81/ens/notice/open/updateClientId?userId="
							+ PrefsManager.getInstance().getId() + "&clientId=" + mRegId + "&brand=" + Build.BRAND,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							logUploadResult(response);
						}
						private void logUploadResult(String response) {
							LogUtils.log("xiaomi", "小米推送上传mRegId到第三方服务器返回结果" + response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			// The request goes on the application-wide Volley queue; the response is only logged,
			// and errors are ignored.
			DemoApplication.getInstance().getRequestQueue().add(uploadUrlRequest);
		}

		LogUtils.log("xiaomi", "mRegId=" + mRegId + "mAlias==" + mAlias + "mAccount="+ mAccount + "");
	}

	@SuppressLint("SimpleDateFormat")
	private static String getSimpleDate() {
		// Uses the 12-hour "hh" field with no AM/PM marker, so 14:05:09 and 02:05:09 both format
		// as "02:05:09".
		return new SimpleDateFormat("MM-dd hh:mm:ss").format(new Date());
	}

	// 根据不同的类型发送不同的广播
	Handler handler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that created this object, so
		// the broadcast runs later on that thread rather than inside the caller.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 如果发送的通知是公告,激活handler,更新消息记录
				Intent intent = new Intent("action_notice_changed");
				mContext.sendBroadcast(intent);
			} else if (msg.what == 2) {
				// 如果发送的通知是权限,激活handler
				Intent intent = new Intent("action_orgzniztion_changed");
				mContext.sendBroadcast(intent);
			}
		}
	};

	public void sendNotification(Context context, String content) {
		// The manager is fetched lazily on the first call and then reused.
		if (this.notificationManager == null)
			this.notificationManager = ((NotificationManager) context
					.getSystemService("notification"));
		try {
			JSONObject jsonObj = new JSONObject(content);
			// "title" is required, and a missing title aborts the whole notification; "text", when
			// present, replaces it as the displayed text.
			String text = jsonObj.getString("title");
			try {
				text = jsonObj.getString("text");
			} catch (Exception e) {
			}
			int type = 0;
			try {
				type = jsonObj.getInt("type");
			} catch (Exception e) {
			}

			if (1 == type) { // 修改密码 强制退出登录
				doLogout();
			} else {
				String pushId = jsonObj.getString("pushId");
				Intent intent = null;
				// For a type other than 0 to 3, id stays -1 and intent stays null when the
				// notification is built.
				int id = -1;
				if (type == 0) {
					// 如果发送的通知是公告,激活handler,更新消息记录
					handler.sendEmptyMessage(1);
					// The id is the hash of a type prefix plus pushId, so a repeat of the same
					// push replaces its notification, while pushId "7" as a notice ("NOTICEID_7")
					// and as an organization change ("AUTHORG_7") get separate ids.
					id = ("NOTICEID_" + pushId).hashCode();
					intent = new Intent(context, MainActivity.class);
					intent.putExtra("action", "push");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (type == 2) {
					// 如果发送的通知是权限,激活handler
					handler.sendEmptyMessage(2);
					id = ("AUTHORG_" + pushId).hashCode();
					intent = new Intent(context, MainActivity.class);
					intent.putExtra("action", "push");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (type == 3) {
					// 如果发送的通知是权限,激活handler
					handler.sendEmptyMessage(2);
					id = ("AUTHUSER_" + pushId).hashCode();
					intent = new Intent(context, MainActivity.class);
					intent.putExtra("action", "push");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				// 设置声音
				Uri uri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				NotificationCompat.Builder notification = new NotificationCompat.Builder(
						context)
						.setSmallIcon(context.getApplicationInfo().icon)
						.setSound(uri).setWhen(System.currentTimeMillis())
						.setAutoCancel(true);
				// Using the notification id as the request code with FLAG_UPDATE_CURRENT keeps one
				// PendingIntent per id and refreshes its extras.
				PendingIntent pendingIntent = PendingIntent
						.getActivity(context, id, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setContentTitle((CharSequence) "通知到");
				notification.setTicker(text);
				notification.setContentText((CharSequence) text);
				notification.setContentIntent(pendingIntent);
				Notification tempNotification = notification.getNotification();
				// Plain assignment discards any defaults from the builder; lights are set here,
				// vibration is added below, and the sound is replaced by the bundled raw resource,
				// overriding the ringtone URI set above.
				tempNotification.defaults = Notification.DEFAULT_LIGHTS;
				tempNotification.sound = Uri.parse("android.resource://"
						+ context.getPackageName() + "/" + R.raw.bee);
				// 添加震动
				tempNotification.defaults |= Notification.DEFAULT_VIBRATE;
				notificationManager.notify(id, tempNotification);
			}
		} catch (Exception f) {
			f.printStackTrace();
		}
	}

	public NotificationManager notificationManager = null;

	/**
	 * 修改密码，退出登录弹出框
	 */
	void doLogout() {
		// A dialog needs an Activity context, so it uses the application's current activity;
		// without a cancel option, only the OK button leads on to logout().
		AlertDialog.Builder normalDialog = new AlertDialog.Builder(DemoApplication.getInstance().getCurrentActivity());
		// 设置标题
		normalDialog.setTitle("您的密码已被更改，请重新登录!")
				// 设置图标
				.setIcon(android.R.drawable.ic_dialog_alert)
				// 设置确认按钮
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				})

				// 不让触屏back
				.setCancelable(false)
				// 显示
				.show();

	}

	void logout() {
		// The progress dialog is dismissed only in onError; on success the activity that hosts it
		// is finished instead.
		final ProgressDialog pd = new ProgressDialog(DemoApplication.getInstance().getCurrentActivity());
		String st = DemoApplication.getInstance().getCurrentActivity().getResources()
				.getString(R.string.Are_logged_out);
		pd.setMessage(st);
		pd.setCanceledOnTouchOutside(false);
		pd.show();


		// On success, the login screen is started from the current activity, which is then
		// finished; the null check skips this when no activity is current.
		AccountManager.getInstance().logout(false, new EMCallBack() {

			@Override
			public void onSuccess() {
				if (DemoApplication.getInstance().getCurrentActivity() != null) {
					DemoApplication.getInstance().getCurrentActivity()
							.startActivity(new Intent(DemoApplication.getInstance(), LoginActivity.class));
					DemoApplication.getInstance().getCurrentActivity().finish();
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

	/**
	 * Written by both message callbacks, and read by the handler when it sends its broadcasts.
	 */
	private Context mContext;

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
