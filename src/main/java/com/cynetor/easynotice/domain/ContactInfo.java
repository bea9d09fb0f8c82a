/*
 * Serializable contact record used in two roles. It can be a tree node whose level is given by
 * type, or an address-book entry carrying phone, registration, uid and friend data. The fields are
 * plain properties with getters and setters. The two-argument constructor fills only name and
 * phone.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;

/**
 * 联系人: 首页树 (type 1 体系, 2 上级, 3 本单位, 4 部门) 与通讯录 (phone, registered, uid, friend) 共用
 */
public class ContactInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Tree level code from the class comment; 0 when unset, which matches none of the listed
	 * levels.
	 */
	private int type;
	private String code;
	private String auth;
	private String id;
	private String name;
	private String phone;
	/**
	 * Letter used for sorting or grouping entries; neither constructor sets it.
	 */
	private String sortLetter;
	private String registered;
	private String uid;
	private boolean friend;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	public String getRegistered() {
		return registered;
	}

	public void setRegistered(String registered) {
		this.registered = registered;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	public ContactInfo() {
	}

	/**
	 * Address-book constructor: type stays 0, friend stays false, and the other strings stay null.
	 */
	public ContactInfo(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

}
