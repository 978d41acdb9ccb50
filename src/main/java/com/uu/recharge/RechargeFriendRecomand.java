/*
 * Shows a friend-recommendation screen by reusing the login layout with every login widget hidden,
 * leaving only the tip text and one button. On creation it checks the stored user and opens the
 * login screen if no usable account is saved. The button builds an SMS text containing the user's
 * account id and hands it to the system messaging app, where the user picks the recipients.
 */
package com.uu.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.uu.KClogin;
import com.uu.R;
import com.uu.tools.Log;
import com.uu.tools.UserInfo;

public class RechargeFriendRecomand extends Activity {
	
	Context mcontext = this;
	private LinearLayout mLinearLayout1;
	
    private TextView mTextView_title;
    private TextView mTextView_tips;
    private TextView mTextView_showinforegister;
    private TextView mTextView_justGone;
    private Spinner mSpinner_justGone;
    private Button mRegister;
	private Button mLogin;
	private EditText mEditText_acount;
	private EditText mEditText_pwd;
    UserInfo mUserInfo = null;
    Context mcontxt = this;
    private final String TAG = "RechargeFriendRecomand";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.login);
		
        mTextView_title = (TextView)findViewById(R.id.titile);
        // The title text is set and then hidden, so only the tips text explains the screen.
        mTextView_title.setText("推荐好友");
        mTextView_title.setVisibility(View.GONE);
        
        mTextView_tips = (TextView)findViewById(R.id.tips);
        mTextView_tips.setText(getString(R.string.friendrecomandInfo));
        
		mLinearLayout1 = (LinearLayout)findViewById(R.id.sublistacountpwd);
		mLinearLayout1.setVisibility(View.GONE);
		mLogin = (Button)findViewById(R.id.e_login);
		mEditText_acount = (EditText)findViewById(R.id.e_acount);
		mEditText_pwd = (EditText)findViewById(R.id.e_pwd);
		mLogin.setVisibility(View.GONE);
		mEditText_acount.setVisibility(View.GONE);
		mEditText_pwd.setVisibility(View.GONE);
		
		mTextView_showinforegister = (TextView)findViewById(R.id.v_showinforegister);
		mTextView_showinforegister.setVisibility(View.GONE);
		
		mTextView_justGone = (TextView)findViewById(R.id.v_showmoreinfo);
		mTextView_justGone.setVisibility(View.GONE);
		
		mSpinner_justGone= (Spinner)findViewById(R.id.spinner_package);
		mSpinner_justGone.setVisibility(View.GONE);
	
		mRegister = (Button)findViewById(R.id.e_register);
		// The register button is repurposed as the send-recommendation action.
		mRegister.setText("现在推荐");
		mRegister.setOnClickListener(mRegisterListener);
		
		mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mcontxt);
		//未登录则跳转到登录界面
		Log.i(TAG, "kc 2011");
		// Login is required when the id or password is null or the id is shorter than 3
		// characters; this activity is not finished and stays below the login screen.
		if (mUserInfo.id_of_kc == null
				|| mUserInfo.password_of_kc == null
				|| mUserInfo.id_of_kc.length() < 3) {
			Log.i(TAG, "kc 2011 login");
			Intent intent =new Intent();
			intent.setClass(this,KClogin.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		// The field is dropped after the check; the click handler loads a fresh UserInfo, so it
		// sees an account saved after logging in.
		mUserInfo = null;
	}
	
	
	private android.view.View.OnClickListener mRegisterListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			//通过短信推荐好友
			UserInfo mUserInfo = new UserInfo();
			mUserInfo.loadUserInfo(mcontxt);
			
		    String s = getString(R.string.friendrecomandSms);
		    // friendrecomandSms is used as a format string whose placeholder receives the account
		    // id.
		    String msg = String.format(s, mUserInfo.id_of_kc);
		    Intent intent =new Intent();
	        intent.setAction(Intent.ACTION_SENDTO);
	        // An smsto URI with an empty number opens the composer with no recipient, and the body
	        // is prefilled through the sms_body extra.
	        intent.setData(Uri.fromParts("smsto", "", null));
	        intent.putExtra("sms_body", msg);
	        startActivity(intent);

		}

		
	};


}
