/*
 * Parses reply frame 0x86, laid out in reverse of CmdRouterInfo's payload: ssid, encryType,
 * encryAlgo and password separated by commas.
 */
package com.lornelix.reditemp.bean;

public class RevGetRouterInfo extends CmdBaseBean {
	public static final byte CMD=(byte)(0x86&0xff);
	private String ssid="";
	private String password="";
	private byte encryType;
	private byte encryAlgo;
	@Override
	protected byte onGetCmd() {
		return CMD;
	}

	@Override
	protected boolean onIsRev() {
		return true;
	}

	@Override
	protected byte[] onPackageData() {
		return null;
	}

	@Override
	protected boolean onParseData(byte[] data) {
		boolean result=false;
		// Five bytes is the smallest payload that holds three commas and two setting bytes.
		if (data.length>=5)
		{
			String tempStr=new String(data);
			int start=tempStr.indexOf(",");
			int end=tempStr.lastIndexOf(",");
			// ssid ends at the first comma and password starts after the last, so the setting
			// bytes sit just after the first comma and just before the last.
			ssid=tempStr.substring(0, start);
			password=tempStr.substring(end+1);
			// String indices are reused on the raw bytes, and they line up only while each
			// character before them decodes from one byte.
			encryType=data[start+1];
			encryAlgo=data[end-1];
			result=true;
		}
		return result;
	}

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
