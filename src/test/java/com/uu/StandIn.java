package com.uu;

import android.content.Context;

import com.uu.tools.UserInfo;

import org.junit.rules.ExternalResource;

import stubs.StandInServer;

/** Test rule: the stand-in server of stubs/, as the proxy of the app's http:// requests. */
public class StandIn extends ExternalResource {
    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start();
        server.useAsProxy();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The account as the older screens keep it once logged in. */
    public static void saveAccount(Context context, String kcid, String password) {
        UserInfo user = new UserInfo();
        user.id_of_kc = kcid;
        user.password_of_kc = password;
        user.phonecard_number = "13800000001";
        user.saveUserInfo(context);
    }
}
