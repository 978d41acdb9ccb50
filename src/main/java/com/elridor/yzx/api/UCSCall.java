package com.elridor.yzx.api;

import android.content.Context;
import android.media.AudioManager;

import com.elridor.yzx.listenerInterface.CallStateListener;
import com.elridor.yzx.tcp.TcpConnection;
import com.elridor.yzx.tcp.packet.DataPacket;
import com.elridor.yzx.tcp.packet.HeadDataPacket;
import com.elridor.yzx.tools.CustomLog;
import com.reason.UcsReason;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls over the platform's connection; the call events it sends back reach the listeners.
 */
public class UCSCall {

    /** A dial while the SDK is not connected. */
    public static final int REASON_NOT_CONNECTED = 20;

    private static final List<CallStateListener> listeners = new CopyOnWriteArrayList<CallStateListener>();
    private static volatile String currentCallId = null;

    public static void addCallStateListener(CallStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeCallStateListener(CallStateListener listener) {
        listeners.remove(listener);
    }

    public static void dial(Context context, CallType type, String number) {
        if (!UCSService.isConnected()) {
            for (CallStateListener listener : listeners) {
                listener.onDialFailed("", new UcsReason(REASON_NOT_CONNECTED));
            }
            return;
        }
        currentCallId = null;
        send(DataPacket.OP_DIAL, "called", number, "callType", type.name());
    }

    public static void hangUp(String callId) {
        send(DataPacket.OP_HANGUP, "callId", callId != null ? callId : currentCallId, null, null);
    }

    /** callId null means the current call. */
    public static void sendDTMF(Context context, int code, String callId) {
        send(DataPacket.OP_DTMF, "callId", callId != null ? callId : currentCallId, "dtmf", code);
    }

    public static void setMicMute(boolean mute) {
        audioManager().setMicrophoneMute(mute);
    }

    public static void setSpeakerphone(boolean on) {
        audioManager().setSpeakerphoneOn(on);
    }

    private static AudioManager audioManager() {
        return (AudioManager) UCSService.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private static void send(int op, String key1, Object value1, String key2, Object value2) {
        try {
            JSONObject body = new JSONObject().put(key1, value1);
            if (key2 != null) {
                body.put(key2, value2);
            }
            TcpConnection.getConnectionExample().sendPacket(
                    new DataPacket(new HeadDataPacket(DataPacket.TYPE_CALL, op, 1), body));
        } catch (JSONException e) {
            CustomLog.e("UCSCall send " + e);
        }
    }

    /** A call event of the platform: {event, callId, reason, msg, dtmf}. */
    public static void onCallEvent(JSONObject event) {
        String callId = event.optString("callId", "");
        if (callId.length() > 0) {
            currentCallId = callId;
        }
        UcsReason reason = new UcsReason(event.optInt("reason", 0)).setMsg(event.optString("msg", ""));
        String name = event.optString("event");
        for (CallStateListener listener : listeners) {
            if ("dialfailed".equals(name)) {
                listener.onDialFailed(callId, reason);
            } else if ("alerting".equals(name)) {
                listener.onAlerting(callId);
            } else if ("answer".equals(name)) {
                listener.onAnswer(callId);
            } else if ("hangup".equals(name)) {
                listener.onHangUp(callId, reason);
            } else if ("dtmf".equals(name)) {
                listener.onDTMF(event.optInt("dtmf"));
            }
        }
    }
}
