// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.TextMessageBody (an EMMessage.Type.TXT body).
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
	private static final long serialVersionUID = 1L;

	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "txt:\"" + message + "\"";
	}
}
