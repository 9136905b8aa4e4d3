/*
 * A database row keyed by deviceNum through @Id. Its fields start at "" and 0, so a bean whose
 * setters were never called holds no nulls.
 */
package com.lornelix.reditemp.bean;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A stove's user-set thresholds in °C, saved in the database by device number.
 */
public class StoveBean {
	/**
	 * The table key, so saving another bean with the same number replaces its thresholds.
	 */
	@Id
	private String deviceNum = "";
	private double boilTemperature = 0;
	private double criticalTemperture = 0;

	public String getDeviceNum() {
		return deviceNum;
	}
	public void setDeviceNum(String deviceNum) {
		this.deviceNum = deviceNum;
	}
	public double getBoilTemperature() {
		return boilTemperature;
	}
	public void setBoilTemperature(double boilTemperature) {
		this.boilTemperature = boilTemperature;
	}
	public double getCriticalTemperture() {
		return criticalTemperture;
	}
	public void setCriticalTemperture(double criticalTemperture) {
		this.criticalTemperture = criticalTemperture;
	}
}
