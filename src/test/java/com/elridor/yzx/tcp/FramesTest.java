package com.elridor.yzx.tcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elridor.yzx.service.ConnectionActivator;

import com.elridor.yzx.tcp.packet.DataPacket;
import com.elridor.yzx.tcp.packet.HeadDataPacket;
import com.elridor.yzx.tools.RC4Tools;
import com.uu.Waits;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's TCP frames as PacketWriter writes them and DataPacket reads them, their RC4, and the
 * threads of the writer, the link probe and the heartbeat watchdog.
 */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {

    private static byte[] write(DataPacket packet, int length) {
        TcpConnection connection = new TcpConnection();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        connection.writer = out;
        PacketWriter writer = new PacketWriter(connection);
        writer.startup();
        writer.sendPacket(packet);
        Waits.until("the frame", () -> out.size() >= length, 5);
        writer.shutdown();
        return out.toByteArray();
    }

    private static DataPacket read(byte[] frame) throws Exception {
        int headLength = (frame[0] & 0xFF) << 8 | (frame[1] & 0xFF);
        int bodyLength = (frame[2] & 0xFF) << 8 | (frame[3] & 0xFF);
        assertEquals(frame.length, 4 + headLength + bodyLength);
        return DataPacket.parse(Arrays.copyOfRange(frame, 4, 4 + headLength),
                Arrays.copyOfRange(frame, 4 + headLength, frame.length));
    }

    @Test
    public void aFrameIsReadBackAsWrittenEncryptedOrNot() throws Exception {
        for (int enc = 0; enc <= 1; enc++) {
            JSONObject body = new JSONObject().put("called", "13900000001").put("callType", "DIRECT");
            DataPacket written = new DataPacket(new HeadDataPacket(2, 1, enc), body);
            byte[] frame = write(written, 20);
            DataPacket read = read(frame);
            assertEquals(2, read.mHeadDataPacket.getType());
            assertEquals(1, read.mHeadDataPacket.getOp());
            assertEquals(enc, read.mHeadDataPacket.getEnc());
            assertEquals(body.toString(), read.toJSON());
            String tail = new String(frame, frame.length - body.toString().length(), body.toString().length(),
                    StandardCharsets.UTF_8);
            assertEquals(enc == 0, tail.equals(body.toString()));
        }
    }

    @Test
    public void theHeartbeatIsFourZeroBytes() {
        byte[] frame = write(new DataPacket(new HeadDataPacket(0, 2, 0), null), 4);
        assertArrayEquals(new byte[4], frame);
    }

    /** The threads started since, running in the given class. */
    private static int runningIn(Set<Thread> before, Class<?> owner) {
        int n = 0;
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (before.contains(thread.getKey())) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(owner.getName())) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void aRestartLeavesOneWriterProbeAndWatchdogThread() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        TcpConnection connection = new TcpConnection();
        connection.writer = new ByteArrayOutputStream();
        PacketWriter writer = new PacketWriter(connection);
        TcpConnProber prober = new TcpConnProber(connection);
        writer.startup();
        prober.startProbe();
        ConnectionActivator.getInstance().start();
        writer.startup();
        prober.startProbe();
        ConnectionActivator.getInstance().start();
        Waits.until("one thread each", () -> runningIn(before, PacketWriter.class) == 1
                && runningIn(before, TcpConnProber.class) == 1 && runningIn(before, ConnectionActivator.class) == 1, 3);
        writer.shutdown();
        prober.stopProbe();
        ConnectionActivator.getInstance().stop();
    }

    @Test
    public void rc4IsTheStandardCipherWithTheSdksKey() throws Exception {
        String text = "{\"clientNumber\":\"65000000001\",\"msg\":\"余额不足\"}";
        Cipher rc4 = Cipher.getInstance("RC4");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("yzx-tcp-rc4".getBytes(StandardCharsets.UTF_8), "RC4"));
        byte[] expected = rc4.doFinal(text.getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(expected, RC4Tools.encry_RC4_byte(text));
        assertEquals(text, RC4Tools.decry_RC4_string(expected));
    }
}
