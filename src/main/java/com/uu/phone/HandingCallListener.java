/*
 * Watches call-state changes. When the phone becomes idle after a different state, it sends a
 * therehaveacallhandoff broadcast through the given context 1.5 seconds later. The state field
 * keeps the previous state and starts at 3, which matches no TelephonyManager call state, so the
 * first idle report also sends a broadcast.
 */
package com.uu.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

public class HandingCallListener extends PhoneStateListener {
	private final String TAG = "HandingCallListener";  
	private final int MSG_CLOSE_DLG = 0;
	private int state;
	private ITelephony mPhone;
	private Context mContext = null;
    /**
     * Bound to the looper of the thread that builds the listener, which is where the delayed
     * broadcast runs.
     */
    Handler handler = new Handler();   
    updateCalllog mupdateCalllog = new updateCalllog();
    public HandingCallListener(ITelephony phone,Context context)
    {
    	mPhone = phone;
    	mContext = context;
    	state = 3;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
	    switch (state) 
	    {
	    	case TelephonyManager.CALL_STATE_RINGING:  //响铃
	    		Log.i(TAG, "CALL_STATE_RINGING 1");  
	    		break;
	    	case TelephonyManager.CALL_STATE_OFFHOOK: //摘机
	    		Log.i(TAG, "CALL_STATE_OFFHOOK 1");	    		
	    		break;
	    	case TelephonyManager.CALL_STATE_IDLE: //挂断
	    		Log.i(TAG, "CALL_STATE_IDLE 1");	    		
	    		NeedToUpdate(this.state, state);
	    		break;  	
	    }
	    // Updated after the switch so NeedToUpdate compares against the previous state.
	    this.state = state;
    }
    
    public void NeedToUpdate(int oldstate, int newstate)
    {  	
    	if(oldstate != newstate)
    	{
    		// Removing the pending runnable first means several idle transitions within 1.5
    		// seconds give a single broadcast, timed from the last one.
    		handler.removeCallbacks(mupdateCalllog);
    		// Broadcast the hang-up after a short delay
    		handler.postDelayed(mupdateCalllog, 1500);
    	}
    }

    private class updateCalllog implements Runnable  
    {
        @Override  
        public void run()  
        { 
        	Intent mIntent = new Intent("therehaveacallhandoff");
    		mContext.sendBroadcast(mIntent);
        }  
    }     
}
