/*
 * Carries a Wi-Fi network's SSID together with an encryption type and an encryption algorithm,
 * each stored as one byte that stays 1 until set.
 */
package com.lornelix.reditemp.bean;

public class WifiInfoBean {

	private String ssid;
	private byte encryType = 1;
	private byte encryAlgo = 1;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public byte getEncryType() {
		return encryType;
	}

	public void setEncryType(byte encryType) {
		this.encryType = encryType;
	}

	public byte getEncryAlgo() {
		return encryAlgo;
	}

	public void setEncryAlgo(byte encryAlgo) {
		this.encryAlgo = encryAlgo;
	}

}
