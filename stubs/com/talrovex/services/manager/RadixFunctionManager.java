package com.talrovex.services.manager;

/**
 * Stand-in for the Promethean panel's Radix function service: screen and backlight state, the
 * standby timers, the install lock and reboots.
 */
public class RadixFunctionManager {
    private static final RadixFunctionManager instance = new RadixFunctionManager();

    private int screenState = 1;
    private boolean backlight = true;
    private int noOperationStandbyTime = 240;
    private boolean timersEnabled = true;
    private boolean installForbidden = true;
    private int reboots;

    public static RadixFunctionManager getInstance() {
        return instance;
    }

    public synchronized void setScreenState(int state) {
        screenState = state;
    }

    public synchronized void setBacklightStatus(boolean on) {
        backlight = on;
    }

    public synchronized void setNoOperationStandbyTime(int minutes) {
        noOperationStandbyTime = minutes;
    }

    public synchronized void disableTimer() {
        timersEnabled = false;
    }

    public synchronized void radixDisableTimer() {
        timersEnabled = false;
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
