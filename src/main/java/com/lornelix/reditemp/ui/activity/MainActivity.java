/*
 * Polls a web service every three seconds for stove readings relayed through a gateway, and
 * decodes each hex payload into a stove temperature or battery value. It shows these in a list and
 * opens or closes boiling and critical alert screens. onCreate loads saved stove settings and
 * per-stove last-seen timestamps from the database, and polling starts only in the second load's
 * callback. Each callGetAntDataApi call reposts itself through mHandler. Accepted readings pass
 * through dealAntDataRsp into dealStoveData or dealStovePowerData, which share mStoveList and
 * mUiList. A background thread wakes every 800 ms and, on the UI thread, drops stale rows and
 * refreshes the list. A snooze result from the boiling alert screen delays when that alert may
 * reappear, and last-seen timestamps are saved when the activity is destroyed.
 */
package com.lornelix.reditemp.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.lornelix.android.core.callback.IDbReadCallback;
import com.lornelix.android.core.callback.IHttpCallback;
import com.lornelix.android.util.DataUtil;
import com.lornelix.android.util.NetUtil;
import com.lornelix.android.util.Util;
import com.lornelix.expand.http.NetworkDelegate;
import com.lornelix.reditemp.AppConfig;
import com.lornelix.reditemp.bean.NetAntData;
import com.lornelix.reditemp.bean.RevAntData;
import com.lornelix.reditemp.bean.StoveBean;
import com.lornelix.reditemp.bean.StoveInfoBean;
import com.lornelix.reditemp.bean.StoveUiItem;
import com.lornelix.reditemp.http.UrlFactory;
import com.lornelix.reditemp.http.response.GetAntDataRsp;
import com.lornelix.reditemp.ui.adapter.StoveListAdapter;
import com.solrador.eycite.R;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class MainActivity extends AppBaseActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * The refresh loop in onCreate removes a row once its last reading is at least this many
	 * milliseconds (15 s) old.
	 */
	private static final long STOVE_MAX_LIFE_TIME = 15 * 1000;  
	/**
	 * Request code that lets onActivityResult pick out the boiling alert screen's result and read
	 * its snooze data.
	 */
	private static final int ACT_REQ_BOILING_ALERT = 1;
	@ViewInject(id=R.id.image_view_power) private ImageView mPowerIM;
	@ViewInject(id=R.id.unitRadioGroup) private RadioGroup mRadioGroup;
	/* 获取Stove数据间隔 */
	private static final int GET_NET_ANT_DATA_PERIOD = 3*1000;
	
	/* eHub的电池电量 */
	private int mPower = 0;
	
	/** Receive data edit text */
	@ViewInject(id=R.id.receiveEditText)
	private EditText mReadEditText;
	private ListView mStoveLV;
	/** listview适配器 */
	private StoveListAdapter mAdp;
	/** Stove列表界面的数据源 */
	private ArrayList<StoveUiItem> mUiList = new ArrayList<StoveUiItem>();
	/** 参数设置界面的数据源 */
	private ArrayList<StoveBean> mStoveList = new ArrayList<StoveBean>();
	/** 锅气信息的数据源 */
	private ArrayList<StoveInfoBean> mStoveInfoList = new ArrayList<StoveInfoBean>();
	/**
	 * Created by startPalyAlarm and stopped by stopPlayAlarm, which onDestroy calls.
	 */
	private MediaPlayer mMediaPlayer;
	
	/**
	 * The API call is wrapped in runOnUiThread, so callGetAntDataApi and the list state it reaches
	 * run on the UI thread no matter where this runnable executes.
	 */
	private Runnable mGetNetAntDataRunnable = new Runnable() {
		@Override
		public void run() {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callGetAntDataApi();
				}
			});
		}
	};
	
	/**
	 * Schedules the next poll. onBackPressed and onDestroy remove its pending posts, and that ends
	 * the polling loop.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Linear search on the device number string. It returns the first match, or null for a stove
	 * that has not reported and was not loaded from the database.
	 */
	private StoveBean getStoveBean(String deviceNum) {
		for (StoveBean bean:mStoveList) {
			if (bean.getDeviceNum().equals(deviceNum)) {
				return bean;
			}
		}
		return null;
	}
	
	/**
	 * Matches by reference, not equals, so it finds only the row built around this exact StoveBean
	 * instance from mStoveList.
	 */
	private StoveUiItem getStoveUiItem(StoveBean stoveBean) {
		for (StoveUiItem item:mUiList) {
			if (item.getStoveBean() == stoveBean) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Returns true when lastDate is newer than the stored temperature timestamp for stoveId, and
	 * records it. For example, stored 5000 and incoming 5000 gives false, so a record returned
	 * again by the next poll is not handled twice. An unknown stoveId gets a new entry and counts
	 * as new.
	 */
	private boolean checkAndUpdateStoveInfoByTemp(String stoveId, long lastDate) {
		boolean isFind = false;
		boolean ret = false;
		for (StoveInfoBean bean:mStoveInfoList) {
			if (bean.getStoveId().equals(stoveId)) {
				isFind = true;
				if (lastDate > bean.getLastDate()) {
					ret = true;
					bean.setLastDate(lastDate);
				} else {
					ret = false;
				}
				break;
			}
		}
		if (!isFind) {
			ret = true;
			StoveInfoBean bean = new StoveInfoBean();
			bean.setStoveId(stoveId);
			bean.setLastDate(lastDate);
			mStoveInfoList.add(bean);
		}
		return ret;
	}
	
	/**
	 * Same check as the temperature version, but on a separate power timestamp, so a temperature
	 * record and a battery record with equal timestamps are each accepted once.
	 */
	private boolean checkAndUpdateStoveInfoByPower(String stoveId, long lastDate) {
		boolean isFind = false;
		boolean ret = false;
		for (StoveInfoBean bean:mStoveInfoList) {
			if (bean.getStoveId().equals(stoveId)) {
				isFind = true;
				if (lastDate > bean.getPowerLastDate()) {
					ret = true;
					bean.setPowerLastDate(lastDate);
				} else {
					ret = false;
				}
				break;
			}
		}
		if (!isFind) {
			ret = true;
			StoveInfoBean bean = new StoveInfoBean();
			bean.setStoveId(stoveId);
			bean.setPowerLastDate(lastDate);
			mStoveInfoList.add(bean);
		}
		return ret;
	}
	
	/**
	 * Each record is decoded from hex and parsed by RevAntData. Value type 0 carries a temperature
	 * and type 1 a stove battery level; other types are ignored, and a null list does nothing.
	 */
	private void dealAntDataRsp(ArrayList<NetAntData> antList) {
		if (antList != null) {
			long nowTimes = System.currentTimeMillis();
			for (NetAntData ad:antList) {
				// Compares the device clock with the record's timestamp in milliseconds. For
				// example, now 1,000,000 and timestamp 880,000 differ by exactly 120,000, so the
				// record is kept; a timestamp of 879,999 is skipped.
				if (nowTimes - ad.getTimestamp() <= 2*60*1000) {
					byte[] bData = DataUtil.getBytesByHexString(ad.getDevicedata());
					RevAntData revAnt = new RevAntData();
					if (revAnt.parse(bData)) {
						// The key joins the gateway id and the stove number with a separator, so
						// the same stove number behind two gateways is tracked separately, and
						// gateway 12 with stove 3 ("12_3") differs from gateway 1 with stove 23.
						String stoveId = String.valueOf(ad.getDeviceid()) + "_" + revAnt.getDeviceNum();
						if (revAnt.getValueType() == 0) {
							if (checkAndUpdateStoveInfoByTemp(stoveId, ad.getTimestamp())) {	
								// The duplicate check above is keyed by gateway plus stove, while
								// the stove list and its rows are keyed by the stove number alone.
								this.dealStoveData(revAnt.getDeviceNum()+"", revAnt.getTempValue());
								// The gateway battery value in the same record updates the header
								// icon, but only for a reading that passed the timestamp check.
								parsePowerAndShow(ad);
							}
						} else if (revAnt.getValueType() == 1) {
							if (checkAndUpdateStoveInfoByPower(stoveId, ad.getTimestamp())) {
								this.dealStovePowerData(String.valueOf(revAnt.getDeviceNum()), revAnt.getPower());
								parsePowerAndShow(ad);
							}
						}
					} else {
						Log.w(TAG, "Parse data failed, " + ad.getDevicedata());
					}
				}
			}
		}
	}
	
	private long mGetAntTime = 0;
	/**
	 * Schedules the next call right away instead of in the response callbacks. The next poll
	 * therefore comes three seconds later whether the request succeeds, fails or never answers.
	 */
	private void callGetAntDataApi() {
		mGetAntTime = System.currentTimeMillis();
		String urlStr = UrlFactory.getAntDateUrl(NetUtil.getMacAddress(this), mApp.getEhubId(), 30);
		NetworkDelegate.getInstance().get(urlStr, new IHttpCallback<GetAntDataRsp>() {
			@Override
			public void callback(GetAntDataRsp result) {
				if (result.isSucess()) {
					dealAntDataRsp(result.getResList());
				} else {
					Log.w(TAG, "Get NET ANT data is failed!");
				}
			}
			@Override
			public void error(int errorCode, String errorMessage) {
				Log.w(TAG, "Get NET ANT data is failed!");
			}
		}, GetAntDataRsp.class);
		
		mHandler.postDelayed(mGetNetAntDataRunnable, GET_NET_ANT_DATA_PERIOD);
	}
	
	/**
	 * A stove number seen for the first time gets a StoveBean with default boil and critical
	 * thresholds. A stove with no row gets one, including a stove whose row expired earlier. The
	 * row is then stamped and the thresholds are checked against the new temperature.
	 */
	private void dealStoveData(String deviceNum, double temp) {
		Log.d(TAG, "dealStoveData");
		StoveBean stoveBean = getStoveBean(deviceNum);
		if (stoveBean == null) {
			stoveBean = new StoveBean();
			stoveBean.setDeviceNum(deviceNum);
			stoveBean.setBoilTemperature(AppConfig.BOIL_DEF_TEMP);
			stoveBean.setCriticalTemperture(AppConfig.CRITICAL_DEF_TEMP);
			mStoveList.add(stoveBean);
		}
		StoveUiItem uiItem = getStoveUiItem(stoveBean);
		if (uiItem == null) {
			uiItem = new StoveUiItem();
			uiItem.setStoveBean(stoveBean);
			mUiList.add(uiItem);
		}
		uiItem.setTempValue(temp);
		// Uses local time rather than the record's timestamp, so the 15-second expiry counts from
		// when this app last received data.
		uiItem.setTimestamp(System.currentTimeMillis());
		
		checkStoveTemp(uiItem, temp);
		checkAlertAlarmOrVibrator();
	}
	
	/**
	 * 根据Stove发来的电池量数据更新UI
	 * @param deviceNum
	 * @param powerProgress
	 */
	private void dealStovePowerData(String deviceNum, int powerProgress) {
		// Battery readings never create a stove or a row, so a power value for a stove that has
		// not yet sent a temperature is dropped.
		Log.d(TAG, "dealStovePowerData");
		StoveBean stoveBean = getStoveBean(deviceNum);
		if (stoveBean != null) {
			StoveUiItem uiItem = getStoveUiItem(stoveBean);
			if (uiItem != null) {
				uiItem.setPowerProgress(powerProgress);
			}
		}
	}
	
	private void readEditTextAppendStr(String strMsg) {
		if (mReadEditText != null) {
			mReadEditText.append(strMsg + "\n");
		}
	}

	private void showValue(int deviceNum, double temp) {
		String readStr = "Device " + deviceNum + ", Temp " + Util.getPointAfterTwoDataStr(temp);
	}
	
	/**
	 * Polling waits for the StoveInfoBean load so the stored last-seen timestamps are in place
	 * first; without them, records handled before a restart would be treated as new.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Keeps the screen on so readings and alerts stay visible without touching the device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		initView();
		
		readListFormDatabase(StoveBean.class, null, new IDbReadCallback<StoveBean>() {
			@Override
			public void callback(ArrayList<StoveBean> resultList) {
				mStoveList.addAll(resultList);
			}
		});
		
		readListFormDatabase(StoveInfoBean.class, null, new IDbReadCallback<StoveInfoBean>() {
			@Override
			public void callback(ArrayList<StoveInfoBean> resultList) {
				mStoveInfoList.addAll(resultList);
				for (StoveInfoBean bean:mStoveInfoList) {
					Log.d(TAG, bean.toString());
				}
				
				// 系统初始化数据完成后才开始取数据
				callGetAntDataApi();
			}
		});
		
		// 刷新数据线程
		new Thread() {
			// The loop exits once the activity is destroyed. All list work is posted to the UI
			// thread, so mUiList and the adapter are only changed there.
			public void run() {
				try {
					while (!isDestroyed()) {
						Thread.sleep(800);
						
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 剔除超时的数据
								long curr = System.currentTimeMillis();
								if (mUiList != null && mUiList.size() > 0) {
									// Walks backward so that removing index i does not shift rows
									// not yet visited.
									for (int i = mUiList.size() - 1;i >= 0;i--) {
										StoveUiItem item = mUiList.get(i);
										// A timestamp of 0 means the row was never stamped and is
										// kept. For example, last reading at 10,000 and now 25,000
										// differ by 15,000, which reaches the limit, so the row is
										// removed.
										if (item.getTimestamp() > 0 && (curr - item.getTimestamp()) >= STOVE_MAX_LIFE_TIME) {
											mUiList.remove(i);
											// 超时删除后，要关闭提示
											item.setShowBoilAlert(false);
											closeBoilingAlert(item.getStoveBean());
											item.setShowCriticalAlert(false);
											closeCriticalAlert(item.getStoveBean());
										}
									}
									
									for (StoveUiItem uiItem:mUiList) {
										uiItem.addIconIndex();
									}
									checkAlertAlarmOrVibrator();
									updateStoveList();
								}
							}
						});
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
			}
		}.start();
	}
	
	/**
	 * Long-pressing the log box offers to clear it, and tapping a stove row opens the threshold
	 * dialog. Returning false from onLongClick reports the long press as not consumed.
	 */
	private void initView() {
		this.initCommonTitle(false);
		
		mReadEditText.setCursorVisible(false);
		mReadEditText.setFocusable(false);
		mReadEditText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Builder builder = new Builder(MainActivity.this);
				builder.setTitle("Want to clear all?");
				builder.setPositiveButton(MainActivity.this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mReadEditText.setText("");
					}
				});
				builder.setNegativeButton(MainActivity.this.getString(android.R.string.cancel), null);
				builder.show();
				return false;
			}
		});
		
		mStoveLV = (ListView) findViewById(R.id.data_list_view);
		mAdp = new StoveListAdapter(this, mUiList);
		mStoveLV.setAdapter(mAdp);
		mStoveLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter was built over mUiList itself, so the clicked position indexes that
				// list directly.
				StoveUiItem uiItem = mUiList.get(position);
				if (uiItem != null) {
					showSetTempDialog(uiItem, uiItem.getTempValue());
				}
			}
		});
		// Switching units only changes the adapter's display flag; the dialog reads the same flag
		// to decide which unit to show and parse.
		mRadioGroup.setOnCheckedChangeListener(mUnitRadioGroupListener);
	}
	
	/**
	 * Persisting mStoveInfoList here lets the next start skip records already handled. Clearing
	 * the handler stops any pending poll.
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		stopPlayAlarm();
		saveListToDatabase(mStoveInfoList, null);
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Removes the next scheduled poll so no request is started after leaving the screen.
		mHandler.removeCallbacks(mGetNetAntDataRunnable);
	}
	
	/**
	 * The row edited by the most recently opened dialog. The save handler reads it at click time,
	 * so opening another dialog redirects it.
	 */
	private StoveUiItem mCurrStoveUi = null;
	private OnCheckedChangeListener mUnitRadioGroupListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.c_radio) {  
				mAdp.setCelsiusDegree(true);
			} else if (checkedId == R.id.f_radio) {  
				mAdp.setCelsiusDegree(false);
			}
		}
	};
	/**
	 * 弹出参数设置Dialog
	 */
	private void showSetTempDialog(StoveUiItem stoveBeanUi, double currTemp) {
		// Thresholds are stored in Celsius. They are converted to Fahrenheit for display when that
		// unit is selected and converted back on save.
		if (stoveBeanUi == null || stoveBeanUi.getStoveBean() == null) {
			return;
		}
		this.mCurrStoveUi = stoveBeanUi;
		Builder builder = new Builder(this);
		View layoutView = this.getLayoutInflater().inflate(R.layout.set_temp_dialog, null);
		final AlertDialog diglog = builder.create();
		final EditText customBoilTempET = (EditText)layoutView.findViewById(R.id.custom_temp_edit_text);
		RadioButton currTempRB = (RadioButton)layoutView.findViewById(R.id.curr_temp_radio);
		final RadioButton currCustonRB = (RadioButton)layoutView.findViewById(R.id.custom_temp_radio);
		final EditText customCriTempET = (EditText)layoutView.findViewById(R.id.custom_cri_temp_edit_text);
		TextView tempTV1 = (TextView)layoutView.findViewById(R.id.text_view_temp_1);
		TextView tempTV2 = (TextView)layoutView.findViewById(R.id.text_view_temp_2);
		TextView currBoilTempTV = (TextView)layoutView.findViewById(R.id.curr_temp_text_view);
		if (this.mAdp.isCelsiusDegree()) {
			customBoilTempET.setText(Util.getPointAfterTwoDataStr(this.mCurrStoveUi.getStoveBean().getBoilTemperature()));
		} else {
			double tempF = com.lornelix.reditemp.Util.temperatureC2F(this.mCurrStoveUi.getStoveBean().getBoilTemperature());
			customBoilTempET.setText(Util.getPointAfterTwoDataStr(tempF));
			tempTV1.setText(" °F");
			tempTV2.setText(" °F");
		}
		// Any edit of the boil field selects the custom option, so typed values are not silently
		// replaced by the current reading.
		customBoilTempET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				currCustonRB.setChecked(true);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		if (this.mAdp.isCelsiusDegree()) {
			customCriTempET.setText(Util.getPointAfterTwoDataStr(mCurrStoveUi.getStoveBean().getCriticalTemperture()));
			currBoilTempTV.setText(Util.getPointAfterTwoDataStr(currTemp) + " °C");
		} else {
			double tempF = com.lornelix.reditemp.Util.temperatureC2F(this.mCurrStoveUi.getStoveBean().getCriticalTemperture());
			customCriTempET.setText(Util.getPointAfterTwoDataStr(tempF));
			tempF = com.lornelix.reditemp.Util.temperatureC2F(currTemp);
			currBoilTempTV.setText(Util.getPointAfterTwoDataStr(tempF) + " °F");
		}
		// Custom is preselected, so the current reading becomes the boil threshold only if the
		// user picks that option.
		currCustonRB.setChecked(true);
		
		TextView rightBtn = (TextView)layoutView.findViewById(R.id.dialog_right_btn);
		// Each button carries the dialog in its tag, and its handler reads it back to dismiss it.
		rightBtn.setTag(diglog);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog diglog = (AlertDialog)v.getTag();
				diglog.dismiss();
			}
		});
		TextView leftBtn = (TextView)layoutView.findViewById(R.id.dialog_left_btn);
		leftBtn.setTag(diglog);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog diglog = (AlertDialog)v.getTag();
				boolean isUseCustom = currCustonRB.isChecked();
				double criTemp = Util.parseDoubleByString(customCriTempET.getText().toString());
				double boilTemp = Util.parseDoubleByString(customBoilTempET.getText().toString());
				// Entered values are converted back to Celsius before they are compared and
				// stored.
				if ((!MainActivity.this.mAdp.isCelsiusDegree())) {
					criTemp = com.lornelix.reditemp.Util.temperatureF2C(criTemp);
					boilTemp = com.lornelix.reditemp.Util.temperatureF2C(boilTemp);
				}
				// currTemp is the Celsius reading captured when the dialog opened, not a newer
				// one.
				if (!isUseCustom) {
					// 如果没有选择自定义沸腾温度，那么就用当前温度为沸腾温度
					boilTemp = currTemp;
				}
				// For example, boil 100 with critical 100 is rejected with a toast and the dialog
				// stays open, since the critical value must be strictly greater.
				if (criTemp <= boilTemp) {
					showToast("Critical temperature must be greater than boilling temperature!");
					return;
				}
				mCurrStoveUi.getStoveBean().setBoilTemperature(boilTemp);
				mCurrStoveUi.getStoveBean().setCriticalTemperture(criTemp);
				diglog.dismiss();
				
				// Re-checks at once with the new thresholds, so alerts open or close without
				// waiting for the next reading. The stove is then saved keyed by its device
				// number.
				updateStoveList();
				checkStoveTemp(mCurrStoveUi, currTemp);
				
				saveObjToDatabase(mCurrStoveUi.getStoveBean(), mCurrStoveUi.getStoveBean().getDeviceNum(), null);
			}
		});
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
	}
	
	/**
	 * Sorts a reading into three bands. With boil 100 and critical 120, a reading of 125 opens the
	 * critical screen once. A reading of 105 closes it and opens the boiling screen once, unless a
	 * snooze time is still ahead. A reading of 90 closes both. The flags stop a screen from being
	 * started again on every reading.
	 */
	private void checkStoveTemp(StoveUiItem stoveBeanUi, double currTemp) {
		if (stoveBeanUi == null || stoveBeanUi.getStoveBean() == null) {
			return;
		}
		StoveBean stoveBean = stoveBeanUi.getStoveBean();
		long currlTimestamp = System.currentTimeMillis();
		if (currTemp >= stoveBean.getCriticalTemperture()) {
			if (!stoveBeanUi.isShowCriticalAlert()) {
				showCriticalAlert(stoveBean);
				stoveBeanUi.setShowCriticalAlert(true);
			}
		} else if (currTemp >= stoveBean.getBoilTemperature() && currTemp < stoveBean.getCriticalTemperture()) {
			stoveBeanUi.setShowCriticalAlert(false);
			closeCriticalAlert(stoveBean);
			if (!stoveBeanUi.isShowBoilAlert() && currlTimestamp > stoveBeanUi.getBoilingAlertShowTimestamp()) {
				stoveBeanUi.setShowBoilAlert(true);
				showBoilingAlert(stoveBean);
			}
		} else {
			// Stamping now ends any snooze, so the next time the boil band is reached the boiling
			// alert can show at once.
			stoveBeanUi.setBoilingAlertShowTimestamp(System.currentTimeMillis());
			stoveBeanUi.setShowBoilAlert(false);
			closeBoilingAlert(stoveBean);
			
			stoveBeanUi.setShowCriticalAlert(false);
			closeCriticalAlert(stoveBean);
		}
	}
	
	private void checkAlertAlarmOrVibrator() {
		for (StoveUiItem uiItem:mUiList) {
			if (uiItem.getStoveBean() == null) {
				continue;
			}
			if (uiItem.getTempValue() >= uiItem.getStoveBean().getCriticalTemperture()) {
			}
			if (uiItem.getTempValue() >= uiItem.getStoveBean().getBoilTemperature()) {
			}
			
		}
	}

	private void showBoilingAlert(StoveBean stoveBean) {
		// Started for a result so that the snooze choice comes back to onActivityResult.
		Intent intent = new Intent(this, BoilingAlertActivity.class);
		intent.putExtra("device_num", stoveBean.getDeviceNum());
		startActivityForResult(intent, ACT_REQ_BOILING_ALERT);
	}
	private void closeBoilingAlert(StoveBean stoveBean) {
		// Closing goes by broadcast with the device number, leaving the alert screen to match it
		// against the stove it shows.
		Intent intent = new Intent();
		intent.setAction(BoilingAlertActivity.BROADCAT_CONTROL_BOILING_ALERT_ACTION);
		intent.putExtra("device_num", stoveBean.getDeviceNum());
		intent.putExtra("is_close_alert", true);
		sendBroadcast(intent);
	}
	
	private void showCriticalAlert(StoveBean stoveBean) {
		Intent intent = new Intent(this, CriticalAlertActivity.class);
		intent.putExtra("device_num", stoveBean.getDeviceNum());
		intent.putExtra("device_name", stoveBean.getDeviceNum());
		startActivity(intent);
	}
	
	private void closeCriticalAlert(StoveBean stoveBean) {
		Intent intent = new Intent();
		intent.setAction(CriticalAlertActivity.BROADCAT_CONTROL_CRITICAL_ALERT_ACTION);
		intent.putExtra("device_num", stoveBean.getDeviceNum());
		intent.putExtra("is_close_alert", true);
		sendBroadcast(intent);
	}
	
	private Uri getSystemDefultRingtoneUri() {  
        return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);  
    }  
	
	/**
	 * Returns early while a player is still playing, so repeated calls do not stack sounds.
	 * Looping keeps it ringing until stopPlayAlarm.
	 */
	private void startPalyAlarm() {
    	if (mMediaPlayer != null) {
    		if (mMediaPlayer.isPlaying()) {
    			return;
    		} else {
    			mMediaPlayer.stop();
    		}
    	}
        mMediaPlayer = MediaPlayer.create(this, getSystemDefultRingtoneUri());  
        mMediaPlayer.setLooping(true);
        try {
            mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.start();
	}
	
	private void stopPlayAlarm() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
	}
	
	/**
	 * 从返回的数据中解析电量并显示
	 * @param data
	 */
	private void parsePowerAndShow(NetAntData data) {
		// The battery field must decode to exactly one byte; other lengths are ignored. Masking
		// with 0xFF reads it unsigned, so byte 0xC8 gives 200 rather than -56.
		if (data != null && data.getEHubBatt() != null) {
			byte[] tmpb = DataUtil.getBytesByHexString(data.getEHubBatt());
			if (tmpb != null && tmpb.length == 1) {
				this.mPower = tmpb[0] & 0xFF;
				this.updatePowerIcon();
			}
		}
	}
	
	/**
	 * Picks the icon by tens. For example, 47 gives index 4, which is battery_40, and any value of
	 * 100 or more gives battery_100. Because mPower comes from an unsigned byte, the index range
	 * check always passes for values below 100.
	 */
	public void updatePowerIcon() {
		int powerIconId = R.drawable.battery_0;
		if (this.mPower >= 100) {
			powerIconId = R.drawable.battery_100;
		} else {
			int[] icons = {R.drawable.battery_0, R.drawable.battery_10, R.drawable.battery_20, R.drawable.battery_30,
					R.drawable.battery_40, R.drawable.battery_50, R.drawable.battery_60, R.drawable.battery_70, 
					R.drawable.battery_80, R.drawable.battery_90};
			int index = this.mPower / 10;
			if (index >= 0 && index <= 9) {
				powerIconId = icons[index];
			}
		}
		this.mPowerIM.setImageResource(powerIconId);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For each listed device number, the matching row's boiling alert is held back until now
		// plus the snooze. For example, 300 seconds gives a time 300,000 ms ahead. The 1000L
		// literal makes this long arithmetic, and a zero or missing snooze leaves rows unchanged.
		if (requestCode == ACT_REQ_BOILING_ALERT) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String[] deviceNumList = data.getStringArrayExtra("device_num_list");
					int snoozeSecs = data.getIntExtra("snooze_second", 0);
					for (String deviceNum:deviceNumList) {
						if (deviceNum != null && !deviceNum.equals("") && snoozeSecs > 0) {
							long currTimestamp = System.currentTimeMillis();
							StoveBean stoveBean = getStoveBean(deviceNum);
							if (stoveBean != null) {
								StoveUiItem uiItem = getStoveUiItem(stoveBean);
								if (uiItem != null) {
									uiItem.setBoilingAlertShowTimestamp((snoozeSecs * 1000L) + currTimestamp);
									uiItem.setShowBoilAlert(false);
								}
							}
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shows the list when at least one stove is live; otherwise it hides the list and shows the
	 * waiting text.
	 */
	private void updateStoveList() {
		View waitTV = findViewById(R.id.wait_text_view);
		if (mUiList.size() > 0) {
			mStoveLV.setVisibility(View.VISIBLE);
			waitTV.setVisibility(View.GONE);
			mAdp.notifyDataSetChanged();
		} else {
			mStoveLV.setVisibility(View.GONE);
			waitTV.setVisibility(View.VISIBLE);
		}
	}
}
