/*
 * Splash screen that plays a loading GIF under the title bar, then opens SelectLanguageActivity
 * two seconds after creation and finishes itself.
 */
package com.lornelix.reditemp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ant.liao.GifView;
import com.solrador.eycite.R;

public class AppLoadingActivity extends AppBaseActivity {
	private static final String TAG = AppLoadingActivity.class.getSimpleName();
	
	private GifView mGif;
	/**
	 * Created with the activity on its main thread, so the delayed runnable runs on the UI thread;
	 * onDestroy clears every message it holds.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		
		// False shows the settings menu button rather than back.
		initCommonTitle(false);
		
		mGif = (GifView) findViewById(R.id.gif);
		mGif.setGifImage(R.drawable.loading_pinner);
		mGif.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		
		// The posted runnable is removed in onDestroy, so leaving by back within the 2 seconds
		// opens nothing.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(AppLoadingActivity.this, SelectLanguageActivity.class);
				startActivity(intent);
				finish();
			}
			
		}, 2000);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}
	

	

}
