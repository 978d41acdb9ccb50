/*
 * Lets a logged-in user replace the phone number that guards the account, in two steps that each
 * run a network call on a new thread. The first button sends the account id, the typed password
 * and the new number to ReBind1, and on success keeps the new number in the in-memory UserInfo.
 * The second button sends the received SMS code to Rebind2, and on success saves that UserInfo and
 * returns to KC2011. Both workers put their result text into msgString and post a message to
 * mHandler, which shows it on the main thread. Users without an account id are sent to KClogin
 * instead.
 */
package com.uu.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.uu.KC2011;
import com.uu.KClogin;
import com.uu.R;
import com.uu.tools.HttpTools;
import com.uu.tools.UserInfo;

public class ServiceRebind extends Activity {
	/**
	 * Loaded once in onCreate. The first step changes its phonecard_number, and that change is
	 * saved only when the second step succeeds.
	 */
	UserInfo mUserInfo;
	/**
	 * Set during construction, after the Activity base is built, so it refers to this activity. It
	 * is the Context for dialogs, toasts, intents and HttpTools calls.
	 */
	Context mcontxt = this;
	private TextView mTextView_title;
	private TextView mTextView_acount;
	private TextView mTextView_pwd;
	private TextView mTextView_recomand;
	private TextView mTextView_justGone;
	private Spinner mSpinner_justGone;

	private EditText mEditText_code;
	private EditText mEditText_newnumber;
	private EditText mEditText_pwd;
	
	private Button mGetValidate;
	private Button mComfirmRebind;
	
