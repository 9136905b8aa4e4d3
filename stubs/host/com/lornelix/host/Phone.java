/*
 * Stand-in for the phone side of the app's host: under Robolectric it switches Wi-Fi on, offers a scan list
 * with one eHub network and one home router, holds a default ringtone and the app's own sounds, reports the
 * Wi-Fi gateway as 127.0.0.1 (where the eHub stand-in listens) and drives the paused main looper while
 * background threads work. Shared by PhoneLauncher and tests.
 */
package com.lornelix.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.solrador.eycite.R;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

public class Phone {
	public static final String EHUB_SSID = "USR-WIFI232-A1B2";
	public static final String HOME_SSID = "HomeRouter";
	private static final String RINGTONE = "content://media/internal/audio/media/1";

	/** Wi-Fi on, the scan list, gateway 127.0.0.1, connected to the home router. */
	public static void setUp(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance(EHUB_SSID, "ac:cf:23:00:00:01", "[ESS]", -45, 2437),
				ShadowScanResult.newInstance(HOME_SSID, "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -60, 2412)));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f;
		dhcp.ipAddress = 0x0100007f;
		shadowOf(wm).setDhcpInfo(dhcp);
		connectTo(context, HOME_SSID);
		// The phone's default ringtone, which the critical alert plays.
		Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, RINGTONE);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RINGTONE), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The app's raw sounds, which the boiling alert plays, under the source that MediaPlayer.create(Context, int) opens.
		for (int sound : new int[] {R.raw.sound0, R.raw.sound1, R.raw.sound2, R.raw.sound3}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + sound),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	/** Reports the phone as connected over Wi-Fi to the given network and broadcasts the change, as the platform does. */
	public static void connectTo(Context context, String ssid) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		ShadowWifiInfo shadowInfo = shadowOf(info);
		shadowInfo.setSSID(ssid);
		shadowInfo.setBSSID(EHUB_SSID.equals(ssid) ? "ac:cf:23:00:00:01" : "00:11:22:33:44:55");
		shadowInfo.setSupplicantState(SupplicantState.COMPLETED);
		shadowInfo.setMacAddress("02:00:00:00:00:01");
		shadowInfo.setRssi(-50);
		shadowOf(wm).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(network);
		context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
	}

	/** Runs the main looper (and its clock, in small steps) until the condition holds or the wall time runs out. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}
}
