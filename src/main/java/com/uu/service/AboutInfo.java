/*
 * Shows a help screen by reusing the login layout. onCreate hides the title, the account/password
 * block, the login button and the register hint, and fills the tips view with the help_text
 * string. It then turns the register button into a dismiss button whose click finishes the
 * activity.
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

public class AboutInfo extends Activity {

	Context mcontext = this;

	private LinearLayout mLinearLayout1;

	private TextView mTextView_title; //空 GONE

	private TextView mTextView_tips; //帮助说明
	private EditText mEditText_acount; //空
	private EditText mEditText_pwd; //空
	private Button mLogin;  //空
	private Button mRegister;   //我知道了
	private TextView mTextView_showinforegister; //空

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The login layout is reused here, so every view that has nothing to do with the help text
		// must be hidden below, or the screen would show as an empty login form.
		setContentView(R.layout.login);

		//设置标题
		mTextView_title = (TextView) findViewById(R.id.titile);
		mTextView_title.setVisibility(View.GONE);

		//说明
		mTextView_tips = (TextView) findViewById(R.id.tips);
		mTextView_tips.setText(getString(R.string.help_text));

		//账号与密码输入框
		mLinearLayout1 = (LinearLayout) findViewById(R.id.sublistacountpwd);
		mLinearLayout1.setVisibility(View.GONE);

		//登陆按钮
		mLogin = (Button) findViewById(R.id.e_login);
		mEditText_acount = (EditText) findViewById(R.id.e_acount);
		mEditText_pwd = (EditText) findViewById(R.id.e_pwd);
		mLogin.setVisibility(View.GONE);
		mEditText_acount.setVisibility(View.GONE);
		mEditText_pwd.setVisibility(View.GONE);

		mTextView_showinforegister = (TextView) findViewById(R.id.v_showinforegister);
		mTextView_showinforegister.setVisibility(View.GONE);

		//我知道了
		mRegister = (Button) findViewById(R.id.e_register);
		// This is the only visible control. It is relabelled as an acknowledgement, and its click
		// just closes this screen and returns to whatever started it.
		mRegister.setText("我知道了");
		mRegister.setVisibility(View.VISIBLE);
		mRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

	}

}
