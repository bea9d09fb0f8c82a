// Stand-in for the Easemob IM SDK 2.x listener com.easemob.chat.EMContactListener (set with EMContactManager.setContactListener).
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {
	void onContactAdded(List<String> usernameList);

	void onContactDeleted(List<String> usernameList);

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);
}
