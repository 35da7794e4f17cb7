package com.talrovex.services.manager;

/**
 * Stand-in for the Promethean panel's Radix function service: it keeps the install lock and counts
 * reboots; the screen, backlight and timer calls change nothing here.
 */
public class RadixFunctionManager {
    private static final RadixFunctionManager instance = new RadixFunctionManager();

    private boolean installForbidden = true;
    private int reboots;

    public static RadixFunctionManager getInstance() {
        return instance;
    }

    public void setScreenState(int state) {
    }

    public void setBacklightStatus(boolean on) {
    }

    public void setNoOperationStandbyTime(int minutes) {
    }

    public void disableTimer() {
    }

    public void radixDisableTimer() {
    }

    public synchronized void forbidInstallApk(boolean forbid) {
        installForbidden = forbid;
    }

    public synchronized boolean isInstallForbidden() {
        return installForbidden;
    }

    public synchronized void rebootSystem() {
        reboots++;
    }

    public synchronized int getReboots() {
        return reboots;
    }
}
