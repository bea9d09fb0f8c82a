package com.cynetor.easynotice.domain;

import java.io.Serializable;

/**
 * 联系人 (portrait 为 AppConstants.imageCacheDir 下的文件名)
 */
public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;

	private String portrait;
	private String displayName;

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

}
