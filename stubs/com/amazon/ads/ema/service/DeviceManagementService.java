package com.amazon.ads.ema.service;

import com.amazon.ads.ema.api.IDeviceManagement;
import com.amazon.ads.ema.api.model.ApiResponse;

/**
 * Stand-in for the Amazon signage agent (package com.amazon.ads.ema.sys) as its binder: it keeps
 * the display's power state and counts reboots.
 */
public class DeviceManagementService extends IDeviceManagement.Stub {
    private boolean displayOn = true;
    private int reboots;

    @Override
    public synchronized ApiResponse setDisplayPower(boolean on) {
        displayOn = on;
        return new ApiResponse(200, "OK");
    }

    @Override
    public synchronized ApiResponse toggleDisplayPower() {
        displayOn = !displayOn;
        return new ApiResponse(200, "OK");
    }

    @Override
    public synchronized ApiResponse rebootDevice(int delaySeconds) {
        reboots++;
        return new ApiResponse(200, "rebooting in " + delaySeconds + " s");
    }

    @Override
    public String getApiVersion() {
        return "1.0";
    }

    @Override
    public boolean isFeatureSupported(String feature) {
        return "HDMI_CEC".equals(feature);
    }

    public synchronized boolean isDisplayOn() {
        return displayOn;
    }

    public synchronized int getReboots() {
        return reboots;
    }
}
