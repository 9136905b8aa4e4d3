/*
 * Adapter binding each StoveUiItem to a layout_stove_item row. The list is held by reference, so
 * the caller changes it and then calls notifyDataSetChanged. getView reuses a recycled row when
 * one is offered, shows the bean's device number, formats the temperature with two decimals in the
 * chosen unit, and sets both icons from the item.
 */
package com.lornelix.reditemp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelix.android.util.Util;
import com.lornelix.reditemp.bean.StoveUiItem;
import com.solrador.eycite.R;

import java.util.ArrayList;

/**
 * Rows of the stoves in sight: device number, temperature in °C or °F, stove and battery icons.
 */
public class StoveListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<StoveUiItem> mList;
	/**
	 * Starts true, so rows show °C until setCelsiusDegree(false) is called.
	 */
	private boolean mIsCelsiusDegree = true;

	public StoveListAdapter(Context context, ArrayList<StoveUiItem> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	public boolean isCelsiusDegree() {
		return mIsCelsiusDegree;
	}

	/**
	 * Temperatures are held in °C; false shows them in °F. The rows are redrawn at once.
	 */
	public void setCelsiusDegree(boolean isCelsiusDegree) {
		mIsCelsiusDegree = isCelsiusDegree;
		notifyDataSetChanged();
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
		// The position serves as the id, so ids shift when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given, passing parent with false to take its
		// layout params without attaching.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_stove_item, parent, false);
		}
		StoveUiItem item = mList.get(position);
		TextView nameTV = (TextView) convertView.findViewById(R.id.name_text_view);
		TextView valueTV = (TextView) convertView.findViewById(R.id.text_view_value);
		ImageView stoveIV = (ImageView) convertView.findViewById(R.id.image_view_stove);
		ImageView powerIV = (ImageView) convertView.findViewById(R.id.image_view_power);
		nameTV.setText(item.getStoveBean().getDeviceNum());
		if (mIsCelsiusDegree) {
			valueTV.setText(Util.getPointAfterTwoDataStr(item.getTempValue()) + " °C");
		} else {
			// The held °C value is converted only for display and never written back to the item.
			double tempF = com.lornelix.reditemp.Util.temperatureC2F(item.getTempValue());
			valueTV.setText(Util.getPointAfterTwoDataStr(tempF) + " °F");
		}
		stoveIV.setImageResource(item.getStoveIcon());
		powerIV.setImageResource(item.getPowerIcon());
		return convertView;
	}
}
