// Stand-in for the Easemob IM SDK 2.x event com.easemob.EMNotifierEvent, handed to an EMEventListener.
package com.easemob;

public class EMNotifierEvent {

	public enum Event {
		EventNewMessage, EventOfflineMessage, EventConversationListChanged
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	/** For EventNewMessage the EMMessage, for EventOfflineMessage a list of them, otherwise null. */
	public Object getData() {
		return data;
	}
}
