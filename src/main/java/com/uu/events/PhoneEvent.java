/*
 * Serializable carrier for one call callback. CoreService sets type and, where the callback
 * supplies them, callId, reason, msg or dtmfCode, then broadcasts the object as the "event" extra
 * under ACTION_PHONE_CALLBACK.
 */
package com.uu.events;

import java.io.Serializable;

public class PhoneEvent implements Serializable{

	/** 呼叫失败 */
	public static final int PHONE_DIAL_FAILED = 0;
	/** 挂断回调 */
	public static final int PHONE_HANG_UP = 2;
	/** 预览回调——被叫已收到通话请求 */
	public static final int PHONE_ALERTING = 3;
	/** 通话回调 */
	public static final int PHONE_ANSWER = 4;
	/** 发送的dtmf字符回调 */
	public static final int PHONE_DTMF = 6;
	
	public int type;  // phone event type
	public String callId;
	public int reason;
	public int dtmfCode;
	public String msg;
	
	public PhoneEvent(int type) {
		this.type = type;
	}
}
