package com.talrovex.services;

public final class R {
    public static final class xml {
        public static int network_security_config;
    }
}
