// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.EMChatRoom. The in-process IM service has no chat rooms
// (EMChatManager.getChatRoom answers null), so none is ever made; the app only names the type and reads the name.
package com.easemob.chat;

public class EMChatRoom {
	private final String name;

	EMChatRoom(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
