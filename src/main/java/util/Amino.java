/*
 * Wraps the Panel obtained under the key "amino". Power and install calls go straight to it. The
 * status query runs on a new thread for each call, so the callback arrives on that thread, not on
 * the caller's.
 */
package util;

import devices.Panel;

/** Drives an Amino player's display power and installs through its firmware. */
public class Amino {
    public interface PowerStatusCallback {
        void onResult(boolean screenOn);
    }

    private final Panel panel = Panel.get("amino");

    public void powerOn() {
        panel.setOn(true);
    }

    public void powerOff() {
        panel.setOn(false);
    }

    /** Asks the firmware on a worker thread and always answers through the callback. */
    public void getPowerStatus(final PowerStatusCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(panel.isOn());
            }
        }).start();
    }

    /** Hands the package's URL to the firmware, which downloads and installs it. */
    public void updateApk(String url) {
        panel.install(url);
    }
}
