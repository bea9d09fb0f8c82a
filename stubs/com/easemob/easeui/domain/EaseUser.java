// Stand-in for the EaseUI class com.easemob.easeui.domain.EaseUser: a chat user (IM user name, nick, avatar,
// phone) with the initial letter the contact list sorts and groups by.
package com.easemob.easeui.domain;

import com.easemob.util.HanziToPinyin;

import java.util.Locale;

public class EaseUser {
	protected String username;
	protected String nick;
	protected String avatar;
	protected String phone;
	protected String initialLetter;

	public EaseUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
		this.initialLetter = null;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/** "A" to "Z" from the first character of the nick (else the user name), its pinyin for a Chinese one; "#" otherwise. */
	public String getInitialLetter() {
		if (initialLetter == null) {
			initialLetter = letterOf(nick != null && nick.trim().length() > 0 ? nick.trim() : username);
		}
		return initialLetter;
	}

	private static String letterOf(String name) {
		if (name == null || name.length() == 0) {
			return "#";
		}
		char first = Character.toUpperCase(name.charAt(0));
		if (first >= 'A' && first <= 'Z') {
			return String.valueOf(first);
		}
		String target = HanziToPinyin.getInstance().get(name.substring(0, Character.charCount(name.codePointAt(0)))).get(0).target;
		char c = target.toUpperCase(Locale.ENGLISH).charAt(0);
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	@Override
	public int hashCode() {
		return username != null ? username.hashCode() : 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EaseUser && username != null && username.equals(((EaseUser) o).username);
	}

	@Override
	public String toString() {
		return nick == null ? username : nick;
	}
}
