// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.EMGroup: a chat group of the in-process IM service.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	String groupId;
	String groupName;
	String description;
	String owner;
	List<String> members = new ArrayList<String>();
	boolean isPublic;
	boolean membersOnly;
	boolean allowInvites;
	int maxUsers;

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

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	/** The members, the owner first. */
	public synchronized List<String> getMembers() {
		return new ArrayList<String>(members);
	}

	public synchronized int getAffiliationsCount() {
		return members.size();
	}

	public boolean isPublic() {
		return isPublic;
	}

	public boolean isMembersOnly() {
		return membersOnly;
	}

	public boolean isAllowInvites() {
		return allowInvites;
	}

	public int getMaxUsers() {
		return maxUsers;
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
