/*
 * Holds the display state of one stove (temperature, alert flags, battery progress and timestamps)
 * and turns it into drawable resource ids. The stove icon is animated by calling addIconIndex
 * repeatedly, which cycles a frame index whose range grows as the temperature approaches the
 * bean's boil temperature. The battery icon is picked in ten-percent steps from powerProgress.
 * Both icons fall back to their first image when no StoveBean is set.
 */
package com.lornelix.reditemp.bean;

import com.solrador.eycite.R;

public class StoveUiItem {
	private double tempValue;
	private StoveBean stoveBean;
	private boolean isShowBoilAlert = false;
	private boolean isShowCriticalAlert = false;
	private int iconIndex = 0;
	private long timestamp = 0;
	private int powerProgress = 0;
	private long boilingAlertShowTimestamp = 0;
	
	public double getTempValue() {
		return tempValue;
	}
	public void setTempValue(double tempValue) {
		this.tempValue = tempValue;
	}
	public StoveBean getStoveBean() {
		return stoveBean;
	}
	public void setStoveBean(StoveBean stoveBean) {
		this.stoveBean = stoveBean;
	}
	public boolean isShowBoilAlert() {
		return isShowBoilAlert;
	}
	public void setShowBoilAlert(boolean isShowBoilAlert) {
		this.isShowBoilAlert = isShowBoilAlert;
	}
	public boolean isShowCriticalAlert() {
		return isShowCriticalAlert;
	}
	public void setShowCriticalAlert(boolean isShowCriticalAlert) {
		this.isShowCriticalAlert = isShowCriticalAlert;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public int getPowerProgress() {
		return powerProgress;
	}
	public void setPowerProgress(int powerProgress) {
		this.powerProgress = powerProgress;
	}
	public long getBoilingAlertShowTimestamp() {
		return boilingAlertShowTimestamp;
	}
	public void setBoilingAlertShowTimestamp(long boilingAlertShowTimestamp) {
		this.boilingAlertShowTimestamp = boilingAlertShowTimestamp;
	}
	
	/**
	 * Advances one animation frame and wraps it by the frame count from getStoveIconIndex. For
	 * example, with a boil temperature of 100 and a temperature of 60 the count is 3, so the index
	 * runs 0, 1, 2, 0. With no bean the count is 1, so the index stays 0.
	 */
	public void addIconIndex(){
		++iconIndex;
		int maxNum = getStoveIconIndex();
		iconIndex %= maxNum;
	}
	
	/**
	 * Maps the frame index 0 to 4 onto stove_0 to stove_4. The index cannot exceed 4 because the
	 * frame count is at most 5.
	 */
	public int getStoveIcon() {
		int icon = R.drawable.stove_0;
		if (stoveBean == null) {
			icon = R.drawable.stove_0;
		} else {
			switch(iconIndex) {
			case 0:
				icon = R.drawable.stove_0;
				break;
			case 1:
				icon = R.drawable.stove_1;
				break;
			case 2:
				icon = R.drawable.stove_2;
				break;
			case 3:
				icon = R.drawable.stove_3;
				break;
			case 4:
				icon = R.drawable.stove_4;
				break;
			}
		}
		
		return icon;		
	}
	
	/**
	 * powerProgress 47 gives index 4 and battery_40, and 100 or more gives battery_100. Integer
	 * division truncates toward zero, so -5 maps to battery_0, and -15 gives -1, which fails the
	 * range check and keeps battery_0.
	 */
	public int getPowerIcon() {
		int icon = R.drawable.battery_0;
		if (stoveBean != null) {
			if (powerProgress >= 100) {
				icon = R.drawable.battery_100;
			} else {
				int[] batteryIcon = {R.drawable.battery_0, R.drawable.battery_10, R.drawable.battery_20, 
						R.drawable.battery_30, R.drawable.battery_40, R.drawable.battery_50, R.drawable.battery_60,
						R.drawable.battery_70, R.drawable.battery_80, R.drawable.battery_90};
				int index = powerProgress / 10;
				if (index >=0 && index <= 9) {
					icon = batteryIcon[index];
				}
			}  
		} 
		return icon;
	}
	
	/**
	 * Returns a frame count from 1 to 5 by comparing the temperature with quarters of the boil
	 * temperature, computed in double. With a boil temperature of 100: 20 gives 1, 30 gives 2, 60
	 * gives 3, 80 gives 4, and 100 or more gives 5.
	 */
	private int getStoveIconIndex() {
		int index = 1;
		if (stoveBean != null) {
			double boilTemp = stoveBean.getBoilTemperature();
			if (tempValue < boilTemp/4) {				
				index = 1;
			} else if(tempValue < boilTemp/4*2) {
				index = 2;
			} else if (tempValue < boilTemp/4*3) {
				index = 3;
			} else if (tempValue < boilTemp) {
				index = 4;
			} else {
				index = 5;
			} 
		} 
		return index;
		
	}
}
