/*
 * Base class for the app's screens. On create it stores the application object as RediApp and sets
 * its HTTP timeout to 10000, and it reports each resume and pause to the analytics agent. A single
 * tracked loading dialog is opened by showLoadDialog and cleared by dismissLoadDialog.
 * initCommonTitle wires the shared title bar with a settings menu and a back button.
 */
package com.lornelix.reditemp.ui.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelix.android.ui.SmartBaseActivity;
import com.lornelix.reditemp.RediApp;
import com.solrador.eycite.R;
import com.umeng.analytics.MobclickAgent;

public class AppBaseActivity extends SmartBaseActivity {
	protected RediApp mApp;
	/**
	 * Null means no dialog is tracked; showLoadDialog sets it and dismissLoadDialog clears it, so
	 * at most one is held at a time.
	 */
	protected LoadingDialog2 mLoadDig;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (RediApp) getApplication();
		mApp.setHttpTimeout(10000);
	}
	
	/**
	 * Shows a frameless loading dialog only while the isResumed flag is set and no dialog is
	 * tracked; otherwise the call is dropped.
	 */
	@Override
	public void showLoadDialog() {
		if (isResumed) {
			if (mLoadDig == null) {
				mLoadDig = new LoadingDialog2();
				mLoadDig.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
				mLoadDig.show(getFragmentManager(), "dialog");	
			}
		}
	}
	
	/**
	 * Takes the same path as showLoadDialog(), with the vertical padding handed to the dialog
	 * before it is shown.
	 */
	public void showLoadDialog(int yPadding) {
		if (isResumed) {
			if (mLoadDig == null) {
				mLoadDig = new LoadingDialog2();
				mLoadDig.setYPadding(yPadding);
				mLoadDig.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
				mLoadDig.show(getFragmentManager(), "dialog");	
			}
		}
	}
	
	@Override
	public void dismissLoadDialog() {
		// Dismissal works in any state, so a request that ends while the screen is paused or
		// stopped still closes the dialog; the state may already be saved then.
		if (mLoadDig != null) {
			mLoadDig.dismissAllowingStateLoss();
			mLoadDig = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	/**
	 * An empty title takes the image branch of the two-argument form, so the title bar shows its
	 * image instead of text.
	 */
	protected void initCommonTitle(boolean isBack) {
		initCommonTitle(isBack, "");
	}
	
	protected void initCommonTitle(boolean isBack, String titleStr) {
		ImageView backBtn = (ImageView) findViewById(R.id.title_back_button);
		Button menuBtn = (Button) findViewById(R.id.title_menu_button);
		TextView titleTV = (TextView) findViewById(R.id.title_text_view);
		ImageView titleIV = (ImageView) findViewById(R.id.title_view);
		
		// Layouts that lack any of the four title views skip all wiring silently.
		if (backBtn == null || menuBtn == null || titleTV == null || titleIV == null) {
			return;
		}
		
		// A null or empty titleStr hides the text view and shows the title image; any other string
		// shows the text and hides the image.
		if (titleStr != null && !titleStr.equals("")) {
			titleTV.setText(titleStr);
			titleIV.setVisibility(View.GONE);
		} else {
			titleTV.setVisibility(View.GONE);
			titleIV.setVisibility(View.VISIBLE);
		}
		
		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AppBaseActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Both listeners are set either way; isBack only picks the visible button, so true gives
		// back-to-finish and false gives the settings menu.
		if (isBack) {
			menuBtn.setVisibility(View.GONE);
			backBtn.setVisibility(View.VISIBLE);
		} else {
			menuBtn.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.GONE);
		}
	}



}
