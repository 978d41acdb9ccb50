package com.elridor.yzx.tools;

import java.nio.charset.StandardCharsets;

/**
 * RC4 with the SDK's key: the bodies of the TCP frames whose head says enc = 1.
 */
public class RC4Tools {

    private static final byte[] KEY = "yzx-tcp-rc4".getBytes(StandardCharsets.UTF_8);

    public static byte[] encry_RC4_byte(String text) {
        if (text == null) {
            return null;
        }
        return rc4(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decry_RC4_string(byte[] data) {
        return new String(rc4(data), StandardCharsets.UTF_8);
    }

    private static byte[] rc4(byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (KEY[i % KEY.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }
}
