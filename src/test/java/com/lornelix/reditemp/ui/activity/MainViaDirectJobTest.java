/*
 * Runs MainViaDirectActivity against a local EhubDevice that pushes readings every 100 ms. The
 * tests check the stove list, unit switching, battery icons, boiling and critical alerts, dropping
 * of silent stoves and threshold editing. start() builds the screen into mCtrl and mAct; tearDown
 * destroys it unless a test has already done so and set mCtrl to null. advance() moves the clock
 * in 5 s steps and, at each step, waits for stove 1's next reading, so long waits keep stove 1
 * listed. Alerts are opened from the intents the screen starts, and their results are handed back
 * by hand.
 */
package com.lornelix.reditemp.ui.activity;

import static android.os.Looper.getMainLooper;
import static com.lornelix.reditemp.ui.activity.StartFlowTest.threadsEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lornelix.host.EhubDevice;
import com.lornelix.host.Phone;
import com.lornelix.reditemp.bean.StoveUiItem;
import com.solrador.eycite.R;

import java.time.Duration;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

/** MainViaDirectActivity against the eHub stand-in: the list, battery icons, alerts, silent stoves, thresholds. */
@RunWith(RobolectricTestRunner.class)
// The screen stamps readings with System.currentTimeMillis(); instrumenting it puts that on the looper clock.
@Config(instrumentedPackages = "com.lornelix.reditemp.ui.activity.MainViaDirectActivity")
public class MainViaDirectJobTest {
	private final EhubDevice mDevice = new EhubDevice();
	/**
	 * Null once a test has destroyed the screen itself, so tearDown doesn't destroy it twice.
	 */
	private ActivityController<MainViaDirectActivity> mCtrl;
	private MainViaDirectActivity mAct;

	@Before
	public void setUp() throws Exception {
		Phone.setUp(RuntimeEnvironment.getApplication());
		mDevice.setPushPeriod(100);
		mDevice.start();
	}

	@After
	public void tearDown() throws Exception {
		if (mCtrl != null) {
			mCtrl.pause().stop().destroy();
		}
		mDevice.stop();
	}

	@Test
	public void listShowsTwoStovesInCelsiusThenFahrenheitUntilTheScreenCloses() {
		mDevice.setStove(1, 25);
		mDevice.setStove(2, 30.5);
		start();
		assertTrue(Phone.idleUntil(() -> list().getVisibility() == View.VISIBLE
				&& rows().equals("[1=25.00 °C, 2=30.50 °C]"), 10000));
		mAct.findViewById(R.id.f_radio).performClick();
		// Fahrenheit is 9/5 of Celsius plus 32: 25 gives 77.00 and 30.5 gives 86.90.
		assertEquals("[1=77.00 °F, 2=86.90 °F]", rows());
		mCtrl.pause().stop().destroy();
		mCtrl = null;
		// After destroy, the screen's worker threads must end.
		assertTrue(threadsEnd(MainViaDirectActivity.class));
	}

	@Test
	public void batteryFramesSetStoveIconsAndEhubInfoSetsPowerIcon() {
		mDevice.setStove(1, 25);
		mDevice.setStove(2, 25);
		// 3.0 V shows battery_100 and 2.5 V shows battery_50; stove 3 gets a voltage but never a
		// temperature.
		mDevice.setBatteryVoltage(1, 3.0);
		mDevice.setBatteryVoltage(2, 2.5);
		mDevice.setBatteryVoltage(3, 3.0);
		mDevice.setBatteryPercent(35);
		start();
		assertTrue(Phone.idleUntil(() -> icon(row("1")) == R.drawable.battery_100 && icon(row("2")) == R.drawable.battery_50, 10000));
		// the eHub info is asked 5 s after the start
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The eHub's 35 % appears as the battery_30 icon in the screen's own window.
		assertTrue(Phone.idleUntil(() -> icon(mAct.getWindow().getDecorView()) == R.drawable.battery_30, 5000));
		// a battery frame of a stove with no temperature yet adds no row
		assertEquals(2, list().getCount());
	}

