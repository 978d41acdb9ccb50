/*
 * Shows a full-screen progress view while the server is asked to set up a two-way callback call to
 * the number from the intent. onCreate sets the contact columns for the API level, looks up a name
 * for the number, and starts placecall. Its worker thread sends the HTTP request, logs successful
 * calls to the local database and posts the result to mHandler. On success the screen watches the
 * call state for 15 seconds. On failure it shows the error and closes after 5 seconds.
 */
package com.uu.phone;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.uu.R;
import com.uu.baseActivity;
import com.uu.contacts.GetContactStringSDK6;
import com.uu.contacts.GetContactStringSDK7;
import com.uu.tools.HttpTools;
import com.uu.tools.Log;
import com.uu.tools.SingleCallInfo;
import com.uu.tools.UserInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Call screen shown while a callback call is requested from the server. */
public class CallScreenActivity extends baseActivity 
{
	private final String TAG = "CallScreenActivity";
	/**
	 * The user's own bound number, set in placecall and put into the success text.
	 */
	private String mCallerNumber;
	TelephonyManager telMgr;
	private IncomingCallListener mIncomingCallMonitor;
	private ITelephony mPhone;
	private String mCalledName;
	private String mCalledNumber;
	private final int MSG_CLOSE_DLG = 0;
	private final int MSG_LOGIN_OK = 1;
	private final int MSG_LOGIN_FAIL = 2;
	private final int STOP_TONE = 3;
	private final int MSG_UNREGISTER_CALL = 5;
	private final int PICK_CONTACT_SUBACTIVITY = 12;
    /**
     * The worker thread writes this before it posts MSG_LOGIN_FAIL, and the handler reads it on
     * the main thread.
     */
    private String msgString = null;
    private Context mContext = this;
    private String bNumber = null;
    private String reciveNumber = null;
    private SingleCallInfo mSingleCallInfo = new SingleCallInfo();
    
	/**
	 * Set true once a failure has scheduled the automatic close, and reset at the start of
	 * placecall.
	 */
	boolean needclose;

	
	@Override 
	public void onCreate(Bundle bundle) 
	{
		super.onCreate(bundle);
		/* Calling screen has no title */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_screen);
		// Fills the inherited contact URI and column fields before initNumbers looks up the name.
		intDatabaseURL();
		/* Set up a gradient background */
		setupBackground();

		/* Extract the calling name and number from the intent */
		initNumbers();

