/*
 * Shows the call log as a list. onCreate shows a progress dialog, registers two receivers and
 * calls QueryAllPhoneCallList on a new thread. When the INTENAL_ACTION_PhoneCallRecord broadcast
 * arrives, the list is rebuilt from the database and the dialog is dismissed; a
 * "therehaveacallhandoff" broadcast starts the query thread again. showAllRecord turns each cursor
 * row into a map for MainListAdapter, which is given mHandler; message 111 on that handler deletes
 * one number's records or the whole table and redraws. The shown database uses run OpenDatabase
 * and OpenOrCreatTable first and CloseDatabase afterwards, and the HaveOpenCallRecord flag stops
 * the handler and receivers once the activity is destroyed.
 */
package com.uu.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.R;
import com.uu.baseActivity;
import com.uu.tools.Log;
import com.uu.ui.MainListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneCallRecord extends baseActivity {
	private final String TAG= "PhoneCallRecord";
	/**
	 * Keys of each row map. ITEM_TEXT, ITEM_CONTENT and ITEM_INFO_TEXT are handed to
	 * MainListAdapter as its key array, while ITEM_CALL_TYPE is stored in every row but left out
	 * of that array.
	 */
	private final String ITEM_TEXT= "text";
	private final String ITEM_CONTENT= "content";
	private final String ITEM_INFO_TEXT= "infotext";
	private final String ITEM_CALL_TYPE= "icontype";
	
	private Context				mcontext=null;
	private ListView 		recordList=null;
	private TextView  mTextView=null;
	private ProgressDialog mProgressBar;
	/**
	 * Set true in onCreate and false in onDestroy. The handler and both receivers test it, so they
	 * skip view and database work for a destroyed activity.
	 */
	private boolean HaveOpenCallRecord=false;
	
	public static final int MENU_CLEAR = 1;

	static final String INTENAL_ACTION_PhoneCallRecord = "INTENAL_ACTION_PhoneCallRecord";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		HaveOpenCallRecord=true;
		
		
		setContentView(R.layout.phonecallrecord);
		
		recordList=(ListView)findViewById(R.id.list);	
		
		mTextView=(TextView)findViewById(R.id.empty);
		
		mcontext=this;
		
		mProgressBar = new ProgressDialog(this);
		mProgressBar.setMessage("正在加载，请稍候...");
		mProgressBar.show();
		
		// Both receivers are unregistered in onDestroy. The progress dialog stays up until
		// INTENAL_ACTION_PhoneCallRecord arrives.
		registerReceiver(bcrIntenal1, new IntentFilter(INTENAL_ACTION_PhoneCallRecord));
		registerReceiver(bcrIntenal2, new IntentFilter("therehaveacallhandoff"));
		
		new Thread()
		{
			public void run()
			{
				QueryAllPhoneCallList();
			}
		}.start();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bcrIntenal1);
		unregisterReceiver(bcrIntenal2);
		
		HaveOpenCallRecord=false;
	}
	
	/**
	 * Reads all rows through RecordQueryAll, so the caller must open the database and table first
	 * and close it afterwards. The old adapter is cleared before the new list is built. The empty
	 * text view is shown when the cursor is null or has no rows.
	 */
	public void showAllRecord()
	{
		long currentime=System.currentTimeMillis();
		Cursor mCursor=RecordQueryAll();
		recordList.setAdapter(null);
		
		boolean havedata=false;
		Log.i(TAG,"showAllRecord");
		if(mCursor!=null)
		{
			Log.i(TAG,"mCursor  not=null");
			Integer num = mCursor.getCount();
			Log.i(TAG,"num="+num);
			
			if(num>0)
			{
				havedata=true;
			}
			mCursor.moveToFirst();
		
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			// Loops by comparing the cursor position with the row count. With zero rows,
			// moveToFirst leaves the position at 0, so the body is skipped.
			while (mCursor.getPosition() != num)
			{
				String s=Integer.toString(mCursor.getPosition());
				
				Log.i(TAG,s+
				" , "
				+ mCursor.getString(mCursor.getColumnIndex("callname")) + " , "
				+ mCursor.getString(mCursor.getColumnIndex("callnumber"))+ "\n");
				
				Map<String, Object> item = new HashMap<String, Object>();
				item.put(ITEM_TEXT, mCursor.getString(mCursor.getColumnIndex("callname")));
				item.put(ITEM_CONTENT, mCursor.getString(mCursor.getColumnIndex("callnumber")));
				item.put(ITEM_CALL_TYPE, mCursor.getString(mCursor.getColumnIndex("calltype")));
				
				String timestamp = mCursor.getString(mCursor.getColumnIndex("calltimestamp"));
				// A non-numeric calltimestamp throws NumberFormatException here and ends the whole
				// rebuild.
				long oldtime=Long.valueOf(timestamp);
				long t =currentime-oldtime;
				
				Log.i(TAG,"timestamp="+timestamp+"=");

				// Today and yesterday are recomputed for each row and compared as yyyy-MM-dd
				// strings. The label therefore depends on the calendar day, not on a 24-hour span.
				Calendar cal = Calendar.getInstance();
				String Tday=(new SimpleDateFormat("yyyy-MM-dd")).format(cal.getTime());
				cal.add(Calendar.DATE, -1);
				String Yday=(new SimpleDateFormat("yyyy-MM-dd")).format(cal.getTime());
				
				String OldDay=(new SimpleDateFormat("yyyy-MM-dd")).format(new Date(oldtime));

				SimpleDateFormat sdf ;
				
				String showTime;
				
				if(OldDay.equals(Tday))//当天 
				{
					sdf = new SimpleDateFormat("HH:mm");
					showTime = sdf.format(new Date(oldtime)); 
				}
				else if(OldDay.equals(Yday))//昨天
				{
					sdf = new SimpleDateFormat("HH:mm");
					showTime = "昨天"+" "+sdf.format(new Date(oldtime)); 
				}
				else //其他
				{
					// Example: "03月05日 14:30" has the day's zero at index 3, giving "03月5日 14:30",
					// then the month's zero at index 0, giving "3月5日 14:30". The day is checked
					// first because removing the month's zero would shift the day's digit to index
					// 2.
					sdf = new SimpleDateFormat("MM月dd日 HH:mm");
					showTime = sdf.format(new Date(oldtime));
					// strip leading zeros from day and month
					if('0'==showTime.charAt(3))
					{
						showTime=showTime.substring(0, 3)+showTime.substring(4);
					}
					if('0'==showTime.charAt(0))
					{
						showTime=showTime.substring(1);
					}
				}
				
				item.put(ITEM_INFO_TEXT, showTime);

				data.add(item);
				
				mCursor.moveToNext();
			}
			
			
			// The adapter is given mHandler, which is where message 111 is handled.
			MainListAdapter mListAdapter= new MainListAdapter(this, mHandler,
		                new String[] { null,ITEM_TEXT,ITEM_CONTENT,ITEM_INFO_TEXT }, data,2);
			
			recordList.setAdapter(mListAdapter);
			recordList.setDivider(getResources().getDrawable(R.drawable.list_divider));
			
			if (mCursor != null)
			{
				mCursor.close();
			}
		}
		else
		{
			Log.i(TAG,"mCursor =null");
		}
		
		if(havedata)
		{
			mTextView.setVisibility(View.GONE);
		}
		else
		{
			mTextView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	boolean result;
	    	switch(event.getKeyCode()) {
	   
	    	// Back asks for confirmation, and only the OK button finishes the activity. Returning
	    	// true keeps the default back handling from closing the activity at once.
	    	case KeyEvent.KEYCODE_BACK: {
	    		AlertDialog ad = new AlertDialog.Builder(mcontext)  
	    		.setTitle(getResources().getString(R.string.lb_alter))  
	    		.setMessage(getString(R.string.quitask))  
	    		.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

	    			public void onClick(DialogInterface dialog, int which) {
	    				finish();
	    			}  
	    		}) 
	    		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    			}  
	    		}) 
	    		.show();
	    		result = true;
	    	} break;
	    
	    	default: {
	    		result = super.onKeyDown(keyCode, event);
	    	} break;
	    
	    	}
	   

	    return result;
	}
	
	
	/**
	 * Message 111 carries "which" and "number" in its Bundle. A "which" of 1 deletes the records
	 * of that number; any other value empties the table. Either way the list is redrawn before
	 * CloseDatabase, since showAllRecord reads from the open database.
	 */
	Handler 	mHandler= new Handler() 
	{ 
	     public void handleMessage(Message msg) 
	     { 
	    	 	if(HaveOpenCallRecord)
	    	 	{ 	  
	    	 		switch(msg.what) 
	    	 		{
	    	 			case 111:
	    	 				int getWhich=msg.getData().getInt("which");
	    	 				String number=msg.getData().getString("number");
	    	 				if(getWhich==1)
	    	 				{
	    	 				
	    	 					OpenDatabase();
	    	 					OpenOrCreatTable();
	    	 					
	    	 					RecordDeleteNumber(number);
	    	 					
	    	 					Log.i(TAG,"CLEAR.."+"number="+number+"=");
	    	 					
	    	 					showAllRecord();
	    	 					
	    	 					CloseDatabase();
	    	 				}
	    	 				else
	    	 				{
	    	 					OpenDatabase();
	    	 					OpenOrCreatTable();		    	 				
	    	 					
	    	 					RecordDelettTable();
	    	 					
	    	 					Log.i(TAG,"CLEAR..all.");
	    	 					
	    	 					showAllRecord();
	    	 					
	    	 					CloseDatabase();

	    	 				}

	    	 				break;
	    	
	    	 			default:
	    	 				break;
	    	 		}  
	    	 	}
	     } 
	};
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread and can rebuild the list
	 * and dismiss the progress dialog directly.
	 */
	private BroadcastReceiver bcrIntenal1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG,"bcrIntenal2 1111111");

			if(HaveOpenCallRecord)
			{

				OpenDatabase();
				OpenOrCreatTable();
				

				showAllRecord();
							
				CloseDatabase();

				mProgressBar.dismiss();
			}
		
		}
	};
	
	/**
	 * Reruns the query on a new thread, as onCreate does, so the main thread is not blocked.
	 */
	private BroadcastReceiver bcrIntenal2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG,"bcrIntenal2 22222222");

			if(HaveOpenCallRecord)
			{
				new Thread()
				{
					public void run()
					{
						QueryAllPhoneCallList();
					}
				}.start();

			}
			
		
		}
	};
	
	/**
	 * Holds one call entry. The no-argument constructor sets the timestamp to -999 and the other
	 * fields to empty strings.
	 */
	class singleRecord
	{
		public singleRecord()
		{
			this.callName = ""; 
			this.callNumber = "";  
			this.calltimestamp =-999;
			this.calltimelength = "";
		}
		public singleRecord(String mcallName,String mcallNumber,long mcalltimestamp,String mcalltimelength)
		{
			this.callName = mcallName; 
			this.callNumber = mcallNumber;  
			this.calltimestamp =mcalltimestamp; 
			this.calltimelength = mcalltimelength;
			
		}
		public String callName = ""; 
		public String callNumber = "";  
		public long calltimestamp =-999; 
		public String calltimelength = "";
	}

}
