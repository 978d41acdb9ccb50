/*
 * Asks the server to register the user's phone number, which on success leads to an SMS. onCreate
 * reuses the login layout, prefills the number with the device's own line number where available,
 * and hides the password field, the code field and the second button. The register button reads
 * the number and runs the Register call on a new thread. The worker turns the returned status into
 * a message in msgString and posts to mHandler, which shows that message in a dialog on the main
 * thread.
 */
package com.uu.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.uu.R;
import com.uu.tools.HttpTools;

public class ServiceRegister extends Activity {
	/**
	 * Refers to this activity, since field initializers run after the Activity base is
	 * constructed.
	 */
	Context mcontxt = this;
	private TextView mTextView_title;
	private TextView mTextView_acount;
	private TextView mTextView_pwd;
	private TextView mTextView_recomand;

	private EditText mEditText_code;
	private EditText mEditText_newnumber;
	private EditText mEditText_pwd;
	
	private Button mRegister;
	private Button mComfirmRebind;
	
	private final int MSG_SHOW_DIALOG = 0;
	/**
	 * Set by the worker thread right before it posts MSG_SHOW_DIALOG, and read by mHandler when
	 * that message arrives.
	 */
	private String msgString = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.login);
		
		mTextView_title = (TextView)findViewById(R.id.titile);
		// The tips view shows the register_alt text above the form.
		mTextView_title = (TextView)findViewById(R.id.tips);
		mTextView_title.setVisibility(View.VISIBLE);
		mTextView_title.setText(getString(R.string.register_alt));

		mTextView_acount = (TextView)findViewById(R.id.v_acount);
		mTextView_acount.setText("请输入您的手机号码： ");
		mTextView_acount.setVisibility(View.VISIBLE);
		mEditText_newnumber = (EditText)findViewById(R.id.e_acount);
		mEditText_newnumber.setVisibility(View.VISIBLE);
		// Prefills the number field from getPhoneNumber, and the user can still edit it before
		// pressing register.
		mEditText_newnumber.setText(getPhoneNumber());

		mTextView_pwd = (TextView)findViewById(R.id.v_password);
		mTextView_pwd.setVisibility(View.GONE);
		mEditText_pwd = (EditText)findViewById(R.id.e_pwd);
		mEditText_pwd.setVisibility(View.GONE);

		mRegister = (Button)findViewById(R.id.e_login);
		mRegister.setVisibility(View.VISIBLE);
		mRegister.setText("立即注册");
		mRegister.setOnClickListener(mRegisterListener);
		
		mTextView_recomand = (TextView)findViewById(R.id.v_showinforegister);
		mTextView_recomand.setText(getResources().getString(R.string.login_show_registerinfo));
		mTextView_recomand.setVisibility(View.VISIBLE);
		mEditText_code = (EditText)findViewById(R.id.e_validate);
		// This screen has no code-entry step, so the code field and confirm button stay hidden.
		mEditText_code.setVisibility(View.GONE);	
		mComfirmRebind = (Button)findViewById(R.id.e_register);
		mComfirmRebind.setVisibility(View.GONE);
	}

	private View.OnClickListener mRegisterListener = new View.OnClickListener() {
		public void onClick(View v) {
			new Thread(
					new Runnable() {
			    	String url = "http://api.example:2011/mobile/register?";
			    	// Read when the Runnable is built inside onClick, so on the main thread at
			    	// click time.
			    	String phonenumber = mEditText_newnumber.getText().toString();
					public void run() {
						Message msg = new Message();
						//判断号码是不是可用
						if (phonenumber == null || phonenumber.length() < 5) {
							msgString = "请输入新手机号";
				    		msg.what = MSG_SHOW_DIALOG;
				    		mHandler.sendMessage(msg); 
				    		return;
						}
						
						HttpTools mleon = new HttpTools();
						// Register returns an int status: 0 means the SMS request was accepted and
						// -99 is a network error. Other listed codes map to fixed texts, and
						// anything else gives an unknown error.
						int callOK = mleon.Register(mcontxt, url,phonenumber,mleon.isWifi(mcontxt));
						switch (callOK) {
						case 0:
							msgString = "请求成功，请查收短信";
							break;
						// -3 and -6 give the same phone-format message.
						case -3:
							msgString = "手机号格式错误";
							break;
						case -6:
							msgString = "手机号格式错误";
							break;
						case -10:
							msgString = "后台程序错误";
							break;
						case -12:
							msgString = "注册次数过多";
							break;
						case -13: // 系统无可用KC号
							msgString = "系统无可用KC";
							break;
						case -14:
							msgString = "短时间重复提交";
							break;
						// 99 is positive, unlike the other error codes, so a -99 network error
						// does not reach this case.
						case 99:
							msgString = "其它错误";
							break;
						case -99:
							msgString = "网络错误";
							break;
						default:
							msgString = "未知错误";
							break;
						}
						// Every result, success included, ends in a dialog, and the screen is not
						// closed.
						msg.what = MSG_SHOW_DIALOG;
			    		mHandler.sendMessage(msg);  
					}
			}).start();
		}
	};
	
	/**
	 * Built on the main thread during construction, so the dialogs are shown there.
	 */
	Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			switch(msg.what)
		    {
		    case MSG_SHOW_DIALOG:	
		    	new AlertDialog.Builder(mcontxt)
		        .setTitle(getResources().getString(R.string.lb_alter))
		        .setMessage(msgString)
		        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()  
		        {
		            public void onClick(DialogInterface dialog, int whichButton)
		            {
		            	return;
		            }
		        })
		        .show(); 	
		    	break;
		    default:
		    	break;
		    }
		    }
		}
			;
	
			/**
			 * TelephonyManager.getLine1Number may return null or an empty string when the SIM does
			 * not provide the number, and then the field starts blank.
			 */
			public String getPhoneNumber() {
				TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
				return tm.getLine1Number();
			}
}
