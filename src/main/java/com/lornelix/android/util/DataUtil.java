package com.lornelix.android.util;

/**
 * Byte helpers for the eHub frames. Multi-byte values are big-endian here (index 0 is the high
 * byte), which is why CmdBaseBean sends tmp[1] before tmp[0] to put the low byte first.
 */
public class DataUtil {

	/**
	 * Upper-case hex, two digits a byte, separated by spaces: {0x5a, 0x01} gives "5A 01".
	 */
	public static String bytesToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			// & 0xff stops negative bytes from widening to ffffff..; (byte) 0x80 gives "80".
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Reads hex text such as "5A5AA5A5" (spaces allowed) back into bytes; null gives null.
	 */
	public static byte[] getBytesByHexString(String hex) {
		if (hex == null) {
			return null;
		}
		hex = hex.replace(" ", "");
		// An odd length drops the last digit. A pair that is not hex throws NumberFormatException.
		byte[] ret = new byte[hex.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return ret;
	}

	/**
	 * The lowest len bytes of value, high byte first: intToByteArray(0x0102, 2) gives {1, 2}.
	 */
	public static byte[] intToByteArray(int value, int len) {
		byte[] ret = new byte[len];
		for (int i = 0; i < len; i++) {
			// Bits above len bytes are dropped: intToByteArray(0x010203, 2) gives {2, 3}.
			ret[i] = (byte) (value >> (8 * (len - 1 - i)));
		}
		return ret;
	}

	/**
	 * The unsigned value of the bytes, high byte first: {1, 2} gives 0x0102.
	 */
	public static int byteToInt(byte[] data) {
		int ret = 0;
		for (byte b : data) {
			// With more than four bytes the first ones are shifted out. Four bytes with the top
			// bit set give a negative int.
			ret = (ret << 8) | (b & 0xff);
		}
		return ret;
	}
}
