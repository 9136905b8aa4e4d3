/*
 * Per-stove record keyed by stoveId, with two long values that default to 0, and toString renders
 * it as Gson JSON.
 */
package com.lornelix.reditemp.bean;

import com.google.gson.Gson;

import net.tsz.afinal.annotation.sqlite.Id;

public class StoveInfoBean {
	/**
	 * Marks stoveId as the primary key for afinal's SQLite mapping.
	 */
	@Id
	private String stoveId="";
	private long lastDate=0;
	private long powerLastDate=0;
	public String getStoveId() {
		return stoveId;
	}
	public void setStoveId(String stoveId) {
		this.stoveId = stoveId;
	}
	public long getLastDate() {
		return lastDate;
	}
	public void setLastDate(long lastDate) {
		this.lastDate = lastDate;
	}
	public long getPowerLastDate() {
		return powerLastDate;
	}
	public void setPowerLastDate(long powerLastDate) {
		this.powerLastDate = powerLastDate;
	}
	
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
	
}
