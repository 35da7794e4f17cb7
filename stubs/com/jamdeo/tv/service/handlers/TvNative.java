package com.jamdeo.tv.service.handlers;

import com.jamdeo.tv.TvManager;
import com.jamdeo.tv.common.ConfigValue;

/** Stand-in for the middleware's native option calls; 0x0100005E is the hotel mode switch. */
public class TvNative {
    /** 0 with the value filled in, -1 for an option the set does not have. */
    public static int config_getOption_native(int group, int option, ConfigValue value) {
        if (option != 0x0100005E) {
            return -1;
        }
        value.setIntValue(TvManager.getInstance().getSystemManager(null).getHotelModeSwitchEnable());
        return 0;
    }
}
