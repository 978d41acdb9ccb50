package com.elridor.yzx.api;

public enum CallType {
    /** 直拨: the platform calls the number directly. */
    DIRECT
}
