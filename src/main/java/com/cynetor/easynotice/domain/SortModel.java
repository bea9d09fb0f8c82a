/*
 * Serializable row model for a contact or unit selection list. It holds an id, a display name, a
 * phone, a portrait, a sort letter and a sub-name, and can also carry the full User or any other
 * object the row came from. It has plain getters and setters, and nothing is checked or derived.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;

/**
 * 选择列表的一行 (联系人/单位)
 */
public class SortModel implements Serializable {
	/**
	 * Kept at 1 so that serialized rows read back while the fields stay the same. Rows travel this
	 * way inside the Intent map that BaseListFragment reads.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String contactName;
	private String contactPhone;
	private String contactPortrait;
	private String sortLetters;
	private String subName;
	private User user;
	/**
	 * Untyped payload, so callers must know its real type and cast it.
	 */
	private Object obj;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getContactPortrait() {
		return contactPortrait;
	}

	public void setContactPortrait(String contactPortrait) {
		this.contactPortrait = contactPortrait;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

}
