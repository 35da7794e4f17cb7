package com.jamdeo.tv.common;

import java.net.NetworkInterface;

/** Stand-in for the middleware's string configuration options; 0x0100000E is the MAC address. */
public class ConfigOptionManager {
    public static String getConfigurationStringValue(int option) {
        if (option != 0x0100000E) {
            return null;
        }
        try {
            for (NetworkInterface nic : java.util.Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nic.getHardwareAddress();
                if (mac != null && mac.length == 6) {
                    return String.format("%02x:%02x:%02x:%02x:%02x:%02x", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
