/*
 * Hosts the app's main screen of four tabs (dialer, contacts, call record, recharge) and, on a
 * worker thread, pulls system broadcast messages and account settings from a message server.
 * onCreate builds the tabs, stores the screen size in Resource statics, registers a call-state
 * listener that onDestroy removes, and starts getbocast. getbocast reads config.properties,
 * queries the server, stores unread messages in DatabaseOfKCmessage after checking checkMSGRead,
 * and posts UI work to mHandler, which shows dialogs or opens the login screen on the main thread.
 * State is shared through Resource statics and the VIP preference file: getbocast writes the file,
 * and onCreate reads it only when the activity is next created.
 */
package com.uu;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.android.internal.telephony.ITelephony;
import com.uu.contacts.ContactsListActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.uu.phone.HandingCallListener;
import com.uu.phone.PhoneCall;
import com.uu.phone.PhoneCallRecord;
import com.uu.recharge.RechargeAll;
import com.uu.service.ServiceQueryMoney;
import com.uu.settings.Resource;
import com.uu.tools.DatabaseOfKCmessage;
import com.uu.tools.HttpTools;
import com.uu.tools.Log;
import com.uu.tools.UpdateAPK;
import com.uu.tools.UserInfo;
import com.uu.ui.AcountManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * A tab-hosting activity: it draws only tabs, menus and dialogs itself, and each tab's content is
 * a separate activity started by intent.
 */
public class KC2011 extends TabActivity {

	private static String TAG = "KC2011";
	private HandingCallListener mHandingCallListener;
	private ITelephony mPhone;
	TelephonyManager telMgr;
	/**
	 * Kept as a field so the worker thread in getbocast and the handler and dialog callbacks can
	 * reach the activity as a Context.
	 */
	Context mContext = this;
	/**
	 * Message codes for mHandler; getbocast sends MSG_UPDATE, AUTOREGISTER_TOAST and
	 * AUTOREGISTER_NETWORK_FAIL from its worker thread, and handleMessage turns them into dialogs
	 * or the login screen.
	 */
	private final int MSG_UPDATE = 0;
	private final int AUTOREGISTER_OK = 1;
	private final int AUTOREGISTER_FAIL = 2;
	private final int AUTOREGISTER_START = 3;
	private final int AUTOREGISTER_DISMISS = 4;
	private final int AUTOREGISTER_NETWORK_FAIL = 5;
	private final int AUTOREGISTER_TOAST = 6;
    /**
     * Rebuilt for each new broadcast message in getbocast; they are fields only so the latest
     * notification objects stay reachable.
     */
    Notification m_Notification;
    NotificationManager m_NotificationManager;
    Intent m_Intent;
    PendingIntent m_PendingIntent;
	/**
	 * Opened in onCreate before getbocast starts, so the worker thread can read and write the VIP
	 * date through it.
	 */
	SharedPreferences mySharedPreferences = null;
	public void ShowProcess(String str) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//使程序窗口没有标题
		// Global flag that this screen is up; onDestroy clears it again.
		Resource.bHaveEnter = true;

	    TabHost tabHost = getTabHost();
	    // The stored VIP date is copied into Resource.ICONVIPDATE before the tab icon is chosen,
	    // so the icon reflects the value saved by an earlier run of getbocast, not the one being
	    // fetched now.
	    mySharedPreferences = getSharedPreferences(Resource.PREFS_VIP_BIAOSHI, Context.MODE_PRIVATE);
		String strVip=mySharedPreferences.getString(Resource.PREFS_VIP_VLAUES, "");
		Resource.ICONVIPDATE = strVip;
		Drawable dr;
		dr = this.getResources().getDrawable(R.drawable.tab_1);
		//VIP 标识判断
		String strVIP = Resource.ICONVIPDATE;//VIP 有效期
		// An empty or missing date keeps tab_1; a non-empty date switches to tab_5 only when
		// Resource.convertDate returns false, otherwise tab_1 stays.
		if(strVIP==null || (strVIP.equals("")) ){
			dr = this.getResources().getDrawable(R.drawable.tab_1);
		}else{//VIP user icon
			if( Resource.convertDate(strVIP)==false ){
				dr = this.getResources().getDrawable(R.drawable.tab_5);
			}
		}
	    // The tab tags given here are the values accepted in the "opentab" extra further down.
	    TabSpec dialTab = tabHost.newTabSpec("tabs_phonecall");
	    dialTab.setIndicator(this.getResources().getText(R.string.tabs_phone_s), dr);
	    dialTab.setContent(new Intent(this, PhoneCall.class));
	    tabHost.addTab(dialTab);

