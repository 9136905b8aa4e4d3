/*
 * Shows the app version and runs an online update check when the updates row is tapped. onCreate
 * builds the checker before initViews, so clicks can use it. startAppVersionCheck hands the
 * checker a callback and shows a loading dialog. The callback hides that dialog and either passes
 * the result to UpdateManager or shows a failure toast.
 */
package com.lornelix.reditemp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelix.android.util.AppUtil;
import com.lornelix.versioncheck.FirImAppVersionCheck;
import com.lornelix.versioncheck.UpdateManager;
import com.lornelix.versioncheck.bean.AppUpdateBean;
import com.solrador.eycite.R;

/**
 * Application version for activity
 */
public class VersionActivity extends AppBaseActivity implements View.OnClickListener {
	private static final String TAG = VersionActivity.class.getSimpleName();

	// Get Update information for fir.im
	private FirImAppVersionCheck mAppVersionCheck = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.version_activity);
		
		mAppVersionCheck = new FirImAppVersionCheck(this);
		
		initViews();
		
	}
	
	private void initViews() {
		initCommonTitle(true, this.getString(R.string.string24));
		LinearLayout lay = (LinearLayout) findViewById(R.id.text_view_back);
		lay.setOnClickListener(this);
		
		TextView tv = (TextView) findViewById(R.id.text_view_version);
		// The label is string25, one space, then the version returned by AppUtil.
		tv.setText(this.getString(R.string.string25) + " " + AppUtil.getVersion(this));

		LinearLayout ly = (LinearLayout) findViewById(R.id.legal_layout);
		ly.setOnClickListener(this);

		LinearLayout ly1 = (LinearLayout) findViewById(R.id.updates_layout);
		ly1.setOnClickListener(this);
		
	}
	
	//实现onClick OnClickListener接口
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_view_back:
			this.finish();
			break;
		case R.id.updates_layout:
			startAppVersionCheck();
			break;
		}
	}

	/**
	 * start check version
	 */
	private void startAppVersionCheck() {
		mAppVersionCheck.startCheckAppUpdate("YOUR_FIR_IM_APP_ID", "YOUR_FIR_IM_API_TOKEN",
				new FirImAppVersionCheck.AppVersionCheckListener() {
					@Override
					public void appVersionCheckCallback(AppUpdateBean updateBean) {
						dismissLoadDialog();
						// A null result is treated as a failed check.
						if (updateBean != null) {
							UpdateManager updateManager = new UpdateManager(VersionActivity.this, updateBean);
							// When checkUpdate returns false, the user is only told the app is
							// current; a true result is left to UpdateManager.
							if (!updateManager.checkUpdate()) {
								VersionActivity.this.showToast("The latest version");
							}
						} else {
							VersionActivity.this.showToast("App version check failed!");
						}
					}
				});
		// Shown after the request is started; every callback path dismisses it first.
		showLoadDialog();
	}

}
