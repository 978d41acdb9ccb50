package com.elridor.yzx.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's service: the context of the RTPP ping alarm while it runs.
 */
public class ConnectionControllerService extends Service {

    private static ConnectionControllerService instance = null;

    public static ConnectionControllerService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
