package com.uu.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the call screens: onCreate runs the steps in order, views before the extras that fill
 * them and receivers before the first dial; onDestroy unregisters the receivers.
 */
public abstract class BaseActivity extends Activity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView();
        initViews();
        getIntentData();
        registerReceiver();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    protected abstract void setContentView();

    protected abstract void initViews();

    protected abstract void getIntentData();

    protected abstract void registerReceiver();

    protected abstract void initEvent();

    protected abstract void unregisterReceiver();
}
