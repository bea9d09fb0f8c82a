/*
 * Contact with a portrait file name and a display name, exposed through getters only.
 */
package com.cynetor.easynotice.domain;

/**
 * 联系人 (portrait 为 AppConstants.imageCacheDir 下的文件名)
 */
public class Contact {
	private String portrait;
	private String displayName;

	public String getPortrait() {
		return portrait;
	}

	public String getDisplayName() {
		return displayName;
	}

}
