package com.jamdeo.tv;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the TV's picture settings; white balance is kept per input source. */
public class PictureManager extends TvServiceManager {
    private int colorTemperature;
    private int backlightMode;
    private final Map<Integer, int[]> gains = new HashMap<>();
    private final Map<Integer, int[]> offsets = new HashMap<>();

    public int getColorTemperature() {
        return colorTemperature;
    }

    public boolean setColorTemperature(int mode) {
        colorTemperature = mode;
        return true;
    }

    public int[] getWBGain(int source) {
        return gains.containsKey(source) ? gains.get(source).clone() : new int[3];
    }

    public boolean setWBGain(int source, int[] gain) {
        gains.put(source, gain.clone());
        return true;
    }

    public int[] getWBOffset(int source) {
        return offsets.containsKey(source) ? offsets.get(source).clone() : new int[3];
    }

    public boolean setWBOffset(int source, int[] offset) {
        offsets.put(source, offset.clone());
        return true;
    }

    public int getBacklightMode() {
        return backlightMode;
    }

    public boolean setBacklightMode(int mode) {
        backlightMode = mode;
        return true;
    }

    /** Taken only in the user backlight mode (0). */
    public boolean setCustomBacklight(int value) {
        return backlightMode == 0;
    }
}
