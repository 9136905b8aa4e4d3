/*
 * GET and form POST both go through request, which on a new thread connects, writes any body and
 * sorts the outcome three ways. A non-2xx status is passed on with the server's own code and
 * message, an IOException becomes NETWORK_UNREACHABLE, and text that yields no object becomes
 * NETWORK_INVALID_RESPONSE. Only the one shared instance exists, and its timeout applies to
 * requests started after setTimeout.
 */
package com.lornelix.expand.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lornelix.android.common.ErrorConstants;
import com.lornelix.android.core.callback.IHttpCallback;
import com.lornelix.android.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Shared HTTP client: each request runs on its own thread and its result, read by Gson into the
 * given class (String.class gets the raw text), is handed to the callback on the main thread.
 */
public class NetworkDelegate {
	/**
	 * Created when the class loads, and the private constructor keeps it the only instance.
	 */
	private static final NetworkDelegate sInstance = new NetworkDelegate();
	/** Connect and read timeout in ms; 0 waits without limit. */
	private volatile int mTimeout;

	public static NetworkDelegate getInstance() {
		return sInstance;
	}

	private NetworkDelegate() {
	}

	public void setTimeout(int value) {
		mTimeout = value;
	}

	public <T> void get(String url, IHttpCallback<T> callback, Class<T> cls) {
		request("GET", url, null, null, callback, cls);
	}

	/**
	 * Sends params as form fields.
	 */
	public <T> void post(String url, Map<String, String> params, boolean isUseJsonStreamer,
			IHttpCallback<T> callback, Class<T> cls) {
		// Builds key=value pairs joined by '&', with both sides URL-encoded, so {a: "1 2", b: "x"}
		// gives "a=1+2&b=x" in the map's iteration order.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			try {
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// An empty map still gives a non-null body "", so output is opened and the Content-Type
		// header is sent.
		request("POST", url, sb.toString(), "application/x-www-form-urlencoded", callback, cls);
	}

	private <T> void request(final String method, final String url, final String body,
			final String contentType, final IHttpCallback<T> callback, final Class<T> cls) {
		// Read before the thread starts, so a later setTimeout does not change this request.
		final int timeout = mTimeout;
		new Thread() {
			@Override
			public void run() {
				// Bound to the main looper, so both callback and error run on the UI thread rather
				// than this worker.
				Handler handler = new Handler(Looper.getMainLooper());
				String text;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setRequestMethod(method);
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						try {
							out.write(body.getBytes("UTF-8"));
						} finally {
							out.close();
						}
					}
					final int code = conn.getResponseCode();
					// Any status outside 200–299, for example 404 or 500, ends as an error
					// carrying that code.
					if (code / 100 != 2) {
						final String message = conn.getResponseMessage();
						conn.disconnect();
						postError(handler, callback, code, message);
						return;
					}
					InputStream in = conn.getInputStream();
					try {
						text = FileUtil.readString(in);
					} finally {
						in.close();
					}
					conn.disconnect();
				} catch (IOException e) {
					postError(handler, callback, ErrorConstants.NETWORK_UNREACHABLE.getCode(),
							ErrorConstants.NETWORK_UNREACHABLE.getMessage());
					return;
				}
				T result;
				try {
					// String.class skips Gson and returns the raw body. For other classes, Gson
					// gives null for empty text such as "".
					result = cls == String.class ? cls.cast(text) : new Gson().fromJson(text, cls);
				} catch (JsonParseException e) {
					result = null;
				}
				// Null from an empty body or from a JsonParseException is reported as an invalid
				// response, so callback is never handed null.
				if (result == null) {
					postError(handler, callback, ErrorConstants.NETWORK_INVALID_RESPONSE.getCode(),
							ErrorConstants.NETWORK_INVALID_RESPONSE.getMessage());
					return;
				}
				// A final copy is needed because the anonymous Runnable cannot capture the
				// reassigned result.
				final T response = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(response);
					}
				});
			}
		}.start();
	}

	private static void postError(Handler handler, final IHttpCallback<?> callback, final int code,
			final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.error(code, message);
			}
		});
	}
}
