/*
 * Serializable record naming one group by id, for the do-not-disturb group list.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;

/**
 * 免打扰的群
 */
public class DisturbGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private String groupId;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

}
