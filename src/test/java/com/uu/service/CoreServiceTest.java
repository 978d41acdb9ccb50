package com.uu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.elridor.yzx.api.UCSService;
import com.elridor.yzx.service.ConnectionControllerService;
import com.gl.softphone.UGoAPIParam;
import com.elridor.yzx.listenerInterface.ConnectionListener;
import com.elridor.yzx.preference.UserData;
import com.reason.UcsReason;
import com.uu.StandIn;
import com.uu.Waits;
import com.uu.events.PhoneEvent;
import com.uu.util.UIDfineAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;

/** The call service over the VoIP SDK and the stand-in platform. */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final StandIn standIn = new StandIn();
    private ServiceController<CoreService> service;
    private final List<String> connections = new ArrayList<>();
    private final ConnectionListener recorder = new ConnectionListener() {
        public void onConnectionSuccessful() {
            connections.add("ok");
        }

        public void onConnectionFailed(UcsReason reason) {
            connections.add("failed " + reason.getReason());
        }
    };

    @Before
    public void setUp() throws Exception {
        service = Robolectric.buildService(CoreService.class).create();
        UCSService.addConnectionListener(recorder);
    }

    @After
    public void tearDown() {
        UCSService.removeConnectionListener(recorder);
        service.destroy();
    }

    private void connect(String clientPwd) {
        UserData.saveAccountSid("sid0001");
        UserData.saveAccountToken("token0001");
        UserData.saveClientId("65000000001");
        UserData.saveClientPwd(clientPwd);
        app.sendBroadcast(new Intent(UIDfineAction.ACTION_CONNECT_YTX));
        Waits.until("a connection outcome", () -> !connections.isEmpty(), 15);
    }

    private List<PhoneEvent> events() {
        List<PhoneEvent> events = new ArrayList<>();
        for (Intent intent : Waits.sent(app, UIDfineAction.ACTION_PHONE_CALLBACK)) {
            events.add((PhoneEvent) intent.getSerializableExtra("event"));
        }
        return events;
    }

    private boolean hasEvent(int type) {
        for (PhoneEvent event : events()) {
            if (event.type == type) return true;
        }
        return false;
    }

    @Test
    public void connectsDialsAndHangsUpThroughBroadcasts() throws Exception {
        standIn.server.payClient("65000000001");
        connect("cpwd01");
        assertEquals("ok", connections.get(0));
        assertTrue(UCSService.isConnected());

        Intent dial = new Intent(UIDfineAction.ACTION_DIAL_PHONE).putExtra("phoneNum", "13900000001");
        app.sendBroadcast(dial);
        Waits.until("answer", () -> hasEvent(PhoneEvent.PHONE_ANSWER), 10);
        assertTrue(hasEvent(PhoneEvent.PHONE_ALERTING));
        String callId = events().get(0).callId;

        app.sendBroadcast(new Intent(UIDfineAction.ACTION_HANGUP_PHONE).putExtra("callId", callId));
        Waits.until("hang up", () -> hasEvent(PhoneEvent.PHONE_HANG_UP), 10);
        assertEquals("13900000001", standIn.server.callFrames.get(0).getString("called"));
        assertEquals(callId, standIn.server.callFrames.get(1).optString("callId"));
    }

    @Test
    public void anUnpaidClientsDialFailsWithNoBalance() {
        connect("cpwd01");
        app.sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_PHONE).putExtra("phoneNum", "13900000001"));
        Waits.until("dial failed", () -> hasEvent(PhoneEvent.PHONE_DIAL_FAILED), 10);
        assertEquals(3, events().get(0).reason);
    }

    @Test
    public void aWrongPasswordEndsInConnectionFailedAndADialIsRefused() {
        connect("wrong");
        assertEquals("failed 103", connections.get(0));
        assertFalse(UCSService.isConnected());
        app.sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_PHONE).putExtra("phoneNum", "13900000001"));
        Waits.until("dial failed", () -> hasEvent(PhoneEvent.PHONE_DIAL_FAILED), 5);
        assertEquals(20, events().get(0).reason);
    }

    @Test
    public void aLostPongMakesTheActivatorLogInAgain() {
        connect("cpwd01");
        standIn.server.answerHeartbeats(false);
        Waits.until("a second login", () -> connections.size() >= 2, 20);
        assertEquals("ok", connections.get(1));
    }

    @Test
    public void aLostLinkMakesTheActivatorLogInAgain() {
        connect("cpwd01");
        standIn.server.dropConnections();
        Waits.until("a second login", () -> connections.size() >= 2, 15);
        assertEquals("ok", connections.get(1));
        assertTrue(UCSService.isConnected());
    }

    private static long callStatesHeard() {
        return ShadowLog.getLogsForTag("XYTLog").stream()
                .filter(log -> log.msg.startsWith("CustomPhoneStateListener state:")).count();
    }

    @Test
    public void aDestroyedServiceNoLongerHearsTheCallState() {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE));
        long heard = callStatesHeard();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(heard + 1, callStatesHeard());
        service.destroy();
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(heard + 1, callStatesHeard());
        service = Robolectric.buildService(CoreService.class).create();
    }

    @Test
    public void theRtppListIsFetchedAndPingedByTheAlarm() {
        ShadowAlarmManager.setAutoSchedule(true);
        ServiceController<ConnectionControllerService> sdk =
                Robolectric.buildService(ConnectionControllerService.class).create();
        UGoAPIParam.getInstance().astRTPSrvCfg.rtppcfg = null;
        connect("cpwd01");
        Waits.until("the RTPP ping", () -> String.valueOf(UGoAPIParam.getInstance().astRTPSrvCfg.rtppcfg)
                .matches("\\[\\{\"delay\":\\d+,\"lost\":0,\"ip\":\"127.0.0.1\"}]"), 15);
        sdk.destroy();
    }
}
