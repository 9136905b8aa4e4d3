/*
 * Starts a SettingActivity under Robolectric and drives the database helpers directly. Because
 * those helpers call back before returning, each result is collected into a local list or array
 * and checked right after the call.
 */
package com.lornelix.android.ui;

import static org.junit.Assert.assertEquals;

import com.lornelix.reditemp.bean.StoveBean;
import com.lornelix.reditemp.ui.activity.SettingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SmartBaseActivity's database helpers over the app's database. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private SmartBaseActivity mAct;

	@Before
	public void setUp() {
		mAct = Robolectric.setupActivity(SettingActivity.class);
	}

	private <T> List<T> rows(Class<T> cls) {
		List<T> rows = new ArrayList<T>();
		// A null condition reads every row of the table.
		mAct.readListFormDatabase(cls, null, rows::addAll);
		return rows;
	}

	private static StoveBean stove(String num, double boil, double critical) {
		StoveBean bean = new StoveBean();
		bean.setDeviceNum(num);
		bean.setBoilTemperature(boil);
		bean.setCriticalTemperture(critical);
		return bean;
	}

	@Test
	public void stoveSavedTwiceUnderOneIdIsUpdatedAndReadsBack() {
		List<StoveBean> saved = new ArrayList<StoveBean>();
		mAct.saveObjToDatabase(stove("0102", 95, 200), "0102", saved::add);
		// Uses the same id again, so this updates the 0102 row instead of adding one, and a null
		// callback is allowed.
		mAct.saveObjToDatabase(stove("0102", 90.5, 180), "0102", null);
		mAct.saveListToDatabase(Arrays.asList(stove("0103", 99, 210)), null);
		assertEquals("0102", saved.get(0).getDeviceNum());

		// Expects two rows: 0102 once after its update, plus 0103 saved through
		// saveListToDatabase.
		assertEquals(2, rows(StoveBean.class).size());
		StoveBean[] read = new StoveBean[1];
		mAct.readObjFormDatabase(StoveBean.class, "0102", bean -> read[0] = bean);
		assertEquals(90.5, read[0].getBoilTemperature(), 0);
		assertEquals(180, read[0].getCriticalTemperture(), 0);
		List<StoveBean> where = new ArrayList<StoveBean>();
		// Only 0103 at 99 passes the condition, because 0102's boil temperature is now 90.5 rather
		// than 95.
		mAct.readListFormDatabase(StoveBean.class, "boilTemperature > 95", where::addAll);
		assertEquals("0103", where.get(0).getDeviceNum());
		assertEquals(1, where.size());
	}
}
