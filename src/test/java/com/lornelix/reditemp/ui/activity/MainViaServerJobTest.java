/*
 * Runs MainActivity against a local WebServer, with UrlFactory.PREFIX pointed at it, so the
 * activity's polls read frames the test posts over raw sockets. setUp must run before any upload:
 * it prepares Phone, gives the app the eHub id every upload is tagged with, and starts the server,
 * which tearDown closes. Each temp call posts one temperature frame. The single test then checks
 * the list rows, the battery icon, which alert screen starts, that repeated records are not
 * applied twice, the threshold dialog, and that the activity's own threads stop after destroy.
 */
package com.lornelix.reditemp.ui.activity;

import static com.lornelix.reditemp.ui.activity.StartFlowTest.started;
import static com.lornelix.reditemp.ui.activity.StartFlowTest.text;
import static com.lornelix.reditemp.ui.activity.StartFlowTest.threadsEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lornelix.host.Phone;
import com.lornelix.host.WebServer;
import com.lornelix.reditemp.RediApp;
import com.lornelix.reditemp.bean.CmdBaseBean;
import com.lornelix.reditemp.http.UrlFactory;
import com.solrador.eycite.R;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity reading the stoves through the web server stand-in, fed by eHub uploads. */
@RunWith(RobolectricTestRunner.class)
public class MainViaServerJobTest {
	/**
	 * The same id is given to the app in setUp and to every upload in this class.
	 */
	private static final String EHUB = "A1B2C3";
	private WebServer mServer;

	@Before
	public void setUp() throws IOException {
		RediApp app = (RediApp) RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		app.setEhubId(EHUB);
		// Port 0 is passed in, so the real port is always read back through getPrefix and getPort
		// and never assumed.
		mServer = new WebServer(0);
		// PREFIX is static, so it must be set before the activity is built, and it stays set for
		// later tests unless they set it again.
		UrlFactory.PREFIX = mServer.getPrefix();
	}

	@After
	public void tearDown() {
		mServer.close();
	}

	/** Uploads one frame as the eHub does: the "Put" request CmdBaseBean.toHttpOutputStr writes. */
	static void upload(int port, String ehub, int cmd, byte... payload) throws IOException {
		// Only the command byte and the payload matter here, because the frame is only written;
		// parsing simply returns false.
		CmdBaseBean frame = new CmdBaseBean() {
			protected byte[] onPackageData() {
				return payload;
			}

			protected boolean onParseData(byte[] data) {
				return false;
			}

			protected boolean onIsRev() {
				return false;
			}

			protected byte onGetCmd() {
				return (byte) cmd;
			}
		};
		// The whole request is written, then read blocks until the server sends a byte or closes,
		// so upload does not return before the server has responded.
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.getOutputStream().write(frame.toHttpOutputStr(ehub).getBytes());
			s.getInputStream().read();
		}
	}

	/** A stove's temperature frame (0x81, value type 0) in the layout RevAntData reads. */
	private void temp(int stove, double celsius) throws IOException {
		// For example, 25 °C gives v = 2500 (0x09C4), which is sent low byte first as 0xC4 then
		// 0x09. Only two bytes carry v, so values above 655.35 °C would wrap.
		int v = (int) Math.round(celsius * 100);
		upload(mServer.getPort(), EHUB, 0x81, (byte) 0x11, (byte) 'N', (byte) 0, (byte) 1, (byte) 0xff, (byte) 0,
				(byte) 0, (byte) 0, (byte) 0, (byte) v, (byte) (v >> 8), (byte) 0, (byte) 0, (byte) stove, (byte) 0x19);
	}

	private static String row(ListView lv, int i) {
		// A fresh row view is built from the adapter for position i, so the text reflects the
		// adapter's current data rather than a view already on screen.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.text_view_value)).getText().toString();
	}

	@Test
	public void pollsStovesAndBatteryRaisesAlertsAndOpensThresholdDialog() throws IOException {
		// a record older than 2 minutes is skipped
		mServer.setClock(() -> System.currentTimeMillis() - 121000);
		// Stove 3's record is stamped 121 s in the past, so the list later holds only stoves 1 and
		// 2, and its count reaches exactly 2.
		temp(3, 99);
		// The real clock is restored before the other uploads so that their records fall inside
		// the window.
		mServer.setClock(System::currentTimeMillis);
		upload(mServer.getPort(), EHUB, 0x87, (byte) 57, (byte) 0, (byte) '1', (byte) 'V', (byte) '2');
		temp(1, 25);
		temp(2, 60);
		ActivityController<MainActivity> ctrl = Robolectric.buildActivity(MainActivity.class).setup();
		Activity act = ctrl.get();
		ListView lv = act.findViewById(R.id.data_list_view);
		// The rows arrive asynchronously, so this polls until both are present, for at most 5000
		// ms.
		assertTrue(Phone.idleUntil(() -> lv.getAdapter().getCount() == 2, 5000));
		assertEquals("25.00 °C", row(lv, 0));
		assertEquals("60.00 °C", row(lv, 1));
		assertEquals(R.drawable.battery_50, shadowOf(((ImageView) act.findViewById(R.id.image_view_power))
				.getDrawable()).getCreatedFromResId());
		// 60 °C on stove 2 starts BoilingAlertActivity. The assertNull then checks that no second
		// screen started, for example one for stove 1 at 25 °C.
		assertEquals("2", started(act, BoilingAlertActivity.class).getStringExtra("device_num"));
		assertNull(shadowOf(act).getNextStartedActivity());

		temp(2, 150);
		// Advancing the main looper by 3 s lets the next poll run. The new 150 °C record then
		// starts CriticalAlertActivity for stove 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(Phone.idleUntil(() -> row(lv, 1).equals("150.00 °C"), 5000));
		assertEquals("2", started(act, CriticalAlertActivity.class).getStringExtra("device_num"));

		// the next polls return the same records again: nothing already seen is applied twice
		temp(2, 70);
		temp(1, 30);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Row 0 reading 30 °C shows that the newer records were read. The extra idling gives any
		// repeated record time to be applied again before the check that no alert started.
		assertTrue(Phone.idleUntil(() -> row(lv, 0).equals("30.00 °C"), 5000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Phone.idleUntil(() -> false, 500);
		assertNull(shadowOf(act).getNextStartedActivity());

		// Clicking row 1 (stove 2) opens the threshold dialog, which shows the last applied value,
		// 70 °C.
		lv.performItemClick(null, 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("70.00 °C", text(dialog, R.id.curr_temp_text_view));
		assertEquals("58.00", text(dialog, R.id.custom_temp_edit_text));
		ctrl.pause().stop().destroy();
		// After destroy, threadsEnd waits for every thread class nested in MainActivity to end.
		assertTrue(threadsEnd(MainActivity.class));
	}
}
