package com.lornelix.versioncheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lornelix.versioncheck.bean.AppUpdateBean;

/**
 * Compares a reported release with the installed one and offers the newer release.
 */
public class UpdateManager {
	private Activity mAct;
	private AppUpdateBean mUpdateBean;

	public UpdateManager(Activity act, AppUpdateBean updateBean) {
		mAct = act;
		mUpdateBean = updateBean;
	}

	/**
	 * Returns true, and shows the update prompt, when the reported version is above the installed
	 * versionCode; false otherwise.
	 */
	public boolean checkUpdate() {
		// Compares integer version codes, not version names: a reported 12 against an installed 11
		// shows the prompt.
		if (mUpdateBean.getVersion() > getVersionCode()) {
			showNoticeDialog();
			return true;
		}
		return false;
	}

	private int getVersionCode() {
		try {
			return mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the app cannot read its own package it counts as version 0, so any reported
			// version above 0 is offered.
			return 0;
		}
	}

	/**
	 * Update opens the install URL in the browser; Later just closes the prompt.
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(mAct.getString(R.string.soft_update_info) + "\n" + mUpdateBean.getUpdateInfo());
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the URL in whichever app handles it.
				mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUpdateBean.getUrl())));
			}
		});
		// With a null listener, the button only closes the dialog.
		builder.setNegativeButton(R.string.soft_update_later, null);
		builder.show();
	}
}
