package com.elridor.yzx.api;

import android.content.Context;
import android.content.Intent;

import com.elridor.yzx.listenerInterface.ConnectionListener;
import com.elridor.yzx.login.ServiceConfigTools;
import com.elridor.yzx.preference.UserData;
import com.elridor.yzx.service.ConnectionActivator;
import com.elridor.yzx.service.ConnectionControllerService;
import com.elridor.yzx.tcp.TcpConnection;
import com.elridor.yzx.tcp.TcpTools;

/**
 * The entry of the VoIP SDK: init, the connection listeners and the connection to the platform.
 */
public class UCSService {

    private static Context mContext;

    public static void init(Context context, boolean b) {
        mContext = context.getApplicationContext();
        context.startService(new Intent(context, ConnectionControllerService.class));
    }

    public static Context getContext() {
        return mContext;
    }

    public static void uninit() {
        ConnectionActivator.getInstance().stop();
        ServiceConfigTools.stopRtppPing();
        TcpConnection.getConnectionExample().shutdown();
        if (mContext != null) {
            mContext.stopService(new Intent(mContext, ConnectionControllerService.class));
        }
    }

    public static void addConnectionListener(ConnectionListener listener) {
        if (!TcpConnection.getConnectionListener().contains(listener)) {
            TcpConnection.getConnectionListener().add(listener);
        }
    }

    public static void removeConnectionListener(ConnectionListener listener) {
        TcpConnection.getConnectionListener().remove(listener);
    }

    /**
     * Saves the account and connects off the caller's thread: HTTP login, TCP connection and
     * login, heartbeat, RTPP lists and ping; the listeners hear how it ended. Nothing is started
     * while a connect is under way or while connected as this client.
     */
    public static void connect(String accountSid, String accountToken, String clientId, String clientPwd) {
        if (isConnected()) {
            if (clientId != null && clientId.equals(UserData.getClientId())) {
                return;
            }
            ConnectionActivator.getInstance().stop();
            TcpConnection.getConnectionExample().shutdown();
        }
        UserData.saveAccountSid(accountSid);
        UserData.saveAccountToken(accountToken);
        UserData.saveClientId(clientId);
        UserData.saveClientPwd(clientPwd);
        TcpTools.tcpConnection();
    }

    public static boolean isConnected() {
        return TcpTools.isConnected();
    }
}
