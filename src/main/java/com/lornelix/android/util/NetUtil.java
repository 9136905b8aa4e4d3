package com.lornelix.android.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The version checker's NetUtil (network type, IP text) plus the Wi-Fi details the app needs.
 */
public class NetUtil extends com.lornelix.versioncheck.util.NetUtil {

	/**
	 * The SSID of the connected Wi-Fi without its quotes, or null when none is known.
	 */
	public static String getLocalWifiName(Context context) {
		WifiInfo info = getWifiInfo(context);
		String ssid = info == null ? null : info.getSSID();
		// UNKNOWN_SSID is the platform's placeholder for an SSID that is not known.
		if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
			return null;
		}
		// The length check stops a single quote character from matching both ends, where substring
		// would throw.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			// Strips the quotes the platform puts around the name: "\"Home\"" becomes "Home".
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public static String getMacAddress(Context context) {
		return getWifiInfo(context).getMacAddress();
	}

	/**
	 * The phone's Wi-Fi IPv4 address, as the parent's but without its checked exception.
	 */
	public static String getLocalIpAddress(Context context) {
		return intToIp(getWifiInfo(context).getIpAddress());
	}

	private static WifiInfo getWifiInfo(Context context) {
		// The application context is used so the Wi-Fi manager does not hold on to an activity.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo();
	}
}
