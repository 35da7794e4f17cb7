package com.viewsonic.vsapi;

/** Stand-in for the ViewSonic display's power service: screen state and reboots. */
public class VSPowerManager {
    private boolean screenOn = true;
    private int reboots;

    public synchronized void setScreenPowerEnabled(boolean enabled) {
        screenOn = enabled;
    }

    public synchronized boolean getScreenPowerEnabled() {
        return screenOn;
    }

    public synchronized void reboot() {
        reboots++;
    }

    public synchronized int getReboots() {
        return reboots;
    }
}
