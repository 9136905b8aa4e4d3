/*
 * Asks a remote HTTP service for an app's latest release and reports the result to a listener on
 * the activity's UI thread. startCheckAppUpdate stores the app id, token and listener in fields,
 * then checkAppUpdateInfo checks connectivity through NetUtil and, when offline, posts a null
 * result at once. Otherwise a background thread sends a blocking GET through HttpUtil.sendByGet
 * and posts back to the UI thread. There Gson parses the JSON into the private response bean,
 * which is copied field by field into an AppUpdateBean.
 */
package com.lornelix.versioncheck;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.lornelix.versioncheck.bean.AppUpdateBean;
import com.lornelix.versioncheck.util.HttpUtil;
import com.lornelix.versioncheck.util.NetUtil;

public class FirImAppVersionCheck {

	private static final String TAG = FirImAppVersionCheck.class
			.getSimpleName();
	/**
	 * Serves as the Context for the connectivity check and as the target for runOnUiThread, so
	 * every callback runs on its UI thread.
	 */
	private Activity mAct = null;

	private final static String FIR_HOST = "https://api.fir.im";
	private String mAppId = "";
	private String mApiToken = "";

	/**
	 * Called once per check, with null when there is no network or the body did not parse into a
	 * bean.
	 */
	private AppVersionCheckListener mCheckListener = null;

	public FirImAppVersionCheck(Activity act) {
		mAct = act;
	}

	public void startCheckAppUpdate(String appId, String apiToken,
			AppVersionCheckListener listener) {

		mAppId = appId;
		mApiToken = apiToken;
		mCheckListener = listener;

		checkAppUpdateInfo();
	}

	private void checkAppUpdateInfo() {

		if (!NetUtil.isNetworkAvailable(mAct)) {
			// The offline result is still posted rather than called directly, so listeners see the
			// same thread in every case.
			mAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mCheckListener != null) {
						mCheckListener.appVersionCheckCallback(null);
					}
				}

			});
			return;
		}

		new Thread() {

			@Override
			public void run() {
				// For appId "abc" and token "t" this builds FIR_HOST +
				// "/apps/latest/abc?api_token=t"; neither value is URL-encoded.
				String url = FIR_HOST + "/apps/latest/" + mAppId + "?"
						+ "api_token=" + mApiToken;
				// Blocks up to HttpUtil's connect and read timeouts, and returns "" on any failure
				// instead of throwing.
				final String result = HttpUtil.sendByGet(url);
				super.run();
				if (mAct != null) {
					mAct.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Log.d(TAG, "Fir App check ret =" + result);
							VersionCheckRsopBean retBean = null;
							AppUpdateBean rsAppUpdateBean = null;
							try {
								Gson gson = new Gson();
								// An empty body from a failed request makes Gson return null, so
								// the listener gets null.
								retBean = gson.fromJson(result, VersionCheckRsopBean.class);
								if (retBean != null) {

									rsAppUpdateBean = new AppUpdateBean();
									rsAppUpdateBean.setName(retBean.getName());
									rsAppUpdateBean.setUpdateInfo(retBean.getChangelog());
									rsAppUpdateBean.setUrl(retBean.getInstall_url());
									rsAppUpdateBean.setVersionStr(retBean.getVersionShort());
									// If the version is not an integer, parseInt throws after the
									// other fields are set, and the listener still receives the
									// bean without its version set.
									rsAppUpdateBean.setVersion(Integer.parseInt(retBean.getVersion()));
								}

							} catch (Exception ex) {

							}
							if (mCheckListener != null) {
								mCheckListener.appVersionCheckCallback(rsAppUpdateBean);
							}
						}

					});
				}

			}
		}.start();

	}

	public interface AppVersionCheckListener {

		void appVersionCheckCallback(AppUpdateBean appUpdateBean);
	}

	/**
	 * <pre>
	 * <ul>
	 *         功能：
	 *         <li>返回数据Json</li>
	 *         <li>public string name { get;set;}  // 名称</li>
	 *         <li>public string version{ get;set;}  // 版本号</li>
	 *         <li>public string changelog{ get; set; }  // 更新内容</li>
	 *         <li>public string versionShort{ get; set; }  // 版本名</li>
	 *         <li>public string install_url { get; set; } // 下载地址</li>
	 * </ul>
	 * </pre>
	 */

	private class VersionCheckRsopBean {
		/**
		 * Gson fills these by matching the JSON keys to field names, which is why install_url
		 * keeps its underscore.
		 */
		private String name = "";
		private String version = "";
		private String changelog = "";
		private String versionShort = "";
		private String install_url = "";
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		public String getChangelog() {
			return changelog;
		}
		public void setChangelog(String changelog) {
			this.changelog = changelog;
		}
		public String getVersionShort() {
			return versionShort;
		}
		public void setVersionShort(String versionShort) {
			this.versionShort = versionShort;
		}
		public String getInstall_url() {
			return install_url;
		}
		public void setInstall_url(String install_url) {
			this.install_url = install_url;
		}
		
		
	}
}
