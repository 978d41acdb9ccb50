/*
 * Holds app-wide mutable static state shared by the rest of the program: screen metrics, network
 * and proxy flags, server host names, preference keys, request parameters and values that arrive
 * from the server at runtime. Other classes read and overwrite these fields directly. For example,
 * AutoRegister_temp.GetBrocast sets invite, v and GnumberAddress, and later request URLs are built
 * from them. The static helpers decide the window title from the VIP expiry string and read the
 * SIM subscriber ID.
 */
package com.uu.settings;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Resource {
	public static boolean bTest = false;
	public static int nDisplayWidth;// 屏幕宽度
	public static int nDisplayHeight;// 屏幕高度
	/**
	 * Starts at the DENSITY_HDPI value (2).
	 */
	public static int screenDensity = 2;
	public static int TEXT_SIZE_LARGE;
	public static int TEXT_SIZE_SMALL;
	public static int TEXT_SIZE_DEFAULT = 15 + 3;

	public final static int DENSITY_LDPI = 0;
	public final static int DENSITY_MDPI = 1;
	public final static int DENSITY_HDPI = 2;

	public final static String HTTPURI = "mobile.voip-service.example:2011";
    public final static String WAPURI = "wap.voip-service.example";

	public final static String SMSSERVICESPHONE = "10690000000"; // SMS服务号码
	public static boolean bWifiConnected = false;// 当前wifi可用

	public static boolean isProxy = false;// 接入点wap
	public static String proxyHost = "";// 接入点ip
	public static int proxyPort = -1;// 接入点port

	// PREFS_FOR_APP SharedPreferences
	public static String PREFS_NAME = "PREFS_KC2011_UU";
	public static String PREFS_PHONECARD_IMSI = "PREFS_PHONE_IMSI";
	public static String PREFS_PHONECARD_NUMBER = "PREFS_PHONE_NUMBER";
	public static String PREFS_ID_OF_KC = "PREFS_ID_OF_KC";
	public static String PREFS_PASSWORD_OF_KC = "PREFS_PASSWORD_OF_KC";
	public static String PREFS_LAST_CALLRECORD = "PREFS_LAST_CALLRECOR";
	public static String PREFS_ANSWER = "PREFS_ANSWER";
	public static String PREFS_VIP_BIAOSHI = "PREFS_VIP_BIAOSHI";
	public static String PREFS_VIP_VLAUES = "PREFS_VIP_VLAUES";
	/**
	 * These parameters go into server request URLs. key is appended to the sid and MD5-hashed to
	 * form the sign in AutoSecond, while invite and v are overwritten by GetBrocast from
	 * config.properties when that file loads.
	 */
	public static String key = "YOUR_SIGN_KEY";
	public static String v = "1.2.0";
	public static String pv = "Android";
	public static String invite = "123456";
	public static String partner = "UU";

	/**
	 * VIP expiry string in the same "yyyy-MM-dd hh:mm:ss" pattern convertDate parses. Null or
	 * empty means no VIP suffix in the title.
	 */
	public static String ICONVIPDATE = "";
	public static String RupdateUrl = "";
	public static String RserviceNumber = "";
	/**
	 * Filled from the server's "getnum_addr" field. AutoFirst uses it as the URL prefix only when
	 * it is non-null and at least 5 characters long.
	 */
	public static String GnumberAddress = "";

	public static boolean bHaveEnter = false;
	
	// Returns true when the current time is later than strdate
	public static boolean convertDate(String strdate) {
		Date currDate = null; // 当前时间
		Date dateDate = null; // 与检验日期
		// The current time is formatted and parsed back with the same pattern, so both dates carry
		// only whole seconds before the field-by-field comparison.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		String currdate = mSimpleDateFormat
				.format(new Date(System.currentTimeMillis()));
		try {
			currDate = mSimpleDateFormat.parse(currdate);
			dateDate = mSimpleDateFormat.parse(strdate);
		} catch (Exception mException) {
		}

		int year_c = currDate.getYear();
		int month_c = currDate.getMonth() + 1;
		int day_c = currDate.getDate();
		int hour_c = currDate.getHours();
		int minute_c = currDate.getMinutes();
		int second_c = currDate.getSeconds();

		int year_d = dateDate.getYear();
		int month_d = dateDate.getMonth() + 1;
		int day_d = dateDate.getDate();
		int hour_d = dateDate.getHours();
		int minute_d = dateDate.getMinutes();
		int second_d = dateDate.getSeconds();

		// Fields are compared from year down to second, and the first field that differs decides.
		// If every field is equal, the result is false. For example, same day with the current
		// hour 10 against 9 gives true; the current hour 9 against 10 gives false.
		boolean bOver = true;
		if (year_c != year_d) {
			bOver = year_c > year_d;
		} else if (month_c != month_d) {
			bOver = month_c > month_d;
		} else if (day_c != day_d) {
			bOver = day_c > day_d;
		} else if (hour_c != hour_d) {
			bOver = hour_c > hour_d;
		} else if (minute_c != minute_d) {
			bOver = minute_c > minute_d;
		} else if (second_c > second_d) {
			bOver = true;
		} else
			bOver = false;

		return bOver;
	}

	public static void setNotiTitle(Activity at) {
		String strVIP = Resource.ICONVIPDATE;
		if (strVIP == null || strVIP.equals(""))
			at.setTitle("UU电话");
		else {
			// The VIP suffix is set only while the expiry lies in the future. An expired date
			// leaves the title unchanged.
			if (!Resource.convertDate(strVIP))
				at.setTitle("UU电话(VIP)");
		}
	}

	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		// getSubscriberId can return null (for instance with no SIM), so callers always receive a
		// non-null string.
		if (imsi == null)
			imsi = "";
		return imsi;
	}
}
