// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.EMChat, front of the in-process IM service (EMLocalStore).
// Without init(Context) (no application) the service keeps its state in memory only.
package com.easemob.chat;

import android.content.Context;
import android.util.Log;

import com.easemob.EMCallBack;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		EMLocalStore.get().init(context);
	}

	public boolean isLoggedIn() {
		return EMLocalStore.get().isLoggedIn();
	}

	/** The app tells that its UI is ready for messages and events; the in-process service delivers them at once anyway. */
	public void setAppInited() {
	}

	/** There is no log server behind the in-process service: the request is logged here and reported done. */
	public void uploadLog(EMCallBack callback) {
		Log.i("EMChat", "uploadLog: the in-process IM service keeps no log server; nothing uploaded");
		EMLocalStore.get().success(callback);
	}
}
