package com.lornelix.reditemp.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi helpers for joining the eHub's access point and returning to the home router.
 */
public class WifiAdmin {
	/** Security of a network to join; NO_PWD is an open network. */
	public enum PskType {
		NO_PWD
	}

	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Turns Wi-Fi on when it is off; the state then passes through WIFI_STATE_ENABLING.
	 */
	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			// This is asynchronous, so Wi-Fi may not be enabled yet when it returns.
			mWifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * Returns the saved configuration of the network with this SSID, or null when none is saved.
	 */
	public WifiConfiguration isExsits(String ssid) {
		// getConfiguredNetworks can return null, for example while Wi-Fi is off.
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			// Saved SSIDs include their quotes, so the plain name is quoted before comparing.
			String quoted = "\"" + ssid + "\"";
			for (WifiConfiguration config : configs) {
				if (quoted.equals(config.SSID)) {
					return config;
				}
			}
		}
		return null;
	}

	/**
	 * Builds a configuration to add through WifiManager.addNetwork. The SSID is quoted as the
	 * platform expects; an open network (NO_PWD) uses no key management, so pwd is not used.
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String pwd, PskType type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == PskType.NO_PWD) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}
}
