package com.viewsonic.vsapi;

import android.content.Context;

/** Stand-in for the ViewSonic display's service lookup: "vspower" and "vssystem". */
public class VSServiceManager {
    private static final VSPowerManager power = new VSPowerManager();
    private static final VSSystemManager system = new VSSystemManager();

    public static Object getService(Context context, String name) {
        switch (name) {
            case "vspower":
                return power;
            case "vssystem":
                return system;
            default:
                return null;
        }
    }
}
