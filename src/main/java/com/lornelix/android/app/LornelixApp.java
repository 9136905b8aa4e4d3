/*
 * Application base whose onCreate opens the app-private preferences named after the package, then
 * asks the subclass for its database, so both exist before any activity runs. Login flag, remember
 * flag, username and password are read and written straight through those preferences. Each setter
 * commits at once. Activities register themselves in a shared list, and the finish helpers close
 * all of them, those of one class, or all but one class.
 */
package com.lornelix.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.SyncFinalDb;

/**
 * Application base: opens the database the subclass names and the preferences, keeps the login
 * state and the list of live activities (SmartBaseActivity adds and removes itself).
 */
public abstract class LornelixApp extends Application {
	/**
	 * Set once in onCreate from onFinalDbCreate, so it is null until then.
	 */
	protected SyncFinalDb mDb;
	protected SharedPreferences mSharedPreferences;
	private final List<Activity> mActivityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// Runs after the preferences are set, so a subclass's onFinalDbCreate may already read
		// them.
		mDb = onFinalDbCreate();
	}

	protected abstract SyncFinalDb onFinalDbCreate();

	public SyncFinalDb getFinalDb() {
		return mDb;
	}

	public void userLogout() {
		setLogin(false);
	}

	public boolean isLogin() {
		return mSharedPreferences.getBoolean("is_login", false);
	}

	public void setLogin(boolean login) {
		// commit saves to disk before returning, so the flag is stored by the time setLogin ends.
		mSharedPreferences.edit().putBoolean("is_login", login).commit();
	}

	public boolean isRememberUser() {
		return mSharedPreferences.getBoolean("remember_user", false);
	}

	public void setRememberUser(boolean remember) {
		mSharedPreferences.edit().putBoolean("remember_user", remember).commit();
	}

	public String getUsername() {
		return mSharedPreferences.getString("username", "");
	}

	public void setUsername(String username) {
		mSharedPreferences.edit().putString("username", username).commit();
	}

	public String getPassword() {
		return mSharedPreferences.getString("password", "");
	}

	public void setPassword(String password) {
		mSharedPreferences.edit().putString("password", password).commit();
	}

	public void addActivity(Activity act) {
		mActivityList.add(act);
	}

	public void removeActivity(Activity act) {
		mActivityList.remove(act);
	}

	/**
	 * Finishes every live activity except those of the given class.
	 */
	public void persistentActivity(Class<? extends Activity> cls) {
		// Iterates a copy so removeActivity calls that change the list cannot break the loop.
		for (Activity act : new ArrayList<Activity>(mActivityList)) {
			// The class must match exactly, so an activity of a subclass of cls is finished too.
			if (act.getClass() != cls) {
				act.finish();
			}
		}
	}

	/**
	 * Finishes the live activities of the given class.
	 */
	public void destoryActivity(Class<? extends Activity> cls) {
		for (Activity act : new ArrayList<Activity>(mActivityList)) {
			if (act.getClass() == cls) {
				act.finish();
			}
		}
	}

	public void destoryAllActivity() {
		for (Activity act : new ArrayList<Activity>(mActivityList)) {
			act.finish();
		}
	}
}
