/*
 * Reuses the login layout as a plain notice screen. It hides the title, the account and password
 * rows, the login button and the register hint, and puts the service_cause string into the tips
 * view. The register button becomes the only control, and tapping it just closes the screen.
 */
package com.uu.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uu.R;

public class ServicePackageInfo extends Activity
{
	private LinearLayout mLinearLayout1;
	private TextView mTextView_tips,mTextView_title;
	private Button mLogin,mRegister;
	private EditText mEditText_acount,mEditText_pwd;
	private TextView mTextView_showinforegister;
	Context mcontext = this ;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// The shared login layout is inflated here, so each view this screen does not use has to
		// be hidden explicitly below, or its login controls would still show.
		setContentView(R.layout.login);
		mTextView_title = (TextView)findViewById(R.id.titile);
		mTextView_title.setVisibility(View.GONE);
		
		mTextView_tips = (TextView)findViewById(R.id.tips);
		mTextView_tips.setText(getString(R.string.service_cause));
		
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
		mRegister.setText("我知道了");
		mRegister.setVisibility(View.VISIBLE);
		// Finishing only pops this screen, returning to whichever activity started it.
		mRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
