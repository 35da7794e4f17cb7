package com.jamdeo.tv.common;

/** Stand-in for the middleware's out-parameter holding one option value. */
public class ConfigValue {
    private int intValue;

    public ConfigValue(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }
}
