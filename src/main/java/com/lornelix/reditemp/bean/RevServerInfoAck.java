/*
 * Acknowledgement reply 0x82, the signed byte -126, parsed by RevCmdAckBase.
 */
package com.lornelix.reditemp.bean;

public class RevServerInfoAck extends RevCmdAckBase {

	public static final byte CMD=(byte)(0x82&0xff);

	@Override
	protected byte onGetCmd() {
		return CMD;
	}
	
}
