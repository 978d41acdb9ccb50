package com.uu.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.uu.KClogin;
import com.uu.R;
import com.uu.tools.UserInfo;

/**
 * 拨号页: 输入号码后回拨呼叫
 */
public class PhoneCall extends Activity {
	private EditText mDigits;

	private final int[] keyIds = { R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
			R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.zero, R.id.star, R.id.pound };
	private final String keyChars = "1234567890*#";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonecall);
		mDigits = (EditText) findViewById(R.id.digits);
		for (int i = 0; i < keyIds.length; i++) {
			final char key = keyChars.charAt(i);
			findViewById(keyIds[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mDigits.append(String.valueOf(key));
				}
			});
		}
		findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String number = mDigits.getText().toString();
				if (number.length() > 0) {
					mDigits.setText(number.substring(0, number.length() - 1));
				}
			}
		});
		findViewById(R.id.dialButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dial(mDigits.getText().toString());
			}
		});
	}

	// 已保存账号(UU号至少3位且有密码)则发起回拨, 否则先登录
	private void dial(String number) {
		if (number.length() == 0) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.lb_alter))
					.setMessage(getString(R.string.phonecall_dial_tips))
					.setPositiveButton(getString(R.string.ok), null).show();
			return;
		}
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(this);
		Intent intent = new Intent();
		intent.putExtra("called_num", number);
		if (mUserInfo.id_of_kc != null && mUserInfo.password_of_kc != null && mUserInfo.id_of_kc.length() >= 3) {
			intent.setClass(this, CallScreenActivity.class);
		} else {
			intent.setClass(this, KClogin.class);
		}
		startActivity(intent);
	}
}
