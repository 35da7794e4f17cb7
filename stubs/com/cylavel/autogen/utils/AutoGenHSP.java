package com.cylavel.autogen.utils;

/** Stand-in for the middleware's HSP environment: it records the token the SDK starts it with. */
public class AutoGenHSP {
    private static final AutoGenHSP instance = new AutoGenHSP();

    private String token;

    public static AutoGenHSP getInstance() {
        return instance;
    }

    public synchronized int initHSPEnv(String token, String extra) {
        this.token = token;
        return 0;
    }
}
