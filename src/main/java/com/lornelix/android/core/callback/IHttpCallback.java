package com.lornelix.android.core.callback;

/**
 * An HTTP request ends in exactly one of callback(result) or error(code, message).
 */
public interface IHttpCallback<T> extends ICallback<T>, IErrorCallback {
}
