/*
 * Stand-in (stubs/): the RTPP configuration the native media engine would read.
 */
package com.gl.softphone;

public class RtppSrvConfig {

    public int rtp_list_length;

    public String rtppcfg;
}
