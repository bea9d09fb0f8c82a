// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.ImageMessageBody (an EMMessage.Type.IMAGE body).
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
	private static final long serialVersionUID = 1L;

	private boolean sendOriginalImage;

	public ImageMessageBody(File imageFile) {
		super(imageFile);
	}

	public boolean isSendOriginalImage() {
		return sendOriginalImage;
	}

	public void setSendOriginalImage(boolean sendOriginalImage) {
		this.sendOriginalImage = sendOriginalImage;
	}

	public String getThumbnailUrl() {
		return remoteUrl;
	}
}
