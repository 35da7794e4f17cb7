package com.mk.service.ifpd.app.midware;

/** Stand-in for the TCL panel middleware's power modes. */
public enum PowerMode {
    ON,
    STANDBY
}
