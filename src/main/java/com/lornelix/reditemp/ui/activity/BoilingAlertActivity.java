/*
 * Alert panel for one or more stoves that plays the chosen alarm sound and vibrates while in
 * front, then hands the list of alerting device numbers back to its caller. Device numbers arrive
 * in the starting intent and in later intents through onNewIntent. A broadcast carrying
 * is_close_alert removes a device, and the panel closes when none remain. Snooze and dismiss both
 * finish with RESULT_OK, returning the device list and a seconds value under snooze_second.
 */
package com.lornelix.reditemp.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lornelix.reditemp.tool.MediaPlayerManager;
import com.solrador.eycite.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class BoilingAlertActivity extends AppBaseActivity {
	private static final String TAG = BoilingAlertActivity.class.getSimpleName();
	/**
	 * Broadcast action the ControlReceiver listens for; senders put the device number in
	 * device_num and true in is_close_alert to clear that device.
	 */
	public static final String BROADCAT_CONTROL_BOILING_ALERT_ACTION = "com.lornelix.reditemp.control.boiling.action";
	private static final int DISMISS_SECOND = 100000000;
	/**
	 * Seconds returned by the snooze button; dismiss returns DISMISS_SECOND under the same
	 * snooze_second key.
	 */
	private static final int SNOOZE_SECOND = 120;
	
	@ViewInject(id = R.id.text_view_dismiss)
	private TextView mDismissTV;
	@ViewInject(id = R.id.text_view_snooze)
	private TextView mSnoozeTV;
	private AudioManager audiomanage;
	private int mCurrVolume = 0;
	
	private Vibrator mVibrator;
	private MediaPlayerManager mMediaPlayManager;
	private ControlReceiver mBroadcastReceiver;
	/**
	 * Device numbers this panel alerts for, in arrival order; duplicates are kept, and the close
	 * broadcast removes every copy.
	 */
	private ArrayList<String> mDeviceNumList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get device number
		String deviceNum = getIntent().getStringExtra("device_num");
		// Null or empty numbers are skipped, so the list may start empty.
		if (deviceNum != null && !deviceNum.equals("")) {
			mDeviceNumList.add(deviceNum);
		}
		
		audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		mMediaPlayManager = MediaPlayerManager.getInstances(this);

		setContentView(R.layout.activity_boiling);
        
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        // Change the size of panel
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The panel is 90% of the screen wide and 70% high, starts 20% down and is centred
        // horizontally; on a 1080x1920 screen that gives width 972, height 1344, y 384 and x
        // (1080-972)/2 = 54.
        params.height = (int) (mDisplayMetrics.heightPixels * 0.7);
        params.width = (int) (mDisplayMetrics.widthPixels * 0.9);
        params.y = (int) (mDisplayMetrics.heightPixels * 0.2);
        params.x = (mDisplayMetrics.widthPixels - params.width) / 2;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
        
        initViews();
        
        registerRunReceiver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Sound and vibration run only while the panel is resumed and stop in onPause, so they
		// halt whenever another screen covers it.
		startPalyAlarm();
		startVibrator();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		stopPlayAlarm();
		stopVibrator();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Log.d(TAG, "onNewIntent");
		
		// A number delivered here is appended under the same null-or-empty rule as in onCreate.
		String deviceNum = intent.getStringExtra("device_num");
		Log.d(TAG, "new device number=" + deviceNum);
		if (deviceNum != null && !deviceNum.equals("")) {
			mDeviceNumList.add(deviceNum);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterRunReceiver();
	}

	/**
	 * Copies the list into an array so it can go into the result intent as a string array extra.
	 */
	private String[] getDevices() {
		int len = mDeviceNumList.size();
		String[] ret = new String[len];
		for (int i = 0; i < len; i++) {
			ret[i] = mDeviceNumList.get(i);
		}
		return ret;
	}
	
	private void initViews() {
        mSnoozeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result carries every device number still listed plus SNOOZE_SECOND, then the
				// panel closes.
				Intent intent = new Intent();
				intent.putExtra("device_num_list", getDevices());
				intent.putExtra("snooze_second", SNOOZE_SECOND);
				setResult(RESULT_OK, intent);
				finish();
			}
        });
        
        mDismissTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("device_num_list", getDevices());
				intent.putExtra("snooze_second", DISMISS_SECOND);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void registerRunReceiver() {
		mBroadcastReceiver = new ControlReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAT_CONTROL_BOILING_ALERT_ACTION);
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	private void unregisterRunReceiver() {
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}
	
	private void startPalyAlarm() {
		List<Integer> mResIds = new ArrayList<Integer>();
		int[] sounds = new int[] {R.raw.sound0, R.raw.sound1, R.raw.sound2, R.raw.sound3};
		int soundId = mApp.getSoundId();
		// A soundId from 0 to 3 picks sound0 to sound3; any other value hands an empty list to the
		// player manager.
		if (soundId >= 0 && soundId < 4) {
			mResIds.add(sounds[soundId]);
		}
		mMediaPlayManager.setSoundResources(mResIds);
		mMediaPlayManager.startPlay();
	}
	
	private void stopPlayAlarm() {
		mMediaPlayManager.stopMediaPlayer();
	}
	
	private Uri getSystemDefultRingtoneUri() {
	    return RingtoneManager.getActualDefaultRingtoneUri(this,
	            RingtoneManager.TYPE_RINGTONE);
	}
	
	private void startVibrator() {
		//设置重复vibrator;
        long[] pattern = {100, 400, 100, 400 };
        mVibrator.vibrate(pattern, 2);
	}
	
	private void stopVibrator() {
		mVibrator.cancel(); 
	}
	
	/**
	 * Reacts only to intents with a non-empty device_num, the boiling action and is_close_alert
	 * true; all others are ignored.
	 */
	private class ControlReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				String deviceNum = intent.getStringExtra("device_num");
				
				if (deviceNum != null && !deviceNum.equals("")) {
					if (action.equals(BROADCAT_CONTROL_BOILING_ALERT_ACTION)) {
						boolean isClose = intent.getBooleanExtra("is_close_alert", false);
						if (isClose) { // disabled alarm
							int len = mDeviceNumList.size();
							// Walks backwards and removes by value, and each match removes the
							// first equal entry, so all copies go; with [A, B, A] and A, i=2
							// leaves [B, A], i=1 leaves [B], and i=0 keeps B.
							for (int i = len - 1; i >= 0; i--) {
								String tmp = mDeviceNumList.get(i);
								if (tmp.equals(deviceNum)) {
									mDeviceNumList.remove(tmp);
								}
							}
							// The panel closes once no stove it alerts for is left.
							if (mDeviceNumList.size() <= 0) {
								finish();
							}
						}
					}
				}
			}
		}
	}

}
