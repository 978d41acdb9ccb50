package com.uu.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.json.JSONException;
import org.json.JSONObject;
import com.uu.settings.Resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

// 数据请求工具, 用于连接服务器处理数据请求
public class HttpTools {
	private static String TAG = "HttpTools";
	private static String key = "YOUR_SIGN_KEY";
	private static String v = "1.2.0";
	private static String pv = "android";
	

	public HttpTools() {
		this.key = Resource.key;
		this.v = Resource.v;
		this.pv = Resource.pv;
	}

	// 判断手机是否是WIFI上网
	public boolean isWifi(Context mcontext) {
		ConnectivityManager connMng = (ConnectivityManager) mcontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInf = connMng.getActiveNetworkInfo();
		return netInf != null && "WIFI".equals(netInf.getTypeName());
	}

	// get 方法提交数据请求, 最多尝试3次, 连接和读取超时均为10秒
	public JSONObject doGetMethod(String uri, boolean bWifi) {
		JSONObject jsonOuter = null; // Outer JSON Object
		InputStream is = null;
		int tryTime = 3;
		int httpcode = -1;
		String jsonstr = null;
		while (httpcode != 200 && tryTime > 0) {	
			Log.i(TAG, "tryTime=" + tryTime);
			boolean iProxy = false;
			
			try {
				String gProxyHost = Proxy.getDefaultHost();
				int gProxyPort = Proxy.getDefaultPort();			
				Log.d(TAG, "gProxyHost=" + gProxyHost + " gProxyPort=" + gProxyPort);
				java.net.Proxy mproxy = null;
				
				if (gProxyHost != null) {
					mproxy = new java.net.Proxy (java.net.Proxy.Type.HTTP, new InetSocketAddress(gProxyHost, gProxyPort));
					iProxy = true;
				}

				java.net.URL url = new java.net.URL(uri);
				Log.i(TAG, "URL=" + url);
				// Making HTTP request
				if (url == null) {
					return jsonOuter;
				}
				java.net.HttpURLConnection httpconn;

				if (bWifi) {
					httpconn = (java.net.HttpURLConnection) url.openConnection(); // wifi
				} else if (iProxy){
					Log.d(TAG, "user proxy,mproxy=" + mproxy.toString());
					httpconn = (java.net.HttpURLConnection) url.openConnection(mproxy); //wap
				}else {
					httpconn = (java.net.HttpURLConnection) url.openConnection(); // other
				}
				httpconn.setDoInput(true);
				httpconn.setConnectTimeout(1000 * 10);
				httpconn.setReadTimeout(1000 * 10);
				httpconn.setRequestProperty("Accept-Charset", "utf-8");
				
				httpcode = httpconn.getResponseCode();
				int len = httpconn.getContentLength();
				if (httpcode == 200) {
					// 获取返回数据
					is = httpconn.getInputStream();
					jsonstr = convertStreamToString(is);
					Log.d(TAG, "httpcode=" + httpcode + " ,len=" + len + ",jsonstr=" + jsonstr);
				}
				
			} catch (IOException e) {
				Log.i(TAG, "doGetMethod IOException!");
				e.printStackTrace();		
			} catch (IllegalArgumentException e) {
				Log.i(TAG, "doGetMethod IllegalArgumentException !");
				e.printStackTrace();
			}finally{
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				tryTime = tryTime - 1;
			}
		}

		Log.i(TAG, "tryTime=" + tryTime);
		try {
			Log.i(TAG, "jsonstr=" + jsonstr);

			if (jsonstr != null) {
				jsonOuter = new JSONObject(jsonstr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonOuter;
	}
	
	// 登录接口, 登陆成功会返回对应手机号码和网络电话ID密码至UserInfo的类
	public UserInfo Longin(String url, String acount, String pwd,boolean bWifi) {

		UserInfo mUserInfo = new UserInfo();
		MD5 gmd5 = new MD5();
		String gPWDmd5 = gmd5.md5(pwd);
		String gSign = gmd5.md5(acount + this.key);
		
		// 登录始终使用固定的服务器地址
		String RealUrl = "http://mobile.voip.example:2011/mobile/logging?" + "account=" + acount + "&pwd=" + gPWDmd5
				+ "&v=" + this.v + "&pv=" + this.pv + "&sign=" + gSign;
		Log.i(TAG, "URL=" + RealUrl);

		JSONObject getObj = doGetMethod(RealUrl, bWifi);
		if (getObj != null) {
			Log.i(TAG, "getObj=" + getObj);

			String gResultOK = GetStringFromJSON(getObj, "result");
			Log.i(TAG, "gResultOK=" + gResultOK);
			
			if ("0".equals(gResultOK)) {
				mUserInfo.phonecard_number = GetStringFromJSON(getObj, "mobile");
				mUserInfo.id_of_kc = GetStringFromJSON(getObj, "kcid");
				mUserInfo.password_of_kc = pwd;
				mUserInfo.returncode = 0;
			} else if (gResultOK != null) {
				mUserInfo.returncode = Integer.parseInt(gResultOK);
			} 
			
		}else{
			mUserInfo.returncode = -99;
		}

		return mUserInfo;
	}
	
	// 拨打电话接口, 返回0为成功,-99为请求失败
	public int Phonecall(String url, String acount, String pwd, boolean bWifi,String callnumber) {

		int gResult = -999;
		MD5 gmd5 = new MD5();
		String gPWDmd5 = gmd5.md5(pwd);
		String gSign = gmd5.md5(acount + this.key);
		String RealUrl = url + "kcid=" + acount + "&pwd=" + gPWDmd5
				+ "&v=" + this.v + "&pv=" + this.pv + "&called_number=" + callnumber + "&sign=" + gSign;
		Log.i(TAG, "URL=" + RealUrl);

		JSONObject getObj = doGetMethod(RealUrl, bWifi);
		if (getObj != null) {
			Log.i(TAG, "getObj=" + getObj);

			String gResultOK = GetStringFromJSON(getObj, "result");
			Log.i(TAG, "gResultOK=" + gResultOK);

			if ("0".equals(gResultOK)) {
				gResult = 0;
			} else if (gResultOK != null) {
				gResult = Integer.parseInt(gResultOK);
			} 
		} else {
			gResult = -99;
		}

		return gResult;
	}
	
	// 查询余额接口
	public JSONObject QueryMoney(String url, String acount, String pwd, boolean bWifi) {
		
		MD5 gmd5 = new MD5();
		String gPWDmd5 = gmd5.md5(pwd);
		String gSign = gmd5.md5(acount + this.key);
		String RealUrl = url + "kcid=" + acount + "&pwd=" + gPWDmd5
				+ "&sign=" + gSign;
		Log.i(TAG, "URL=" + RealUrl);

		return doGetMethod(RealUrl, bWifi);
		
	}
	
	// 换绑电话接口
	public int ReBind1(String url, String acount, String pwd, boolean bWifi,String callnumber) {

		int gResult = -999;
		MD5 gmd5 = new MD5();
		String gPWDmd5 = gmd5.md5(pwd);
		String gSign = gmd5.md5(acount + this.key);
		String RealUrl = url + "kcid=" + acount + "&pwd=" + gPWDmd5
				+ "&new_phone=" + callnumber + "&sign=" + gSign;
		Log.i(TAG, "URL=" + RealUrl);

		JSONObject getObj = doGetMethod(RealUrl, bWifi);
		if (getObj != null) {
			Log.i(TAG, "getObj=" + getObj);

			String gResultOK = GetStringFromJSON(getObj, "result");
			Log.i(TAG, "gResultOK=" + gResultOK);

			if ("0".equals(gResultOK)) {
				gResult = 0;
			} else if (gResultOK != null) {
				gResult = Integer.parseInt(gResultOK);
			} 
		} else {
			gResult = -99;
		}

		return gResult;
	}
	
	// 换绑电话验证码接口
	public int Rebind2(String url, String acount, String pwd, boolean bWifi,String validateCode) {

		int gResult = -999;
		MD5 gmd5 = new MD5();
		String gPWDmd5 = gmd5.md5(pwd);
		String gSign = gmd5.md5(acount + this.key);
		String RealUrl = url + "kcid=" + acount + "&pwd=" + gPWDmd5
				+ "&code=" + validateCode + "&sign=" + gSign;
		Log.i(TAG, "URL=" + RealUrl);

		JSONObject getObj = doGetMethod(RealUrl, bWifi);
		if (getObj != null) {
			Log.i(TAG, "getObj=" + getObj);

			String gResultOK = GetStringFromJSON(getObj, "result");
			Log.i(TAG, "gResultOK=" + gResultOK);

			if ("0".equals(gResultOK)) {
				gResult = 0;
			} else if (gResultOK != null) {
				gResult = Integer.parseInt(gResultOK);
			} 
		} else {
			gResult = -99;
		}

		return gResult;
	}
	
	// 找回密码接口
	public int GetPwdBack(String url, String acoun,boolean bWifi) {

		int gResult = -999;
		MD5 gmd5 = new MD5();
		String gSign = gmd5.md5(acoun + this.key);
		String RealUrl = url + "phone=" + acoun + "&sign=" + gSign;
		Log.i(TAG, "URL=" + RealUrl);

		JSONObject getObj = doGetMethod(RealUrl, bWifi);
		if (getObj != null) {
			Log.i(TAG, "getObj=" + getObj);

			String gResultOK = GetStringFromJSON(getObj, "result");
			Log.i(TAG, "gResultOK=" + gResultOK);

			if ("0".equals(gResultOK)) {
				gResult = 0;
			} else if (gResultOK != null) {
				gResult = Integer.parseInt(gResultOK);
			} 
		} else {
			gResult = -99;
		}

		return gResult;
	}
	
	// 用户注册接口
	public int Register(Context mcontext, String url, String acoun,boolean bWifi) {

		String Getinvite = "";
		try {
			Properties properties = new Properties();
			properties.load(mcontext.getAssets().open("config.properties"));
			Getinvite = properties.getProperty("inviete");
			Log.d(TAG, "Getinvite: " + Getinvite);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int gResult = -999;
		MD5 gmd5 = new MD5();
		
		String gSign = gmd5.md5(acoun + this.key);
		
		String RealUrl = url + "phone=" + acoun + "&invite=" + Getinvite +"&v=" + this.v
				+ "&pv=" + this.pv +"&sign=" + gSign + "&imsi=" + Resource.getIMSI(mcontext);
		Log.i(TAG, "URL=" + RealUrl);

		JSONObject getObj = doGetMethod(RealUrl, bWifi);
		if (getObj != null) {
			Log.i(TAG, "getObj=" + getObj);

			String gResultOK = GetStringFromJSON(getObj, "result");
			Log.i(TAG, "gResultOK=" + gResultOK);

			if ("0".equals(gResultOK)) {
				gResult = 0;
			} else if (gResultOK != null) {
				gResult = Integer.parseInt(gResultOK);
			} 
		} else {
			gResult = -99;
		}

		return gResult;
	}
	
	// 充值接口
	public int Recharege(String url, String acoun, int paytype,
			int goodstype, String money, String cardno, String cardpwd,
			String buynum,boolean bWifi) {
		
		int gResult = -999;
		MD5 gmd5 = new MD5();
		String gSign = gmd5.md5(acoun + this.key);
		String RealUrl = url + "src=" + 22 + "&kcid=" + acoun +"&paytype=" + paytype
				+ "&goodstype=" + goodstype + "&money=" + money + "&cardno=" + cardno + "&cardpwd=" + cardpwd
				+ "&sign=" + gSign + "&pv=" + pv + "&v=" + v + "&buynum=" + buynum;
		Log.i(TAG, "URL=" + RealUrl);

		JSONObject getObj = doGetMethod(RealUrl, bWifi);
		if (getObj != null) {
			Log.i(TAG, "getObj=" + getObj);

			String gResultOK = GetStringFromJSON(getObj, "result");
			Log.i(TAG, "gResultOK=" + gResultOK);

			if ("0".equals(gResultOK)) {
				gResult = 0;
			} else if (gResultOK != null) {
				gResult = Integer.parseInt(gResultOK);
			} 
		} else {
			gResult = -99;
		}

		return gResult;
	}
	
	public String GetStringFromJSON(JSONObject getObj, String item) {
		String getStr = null;
		try {
			getStr = (String) getObj.get(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getStr;
	}

	public Map<String, String> parseJsonString(String[] items, String jsonstr) {
		Map<String, String> result = new HashMap<String, String>();
		try {
			JSONObject getdata = new JSONObject(jsonstr);
			for (int i = items.length - 1; i >= 0; i--) {
				result.put(items[i], getdata.getString(items[i]));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 将inputstream转化为Json字符串
	public static String convertStreamToString(InputStream is) {
		String str="";
		try {
			ByteArrayOutputStream byteOs = new ByteArrayOutputStream(1024);
			int ch;
			while ((ch = is.read()) != -1) { 
				byteOs.write(ch);
			} 
			str = new String(byteOs.toByteArray(), "utf-8");
			byteOs.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "convertStreamToString=" + str);
		return str;
	}
	
}
