/*
 * Keeps one shared power flag and last handed-over package per vendor key, created lazily on first
 * get.
 */
package devices;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a display panel's own control side (the Vestel, Amino and Philips firmware that
 * the player's wrappers drive): it keeps the panel's power state and the packages handed to it
 * for installing.
 */
public class Panel {
    private static final Map<String, Panel> panels = new HashMap<>();

    private volatile boolean on = true;
    private volatile String installed;

    /** The panel of the given vendor, one per process. */
    public static synchronized Panel get(String vendor) {
        Panel panel = panels.get(vendor);
        if (panel == null) {
            panel = new Panel();
            panels.put(vendor, panel);
        }
        return panel;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public boolean isOn() {
        return on;
    }

    /** Takes a package (a path or a URL) to install. */
    public void install(String apk) {
        installed = apk;
    }

    /** The last package handed over, or null. */
    public String getInstalled() {
        return installed;
    }
}
