// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.EMChatOptions (from EMChatManager.getChatOptions()).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatOptions {
	private List<String> receiveNoNotifyGroups = new ArrayList<String>();

	/** The groups whose new messages raise no notification (SDK spelling). */
	public void setReceiveNotNoifyGroup(List<String> groupIds) {
		receiveNoNotifyGroups = groupIds != null ? new ArrayList<String>(groupIds) : new ArrayList<String>();
	}

	public List<String> getReceiveNoNotifyGroup() {
		return new ArrayList<String>(receiveNoNotifyGroups);
	}
}
