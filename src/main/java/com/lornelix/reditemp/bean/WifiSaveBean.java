package com.lornelix.reditemp.bean;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A router's password remembered by SSID, so choosing the same network again fills it in.
 */
public class WifiSaveBean {
	/**
	 * The SSID is the primary key, so each network name keeps one saved password.
	 */
	@Id
	private String ssid = "";
	private String password = "";

	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
