package com.elridor.yzx.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elridor.yzx.login.ServiceConfigTools;

/**
 * The receiver of ServiceConfigTools' alarm: pings the RTPP servers.
 */
public class RtppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceConfigTools.pingRtpp();
    }
}
