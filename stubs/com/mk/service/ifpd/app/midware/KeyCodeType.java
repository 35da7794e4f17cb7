package com.mk.service.ifpd.app.midware;

/** Stand-in for the TCL panel middleware's remote-control keys. */
public enum KeyCodeType {
    KEYCODE_POWER
}
