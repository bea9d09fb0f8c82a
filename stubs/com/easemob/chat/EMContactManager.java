// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.EMContactManager: contacts, invitations and the
// blacklist of the logged-in user in the in-process IM service (EMLocalStore). An invitation waits until the
// invited user accepts it (EMChatManager.acceptInvitation); the contact listener hears of it when he is logged in.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.List;

public class EMContactManager {
	private static final EMContactManager INSTANCE = new EMContactManager();

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	/** Invites the user to be a contact. */
	public void addContact(String username, String reason) throws EaseMobException {
		EMLocalStore.get().addContact(username, reason);
	}

	public void deleteContact(String username) throws EaseMobException {
		EMLocalStore.get().deleteContact(username);
	}

	public List<String> getContactUserNames() throws EaseMobException {
		return EMLocalStore.get().getContactUserNames();
	}

	/** Never null. */
	public List<String> getBlackListUsernames() {
		return EMLocalStore.get().getBlackListUsernames();
	}

	/** The blacklist that the IM service keeps for the logged-in user. */
	public List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		return EMLocalStore.get().getBlackListUsernames();
	}

	/** Replaces the logged-in user's blacklist. */
	public void saveBlackList(List<String> usernames) throws EaseMobException {
		EMLocalStore.get().saveBlackList(usernames);
	}

	/**
	 * The both flag is ignored: only the user's messages to me are dropped, unlike the SDK, where
	 * true also stops mine to him.
	 */
	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		EMLocalStore.get().addUserToBlackList(username);
	}

	public void deleteUserFromBlackList(String username) throws EaseMobException {
		EMLocalStore.get().deleteUserFromBlackList(username);
	}

	public void setContactListener(EMContactListener listener) {
		EMLocalStore.get().setContactListener(listener);
	}
}
