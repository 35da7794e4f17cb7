package com.cylavel.autogen.utils;

/** Stand-in for the middleware's HSP environment: starting it with the SDK's token succeeds. */
public class AutoGenHSP {
    private static final AutoGenHSP instance = new AutoGenHSP();

    public static AutoGenHSP getInstance() {
        return instance;
    }

    public int initHSPEnv(String token, String extra) {
        return 0;
    }
}
