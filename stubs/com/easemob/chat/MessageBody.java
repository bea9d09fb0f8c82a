// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.MessageBody: the content of an EMMessage.
package com.easemob.chat;

import java.io.Serializable;

public abstract class MessageBody implements Serializable {
	private static final long serialVersionUID = 1L;
}
