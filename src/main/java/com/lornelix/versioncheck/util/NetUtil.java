/*
 * Static helpers over Android's ConnectivityManager and WifiManager report whether a network is
 * active, which kind it is, and the Wi-Fi IPv4 address as dotted text. The connectivity helpers
 * catch any exception and fall back to "no network".
 */
package com.lornelix.versioncheck.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.UnknownHostException;

/**
 * 网络连接工具类
 */
public class NetUtil {
	private static final String TAG = "<NetUtil>";

	/**
	 * 网络连接状况，true为有网络，false为无网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean isNetworkOK = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only the presence of an active network is checked; whether the host can actually be
			// reached is not.
			if (conn != null && conn.getActiveNetworkInfo() != null) {
				isNetworkOK = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isNetworkOK;
	}

	public static NetworkType getNetworkType(Context context) {
		NetworkType type = NetworkType.NO_NET;
		try {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn != null && conn.getActiveNetworkInfo() != null) {
				NetworkInfo netInfo = conn.getActiveNetworkInfo();
				// Any other active type, such as Ethernet, maps to NET_OTHER.
				if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					type = NetworkType.NET_MOBILE;
				} else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					type = NetworkType.NET_WIFI;
				} else {
					type = NetworkType.NET_OTHER;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	public static String getLocalIpAddress(Context context) throws UnknownHostException  
	{  
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
		int ipAddress = wifiInfo.getIpAddress();  
		String ip = intToIp(ipAddress);  
		return ip;  
	}  

	public static String intToIp(int i) {  
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);  
	}  

	public enum NetworkType {
		/** 无网络 */
		NO_NET,

		/** WIFI网络 */
		NET_WIFI,

		/** 移动网络 */
		NET_MOBILE,

		/** 其他 */
		NET_OTHER
	}
}
