package com.jamdeo.tv;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TV middleware (a device's service): the connection every manager shares. A
 * listener hears onServiceAvailable posted to the main looper once it is added, and
 * onServiceUnavailable on disconnect.
 */
public abstract class TvServiceManager {
    private final List<IManagerStateListener> listeners = new ArrayList<>();

    public synchronized void addManagerStateListener(final IManagerStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onServiceAvailable();
            }
        });
    }

    public synchronized void disconnect() {
        for (IManagerStateListener listener : listeners) {
            listener.onServiceUnavailable();
        }
        listeners.clear();
    }
}
