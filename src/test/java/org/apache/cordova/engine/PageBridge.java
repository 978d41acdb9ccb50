package org.apache.cordova.engine;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;

import java.lang.reflect.Field;

/** Test helper: calls the web shell's bridge as the page's cordova.exec does. */
public class PageBridge {
    private final CordovaBridge bridge;
    private final int secret;

    public PageBridge(CordovaActivity activity) throws Exception {
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        bridge = ((SystemWebViewEngine) ((CordovaWebView) appView.get(activity)).getEngine()).bridge;
        // The page's gap_init in the online-events mode: results wait for the page to fetch them.
        secret = Integer.parseInt(bridge.promptOnJsPrompt("file:///android_asset/www/index.html", "", "gap_init:0"));
    }

    /** cordova.exec(service, action, args); what the native side has queued for the page so far. */
    public String exec(String service, String action, String callbackId, String argsJson) throws Exception {
        String queued = bridge.jsExec(secret, service, action, callbackId, argsJson);
        return queued == null ? "" : queued;
    }

    /** The page fetching the results queued since. */
    public String messages() throws Exception {
        String queued = bridge.jsRetrieveJsMessages(secret, false);
        return queued == null ? "" : queued;
    }
}
