package com.elridor.yzx.http.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The image types told from a file's first bytes. */
public class HouseHoldUtileTest {

    private static byte[] head(String start, int at) {
        byte[] data = new byte[12];
        byte[] mark = start.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(mark, 0, data, at, mark.length);
        return data;
    }

    @Test
    public void eachKnownHeadGivesItsTypeAndMimeType() {
        assertEquals("image/gif", HouseHoldUtile.getMimeType(head("GIF89a", 0)));
        assertEquals("image/png", HouseHoldUtile.getMimeType(head("\u0089PNG", 0)));
        assertEquals("image/jpeg", HouseHoldUtile.getMimeType(head("JFIF", 6)));
        assertEquals("image/bmp", HouseHoldUtile.getMimeType(head("BM", 0)));
        assertEquals("BMP", HouseHoldUtile.getFileSuffix(head("BM", 0)));
    }

    @Test
    public void shortUnknownOrNoDataIsNoImage() {
        assertNull(HouseHoldUtile.getFileSuffix(Arrays.copyOf(head("GIF89a", 0), 9)));
        assertNull(HouseHoldUtile.getFileSuffix(head("RIFF", 0)));
        assertNull(HouseHoldUtile.getFileSuffix(null));
        assertEquals("application/octet-stream", HouseHoldUtile.getMimeType(null));
    }
}
