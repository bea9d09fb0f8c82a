// Stand-in for the EaseUI class com.easemob.easeui.utils.EaseUserUtils: user info, nick and avatar from the
// provider set with EaseUI.setUserProfileProvider (none set: the user name and the default avatar).
package com.easemob.easeui.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.easeui.EaseUI;
import com.easemob.easeui.R;
import com.easemob.easeui.domain.EaseUser;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EaseUserUtils {

	/** The user from the app's provider, or null. */
	public static EaseUser getUserInfo(String username) {
		EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
		return provider != null ? provider.getUser(username) : null;
	}

	public static void setUserAvatar(Context context, String username, ImageView imageView) {
		EaseUser user = getUserInfo(username);
		if (user != null && user.getAvatar() != null && user.getAvatar().length() > 0) {
			try {
				imageView.setImageResource(Integer.parseInt(user.getAvatar()));
				return;
			} catch (NumberFormatException e) {
				if (ImageLoader.getInstance().isInited()) {
					ImageLoader.getInstance().displayImage(user.getAvatar(), imageView);
					return;
				}
			}
		}
		imageView.setImageResource(R.drawable.ease_default_avatar);
	}

	public static void setUserNick(String username, TextView textView) {
		if (textView != null) {
			EaseUser user = getUserInfo(username);
			textView.setText(user != null && user.getNick() != null ? user.getNick() : username);
		}
	}
}
