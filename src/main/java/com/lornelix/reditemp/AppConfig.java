/*
 * Compile-time switches and defaults: HTTP or UDP transport, feature and debug flags, socket
 * ports, eHub polling period and timeout, default temperatures, the SSID prefix that marks the
 * eHub's Wi-Fi, and the eHub server address.
 */
package com.lornelix.reditemp;

public class AppConfig {
	/**
	 * true:Http,false:UDP
	 * 
	 */
	public static final boolean PROTOCOL_HTTP = false;
	public static final boolean USE_NET_MODULE = true;
	public static final boolean UI_TEST = false;
	public static final boolean SOUND_VOLUME_ENABLE = false;
	public static final int SOCKET_TCP_PORT = 8899;
	public static final int SOCKET_UDP_PORT = 8080;
	public static final long EHUB_CHECK_PERIOD = 1000;
	public static final long WIFI_EHUB_CHECK_TIMEOUT = 5000;
	public static final double BOIL_DEF_TEMP = 58;
	public static final double CRITICAL_DEF_TEMP = 140;
	public static final String EHUB_WIFI_PREFIX = "USR-WIFI232";
	public static final long NET_WIFI_VALUE_PERIDO = 120;
	
    public static final String EHUB_SERVER_IP = "203.0.113.10";
    /**
     * Held as a String, unlike the int ports above.
     */
    public static final String EHUB_SERVER_PORT = "8080";
    
    /**
     * 日志的开关
     */
    public static final boolean DEBUG = false;
   
}
