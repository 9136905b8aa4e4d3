/*
 * Byte codes for a router's Wi-Fi security type and cipher; RediApp keeps the chosen values as
 * ints in preferences, defaulting to ENCRY_TYPE_OPEN and ENCRY_ALGO_NONE.
 */
package com.lornelix.reditemp;

public class Constant {
	/**
	 * 加密类型
	 */
	public final static byte ENCRY_TYPE_OPEN 	  = 0x01;
	public final static byte ENCRY_TYPE_SHARED 	  = 0x02;
	public final static byte ENCRY_TYPE_WPAPSK 	  = 0x03;
	public final static byte ENCRY_TYPE_WAP2PSK 	  = 0x04;
	
	/**
	 * 加密算法
	 */
	public final static byte ENCRY_ALGO_NONE   	  = 0x01;
	public final static byte ENCRY_ALGO_WEP_H	  = 0x02;
	public final static byte ENCRY_ALGO_WEP_A	  = 0x03;
	public final static byte ENCRY_ALGO_TKIP	  = 0x04;
	public final static byte ENCRY_ALGO_AES		  = 0x05;
}
