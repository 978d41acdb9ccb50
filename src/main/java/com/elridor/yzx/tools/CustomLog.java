package com.elridor.yzx.tools;

import android.util.Log;

public class CustomLog {

    private static final String TAG = "YZX";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
