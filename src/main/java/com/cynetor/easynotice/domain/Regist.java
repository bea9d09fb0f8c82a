/*
 * Serializable registration form holding an android value, a username, a password and a nickname,
 * all plain strings.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;

/**
 * 注册信息
 */
public class Regist implements Serializable {
	private static final long serialVersionUID = 1L;

	private String android;
	private String username;
	/**
	 * Stored exactly as given; this class does not transform it.
	 */
	private String password;
	private String nickname;

	public String getAndroid() {
		return android;
	}

	public void setAndroid(String android) {
		this.android = android;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
