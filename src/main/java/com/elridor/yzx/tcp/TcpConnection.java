package com.elridor.yzx.tcp;

import com.elridor.yzx.api.UCSCall;
import com.elridor.yzx.listenerInterface.ConnectionListener;
import com.elridor.yzx.tcp.packet.DataPacket;
import com.elridor.yzx.tcp.packet.HeadDataPacket;
import com.elridor.yzx.tools.CustomLog;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The TCP connection to the platform: PacketWriter writes the frames, a reader thread splits the
 * incoming ones, TcpConnProber probes the link.
 */
public class TcpConnection {

    private static final int TIMEOUT = 10 * 1000;
    private static final TcpConnection instance = new TcpConnection();
    private static final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();

    public OutputStream writer = null;
    private Socket socket = null;
    private PacketWriter packetWriter = null;
    private TcpConnProber prober = null;
    private volatile boolean connected = false;
    private final BlockingQueue<JSONObject> loginAnswers = new LinkedBlockingQueue<JSONObject>();

    public static TcpConnection getConnectionExample() {
        return instance;
    }

    public static List<ConnectionListener> getConnectionListener() {
        return connectionListeners;
    }

    public synchronized void connect(String host, int port) throws IOException {
        shutdown();
        final Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), TIMEOUT);
        socket = s;
        writer = s.getOutputStream();
        packetWriter = new PacketWriter(this);
        packetWriter.startup();
        new Thread() {
            public void run() {
                readPackets(s);
            }
        }.start();
        prober = new TcpConnProber(this);
        prober.startProbe();
    }

    /** Logs the client in on the connection; the server's result, or -1 when none came. */
    public int login(String clientNumber, String token) throws Exception {
        loginAnswers.clear();
        JSONObject body = new JSONObject().put("clientNumber", clientNumber).put("token", token);
        sendPacket(new DataPacket(new HeadDataPacket(DataPacket.TYPE_LOGIN, DataPacket.OP_LOGIN, 1), body));
        JSONObject answer = loginAnswers.poll(TIMEOUT, TimeUnit.MILLISECONDS);
        return answer == null ? -1 : answer.optInt("result", -1);
    }

    public void sendPacket(DataPacket packet) {
        PacketWriter w = packetWriter;
        if (w != null) {
            w.sendPacket(packet);
        }
    }

    private void readPackets(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int headLength = in.readUnsignedShort();
                int bodyLength = in.readUnsignedShort();
                if (headLength == 0 && bodyLength == 0) {
                    PacketTools.recvPing();
                    continue;
                }
                byte[] head = new byte[headLength];
                in.readFully(head);
                byte[] body = new byte[bodyLength];
                in.readFully(body);
                DataPacket packet = DataPacket.parse(head, body);
                if (packet.mHeadDataPacket.getType() == DataPacket.TYPE_LOGIN) {
                    loginAnswers.offer(packet.getBody());
                } else if (packet.mHeadDataPacket.getType() == DataPacket.TYPE_CALL) {
                    UCSCall.onCallEvent(packet.getBody());
                }
            }
        } catch (Exception e) {
            CustomLog.e("TcpConnection read end: " + e);
            if (socket == s) {
                setConnected(false);
            }
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public Socket getSocket() {
        return socket;
    }

    public synchronized void shutdown() {
        connected = false;
        if (prober != null) {
            prober.stopProbe();
            prober = null;
        }
        if (packetWriter != null) {
            packetWriter.shutdown();
            packetWriter = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
