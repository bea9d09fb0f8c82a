// Stand-in for the Easemob IM SDK 2.x callback com.easemob.EMCallBack (the IM service is not rebuilt; see com.easemob.chat.EMLocalStore).
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
