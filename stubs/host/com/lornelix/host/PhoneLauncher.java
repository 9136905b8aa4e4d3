/*
 * Stand-in for the phone's launcher: under Robolectric it sets up the phone side (Phone.setUp), starts the eHub
 * and web stand-ins (UrlFactory.PREFIX pointed at the latter), starts the app's launcher activity, runs the app's clock for a few seconds, brings up each activity the app starts as the phone
 * would, and prints every screen it reaches with the texts it shows. Started by the README's start command
 * (main runs start() through JUnit, which Robolectric needs); its name keeps it out of the test suite.
 */
package com.lornelix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornelix.reditemp.http.UrlFactory;
import com.lornelix.reditemp.ui.activity.AppLoadingActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhoneLauncher {
	private static final long RUN_MS = 5000;
	private static final long STEP_MS = 100;

	public static void main(String[] args) {
		Result result = new JUnitCore().run(PhoneLauncher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		WebServer web = new WebServer(0);
		UrlFactory.PREFIX = web.getPrefix();
		EhubDevice ehub = new EhubDevice();
		ehub.setStove(1, 25);
		ehub.setUploadServer("127.0.0.1", web.getPort());
		ehub.start();

		ActivityController<? extends Activity> current = Robolectric.buildActivity(AppLoadingActivity.class).setup();
		print(current.get());
		for (long ms = 0; ms < RUN_MS; ms += STEP_MS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
			// Wall-clock time for the app's background threads to post back.
			Thread.sleep(20);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				ActivityController<? extends Activity> previous = current.pause();
				current = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
				previous.stop();
				if (previous.get().isFinishing()) {
					previous.destroy();
				}
				print(current.get());
			}
		}
		ehub.stop();
		web.close();
	}

	private static void print(Activity activity) {
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
