/*
 * Serializable attachment record with a name, a local and a remote location, and a type code.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;

/**
 * 附件 (typeStr: 1 图片, 2 文件, 3 语音)
 */
public class FileEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String localUrl;
	/**
	 * Empty string, not null, until set, so an unset remote URL reads as empty.
	 */
	private String remoteUrl = "";
	/**
	 * Kind code 1, 2 or 3 per the class comment; it is 0 until set.
	 */
	private int typeStr;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public int getTypeStr() {
		return typeStr;
	}

	public void setTypeStr(int typeStr) {
		this.typeStr = typeStr;
	}

}
