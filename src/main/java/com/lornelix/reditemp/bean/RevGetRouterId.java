/*
 * Parses reply frame 0x88 by turning its whole payload into an uppercase hex string, routerId.
 */
package com.lornelix.reditemp.bean;

import com.lornelix.android.util.DataUtil;

public class RevGetRouterId extends CmdBaseBean {
	public static final byte CMD=(byte)(0x88&0xff);
	private String routerId;
	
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
		// An empty payload fails and leaves routerId null.
		if (data.length>0)
		{
			// Spaces are removed from DataUtil's hex text, so bytes 0x0A,0x1B read as 0A1B.
			routerId=DataUtil.bytesToHexString(data).replace(" ", "").toUpperCase();
			result=true;
		}
		return result;
	}

	public String getRouterId() {
		return routerId;
	}

	public void setRouterId(String routerId) {
		this.routerId = routerId;
	}


}
