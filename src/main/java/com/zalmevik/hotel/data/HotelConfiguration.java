package com.zalmevik.hotel.data;

import android.os.Environment;
import android.os.SystemProperties;

/** Facts about the set's firmware that the SDK adapts to. */
public class HotelConfiguration {
    private static final HotelConfiguration instance = new HotelConfiguration();

    public static HotelConfiguration getInstance() {
        return instance;
    }

    /** Firmware of product requirement 4.12, which moved standby and adb to other properties. */
    public boolean isPRD_4_12_Support() {
        return SystemProperties.getBoolean("ro.vt.prd_4_12_support", false);
    }

    /** Mount points under which USB drives appear. */
    public String[] getUsbPaths() {
        return new String[]{"/storage/", "/mnt/usb/", "/mnt/media_rw/"};
    }

    public String getUsbStatusMounted() {
        return Environment.MEDIA_MOUNTED;
    }
}
