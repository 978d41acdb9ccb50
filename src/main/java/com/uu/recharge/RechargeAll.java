/*
 * Lets a logged-in user top up an account with a prepaid phone card. Two spinners pick the card
 * operator and either a direct charge or a monthly package, and the charge button reads the card
 * number and password. The spinner listeners write their choice into shared fields (mmMoneyType,
 * getType, SPackageMnoey, buynum), which a worker thread started by the button reads when it calls
 * HttpTools.Recharege. The worker never touches views; it stores the text to show in msgString and
 * posts message 9 or MSG_SHOW_HANDLE1 to mHandler, which shows the progress dialog or the result
 * alert on the UI thread.
 */
package com.uu.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.uu.KClogin;
import com.uu.R;
import com.uu.service.ServiceFavourable;
import com.uu.tools.HttpTools;
import com.uu.tools.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RechargeAll extends Activity {

	private Spinner mSpinner;
	private Spinner mSpinnerOperator;
	private ArrayAdapter<String> adapter;
	private List<String> list = new ArrayList<String>();
	private ArrayAdapter<String> adapterOperator;
	private List<String> listOperator = new ArrayList<String>();
    private TextView mTextView_morepackage;
    /**
     * Amount string of the chosen package, empty until the package spinner reports a selection; an
     * empty value is rejected by the click handler before any request is sent.
     */
    private String SPackageMnoey = "";
	private Context mcontext = this;
	private ProgressDialog mProgressBar;
	private int getType = -88; //1:包月 2:直充
	/**
	 * Operator code passed to Recharege, set to 29, 36 or 203 from the operator spinner position;
	 * it stays -88 until that listener runs.
	 */
	private int mmMoneyType = -88;
	/**
	 * Minimum month count for a monthly package ("1", "2", "3" or "6"); it is cleared on every
	 * package change, so direct charges send an empty value.
	 */
	private String buynum = "";
    UserInfo mUserInfo;
    private Button mChargeButton;
    /**
     * Result text handed from the worker thread to mHandler; it is written just before each
     * MSG_SHOW_HANDLE1 is sent and read when the alert is built.
     */
    private String msgString = null;
	private Context mcontxt = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.kccharge);
		
		// Created once and reused: message 9 shows it and MSG_SHOW_HANDLE1 dismisses it.
		mProgressBar = new ProgressDialog(mcontext);
		GetSettins();
		iniInterface();
	}

	public void GetSettins()
	{
		mUserInfo = new UserInfo();
		if (mUserInfo != null ) {
			mUserInfo.loadUserInfo(mcontxt);
		}
		// An id that is null or shorter than 2 characters counts as not logged in; the login
		// screen is started on top, but this activity is not finished, so it remains underneath.
		if (mUserInfo.id_of_kc == null || mUserInfo.id_of_kc.length() < 2) {
			Toast.makeText(this, "充值请先登录!", Toast.LENGTH_LONG).show();
			Intent intent =new Intent();
			intent.setClass(this,KClogin.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
	
	
	public void iniInterface()
	{
		//充值运营商选择
		mSpinnerOperator = (Spinner)findViewById(R.id.operator);
        mSpinner = (Spinner) findViewById(R.id.spinner_package);
        mTextView_morepackage = (TextView) findViewById(R.id.showpackinfo);
        listOperator.add("中国移动卡充值");
        listOperator.add("中国联通卡充值");
        listOperator.add("中国电信卡充值");
        adapterOperator = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,listOperator);
        adapterOperator.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerOperator.setAdapter(adapterOperator);
        mSpinnerOperator.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView parent, View view,
					int position, long id) {
				// Positions 0, 1 and 2 map to codes 29, 36 and 203 in the order listOperator was
				// filled, so adding or reordering entries means updating this switch.
				switch (position) {
				case 0:
					mmMoneyType = 29;
					break;
				case 1:
					mmMoneyType = 36;
					break;
				case 2:
					mmMoneyType = 203;
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
				
			}
        	
        });
        
        
		// Positions 0 to 4 are direct charges and 5 to 8 are monthly packages; the switch in the
		// listener below depends on this exact order.
		list.add("直充500元话费(送1000)");
		list.add("直充300元话费(送500)");
        list.add("直充100元话费");
        list.add("直充50元话费");
        list.add("直充30元话费");
        list.add("100元包月(1个月起购)");
        list.add("50元包月(2个月起购)");
        list.add("30元包月(3个月起购)");
        list.add("15元包月(6个月起购)");
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setSelection(2);  //默认直充100元话费
        mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView parent, View view, int position,
					long id) {
				// Cleared first so the direct-charge cases leave it empty and only the monthly
				// cases set it again. For example, position 6 gives SPackageMnoey "50", getType 1,
				// buynum "2", while position 3 gives "50", getType 2, buynum "".
				buynum = "";
				switch (position) {
				case 0:
					mTextView_morepackage.setText(getString(R.string.directcharge_new));
                	SPackageMnoey = "500";
					getType = 2; //直接充值
					break;
				case 1:
					mTextView_morepackage.setText(R.string.directcharge_new);
                	SPackageMnoey = "300";
					getType = 2; //直接充值
					break;
				case 2:
					mTextView_morepackage.setText(R.string.directcharge_new);
                	SPackageMnoey = "100";
					getType = 2; //直接充值
					break;
				case 3:
					mTextView_morepackage.setText(R.string.directcharge_new);
                	SPackageMnoey = "50";
					getType = 2; //直接充值
					break;
				case 4:
					mTextView_morepackage.setText(R.string.directcharge_new);
                	SPackageMnoey = "30";
					getType = 2; //直接充值
					break;
				case 5:
					mTextView_morepackage.setText(R.string.package100);
                	SPackageMnoey = "100";
					getType = 1;
                	buynum = "1";
					break;
				case 6:
					mTextView_morepackage.setText(R.string.package50);
                	SPackageMnoey = "50";
					getType = 1;
					buynum = "2";
					break;
				case 7:
					mTextView_morepackage.setText(R.string.package30);
                	SPackageMnoey = "30";
					getType = 1;
					buynum = "3";
					break;
				case 8:
					mTextView_morepackage.setText(R.string.package15);
                	SPackageMnoey = "15";
					getType = 1;
					buynum = "6";
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
			}});
        
        mChargeButton = (Button)findViewById(R.id.DoChargeButton);
        mChargeButton.setOnClickListener(mComfirmRecharge);
	}
	
	private android.view.View.OnClickListener mComfirmRecharge = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The blocking network call runs off the UI thread, and its result comes back only
			// through mHandler.
			new Thread()
			{
				String url = "http://api.example:2011/mobile/charge?";
				// These initializers run while the thread object is built inside onClick, so the
				// account, amount and both input fields are read on the UI thread as they were at
				// the tap; mmMoneyType, getType and buynum, by contrast, are read from the fields
				// inside run().
				String acount = mUserInfo.id_of_kc;
				String gMoney = SPackageMnoey;
				String gCardno = ((EditText)findViewById(R.id.InputSerialField)).getText().toString();
				String gCardpwd = ((EditText)findViewById(R.id.InputPwdField)).getText().toString();
				@Override
				public void run() {
					int callOK = 0;
					Message msg = new Message();
					// The card number and password each need at least 5 characters and the amount
					// must be non-empty; the first failing check posts its text, and no request is
					// sent and no progress is shown.
					if(gCardno == null || gCardno.length() < 5)
					{
					    msgString = "请输入充值卡号";
						msg.what = MSG_SHOW_HANDLE1;
						mHandler.sendMessage(msg);
					}
					else if(gCardpwd == null || gCardpwd.length() < 5)
					{
					    msgString = "请正确输入密码!";
						msg.what = MSG_SHOW_HANDLE1;
						mHandler.sendMessage(msg);
					}
					else if((gMoney == null || gMoney.length() < 1))
					{
					    msgString = "请输入金额!";
						msg.what = MSG_SHOW_HANDLE1;
						mHandler.sendMessage(msg);
					}
					else {
							// Message 9 shows the progress dialog before the blocking call; the
							// result alert dismisses it.
							mHandler.sendEmptyMessage(9);
							HttpTools mleon = new HttpTools();
			                // The last argument tells Recharege whether the device is on Wi-Fi.
			                // The int status it returns is turned into user text; 0 means the
			                // request was accepted, not that the charge went through, so the user
			                // is told to check the balance after about three minutes.
			                callOK = mleon.Recharege(url,acount, mmMoneyType,getType, gMoney,  gCardno,  gCardpwd,  buynum, mleon.isWifi(mcontxt));
							switch(callOK){
							case -99:
								
				                msgString = "网络错误！";
								break;
							case -11:
				                msgString = "操作太频繁(调用接口频率控制)！";
								break;
							case -10:
				                msgString = "系统正在处理中！";
								break;
							case -9:
					                msgString = "充值结果失败(充值卡号或者密码错误)";
									break;
							case -8:
			                    msgString = "订单号不存在（查询充值结果时检测）！";
								break;
							case -7:
			                    msgString = "充值密码格式错误！";
								break;
							case -6:
			                    msgString = "充值卡号格式错误！";
								break;
							case -5:
			                    msgString = "充值金额错误！";
								break;
							case -4:
			                    msgString = "充值方式错误！";
								break;
							case -3:
			                    msgString = "充值账号错误！";
								break;
							case -2:
			                    msgString = "sign签名字符串错误！";
								break;
							case -1:
			                    msgString = "操作失败！";
								break;
							case 0:
			                    msgString = "请求成功！请等待大约3分钟后，查询余额确定是否充值成功！";
								break;
							// Any status not listed above, including positive values, shows the
							// unknown-error text.
							default:
			                    msgString = "未知错误！";
								break;
							
							}
			    			// Every branch of the switch ends here, so exactly one result alert is
			    			// posted for each accepted request.
			    			msg.what = MSG_SHOW_HANDLE1;
			    			mHandler.sendMessage(msg);
			    			
					}
					
				}

			}.start();
		
		}
		
	};
	/**
	 * Back is consumed and replaced by a confirmation dialog. Only OK closes the activity and asks
	 * the ActivityManager to restart this package; Cancel does nothing. Other keys fall through to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		//按下的如果是BACK
		if(event.getKeyCode()== KeyEvent.KEYCODE_BACK){
			
			
			new AlertDialog.Builder(mcontext).setTitle(getResources().getString(R.string.lb_alter)).setMessage(getString(R.string.quitask))
	              .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
	                   public void onClick(DialogInterface dialog, int whichButton){
	                	
	               		finish();
	                	android.app.ActivityManager activityMgr= (android.app.ActivityManager)getSystemService("activity");
	    				activityMgr.restartPackage(getPackageName());
	                	
	                   }
	              }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
	                   public void onClick(DialogInterface dialog, int whichButton){
	              }}).show();
	        return true;
	       }else{
	       
	      return super.onKeyDown(keyCode, event);       
	       }
	}
  /**
   * What code for the result alert; the progress dialog uses the literal 9, and the two codes must
   * stay distinct.
   */
  private final int MSG_SHOW_HANDLE1 = 0;
  
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and may show and dismiss dialogs.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 9:
			    mProgressBar.setMessage("正在充值，请稍候...");
				mProgressBar.show();
				break;
				
			case MSG_SHOW_HANDLE1:
				if (mProgressBar != null) {
					mProgressBar.dismiss();
				}
				// Reads msgString when the message is handled, so it shows whatever the worker
				// wrote last.
				new AlertDialog.Builder(mcontxt).setTitle(getResources().getString(R.string.lb_alter)).setMessage(msgString)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton){
							}
				}).show();
 			
			}
		}
	};
	/**
	 * Link span that, after its default URL handling, also opens the ServiceFavourable screen.
	 */
	private class usp extends URLSpan {		
		
		public usp(String url) {
		    super(url);
		}
		
		@Override
		public void onClick(View widget) {
		    super.onClick(widget);	
		    
	        Intent intent=new Intent();
			intent.setClass(mcontxt, ServiceFavourable.class);	
		    startActivity(intent);	
		}
		
	}	    
}