	    TabSpec contactsTab = tabHost.newTabSpec("tabs_contacs");
	    contactsTab.setIndicator(this.getResources().getText(R.string.tabs_contacts), getResources().getDrawable(R.drawable.tab_2));
	    contactsTab.setContent(new Intent(this, ContactsListActivity.class));
	    tabHost.addTab(contactsTab);

	    TabSpec phoneCallRecordTab = tabHost.newTabSpec("tabs_phonecallRecord");
	    phoneCallRecordTab.setIndicator(this.getResources().getText(R.string.phonecall_record), getResources().getDrawable(R.drawable.tab_3));
	    phoneCallRecordTab.setContent(new Intent(this, PhoneCallRecord.class));
	    tabHost.addTab(phoneCallRecordTab);

	    TabSpec rechargeTab = tabHost.newTabSpec("tabs_recharge");
	    rechargeTab.setIndicator(this.getResources().getText(R.string.tabs_recharge_s), getResources().getDrawable(R.drawable.tab_4));
	    rechargeTab.setContent(new Intent(this, RechargeAll.class));
	    tabHost.addTab(rechargeTab);

	    WindowManager manage = getWindowManager();
        Display display = manage.getDefaultDisplay();  
        Resource.nDisplayWidth = display.getWidth();
        Resource.nDisplayHeight = display.getHeight();
        Log.i(TAG, "Screen:" + Resource.nDisplayWidth + " * " + Resource.nDisplayHeight);
        // Network and database work runs off the main thread; its results come back through
        // mHandler.
        new Thread(new Runnable() {            
            public void run() {
				getbocast();
            }
        }).start();
        // A screen exactly 320 pixels wide gives density 1, a narrower one gives 0 and a wider one
        // gives 2, so a 480-wide screen gets 2 and a 240-wide one gets 0.
        if(Resource.nDisplayWidth < 320)
        {
        	Resource.screenDensity = 0;
        }
        else if(Resource.nDisplayWidth > 320)
        {
        	Resource.screenDensity = 2;
        }
        else
        {
        	Resource.screenDensity = 1;
        }
        // Casting to int truncates: with a default of 16 the small size is 14 (from 14.4) and the
        // large size is 17 (from 17.6).
        Resource.TEXT_SIZE_SMALL = (int) (Resource.TEXT_SIZE_DEFAULT * 0.9f);
        Resource.TEXT_SIZE_LARGE = (int) (Resource.TEXT_SIZE_DEFAULT * 1.1f);
	    
        //HandingCallListener
		telMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// The listener watches call state for as long as this activity lives; onDestroy
		// unregisters it.
		mHandingCallListener = new HandingCallListener(mPhone,mContext);
		telMgr.listen(mHandingCallListener, PhoneStateListener.LISTEN_CALL_STATE);
	    
