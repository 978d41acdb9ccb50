/*
 * Registers the device with the server automatically on a background thread and reports progress
 * to a caller's Handler through message codes. Each of up to three rounds calls AutoFirst, a GET
 * routed through the GnumberAddress prefix whose reply is only logged. It then calls AutoSecond, a
 * signed registration GET whose reply, when result is 0, yields kcid and pwd; these are saved via
 * UserInfo and broadcast. Both requests carry the same sid for the object's lifetime. GetBrocast
 * fills Resource.invite, v and GnumberAddress, so it affects later registration URLs. SwitchToWap
 * tries to make cmwap the active APN and polls until it is.
 */
package com.uu.tools;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.uu.R;
import org.json.JSONException;
import org.json.JSONObject;
import com.uu.settings.ApnSettings;
import com.uu.settings.Resource;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Properties;

public class AutoRegister_temp {

	private final String TAG = "AutoRegister";
	private final int AUTOREGISTER_OK = 1;
	private final int AUTOREGISTER_FAIL = 2;
	private final int AUTOREGISTER_START = 3;
	private final int AUTOREGISTER_TOAST = 6;
	/**
	 * Posted 20 seconds after start and removed on both success and failure, so the Handler sees
	 * it only while attempts are still running.
	 */
	private final int AUTOREGISTER_TIMEOUT = 11;
	public int nSdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
	/**
	 * A random number below 100000 followed by the current millisecond time. It is fixed per
	 * instance, so AutoFirst, AutoSecond and every retry send the same sid.
	 */
	String sid = "" + new SecureRandom().nextInt(100000)
			+ System.currentTimeMillis();
	private Context mContext = null;

	public AutoRegister_temp(Context tContext) {
		mContext = tContext;
	}

	public void DoAutoRegister_temp(Context tContext, final Handler mHandler) {
		mContext = tContext;
		new ApnSettings(tContext);
		new Thread(new Runnable() {
			public void run() {
				mHandler.sendEmptyMessage(AUTOREGISTER_START);
				mHandler.sendEmptyMessageDelayed(AUTOREGISTER_TIMEOUT, 20000);
				// Three rounds, each repeating both requests. The loop returns as soon as
				// AutoSecond reports saved credentials.
				int Ncount_temp = 3;
				while (Ncount_temp > 0) {
					Ncount_temp--;
					AutoFirst();
					if (AutoSecond()) {
						mHandler.removeMessages(AUTOREGISTER_TIMEOUT);
						mHandler.sendEmptyMessage(AUTOREGISTER_OK);
						return;
					}
				}
				mHandler.removeMessages(AUTOREGISTER_TIMEOUT);
				mHandler.sendEmptyMessage(AUTOREGISTER_FAIL);
			}
		}).start();
	}

	public void AutoFirst() {
		String s = "http://203.0.113.7/hin.php?url=";
		if (Resource.GnumberAddress!=null)
			s = Resource.GnumberAddress;
		// The prefix falls back to the built-in default when GnumberAddress is null or shorter
		// than 5 characters.
		String GnumberAddress = (Resource.GnumberAddress == null || Resource.GnumberAddress
				.length() < 5) ? "http://203.0.113.7/hin.php?url="
				: s;

		JSONObject jObj = null;
		// The full target URL is appended as-is after the prefix, with no encoding.
		String url1 = GnumberAddress + "http://"+Resource.HTTPURI + "/auto/?sid=" + sid;
		HttpTools mleon = new HttpTools();
		// The reply is only logged. Success is decided solely by AutoSecond.
		jObj = mleon.doGetMethod(url1, mleon.isWifi(mContext));
		Log.i(TAG, "url1=" + url1);
		if (jObj != null)
			Log.i(TAG, "JSONObject=" + jObj.toString());
	}

