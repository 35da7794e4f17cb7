package com.mk.service.ifpd.midware.manager.app.imp;

import android.content.Context;

import com.mk.service.ifpd.app.midware.KeyCodeType;
import com.mk.service.ifpd.app.midware.PowerMode;

/**
 * Stand-in for the TCL interactive panel's middleware service: the connection, the panel's power
 * mode, installs and reboots.
 */
public class AppSystem {
    private static AppSystem instance;

    private boolean alive;
    private PowerMode mode = PowerMode.ON;
    private String installed;
    private int reboots;

    public static synchronized AppSystem getInstance(Context context) {
        if (instance == null) {
            instance = new AppSystem();
        }
        return instance;
    }

    public synchronized boolean isAlive() {
        return alive;
    }

    public synchronized void connectService() {
        alive = true;
    }

    public synchronized void unbindService() {
        alive = false;
    }

    public synchronized void turnOn() {
        mode = PowerMode.ON;
    }

    public synchronized void turnOff() {
        mode = PowerMode.STANDBY;
    }

    public synchronized void setPowerMode(PowerMode mode) {
        this.mode = mode;
    }

    public synchronized PowerMode getPowerMode() {
        return mode;
    }

    /** The power key toggles the panel. */
    public synchronized void execRemoteKeyCode(KeyCodeType key) {
        if (key == KeyCodeType.KEYCODE_POWER) {
            mode = mode == PowerMode.ON ? PowerMode.STANDBY : PowerMode.ON;
        }
    }

    public synchronized void installApk(String path) {
        installed = path;
    }

    public synchronized String getInstalled() {
        return installed;
    }

    public synchronized void reboot() {
        reboots++;
    }

    public synchronized int getReboots() {
        return reboots;
    }
}
