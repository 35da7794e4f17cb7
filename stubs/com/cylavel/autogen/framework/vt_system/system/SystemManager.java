package com.cylavel.autogen.framework.vt_system.system;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the middleware's user key-value store. Keys hold the set's defaults until
 * written.
 */
public class SystemManager {
    private static final Map<String, String> values = new HashMap<>();

    static {
        values.put("power_on_delay_time", "0");
        values.put("power_on_delay_enable", "off");
    }

    /** Appends the key's value to out; 0, or -1 for an unknown key. */
    public static synchronized int GetUsrValueByKey(StringBuilder out, String key) {
        String value = values.get(key);
        if (value == null) {
            return -1;
        }
        out.append(value);
        return 0;
    }

    public static synchronized int SetUsrValueByKey(String value, String key) {
        values.put(key, value);
        return 0;
    }
}
