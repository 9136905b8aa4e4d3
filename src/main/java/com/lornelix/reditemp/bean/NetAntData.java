package com.lornelix.reditemp.bean;

/**
 * One record of the web server's getDeviceData reply, read by Gson: the eHub id, the whole frame
 * the eHub sent in hex, when it arrived in ms, and the eHub battery level as one byte in hex.
 */
public class NetAntData {
	private String deviceid;
	private String devicedata;
	private long timestamp;
	/**
	 * Gson matches fields by name, so this name must equal the JSON key.
	 */
	private String eHubBatt;

	public String getDeviceid() {
		return deviceid;
	}
	public String getDevicedata() {
		return devicedata;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public String getEHubBatt() {
		return eHubBatt;
	}
}
