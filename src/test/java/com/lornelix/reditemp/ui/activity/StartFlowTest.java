/*
 * Tests the first-start path through splash, language pick, terms acceptance and the text screen,
 * and holds helpers that the other activity tests import. started takes the next started intent
 * and checks its target class, text reads a TextView from an activity or a dialog, and threadsEnd
 * waits for an activity's nested threads to stop. Each test sets RediApp state, such as language
 * or acceptance, before building a screen, since the screens choose their next step from it.
 */
package com.lornelix.reditemp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lornelix.host.Phone;
import com.lornelix.reditemp.RediApp;
import com.solrador.eycite.R;

import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Splash, language, terms and text screens. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
	private RediApp mApp;

	@Before
	public void setUp() {
		mApp = (RediApp) RuntimeEnvironment.getApplication();
		Phone.setUp(mApp);
	}

	/**
	 * Each call consumes one intent from the shadow's queue, so calls must follow the order in
	 * which the activity started them. If nothing was started, the intent is null and the call
	 * fails here.
	 */
	static Intent started(Activity act, Class<?> cls) {
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** True once no thread of the activity's own (a class nested in it) is alive, within 3 s. */
	static boolean threadsEnd(Class<?> act) {
		// Only live threads whose class is declared inside act are matched. Plain Thread instances
		// and threads of other classes are ignored.
		return Phone.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getEnclosingClass() == act), 3000);
	}

	static String text(Object root, int id) {
		// root must be a Dialog or an Activity, since any other type fails the cast, and the view
		// found must be a TextView.
		TextView tv = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((Activity) root).findViewById(id);
		return tv.getText().toString();
	}

	@Test
	public void splashOpensLanguageWhichStoresPickAndOpensTermsOnFirstStart() {
		Activity splash = Robolectric.buildActivity(AppLoadingActivity.class).setup().get();
		// At 1900 ms nothing has started yet; 100 ms more, 2000 ms in all, starts the language
		// screen, which pins the splash delay between those two points.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent intent = started(splash, SelectLanguageActivity.class);
		assertTrue(splash.isFinishing());

		Activity lang = Robolectric.buildActivity(SelectLanguageActivity.class, intent).setup().get();
		lang.findViewById(R.id.text_view_spanish).performClick();
		// The Spanish pick is stored as "es_ES" and is also applied at once to the resource
		// configuration.
		assertEquals("es_ES", mApp.getLangAtr());
		assertEquals(new Locale("es", "ES"), mApp.getResources().getConfiguration().locale);
		// With acceptance not yet stored, the pick leads on to the terms screen, and the language
		// screen stays open.
		started(lang, UserAcceptActivity.class);
		assertFalse(lang.isFinishing());
	}

	@Test
	public void languageOpensConnectWhenAcceptedOrFromSettings() {
		// With acceptance already stored, the language screen skips the terms and opens connect.
		mApp.setUserAccept(true);
		Activity lang = Robolectric.setupActivity(SelectLanguageActivity.class);
		lang.findViewById(R.id.text_view_english).performClick();
		assertEquals(Locale.ENGLISH, mApp.getResources().getConfiguration().locale);
		started(lang, SelectConnectActivity.class);

		mApp.setUserAccept(false);
		// act_is_back set to true also opens connect even though acceptance is false, and in this
		// case the language screen finishes.
		Intent back = new Intent(mApp, SelectLanguageActivity.class).putExtra("act_is_back", true);
		lang = Robolectric.buildActivity(SelectLanguageActivity.class, back).setup().get();
		lang.findViewById(R.id.text_view_portuguese).performClick();
		assertEquals("pt_PT", mApp.getLangAtr());
		started(lang, SelectConnectActivity.class);
		assertTrue(lang.isFinishing());
	}

	@Test
	public void termsWarningFollowsLanguageAndOnlyConfirmAccepts() {
		// Each row pairs a stored language with the start of the warning text; for pt_PT the
		// expected start is the English word.
		String[][] cases = { { "es_ES", "Advertencia" }, { "pt_PT", "Warning" } };
		for (String[] c : cases) {
			mApp.setLangAtr(c[0]);
			Activity act = Robolectric.setupActivity(UserAcceptActivity.class);
			act.findViewById(R.id.text_view_accept).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(text(dialog, R.id.msg_text_view).startsWith(c[1]));
			// Accept only opens the warning dialog. Nothing is stored or started until its right
			// button is clicked.
			assertFalse(mApp.userIsAccept());
			assertNull(shadowOf(act).getNextStartedActivity());
			dialog.findViewById(R.id.dialog_right_btn).performClick();
			assertFalse(dialog.isShowing());
			assertTrue(mApp.userIsAccept());
			started(act, SelectConnectActivity.class);
			// Acceptance is reset so the next row starts unaccepted again.
			mApp.setUserAccept(false);
		}
		Activity act = Robolectric.setupActivity(UserAcceptActivity.class);
		act.findViewById(R.id.text_view_terms).performClick();
		assertEquals("legal_information", started(act, TextInfoActivity.class).getStringExtra("text_info_file_name"));
		act.findViewById(R.id.text_view_cancel).performClick();
		assertTrue(act.isFinishing());
		assertFalse(mApp.userIsAccept());
	}

	@Test
	public void textInfoShowsAppLanguageTextAndSpanishRadioSwitches() {
		mApp.setLangAtr("pt_PT");
		Intent intent = new Intent(mApp, TextInfoActivity.class).putExtra("text_info_file_name", "legal_information")
				.putExtra("text_info_span_title", "ES").putExtra("text_info_port_title", "PT");
		Activity act = Robolectric.buildActivity(TextInfoActivity.class, intent).setup().get();
		// With pt_PT stored, the Portuguese title extra and text are chosen, and the Spanish radio
		// switches both the title and the text.
		assertEquals("PT", text(act, R.id.text_view_title));
		assertTrue(text(act, R.id.text_view_info).startsWith("Acordo de licen\u00e7a"));
		act.findViewById(R.id.radio_span).performClick();
		assertEquals("ES", text(act, R.id.text_view_title));
		assertTrue(text(act, R.id.text_view_info).startsWith("Contrato de licencia"));
	}
}
