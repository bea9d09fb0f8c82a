// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.EMChatRoom. The in-process IM service has no chat rooms.
package com.easemob.chat;

public class EMChatRoom {
	private final String id;
	private final String name;

	public EMChatRoom(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
