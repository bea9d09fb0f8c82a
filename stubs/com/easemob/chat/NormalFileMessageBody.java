// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.NormalFileMessageBody (an EMMessage.Type.FILE body).
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {
	private static final long serialVersionUID = 1L;

	private final long fileSize;

	public NormalFileMessageBody(File file) {
		super(file);
		this.fileSize = file != null ? file.length() : 0;
	}

	public long getFileSize() {
		return fileSize;
	}
}
