package com.uu.tools;

import android.os.Build;

// 运行时平台信息
public class RuntimeData {
	private static final String TAG = "RuntimeData";

	private static RuntimeData m_o = null;

	public boolean bOsAndroid = false;		// 是否Android平台系统
	public int nSdkVersion = 0;				// SDK版本
	
	private  RuntimeData(){
		// 在这里设置默认参数参数
		nSdkVersion = Integer.parseInt(Build.VERSION.SDK);
				
		try {			
			Class.forName("oms.frmwork.gesture.GestureEvent");
			Log.i(TAG, "This is an ophone device, sdk ver: " + nSdkVersion);	
		} catch (Exception e) {
			Log.i(TAG, "This is an Android device, sdk ver: " + nSdkVersion);			
			bOsAndroid = true;
		}
	}

	public static synchronized RuntimeData getInstance() {
		if (m_o == null) {
			m_o = new RuntimeData();
		}
		return m_o;
	}
}
