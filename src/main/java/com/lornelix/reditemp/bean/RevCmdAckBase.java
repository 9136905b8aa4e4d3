/*
 * Base for acknowledgement replies, where the first payload byte gives the outcome.
 */
package com.lornelix.reditemp.bean;

public abstract class RevCmdAckBase extends CmdBaseBean {
	private boolean success=false;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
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
		boolean result=true;
		if (data!=null &&data.length > 0) {
			// Any value but 0x01 means failure. An empty payload fails parsing and leaves success
			// unchanged.
			if (data[0]==0x01) //0x01成功
			{
				success=true;
			}else {
				success=false;
			}
		}else {
			result=false;
		}
		return result;
	}
	
	
}
