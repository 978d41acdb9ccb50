/*
 * Background service that owns the call SDK. onCreate registers a broadcast receiver and a
 * telephony listener, then initialises UCSService with itself as connection and call-state
 * listener. A thread then waits two seconds and broadcasts ACTION_CONNECT_YTX back to the same
 * receiver, which connects with credentials from UserData. Later dial and hang-up requests arrive
 * as broadcasts and are passed to UCSCall. SDK callbacks for dial failure, hang-up, alerting,
 * answer and DTMF become PhoneEvent objects broadcast under ACTION_PHONE_CALLBACK, while the other
 * callbacks only log. onDestroy tears down the SDK, the receiver and the telephony listener.
 */
package com.uu.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.elridor.yzx.api.CallType;
import com.elridor.yzx.api.UCSCall;
import com.elridor.yzx.api.UCSService;
import com.elridor.yzx.listenerInterface.CallStateListener;
import com.elridor.yzx.listenerInterface.ConnectionListener;
import com.elridor.yzx.preference.UserData;
import com.reason.UcsReason;
import com.uu.events.PhoneEvent;
import com.uu.util.UIDfineAction;
import com.uu.util.XYTLog;

public class CoreService extends Service implements ConnectionListener, CallStateListener {

	private Context mContext = null;
	/**
	 * Kept so that removePhoneStateListener can pass the same instance with LISTEN_NONE; it stays
	 * null until registerBroadcast runs.
	 */
	private CustomPhoneStateListener phoneStateListener = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; callers reach this service only through broadcasts.
		return null;
	}	
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// The receiver must be registered before the delayed connect broadcast is sent, or
		// ACTION_CONNECT_YTX would reach no receiver.
		registerBroadcast();
		XYTLog.d("*******************************  coreService onCreate...*****************************");
		
		/** 初始化云之讯电话sdk */
		initPhoneLib();
		/** 连接云之讯服务器 */
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The wait runs on a separate thread so onCreate is not blocked; the connect
					// itself happens later in mReceiver.onReceive.
					Thread.sleep(2000);
					Intent toConnect = new Intent(UIDfineAction.ACTION_CONNECT_YTX);
					sendBroadcast(toConnect);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 注册手机系统广播 */
	private void registerPhoneStateListener() {
		phoneStateListener = new CustomPhoneStateListener();
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != telephonyManager) {
			// Only call-state changes are requested, so this registration never drives
			// onServiceStateChanged in CustomPhoneStateListener.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	private void removePhoneStateListener() {
		if (null != phoneStateListener) {
			TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			if (null != telephonyManager) {
				// LISTEN_NONE stops all callbacks to this listener; the field itself keeps its
				// value.
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
		}
	}
	
	private void initPhoneLib() {
		XYTLog.d("*******************************  initPhoneLib...*****************************");
		UCSService.init(this, true);
		UCSService.addConnectionListener(this);
		UCSCall.addCallStateListener(this);
	}
	
	private void destroyPhoneLib() {
		UCSService.uninit();
		UCSService.removeConnectionListener(this);
		UCSCall.removeCallStateListener(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyPhoneLib();
		unregisterBroadcast();
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter only lets the listed actions through, so getAction() is non-null here.
			// ACTION_INIT_YTX_SDK re-runs initPhoneLib, which calls UCSService.init and both
			// add-listener methods again.
			if (intent.getAction().equals(UIDfineAction.ACTION_INIT_YTX_SDK)) {
				initPhoneLib();
			}
			else if (intent.getAction().equals(UIDfineAction.ACTION_CONNECT_YTX)) {
				XYTLog.d("*******************************  coreService connecting... *****************************");
				// Credentials are read anew on every connect request, so values saved to UserData
				// apply from the next ACTION_CONNECT_YTX.
				String accountSid = UserData.getAccountSid();
				String accountToken = UserData.getAccountToken();
				String clientNumber = UserData.getClientId();
				String clientPwd = UserData.getClientPwd();
				UCSService.connect(accountSid, accountToken, clientNumber, clientPwd);
			} else if(intent.getAction().equals(UIDfineAction.ACTION_DIAL_PHONE)) {
				String phoneNum = intent.getStringExtra("phoneNum");
				// Takes the number from the "phoneNum" extra and always dials as CallType.DIRECT.
				UCSCall.dial(context, CallType.DIRECT, phoneNum);
			}
			else if(intent.getAction().equals(UIDfineAction.ACTION_HANGUP_PHONE)) {
				// Takes the call to end from the "callId" extra.
				String callID = intent.getStringExtra("callId");
				UCSCall.hangUp(callID);
			}
		}
	};
	
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(UIDfineAction.ACTION_INIT_YTX_SDK);
		filter.addAction(UIDfineAction.ACTION_CONNECT_YTX);
		filter.addAction(UIDfineAction.ACTION_DIAL_PHONE);
		filter.addAction(UIDfineAction.ACTION_HANGUP_PHONE);
		filter.addAction(UIDfineAction.ACTION_SYSTEM_PHONE);
		// From Android 13 the receiver is registered as not exported, so only this app's own
		// broadcasts reach it. Older versions instead require senders to hold
		// PERMISSION_APP_BROADCAST.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, UIDfineAction.PERMISSION_APP_BROADCAST, null);
		}
		// The telephony listener shares the receiver's lifetime and is removed in
		// unregisterBroadcast.
		registerPhoneStateListener();
	}
	
	private void unregisterBroadcast() {
		if (null != mReceiver) {
			unregisterReceiver(mReceiver);
		}
		removePhoneStateListener();
	}
	
	@Override
	public void onConnectionSuccessful() {
		XYTLog.d("*******************************onConnectionSuccessful*******************************");
	}

	@Override
	public void onConnectionFailed(UcsReason reason) {
		XYTLog.d("*******************************onConnectionFailed*******************************");
		// Connection failures are only logged; no PhoneEvent is sent, so ACTION_PHONE_CALLBACK
		// receivers never see them.
		String msg = String.format("initPhoneLib reason = %d, msg = %s",
				reason.getReason(), reason.getMsg());
		XYTLog.d(msg);
	}

	/**
	 * 呼叫失败
	 */
	@Override
	public void onDialFailed(String callId, UcsReason reason) {
		XYTLog.d("*******************************onDialFailed*******************************");
		
		// Receivers get type PHONE_DIAL_FAILED (0) with the failing callId and the SDK's reason
		// code and text.
		PhoneEvent evt = new PhoneEvent(PhoneEvent.PHONE_DIAL_FAILED);
		evt.callId = callId;
		evt.reason = reason.getReason();
		evt.msg = reason.getMsg();
		sendEvent(evt);
	}

	/**
	 * 有来电
	 */
	@Override
	public void onIncomingCall(String callId, String caller, String called, String type, String userData) {
		XYTLog.d("*******************************onIncomingCall*******************************");
		// Incoming calls are only logged; this service sends no PhoneEvent for them and does not
		// answer them.
		String msg = String.format("callId = %s, callType = %s, callerNumber = %s, nickName = %s, userdata = %s", 
				callId, caller, called, type, userData);
		XYTLog.d(msg);
	}

	//====================================通话回调===============================================
	/**
	 * 挂断电话
	 */
	@Override
	public void onHangUp(String callId, UcsReason reason) {
		XYTLog.d("*******************************onHangUp*******************************");
		PhoneEvent evt = new PhoneEvent(PhoneEvent.PHONE_HANG_UP);
		evt.callId = callId;
		evt.reason = reason.getReason();
		evt.msg = reason.getMsg();
		sendEvent(evt);
	}

	@Override
	public void onAlerting(String callId) {
		XYTLog.d("*******************************onAlerting*******************************");
		PhoneEvent evt = new PhoneEvent(PhoneEvent.PHONE_ALERTING);
		// Alerting and answer events carry only callId, so reason stays 0 and msg stays null.
		evt.callId = callId;
		sendEvent(evt);
	}

	@Override
	public void onAnswer(String callId) {
		XYTLog.d("*******************************onAnswer*******************************");
		PhoneEvent evt = new PhoneEvent(PhoneEvent.PHONE_ANSWER);
		evt.callId = callId;
		sendEvent(evt);
	}

	@Override
	public void onNetWorkState(int statecode) {
		XYTLog.d("*******************************onNetWorkState*******************************");
	}

	@Override
	public void onDTMF(int dtmf) {
		XYTLog.d("*******************************onDTMF*******************************");	
		PhoneEvent evt = new PhoneEvent(PhoneEvent.PHONE_DTMF);
		// DTMF events carry the digit code but no callId, which stays null.
		evt.dtmfCode = dtmf;
		sendEvent(evt);
	}

	@Override
	public void onCameraCapture(String path) {
		XYTLog.d("*******************************onCameraCapture*******************************");
	}	
	
	/**
	 * Only logs; the regular phone line's ringing state is recorded in the log but does not affect
	 * SDK calls.
	 */
	public class CustomPhoneStateListener extends PhoneStateListener {

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);

            XYTLog.d("CustomPhoneStateListener onServiceStateChanged: " + serviceState);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            XYTLog.d("CustomPhoneStateListener state: " + state + " incomingNumber: " + incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                	XYTLog.d( "CustomPhoneStateListener onCallStateChanged CALL_STATE_RINGING");
                    break;
                default:
                    break;
            }
        }
    }
	
	/** 发送通话消息回调 */
	public void sendEvent(PhoneEvent evt) {
		// Every PhoneEvent goes out as a Serializable extra named "event" on this single action,
		// so receivers tell the kinds apart by evt.type.
		Intent evtIntent = new Intent(UIDfineAction.ACTION_PHONE_CALLBACK);
		evtIntent.putExtra("event", evt);
		sendBroadcast(evtIntent);
	}

}
