package com.elridor.yzx.tcp;

import com.elridor.yzx.http.net.InterfaceUrl;
import com.elridor.yzx.listenerInterface.ConnectionListener;
import com.elridor.yzx.login.HttpTools;
import com.elridor.yzx.login.ServiceConfigTools;
import com.elridor.yzx.preference.UserData;
import com.elridor.yzx.service.ConnectionActivator;
import com.elridor.yzx.tools.CustomLog;
import com.reason.UcsReason;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

public class TcpTools {

    /** The login server did not answer. */
    public static final int REASON_LOGIN_UNREACHABLE = 300501;
    /** No TCP address, or the TCP connection failed. */
    public static final int REASON_TCP_FAILED = 300502;

    private static final AtomicBoolean connecting = new AtomicBoolean(false);

    public static boolean isConnected() {
        return TcpConnection.getConnectionExample().isConnected();
    }

    /**
     * Connects and logs in with the saved account, off the caller's thread; a call while one is
     * under way starts no second one.
     */
    public static void tcpConnection() {
        if (!connecting.compareAndSet(false, true)) {
            return;
        }
        new Thread() {
            public void run() {
                try {
                    login();
                } finally {
                    connecting.set(false);
                }
            }
        }.start();
    }

    private static void login() {
        String clientId = UserData.getClientId();
        TcpConnection connection = TcpConnection.getConnectionExample();
        UcsReason failure = null;
        try {
            JSONObject ams = HttpTools.doGetMethod(InterfaceUrl.AMS_URL_ADDRESS + "accountSid=" + UserData.getAccountSid()
                    + "&accountToken=" + UserData.getAccountToken() + "&clientNumber=" + clientId
                    + "&clientPwd=" + UserData.getClientPwd());
            if (ams == null) {
                failure = new UcsReason(REASON_LOGIN_UNREACHABLE).setMsg("login server unreachable");
            } else if (ams.optInt("result", -1) != 0) {
                failure = new UcsReason(ams.optInt("result", -1)).setMsg("login refused");
            } else {
                JSONObject cs = HttpTools.doGetMethod(InterfaceUrl.CS_URL_ADDRESS + "clientnum=" + clientId);
                if (cs == null || cs.optInt("result", -1) != 0 || cs.optJSONArray("cslist") == null) {
                    failure = new UcsReason(REASON_TCP_FAILED).setMsg("no tcp address");
                } else {
                    String[] address = cs.getJSONArray("cslist").getString(0).split(":");
                    connection.connect(address[0], Integer.parseInt(address[1]));
                    int result = connection.login(clientId, ams.getString("token"));
                    if (result != 0) {
                        connection.shutdown();
                        failure = new UcsReason(result).setMsg("tcp login refused");
                    }
                }
            }
        } catch (Exception e) {
            connection.shutdown();
            failure = new UcsReason(REASON_TCP_FAILED).setMsg(e.toString());
        }
        if (failure != null) {
            CustomLog.e("connect failed: " + failure.getReason() + " " + failure.getMsg());
            for (ConnectionListener listener : TcpConnection.getConnectionListener()) {
                listener.onConnectionFailed(failure);
            }
            return;
        }
        connection.setConnected(true);
        ConnectionActivator.getInstance().start();
        ServiceConfigTools.getRtppAndStunList();
        ServiceConfigTools.startRtppPing();
        CustomLog.i("connected as " + clientId);
        for (ConnectionListener listener : TcpConnection.getConnectionListener()) {
            listener.onConnectionSuccessful();
        }
    }
}
