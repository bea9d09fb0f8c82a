// Stand-in for the Easemob IM SDK 2.x listener com.easemob.EMConnectionListener.
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	/** error -1023: the account was removed, -1014: the account logged in on another device. */
	void onDisconnected(int error);
}
