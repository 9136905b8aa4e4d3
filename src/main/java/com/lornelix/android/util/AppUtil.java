package com.lornelix.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

	/**
	 * The installed version name, or "" if the package cannot be found.
	 */
	public static String getVersion(Context context) {
		try {
			// Flag 0 fetches only the basic package fields, which include versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
