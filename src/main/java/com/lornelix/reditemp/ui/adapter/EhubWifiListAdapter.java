package com.lornelix.reditemp.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.solrador.eycite.R;

import java.util.ArrayList;

/**
 * Rows of the eHub access points found by a scan, one SSID each.
 */
public class EhubWifiListAdapter extends WifiListAdapter {
	public EhubWifiListAdapter(Context context, ArrayList<ScanResult> list) {
		// The rows are the same as in WifiListAdapter, so this layout must also contain
		// name_text_view.
		super(context, list, R.layout.ehub_wifi_list_item);
	}
}
