package com.elridor.yzx.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.elridor.yzx.api.UCSService;

/**
 * The account of the SDK, kept in the SharedPreferences of the context given to UCSService.init.
 */
public class UserData {

    private static final String PREFS = "yzx_user_data";

    private static SharedPreferences prefs() {
        return UCSService.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void save(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static String get(String key) {
        return prefs().getString(key, "");
    }

    public static void saveAccountSid(String value) { save("AccountSid", value); }

    public static String getAccountSid() { return get("AccountSid"); }

    public static void saveAccountToken(String value) { save("AccountToken", value); }

    public static String getAccountToken() { return get("AccountToken"); }

    public static void saveClientId(String value) { save("ClientId", value); }

    public static String getClientId() { return get("ClientId"); }

    public static void saveClientPwd(String value) { save("ClientPwd", value); }

    public static String getClientPwd() { return get("ClientPwd"); }

    public static void savePhoneNumber(String value) { save("PhoneNumber", value); }

    public static void saveRtppAddressList(String value) { save("RtppAddressList", value); }

    public static String getRtppAddressList() { return get("RtppAddressList"); }

    public static void saveStunAddressList(String value) { save("StunAddressList", value); }

}