	@Test
	public void boilingAlertPlaysChosenSoundAndVibratesUntilSnoozedSnoozeHolds120sAndDismissHoldsForGood() {
		SoundSelActivity sounds = Robolectric.setupActivity(SoundSelActivity.class);
		// The sound at lay_3 is saved as R.raw.sound2, which the alert must play.
		sounds.findViewById(R.id.lay_3).performClick();
		sounds.findViewById(R.id.text_view_save).performClick();
		ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
		// 60 °C is above the default boiling threshold of 136.40 °F (58 °C), so the boiling alert
		// opens.
		mDevice.setStove(1, 60);
		start();
		ActivityController<BoilingAlertActivity> alert = alert();
		assertEquals(R.raw.sound2, played[0].getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
		assertTrue(vibrator().isVibrating());
		answer(alert, R.id.text_view_snooze);
		assertEquals(ShadowMediaPlayer.State.END, played[0].getState());
		assertFalse(vibrator().isVibrating());
		// 115 s after snoozing is inside the 120 s hold, so no new alert; after 125 s the alert
		// returns. Dismissing it keeps it away for 130 s.
		advance(115);
		assertNull(shadowOf(mAct).getNextStartedActivity());
		advance(10);
		answer(alert(), R.id.text_view_dismiss);
		advance(130);
		assertNull(shadowOf(mAct).getNextStartedActivity());
	}

	@Test
	public void criticalAlertOpensAndFallingBackClosesBothAlerts() {
		mDevice.setStove(1, 60);
		start();
		Activity boil = open(BoilingAlertActivity.class);
		ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
		// The listener is set after the boiling alert opens, so it captures the critical alert's
		// player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
		// 150 °C is above the default critical threshold of 284.00 °F (140 °C).
		mDevice.setStove(1, 150);
		Activity critical = open(CriticalAlertActivity.class);
		// the phone's default ringtone plays while the alert shows
		assertEquals(DataSource.toDataSource(critical, RingtoneManager.getActualDefaultRingtoneUri(critical,
				RingtoneManager.TYPE_RINGTONE)), played[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
		// Falling back to 60 °C closes only the critical alert; at 20 °C the boiling alert closes
		// too, and no new screen opens.
		mDevice.setStove(1, 60);
		assertTrue(Phone.idleUntil(critical::isFinishing, 5000));
		assertFalse(boil.isFinishing());
		mDevice.setStove(1, 20);
		assertTrue(Phone.idleUntil(boil::isFinishing, 5000));
		assertNull(shadowOf(mAct).getNextStartedActivity());
	}

	@Test
	public void criticalAlertWithoutARingtoneStillOpensAndCloses() {
		// Removes the ringtone setting, so the critical alert has no default ringtone to play.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.RINGTONE, null);
		mDevice.setStove(1, 150);
		start();
		Activity critical = open(CriticalAlertActivity.class);
		mDevice.setStove(1, 20);
		assertTrue(Phone.idleUntil(critical::isFinishing, 5000));
	}

	@Test
	public void stoveSilentFor10sLeavesListAndClosesItsAlert() {
		mDevice.setStove(1, 25);
		mDevice.setStove(2, 60);
		start();
		Activity boil = open(BoilingAlertActivity.class);
		mDevice.removeStove(2);
		// frames already on the way may still stamp stove 2 during the first step
		advance(15);
		assertTrue(Phone.idleUntil(() -> rows().equals("[1=25.00 °C]") && boil.isFinishing(), 5000));
	}

	@Test
	public void thresholdDialogRefusesCriticalNotAboveBoilTakesFahrenheitAndIsReadBackOnNextStart() {
		mDevice.setStove(1, 25);
		start();
		mAct.findViewById(R.id.f_radio).performClick();
		AlertDialog dialog = tapStove();
		// The defaults are shown in °F because the units were switched. Equal values are refused.
		// The accepted 212/302 °F are read back in Celsius on a new screen as 100.00/150.00.
		assertEquals("136.40/284.00", thresholds(dialog));
		setThresholds(dialog, "284", "284");
		assertEquals("Critical temperature must be greater than boilling temperature!", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		setThresholds(dialog, "212", "302");
		assertFalse(dialog.isShowing());
		mCtrl.pause().stop().destroy();
		start();
		assertEquals("100.00/150.00", thresholds(tapStove()));
	}

	private void start() {
		mCtrl = Robolectric.buildActivity(MainViaDirectActivity.class).setup();
		mAct = mCtrl.get();
	}

	private ListView list() {
		return mAct.findViewById(R.id.data_list_view);
	}

	private View row(int i) {
		// A null convertView makes the adapter build a fresh row each time.
		return list().getAdapter().getView(i, null, list());
	}

	private View row(String num) {
		return index(num) < 0 ? null : row(index(num));
	}

	private int index(String num) {
		for (int i = 0; i < list().getCount(); i++) {
			if (((StoveUiItem) list().getAdapter().getItem(i)).getStoveBean().getDeviceNum().equals(num)) {
				return i;
			}
		}
		return -1;
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String rows() {
		TreeSet<String> rows = new TreeSet<>();
		for (int i = 0; i < list().getCount(); i++) {
			rows.add(text(row(i), R.id.name_text_view) + "=" + text(row(i), R.id.text_view_value));
		}
		return rows.toString();
	}

	private int icon(View v) {
		ImageView iv = v == null ? null : v.findViewById(R.id.image_view_power);
		// Returns 0 when there is no view, no icon view or no drawable; otherwise it returns the
		// drawable's resource id.
		return iv == null || iv.getDrawable() == null ? 0 : shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	/** Moves the app's clock in 5 s steps, each waiting for stove 1's next reading so it stays listed. */
	private void advance(int seconds) {
		for (int s = 0; s < seconds; s += 5) {
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
			// The looper clock has just moved on 5 s, so a timestamp at or past now proves that a
			// reading arrived after the step.
			long now = SystemClock.uptimeMillis();
			assertTrue(Phone.idleUntil(() -> index("1") >= 0 && ((StoveUiItem) list().getAdapter().getItem(index("1"))).getTimestamp() >= now, 5000));
		}
	}

	private Intent started(Class<?> cls) {
		Intent[] got = new Intent[1];
		// Polls until the screen starts something; each intent read is used up.
		assertTrue(Phone.idleUntil(() -> (got[0] = shadowOf(mAct).getNextStartedActivity()) != null, 5000));
		assertEquals(cls.getName(), got[0].getComponent().getClassName());
		return got[0];
	}

	private <T extends Activity> T open(Class<T> cls) {
		// Builds the started screen from the intent the main screen sent, so it sees the same
		// extras.
		return Robolectric.buildActivity(cls, started(cls)).setup().get();
	}

	/** Opens the boiling alert the screen asks for. */
	private ActivityController<BoilingAlertActivity> alert() {
		return Robolectric.buildActivity(BoilingAlertActivity.class, started(BoilingAlertActivity.class)).setup();
	}

	/** Taps the alert's button, closes it as the platform does after finish() and hands its result back. */
	private void answer(ActivityController<BoilingAlertActivity> alert, int button) {
		Activity act = alert.get();
		act.findViewById(button).performClick();
		assertTrue(act.isFinishing());
		alert.pause().stop().destroy();
		// Robolectric doesn't deliver the result of a finished screen by itself, so it is passed
		// to the main screen here.
		shadowOf(mAct).receiveResult(alert.getIntent(), shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
	}

	private ShadowVibrator vibrator() {
		return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
	}

	private AlertDialog tapStove() {
		// Waits until exactly one stove is listed before tapping the first row.
		assertTrue(Phone.idleUntil(() -> list().getCount() == 1, 10000));
		list().performItemClick(row(0), 0, 0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String thresholds(AlertDialog d) {
		View v = d.getWindow().getDecorView();
		return text(v, R.id.custom_temp_edit_text) + "/" + text(v, R.id.custom_cri_temp_edit_text);
	}

	private void setThresholds(AlertDialog d, String boil, String critical) {
		((EditText) d.findViewById(R.id.custom_temp_edit_text)).setText(boil);
		((EditText) d.findViewById(R.id.custom_cri_temp_edit_text)).setText(critical);
		// The left button saves; on a refusal the dialog stays open.
		d.findViewById(R.id.dialog_left_btn).performClick();
	}
}
