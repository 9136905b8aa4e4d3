/*
 * Adapter showing each ScanResult's SSID in a row inflated from the layout the constructor chose,
 * wifi_list_item by default. Subclasses pass their own layout, which must contain name_text_view.
 * The scan list is kept by reference, so changes to it appear after notifyDataSetChanged.
 */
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
 * Rows of a Wi-Fi scan, one SSID each.
 */
public class WifiListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ScanResult> mList;
	private int mLayoutId;

	public WifiListAdapter(Context context, ArrayList<ScanResult> list) {
		this(context, list, R.layout.wifi_list_item);
	}

	/** Rows from the given layout, which holds name_text_view. */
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
		// Inflates only when no recycled row is offered. Attaching is left to the list, which is
		// why false is passed with parent.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, parent, false);
		}
		ScanResult result = mList.get(position);
		TextView nameTV = (TextView) convertView.findViewById(R.id.name_text_view);
		nameTV.setText(result.SSID);
		return convertView;
	}
}
