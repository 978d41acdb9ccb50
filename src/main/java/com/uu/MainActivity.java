/*
 * A Cordova host screen that, on creation, can send its task to the background, hands itself to
 * VoiceManager, starts CoreService and loads the launch URL. Each resume starts CoreService again
 * and, if UCSService reports no connection, sends the "com.uu.connect_ytx" broadcast.
 */
package com.uu;

import android.content.Intent;
import android.os.Bundle;

import com.elridor.yzx.api.UCSService;
import com.uu.service.CoreService;
import com.uu.util.VoiceManager;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The task goes to the background only when the launching intent carries
        // "cdvStartInBackground" set to true.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        // 初始化语音服务
        VoiceManager.getInstance().setMainContext(this);
        //初始化核心服务
        startService(new Intent(this, CoreService.class));
        loadUrl(launchUrl);
    }

    @Override
    protected void onResume() {
        // Calling startService on a running service only delivers another start command, so
        // repeating it on each resume creates no second instance.
        startService(new Intent(this, CoreService.class));
        if (!UCSService.isConnected()) {
            sendBroadcast(new Intent("com.uu.connect_ytx"));
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
