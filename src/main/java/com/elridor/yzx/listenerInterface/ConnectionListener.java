package com.elridor.yzx.listenerInterface;

import com.reason.UcsReason;

public interface ConnectionListener {

    void onConnectionSuccessful();

    void onConnectionFailed(UcsReason reason);
}
