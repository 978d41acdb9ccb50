package com.uu.util;

import android.util.Log;

public class XYTLog {

	private static final String TAG = "XYTLog";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
