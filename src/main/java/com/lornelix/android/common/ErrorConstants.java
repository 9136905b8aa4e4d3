package com.lornelix.android.common;

/**
 * Error codes handed to IErrorCallback.error for failures that have no HTTP status.
 */
public enum ErrorConstants {
	/**
	 * Negative codes cannot clash with an HTTP status, which NetworkDelegate passes to error
	 * unchanged.
	 */
	NETWORK_UNREACHABLE(-1, "Network request failed"),
	NETWORK_INVALID_RESPONSE(-2, "Invalid network response");

	private final int mCode;
	private final String mMessage;

	ErrorConstants(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	public int getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}
}
