/*
 * Runs one background watchdog that wakes every 5 seconds to check heartbeat and TCP state through
 * PacketTools and TcpTools. If no heartbeat reply is recorded or the socket is down, it calls
 * TcpTools.tcpConnection once and ends its own loop. Otherwise it sends a ping on every 12th tick.
 * start replaces any running watchdog and stop ends it.
 */
package com.elridor.yzx.service;

import com.elridor.yzx.tcp.PacketTools;
import com.elridor.yzx.tcp.TcpTools;
import com.elridor.yzx.tools.CustomLog;

public class ConnectionActivator {

    private static ConnectionActivator instance = null;
    private boolean bExit = false;
    private volatile Thread activeThread = null;

    private ConnectionActivator() {
        this.activeThread = null;
        this.bExit = false;
    }


    public static synchronized ConnectionActivator getInstance() {
        if( null == instance )
            instance = new ConnectionActivator();
        return instance;
    }

    public void start() {

        // Stopping first keeps at most one watchdog loop alive.
        this.stop ();

        this.bExit = false;

        this.activeThread = new Thread( mRunnable );
        this.activeThread.start();
    }

    public void stop() {

        this.bExit = true;

        if( null != this.activeThread ) {
            this.activeThread.interrupt();
            this.activeThread = null;
        }

    }


    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {

            long i = 0;

            PacketTools.recvPing();

            // The thread-identity check lets a replaced thread exit even if it misses the
            // interrupt.
            while(!bExit && Thread.currentThread() == activeThread) {

                try {

                    Thread.sleep( 5000 );

                    if( !PacketTools.isRecvPing() ) {
                        CustomLog.v( "未收到心跳响应，重连登陆 ..." );
                        TcpTools.tcpConnection();
                        // After starting a reconnect the watchdog ends itself, so another start
                        // call is needed to resume watching.
                        bExit = true;
                    } else if( !TcpTools.isConnected() ) {
                        CustomLog.v( "TCP连接已断，重连登陆 ..." );
                        TcpTools.tcpConnection();
                        bExit = true;
                    } else if( i % 12 == 0 ) {
                        PacketTools.sendPing();
                    }

                    i ++;
                } catch( InterruptedException e ) {
                    e.printStackTrace();
                }
            }
        }
    };
}
