package com.uu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.uu.R;
import com.uu.events.PhoneEvent;
import com.uu.StandIn;
import com.uu.Waits;
import com.uu.service.CoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

/** The direct call screen, with the call service and the stand-in platform. */
@RunWith(RobolectricTestRunner.class)
public class PhoneOperateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final StandIn standIn = new StandIn();
    private ServiceController<CoreService> service;
    private ActivityController<PhoneOperateActivity> screen;

    @Before
    public void setUp() throws Exception {
        service = Robolectric.buildService(CoreService.class).create();
    }

    @After
    public void tearDown() {
        screen.destroy();
        service.destroy();
    }

    /** As XiaoBoPlugin.directCall opens it. */
    private PhoneOperateActivity open(String phone) {
        return open(phone, "cpwd01");
    }

    private PhoneOperateActivity open(String phone, String clientPwd) {
        Intent intent = new Intent(app, PhoneOperateActivity.class)
                .putExtra("accountId", "sid0001").putExtra("accountToken", "token0001")
                .putExtra("clientId", "65000000001").putExtra("clientPwd", clientPwd).putExtra("phone", phone);
        screen = Robolectric.buildActivity(PhoneOperateActivity.class, intent).setup();
        return screen.get();
    }

    private String status(PhoneOperateActivity activity) {
        return ((TextView) activity.findViewById(R.id.direct_call_layout_dialing_tv)).getText().toString();
    }

    @Test
    public void connectsDialsAnswersAndHangsUpWithKeypadMuteAndSpeaker() throws Exception {
        standIn.server.payClient("65000000001");
        PhoneOperateActivity activity = open("13900000001");
        Waits.until("the talk timer", () -> status(activity).matches("00:0[1-9]"), 20);

        activity.findViewById(R.id.direct_call_layout_keyboard_close_iv).performClick();
        activity.findViewById(R.id.callpad_layout_five_parent_rl).performClick();
        activity.findViewById(R.id.callpad_layout_husa_parent_rl).performClick();
        assertEquals("5#", ((TextView) activity.findViewById(R.id.direct_call_layout_name_tv)).getText().toString());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ((CheckBox) activity.findViewById(R.id.direct_call_layout_mute_cb)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.direct_call_layout_speak_cb)).setChecked(true);
        assertTrue(audio.isMicrophoneMute());
        assertTrue(audio.isSpeakerphoneOn());

        activity.findViewById(R.id.call_hang_up_btn).performClick();
        assertEquals("已挂机", status(activity));
        Waits.until("the screen closes", activity::isFinishing, 5);
        Waits.until("the hang-up reaches the platform", () -> standIn.server.callFrames.size() >= 4, 5);
        assertEquals(12, standIn.server.callFrames.get(1).getInt("dtmf"));
        assertEquals(18, standIn.server.callFrames.get(2).getInt("dtmf"));
        assertEquals(2, standIn.server.callFrames.get(3).getInt("op"));
    }

    @Test
    public void anUnpaidCallShowsNoBalanceAndCloses() {
        PhoneOperateActivity activity = open("13900000001");
        Waits.until("the hang-up text", () -> "余额不足".equals(status(activity)), 20);
        Waits.until("the screen closes", activity::isFinishing, 5);
    }

    @Test
    public void aSystemCallRingingEndsTheDirectCall() {
        PhoneOperateActivity activity = open("13900000001");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        Waits.until("the screen closes", activity::isFinishing, 5);
        assertEquals("已挂机", status(activity));
    }

    @Test
    public void theBackKeyDoesNotLeaveTheCall() {
        PhoneOperateActivity activity = open("13900000001");
        assertTrue(activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
        assertFalse(activity.isFinishing());
    }

    private void event(int type, int reason, String msg) {
        PhoneEvent event = new PhoneEvent(type);
        event.callId = "call9";
        event.reason = reason;
        event.msg = msg;
        app.sendBroadcast(new Intent("com.uu.phone.callback").putExtra("event", event));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHangUpReasonsShowTheirTextsAndAnEventsOwnTextWins() {
        // A client that cannot log in: the screen never dials, only the events below reach it.
        PhoneOperateActivity activity = open("13900000001", "wrong");
        int[] codes = {6, 19, 20, 31, 3};
        String[] texts = {"对方正忙", "对方未应答", "连接失败", "已挂机", "余额不足"};
        for (int i = 0; i < codes.length; i++) {
            event(PhoneEvent.PHONE_HANG_UP, codes[i], "");
            assertEquals(texts[i], status(activity));
        }
        event(PhoneEvent.PHONE_DIAL_FAILED, 6, "线路忙");
        assertEquals("线路忙", status(activity));
        event(PhoneEvent.PHONE_HANG_UP, 99, null);
        assertTrue(status(activity).equals("网络不给力(99)") || status(activity).equals("系统繁忙(99)"));
    }

    @Test
    public void theTalkTimerShowsMinutesAndSeconds() throws Exception {
        PhoneOperateActivity activity = open("13900000001", "wrong");
        event(PhoneEvent.PHONE_ANSWER, 0, "");
        assertEquals("00:00", status(activity));
        Field times = PhoneOperateActivity.class.getDeclaredField("times");
        times.setAccessible(true);
        times.setLong(activity, 125);
        Waits.until("02:05", () -> status(activity).equals("02:05"), 3);
        times.setLong(activity, 6000);
        Waits.until("100:00", () -> status(activity).equals("100:00"), 3);
    }
}
