// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.FileMessageBody: a body that carries a file
// (image, voice, video or plain file). Files stay where they are: the in-process service has no file server.
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
	private static final long serialVersionUID = 1L;

	protected String fileName;
	protected String localUrl;
	protected String remoteUrl;

	protected FileMessageBody(File file) {
		if (file != null) {
			this.fileName = file.getName();
			this.localUrl = file.getAbsolutePath();
			// The remote URL is just the local path here, since nothing uploads the file.
			this.remoteUrl = localUrl;
		}
	}

	public String getFileName() {
		return fileName;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ":\"" + fileName + "\"";
	}
}