	/**
	 * Values of Message.what read by mHandler: 0 shows msgString in a dialog, and 1 shows it as a
	 * toast and leaves the screen.
	 */
	private final int MSG_SHOW_DIALOG = 0; 
	private final int MSG_SHOW_OK_RETURN = 1; 
	/**
	 * Written by the worker threads just before they post to mHandler, and read by mHandler when
	 * it handles that message, since the messages carry no text of their own.
	 */
	private String msgString = null;
	/**
	 * Shown in the tips text only; neither request sends it to the server.
	 */
	private String oldPhonenumber = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.login);
		
		mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mcontxt);
		
		// The answer field is used as the current number, with phonecard_number as the fallback
		// when answer is null or empty.
		oldPhonenumber = mUserInfo.answer;
		if (oldPhonenumber == null || "".equals(oldPhonenumber)) {
			oldPhonenumber = mUserInfo.phonecard_number;
		}
		
		// Without an account id neither request can be made, so the form is never set up, and the
		// dialog's button opens KClogin and finishes this screen.
		if (mUserInfo.id_of_kc == null || "".equals(mUserInfo.id_of_kc)) {
			new AlertDialog.Builder(mcontxt)
		    .setTitle(getString(R.string.lb_alter))
		    .setMessage("设置密保手机请先登录！")
		    .setPositiveButton("确定", 
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	Intent intent = new Intent();
		                	intent.setClass(mcontxt, KClogin.class);
		                     intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		                     startActivity(intent);
		                     finish();
		                }
		            }).show();
		}
				
		else {
			mTextView_title = (TextView)findViewById(R.id.titile);
			mTextView_title = (TextView)findViewById(R.id.tips);
			// The shared login layout is reused: the tips view gets the explanation and the
			// current number, and the other views are relabelled for the rebind form.
			mTextView_title.setText("提示：此密保号用于寻找密码使用，请使用能接收短信的手机号，修改密保号需验证码。\n\n原密保手机号: " + oldPhonenumber);
			mTextView_title.setVisibility(View.VISIBLE);

			mTextView_acount = (TextView)findViewById(R.id.v_acount);
			mTextView_acount.setText("新密保手机号: ");
			mTextView_acount.setVisibility(View.VISIBLE);
			mEditText_newnumber = (EditText)findViewById(R.id.e_acount);
			mEditText_newnumber.setVisibility(View.VISIBLE);

			mTextView_pwd = (TextView)findViewById(R.id.v_password);
			mTextView_pwd.setText("UU密码: ");
			mTextView_pwd.setVisibility(View.VISIBLE);
			mEditText_pwd = (EditText)findViewById(R.id.e_pwd);
			mEditText_pwd.setVisibility(View.VISIBLE);

			// The layout's login button becomes the first step, which requests an SMS code.
			mGetValidate = (Button)findViewById(R.id.e_login);
			mGetValidate.setVisibility(View.VISIBLE);
			mGetValidate.setText("获取验证码");
			mGetValidate.setOnClickListener(mGetValidateCode);
			
			mTextView_recomand = (TextView)findViewById(R.id.v_showinforegister);
			mTextView_recomand.setText("\n\n>>>>>>已收到验证码\n请在下方输入收到的验证码: ");
			mTextView_recomand.setVisibility(View.VISIBLE);
			mEditText_code = (EditText)findViewById(R.id.e_validate);
			mEditText_code.setVisibility(View.VISIBLE);
			
			// Views of the login layout that this form does not use are hidden.
			mTextView_justGone = (TextView)findViewById(R.id.v_showmoreinfo);
			mTextView_justGone.setVisibility(View.GONE);
			
			mSpinner_justGone = (Spinner)findViewById(R.id.spinner_package);
			mSpinner_justGone.setVisibility(View.GONE);
			
			// The layout's register button becomes the second step, which confirms the change with
			// the SMS code.
			mComfirmRebind = (Button)findViewById(R.id.e_register);
			mComfirmRebind.setVisibility(View.VISIBLE);
			mComfirmRebind.setOnClickListener(mComfirmRebindAcount);
			mComfirmRebind.setText("确认更改");
		}
	}

	private View.OnClickListener mGetValidateCode = new View.OnClickListener() {
		public void onClick(View v) {
			new Thread(
					new Runnable() {
			    	// These fields are initialized when the Runnable is built inside onClick, so
			    	// the EditText contents are read on the main thread at click time, not later
			    	// on the worker thread.
			    	String url = "http://api.example:2011/mobile/change_phone?";
			    	String acount = mUserInfo.id_of_kc;
			    	String pwd = mEditText_pwd.getText().toString();
			    	String newphonenumber = mEditText_newnumber.getText().toString();
			    	
					public void run() {
				    	Message msg = new Message();
						// Numbers shorter than five characters are rejected before any network
						// call, so "1234" gives the new-number prompt. The password is checked
						// only after the number passes.
						if (newphonenumber == null || newphonenumber.length() < 5) {
							msgString = "请输入新手机号";
				    		msg.what = MSG_SHOW_DIALOG;
				    		mHandler.sendMessage(msg); 
						} else {
							if (pwd == null || pwd.length() < 1) {
								msgString = "请输入密码!";
					    		msg.what = MSG_SHOW_DIALOG;
					    		mHandler.sendMessage(msg);	
							} else {
								HttpTools mleon = new HttpTools();
								// ReBind1 returns an int status: 0 means the code was sent, -99 is
								// a network error, and other values select the messages below.
								int callOK = mleon.ReBind1(url, acount, pwd, mleon.isWifi(mcontxt), newphonenumber);
								switch (callOK) {
								case 0:
									msgString = "获取成功！UU稍后将把验证码以短信方式发送到您的手机，请注意查收！";
									// Only the in-memory copy changes here; saveUserInfo writes
									// the number out after the second step succeeds.
									mUserInfo.phonecard_number = newphonenumber;
									break;
								case -1: //密码错误
									msgString = "获取失败！密码错误，密码中若有字母，请注意大小写！";
									break;
								case -2: //帐號错误
									msgString = "获取失败！帐号错误，请在“账户服务”“设置UU号”里重新设置！";
									break;
								// -20 and -12 both produce the same too-many-attempts text.
								case -20: //请明日再试
									msgString = "获取失败！你今天的改绑手机次数过多，请明天再试！";
									break;
								case -12: //请明日再试
									msgString = "获取失败！你今天的改绑手机次数过多，请明天再试！";
									break;
								case -13: //服务故障
									msgString = "获取失败！服务故障（-13），请联系客服！";
									break;
								case -4: //原密保手机號与新密保手机號相同
									msgString = "原密保号与新密保号相同，请重新输！";
									break;
								case -6: //服务故障
									msgString = "获取失败！服务故障（-6），请联系客服！";
									break;
								case -3: //手机号码错误，请注意檢查号码位数
									msgString = "获取失败！您输入的手机号码错误，请注意检查号码位数！";
									break;
								case -10: //服务故障
									msgString = "获取失败！服务故障（-10），请联系客服！";
									break;
								case -15: //服务故障
									msgString = "获取失败！服务故障（-15），请联系客服！";
									break;
								case -99:
									msgString = "网络错误";
									break;
								default:
									msgString = "未知错误";
									break;
								}
								// Every outcome of this step, success included, ends with a
								// dialog, and the screen stays open for code entry.
								msg.what = MSG_SHOW_DIALOG;
					    		mHandler.sendMessage(msg);
							}
						}
					}
					}
			).start();
			
		}
	};

	//提交验证码
	private View.OnClickListener mComfirmRebindAcount = new View.OnClickListener() {
		
		// Submits the SMS code with the stored password_of_kc, not the password typed for the
		// first step.
		public void onClick(View v) {
			new Thread(
					new Runnable() {
				    	String url = "http://api.example:2011/mobile/bind_new_phone?";
				    	String acount = mUserInfo.id_of_kc;
				    	String pwd = mUserInfo.password_of_kc;
				    	String validatecode = mEditText_code.getText().toString();
				    	
						public void run() {
					    	Message msg = new Message();
							// An empty code is refused without contacting the server.
							if (validatecode == null || validatecode.length() < 1) {
								msgString = "请输入验证码";
					    		msg.what = MSG_SHOW_DIALOG;
					    		mHandler.sendMessage(msg);
							} else {
								HttpTools mleon = new HttpTools();
								int callOK = mleon.Rebind2(url, acount, pwd, mleon.isWifi(mcontxt), validatecode);
								switch (callOK) {
								case 0:
									msgString = "更改成功！您现在就可以拨打电话啦！";
									// Saving here persists the new phonecard_number set by a
									// successful first step, along with the rest of UserInfo.
									mUserInfo.saveUserInfo(mcontxt);
									msg.what = MSG_SHOW_OK_RETURN;
									mHandler.sendMessage(msg); 
									// Returning early keeps the dialog message below from being
									// posted as well, so success is the only outcome that leaves
									// the screen.
									return;
								case -1: // 账号错误
									msgString = "更改失败！帐号错误，请在“账户服务”->“设置UU号”里重新设置！";
									break;
								case -2: // 账号错误
									msgString = "更改失败！帐号错误，请在“账户服务”->“设置UU号”里重新设置！";
									break;
								case -7: // 验证码错误，请再跟UU发给您的短信内容核对下
									msgString = "更改失败！您输入的验证码错误，请再跟UU发给您的短信内容核对下！";
									break;
								case -4: // 原密保手机號与新密保手机號相同，请重新输入
									msgString = "原密保号与新密保号相同，请重新输入！";
									break;
								case -6: // 服务故障
									msgString = "更改失败！服务故障（-6），请联系客服！";
									break;
								case -10: // 服务故障
									msgString = "更改失败！服务故障（-10），请联系客服！";
									break;
								case -13: // 服务故障
									msgString = "更改失败！服务故障（-13），请联系客服！";
									break;
								case -99:
									msgString = "网络错误";
									break;
								default:
									msgString = "未知错误";
									break;
								}
								msg.what = MSG_SHOW_DIALOG;
					    		mHandler.sendMessage(msg);	
							}
						}
					}
			).start();  
		}
	};
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may build dialogs and start activities.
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
		            // The OK button only closes the dialog.
		            public void onClick(DialogInterface dialog, int whichButton)
		            {
		            	return;
		            }
		        })
		        .show(); 	
		    	break;
		    case MSG_SHOW_OK_RETURN:
		    	Toast.makeText(mcontxt, msgString, Toast.LENGTH_LONG).show();
		    	Intent intent = new Intent();
		    	// The opentab extra names the tab for KC2011 to open, and finish removes this
		    	// screen from the back stack.
		    	intent.putExtra("opentab", "tabs_phone");
		    	intent.setClass(mcontxt, KC2011.class);
                startActivity(intent);
                finish();
                break;
		    default:
		    	break;
		    }
		    }
		};

}
