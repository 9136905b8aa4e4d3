/*
 * Drives the register, login and forgotten-password screens through Robolectric against a
 * WebServer started fresh for each test. Each test's state lives in two places: the RediApp
 * application (login flag, remembered user and password) and the accounts on the server. Both
 * persist from one step to the next within a test. toastAfter clicks a button and returns the
 * toast that follows, which is how most outcomes are checked.
 */
package com.lornelix.reditemp.ui.activity;

import static com.lornelix.reditemp.ui.activity.StartFlowTest.started;
import static com.lornelix.reditemp.ui.activity.StartFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lornelix.host.Phone;
import com.lornelix.host.WebServer;
import com.lornelix.reditemp.RediApp;
import com.lornelix.reditemp.http.UrlFactory;
import com.solrador.eycite.R;

import java.io.IOException;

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

/** Register, login and forgotten password against the web server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
	/**
	 * REG_IDS and REG_FORM are parallel: the i-th value goes into the i-th field, in the order the
	 * screen validates them.
	 */
	private static final int[] REG_IDS = {R.id.edit_text_user_name, R.id.edit_text_password, R.id.edit_text_confirm_pwd,
			R.id.edit_text_name, R.id.edit_text_address, R.id.edit_text_email};
	private static final String[] REG_FORM = {"ann", "secret1", "secret1", "Ann Lee", "1 Main St", "ann@example.com"};
	private RediApp mApp;
	private WebServer mServer;

	@Before
	public void setUp() throws IOException {
		mApp = (RediApp) RuntimeEnvironment.getApplication();
		Phone.setUp(mApp);
		mServer = new WebServer(0);
		UrlFactory.PREFIX = mServer.getPrefix();
	}

	@After
	public void tearDown() {
		mServer.close();
	}

	/**
	 * values must have at least as many entries as ids.
	 */
	static void fill(Activity act, int[] ids, String... values) {
		for (int i = 0; i < ids.length; i++) {
			((EditText) act.findViewById(ids[i])).setText(values[i]);
		}
	}

	static String toastAfter(Activity act, int button) {
		// Clears the last toast so an earlier one isn't mistaken for the answer. If no toast
		// appears within 5000 ms the result is null, because the wait's result is ignored.
		ShadowToast.reset();
		act.findViewById(button).performClick();
		Phone.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	private Activity register(String... form) {
		// setupActivity runs the screen through create, start and resume before the fields are
		// filled.
		Activity act = Robolectric.setupActivity(RegisterActivity.class);
		fill(act, REG_IDS, form);
		return act;
	}

	@Test
	public void registerOpensComeinAndTakenEmailShowsString43() {
		Activity act = register(REG_FORM);
		// A successful registration logs the user in, opens ComeinActivity and finishes the
		// register screen.
		assertEquals("User register success!", toastAfter(act, R.id.text_view_save));
		started(act, ComeinActivity.class);
		assertTrue(act.isFinishing());
		assertTrue(mApp.isLogin());

		// The same email a second time is refused by the server, which shows string43.
		assertEquals(mApp.getString(R.string.string43), toastAfter(register(REG_FORM), R.id.text_view_save));
	}

	@Test
	public void registerChecksFieldsInOrderAndPromptsWifiWhenServerIsDown() {
		String[] toasts = {"Please input user name", "Please input password", "Please input confirm password",
				"Please input name", "Please input address", "Please input email"};
		for (int i = 0; i < REG_IDS.length; i++) {
			// Cloning blanks exactly one field per pass; a lone space counts as empty, so the
			// screen trims its input.
			String[] form = REG_FORM.clone();
			form[i] = " ";
			assertEquals(toasts[i], toastAfter(register(form), R.id.text_view_save));
		}
		// The password match is checked only after every field is filled; "ab.com" fails the email
		// check because it has no @.
		assertEquals("Password must be the same", toastAfter(register("a", "x1", "x2", "n", "ad", "a@b.com"), R.id.text_view_save));
		assertEquals("Please input valid email", toastAfter(register("a", "x", "x", "n", "ad", "ab.com"), R.id.text_view_save));

		mServer.close();
		// With the server closed, the reply is a dialog titled string11 rather than a toast, and
		// it arrives asynchronously, hence the wait.
		register(REG_FORM).findViewById(R.id.text_view_save).performClick();
		assertTrue(Phone.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text_view_title) != null
				&& text(ShadowDialog.getLatestDialog(), R.id.text_view_title).equals(mApp.getString(R.string.string11)), 5000));
		assertFalse(mApp.isLogin());
	}

	@Test
	public void loginChecksCredentialsAndKeepSignedInRefillsFields() {
		assertEquals("User register success!", toastAfter(register(REG_FORM), R.id.text_view_save));
		// Logs out while the account stays on the server, so the login screen starts from a
		// signed-out app.
		mApp.setLogin(false);
		int[] ids = {R.id.edit_text_email, R.id.edit_text_password};
		Activity act = Robolectric.setupActivity(LoginActivity.class);
		fill(act, ids, "ann@example.com", "");
		assertEquals("Please input password", toastAfter(act, R.id.text_view_login));
		fill(act, ids, "annexample.com", "secret1");
		assertEquals("Please input valid email", toastAfter(act, R.id.text_view_login));
		((CheckBox) act.findViewById(R.id.check_box_keep_singed_in)).setChecked(true);
		fill(act, ids, "ann@example.com", "wrong");
		assertEquals("User login failed!", toastAfter(act, R.id.text_view_login));
		assertFalse(mApp.isLogin());
		// a password the server refused is not kept
		assertEquals("", mApp.getPassword());

		fill(act, ids, "ann@example.com", "secret1");
		assertEquals("User login success!", toastAfter(act, R.id.text_view_login));
		started(act, ComeinActivity.class);
		assertTrue(mApp.isLogin());

		// A fresh login screen fills the email and password from the values saved by the ticked
		// login.
		act = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("ann@example.com", text(act, R.id.edit_text_email));
		assertEquals("secret1", text(act, R.id.edit_text_password));
		assertTrue(((CheckBox) act.findViewById(R.id.check_box_keep_singed_in)).isChecked());
		// logging in with the box unticked forgets the password
		((CheckBox) act.findViewById(R.id.check_box_keep_singed_in)).setChecked(false);
		assertEquals("User login success!", toastAfter(act, R.id.text_view_login));
		assertFalse(mApp.isRememberUser());
		assertEquals("", mApp.getPassword());
	}

	@Test
	public void loginReplyWhilePausedStillClosesTheLoadingDialog() {
		// Keeps the controller so the screen can be paused while the request is still running.
		ActivityController<LoginActivity> ctrl = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity act = ctrl.get();
		fill(act, new int[] {R.id.edit_text_email, R.id.edit_text_password}, "ann@example.com", "wrong");
		act.findViewById(R.id.text_view_login).performClick();
		assertNotNull(act.mLoadDig);
		// The reply arrives while the screen is paused. After resume, both the field and the
		// fragment tagged "dialog" are gone.
		ctrl.pause();
		assertTrue(Phone.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		ctrl.resume();
		assertNull(act.mLoadDig);
		assertNull(act.getFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void forgotPasswordChecksEmail() {
		Activity act = Robolectric.setupActivity(ForgotPasswordActivity.class);
		int[] ids = {R.id.edit_text_email};
		// An empty field, then "ann@", are both refused without finishing the screen; a valid
		// address finishes it.
		assertEquals("Please input email", toastAfter(act, R.id.text_view_save));
		fill(act, ids, "ann@");
		assertEquals("Please input valid email", toastAfter(act, R.id.text_view_save));
		assertFalse(act.isFinishing());
		fill(act, ids, "ann@example.com");
		assertEquals("Authenticate will be sent to your email!", toastAfter(act, R.id.text_view_save));
		assertTrue(act.isFinishing());
	}
}
