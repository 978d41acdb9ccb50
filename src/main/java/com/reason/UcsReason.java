package com.reason;

/**
 * A reason code of the VoIP SDK with its text.
 */
public class UcsReason {

    private int reason;
    private String msg = "";

    public UcsReason(int reason) {
        this.reason = reason;
    }

    public UcsReason setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public int getReason() {
        return reason;
    }

    public String getMsg() {
        return msg;
    }
}
