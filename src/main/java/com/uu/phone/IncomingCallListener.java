package com.uu.phone;

import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

/**
 * Listens while a callback call is expected: when it rings in (or is already answered) the call
 * screen is told once to close.
 */
public class IncomingCallListener extends PhoneStateListener {
	private final String TAG = "IncomingCallListener";
	private final int MSG_CLOSE_DLG = 0;
	private ITelephony mPhone;
	private Handler mHandler;
	private boolean bSent = false;

	public IncomingCallListener(ITelephony phone, Handler handler) {
		mPhone = phone;
		mHandler = handler;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING: //响铃
			case TelephonyManager.CALL_STATE_OFFHOOK: //摘机
				Log.i(TAG, "callback call state " + state + " number=" + incomingNumber);
				if (!bSent) {
					bSent = true;
					mHandler.sendEmptyMessage(MSG_CLOSE_DLG);
				}
				break;
			default:
				break;
		}
	}
}
