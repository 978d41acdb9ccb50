/*
 * Action strings and one permission name shared between senders and CoreService. The first five
 * are actions its receiver registers for; ACTION_PHONE_CALLBACK carries PhoneEvent objects out in
 * the "event" extra.
 */
package com.uu.util;

public class UIDfineAction {

	public static final String ACTION_INIT_YTX_SDK = "com.uu.init_ytx_SDK";
	public static final String ACTION_CONNECT_YTX = "com.uu.connect_ytx";
	public static final String ACTION_DIAL_PHONE = "com.uu.dial_phone";
	public static final String ACTION_HANGUP_PHONE = "com.uu.hangup_phone";
	public static final String ACTION_SYSTEM_PHONE = "com.uu.system.phone";
	
	public static final String ACTION_PHONE_CALLBACK = "com.uu.phone.callback";
	/** Held by this app alone (signature): below Android 13 its receivers take broadcasts only from senders that hold it. */
	public static final String PERMISSION_APP_BROADCAST = "com.uu.permission.APP_BROADCAST";

	public final static int FILE = 20;
}
