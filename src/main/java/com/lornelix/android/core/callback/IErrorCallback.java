package com.lornelix.android.core.callback;

/**
 * Receives the failure of a request.
 */
public interface IErrorCallback {
	/**
	 * errorCode is either an HTTP status or a negative ErrorConstants code.
	 */
	void error(int errorCode, String errorMessage);
}
