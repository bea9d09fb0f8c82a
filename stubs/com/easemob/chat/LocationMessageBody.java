// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.LocationMessageBody (an EMMessage.Type.LOCATION body).
// The app only reads the address; it sends no locations.
package com.easemob.chat;

public class LocationMessageBody extends MessageBody {
	private static final long serialVersionUID = 1L;

	private final String address;

	public LocationMessageBody(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public String toString() {
		return "location:" + address;
	}
}