	public boolean AutoSecond() {
		MD5 gmd5 = new MD5();
		// The sign is the MD5 of sid followed by Resource.key.
		String gPWDmd5 = gmd5.md5(sid + Resource.key);
		String url = "http://"+Resource.HTTPURI + "/auto/reg?sid=" + sid
				+ "&invite=" + Resource.invite + "&v=" + Resource.v
				+ "&pv=android" + "&sign=" + gPWDmd5;
		HttpTools mleon = new HttpTools();
		JSONObject jObj = mleon.doGetMethod(url, mleon.isWifi(mContext));
		Log.i(TAG, "url2=" + url);
		try {
			// A null reply raises a NullPointerException here. It lands in the generic catch and
			// the method returns false.
			Object gObjtemp = jObj.get("result");
			// result is read through its string form, so a non-numeric value throws and also ends
			// in false.
			int gresult = Integer.valueOf(gObjtemp.toString());
			switch (gresult) {
			case 0:
				String kcid = null;
				String kcpwd = null;

				// org.json's get throws JSONException for a missing key, so a reply lacking kcid
				// or pwd returns false rather than reaching the null checks.
				gObjtemp = jObj.get("kcid");
				if (gObjtemp != null)
					kcid = gObjtemp.toString();

				gObjtemp = jObj.get("pwd");
				if (gObjtemp != null)
					kcpwd = gObjtemp.toString();

				if (kcid != null && kcpwd != null) {
					UserInfo mUserInfo = new UserInfo();
					mUserInfo.id_of_kc = kcid;
					mUserInfo.password_of_kc = kcpwd;
					mUserInfo.returncode = 0;
					Log.i(TAG, "kcid=" + kcid);
					mUserInfo.saveUserInfo(mContext);

					Intent it = new Intent();
					// The broadcast is limited to this app's package and carries the new
					// credentials under "kcnumber" and "kcpwd".
					it.setAction("haveregister");
					it.putExtra("kcnumber", kcid);
					it.putExtra("kcpwd", kcpwd);
					it.setPackage(mContext.getPackageName());
					mContext.sendBroadcast(it);
					return true;
				}
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void onSelectedData() {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// Tries the phone's own settings screen first and falls back to the generic wireless
		// settings screen.
		intent.setClassName("com.android.phone", "com.android.phone.Settings");
		startActivitiesSafely(intent, new Intent(
				android.provider.Settings.ACTION_WIRELESS_SETTINGS));
	}

	/**
	 * The text travels in the message's bundle under "toast" with what set to AUTOREGISTER_TOAST
	 * (6).
	 */
	public void ToastToContext(Handler tHandler, String toast) {
		Message mMessage = new Message();
		Bundle mBundle = new Bundle();
		mBundle.putString("toast", toast);
		mMessage.setData(mBundle);
		mMessage.what = AUTOREGISTER_TOAST;
		tHandler.sendMessage(mMessage);
	}

	/**
	 * Starts the first intent that launches without throwing and returns true. It logs only when
	 * the last one fails, and returns false if none started.
	 */
	public boolean startActivitiesSafely(Intent... intents) {
		for (int i = 0, size = intents.length; i < size; i++) {
			Intent intent = null;
			try {
				intent = intents[i];
				mContext.startActivity(intent);
				return true;
			} catch (Exception e) {
				if (i + 1 == size) {
					Log.e(TAG, "cannot launch activity", e);
				}
			}
		}
		return false;
	}

	public void GetBrocast() {
		String Gpartner = "kc";
		try {
			Properties properties = new Properties();
			// If the asset is missing or unreadable, the catch leaves partner as "kc" and
			// Resource.invite and Resource.v untouched.
			InputStream config = mContext.getAssets().open("config.properties");
			properties.load(config);
			config.close();
			Gpartner = properties.getProperty("partner", "kc");
			String Ginvite = properties.getProperty("inviete", "123456");
			String Gv = properties.getProperty("versionCode", "1.6.2");
			Resource.invite = Ginvite;
			Resource.v = Gv;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The partner value goes into the system-message request, and a result of 0 with
		// getnum_addr updates Resource.GnumberAddress for later AutoFirst calls.
		String url = "http://"+Resource.HTTPURI + "/sysmsg/?pv=" + Resource.pv + "&v="
				+ Resource.v + "&partner=" + Gpartner;
		HttpTools mleon = new HttpTools();
		JSONObject jObj = mleon.doGetMethod(url, mleon.isWifi(mContext));
		Log.i(TAG, "url=" + url);
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mContext);
		if (jObj != null)
			try {
				Object gObjtemp = jObj.get("result");
				Log.i(TAG, "getMs=" + jObj.toString());
				int gresult = Integer.valueOf(gObjtemp.toString());
				switch (gresult) {
				case 0:
					gObjtemp = jObj.get("getnum_addr");
					if (gObjtemp != null) {
						Resource.GnumberAddress = gObjtemp.toString();
						Log.i(TAG, "GnumberAddress="
								+ Resource.GnumberAddress);
					}
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Returns true at once if cmwap is already active and false if the carrier check fails.
	 * Otherwise it switches the APN to cmwap and polls for up to 10 seconds, or 15 seconds when
	 * mobile data was off.
	 */
	public boolean SwitchToWap(Handler mHandler) {
		ApnSettings mApnSetting = new ApnSettings(mContext);

		int Ntype = mApnSetting.getNetWorkType();
		int oldId = mApnSetting.getDefaultApnId();

		if (mApnSetting.isCmwap()) {
			return true;
		} else if (!mApnSetting.isChinaMobile()) {
			return false;
		}

		mApnSetting.addNewPoint = -1;
		mApnSetting.setCmwapAPN(true);

		int nWaitTime = 0;
		// On SDK above 7 with the "mobile_data" setting not 1, it adds 50 polls (5 s) and opens
		// the settings screen with a toast so the user can enable data.
		if ((nSdkVersion > 7)
				&& (Settings.Secure.getInt(
						mContext.getContentResolver(),
						"mobile_data", 1) != 1)) {
			nWaitTime = 50;

			ToastToContext(mHandler,
					mContext.getString(R.string.openwirelesssetting));
			onSelectedData();

		}
		// 等待显示流量权限窗口
		nWaitTime += 100;
		// Each poll sleeps 100 ms, so 100 polls wait 10 s. The method returns true the moment
		// cmwap becomes active.
		while (nWaitTime > 0) {
			nWaitTime--;
			if (mApnSetting.isCmwap()) {
				return true;
			}
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reaching this point means polling ran out without cmwap, so the earlier network state is
		// put back.
		if (nWaitTime <= 0) {
			if (Ntype == ConnectivityManager.TYPE_MOBILE) {
				if (oldId >= 0)
					try {
						// Deletes the APN id held in addNewPoint, which was reset to -1 before
						// setCmwapAPN, then reactivates the APN that was default beforehand.
						mApnSetting.DeleteApn(mApnSetting.addNewPoint);
						mApnSetting.setDefaultApn(oldId);
					} catch (Exception e) {
						e.printStackTrace();
					}
			} else if (Ntype == ConnectivityManager.TYPE_WIFI) {
				try {
					// When Wi-Fi was the original network type, it calls SetWifiOnOff(true).
					mApnSetting.SetWifiOnOff(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		return true;
	}

}