        //If intent has extra information ,choose proper tab.
        Bundle bd = this.getIntent().getExtras();
        // Without extras no tab is chosen here, and the TabHost shows the first tab added, the
        // dialer. An "opentab" value must match one of the tab tags above.
        if(bd!=null)
        {
			String strGetOpentab = bd.getString("opentab");
			Log.i(TAG, "opentab="+strGetOpentab);
			if(strGetOpentab != null)
				tabHost.setCurrentTabByTag(strGetOpentab);
			else
	            //Set Selected Tab to First.
	        	tabHost.setCurrentTabByTag("tabs_phonecall");
        }
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
    	Resource.bHaveEnter = false;
    	if((telMgr!=null) && (mHandingCallListener!=null))
    	{
    		// LISTEN_NONE detaches the call-state listener so the telephony service stops calling
    		// it after the activity is gone.
    		telMgr.listen(mHandingCallListener,PhoneStateListener.LISTEN_NONE);
    	}
    }

    /**
     * Menu item ids, compared against the selected item in onOptionsItemSelected.
     */
    public static final int MENU_ACCOUNT = 1;
    public static final int MENU_WAP = 2;
    public static final int MENU_SEVICE = 3;
    public static final int MENU_ABOUT = 4;
	public static final int MENU_QQSOFT = 5;
    public static final int MENU_QUIT = 6;
    public static final int MENU_QUERYMONEY = 7;
    public static final int MENU_SERVICEALL = 8;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs every time the menu is about to show, so the config asset is re-read each time; if
		// the file is missing or unreadable, the switch stays "no" and the extra item is left out.
		String Gversionforqq = "no";
		try{
	        Properties properties = new Properties();
	        InputStream config = getAssets().open("config.properties");
	        properties.load(config);
	        config.close();

	        Gversionforqq = properties.getProperty("versionforqq","no");//QQ 版本开关

	        Log.d(TAG,"Gversionforqq: " + Gversionforqq);
		} catch (Exception e) {
			e.printStackTrace();                       
		}
        // Clearing first keeps repeated calls from stacking duplicate items.
        menu.clear();
        menu.add(0, MENU_QUERYMONEY, 0, "查询余额").setIcon(R.drawable.ic_menu_search);
        menu.add(0, MENU_WAP, 0, "官网").setIcon(R.drawable.ic_launcher_official);
        menu.add(0, MENU_SERVICEALL, 0, "账户管理").setIcon(R.drawable.ic_tab_selected_recent);
        menu.add(0, MENU_SEVICE, 0, "客服").setIcon(R.drawable.ic_launcher_service);
        // Only the exact value "yes" adds the extra browser item.
        if("yes".equals(Gversionforqq))
		{
			menu.add(0, MENU_QQSOFT, 0, this.getResources().getString(R.string.ap_3gName)).setIcon(R.drawable.stat_sys_download_anim0);
        }
        menu.add(0, MENU_QUIT, 0, "退出").setIcon(R.drawable.ic_launcher_quit);

    	return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{  
		super.onContextItemSelected(item);
		//查询用户当前话费余额
		if (item.getItemId() == MENU_QUERYMONEY) {
    		Intent intent = new Intent();
			intent.setClass(KC2011.this, ServiceQueryMoney.class);
			this.startActivity(intent);
        }

		//使用内置浏览器进入官方WAP网站
		if(item.getItemId() == MENU_WAP)
		{
			// Opens the site address from string resources in whatever app handles VIEW for an
			// http URI.
			Intent intent = new Intent("android.intent.action.VIEW", 
                Uri.parse("http://"+this.getResources().getString(R.string.ap_gw))); 
        	startActivity(intent);   
		} 
		if(item.getItemId() == MENU_SERVICEALL)
    	{
    		Intent intent = new Intent();
			intent.setClass(KC2011.this, AcountManager.class);
			this.startActivity(intent);
        }

		if(item.getItemId() == MENU_SEVICE)
		{
        	String strService = KC2011.this.getResources().getString(R.string.ap_kf);
			// The server-supplied number, set by getbocast, replaces the resource default only
			// when it has more than one character; DIAL fills in the dialer without placing the
			// call.
			if(Resource.RserviceNumber!=null && Resource.RserviceNumber.length()>1)
			{
				strService = Resource.RserviceNumber;
				Log.i(TAG, ("Resource.RserviceNumber"+Resource.RserviceNumber));
			}
			Intent intent = new Intent("android.intent.action.DIAL", 
				Uri.parse("tel:"+strService)); 
			startActivity(intent);
		} 

		if(item.getItemId() == MENU_QQSOFT)
		{
			//使用内置浏览器打开 3G 页面
			Intent intent = new Intent("android.intent.action.VIEW", 
                Uri.parse("http://"+this.getResources().getString(R.string.ap_3g))); 
        	startActivity(intent);  
		} 
		
        if(item.getItemId() == MENU_QUIT)
        {
        	// Quitting asks first. On confirm the activity finishes and restartPackage is called
        	// for this package; cancel leaves everything as it is.
        	new AlertDialog.Builder(mContext)
        			.setTitle(getResources().getString(R.string.lb_alter))
        			.setMessage(getString(R.string.quitask))
        			.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		                 
		        			@Override
							public void onClick(DialogInterface dialog, int which) {
								KC2011.this.finish();
								ActivityManager am = (ActivityManager)KC2011.this.getSystemService(Context.ACTIVITY_SERVICE);
								am.restartPackage(KC2011.this.getPackageName());
							}
						})                 
					.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {      
		        			@Override
							public void onClick(DialogInterface dialog, int which) {                
		            			//do nothing                      
		        			}       
						})                    
        			.show();
        }
        // Returning true marks every item as handled, including ids that match no branch.
        return true;  
	}  


	public void getbocast() {
		// Defaults apply when config.properties is missing or lacks a key: partner "kc", invite
		// "123456", version "1.6.2". Resource.invite, partner and v are set only when the file
		// loads, but the partner used in the URL always has a value.
		String Gpartner = "kc";
		try{
			// initial a Properties object
	        Properties properties = new Properties();
	        // read property file from assest/ directory
	        InputStream config = getAssets().open("config.properties");
	        properties.load(config);
	        config.close();

	        // fetch value with corresponding key form property file
	        Gpartner = properties.getProperty("partner","kc");//渠道
			String Ginvite = properties.getProperty("inviete","123456");//邀请码
			String Gv = properties.getProperty("versionCode","1.6.2");//版本号
			Resource.invite = Ginvite;
			Resource.partner = Gpartner;
			Resource.v = Gv;
		} catch (Exception e) {
			e.printStackTrace();                       
		}
		
		// The list request carries Resource.pv, the version and the partner; doGetMethod is told
		// whether the device is on Wi-Fi.
		String getMs = new String("http://msgserver.example:2011/sysmsg/?pv="+Resource.pv+"&v="+Resource.v+"&partner="+Gpartner);
		JSONObject jObj=null;
        int i = 0;
        HttpTools mleon = new HttpTools();
        jObj = mleon.doGetMethod(getMs, mleon.isWifi(mContext));
		Log.i(TAG, "url="+getMs);
    	String url2 = null;
        String msgBody = null;
        String msgID = null;
        // User info is loaded up front because both branches below need it: the success path may
        // save a bound phone number into it, and the failure path checks its id.
        UserInfo mUserInfo = new UserInfo();
        mUserInfo.loadUserInfo(mContext);
    	//try to resolve json
		if(jObj!=null)
		{
    		// Reached only with a non-null reply; a null reply goes to the else branch, which
    		// falls back to local data.
    		try {
		        Object gObjtemp = null;
				gObjtemp = jObj.get("result");
				Log.i(TAG, "getMs="+jObj.toString());
	            // Only result 0 is processed; any other code leaves all Resource values untouched.
	            // With org.json, get on an absent key throws JSONException rather than returning
	            // null, so a missing key ends the whole parse in the catch below and skips the
	            // fields after it.
	            int gresult = Integer.valueOf(gObjtemp.toString());
	         	switch(gresult)
	             {
	                case 0:
		                gObjtemp = null;
			            gObjtemp = jObj.get("syslist");//系统广播消息
						if(gObjtemp != null)
						{
							Log.i(TAG, "syslist yes"+gObjtemp.toString());
							JSONArray mJSONArray = null;
							mJSONArray = jObj.getJSONArray("syslist");
							JSONObject mJSONObject2 = null;
							
							if(mJSONArray == null) break;
							// Each entry is expected to be an object with "msg" and "id"; msgBody
							// and msgID are declared outside the loop and are overwritten for each
							// entry.
							for(i=0; i<mJSONArray.length();i++)
							{
								gObjtemp = null;			
								gObjtemp = mJSONArray.get(i);
        						if(gObjtemp== null) break;
        						
								mJSONObject2 = (JSONObject)gObjtemp;
			        			if(mJSONObject2!=null)gObjtemp = mJSONObject2.get("msg");
								if(gObjtemp != null) msgBody = gObjtemp.toString();
								Log.i(TAG, "msgBody="+msgBody);
			        			if(mJSONObject2!=null)gObjtemp = mJSONObject2.get("id");
								if(gObjtemp != null) msgID = gObjtemp.toString();
								
								Log.i(TAG, "msgID="+msgID);
								
								//检测本地数据库中是否已经存在此ID 并且被Use
			        			if((msgBody != null) && (msgID != null) && (checkMSGRead(msgID)==false))
								{
									// A message is fetched and shown only when it has both a body
									// and an id and is not already marked read locally; for
									// example, an id stored with messageuse "yes" is skipped on
									// every later start. This second request asks for the
									// message's content by id.
									url2 = "http://msgserver.example:2011/sysmsg/s?id="+msgID+"&pv="+Resource.pv+"&v="+Resource.v;
    								JSONObject jObjMSG = null;
    								jObjMSG = mleon.doGetMethod(url2, mleon.isWifi(mContext));
    								Log.i(TAG, "url="+getMs);
    								Object gObjtempMSG;
    								int gresultMSG;
    						        if(jObjMSG!=null)
									{
										Log.i(TAG, "JSONObject="+jObjMSG.toString());
    						        	try{
								           
								         	gObjtempMSG = jObjMSG.get("result");
								            gresultMSG = Integer.valueOf(gObjtempMSG.toString());
								         	switch(gresultMSG)
								             {
								                case 0:
    						                        String content = jObjMSG.get("content").toString();
    						                        Message msg = new Message();
									                msg.what = AUTOREGISTER_TOAST; //消息(一个整型值)
									                Bundle bul = new Bundle();
									        		bul.putString("context", content);
									        		msg.setData(bul);
									                // The handler runs on the main thread, so the
									                // content dialog is shown there half a second later
									                // rather than from this worker thread.
									                mHandler.sendMessageDelayed(msg,500);//延时500毫秒后发送消息									                
								              	break;
								                default:
												break;
								            }
								         
									    } catch (JSONException e) {
									         e.printStackTrace();
								        }
    								
									}
									//相同ID 确实是新的就加入到数据库
									DatabaseOfKCmessage mDatabaseOfKCmessage = new DatabaseOfKCmessage(mContext);
									// The message is stored whether or not the detail request
									// returned content.
									mDatabaseOfKCmessage.OpenDatabase();
									mDatabaseOfKCmessage.RecordInsert(msgBody,msgID);
									mDatabaseOfKCmessage.CloseDatabase();
        		
									// Every notification uses id 0, so each new message replaces
									// the previous notification instead of adding another; tapping
									// it opens ShowMsgList, and auto-cancel then removes it.
									m_Notification = new Notification();   
									m_Notification.icon = R.drawable.icon;
									m_Notification.tickerText = "UU信息";
									m_Notification.defaults = Notification.DEFAULT_SOUND;  
									m_Notification.flags |= Notification.FLAG_AUTO_CANCEL;
        		
						            m_Intent = new Intent(this, ShowMsgList.class);
        		
						            //点击通知后跳转到消息列表页面
						            m_PendingIntent = PendingIntent.getActivity(this, 0, m_Intent, 0);  
        		
						            m_Notification.setLatestEventInfo(this, "UU信息", msgBody, m_PendingIntent);        
						            m_NotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);  
	
									m_NotificationManager.notify(0, m_Notification); 		
									Log.i(TAG, "show notification");           
								}
							}							
						}
						gObjtemp = null;
						gObjtemp = jObj.get("getnum_addr");//取号地址
						if(gObjtemp != null)
						{
							// These server values go into Resource statics that other code reads;
							// the service number stored here is what the service menu item dials.
							Resource.GnumberAddress = gObjtemp.toString();
						}
						gObjtemp = null;
						gObjtemp = jObj.get("update_addr");//更新地址
						if(gObjtemp != null)
						{
							Resource.RupdateUrl = gObjtemp.toString();
							// Addresses of five characters or fewer are ignored; a longer one
							// posts MSG_UPDATE so the upgrade dialog opens on the main thread.
							if(Resource.RupdateUrl!=null && Resource.RupdateUrl.length()>5)
							mHandler.sendEmptyMessage(MSG_UPDATE);
						}
						gObjtemp = null;
						gObjtemp = jObj.get("service_phone");//客服号码
						if(gObjtemp != null)
						{
							Resource.RserviceNumber = gObjtemp.toString();
						}
						gObjtemp = null;
						gObjtemp = jObj.get("vip_validtime");//VIP 有效期
						if(gObjtemp != null)
						{
							String strVip=gObjtemp.toString(); 
							// A fresh VIP date is saved to preferences only; the tab icon picks it
							// up the next time onCreate runs.
							setPref(mySharedPreferences,strVip);
						}else{
							getPref(mySharedPreferences);
						}
						
						//绑定手机号码
						gObjtemp = null;
						gObjtemp = jObj.get("bind_phone");//bind_phone号码
						if(gObjtemp != null)
						{
							// The bound phone number is saved into the user info's answer field
							// and persisted at once.
							mUserInfo.answer = gObjtemp.toString();
							mUserInfo.saveUserInfo(mContext);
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
    	else//没取得后台读取本地信息
    	{
    		try{
				Resource.ICONVIPDATE = mySharedPreferences.getString(Resource.PREFS_VIP_VLAUES, "");
			}catch (Exception e) {
				Log.v(TAG, e.getMessage());
				e.printStackTrace();
			}
			// When the server gave no reply and no user id of at least two characters is stored,
			// the login screen is opened through the handler.
			if((mUserInfo.id_of_kc==null) || (mUserInfo.id_of_kc.length()<2))
			{
	    		mHandler.sendEmptyMessage(AUTOREGISTER_NETWORK_FAIL);
			}
    	}
	}
    
	/**
	 * Returns true only when a stored row has this id and its messageuse column equals "yes";
	 * every other case, including a null cursor, returns false. The database is opened and closed
	 * on every call.
	 */
	public boolean checkMSGRead(String gID) {
		Cursor mCursor = null;
		DatabaseOfKCmessage mDatabaseOfKCmessage = null;
		boolean bRet = false;
		mDatabaseOfKCmessage = new DatabaseOfKCmessage(mContext);
		mDatabaseOfKCmessage.OpenDatabase();
		
		mCursor = mDatabaseOfKCmessage.RecordQueryAll();
		if(mCursor != null)
		{
			Integer num=mCursor.getCount();
			mCursor.moveToFirst();
			
			// After moveToNext passes the last row, the position equals the count, which ends the
			// loop; for an empty cursor the position already equals 0, so the body never runs.
			while (mCursor.getPosition()!= num)
			{ 
				String msgBody = mCursor.getString(mCursor.getColumnIndex("messagebody"));
				String msgID = mCursor.getString(mCursor.getColumnIndex("messageid"));
				String haveget = mCursor.getString(mCursor.getColumnIndex("messageuse"));
				Log.i(TAG, "body="+msgBody+" ,id="+msgID);
				// Calling equals on gID means a null id would throw; getbocast calls this only
				// with a non-null id.
				if( gID.equals(msgID) && ("yes".equals(haveget)) ){
					bRet = true;
					// The early return must close both the cursor and the database itself, because
					// the cleanup below is skipped.
					if(mCursor != null)
					{
						mCursor.close();
					}
					mDatabaseOfKCmessage.CloseDatabase();
					return bRet; //true;
				}
				mCursor.moveToNext();
			}
		
			if(mCursor != null)
			{
				mCursor.close();
			}
		}
		else
		{
			Log.i(TAG, "mCursor =null");
		}
		mDatabaseOfKCmessage.CloseDatabase();
		return bRet;//false;
	}
	
    /**
     * Created as a field while the activity is constructed on the main thread, so its messages run
     * there; this is how the worker thread's results reach dialogs and activity starts.
     */
    Handler mHandler = new Handler() {
    
    		@Override 
        	public void handleMessage(Message msg) {
        		switch(msg.what)	{
        			case MSG_UPDATE:
						try{
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle(getResources().getString(R.string.lb_alter));
							builder.setMessage("检测到新版本，是否现在就升级？");
							builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				     
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The download runs through UpdateAPK, using the address
										// saved by getbocast.
										UpdateAPK mUpdateAPK = new UpdateAPK(mContext);
										mUpdateAPK.DowndloadThread(Resource.RupdateUrl);
									}
							});              
							builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {      
									@Override
									public void onClick(DialogInterface dialog, int which) {                
										//do nothing 
									}       
							});   
							builder.show();
						}catch(Exception e){
							e.printStackTrace(); 
						}   
                    break;
            		// A network failure without a stored user id and a registration failure both
            		// send the user to KClogin.
            		case AUTOREGISTER_NETWORK_FAIL:
            		case AUTOREGISTER_FAIL:
						Log.i(TAG, "kc 2011 login");
						Intent intent = new Intent();
						intent.setClass(mContext, KClogin.class);
						KC2011.this.startActivity(intent);
            			break;
        			case AUTOREGISTER_START:
        				Log.i(TAG,"register start!");	
            			break;
            		case AUTOREGISTER_TOAST:
               			{
            				// Reads the "context" key under which getbocast stored the message
            				// content; the OK button only dismisses the dialog.
            				String str = (String) msg.getData().get("context");
                			if(str!=null)
                			{
                				new AlertDialog.Builder(mContext)
								.setTitle("UU系统公告提示")
								.setMessage(str)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {//设置确定按钮
                				}
								})
								.show();
                			}
               			}
            			break;
        			default:
        				break;
    			}
 		}
    };
    
    /**
     * commit writes synchronously; failures are logged and otherwise ignored.
     */
    private void setPref(SharedPreferences mySharedPreferences,String strVip) {

    	SharedPreferences.Editor editor = null;
    	try{
    		 editor = mySharedPreferences.edit();
        editor.putString(Resource.PREFS_VIP_VLAUES, strVip);
        
        editor.commit();
    	}catch (Exception e) {
    		Log.v(TAG, e.getMessage());
    		e.printStackTrace();
		}  
    }
    
    /**
     * Copies the stored VIP date, or an empty string if none is stored, into Resource.ICONVIPDATE.
     */
    private void getPref(SharedPreferences mySharedPreferences) {

    	try{
    		String	strVip=mySharedPreferences.getString(Resource.PREFS_VIP_VLAUES, "");
    		 Resource.ICONVIPDATE = strVip; 
    	}catch (Exception e) {
    		Log.v(TAG, e.getMessage());
    		e.printStackTrace();
		}  
    }
}
