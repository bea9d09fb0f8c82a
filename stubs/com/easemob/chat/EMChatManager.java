// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.EMChatManager: login, conversations, messages and
// listeners of the in-process IM service (EMLocalStore). Callbacks and events arrive on the service's worker thread,
// the logout callback on the main looper.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.Map;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	private static final String NEW_MESSAGE_ACTION = "easemob.newmsg.local";

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	private EMLocalStore store() {
		return EMLocalStore.get();
	}

	/** Logs the user in; ends in onSuccess, or onError for an empty name or password or one that is not the account's. */
	public void login(String username, String password, EMCallBack callback) {
		store().login(username, password, callback);
	}

	/**
	 * Not an SDK call: the IM server's user calls that the application server makes (register an account, set its
	 * password), made in-process by the server stand-in (stubs/appserver).
	 */
	public static void setAccountPassword(String username, String password) {
		EMLocalStore.get().setPassword(username, password);
	}

	public void logout() {
		store().logout(null);
	}

	/** The callback runs on the main looper. */
	public void logout(EMCallBack callback) {
		store().logout(callback);
	}

	/** The logged-in user, kept across restarts of the app; null when nobody is logged in. */
	public String getCurrentUser() {
		return store().getCurrentUser();
	}

	public boolean updateCurrentUserNick(String nick) {
		return store().updateCurrentUserNick(nick);
	}

	public void loadAllConversations() {
		store().init(null);
	}

	public Map<String, EMConversation> getAllConversations() {
		return store().getAllConversations();
	}

	public int getUnreadMsgsCount() {
		return store().getUnreadMsgsCount();
	}

	/** The conversation with a user or group, created when missing. */
	public EMConversation getConversation(String username) {
		return store().getConversation(username);
	}

	public EMMessage getMessage(String msgId) {
		return store().getMessage(msgId);
	}

	/** Stores the message in its conversation (and in the receivers'), then calls back. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		store().sendMessage(message, callback);
	}

	/**
	 * The IM service handing the logged-in user a message another user sent him (EMMessage.createReceiveMessage,
	 * with its from): told to the EventNewMessage listeners, or broadcast as getNewMessageBroadcastAction() when none
	 * is registered.
	 */
	public void deliverMessage(EMMessage message) {
		store().deliver(message);
	}

	public void acceptInvitation(String username) throws EaseMobException {
		store().acceptInvitation(username);
	}

	/** The in-process service has no chat rooms. */
	public EMChatRoom getChatRoom(String roomId) {
		return null;
	}

	public EMChatOptions getChatOptions() {
		return store().options;
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		store().registerEventListener(listener, events);
	}

	public void unregisterEventListener(EMEventListener listener) {
		store().unregisterEventListener(listener);
	}

	public void addConnectionListener(EMConnectionListener listener) {
		store().addConnectionListener(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		store().removeConnectionListener(listener);
	}
}
