package com.lornelix.android.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {
	private static final String TAG = "FileUtil";

	/**
	 * The whole text of a file in assets (UTF-8), or "" when it cannot be read.
	 */
	public static String getStringFromAssetsFile(String fileName, Context context) {
		try (InputStream in = context.getAssets().open(fileName)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.w(TAG, "Cannot read asset " + fileName, e);
			return "";
		}
	}
}
