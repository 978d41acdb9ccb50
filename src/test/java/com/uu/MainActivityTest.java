package com.uu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.uu.service.CoreService;

import org.apache.cordova.xiaobo.XiaoBoPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The web shell. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loadsTheConfiguredPageWithThePluginAndStartsTheCallService() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        WebView web = (WebView) activity.findViewById(100);
        assertEquals("file:///android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(new org.apache.cordova.engine.PageBridge(activity)
                .exec("XiaoBoPlugin", "coolMethod", "XiaoBoPlugin1", "[\"hi\"]").contains("hi"));
        assertTrue(XiaoBoPlugin.getInstance() != null);

        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(CoreService.class.getName(), service.getComponent().getClassName());
        boolean reconnect = false;
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            reconnect |= "com.uu.connect_ytx".equals(sent.getAction());
        }
        assertTrue(reconnect);
        // Cordova's page-load timer would show its error dialog in a later test.
        controller.destroy();
    }
}
