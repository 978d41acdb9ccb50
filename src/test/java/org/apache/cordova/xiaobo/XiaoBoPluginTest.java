package org.apache.cordova.xiaobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.uu.MainActivity;
import com.uu.activity.PhoneOperateActivity;

import org.apache.cordova.engine.PageBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.DeviceStores;

/** The plugin's actions, called through the bridge as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class XiaoBoPluginTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PageBridge page;

    @Before
    public void setUp() throws Exception {
        DeviceStores.register();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        page = new PageBridge(activity);
    }

    /** Cordova's page-load timer would show its error dialog in a later test. */
    @After
    public void tearDown() {
        controller.destroy();
    }

    private String exec(String action, String args) throws Exception {
        String queued = page.exec("XiaoBoPlugin", action, "XiaoBoPlugin" + action, args);
        shadowOf(Looper.getMainLooper()).idle();
        return queued + page.messages();
    }

    private void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void coolMethodEchoesAndRefusesAnEmptyText() throws Exception {
        assertTrue(exec("coolMethod", "[\"hello\"]").contains("hello"));
        assertTrue(exec("coolMethod", "[\"\"]").contains("Expected one non-empty string argument."));
    }

    @Test
    public void contactActionsOpenTheContactsApp() throws Exception {
        exec("addNewContact", "[\"13800000009\"]");
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("13800000009", insert.getStringExtra("phone"));

        exec("editContact", "[\"lookup7\"]");
        assertEquals("content://com.android.contacts/contacts/lookup7",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Nothing here takes ACTION_INSERT_OR_EDIT, so nothing is started.
        exec("addExistContact", "[\"13800000009\"]");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void findLocalNameAnswersTheSavedNameOrNothing() throws Exception {
        DeviceStores.addContact(activity.getContentResolver(), "张三", "13800000009");
        DeviceStores.addContact(activity.getContentResolver(), "李四", "13800000010", "02088880000");
        assertTrue(exec("findLocalName", "[\"02088880000\", false]").contains("李四"));
        String unknown = exec("findLocalName", "[\"13900000000\", false]");
        assertTrue(unknown.contains("XiaoBoPluginfindLocalName s"));
        assertTrue(unknown.trim().endsWith("s"));
    }

    @Test
    public void deviceIdIsKeptAnd32HexDigitsWithTheManifestsChannel() throws Exception {
        String first = exec("getDeviceId", "[]");
        Matcher id = Pattern.compile("\"device_id\":\"([0-9a-f]+)\"").matcher(first);
        assertTrue(first, id.find());
        assertEquals(32, id.group(1).length());
        assertTrue(first.contains("\"channel\":\"uu\"") && first.contains("\"brand\":\"UU\""));
        assertTrue(exec("getDeviceId", "[]").contains(id.group(1)));
    }

    @Test
    public void directCallAsksConsentThenPermissionThenOpensTheCallScreen() throws Exception {
        String args = "[\"sid0001\",\"token0001\",\"65000000001\",\"cpwd01\",\"13900000001\"]";
        exec("directCall", args);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(page.messages().contains("呼叫失败，未同意使用录音授权"));

        // Cancelled before: asked again; agreed: the system is asked for the permission.
        exec("directCall", args);
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(page.messages().contains("呼叫成功"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneOperateActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("65000000001", call.getStringExtra("clientId"));
        assertEquals("13900000001", call.getStringExtra("phone"));
    }

    @Test
    public void aCallFromTheBridgeThreadAsksOnTheMainThreadAndSeesALaterGrant() throws Exception {
        String args = "[\"sid0001\",\"token0001\",\"65000000001\",\"cpwd01\",\"13900000001\"]";
        Thread bridge = new Thread(() -> {
            try {
                page.exec("XiaoBoPlugin", "directCall", "XiaoBoPlugindirectCall", args);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        bridge.start();
        bridge.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(page.messages().contains("呼叫失败，未同意使用录音授权"));

        // Granted in the system settings while the app keeps running.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(exec("directCall", args).contains("呼叫成功"));
        assertEquals(PhoneOperateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreedButRefusedByTheSystemFailsWithoutAskingAgain() throws Exception {
        String args = "[\"sid0001\",\"token0001\",\"65000000001\",\"cpwd01\",\"13900000001\"]";
        exec("directCall", args);
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(page.messages().contains("呼叫失败，未同意使用录音授权，如需使用此功能"));

        ShadowDialog.reset();
        assertTrue(exec("directCall", args).contains("如需使用此功能"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
