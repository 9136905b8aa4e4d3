/*
 * Tests the update check that VersionActivity and SelectConnectActivity run against a local
 * VersionServer, whose answer each test sets with setVersion before the check runs. The check runs
 * on threads whose class names start with FirImAppVersionCheck's, so awaitCheck waits for them to
 * end and then drains the main looper to apply the posted result. A newer versionCode leads to an
 * alert dialog whose positive button opens the APK link. An equal version or a failed check shows
 * a toast instead.
 */
package com.lornelix.reditemp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lornelix.host.Phone;
import com.lornelix.host.VersionServer;
import com.lornelix.versioncheck.FirImAppVersionCheck;
import com.solrador.eycite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check against the version server stand-in (installed versionCode 1, "1.0"). */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckJobTest {
	/**
	 * The server returns this link, and the ACTION_VIEW intent's data is compared with it after
	 * the positive button is clicked.
	 */
	private static final String APK = "https://127.0.0.1/app-2.0.apk";
	private VersionServer mServer;

	@Before
	public void setUp() throws Exception {
		Phone.setUp(RuntimeEnvironment.getApplication());
		// Each test gets a new server with no version set, which is the failure case used in
		// versionScreenToastsFailureOrLatest.
		mServer = new VersionServer();
	}

	@After
	public void tearDown() {
		mServer.close();
	}

	/** Waits until the app's check thread has handed its answer to the main thread, then runs it. */
	private static void awaitCheck() {
		// The 30000 ms bound leaves room for the request. Matching on the name prefix also catches
		// nested and anonymous classes of the checker.
		assertTrue(Phone.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(FirImAppVersionCheck.class.getName())), 30000));
		// Idling runs the result the check thread posted, which is what shows the dialog or the
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void versionScreenShowsVersionAndItsUpdatesRowPrompts() {
		mServer.setVersion(2, "2.0", "Faster alerts", APK);
		VersionActivity act = Robolectric.setupActivity(VersionActivity.class);
		assertEquals("Version 1.0", ((TextView) act.findViewById(R.id.text_view_version)).getText().toString());
		act.findViewById(R.id.updates_layout).performClick();
		awaitCheck();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling after the click lets any posted work run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(APK, intent.getDataString());
	}

	@Test
	public void versionScreenToastsFailureOrLatest() {
		VersionActivity act = Robolectric.setupActivity(VersionActivity.class);
		act.findViewById(R.id.updates_layout).performClick();
		awaitCheck();
		// Before setVersion the server has no version to give, so the check fails and the failure
		// toast appears.
		assertEquals("App version check failed!", ShadowToast.getTextOfLatestToast());
		mServer.setVersion(1, "1.0", "", APK);
		act.findViewById(R.id.updates_layout).performClick();
		awaitCheck();
		assertEquals("The latest version", ShadowToast.getTextOfLatestToast());
		// An equal versionCode of 1 gives the latest-version toast and no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void connectScreenPromptsOnlyForNewerVersion() {
		mServer.setVersion(1, "1.0", "", APK);
		ActivityController<SelectConnectActivity> screen = Robolectric.buildActivity(SelectConnectActivity.class).setup();
		awaitCheck();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The first screen is paused and stopped before the second is built, and the second build
		// runs the check again on its own start.
		screen.pause().stop();
		mServer.setVersion(2, "2.0", "Faster alerts", APK);
		screen = Robolectric.buildActivity(SelectConnectActivity.class).setup();
		awaitCheck();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		screen.pause().stop();
	}
}
