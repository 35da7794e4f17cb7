package com.jamdeo.tv.internal;

import android.content.Context;

import com.jamdeo.tv.TvServiceManager;

/** Stand-in for the TV's factory settings: serial number and boot (power-on) mode. */
public class FactoryManager extends TvServiceManager {
    private static FactoryManager instance;

    private final String serialNumber;
    private int powerMode;

    private FactoryManager(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public static synchronized FactoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new FactoryManager(android.os.Build.SERIAL);
        }
        return instance;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public synchronized int getPowerManager() {
        return powerMode;
    }

    public synchronized boolean setPowerManager(int mode) {
        powerMode = mode;
        return true;
    }
}
