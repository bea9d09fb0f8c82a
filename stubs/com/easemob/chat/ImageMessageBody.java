// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.ImageMessageBody (an EMMessage.Type.IMAGE body).
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
	private static final long serialVersionUID = 1L;

	public ImageMessageBody(File imageFile) {
		super(imageFile);
	}

	/**
	 * This returns the full image path, not a separate thumbnail.
	 */
	public String getThumbnailUrl() {
		return remoteUrl;
	}
}
