package com.elridor.yzx.login;

import com.elridor.yzx.tools.CustomLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTools {

    private static final int TIMEOUT = 10 * 1000;

    /**
     * GET; the answer as a JSON object, or null when the request or the answer fails.
     */
    public static JSONObject doGetMethod(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                CustomLog.e("doGetMethod " + url + " http " + conn.getResponseCode());
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            is.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            CustomLog.e("doGetMethod " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
