package com.lornelix.android.util;

import android.util.Patterns;

import java.util.Locale;

public class Util {

	public static boolean isEmail(String str) {
		return Patterns.EMAIL_ADDRESS.matcher(str).matches();
	}

	/**
	 * Two decimals with a '.' in every app language, so parseDoubleByString reads it back.
	 */
	public static String getPointAfterTwoDataStr(double value) {
		// Rounds half up, for example 21.456 gives "21.46".
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * The number in the text, or 0 when the text is not a number.
	 */
	public static double parseDoubleByString(String str) {
		try {
			// Trimmed first, so padded text parses. "NaN" and "Infinity" are also accepted.
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
