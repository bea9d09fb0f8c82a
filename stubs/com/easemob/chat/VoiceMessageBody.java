// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.VoiceMessageBody (an EMMessage.Type.VOICE body).
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {
	private static final long serialVersionUID = 1L;

	private final int length;

	/** @param length the length of the recording in seconds */
	public VoiceMessageBody(File voiceFile, int length) {
		super(voiceFile);
		this.length = length;
	}

	public int getLength() {
		return length;
	}
}
