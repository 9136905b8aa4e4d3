/*
 * Reply frame with command 0x01 and an empty payload, and onIsRev is true, so toHttpOutputStr
 * writes an HTTP 200 response.
 */
package com.lornelix.reditemp.bean;

public class CmdRspAntData  extends CmdBaseBean {
	public static final byte CMD=0x01;
	@Override
	protected byte onGetCmd() {
		return CMD;
	}
	@Override
	protected byte[] onPackageData() {
		byte[] ret=new byte[0];
		return ret;
	}
	@Override
	protected boolean onParseData(byte[] data) {
		return false;
	}
	@Override
	protected boolean onIsRev() {
		return true;
	}
}
