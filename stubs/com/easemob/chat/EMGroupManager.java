// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.EMGroupManager: the chat groups of the in-process
// IM service (EMLocalStore). The "server" calls answer from the same store.
package com.easemob.chat;

import com.easemob.EMValueCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.List;

public class EMGroupManager {
	private static final EMGroupManager INSTANCE = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	private EMLocalStore store() {
		return EMLocalStore.get();
	}

	public void loadAllGroups() {
		store().init(null);
	}

	/** The groups the logged-in user belongs to; never null. */
	public List<EMGroup> getAllGroups() {
		return store().getAllGroups();
	}

	/** The group, or null when there is none with this id. */
	public EMGroup getGroup(String groupId) {
		return store().getGroup(groupId);
	}

	/** A new group owned by the logged-in user, with him and the given members (whether it is public is kept; the description and other settings are not: nothing reads them). */
	public EMGroup createPublicGroup(String groupName, String desc, String[] members, boolean needApprovalRequired, int maxUsers) throws EaseMobException {
		return store().createGroup(groupName, members, true);
	}

	/**
	 * desc, allowInvite and maxUsers are ignored here; the SDK sends them to its server.
	 */
	public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvite, int maxUsers) throws EaseMobException {
		return store().createGroup(groupName, members, false);
	}

	/** Throws error code -1017 when the group does not exist. */
	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		return store().getGroupOrThrow(groupId);
	}

	/** The public groups of the service, mine and others'. */
	public List<EMGroupInfo> getAllPublicGroupsFromServer() throws EaseMobException {
		return store().getPublicGroups();
	}

	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		return store().getAllGroups();
	}

	/**
	 * The callback never gets onError here, unlike the SDK when its server call fails.
	 */
	public void asyncGetGroupsFromServer(final EMValueCallBack<List<EMGroup>> callback) {
		store().post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(store().getAllGroups());
			}
		});
	}

	public void createOrUpdateLocalGroup(EMGroup group) {
		store().putGroup(group);
	}

	public void joinGroup(String groupId) throws EaseMobException {
		store().addMembers(groupId, new String[] { store().getCurrentUser() });
	}

	public void acceptApplication(String username, String groupId) throws EaseMobException {
		store().addMembers(groupId, new String[] { username });
	}

	/** The logged-in user leaves the group. */
	public void exitFromGroup(String groupId) throws EaseMobException {
		store().leaveGroup(groupId, false);
	}

	/** The owner dissolves the group. */
	public void exitAndDeleteGroup(String groupId) throws EaseMobException {
		store().leaveGroup(groupId, true);
	}
}
