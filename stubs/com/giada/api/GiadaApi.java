package com.giada.api;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Giada player's SDK (the player reaches it by reflection): display power over
 * HDMI-CEC, installs and reboots; 1000 means success.
 */
public class GiadaApi {
    private static final int SUCCESS = 1000;
    private static final int FAILURE = 1001;
    private static GiadaApi instance;

    private boolean displayOn = true;
    private String installed;
    private int reboots;

    public static synchronized GiadaApi getInstance(Context context) {
        if (instance == null) {
            instance = new GiadaApi();
        }
        return instance;
    }

    public synchronized int powerOnDisplayByCEC() {
        displayOn = true;
        return SUCCESS;
    }

    public synchronized int powerOffDisplayByCEC() {
        displayOn = false;
        return SUCCESS;
    }

    public synchronized boolean getDisplayStatusByCEC() {
        return displayOn;
    }

    /** Accepts an existing file. */
    public synchronized int installApk(String path) {
        if (!new File(path).isFile()) {
            return FAILURE;
        }
        installed = path;
        return SUCCESS;
    }

    public synchronized String getInstalled() {
        return installed;
    }

    public synchronized int reboot() {
        reboots++;
        return SUCCESS;
    }

    public synchronized int getReboots() {
        return reboots;
    }
}
