package com.uu.tools;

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

public class ShowNoFunction extends Activity {

	Context mcontext = this;
	
	private TextView mTextView_title;
	private TextView mTextView_tips;
	private LinearLayout mLinearLayout1;
	private Button mLogin;

	private EditText mEditText_acount;
	private EditText mEditText_pwd;
	private Button mRegister;
	private TextView mTextView_showinforegister;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //portrait 竖 landscape 横
		setContentView(R.layout.login);
		
		mTextView_title = (TextView)findViewById(R.id.titile);	
		mTextView_title.setText("此功能正在完善中...");
		
		mTextView_tips = (TextView)findViewById(R.id.tips);
		mTextView_tips.setText("\n您好！此项目功能正在完善中，很快就能使用了，感谢您的支持! \n\n\n");
				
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
		mRegister.setText("好的");
		mRegister.setOnClickListener(mRegisterListener);
	}
	
	 // 注册按钮监听, 点击后关闭页面
 	private View.OnClickListener mRegisterListener=new View.OnClickListener(){
 		@Override
 		public void onClick(View v) {
 			finish();
 		}
 	};
	
}
