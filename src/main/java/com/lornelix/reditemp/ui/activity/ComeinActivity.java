/*
 * Entry screen with a title bar, an enter button and a cancel area. Enter opens
 * MainViaDirectActivity when the starting intent's is_via_direct flag is true, otherwise
 * MainActivity, and cancel finishes this screen.
 */
package com.lornelix.reditemp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solrador.eycite.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class ComeinActivity extends AppBaseActivity {
	private static final String TAG = ComeinActivity.class.getSimpleName();
	@ViewInject(id = R.id.text_view_cancel)
	private LinearLayout mCloseTV;
	/**
	 * Stays false when the extra is absent, because the current value is passed as
	 * getBooleanExtra's default.
	 */
	private boolean mIsViaDirect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comein);
		mIsViaDirect = getIntent().getBooleanExtra("is_via_direct", mIsViaDirect);
		initViews();
	}
	
	private void initViews() {
		initCommonTitle(false);
		
		Button btn = (Button) findViewById(R.id.btn_comein);
		btn.setOnClickListener(mClickListener);
		mCloseTV.setOnClickListener(mClickListener);
	}
	
	/**
	 * Assigned as a field initializer, so it is set before onCreate calls initViews. Entering
	 * leaves this screen on the back stack; only cancel finishes it.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch(v.getId()) {
			case R.id.btn_comein:
				if (mIsViaDirect) {
					intent = new Intent(ComeinActivity.this, MainViaDirectActivity.class);
				} else {
					intent = new Intent(ComeinActivity.this, MainActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.text_view_cancel:
				ComeinActivity.this.finish();
				break;
			}
		}
	};

}
