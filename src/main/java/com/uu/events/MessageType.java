/*
 * Defines one message kind, NET_PHONE_RUNNING, as an enum constant.
 */
package com.uu.events;

public enum MessageType {
	NET_PHONE_RUNNING
}
