// Stand-in for the Easemob IM SDK 2.x callback com.easemob.EMValueCallBack.
package com.easemob;

public interface EMValueCallBack<T> {
	void onSuccess(T value);

	void onError(int error, String errorMsg);
}
