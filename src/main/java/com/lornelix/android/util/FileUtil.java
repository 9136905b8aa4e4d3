package com.lornelix.android.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	private static final String TAG = FileUtil.class.getSimpleName();

	/**
	 * The whole text of a file in assets (UTF-8), or "" when it cannot be read.
	 */
	public static String getStringFromAssetsFile(String fileName, Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			return readString(in);
		} catch (IOException e) {
			Log.w(TAG, "Cannot read asset " + fileName, e);
			return "";
		} finally {
			// A failure to close is only logged, and text that was already read is still returned.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The rest of the stream as UTF-8 text; the stream is left open.
	 */
	public static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// The text is decoded once at the end, so a UTF-8 character split across two 1024-byte
		// reads stays whole.
		return out.toString("UTF-8");
	}
}
