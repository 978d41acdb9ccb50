/*
 * Process-wide hook for uncaught exceptions. initException saves the previous default handler and
 * installs the singleton in its place. Because printlnException always returns false, a crash goes
 * to the saved handler when one exists; otherwise the process is killed.
 */
package com.uu.util;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private static CrashHandler sHandler;
	private Context mContext; 
	
	public static CrashHandler getInstance() {
		// Lazy singleton; it takes effect only after initException is called with a Context.
		if (sHandler == null) {
			sHandler = new CrashHandler();
		}
		return sHandler;
	}
	
	public void initException(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!printlnException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
	
	public boolean printlnException(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        ex.printStackTrace(pw);
        return false;
    }

}
