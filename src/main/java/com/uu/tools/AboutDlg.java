package com.uu.tools;

import android.app.AlertDialog;
import android.content.Context;

import com.uu.R;

// 带确定按钮的提示框
public class AboutDlg {
	private Context mContext;

	public AboutDlg(Context context) {
		mContext = context;
	}

	public void show(String title, String message) {
		new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(mContext.getString(R.string.ok), null)
				.show();
	}
}
