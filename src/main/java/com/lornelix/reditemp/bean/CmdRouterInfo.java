/*
 * Request frame 0x03 that carries ssid, encryType, encryAlgo and pwd as one comma-separated
 * payload.
 */
package com.lornelix.reditemp.bean;

public class CmdRouterInfo extends CmdBaseBean {
	public static final byte CMD=0x03;
	@Override
	public byte onGetCmd() {
		return CMD;
	}
	
	private String ssid="";
	private String pwd="";
	private byte encryType=0;
	private byte encryAlgo=0;

	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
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
	@Override
	protected byte[] onPackageData() {
		byte[]ssidByte=ssid.getBytes();
		// An empty string becomes a single 0x00 byte, so each text field still fills at least one
		// byte.
		if (ssidByte.length<=0)
		{
			ssidByte=new byte[]{0x00};
		}
		byte[]pwdByte=pwd.getBytes();
		if (pwdByte.length<=0)
		{
			pwdByte=new byte[]{0x00};
		}
		// The five extra bytes are three commas plus the two setting bytes, so ssid "ab" with an
		// empty pwd gives 2+1+5 = 8.
		int len=ssidByte.length+pwdByte.length+5;
		byte[]ret=new byte[len];
		int pos=0;
		for (int i = 0; i < ssidByte.length; i++) {
			ret[pos++]=ssidByte[i];
		}
		ret[pos++]=',';
		// The setting bytes go in raw, not as text digits.
		ret[pos++]=encryType;
		ret[pos++]=',';
		ret[pos++]=encryAlgo;
		ret[pos++]=',';
		for (int i = 0; i < pwdByte.length; i++) {
			ret[pos++]=pwdByte[i];
		}
		return ret;
	}
	@Override
	protected boolean onParseData(byte[] data) {
		return false;
	}
	@Override
	protected boolean onIsRev() {
		return false;
	}

}
