/*
 * Builds and checks binary frames made of four header bytes, a command byte, two bytes holding the
 * whole frame length, the subclass payload and one checksum byte. Subclasses supply the command
 * code, the payload bytes, payload parsing and whether the frame is a reply. toByte and parse wrap
 * those hooks. toHttpOutputStr puts the frame's hex text in a JSON body under HTTP headers.
 */
package com.lornelix.reditemp.bean;

import com.google.gson.Gson;
import com.lornelix.android.util.DataUtil;

//帧头（4Byte）	指令码	数据包长度   数据		校验码
public abstract class CmdBaseBean {
	/**
	 * Counts the command byte, the two length bytes and the checksum byte.
	 */
	public static final int OTHER_DATA_LEN=4; //包括（指令码+包长度+校验和）
	public static final byte []HEAD={0x5a,0x5a,(byte)0xa5,(byte)0xa5};
	public static final String CRLF="\r\n";
	public byte[] toByte()
	{
		byte []dataByte=onPackageData();
		// The length covers the whole frame, so an empty payload gives 8.
		int len=dataByte.length+HEAD.length+OTHER_DATA_LEN;
		byte[]ret=new byte[len];
		int pos=0;
		for (int i = 0; i < HEAD.length; i++) {
			ret[pos++]=HEAD[i];
		}
		ret[pos++]=onGetCmd();
		byte []tmp=DataUtil.intToByteArray(len, 2);
		ret[pos++]=tmp[1];
		ret[pos++]=tmp[0];
		for (int i = 0; i < dataByte.length; i++) {
			ret[pos++]=dataByte[i];
		}
		int tempInt=0;
		// Sums every earlier byte as unsigned, and one byte of the sum's 4-byte form is stored
		// last.
		for (int i = 0; i < (len-1); i++) {
			tempInt+=(0xff&ret[i]);
		}
		byte[]tmpB= DataUtil.intToByteArray(tempInt, 4);
		ret[len-1]=tmpB[0];
		return ret;
	}
	public boolean parse(byte[] dataByte)
	{
		boolean result=false;
		if (dataByte==null)
		{
			return result;
		}
		// Frames under 8 bytes cannot hold the header, command, length and checksum.
		if (dataByte.length-HEAD.length<OTHER_DATA_LEN)
		{
			return result;
		}
		int len=dataByte.length;
		boolean isValid=true;
		int pos=0;
		for (byte b : HEAD) {
			if (b!=dataByte[pos++])
			{
				isValid=false;
				break;
			}
		}
		if (dataByte[HEAD.length]!=onGetCmd())
		{
			isValid=false;
		}
		int tempInt=0;
		for (int i = 0; i < (len-1); i++) {
			tempInt+=(0xff&dataByte[i]);
		}
		byte[]tmpB= DataUtil.intToByteArray(tempInt, 4);
		if (tmpB[0]!=dataByte[len-1])
		{
			isValid=false;
		}
		if (isValid)
		{
			// The payload starts at index 7, after the header, command and length bytes, and stops
			// before the checksum.
			int pareseLen=len-HEAD.length-OTHER_DATA_LEN;
			byte[]parseByte=new byte[pareseLen];
			for (int i = 0; i < parseByte.length; i++) {
				parseByte[i]=dataByte[HEAD.length+3+i];
			}
			result=onParseData(parseByte);
		}
		return result;
	}
	
	public String toHttpOutputStr(String eHubId)
	{
		HttpData hd=new HttpData();
		hd.set_sEHubId(eHubId);
		hd.set_sRawDat(DataUtil.bytesToHexString(toByte()).replace(" ", "").toUpperCase());
		String jsonStr=new Gson().toJson(hd);
		String ret="";
		// Replies get a status line, and other frames get a PUT request line with keep-alive and
		// Host headers.
		if (onIsRev())
		{
			ret="HTTP/1.1 200 OK\r\n";
		}else {
			ret="Put /RtesSvr/api/Values/6 HTTP/1.1"+CRLF;
			ret+="connection: keep-alive"+CRLF;
			ret+="Host: 203.0.113.35:81"+CRLF;
		}
		ret+="Content-Type: application/json"+CRLF;
		ret+="Content-Length:"+jsonStr.length()+CRLF+CRLF;
		ret+=jsonStr;
		return ret;
	};
	
	@Override
	public String toString()
	{
		return new Gson().toJson(this);
	}
	
	protected abstract byte[] onPackageData();
	protected abstract boolean onParseData(byte[] data);
	protected abstract boolean onIsRev();
	protected abstract byte onGetCmd();
	/**
	 * Codes above 0x7F widen to negative ints here.
	 */
	public int getCmd()
	{
		return onGetCmd();
	}
	public byte getCmdByteId()
	{
		return onGetCmd();
	}
}
