/*
 * A thin wrapper over the Panel obtained under "vestel". Each method forwards one call, and
 * getPowerStatus blocks the calling thread until Panel.isOn returns.
 */
package util;

import devices.Panel;

/** Drives a Vestel display's power and installs through its firmware. */
public class Vestel {
    private final Panel panel = Panel.get("vestel");

    public void powerOn() {
        panel.setOn(true);
    }

    public void powerOff() {
        panel.setOn(false);
    }

    public boolean getPowerStatus() {
        return panel.isOn();
    }

    /** Hands the package's URL to the firmware, which downloads and installs it. */
    public void updateApk(String url) {
        panel.install(url);
    }
}
