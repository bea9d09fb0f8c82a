/*
 * Serializable department record holding an id path, names, an auth value and a pid, all kept as
 * strings.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;

/**
 * 单位下属部门 (ids 为逗号路径, 最后一个为部门 id)
 */
public class Department implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Comma-separated path; e.g. "3,17,42" gives department id 42, following the class comment.
	 */
	private String ids;
	private String names;
	private String auth;
	private String pid;

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getNames() {
		return names;
	}

	public void setNames(String names) {
		this.names = names;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

}
