package com.uu.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.uu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateAPK {
	Context mContext = null;
	int maxsize = 1000;
	private final int INI_PROGRESS = 0;
	private final int SET_PROGRESS = 1;
	private final int SET_ERRORMSG = 2;
	private String SavePath = "";// 保存的文件夹
	private String SaveFileName = "UU2011.apk";// 默认名称
	private boolean useSD = true;

	public UpdateAPK(Context context) {
		mContext = context;
	}

	ProgressDialog progressdialog = null;

	public void initialProgress() {
		progressdialog = new ProgressDialog(mContext);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressdialog.setTitle(R.string.kcupdate);
		progressdialog.setMessage(mContext.getString(R.string.getSize));
		progressdialog.show();
	}

	public void updateRate(int rate) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("rate", rate);
		msg.what = SET_PROGRESS;
		msg.setData(data);
		mhandler.sendMessage(msg);
	}

	public void ErrorShowDialog(String erormsg) {
		if (progressdialog != null)
			progressdialog.dismiss();

		try {
			AboutDlg tooldlg = new AboutDlg(mContext);
			String errorinf = mContext.getString(R.string.updateerror);
			tooldlg.show(mContext.getString(R.string.kcupdate), errorinf
					+ erormsg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void ErrorDialog(String erormsg) {

		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("erormsg", erormsg);
		msg.what = SET_ERRORMSG;
		msg.setData(data);
		mhandler.sendMessage(msg);
	}

	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INI_PROGRESS:
				initialProgress();
				break;
			case SET_PROGRESS:
				if (progressdialog != null) {
					int rate = msg.getData().getInt("rate", 0);
					if (rate >= 0) {
						progressdialog.setMax(maxsize);
						String ms = mContext.getString(R.string.havedownload);
						ms = String.format(ms, maxsize, rate / 1024);
						progressdialog.setMessage(ms);
						progressdialog.setProgress(rate / 1024);
					}
					if (rate == -8888) {
						progressdialog.dismiss();
					}
				}
				break;
			case SET_ERRORMSG:
				ErrorShowDialog(msg.getData().getString("erormsg"));
				break;
			default:
				break;
			}
		}
	};

	public void DowndloadThread(final String url) {
		new Thread() {
			public void run() {
				mhandler.sendEmptyMessage(INI_PROGRESS);
				Download(url);
			}
		}.start();

	}

	public void Download(String surl) {

		if (surl == null || surl.length() < 2) {
			ErrorDialog("Http address null!");
			return;
		}

		int Findex = surl.lastIndexOf("/");
		if (Findex >= 0 && Findex != surl.length()) {
			SaveFileName = surl.substring(Findex + 1);
		}
		SavePath = Environment.getExternalStorageDirectory().getPath() + "/"
				+ "kcupdate";
		Log.i("updateAPK", "1 path=" + SavePath + SaveFileName);

		File file = new File(SavePath);
		if (!file.mkdir()) {
			useSD = false;
			SavePath = mContext.getFilesDir().getPath();
		}
		if (SavePath == null || "" == SavePath) {
			ErrorDialog("无法取得保存apk的路径");
			return;
		}
		SavePath += "/";
		
		file = new File(SavePath + SaveFileName);
		Log.i("updateAPK", "2 path=" + SavePath + SaveFileName);

		URL url = null;
		try {
			url = new URL(surl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			ErrorDialog("MalformedURLException!");
			return;

		}

		try {

			// 创建一个URLConnection对象，它表示到URL所引用的远程对象的连接。当与一个服务器建立起链接时，这个类的实例就被创建
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();

			InputStream is = conn.getInputStream();
			FileOutputStream fos = null;
			if (useSD == false) {
				Log.i("updateAPK", "user priavte,=" + SaveFileName);
				fos = mContext.openFileOutput(SaveFileName, Context.MODE_WORLD_READABLE);  				
			} else {
				Log.i("updateAPK", "user sd card,=" + file);
				fos = new FileOutputStream(file);
			}

			byte[] buf = new byte[256];

			conn.connect();
			double count = 0;
			int numRead = 0;
			if (conn.getResponseCode() < 400) {
				int isize = Integer.valueOf(conn
						.getHeaderField("Content-Length")) / 1024;
				maxsize = isize;
				int ac = 0;
				updateRate(0);
				while (count <= 100 && is != null) {
					numRead = is.read(buf);
					if (numRead <= 0) {
						break;
					} else {
						ac += numRead;
						updateRate(ac);
						fos.write(buf, 0, numRead);
					}
				}// end of while
			}// end of if
			conn.disconnect();
			fos.close();
			is.close();
			updateRate(-8888);
			openFile(file);

		} catch (IOException e) {
			e.printStackTrace();
			ErrorDialog("IOException!");
		}
	}

	public void openFile(File f) {
		Log.i("OpenFile", f.getPath());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 设置intent的Action属性
		intent.setAction(Intent.ACTION_VIEW);

		// APK文件的MIME类型
		String type = "application/vnd.android.package-archive";
		// 设置intent的data和Type属性。
		intent.setDataAndType(Uri.fromFile(f), type);
		// 跳转
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建文件夹
	 *
	 * @return 成功true,失败false
	 */

	public static boolean makeDir(Context context, String dirPath) {

		if (dirPath == null || dirPath.trim().length() < 1) {
			return false;
		}

		File file = new File(dirPath);
		if (file.exists()) {
			return true;
		} else {
			return file.mkdir();
		}

	}
}
