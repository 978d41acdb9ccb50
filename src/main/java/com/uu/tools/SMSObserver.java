package com.uu.tools;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.uu.R;

// 监听短信数据, 过滤出其中的重要字段
public class SMSObserver extends ContentObserver {
	
	private final String TAG = "SMSObserver";
	private Handler m_handle = null;
	private Context mContext = null;
	public static SMSObserver SMSObserverindtance = null;

	private SMSObserver(Context context,  Handler handle) {
		super(handle);
		mContext = context;
		m_handle = handle;
		Log.i(TAG, "on SMSObserver creat");
		
	}
	
	// 获取短信监听单例
	public static SMSObserver getSMSObserver(Context context,  Handler handle){
		if (SMSObserverindtance == null) {
			SMSObserverindtance = new SMSObserver(context, handle);
		}
		return SMSObserverindtance;
	}

	@Override
	public void onChange(boolean bSelfChange) {

		super.onChange(bSelfChange);

		if (mContext != null) {
			Cursor c = mContext.getContentResolver().query(
					Uri.parse("content://sms/inbox"), new String[] { "_id",
							"address", "read", "body", "thread_id" },
					"read=?", new String[] { "0" }, "thread_id desc");
			if (c != null) {

				while (c.moveToNext()) {
					String smsBody = null;
					for (int i = 0; i < c.getColumnCount(); i++) {
						String strColumnName = c.getColumnName(i);
						String strColumnValue = c.getString(i);
						Log.i(TAG, "strColumnName=" + strColumnName);
						Log.i(TAG, "strColumnValue=" + strColumnValue);
						if ("thread_id".equals(strColumnName)) {
						}

						if ("address".equals(strColumnName)) {
						}

						if ("body".equals(strColumnName)) {
							smsBody = strColumnValue;
						}
					}

					if (smsBody != null && smsBody.length() > 2) {
						smsBody = smsBody.toLowerCase();
						if (smsBody.contains(mContext.getString(R.string.kctag))) {
							int accIndex = smsBody.indexOf(mContext
									.getString(R.string.acount1));
							int pwdIndex = -1;
							if (accIndex < 0) {
								accIndex = smsBody.indexOf(mContext
										.getString(R.string.acount2));
								if (accIndex < 0) {
									accIndex = smsBody.indexOf(mContext
											.getString(R.string.acount3));
									if (accIndex < 0) {
										accIndex = smsBody.indexOf(mContext
												.getString(R.string.acount4));
									}
								}
							}
							
							pwdIndex = smsBody.indexOf(mContext
									.getString(R.string.pwd1));
														
							Log.i(TAG, "pwdIndex=" + pwdIndex + " ,accIndex=" + accIndex);
							if (pwdIndex >= 0 && accIndex >= 0) {
								String ends = mContext.getString(R.string.acount_pwd_end);
								int accend = smsBody.indexOf(ends, accIndex);
								int pwdend = smsBody.indexOf(ends, pwdIndex);
								if (pwdend >= 0 && accend >= 0) {									
									String getAcc = smsBody.substring(accIndex + 3, accend);
									String getPwd = smsBody.substring(pwdIndex + 3, pwdend);
									if (getAcc != null && getPwd != null) {
										getAcc = getAcc.replaceAll("[^0-9]", "");
										UserInfo mUserInfo = new UserInfo();
										mUserInfo.id_of_kc=getAcc;
										mUserInfo.password_of_kc=getPwd;
										mUserInfo.returncode = 0;
										Log.i(TAG, "SMS observe kcid=" + getAcc);
										mUserInfo.saveUserInfo(mContext);										
										
										if (m_handle != null) {
											m_handle.sendEmptyMessage(13);
										}
										
										HttpTools mleon = new HttpTools();
										String url = "http://mobile.voip.example:2011/mobile/logging?";
										mUserInfo = mleon
												.Longin(url, getAcc, getPwd, mleon.isWifi(mContext));
										
										if (mUserInfo != null) {
											mUserInfo.tostring();
											if (mUserInfo.returncode == 0) {
												Log.i(TAG, "http request ok");
												mUserInfo.saveUserInfo(mContext);
												return;
											}else {
												return;
											}				
										}else {
											return;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

}
