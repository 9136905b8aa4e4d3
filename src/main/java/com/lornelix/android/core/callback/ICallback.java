package com.lornelix.android.core.callback;

/**
 * Receives the result of a request.
 */
public interface ICallback<T> {
	/**
	 * NetworkDelegate calls this on the main thread and never with null.
	 */
	void callback(T result);
}
