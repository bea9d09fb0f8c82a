/*
 * Keeps the logged-in chat user's profile and a list of sync listeners, sending network work to
 * the UserRepository singleton and copying nickname and avatar into PrefsManager. The current user
 * is built lazily from the chat manager's username plus the cached prefs. saveNickname and
 * saveAvatar then keep that object and the prefs in step. init must run before addListener,
 * removeListener or notifyListeners, because the listener list is created there. The fetching flag
 * lets only one fetchUsers request run at a time.
 */
package com.cynetor.easynotice.d;

import android.content.Context;

import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.domain.EaseUser;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息管理
 */
public class EaseUserManager {

	/**
	 * Set by init so that later calls return at once without creating a new listener list.
	 */
	private boolean initialized = false;
	protected Context context = null;
	private List<AccountManager.ConnectionListener> listeners;
	/**
	 * True from the start of a fetchUsers request until either of its callbacks runs, or until
	 * clearCurrentUser resets it.
	 */
	private boolean fetching = false;

	/**
	 * Built on first use by getCurrentUser2 and reset to null by clearCurrentUser, so the next
	 * read rebuilds it from prefs.
	 */
	private EaseUser currentUser;

	/**
	 * Safe to call repeatedly; it always returns true.
	 */
	public synchronized boolean init(Context context) {
		if (initialized) {
			return true;
		}
		UserRepository.getInstance().init(context);
		listeners = new ArrayList<AccountManager.ConnectionListener>();
		initialized = true;
		return true;
	}

	/**
	 * Null and already-registered listeners are ignored, so each listener is notified at most once
	 * per notifyListeners call.
	 */
	public void addListener(AccountManager.ConnectionListener listener){
		if(listener!=null&&!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(AccountManager.ConnectionListener listener){
		if(listener!=null&&listeners.contains(listener))
			listeners.remove(listener);
	}
	/**
	 * 获取用户信息，正在获取时忽略本次请求
	 */
	public void fetchUsers(final List<String> usernames,final EMValueCallBack<List<EaseUser>> callback){
		// While a request is pending, a second call returns without ever invoking its callback.
		if (!fetching){
			fetching = true;
			UserRepository.getInstance().fetchUsers(usernames, new EMValueCallBack<List<EaseUser>>() {
				@Override
				public void onSuccess(List<EaseUser> easeUsers) {
					fetching = false;
					// Results are passed on only while still logged in, but errors are passed on
					// either way.
					if (EMChat.getInstance().isLoggedIn()&& callback!=null) {
						callback.onSuccess(easeUsers);
					}
				}

				@Override
				public void onError(int i, String s) {
					fetching = false;
					if(callback!=null)
						callback.onError(i,s);
				}
			});
		}
	}

	public void notifyListeners(boolean success){
		for(AccountManager.ConnectionListener l:listeners){
			l.onSyncFinished(success);
		}

	}

	public boolean isFetching() {
		return fetching;
	}

	public synchronized void clearCurrentUser() {
		// Reset here as well, so the next fetchUsers call is not ignored.
		fetching = false;
		currentUser = null;
		PrefsManager.getInstance().clearUserInfo();
	}


	public synchronized EaseUser getCurrentUser2() {
		// Nick falls back to the username when prefs hold none. For example, with no stored nick
		// and username "alice", the nick becomes "alice".
		if (currentUser == null){
			String username = EMChatManager.getInstance().getCurrentUser();
			currentUser = new EaseUser(username);
			String nick = loadNickname();
			currentUser.setNick((nick != null) ? nick : username);
			currentUser.setAvatar(loadAvatar());
		}
		return currentUser;
	}


	public boolean updateNickname(String nick) {
		boolean updatenick =  UserRepository.getInstance().updateNickname(nick);
		// The local copy changes only when the remote update reports true.
		if (updatenick) {
			saveNickname(nick);
		}
		return updatenick;
	}


	public String uploadAvatar(byte[] avatar) {
		String avatarUrl = UserRepository.getInstance().uploadAvatar(avatar);
		// A null URL means the upload gave nothing, so the cached avatar is left as it was.
		if (avatarUrl != null) {
			saveAvatar(avatarUrl);
		}
		return avatarUrl;
	}

	public void refreshCurrentUser() {
		UserRepository.getInstance().fetchCurrentUser(new EMValueCallBack<EaseUser>() {
			@Override
			public void onSuccess(EaseUser easeUser) {
				if (easeUser != null) {
					saveNickname(easeUser.getNick());
					saveAvatar(easeUser.getAvatar());
				}
			}

			@Override
			public void onError(int i, String s) {

			}
		});
	}

	public void fetchUser(String username, EMValueCallBack<EaseUser> callBack) {
		UserRepository.getInstance().fetchUser(username, callBack);
	}

	private void saveNickname(String nick){
		// Goes through getCurrentUser2, so it may first build the cached user from prefs before
		// overwriting its nick.
		getCurrentUser2().setNick(nick);
		PrefsManager.getInstance().setNick(nick);
	}
	private void saveAvatar(String avatar){
		getCurrentUser2().setAvatar(avatar);
		PrefsManager.getInstance().setAvatar(avatar);
	}

	private String loadNickname() {
		return PrefsManager.getInstance().getNick();
	}

	private String loadAvatar() {
		return PrefsManager.getInstance().getAvatar();
	}

	/**
	 * This and the methods below only forward to the methods above under other names.
	 */
	public void addSyncContactInfoListener(AccountManager.ConnectionListener listener) {
		addListener(listener);
	}

	public void removeSyncContactInfoListener(AccountManager.ConnectionListener listener) {
		removeListener(listener);
	}

	public void setCurrentUserNick(String nick) {
		saveNickname(nick);
	}

	public void loadCurrentUserInfo() {
		refreshCurrentUser();
	}

	public EaseUser getCurrentUserInfo() {
		return getCurrentUser2();
	}

	public boolean updateCurrentUserNickName(String nick) {
		return updateNickname(nick);
	}

	public String uploadUserAvatar(byte[] avatar) {
		return uploadAvatar(avatar);
	}
}