		placecall();
	}

	public int nSdkVersion = Integer.parseInt(Build.VERSION.SDK);

	public void intDatabaseURL()
	{
		// Uses the same API level 6 cut-off as InitialGetContact.
		if (nSdkVersion > Build.VERSION_CODES.ECLAIR_0_1) {
			GetContactStringSDK7 mGetContactString = new GetContactStringSDK7();	
			ScontactUri = mGetContactString.getContactUri();
			Sdisplayname = mGetContactString.getDisplayName();	
			SContactsiD = mGetContactString.getContactId();
			SCONTENT_URI = mGetContactString.getContentUri();
			SCONTACT_ID = mGetContactString.getContacId();
			SNUMBER = mGetContactString.getContacNumber();
			SLookupname = mGetContactString.getLookupName();
		} else {
			GetContactStringSDK6 mGetContactString = new GetContactStringSDK6();
			ScontactUri = mGetContactString.getContactUri();
			Sdisplayname = mGetContactString.getDisplayName();	
			SContactsiD = mGetContactString.getContactId();
			SCONTENT_URI = mGetContactString.getContentUri();
			SCONTACT_ID = mGetContactString.getContacId();
			SNUMBER = mGetContactString.getContacNumber();
			SLookupname = mGetContactString.getLookupName();
		}
	}

	private void initNumbers() {
		Bundle extras = getIntent().getExtras();	
		if (extras!=null)
		{
			// The called_num extra must be present whenever extras exist, because the next line
			// uses it directly.
			mCalledNumber = extras.getString("called_num");
			// Dashes are removed before the name lookup and the request, so "010-1234" is sent as
			// "0101234".
			mCalledNumber = mCalledNumber.replaceAll("-", "");
			mCalledName = getPeople(mCalledNumber);
			showNumbers();
		}
	}

	private void showNumbers() {
		// If no contact name is found, the number itself is shown.
		if (mCalledName == null || mCalledName.length() < 1) {
			mCalledName = mCalledNumber;
		}
		((TextView) findViewById(R.id.calling_name)).setText(mCalledName);
	}

	private void updateProgressText(int res) {
		((TextView) findViewById(R.id.calling_text)).setText(res);
	}

	private void updateProgressText(String text) {
		((TextView) findViewById(R.id.calling_text)).setText(text);
	}

	/** Sets up the gradient background for the Call Screen. */
	private void setupBackground() {
		GradientDrawable grad = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xff888888, 0xff000000 });
		grad.setDither(true);
		getWindow().setBackgroundDrawable(grad);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}
	
	/**
	 * Created with the activity on the main thread, so every case runs on the UI thread and may
	 * touch views. The request thread reaches the UI only through messages posted here.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{		
			switch (msg.what) 
			{				
			case MSG_CLOSE_DLG:
				// Stops call-state callbacks before finishing so the listener is not left
				// registered.
				if(telMgr != null && mIncomingCallMonitor!=null)
					telMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_NONE);
				endCallScreen();
				break;
			case MSG_LOGIN_FAIL:
				updateProgressText(msgString);	
				// Keeps the error visible for five seconds, then MSG_CLOSE_DLG closes the screen.
				mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG, 5000);
				needclose = true;
				break;
			case MSG_UNREGISTER_CALL:
				// Posted 15 seconds after listening starts, which ends the window for watching the
				// callback call.
				if(telMgr != null && mIncomingCallMonitor!=null)
					telMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_NONE);
				break;
			case MSG_LOGIN_OK:
				// Registers the call listener before the status text changes. The 200 ms sleep
				// blocks the UI thread.
				StartListenAndAnswer();
				try { Thread.sleep(200); } catch (InterruptedException e) {e.printStackTrace(); }
				String requestOk = getString(R.string.callrequestok);
				String mStatus = null;
				// callrequestok is a format string. With no stored own number, an empty string is
				// put in its place.
				if(mCallerNumber != null && mCallerNumber.length()>0)
				{
					Log.i(TAG, "mCallerNumber="+mCallerNumber);
					mStatus = String.format(requestOk, mCallerNumber);
				}
				else
					mStatus = String.format(requestOk, "");
				updateProgressText(mStatus);
				break;	
			}
		}		
	};
	
	/** Requests the callback call from the server on a background thread. */
	public void placecall() 
	{	
		needclose = false;
		UserInfo mUserInfo = new UserInfo();
        mUserInfo.loadUserInfo(mContext);
		String acount = mUserInfo.id_of_kc;
		String pwd = mUserInfo.password_of_kc;
		String phonecard_imsi = mUserInfo.phonecard_imsi;
		String myNumber = mUserInfo.phonecard_number;
		mCallerNumber = myNumber;
		updateProgressText(R.string.callrequest);
		// The HTTP request runs off the main thread. The Runnable captures the account, password
		// and own number as effectively final locals.
		new Thread(new Runnable() 
		{	
			String url_of_kc = "http://mobile.callback.example:2011/mobile/call?";		
			@Override
			public void run() 
			{		
				HttpTools mleon = new HttpTools();
				Log.i("CallScreenActivity", "url="+url_of_kc);
				// Phonecall returns a status code. 0 means the call was accepted, each listed code
				// has its own failure text, and any other value goes to default and shows the raw
				// code.
				int callOK = mleon.Phonecall(url_of_kc, acount, pwd,
						                     mleon.isWifi(mContext), mCalledNumber);
				Log.i(TAG, "callOK=" + callOK);
				Message msgTest = new Message();
				switch (callOK) 
					{
					case 0:	
						msgString = "发起呼叫成功！UU电话采用双向呼叫模式，系统将先呼叫您的手机 " + myNumber + " ，请注意接听来电！";
						msgTest.what = MSG_LOGIN_OK;
							{
								// Record the call in the local call log
								OpenDatabase();
								OpenOrCreatTable();
								// This local hides the field of the same name. The timestamp is in
								// epoch milliseconds.
								SingleCallInfo mSingleCallInfo = new SingleCallInfo();	
								mSingleCallInfo.callNumber = mCalledNumber;
								mSingleCallInfo.callName = mCalledName;
								mSingleCallInfo.calltimestamp = System.currentTimeMillis();
								RecordInsert(mSingleCallInfo);
								CloseDatabase();
								try 
								{
									sendBroadcast(new Intent("INTENAL_ACTION_PhoneCallRecord"));
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}					
						break;
					case -99:
						msgString = "网络请求错误!请确定网络正常及正确地输入号码.";
						msgTest.what = MSG_LOGIN_FAIL;
						break;
					case -1:
						msgString = "呼叫失败！帐号余额不足，请先充值！";
						msgTest.what = MSG_LOGIN_FAIL;					
						break;
					case -2:
						msgString = "呼叫失败！帐号或密码错误，请在“账户服务”->“设置KC号”里重新设置！";
						msgTest.what = MSG_LOGIN_FAIL;				
						break;
					case -3:
						msgString = "呼叫失败！您输入的电话号码有误，请注意固定电话前加区号，手机号直接拨打";
						msgTest.what = MSG_LOGIN_FAIL;				
						break;
					case -5:
						msgString = "呼叫失败！请在“账户服务”->“绑定手机号”里设置您的手机号！";
						msgTest.what = MSG_LOGIN_FAIL;				
						break;
					case -10:
						msgString = "呼叫失败！服务故障（-10），请联系客服！";
						msgTest.what = MSG_LOGIN_FAIL;
						break;
					case -6:
						msgString = "呼叫失败！服务故障（-6），请联系客服！";
						msgTest.what = MSG_LOGIN_FAIL;
						break;
					case 3:
						msgString = "呼叫失败！服务故障（3），请联系客服！";
						msgTest.what = MSG_LOGIN_FAIL;
						break;
					default:
						msgString = "未知错误!错误代码:" + callOK;
						msgTest.what = MSG_LOGIN_FAIL;		
						break;
					}	
					// Exactly one message is posted per request, either MSG_LOGIN_OK or
					// MSG_LOGIN_FAIL.
					mHandler.sendMessage(msgTest);
			}
		}).start();
	}

	/** Terminate the call screen */
	private void endCallScreen() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keepEvent = false;
		// Back always closes the screen and consumes the key, even while a request is running.
		// Other keys get default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			endCallScreen();
			keepEvent = true;
		} else {
			keepEvent = super.onKeyDown(keyCode, event);
		}
		return keepEvent;
	}
	
	public void StartListenAndAnswer()
	{
		try
		{
			// ServiceManager is not in the public SDK, so it is reached by reflection and its
			// phone binder is wrapped as ITelephony. Any failure is only printed, mPhone may stay
			// null, and listening still starts.
			Class<?> c = Class.forName("android.os.ServiceManager");
	        Method m = c.getMethod("getService", new Class[] { String.class });
	        IBinder b= (IBinder )m.invoke(null, new Object[] { "phone" });
	        mPhone = com.android.internal.telephony.ITelephony.Stub.asInterface(b);
		}catch(ClassNotFoundException e) {
	        e.printStackTrace();
	    }catch(NoSuchMethodException e) {
	        e.printStackTrace();
	    }catch(InvocationTargetException e) {
	        e.printStackTrace();
	    }catch(IllegalAccessException e) {
	        e.printStackTrace();
	    }catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
		telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mIncomingCallMonitor = new IncomingCallListener(mPhone,mHandler);
		// IncomingCallListener receives the call-state changes and is also given mHandler.
		telMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_CALL_STATE);
		//15秒后取消监听
		Message msg = new Message();	
		msg.what = MSG_UNREGISTER_CALL;
		mHandler.sendMessageDelayed(msg, 15000); 
	}
}
