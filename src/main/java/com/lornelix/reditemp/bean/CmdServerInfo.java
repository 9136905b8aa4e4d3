/*
 * Request frame 0x02 whose payload is the ipStr and port text joined by one comma.
 */
package com.lornelix.reditemp.bean;

public class CmdServerInfo extends CmdBaseBean {
	public static final byte CMD=0x02;
	
	private String ipStr="";
	private String port="";
	public String getIpStr() {
		return ipStr;
	}
	public void setIpStr(String ipStr) {
		this.ipStr = ipStr;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	@Override
	protected byte onGetCmd() {
		return CMD;
	}

	@Override
	protected byte[] onPackageData() {
		byte[]ipByte=ipStr.getBytes();
		byte[]portByte=port.getBytes();
		// One extra byte holds the comma, so a 7-byte ipStr with port "81" gives 10 bytes with the
		// comma at index 7, and two empty strings give a lone comma.
		int len=ipByte.length+portByte.length+1;
		byte[]ret=new byte[len];
		for (int i = 0; i < ipByte.length; i++) {
			ret[i]=ipByte[i];
		}
		ret[ipByte.length]=',';
		for (int i = 0; i < portByte.length; i++) {
			ret[ipByte.length+1+i]=portByte[i];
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
