// Stand-in for the Easemob IM SDK 2.x exception com.easemob.exceptions.EaseMobException, thrown by the blocking calls of the in-process IM service.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	protected int errorCode = -1;

	public EaseMobException() {
	}

	public EaseMobException(String message) {
		super(message);
	}

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
