package com.elridor.yzx.listenerInterface;

import com.reason.UcsReason;

public interface CallStateListener {

    void onDialFailed(String callId, UcsReason reason);

    void onIncomingCall(String callId, String caller, String called, String type, String userData);

    void onHangUp(String callId, UcsReason reason);

    void onAlerting(String callId);

    void onAnswer(String callId);

    void onNetWorkState(int statecode);

    void onDTMF(int dtmf);

    void onCameraCapture(String path);
}
