/*
 * Runs a background loop that sends one urgent byte over the shared TcpConnection's socket every 5
 * seconds to detect a dead link. Any failure during a probe marks the connection disconnected and
 * calls its shutdown. startProbe replaces any running probe and stopProbe ends it.
 */
package com.elridor.yzx.tcp;

import com.elridor.yzx.tools.CustomLog;

import java.io.IOException;

public class TcpConnProber {

    private boolean bExit = false;
    private volatile Thread probeThread = null;

    public TcpConnProber( TcpConnection connection ) {
        this.bExit = false;
        this.probeThread = null;
    }

    public void startProbe() {

        // Stopping first ensures only one probe thread is current.
        this.stopProbe ();

        this.bExit = false;

        this.probeThread = new Thread( mRunnable );
        this.probeThread.start();
    }

    public void stopProbe() {

        this.bExit = true;

        if( null != this.probeThread ) {
            this.probeThread.interrupt();
            this.probeThread = null;
        }

    }

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Comparing against probeThread lets a replaced probe exit on its own.
            while(!bExit && Thread.currentThread() == probeThread) {
                try {
                    Thread.sleep( 5000 );
                    // Socket.sendUrgentData sends the low 8 bits of its argument as TCP urgent
                    // data, and an IOException means that send failed.
                    TcpConnection.getConnectionExample().getSocket().sendUrgentData(0xFF);
                    CustomLog.v( "发送紧急包探测TCP连接状态 ..." );
                } catch( InterruptedException e ) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    TcpConnection.getConnectionExample().setConnected(false);
                    TcpConnection.getConnectionExample().shutdown();
                    CustomLog.v( "探测到tcp连接已断 ..." );
                } catch (Exception e){
                    e.printStackTrace();
                    TcpConnection.getConnectionExample().setConnected(false);
                    TcpConnection.getConnectionExample().shutdown();
                    CustomLog.v( "探测到tcp连接已断2..." );
                }
            }
        }
    };

}
