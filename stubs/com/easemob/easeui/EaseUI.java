// Stand-in for the EaseUI class com.easemob.easeui.EaseUI: initialises the in-process IM service and keeps the
// app's user profile provider, which EaseUserUtils asks for nicks and avatars.
package com.easemob.easeui;

import android.content.Context;

import com.easemob.chat.EMChat;
import com.easemob.easeui.domain.EaseUser;

public class EaseUI {

	public interface EaseUserProfileProvider {
		EaseUser getUser(String username);
	}

	private static final EaseUI INSTANCE = new EaseUI();
	private Context appContext;
	private EaseUserProfileProvider userProvider;

	public static EaseUI getInstance() {
		return INSTANCE;
	}

	public synchronized boolean init(Context context) {
		if (appContext != null) {
			return false;
		}
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		EMChat.getInstance().init(appContext);
		return true;
	}

	public Context getContext() {
		return appContext;
	}

	public void setUserProfileProvider(EaseUserProfileProvider provider) {
		userProvider = provider;
	}

	public EaseUserProfileProvider getUserProfileProvider() {
		return userProvider;
	}
}
