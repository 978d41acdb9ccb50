/*
 * Writes outgoing DataPackets to the connection's output stream from a single writer thread.
 * sendPacket queues packets from any thread and wakes the writer. writePackets takes them through
 * nextPacket, which blocks on the queue monitor until a packet arrives or the writer is stopped.
 * Heartbeat packets go out as fixed 4-byte frames. Other packets go out as a length-prefixed head
 * followed by a JSON body, which is RC4-encrypted when the head's enc flag is 1. A failed write
 * marks the shared TcpConnection disconnected and notifies every ConnectionListener.
 */
package com.elridor.yzx.tcp;

import com.elridor.yzx.listenerInterface.ConnectionListener;
import com.elridor.yzx.tcp.packet.DataPacket;
import com.elridor.yzx.tools.CustomLog;
import com.elridor.yzx.tools.RC4Tools;
import com.reason.UcsReason;

import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Queue;

public class PacketWriter {

    /**
     * Producers and the writer thread both lock this queue's own monitor before touching it.
     */
    private Queue<DataPacket> queue = new LinkedList<DataPacket>();
    private boolean bExit = false;
    private volatile Thread writerThread = null;
    private OutputStream writer = null;

    public PacketWriter( TcpConnection connection ) {
        this.bExit = false;
        this.writerThread = null;
        // The stream reference is taken once, at construction.
        this.writer = connection.writer;
        this.queue.clear();
    }

    private void writePackets() {

        while(!bExit && Thread.currentThread() == writerThread) {

            if( null != writer ) {

                DataPacket pack = nextPacket();

                if( null != pack ) {

                    try {

                        // Heartbeats skip JSON encoding. TYPE_HEART with OP_HEART writes four zero
                        // bytes, and TYPE_HEART with op 120 writes the fixed 4-byte value below.
                        if(pack.mHeadDataPacket.getType() == DataPacket.TYPE_HEART
                                && pack.mHeadDataPacket.getOp() == DataPacket.OP_HEART) {
                            writer.write(new byte[]{0, 0, 0, 0});
                            CustomLog.e("send heat ok>>>>>");
                        } else if(pack.mHeadDataPacket.getType() == DataPacket.TYPE_HEART
                                && pack.mHeadDataPacket.getOp() == 120) {
                            byte[] heart = new byte[4];
                            byte[] ok = {0x00, 0x00, 0x00, 0x20};
                            System.arraycopy(ok,0,heart,0,ok.length);
                            writer.write(heart);
                        } else {

                            String jsonBody = pack.toJSON();

                            byte[] headBson;
                            byte[] body;

                            if( pack.mHeadDataPacket.getEnc() == 1) {
                                body = RC4Tools.encry_RC4_byte( jsonBody );
                            } else {
                                body = jsonBody.getBytes();
                            }

                            // A null body drops this packet without writing anything, and the loop
                            // moves on to the next packet.
                            if( body == null )
                                continue;

                            headBson = pack.mHeadDataPacket.toBsonByte();

                            int headLength = headBson.length;
                            int bodyLength = body.length;

                            // frame: 2-byte head length, 2-byte body length, head, body
                            byte[] allBuffer = new byte[ 4 + headLength + bodyLength ];
                            // Both lengths are big-endian 16-bit values that keep only their low
                            // 16 bits. For example, a 10-byte head and a 300-byte body give 00 0A
                            // 01 2C and a 314-byte frame, with the head at offset 4 and the body
                            // at offset 14.
                            byte[] lengthBuffer = new byte[] {
                                    (byte)( headLength >> 8 & 0xFF),
                                    (byte)(headLength & 0xFF),
                                    (byte)( bodyLength >> 8 & 0xFF),
                                    (byte) (bodyLength & 0xFF)
                            };

                            System.arraycopy(lengthBuffer, 0, allBuffer, 0, lengthBuffer.length);
                            System.arraycopy(headBson, 0, allBuffer, 4, headLength);
                            System.arraycopy(body, 0, allBuffer, 4 + headLength, bodyLength);

                            writer.write(allBuffer);
                        }

                        writer.flush();
                    } catch(Exception e) {
                        e.printStackTrace();
                        // The failure is reported with reason 300503, but the loop keeps running,
                        // so later packets are still written to the same stream.
                        TcpConnection.getConnectionExample().setConnected(false);
                        CustomLog.e("PacketWriter resp = " + e.toString() );
                        for(ConnectionListener listener : TcpConnection.getConnectionListener()){
                            listener.onConnectionFailed(new UcsReason(300503).setMsg(e.toString()));
                        }
                    }
                } else {
                    try {
                        Thread.sleep( 100 );
                    } catch( InterruptedException e ) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Packets offered after shutdown are dropped. Packets offered before startup are also lost,
     * because startup calls shutdown, which clears the queue.
     */
    public void sendPacket(DataPacket packet) {

        if( null == packet )
            return;

        if( this.bExit )
            return;

        synchronized ( queue ) {
            this.queue.offer( packet );
            queue.notifyAll();
        }
    }

    /**
     * Returns null once the writer is stopped. It also returns null at once on any thread other
     * than the current writer thread, because the loop condition fails immediately.
     */
    public DataPacket nextPacket() {

        DataPacket pack = null;

        try {

            while(!this.bExit && Thread.currentThread() == writerThread) {

                try {
                    synchronized ( queue ) {
                        pack = this.queue.poll();

                        if( null != pack ) {
                            break;
                        }

                        // wait releases the queue lock so sendPacket can add a packet. Its
                        // notifyAll, or an interrupt from shutdown, resumes the loop so the
                        // conditions are checked again.
                        queue.wait();
                    }
                } catch( InterruptedException e ) {
                    e.printStackTrace();
                }
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }

        return pack;
    }

    public void startup() {

        // Any earlier writer thread is stopped and the queue is emptied before the new thread
        // starts.
        this.shutdown();

        this.bExit = false;

        this.writerThread = new Thread() {

            public void run() {
                writePackets();
            }
        };

        this.writerThread.start();
    }

    public void shutdown() {

        this.bExit = true;

        if( null != writerThread ) {
            this.writerThread.interrupt();
            this.writerThread = null;
        }

        // notifyAll lets a writer blocked in wait re-check bExit and return null, and clear
        // discards any packets not yet sent.
        synchronized( this.queue ) {
            this.queue.notifyAll();
            this.queue.clear();
        }

    }

}
