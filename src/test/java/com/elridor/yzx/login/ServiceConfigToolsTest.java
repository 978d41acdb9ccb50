package com.elridor.yzx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elridor.yzx.api.UCSService;
import com.elridor.yzx.preference.UserData;
import com.gl.softphone.RtppSrvConfig;
import com.gl.softphone.UGoAPIParam;
import com.uu.Waits;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/** The loss and delay figures of the RTPP ping. */
@RunWith(RobolectricTestRunner.class)
public class ServiceConfigToolsTest {

    /** A UDP peer that echoes the probes whose number passes, and garbles the others. */
    private static DatagramSocket peer(java.util.function.IntPredicate echoed) throws Exception {
        return peer(echoed, 0);
    }

    /** The same, echoing after the given milliseconds. */
    private static DatagramSocket peer(java.util.function.IntPredicate echoed, int echoMillis) throws Exception {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            byte[] buf = new byte[64];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    String probe = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                    int n = Integer.parseInt(probe.substring(5));
                    if (echoed.test(n)) Thread.sleep(echoMillis);
                    byte[] answer = echoed.test(n) ? probe.getBytes(StandardCharsets.UTF_8) : "nope 0".getBytes();
                    socket.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                }
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        return socket;
    }

    private static JSONObject ping(DatagramSocket peer) throws Exception {
        RtppSrvConfig config = UGoAPIParam.getInstance().astRTPSrvCfg;
        config.rtppcfg = null;
        UserData.saveRtppAddressList(new JSONArray().put("http://127.0.0.1:" + peer.getLocalPort()).toString());
        ServiceConfigTools.pingRtpp();
        Waits.until("the ping", () -> config.rtppcfg != null, 10);
        assertEquals(config.rtppcfg.length(), config.rtp_list_length);
        return new JSONArray(config.rtppcfg).getJSONObject(0);
    }

    @Test
    public void lossIsTheShareOfProbesNotEchoedAndAllLostKeepsTheTimeout() throws Exception {
        UCSService.init(RuntimeEnvironment.getApplication(), true);
        DatagramSocket half = peer(n -> n % 2 == 0);
        JSONObject figures = ping(half);
        assertEquals(50, figures.getInt("lost"));
        assertEquals("127.0.0.1", figures.getString("ip"));
        half.close();

        DatagramSocket none = peer(n -> false);
        figures = ping(none);
        assertEquals(100, figures.getInt("lost"));
        assertEquals(3000, figures.getInt("delay"));
        none.close();
    }

    @Test
    public void theDelayIsTheTimeOverTheRepliesReceived() throws Exception {
        UCSService.init(RuntimeEnvironment.getApplication(), true);
        DatagramSocket slow = peer(n -> n < 7, 60);
        JSONObject figures = ping(slow);
        assertEquals(30, figures.getInt("lost"));
        int delay = figures.getInt("delay");
        assertTrue("delay " + delay, delay >= 60 && delay < 130);
        slow.close();
    }
}
