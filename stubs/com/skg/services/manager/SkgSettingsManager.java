package com.skg.services.manager;

/**
 * Stand-in for the Promethean panel's settings service: screen state and install lock; the timer
 * calls change nothing.
 */
public class SkgSettingsManager {
    private static final SkgSettingsManager instance = new SkgSettingsManager();

    private int screenState = 1;
    private boolean installForbidden = true;

    public static SkgSettingsManager getInstance() {
        return instance;
    }

    public synchronized void setScreenState(int state) {
        screenState = state;
    }

    /** 1 on, 0 off. */
    public synchronized int getScreenState() {
        return screenState;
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
}
