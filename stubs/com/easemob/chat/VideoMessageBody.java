// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.VideoMessageBody (an EMMessage.Type.VIDEO body).
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {
	private static final long serialVersionUID = 1L;

	private final String localThumb;
	private final int length;
	private final long fileLength;

	public VideoMessageBody(File videoFile, String thumbPath, int length, long fileLength) {
		super(videoFile);
		this.localThumb = thumbPath;
		this.length = length;
		this.fileLength = fileLength;
	}

	public String getLocalThumb() {
		return localThumb;
	}

	public int getLength() {
		return length;
	}

	public long getVideoFileLength() {
		return fileLength;
	}
}
