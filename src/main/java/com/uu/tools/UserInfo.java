package com.uu.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.uu.settings.Resource;

public class UserInfo {
	private static String TAG = "UserInfo";
	public String phonecard_number = ""; // 手机号码
	public String phonecard_imsi = ""; // 手机标志
	public String id_of_kc = ""; // 服务器分配的标志
	public String password_of_kc = ""; // 服务器分配密码
	public long lastcall = 0; // 最后同步通话记录的时间
	public int returncode = -999;
	public String answer = "";

	public void tostring() {
		Log.i(TAG, "phonecard_number=" + phonecard_number
				+ " ,phonecard_imsi=" + phonecard_imsi + " ,id_of_kc="
				+ id_of_kc + " ,password_of_kc=***"
				+ " ,returncode=" + returncode + ",answer" + answer);
	}

	/**
	 * 保存UU用户信息到本地
	 */
	public void saveUserInfo(Context context) {
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(
					Resource.PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(Resource.PREFS_PHONECARD_IMSI, phonecard_imsi);
			editor.putString(Resource.PREFS_PHONECARD_NUMBER, phonecard_number);
			editor.putString(Resource.PREFS_ID_OF_KC, id_of_kc);
			editor.putString(Resource.PREFS_PASSWORD_OF_KC, password_of_kc);
			editor.putString(Resource.PREFS_ANSWER, answer);
			editor.commit();
		}
	}

	public void saveLastcallTIme(Context context) {
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(
					Resource.PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(Resource.PREFS_LAST_CALLRECORD, lastcall);
			editor.commit();
		}
	}

	public void setUserinfoNull(Context context) {
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(
					Resource.PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(Resource.PREFS_PHONECARD_IMSI, "");
			editor.putString(Resource.PREFS_PHONECARD_NUMBER, "");
			editor.putString(Resource.PREFS_ID_OF_KC, "");
			editor.putString(Resource.PREFS_PASSWORD_OF_KC, "");
			editor.putString(Resource.PREFS_ANSWER, "");
			editor.commit();
		}
	}

	/**
	 * 保存新的手机号码到本地
	 */
	public void saveNewPhoneNumber(Context context, String Newphone) {
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(
					Resource.PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(Resource.PREFS_PHONECARD_NUMBER, Newphone);
			editor.commit();
		}
	}

	/**
	 * 从本地读取UU用户信息
	 */
	public void loadUserInfo(Context context) {
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(
					Resource.PREFS_NAME, Context.MODE_PRIVATE);
			phonecard_imsi = settings
					.getString(Resource.PREFS_PHONECARD_IMSI, null);
			phonecard_number = settings.getString(
					Resource.PREFS_PHONECARD_NUMBER, null);
			id_of_kc = settings.getString(Resource.PREFS_ID_OF_KC, null);
			password_of_kc = settings.getString(Resource.PREFS_PASSWORD_OF_KC,
					null);
			lastcall = settings.getLong(Resource.PREFS_LAST_CALLRECORD, 0);
			answer = settings.getString(Resource.PREFS_ANSWER, "");
			Log.i(TAG, "loadUserInfo lastcall=" + lastcall);
			if (phonecard_imsi != null)
				phonecard_imsi = phonecard_imsi.trim();
			if (phonecard_number != null)
				phonecard_number = phonecard_number.trim();
			if (id_of_kc == null || id_of_kc.length() < 6)
				id_of_kc = "";
			else
				id_of_kc = id_of_kc.trim();

			if (password_of_kc != null)
				password_of_kc = password_of_kc.trim();
			tostring();
		}
	}
}
