// Stand-in for the Easemob IM SDK 2.x exception com.easemob.exceptions.EaseMobException, thrown by the blocking calls of the in-process IM service.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
