/*
 * Shown after a successful setup: it displays the SSID passed in the "ssid" extra and, on
 * creation, asks WifiManager to enable the saved network named by mApp.getNetWifiSsid, if
 * WifiAdmin finds a configuration for it. Next opens ComeinActivity with is_via_direct false,
 * finishes this screen and has mApp destroy SearchEhubWifiAct.
 */
package com.lornelix.reditemp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lornelix.reditemp.wifi.WifiAdmin;
import com.solrador.eycite.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class EhubNetSettingFinishAct extends AppBaseActivity {

	private static final String TAG = EhubNetSettingFinishAct.class.getSimpleName();
	
	@ViewInject(id = R.id.next_tv)
	private TextView next_tv;

	@ViewInject(id = R.id.ssid_tv)
	private TextView ssid_tv;
	
	private String mSSID = "";

	private WifiAdmin mWifiAdmin = null;
	private WifiManager mWifiManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ehub_net_setting_finish);

		// This is null when the extra is missing, and the label then shows no text.
		mSSID = getIntent().getStringExtra("ssid");
		
		initView();
		next_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(EhubNetSettingFinishAct.this,
						ComeinActivity.class);
						intent.putExtra("is_via_direct", false);
						startActivity(intent);
				finish();
				mApp.destoryActivity(SearchEhubWifiAct.class);
			}
		});
		
		ssid_tv.setText(mSSID);

		mWifiAdmin = new WifiAdmin(EhubNetSettingFinishAct.this);
		mWifiManager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		connectNetWifi();
	}
	
	private void connectNetWifi() {
		String ssid = mApp.getNetWifiSsid();
		Log.d(TAG, "connect net wifi:" + ssid);
		// When no configuration matches, nothing happens; otherwise true asks the system to
		// connect to that network and disable the other configured ones.
		WifiConfiguration config = mWifiAdmin.isExsits(ssid);
		if(config != null) {
			mWifiManager.enableNetwork(config.networkId, true);
		}
	}

	private void initView() {
		initCommonTitle(false);
	}

}
