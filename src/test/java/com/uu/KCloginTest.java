package com.uu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.uu.phone.CallScreenActivity;
import com.uu.tools.SMSObserver;
import com.uu.tools.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.DeviceStores;

/** Logging in, by hand and from the service's SMS. */
@RunWith(RobolectricTestRunner.class)
public class KCloginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final StandIn standIn = new StandIn();

    private KClogin logIn(String account, String password, Intent intent) {
        KClogin activity = Robolectric.buildActivity(KClogin.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.e_acount)).setText(account);
        ((EditText) activity.findViewById(R.id.e_pwd)).setText(password);
        activity.findViewById(R.id.e_login).performClick();
        return activity;
    }

    private static UserInfo saved(Application app) {
        UserInfo user = new UserInfo();
        user.loadUserInfo(app);
        return user;
    }

    @Test
    public void aGoodLoginSavesTheAccountAndGoesOnToTheCall() {
        Intent intent = new Intent(app, KClogin.class).putExtra("called_num", "13900000001");
        KClogin activity = logIn("1000002", "654321", intent);
        Waits.until("the screen closes", activity::isFinishing, 10);
        assertEquals("1000002", saved(app).id_of_kc);
        assertEquals("13800000002", saved(app).phonecard_number);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("13900000001", call.getStringExtra("called_num"));
    }

    @Test
    public void aBusyServiceIsAskedAgainAndNoWaitDialogIsLeft() {
        standIn.server.busyLogins(2);
        KClogin activity = logIn("1000002", "654321", new Intent(app, KClogin.class));
        Waits.until("the screen closes", activity::isFinishing, 10);
        assertEquals("1000002", saved(app).id_of_kc);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void leavingTheScreenBeforeItClosesStartsNoCall() {
        Intent intent = new Intent(app, KClogin.class).putExtra("called_num", "13900000001");
        ActivityController<KClogin> screen = Robolectric.buildActivity(KClogin.class, intent).setup();
        ((EditText) screen.get().findViewById(R.id.e_acount)).setText("1000002");
        ((EditText) screen.get().findViewById(R.id.e_pwd)).setText("654321");
        screen.get().findViewById(R.id.e_login).performClick();
        Waits.until("the login", () -> screen.get().needclose, 10);
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordIsRefusedAndClearsTheAccount() {
        KClogin activity = logIn("1000002", "000000", new Intent(app, KClogin.class));
        Waits.until("the refusal", () -> String.valueOf(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText()).equals("保存失败！帐号或密码错误，密码中若有字母，请注意大小写！"), 10);
        assertEquals("", saved(app).id_of_kc);
    }

    @Test
    public void theRegistrationSmsLogsTheNewAccountIn() throws Exception {
        DeviceStores.register();
        DeviceStores.addSms(app.getContentResolver(), "10690000000", "你好，这不是UU的短信。");
        DeviceStores.addSms(app.getContentResolver(), "10690000000",
                "【UU电话】注册成功，您的账号：1000001，密码：123456，请妥善保管。");
        final int[] told = {0};
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                told[0] = msg.what;
            }
        };
        Thread observer = new Thread(() -> SMSObserver.getSMSObserver(app, handler).onChange(false));
        observer.start();
        observer.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, told[0]);
        assertEquals("1000001", saved(app).id_of_kc);
        assertEquals("123456", saved(app).password_of_kc);
        assertEquals("13800000001", saved(app).phonecard_number);
    }
}
