package com.elridor.yzx.tcp.packet;

import com.elridor.yzx.tools.RC4Tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * One frame of the TCP connection: its head and a JSON body.
 */
public class DataPacket {

    /** type 0: the heartbeat (op 2); type 1: login; type 2: calls (the server's call events have op 4). */
    public static final int TYPE_HEART = 0;
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_CALL = 2;

    public static final int OP_HEART = 2;
    public static final int OP_LOGIN = 1;
    public static final int OP_DIAL = 1;
    public static final int OP_HANGUP = 2;
    public static final int OP_DTMF = 3;

    public HeadDataPacket mHeadDataPacket;
    private final JSONObject body;

    public DataPacket(HeadDataPacket head, JSONObject body) {
        this.mHeadDataPacket = head;
        this.body = body == null ? new JSONObject() : body;
    }

    public JSONObject getBody() {
        return body;
    }

    public String toJSON() {
        return body.toString();
    }

    /** Reads a frame's head and body as PacketWriter writes them. */
    public static DataPacket parse(byte[] head, byte[] body) throws JSONException {
        HeadDataPacket h = HeadDataPacket.fromBsonByte(head);
        String json = h.getEnc() == 1 ? RC4Tools.decry_RC4_string(body) : new String(body, StandardCharsets.UTF_8);
        return new DataPacket(h, new JSONObject(json));
    }
}
