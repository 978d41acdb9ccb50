/*
 * Stand-in (stubs/): the Java side of the native media engine, which is not rebuilt here. It holds
 * only what the app sets: the RTPP server list that ServiceConfigTools measures.
 */
package com.gl.softphone;

public class UGoAPIParam {

    private static final UGoAPIParam instance = new UGoAPIParam();

    public RtppSrvConfig astRTPSrvCfg = new RtppSrvConfig();

    public static UGoAPIParam getInstance() {
        return instance;
    }
}
