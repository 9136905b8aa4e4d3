/*
 * Drives the connection screens under Robolectric, with Phone.setUp preparing the application
 * before each test. Started intents are read with StartFlowTest.started, which takes them in the
 * order they were started. One test checks which screen each choice opens and whether the screen
 * finishes. Another feeds shadowed Wi-Fi scan results to SearchWifiActivity and checks that blank
 * names are left out. The last runs WifiPromptDialog through a table of eHub flag and active
 * network type, checking the title, the messages, the Wi-Fi row's visibility and the settings
 * action opened by the right button.
 */
package com.lornelix.reditemp.ui.activity;

import static com.lornelix.reditemp.ui.activity.StartFlowTest.started;
import static com.lornelix.reditemp.ui.activity.StartFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lornelix.host.Phone;
import com.solrador.eycite.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

/** The connect-choice screens, the Wi-Fi scan list and the Wi-Fi prompt. */
@RunWith(RobolectricTestRunner.class)
public class NetworkScreensTest {
	private Context mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		Phone.setUp(mApp);
	}

	@Test
	public void netModuleAndLoginSelectOpenTheirNextScreens() {
		Activity act = Robolectric.setupActivity(NetModuleConnectActivity.class);
		act.findViewById(R.id.text_view_one).performClick();
		started(act, SearchEhubWifiAct.class);
		act.findViewById(R.id.text_view_two).performClick();
		// The default given here is true, so the assertion passes only if the activity puts false
		// into the extra.
		assertFalse(started(act, ComeinActivity.class).getBooleanExtra("is_via_direct", true));
		act.findViewById(R.id.text_view_cancel).performClick();
		assertTrue(act.isFinishing());

		// Register keeps this screen alive, while login finishes it.
		act = Robolectric.setupActivity(LoginSelectActivity.class);
		act.findViewById(R.id.text_view_register).performClick();
		started(act, RegisterActivity.class);
		assertFalse(act.isFinishing());
		act.findViewById(R.id.text_view_login).performClick();
		started(act, LoginActivity.class);
		assertTrue(act.isFinishing());
	}

	@Test
	public void searchWifiListsScanWithoutBlankNames() {
		WifiManager wm = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
		// This SSID is a single space, so a name that is only whitespace must still be left out of
		// the list.
		ScanResult blank = ShadowScanResult.newInstance(" ", "00:00:00:00:00:09", "[ESS]", -80, 2462);
		// The scan results Phone provides by default are read first so their eHub and home entries
		// can be reused in new lists, as the SSID assertions below confirm.
		ScanResult ehub = wm.getScanResults().get(0);
		ScanResult home = wm.getScanResults().get(1);
		shadowOf(wm).setScanResults(Arrays.asList(blank, home));
		Activity act = Robolectric.setupActivity(SearchWifiActivity.class);
		ListAdapter adapter = ((ListView) act.findViewById(R.id.lvDevices)).getAdapter();
		// Of the blank entry and home, only home remains, so the count is 1.
		assertEquals(1, adapter.getCount());
		assertEquals(Phone.HOME_SSID, ((ScanResult) adapter.getItem(0)).SSID);

		shadowOf(wm).setScanResults(Arrays.asList(blank, home, blank, ehub));
		// The search button rescans into the same adapter: both blanks are dropped, and home and
		// eHub remain in scan order.
		act.findViewById(R.id.btnSearch).performClick();
		assertEquals(2, adapter.getCount());
		assertEquals(Phone.EHUB_SSID, ((ScanResult) adapter.getItem(1)).SSID);
	}

	private Dialog prompt(Activity act, boolean forEhub, int netType) {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative netType means no active network, so null is set; otherwise a connected
		// NetworkInfo of that type is set.
		shadowOf(cm).setActiveNetworkInfo(netType < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, netType, 0, true, NetworkInfo.State.CONNECTED));
		// The network state and the mode are both set before show, so the texts the dialog shows
		// follow them.
		WifiPromptDialog prompt = new WifiPromptDialog(act);
		prompt.initModuleForEhub(forEhub);
		prompt.show();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void wifiPromptTextsFollowNetworkStateAndRightButtonOpensSettings() {
		Activity act = Robolectric.setupActivity(LoginSelectActivity.class);
		// { for the eHub, network type (-1 none), title, first message, second message or null when hidden }
		Object[][] cases = {
				{ true, ConnectivityManager.TYPE_WIFI, R.string.string10, R.string.string12, R.string.string13 },
				{ true, -1, R.string.string10, R.string.string14, null },
				{ false, -1, R.string.string11, R.string.string15, null },
				{ false, ConnectivityManager.TYPE_WIFI, R.string.string11, R.string.string16, R.string.string17 },
				{ false, ConnectivityManager.TYPE_MOBILE, R.string.string11, R.string.string18, null } };
		// Every row reuses the same activity, so each round takes exactly one intent through
		// getNextStartedActivityForResult.
		for (Object[] c : cases) {
			Dialog dialog = prompt(act, (Boolean) c[0], (Integer) c[1]);
			assertEquals(act.getString((Integer) c[2]), text(dialog, R.id.text_view_title));
			assertEquals(act.getString((Integer) c[3]), text(dialog, R.id.text_view_msg1));
			// Only the rows for a connected Wi-Fi have a fifth entry. For those, the second
			// message and the home SSID are shown; in the other rows both views are GONE.
			boolean withWifi = c[4] != null;
			assertEquals(withWifi ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.text_view_msg2).getVisibility());
			assertEquals(withWifi ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.text_view_wifi).getVisibility());
			if (withWifi) {
				assertEquals(act.getString((Integer) c[4]), text(dialog, R.id.text_view_msg2));
				assertEquals(Phone.HOME_SSID, text(dialog, R.id.text_view_wifi));
			}
			dialog.findViewById(R.id.dialog_right_btn).performClick();
			assertFalse(dialog.isShowing());
			// The expected action is Wi-Fi settings for any eHub row or whenever Wi-Fi is
			// connected. Otherwise it is the general settings, as in phone mode with no network or
			// on mobile data.
			String action = (Boolean) c[0] || withWifi ? Settings.ACTION_WIFI_SETTINGS : Settings.ACTION_SETTINGS;
			assertEquals(action, shadowOf(act).getNextStartedActivityForResult().intent.getAction());
		}
	}
}
