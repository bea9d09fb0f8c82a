/*
 * Friend or group invitation as InviteMessageDao stores it: row id, sender, time, reason, group
 * fields and status.
 */
package com.cynetor.easynotice.domain;


/**
 * 好友/群邀请消息
 */
public class InviteMessage {
	/**
	 * Row id from new_friends_msgs, set by saveMessage after the insert.
	 */
	private int id;
	private String from;
	/**
	 * The DAO stores this as text and parses it back with Long.parseLong.
	 */
	private long time;
	private String reason;
	private String groupId;
	private String groupName;
	private InviteMesageStatus status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	/**
	 * InviteMessageDao persists the ordinal, so inserting or reordering constants changes the
	 * meaning of stored rows, while appending at the end leaves them unchanged.
	 */
	public enum InviteMesageStatus {
		/**被邀请*/
		BEINVITEED,
		/**被拒绝*/
		BEREFUSED,
		/**对方同意*/
		BEAGREED,
		/**对方申请*/
		BEAPPLYED,
		/**我同意了对方的请求*/
		AGREED,
		/**我拒绝了对方的请求*/
		REFUSED
	}

}
