/*
 * Holds endpoint constants for the HTTP layer, where most addresses choose a public or a LAN host
 * from bOutNet as the class initializes.
 */
package com.elridor.yzx.http.net;

public class InterfaceUrl {
	
	public static final String URL = "url";
	
	/**
	 * Changing bOutNet at runtime does not change the addresses already selected by the static
	 * initializers.
	 */
	public static boolean bOutNet = true;
	
	public static final String CS_PORT = "8028";
	public static final String CS_URL = bOutNet?"http://203.0.113.10":"http://192.168.0.8";
	public static String AMS_URL_ADDRESS = bOutNet?
			"http://203.0.113.10:8028/ams2/login.act?":
			"http://192.168.0.8:8097/ams2/login.act?";
	
	public static String GET_URL_ADDRESS = bOutNet?
			"http://203.0.113.10:8028/v3/geturl?":
			"http://192.168.0.8:8097/v3/geturl?";
	
	public static String CS_URL_ADDRESS = bOutNet?
			"http://203.0.113.10:8028/v3/getcslist?":
			"http://192.168.0.8:8097/v2/getcslist?";

	public static String RTPP_URL_ADDRESS = bOutNet?
			"http://203.0.113.10:8028/v4/getrtpplist?":
			"http://192.168.0.8:8097/v4/getrtpplist?";
	
	/**
	 * These two always use the public host, whatever bOutNet is.
	 */
	public static String GET_PARAMETER = "http://203.0.113.10:8028/v2/get_audiodevice?";
	
	public static String GET_PARAMETER_LIST = "http://203.0.113.10:8028/v2/get_adlist?";
	
}
