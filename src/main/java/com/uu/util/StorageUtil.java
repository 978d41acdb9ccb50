/*
 * Thin wrappers over one private SharedPreferences file named "AppInfo". Each getter returns the
 * stored value or the given default. Each saver writes one key with apply(), which updates memory
 * at once and writes to disk in the background.
 */
package com.uu.util;

import android.content.Context;
import android.content.SharedPreferences;

public class StorageUtil {

	private static final String FP_NAME = "AppInfo";
	
	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(FP_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}
	
	/**
	 * All types share one key space; reading a key with a getter of a different type than it was
	 * saved with throws ClassCastException.
	 */
	public static void saveString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(FP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * defaultValue is unboxed, so it must not be null.
	 */
	public static Boolean getBoolean(Context context, String key, Boolean defaultValue){
		SharedPreferences sp = context.getSharedPreferences(FP_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}
	
	public static void saveBoolean(Context context, String key, Boolean value){
		SharedPreferences sp = context.getSharedPreferences(FP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	
	public static int getInt(Context context, String key, int defaultValue){
		SharedPreferences sp = context.getSharedPreferences(FP_NAME, Context.MODE_PRIVATE);
		return sp.getInt(key, defaultValue);
	}
	
	public static void saveInt(Context context, String key, int value){
		SharedPreferences sp = context.getSharedPreferences(FP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.apply();
	}
}
