/*
 * Parses reply frame 0x85 as ipStr and portStr text split at the first comma.
 */
package com.lornelix.reditemp.bean;

public class RevGetServerInfo extends CmdBaseBean {

	public static final byte CMD=(byte)(0x85&0xff);
	private String ipStr="";
	private String portStr="";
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
		// Payloads under 3 bytes fail, and a payload must contain a comma for the substring calls
		// to succeed.
		if (data.length>=3)
		{
			String tempStr=new String(data);
			int end=tempStr.indexOf(",");
			ipStr=tempStr.substring(0, end);
			portStr=tempStr.substring(end+1);
			result=true;
		}
		return result;
	}

	public String getIpStr() {
		return ipStr;
	}

	public String getPortStr() {
		return portStr;
	}

}
