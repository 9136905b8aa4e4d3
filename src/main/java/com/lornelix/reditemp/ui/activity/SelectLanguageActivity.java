/*
 * Lets the user pick one of three locale codes, stores it with mApp.setLangAtr, and moves to the
 * next screen. The act_is_back extra decides the route. When it is true, the screen goes to
 * SelectConnectActivity and finishes itself. Otherwise it opens UserAcceptActivity until
 * mApp.userIsAccept() reports true, and SelectConnectActivity after that.
 */
package com.lornelix.reditemp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solrador.eycite.R;

public class SelectLanguageActivity extends AppBaseActivity {
	private static final String TAG = SelectLanguageActivity.class
			.getSimpleName();
	private boolean mIsBack = false;
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_view_english:
				mApp.setLangAtr("en_US");
				gotoNextAct();
				break;
			case R.id.text_view_spanish:
				mApp.setLangAtr("es_ES");
				gotoNextAct();
				break;
			case R.id.text_view_portuguese:
				mApp.setLangAtr("pt_PT");
				gotoNextAct();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_lang);
		// Keeps false when the extra is absent; SettingActivity passes true.
		mIsBack = getIntent().getBooleanExtra("act_is_back", mIsBack);
		if (!mIsBack) {
			// persistentActivity runs once on either route: here at creation on the first-run
			// route, and in gotoNextAct at selection on the back route.
			mApp.persistentActivity(SelectLanguageActivity.class);
		}
		initViews();
	}

	private void initViews() {
		initCommonTitle(false);
		TextView tv = (TextView) findViewById(R.id.text_view_english);
		tv.setOnClickListener(mClickListener);
		tv = (TextView) findViewById(R.id.text_view_spanish);
		tv.setOnClickListener(mClickListener);
		tv = (TextView) findViewById(R.id.text_view_portuguese);
		tv.setOnClickListener(mClickListener);
	}

	/**
	 * Only the back route calls finish(); the other two routes leave this screen on the back
	 * stack.
	 */
	private void gotoNextAct() {
		Intent intent;
		if (mIsBack) {
			mApp.persistentActivity(SelectLanguageActivity.class);
			intent = new Intent(this, SelectConnectActivity.class);
			startActivity(intent);
			finish();
		} else if (!mApp.userIsAccept()) {
			intent = new Intent(this, UserAcceptActivity.class);
			startActivity(intent);
		} else {
			intent = new Intent(this, SelectConnectActivity.class);
			startActivity(intent);
		}
	}
}
