package com.elridor.yzx.tcp.packet;

import org.bson.BsonBinaryWriter;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.RawBsonDocument;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;

/**
 * The head of a frame: a BSON document {type, op, enc}.
 */
public class HeadDataPacket {

    private final int type;
    private final int op;
    private final int enc;

    public HeadDataPacket(int type, int op, int enc) {
        this.type = type;
        this.op = op;
        this.enc = enc;
    }

    public int getType() {
        return type;
    }

    public int getOp() {
        return op;
    }

    public int getEnc() {
        return enc;
    }

    public byte[] toBsonByte() {
        BsonDocument doc = new BsonDocument("type", new BsonInt32(type))
                .append("op", new BsonInt32(op))
                .append("enc", new BsonInt32(enc));
        BasicOutputBuffer buffer = new BasicOutputBuffer();
        new BsonDocumentCodec().encode(new BsonBinaryWriter(buffer), doc, EncoderContext.builder().build());
        return buffer.toByteArray();
    }

    public static HeadDataPacket fromBsonByte(byte[] bson) {
        RawBsonDocument doc = new RawBsonDocument(bson);
        return new HeadDataPacket(doc.getInt32("type").getValue(), doc.getInt32("op").getValue(),
                doc.getInt32("enc").getValue());
    }
}
