/*
 * Request frame for command 0x06 with an empty payload, giving an 8-byte frame, and parse always
 * returns false.
 */
package com.lornelix.reditemp.bean;

public class CmdGetRouterInfo extends CmdBaseBean {
	public static final byte CMD= 0x06;
	@Override
	public byte onGetCmd() {
		return CMD;
	}

	@Override
	protected byte[] onPackageData() {
		byte [] ret=new byte[0];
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
