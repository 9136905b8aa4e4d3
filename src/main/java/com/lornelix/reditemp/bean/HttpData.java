/*
 * Holds the JSON body for toHttpOutputStr, and Gson writes its fields under the keys _sEHubId and
 * _sRawDat.
 */
package com.lornelix.reditemp.bean;

public class HttpData {
	private String _sEHubId;
	private String _sRawDat;
	public String get_sEHubId() {
		return _sEHubId;
	}
	public void set_sEHubId(String _sEHubId) {
		this._sEHubId = _sEHubId;
	}
	public String get_sRawDat() {
		return _sRawDat;
	}
	public void set_sRawDat(String _sRawDat) {
		this._sRawDat = _sRawDat;
	}
}
