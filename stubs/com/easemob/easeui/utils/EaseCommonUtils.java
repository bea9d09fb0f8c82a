// Stand-in for the EaseUI class com.easemob.easeui.utils.EaseCommonUtils (network and storage checks, the top
// activity, the screen width, and the one-line digest of a chat message).
package com.easemob.easeui.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.R;

import java.util.List;

public class EaseCommonUtils {

	public static boolean isNetWorkConnected(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
			if (info != null) {
				return info.isAvailable() && info.isConnected();
			}
		}
		return false;
	}

	/** Whether external storage is mounted (SDK spelling). */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The class name of the activity on top of this app's task, or "" when none is known; never null. */
	@SuppressWarnings("deprecation")
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager != null ? manager.getRunningTasks(1) : null;
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			return tasks.get(0).topActivity.getClassName();
		}
		return "";
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The text of a text message, otherwise a label such as "[图片]". */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case TXT:
			return message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody()).getMessage() : "";
		case IMAGE:
			return context.getString(R.string.ease_digest_picture);
		case VOICE:
			return context.getString(R.string.ease_digest_voice);
		case VIDEO:
			return context.getString(R.string.ease_digest_video);
		case LOCATION:
			if (message.direct == EMMessage.Direct.RECEIVE) {
				return context.getString(R.string.ease_digest_location_recv, message.getFrom());
			}
			return context.getString(R.string.ease_digest_location_prefix);
		case FILE:
			return context.getString(R.string.ease_digest_file);
		default:
			return "";
		}
	}
}
