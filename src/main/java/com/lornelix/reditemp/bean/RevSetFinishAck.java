/*
 * Acknowledgement reply 0x84, the signed byte -124, parsed by RevCmdAckBase.
 */
package com.lornelix.reditemp.bean;

public class RevSetFinishAck extends RevCmdAckBase {
	public static final byte CMD=(byte)(0x84&0xff);

	@Override
	protected byte onGetCmd() {
		return CMD;
	}

	
}
