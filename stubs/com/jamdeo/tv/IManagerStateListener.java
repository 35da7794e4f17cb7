package com.jamdeo.tv;

/** Stand-in for the TV middleware's manager state callback. */
public interface IManagerStateListener {
    void onServiceAvailable();

    void onServiceUnavailable();
}
