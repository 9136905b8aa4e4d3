/*
 * Declares the REST verbs a network back end must serve, each delivering its reply through an
 * ICallback. The Model overloads also take the class the reply is read into, and the timeout and
 * header setters configure the back end for later calls.
 */
package com.lornelix.expand.http;

import com.lornelix.android.core.callback.ICallback;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * The REST calls a network back end offers (MockNetwork answers them from canned data).
 */
public interface IHttpRest {
	void setTimeout(int value);

	void get(String url, ICallback<String> callback);

	<Model> void get(String url, ICallback<Model> callback, Class<Model> cls);

	<Model> void get(String url, Map<String, String> headers, ICallback<Model> callback, Class<Model> cls);

	<Model> void delete(String url, ICallback<Model> callback, Class<Model> cls);

	void post(String url, Map<String, ?> params, boolean isUserJsonStreamer, ICallback<String> callback);

	<Model> void post(String url, Map<String, ?> params, boolean isUserJsonStreamer, ICallback<Model> callback, Class<Model> cls);

	<Model> void post(String url, HttpEntity entity, String contentType, ICallback<Model> callback, Class<Model> cls);

	<Model> void put(String url, HttpEntity entity, String contentType, ICallback<Model> callback, Class<Model> cls);

	void addHttpHeaders(Map<String, String> headers);
}
