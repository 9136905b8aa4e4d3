/*
 * Plain holder filled through setters. UpdateManager reads only version, updateInfo and url, while
 * name and versionStr are stored without getters.
 */
package com.lornelix.versioncheck.bean;

/**
 * The latest release as the version server reports it; version is compared with versionCode.
 */
public class AppUpdateBean {
	private String name;
	private String updateInfo;
	private String url;
	private String versionStr;
	/**
	 * An integer build number compared with versionCode, so 12 against an installed 11 triggers
	 * the prompt.
	 */
	private int version;

	public void setName(String name) {
		this.name = name;
	}
	public String getUpdateInfo() {
		return updateInfo;
	}
	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVersionStr(String versionStr) {
		this.versionStr = versionStr;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
}
