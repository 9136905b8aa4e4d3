/*
 * Parses reply frame 0x87 into a power value and two version strings.
 */
package com.lornelix.reditemp.bean;

public class RevGetEhubInfo extends CmdBaseBean {
	public static final byte CMD=(byte)(0x87&0xff);
	private int power=0;//电量
	private String softVersion="";
	private String devVersion="";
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
		// Payloads of four bytes or fewer fail parsing and leave the fields unchanged.
		if (data.length>4)
		{
			// Byte 0 is read unsigned, and byte 1 is skipped.
			power=0xff&data[0];
			byte[]tmpB=new byte[data.length-2];

			for (int i = 0; i < tmpB.length; i++) {
				tmpB[i]=data[i+2];
			}
			String tempStr=new String(tmpB);
			// The text from byte 2 on is split at the first 'V', so "1.2V3.4" gives 1.2 and 3.4.
			// The text must contain a 'V'.
			int end=tempStr.indexOf("V");
			softVersion=tempStr.substring(0, end);
			devVersion=tempStr.substring(end+1);
			result=true;
		}
		return result;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public String getSoftVersion() {
		return softVersion;
	}

	public void setSoftVersion(String softVersion) {
		this.softVersion = softVersion;
	}

	public String getDevVersion() {
		return devVersion;
	}

	public void setDevVersion(String devVersion) {
		this.devVersion = devVersion;
	}

}
