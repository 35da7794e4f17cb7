package com.jamdeo.tv.common;

import android.content.Context;
import android.os.SystemProperties;

/** Stand-in for the middleware's system-property reader. */
public class SystemPropertiesProxy {
    public static long getLong(Context context, String key, long def) {
        return SystemProperties.getLong(key, def);
    }
}
