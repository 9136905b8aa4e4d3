package com.lornelix.android.core.logger;

import android.util.Log;

/**
 * Writes to the Android log under the simple name of the class it was made for.
 */
public class Logger {
	private final String mTag;

	private Logger(String tag) {
		mTag = tag;
	}

	public static Logger getLog(Class<?> cls) {
		// A new Logger is made on every call. The tag is the simple name, without the package.
		return new Logger(cls.getSimpleName());
	}

	public void debug(String msg) {
		Log.d(mTag, msg);
	}
}
