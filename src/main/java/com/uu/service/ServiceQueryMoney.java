/*
 * Shows the balance of the stored account. onCreate reuses the login layout, hides its login
 * controls, wires the recharge and bill buttons, then calls QueryMenoy. When UserInfo holds an
 * account id, QueryMenoy shows a progress dialog and starts a background thread. The thread posts
 * the JSON reply, with the phone number and id, in a Message to mHandler, which dismisses the
 * dialog and writes the formatted result or an error into the tips view. Without an id the user is
 * sent to KClogin instead. mProgress is shared between QueryMenoy and mHandler, and messages only
 * arrive after QueryMenoy has created it.
 */
package com.uu.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uu.KC2011;
import com.uu.KClogin;
import com.uu.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.uu.settings.Resource;
import com.uu.tools.HttpTools;
import com.uu.tools.Log;
import com.uu.tools.MD5;
import com.uu.tools.UserInfo;

public class ServiceQueryMoney extends Activity
{
	private final String TAG = "ServiceQueryMenoy" ;
	private LinearLayout mLinearLayout1,mLinearLayout2;
	private TextView mTextView_tips,mTextView_title;
	private Button mLogin,mRegister,mMoreInfoAboutBill;
	private EditText mEditText_acount,mEditText_pwd;
	private TextView mTextView_showinforegister;
	Context mcontext = this ;
	/**
	 * Created only in QueryMenoy's query branch and dismissed in mHandler.
	 */
	ProgressDialog mProgress ;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.login);
		mTextView_title = (TextView)findViewById(R.id.titile);
		
		mTextView_tips = (TextView)findViewById(R.id.tips);
		
		// Placeholder text until mHandler replaces it with the result or an error.
		mTextView_tips.setText("正在查询余额...");
		
		mLinearLayout1 = (LinearLayout)findViewById(R.id.sublistacountpwd);
		mLinearLayout1.setVisibility(View.GONE);
		mLinearLayout2 = (LinearLayout)findViewById(R.id.sublistacountpwd2);
		mLinearLayout2.setVisibility(View.GONE);
		mLogin = (Button)findViewById(R.id.e_login);
		mEditText_acount = (EditText)findViewById(R.id.e_acount);
		mEditText_pwd = (EditText)findViewById(R.id.e_pwd);
		mLogin.setVisibility(View.GONE);
		mEditText_acount.setVisibility(View.GONE);
		mEditText_pwd.setVisibility(View.GONE);
		
		
		mTextView_showinforegister = (TextView)findViewById(R.id.v_showinforegister);
		mTextView_showinforegister.setVisibility(View.GONE);
	
		mRegister = (Button)findViewById(R.id.e_register);
		mRegister.setText("立即充值");
		mRegister.setOnClickListener(mRegisterListener);
		
		mMoreInfoAboutBill = (Button) findViewById(R.id.e_packageinfo);
		mMoreInfoAboutBill.setVisibility(View.VISIBLE);
		mMoreInfoAboutBill.setText("查询话单");
		mMoreInfoAboutBill.setOnClickListener(mGotoWebQueryBill);
		
		// The query starts as soon as the screen is built, and its result arrives asynchronously
		// through mHandler.
		QueryMenoy();
	}
	
	public void QueryMenoy()
   	{
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mcontext);
		
		// An id that is null or shorter than two characters counts as not logged in and takes the
		// login branch.
		if(mUserInfo.id_of_kc != null && mUserInfo.id_of_kc.length() >= 2)
		{
			mProgress = new ProgressDialog(mcontext);
			mProgress.setMessage("正在查询，请稍候...");
			mProgress.show();
			
			// The values are copied into finals so the anonymous Runnable can capture them; the
			// thread never reads mUserInfo itself.
			final String acount = mUserInfo.id_of_kc;
			final String pwd     = mUserInfo.password_of_kc;
			final String thePhoneNumber = mUserInfo.phonecard_number ;
			
			
			new Thread(new Runnable() 
			{
				 String url = "http://mobile.service.example:2011/mobile/search_balance?";
				
				public void run()
				{	 
				    // A Message is always sent, even when the request returns null; its data
				    // bundle then stays empty, which mHandler treats as a network error.
				    Message msg = new Message();
				    
				    HttpTools mleon = new HttpTools();
				    JSONObject jObj = mleon.QueryMoney(url,acount,pwd,mleon.isWifi(mcontext));
				    if(jObj != null)
			    	{
				    	Log.i(TAG,jObj.toString());
				    	Bundle bundleJSON = new Bundle();
					 	bundleJSON.putString("JSONObject", jObj.toString());
					 	bundleJSON.putString("PhoneNumber",thePhoneNumber);
					 	bundleJSON.putString("kcid",acount);
					 	msg.setData(bundleJSON);
			    	}
				    // mHandler was created when the activity was constructed on the UI thread, so
				    // handleMessage runs there and may update views.
				    mHandler.sendMessage(msg);
				}
				
			}).start();
		}
		else
		{
			mTextView_tips.setText("请您重新查询！");
			
			// OK and cancel do the same thing: pass this activity's class as the class extra, open
			// KClogin and finish this screen.
			new AlertDialog.Builder(mcontext).setTitle(getResources().getString(R.string.lb_alter)).setMessage("查询余额请先登录!")
	             .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
	                                {
	            public void onClick(DialogInterface dialog, int which)
	            {	
	            		Intent intent = new Intent();
	                 	intent.putExtra("class", ServiceQueryMoney.class); 
	                 	intent.setClass(mcontext,KClogin.class);
	                 	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        			mcontext.startActivity(intent);
	        			finish();
	            }            
		    })
		      .setOnCancelListener(new DialogInterface.OnCancelListener() {		
				public void onCancel(DialogInterface dialog) {
					 Intent intent = new Intent();
					 intent.putExtra("class", ServiceQueryMoney.class); 
	                 intent.setClass(mcontext,KClogin.class);
	                 intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        		 mcontext.startActivity(intent);
	        		 finish();
				}
		      }).show();
		}
   	}
	
	/**
	 * Opens KC2011 with the opentab extra set to tabs_recharge, then closes this screen.
	 */
	private View.OnClickListener mRegisterListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.putExtra("opentab", "tabs_recharge");
			intent.setClass(mcontext, KC2011.class);
			startActivity(intent);
			finish();
		}
	};
	
    private View.OnClickListener mGotoWebQueryBill=new View.OnClickListener() {
		public void onClick(View v) {
			UserInfo mUserInfo = new UserInfo();
			mUserInfo.loadUserInfo( mcontext );
			String id = mUserInfo.id_of_kc ;
			String pwd = mUserInfo.password_of_kc ;
			MD5 gmd5 = new MD5();
			// The sign is the MD5 of the id followed by the password; for example, id 123 and
			// password abc hash the string 123abc.
			String gPWDmd5 = gmd5.md5(id+pwd);
			
			String urlTo = "http://wap.service.example/mbill.php?act=bill";
			urlTo+="&kc="+id+"&pwd="+pwd+"&sign="+gPWDmd5;
			Intent browser = new Intent("android.intent.action.VIEW", Uri.parse(urlTo));
			// startActivity throws when no app handles the VIEW intent; that is caught and
			// printed, and the screen finishes either way.
			try {
				startActivity(browser);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
    };
  
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg)
        {
        	// Dismissed first so the dialog closes on every path below, including errors.
        	mProgress.dismiss();
        	
        	int gresult;
        	Object gObjtemp;
        	String gbalance="",gvalid_date="";
        	String packagetype = null ;
        	String vipValidtime = "";
        	
        	// A null here means the thread got no JSON, which leads to the querynetworkerror text
        	// at the end.
        	String getStr = msg.getData().getString("JSONObject") ;
        	if(getStr != null)
        	{
        		JSONObject jObj;
     			try {
     				jObj = new JSONObject(getStr);
     				// org.json's get throws JSONException for a missing key, and a non-numeric
     				// result makes Integer.valueOf throw; both end in the catch blocks below.
     				gObjtemp = jObj.get("result");
     				if(gObjtemp!=null)
     					gresult = Integer.valueOf(gObjtemp.toString());
     				else
     				{
     					mTextView_tips.setText("查询出错!");
     					return;
     				}
     				// Codes other than 0, -1, -6, -10 and 8 match no case and keep this default
     				// error text.
     				String ShowText = "查询出错！";
     				switch( gresult ){
	     				case 0:
	     					{
	     						gObjtemp = jObj.get("packagelist");
	     						// The length of packagelist's text picks the branch. Under 5
	     						// characters (an empty array is 2) means no package. Over 5 means
	     						// a list is parsed. Exactly 5 takes neither branch, so balance and
	     						// dates stay empty.
	     						if (gObjtemp!=null && gObjtemp.toString().length()<5) {
	     							Log.i(TAG,"packagelist no");
	     							gObjtemp = jObj.get("balance");
	     							if(gObjtemp!=null)
	     								gbalance = gObjtemp.toString();
	     							gObjtemp = jObj.get("valid_date");
	     							if(gObjtemp!=null)
	     								gvalid_date = gObjtemp.toString();
	     							gObjtemp = jObj.get("vip_validtime");
	     							if(gObjtemp!=null)
	     								vipValidtime = gObjtemp.toString();
								}
	     						else if(gObjtemp != null && gObjtemp.toString().length()>5)
	     						{
	     							Log.i(TAG,"packagelist yes"+gObjtemp.toString());
	     							//Json解析以获取text内容
	     							gObjtemp = jObj.get("balance");
	     							if(gObjtemp!=null)
	     								gbalance = gObjtemp.toString();
	     							gObjtemp = jObj.get("valid_date");
	     							if(gObjtemp!=null)
	     								gvalid_date = gObjtemp.toString();
	     							
	     							//获取packagelist内的内容并解析
	     							JSONArray mJSONArray = jObj.getJSONArray("packagelist");
	     							
	     							gObjtemp = jObj.get("vip_validtime");
	     							if(gObjtemp!=null)
	     								vipValidtime = gObjtemp.toString();
	     							
	     							// Stripping the brackets turns a one-element array such as
	     							// [{"packagename":"x"}] into object text that is reparsed to
	     							// read packagename.
	     							packagetype = mJSONArray.toString().replace("[", "").replace("]", "");
	     							JSONObject mJSONObject = new JSONObject(packagetype);
	     							if(mJSONObject != null)
	     								gObjtemp = mJSONObject.get("packagename");
	     							if(gObjtemp!=null)
	     							{
	     								packagetype = gObjtemp.toString();
	     							}
	     							if(packagetype!=null)
	     								packagetype = packagetype.replace( "回拨", "" );
	     						}
	     						ShowText = "余额查询\n\n";
	     						
	     						String phoneNumber = msg.getData().getString("PhoneNumber");
	     						// The phone line is added only when the stored number has at least
	     						// two characters.
	     						if(phoneNumber!=null && phoneNumber.length()>1)
	     							ShowText += "手机号码: "+msg.getData().getString("PhoneNumber")+"\n";
	     						
	     						ShowText += "我的UU号: "+msg.getData().getString("kcid") + "\n";
	     						ShowText += "可用余额: "+gbalance+"元\n";
	     						// Values longer than 12 characters are cut to their first 10. A
	     						// 19-character value keeps 10, while 11 or 12 characters are kept
	     						// whole.
	     						if(gvalid_date.length()>12){
	     							gvalid_date = gvalid_date.substring(0,10);
	     						}
	     						ShowText += "可用期限: "+gvalid_date+"\n";
	     						if(packagetype!=null)
	     							ShowText += "包月套餐: "+packagetype+"\n";
	     						
	     						// Stored before the truncation below, so Resource holds the
	     						// untrimmed value. It is written on every successful reply, and is
	     						// empty when the reply had none.
	     						Resource.ICONVIPDATE = vipValidtime;
	     						Resource.setNotiTitle(ServiceQueryMoney.this);
	     						
	     						if(vipValidtime != null && !vipValidtime.equals(""))
	     						{
	     							if(vipValidtime.length()>12){
	     								vipValidtime = vipValidtime.substring(0,10);
	         						}
	     							ShowText += "VIP可用期限："+vipValidtime+"\n";
	     						}
	     						Log.i(TAG,"ShowText"+ShowText);
	     					}
	     					break;
	     				case -1:
	     					ShowText = "查询失败！服务故障（-1），请联系客服！";
	     					break;
	     				case -6:
	     					ShowText = "查询失败！服务故障（-6），请联系客服！";
	     					break;
	     				case -10:
	     					ShowText = "查询失败！服务故障（-10），请联系客服！";
	     					break;
	     				case 8:
	     					ShowText = "查询失败！帐号错误，请在“账户服务”->“设置KC号”里重新设置！";
	     					break;
     				}
     				mTextView_tips.setText(ShowText);
     			} catch (JSONException e) {
     				e.printStackTrace();
     				mTextView_tips.setText("查询出错!");
     			} catch (Exception e) {
     			    e.printStackTrace();
     			    mTextView_tips.setText("查询出错!");
       		    }
        	}
        	else
            {
            	mTextView_tips.setText(R.string.querynetworkerror);
            }
        }
    };
}
