package com.uu;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uu.tools.DatabaseOfKCmessage;

/*
 * 显示一条系统消息, 并标记为已读
 */
public class SystemBrocastInfo extends Activity {
	private TextView mTextView_title, mTextView_tips;
	private LinearLayout mLinearLayout1;
	private Button mLogin, mRegister;
	private TextView mTextView_showinforegister;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.login);
		String id = getIntent().getStringExtra("id");
		String title = getIntent().getStringExtra("title");

		mTextView_title = (TextView) findViewById(R.id.titile);
		mTextView_title.setText(getString(R.string.s_kcmessage));
		mTextView_tips = (TextView) findViewById(R.id.tips);
		mTextView_tips.setText(title);
		mLinearLayout1 = (LinearLayout) findViewById(R.id.sublistacountpwd);
		mLinearLayout1.setVisibility(View.GONE);
		mLogin = (Button) findViewById(R.id.e_login);
		mLogin.setVisibility(View.GONE);
		mTextView_showinforegister = (TextView) findViewById(R.id.v_showinforegister);
		mTextView_showinforegister.setVisibility(View.GONE);
		mRegister = (Button) findViewById(R.id.e_register);
		mRegister.setText(getString(R.string.i_know));
		mRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		if (id != null) {
			DatabaseOfKCmessage mDatabaseOfKCmessage = new DatabaseOfKCmessage(this);
			mDatabaseOfKCmessage.OpenDatabase();
			mDatabaseOfKCmessage.RecordSetRead(id);
			mDatabaseOfKCmessage.CloseDatabase();
		}
	}
}
