package com.lornelix.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.lornelix.android.app.LornelixApp;
import com.lornelix.android.core.callback.ICallback;
import com.lornelix.android.core.callback.IDbReadCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.SyncFinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Activity base: fills @ViewInject fields on setContentView, tracks resumed state, registers in
 * the app's live-activity list and offers database helpers over the app's SyncFinalDb.
 * The database helpers run on the calling thread and call back before they return.
 */
public class SmartBaseActivity extends Activity {
	protected boolean isResumed;
	protected LornelixApp mSmartApp;
	protected DisplayMetrics mDisplayMetrics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application must be a LornelixApp, or this cast throws.
		mSmartApp = (LornelixApp) getApplication();
		mDisplayMetrics = getResources().getDisplayMetrics();
		mSmartApp.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	protected void onPause() {
		isResumed = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The activity leaves the app's list before super.onDestroy, so the list never holds a
		// destroyed activity.
		mSmartApp.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Fields of this activity's class and of every class between it and this one.
		for (Class<?> cls = getClass(); cls != SmartBaseActivity.class; cls = cls.getSuperclass()) {
			// Only declared fields are read, so private ones are included. Fields declared in
			// SmartBaseActivity and its superclasses are never filled.
			for (Field field : cls.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					// Needed to set private fields.
					field.setAccessible(true);
					try {
						// An id that is not in the layout sets the field to null instead of
						// failing.
						field.set(this, findViewById(inject.id()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showLoadDialog() {
	}

	public void dismissLoadDialog() {
	}

	/**
	 * The rows of cls matching the SQL condition (null for all rows).
	 */
	protected <T> void readListFormDatabase(Class<T> cls, String where, IDbReadCallback<T> callback) {
		// Copied into a new list so the callback gets a list of its own.
		callback.callback(new ArrayList<T>(mSmartApp.getFinalDb().findAllByWhere(cls, where)));
	}

	/**
	 * The row of cls with that id, or null.
	 */
	protected <T> void readObjFormDatabase(Class<T> cls, Object id, ICallback<T> callback) {
		callback.callback(mSmartApp.getFinalDb().findById(id, cls));
	}

	/**
	 * Updates the row with that id, or inserts obj when there is none; callback may be null.
	 */
	protected <T> void saveObjToDatabase(T obj, Object id, ICallback<T> callback) {
		SyncFinalDb db = mSmartApp.getFinalDb();
		// id must be obj's own @Id value, because this lookup alone decides between save and
		// update.
		if (db.findById(id, obj.getClass()) == null) {
			db.save(obj);
		} else {
			db.update(obj);
		}
		if (callback != null) {
			callback.callback(obj);
		}
	}

	/**
	 * Updates or inserts each object by its own id; callback may be null.
	 */
	protected <T> void saveListToDatabase(List<T> list, ICallback<List<T>> callback) {
		SyncFinalDb db = mSmartApp.getFinalDb();
		for (T obj : list) {
			// A false result is taken to mean there is no row with that id, so the object is
			// inserted.
			if (!db.update(obj)) {
				db.save(obj);
			}
		}
		if (callback != null) {
			callback.callback(list);
		}
	}
}
