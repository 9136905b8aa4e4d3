/*
 * Alert panel for a single device. On creation it saves the music stream volume, raises it to the
 * app's sound volume, sizes the window as a floating panel and starts the default ringtone on
 * loop. A broadcast naming the same device with is_close_alert true finishes it. onStop stops the
 * sound and restores the saved volume, and onDestroy releases the player and unregisters the
 * receiver.
 */
package com.lornelix.reditemp.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.solrador.eycite.R;

import java.io.IOException;

public class CriticalAlertActivity extends AppBaseActivity {
	private static final String TAG = CriticalAlertActivity.class.getSimpleName();
	public static final String BROADCAT_CONTROL_CRITICAL_ALERT_ACTION = "com.lornelix.reditemp.control.critical.action";
	/**
	 * Device number from the starting intent; the receiver compares broadcasts against it, so a
	 * null here means no broadcast ever matches.
	 */
	private String mDeviceNum = "";
	private String mDeviceName = "";
	private MediaPlayer mMediaPlayer; 
	private AudioManager audiomanage;
	/**
	 * Music stream volume from before the alert, put back by stopPlayAlarm.
	 */
	private int mCurrVolume = 0;
	
	private ControlReceiver mBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDeviceNum = getIntent().getStringExtra("device_num");
		mDeviceName = getIntent().getStringExtra("device_name");
		
		setContentView(R.layout.activity_critical_alert);
		
		audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mCurrVolume = audiomanage.getStreamVolume (AudioManager.STREAM_MUSIC);
		// Flag 0 changes the volume without showing the system volume UI or playing a sound.
		audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, mApp.getSoundVolume(), 0);
		
		getWindowManager();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Same panel as the boiling alert, 90% wide and 70% high, starting 20% down and centred
        // horizontally; on 1080x1920 it is 972 by 1344 at x 54, y 384.
        params.height = (int) (mDisplayMetrics.heightPixels * 0.7);
        params.width = (int) (mDisplayMetrics.widthPixels * 0.9);
        params.y = (int) (mDisplayMetrics.heightPixels * 0.2);
        params.x = (mDisplayMetrics.widthPixels - params.width) / 2;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
        
        initViews();
        
        registerRunReceiver();
        
        startPalyAlarm();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterRunReceiver();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// Leaving the foreground silences the alarm and restores the volume, but the panel stays
		// open until finished.
		stopPlayAlarm();
}
	
	private void initViews() {
	}
	
	private void registerRunReceiver() {
		mBroadcastReceiver = new ControlReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAT_CONTROL_CRITICAL_ALERT_ACTION);
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	private void unregisterRunReceiver() {
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}

	private class ControlReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				String deviceNum = intent.getStringExtra("device_num");
				
				if (deviceNum != null && !deviceNum.equals("")) {
					// Each panel closes only for its own device number; broadcasts for other
					// devices leave it running.
					if (deviceNum.equals(mDeviceNum) && action.equals(BROADCAT_CONTROL_CRITICAL_ALERT_ACTION)) {
						boolean isClose = intent.getBooleanExtra("is_close_alert", false);
						if (isClose) {
							finish();
						}
					}
				}
			}
		}
	}
	
	private void startPalyAlarm() {
		// Any player left from an earlier start is stopped before being replaced.
		if(mMediaPlayer != null){  
			mMediaPlayer.stop(); 
		}
		
	    mMediaPlayer = MediaPlayer.create(this, getSystemDefultRingtoneUri()); 
	    // No default ringtone, or one that cannot be opened, leaves the panel silent.
	    if (mMediaPlayer == null) {
	        return;
	    }
	    // Looping keeps the ringtone going until stopPlayAlarm or onDestroy.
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
		audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrVolume, 0); 
	}
	
	private Uri getSystemDefultRingtoneUri() {
	    return RingtoneManager.getActualDefaultRingtoneUri(this,
	            RingtoneManager.TYPE_RINGTONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
