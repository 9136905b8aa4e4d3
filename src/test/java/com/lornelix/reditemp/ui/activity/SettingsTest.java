/*
 * Checks SettingActivity and SoundSelActivity against the RediApp state they read and write. The
 * login flag, eHub id, sound id and volume are set on the app before a screen is built, and stove,
 * stove info and saved Wi-Fi rows are saved through the app's SyncFinalDb. Logout must clear that
 * state and all three tables, finish settings and start LoginActivity; only creating that login
 * screen finishes an older activity. Exit finishes every open activity, and a sound pick is kept
 * only when it is saved.
 */
package com.lornelix.reditemp.ui.activity;

import static com.lornelix.reditemp.ui.activity.StartFlowTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.lornelix.host.Phone;
import com.lornelix.reditemp.RediApp;
import com.lornelix.reditemp.bean.StoveBean;
import com.lornelix.reditemp.bean.StoveInfoBean;
import com.lornelix.reditemp.bean.WifiSaveBean;
import com.solrador.eycite.R;

import net.tsz.afinal.SyncFinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings menu and the sound picker. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private RediApp mApp;

	@Before
	public void setUp() {
		mApp = (RediApp) RuntimeEnvironment.getApplication();
		Phone.setUp(mApp);
	}

	@Test
	public void logoutShowsOnlyWhenLoggedInAndClearsLoginEhubAndStoredData() {
		// This screen is built before setLogin, so with the default login state the logout row is
		// hidden.
		Activity settings = Robolectric.setupActivity(SettingActivity.class);
		assertEquals(View.GONE, settings.findViewById(R.id.text_view_logout).getVisibility());

		mApp.setLogin(true);
		mApp.setEhubId("A1B2");
		SyncFinalDb db = mApp.getFinalDb();
		StoveBean stove = new StoveBean();
		stove.setDeviceNum("0102");
		db.save(stove);
		StoveInfoBean info = new StoveInfoBean();
		info.setStoveId("0102");
		db.save(info);
		WifiSaveBean wifi = new WifiSaveBean();
		wifi.setSsid(Phone.HOME_SSID);
		db.save(wifi);
		// other is an unrelated activity kept open to show which step finishes it.
		Activity other = Robolectric.setupActivity(NetModuleConnectActivity.class);
		// A new SettingActivity is built so that it sees the logged-in state set above.
		settings = Robolectric.setupActivity(SettingActivity.class);
		View logout = settings.findViewById(R.id.text_view_logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		assertFalse(mApp.isLogin());
		assertEquals("", mApp.getEhubId());
		// The tables are emptied asynchronously, so this polls for up to 5000 ms until all three
		// are empty.
		assertTrue(Phone.idleUntil(() -> db.findAllByWhere(StoveBean.class, null).isEmpty()
				&& db.findAllByWhere(StoveInfoBean.class, null).isEmpty()
				&& db.findAllByWhere(WifiSaveBean.class, null).isEmpty(), 5000));
		assertTrue(settings.isFinishing());
		Intent intent = started(settings, LoginActivity.class);
		// Logout itself leaves other alive; creating the LoginActivity from the logout intent is
		// what finishes it.
		assertFalse(other.isFinishing());
		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertTrue(other.isFinishing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void rowsOpenTheirScreensAndExitFinishesAll() {
		Activity other = Robolectric.setupActivity(NetModuleConnectActivity.class);
		Activity settings = Robolectric.setupActivity(SettingActivity.class);
		settings.findViewById(R.id.text_view_language).performClick();
		// Opened from settings, the language screen receives act_is_back set to true.
		assertTrue(started(settings, SelectLanguageActivity.class).getBooleanExtra("act_is_back", false));
		settings.findViewById(R.id.text_view_about).performClick();
		started(settings, VersionActivity.class);
		settings.findViewById(R.id.text_view_terms).performClick();
		assertEquals("legal_information",
				started(settings, TextInfoActivity.class).getStringExtra("text_info_file_name"));
		assertFalse(settings.isFinishing());

		// Exit finishes the other activity as well as settings.
		settings.findViewById(R.id.text_view_exit).performClick();
		assertTrue(other.isFinishing());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void soundAndVolumeAreStoredOnlyOnSave() {
		mApp.setSoundId(1);
		mApp.setSoundVolume(3);
		Activity act = Robolectric.setupActivity(SoundSelActivity.class);
		// With sound id 1 stored, view_2 is the mark that is visible.
		assertEquals(View.VISIBLE, act.findViewById(R.id.view_2).getVisibility());
		act.findViewById(R.id.lay_3).performClick();
		((SeekBar) act.findViewById(R.id.seek_bar)).setProgress(5);
		assertEquals(View.VISIBLE, act.findViewById(R.id.view_3).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.view_2).getVisibility());
		// Back finishes without storing, so id 1 and volume 3 stay even though lay_3 and volume 5
		// were picked.
		act.findViewById(R.id.text_view_back).performClick();
		assertTrue(act.isFinishing());
		assertEquals(1, mApp.getSoundId());
		assertEquals(3, mApp.getSoundVolume());

		act = Robolectric.setupActivity(SoundSelActivity.class);
		act.findViewById(R.id.lay_4).performClick();
		((SeekBar) act.findViewById(R.id.seek_bar)).setProgress(5);
		// Only save writes: picking lay_4 stores sound id 3, and the bar's 5 becomes the volume.
		act.findViewById(R.id.text_view_save).performClick();
		assertTrue(act.isFinishing());
		assertEquals(3, mApp.getSoundId());
		assertEquals(5, mApp.getSoundVolume());
	}
}
