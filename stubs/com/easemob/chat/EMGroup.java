// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.EMGroup: a chat group of the in-process IM service.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	String groupId;
	String groupName;
	String owner;
	boolean isPublic;
	List<String> members = new ArrayList<String>();

	public EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}

	/** The same value as getGroupId(). */
	public String getId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwner() {
		return owner;
	}

	/** The members, the owner first. */
	public synchronized List<String> getMembers() {
		return new ArrayList<String>(members);
	}

	synchronized void addMember(String user) {
		if (!members.contains(user)) {
			members.add(user);
		}
	}

	synchronized void removeMember(String user) {
		members.remove(user);
	}

	@Override
	public String toString() {
		return groupName;
	}
}
