// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.EMGroupInfo: a row of the IM service's public group list.
package com.easemob.chat;

public class EMGroupInfo {
	private final String groupId;

	EMGroupInfo(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}
}
