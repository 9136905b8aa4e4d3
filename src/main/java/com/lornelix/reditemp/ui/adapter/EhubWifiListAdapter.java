package com.lornelix.reditemp.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrador.eycite.R;

import java.util.ArrayList;

/**
 * Rows of the eHub access points found by a scan, one SSID each.
 */
public class EhubWifiListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ScanResult> mList;

	public EhubWifiListAdapter(Context context, ArrayList<ScanResult> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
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
			convertView = mInflater.inflate(R.layout.ehub_wifi_list_item, parent, false);
		}
		TextView nameTV = (TextView) convertView.findViewById(R.id.name_text_view);
		nameTV.setText(mList.get(position).SSID);
		return convertView;
	}
}
