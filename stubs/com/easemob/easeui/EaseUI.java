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
	private EaseUserProfileProvider userProvider;

	public static EaseUI getInstance() {
		return INSTANCE;
	}

	/** Called from every Application.onCreate: a new application object is a new start of the in-process IM service. */
	public boolean init(Context context) {
		EMChat.getInstance().init(context);
		// This is always true here, where EaseUI returns false when called outside the app's main
		// process.
		return true;
	}

	public void setUserProfileProvider(EaseUserProfileProvider provider) {
		userProvider = provider;
	}

	public EaseUserProfileProvider getUserProfileProvider() {
		return userProvider;
	}
}
