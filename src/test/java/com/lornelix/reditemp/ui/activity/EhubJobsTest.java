/*
 * Runs the screens that talk to the eHub, each against a local EhubDevice started in setUp. Every
 * screen opened through open() is recorded in mOpen. tearDown destroys those screens before
 * stopping the device. Time is moved by the looper clock. within() alternates short real waits,
 * which give the device thread time to answer, with 100 ms clock steps, so that timeouts measured
 * in seconds can be checked quickly. next() takes the intent a screen started and checks its
 * target.
 */
package com.lornelix.reditemp.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lornelix.host.EhubDevice;
import com.lornelix.host.Phone;
import com.lornelix.reditemp.RediApp;
import com.solrador.eycite.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the eHub, through the real activities against the eHub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EhubJobsTest {
	/**
	 * One device per test; some tests stop it or change its answers before opening a screen.
	 */
	private final EhubDevice mDevice = new EhubDevice();
	/**
	 * Controllers are destroyed in tearDown before the device stops, so no screen is still running
	 * against it.
	 */
	private final List<ActivityController<?>> mOpen = new ArrayList<>();
	private RediApp mApp;

	@Before
	public void setUp() throws Exception {
		mApp = (RediApp) RuntimeEnvironment.getApplication();
		Phone.setUp(mApp);
		mDevice.start();
	}

	@After
	public void tearDown() throws Exception {
		for (ActivityController<?> c : mOpen) {
			c.pause().stop().destroy();
		}
		mDevice.stop();
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		mOpen.add(c);
		return c.get();
	}

	private static Intent next(Activity from, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be read
		// only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Moves the app's clock on in 100 ms steps, giving the device a moment each step, until cond holds. */
	private static boolean within(long appMs, BooleanSupplier cond) {
		// For 5000 ms this makes up to 51 rounds. Each round waits up to 40 ms for cond, then
		// moves the clock on 100 ms.
		for (long t = 0; t <= appMs; t += 100) {
			if (Phone.idleUntil(cond, 40)) {
				return true;
			}
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return false;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The user leaves the last opened screen for another app and comes back to it. */
	private void leaveAndComeBack() {
		// A full stop, restart and resume of the screen, so any work tied to those lifecycle steps
		// runs again.
		mOpen.get(mOpen.size() - 1).pause().stop().restart().resume();
	}

	/** The Wi-Fi prompt is the dialog on top. */
	private static boolean prompted() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The prompt is recognised by its text_view_msg1 view.
		return d != null && d.isShowing() && d.findViewById(R.id.text_view_msg1) != null;
	}

	@Test
	public void selectConnectFindsEhubAndGoesDirect() {
		SelectConnectActivity a = open(SelectConnectActivity.class, null);
		// The screen finds the device and stores its id in the app before offering to connect.
		assertTrue(within(5000, () -> mDevice.getIdHex().equals(mApp.getEhubId())));
		Dialog connect = ShadowDialog.getLatestDialog();
		assertTrue(connect.isShowing());
		connect.findViewById(R.id.dialog_right_btn).performClick();
		Intent intent = next(a, ComeinActivity.class);
		assertTrue(intent.getBooleanExtra("is_via_direct", false));
		ComeinActivity comein = open(ComeinActivity.class, intent);
		comein.findViewById(R.id.btn_comein).performClick();
		next(comein, MainViaDirectActivity.class);
	}

	@Test
	public void selectConnectWithoutEhubPromptsForWifi() throws Exception {
		mDevice.stop();
		SelectConnectActivity a = open(SelectConnectActivity.class, null);
		// The condition never holds, so this just moves the clock on 3 s to let the search give
		// up.
		within(3000, () -> false);
		a.findViewById(R.id.via_direct_lay).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(mApp.getString(R.string.string10),
				((TextView) prompt.findViewById(R.id.text_view_title)).getText().toString());
		// No id is stored and no screen is started.
		assertEquals("", mApp.getEhubId());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void ehubWifiPickJoinsItAndReadsTheId() {
		SearchEhubWifiAct search = open(SearchEhubWifiAct.class, null);
		// Two seconds of clock time let the scan results reach the list, which holds only the eHub
		// network.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		ListView list = search.findViewById(R.id.lvDevices);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Phone.EHUB_SSID, ((ScanResult) list.getAdapter().getItem(0)).SSID);
		list.performItemClick(null, 0, 0);
		EhubNetSettingGuideAct guide = open(EhubNetSettingGuideAct.class, next(search, EhubNetSettingGuideAct.class));
		WifiManager wm = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
		// Picking the eHub adds a configured network for it; WifiConfiguration SSIDs are stored in
		// quotes.
		assertTrue(Phone.idleUntil(() -> wm.getConfiguredNetworks().stream()
				.anyMatch(c -> c.SSID.equals("\"" + Phone.EHUB_SSID + "\"")), 5000));
		// Joining the eHub network is what lets the guide read the id and then show guide_lay2.
		Phone.connectTo(mApp, Phone.EHUB_SSID);
		assertTrue(within(5000, () -> guide.findViewById(R.id.guide_lay2).getVisibility() == View.VISIBLE));
		assertEquals(mDevice.getIdHex(), mApp.getEhubId());
		guide.findViewById(R.id.guide2_next_btn).performClick();
		next(guide, EhubNetSettingAct.class);
	}

	@Test
	public void ehubGuideReadsTheIdAfterTheUserLeavesAndComesBack() {
		// The guide opens straight from an intent carrying the eHub SSID, without the search
		// screen.
		Intent intent = new Intent(mApp, EhubNetSettingGuideAct.class).putExtra("ehub_ssid", Phone.EHUB_SSID);
		EhubNetSettingGuideAct guide = open(EhubNetSettingGuideAct.class, intent);
		Phone.connectTo(mApp, Phone.EHUB_SSID);
		shadowOf(getMainLooper()).idle();
		// The connection happens before the user leaves, so the read has to run after the screen
		// comes back.
		leaveAndComeBack();
		assertTrue(within(5000, () -> guide.findViewById(R.id.guide_lay2).getVisibility() == View.VISIBLE));
		assertEquals(mDevice.getIdHex(), mApp.getEhubId());
	}

	private static void pickHomeRouter(Activity a) {
		a.findViewById(R.id.wifi_name_lay).performClick();
		Dialog routers = ShadowDialog.getLatestDialog();
		((ListView) routers.findViewById(R.id.lvDevices)).performItemClick(null, 1, 1);
		assertFalse(routers.isShowing());
		assertEquals(Phone.HOME_SSID, text(a, R.id.wifi_name_tv));
	}

	@Test
	public void ehubNetSettingSetsTheRouterAndKeepsThePassword() {
		EhubNetSettingAct a = open(EhubNetSettingAct.class, null);
		pickHomeRouter(a);
		((EditText) a.findViewById(R.id.edit_text_password)).setText("secret123");
		// Next sends the router and server settings to the device and finishes the screen once the
		// device has stored them.
		a.findViewById(R.id.next_tv).performClick();
		assertTrue(within(5000, a::isFinishing));
		assertEquals(Phone.HOME_SSID, mDevice.getRouterSsid());
		assertEquals("secret123", mDevice.getRouterPwd());
		// The server port is sent along with the router.
		assertEquals("8080", mDevice.getServerPort());
		EhubNetSettingFinishAct finish = open(EhubNetSettingFinishAct.class, next(a, EhubNetSettingFinishAct.class));
		assertEquals(Phone.HOME_SSID, text(finish, R.id.ssid_tv));
		finish.findViewById(R.id.next_tv).performClick();
		assertFalse(next(finish, ComeinActivity.class).getBooleanExtra("is_via_direct", true));

		// Picking the same router on a new screen refills the password saved by the first run.
		EhubNetSettingAct again = open(EhubNetSettingAct.class, null);
		pickHomeRouter(again);
		assertTrue(Phone.idleUntil(() -> "secret123".equals(text(again, R.id.edit_text_password)), 5000));
	}

	@Test
	public void ehubNetSettingSetsTheRouterAfterTheUserLeavesAndComesBack() {
		EhubNetSettingAct a = open(EhubNetSettingAct.class, null);
		leaveAndComeBack();
		pickHomeRouter(a);
		a.findViewById(R.id.next_tv).performClick();
		assertTrue(within(5000, a::isFinishing));
		assertEquals(Phone.HOME_SSID, mDevice.getRouterSsid());
	}

	@Test
	public void ehubNetSettingReportsARefusedAckAndARetryKeepsItsOwnTimeout() throws Exception {
		// The device answers with a refusal, so the screen stays open and nothing is stored.
		mDevice.setRefuseSettings(true);
		EhubNetSettingAct a = open(EhubNetSettingAct.class, null);
		a.findViewById(R.id.next_tv).performClick();
		assertTrue(within(5000, () -> "Setup router failed!".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(a.isFinishing());
		assertEquals("", mDevice.getRouterSsid());

		// a retry 20 s later meets a silent eHub: it waits its own 30 s, not what was left of the first
		ShadowToast.reset();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
		mDevice.stop();
		a.findViewById(R.id.next_tv).performClick();
		// 25 s is inside the retry's 30 s, so no toast yet and the loading dialog is still
		// showing; the next 5 s reaches 30 s.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(25));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNotNull(a.mLoadDig);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Setup router failed!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setRouterInfoReadsChecksAndSends() {
		// The device starts with a router and password, which the screen reads into its fields.
		mDevice.setRouter(Phone.HOME_SSID, (byte) 4, (byte) 5, "oldpass12");
		SetRouterInfoActivity a = open(SetRouterInfoActivity.class, null);
		EditText ssid = a.findViewById(R.id.edit_text_ssid);
		EditText pwd = a.findViewById(R.id.edit_text_password);
		assertTrue(within(5000, () -> Phone.HOME_SSID.equals(ssid.getText().toString())));
		assertEquals("oldpass12", pwd.getText().toString());
		View save = a.findViewById(R.id.text_view_save);
		ssid.setText(" ");
		save.performClick();
		assertEquals("Please select ssid!", ShadowToast.getTextOfLatestToast());
		ssid.setText("Cabin");
		// "short12" has 7 characters and is refused; "longer123" has 9 and is sent.
		pwd.setText("short12");
		save.performClick();
		assertEquals("Password requires at least eight characters!", ShadowToast.getTextOfLatestToast());
		pwd.setText("longer123");
		save.performClick();
		assertTrue(within(5000, () -> "Setup router success!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("Cabin", mDevice.getRouterSsid());
		assertEquals("longer123", mDevice.getRouterPwd());
		assertTrue(a.isFinishing());
	}

	@Test
	public void setRouterInfoPromptsForWifiTenSecondsAfterTheUserComesBack() throws Exception {
		// 6 s pass before leaving. After coming back, 6 s bring no prompt but 11 s do, so the 10 s
		// count starts again when the user returns.
		mDevice.stop();
		open(SetRouterInfoActivity.class, null);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		leaveAndComeBack();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(prompted());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(prompted());
	}
}
