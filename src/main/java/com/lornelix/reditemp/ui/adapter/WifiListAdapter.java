package com.lornelix.reditemp.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrador.eycite.R;

import java.util.ArrayList;

/**
 * Rows of a Wi-Fi scan: the SSID and a signal icon with more bars for a stronger signal.
 */
public class WifiListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ScanResult> mList;
	private int mLayoutId;

	public WifiListAdapter(Context context, ArrayList<ScanResult> list) {
		this(context, list, R.layout.wifi_list_item);
	}

	/** Rows from the given layout; a layout without image_view_wifi shows the SSID only. */
	protected WifiListAdapter(Context context, ArrayList<ScanResult> list, int layoutId) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, parent, false);
		}
		ScanResult result = mList.get(position);
		TextView nameTV = (TextView) convertView.findViewById(R.id.name_text_view);
		ImageView wifiIV = (ImageView) convertView.findViewById(R.id.image_view_wifi);
		nameTV.setText(result.SSID);
		if (wifiIV == null) {
			return convertView;
		}
		// Above -50 dBm shows 3 bars, -50 to -70 shows 2, -70 to -90 shows 1, weaker shows 0.
		int icon;
		if (result.level > -50) {
			icon = R.drawable.ic_rssi_3_bar;
		} else if (result.level > -70) {
			icon = R.drawable.ic_rssi_2_bar;
		} else if (result.level > -90) {
			icon = R.drawable.ic_rssi_1_bar;
		} else {
			icon = R.drawable.ic_rssi_0_bar;
		}
		wifiIV.setImageResource(icon);
		return convertView;
	}
}
