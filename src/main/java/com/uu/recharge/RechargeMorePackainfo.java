/*
 * Displays the monthly-package introduction text in the shared login layout. All account and login
 * controls are hidden, the title and tips are filled in, and the register button becomes an
 * acknowledge button that just closes the screen.
 */
package com.uu.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uu.R;

public class RechargeMorePackainfo extends Activity {
	
	Context mcontext = this;
	private LinearLayout mLinearLayout1;
	
    private TextView mTextView_title;
    private TextView mTextView_tips;
    private TextView mTextView_showinforegister;
    private Button mRegister;
	private Button mLogin;
	private EditText mEditText_acount;
	private EditText mEditText_pwd;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, because the framework rejects a window feature
		// request once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.login);
		
        mTextView_title = (TextView)findViewById(R.id.titile);
        mTextView_title.setText("包月介绍");
        
        mTextView_tips = (TextView)findViewById(R.id.tips);
        mTextView_tips.setText(getString(R.string.morepackageinfo));
        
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
	
		mRegister = (Button)findViewById(R.id.e_register);
		// Made visible explicitly and relabeled; its click only finishes this activity, which
		// returns to the previous screen.
		mRegister.setVisibility(View.VISIBLE);
		mRegister.setText("我知道了");
		mRegister.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

}
