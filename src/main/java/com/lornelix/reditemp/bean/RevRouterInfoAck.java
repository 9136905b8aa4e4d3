/*
 * Acknowledgement reply 0x83, the signed byte -125, parsed by RevCmdAckBase.
 */
package com.lornelix.reditemp.bean;

public class RevRouterInfoAck extends RevCmdAckBase {
	public static final byte CMD=(byte)(0x83&0xff);

	@Override
	protected byte onGetCmd() {
		return CMD;
	}

	
}
