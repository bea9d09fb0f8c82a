// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.VideoMessageBody (an EMMessage.Type.VIDEO body).
// The app only reads videos; it sends none.
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {
	private static final long serialVersionUID = 1L;

	private final String localThumb;
	private final int length;

	public VideoMessageBody(File videoFile, String thumbPath, int length) {
		super(videoFile);
		this.localThumb = thumbPath;
		this.length = length;
	}

	public String getLocalThumb() {
		return localThumb;
	}

	public int getLength() {
		return length;
	}
}
