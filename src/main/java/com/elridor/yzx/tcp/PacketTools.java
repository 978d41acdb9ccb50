package com.elridor.yzx.tcp;

import com.elridor.yzx.tcp.packet.DataPacket;
import com.elridor.yzx.tcp.packet.HeadDataPacket;

/**
 * The heartbeat: sendPing clears the flag, the server's pong sets it again.
 */
public class PacketTools {

    private static volatile boolean bRecvPing = false;

    public static void sendPing() {
        bRecvPing = false;
        TcpConnection.getConnectionExample().sendPacket(
                new DataPacket(new HeadDataPacket(DataPacket.TYPE_HEART, DataPacket.OP_HEART, 0), null));
    }

    public static void recvPing() {
        bRecvPing = true;
    }

    public static boolean isRecvPing() {
        return bRecvPing;
    }
}
