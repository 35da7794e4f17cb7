/*
 * Wraps the agent's IDeviceManagement binder behind a process-wide singleton from get().
 * isAvailable checks a cached service query and the permission, and on the first full pass starts
 * a diagnostics thread. powerOn and powerOff go through setDisplayPower, which drops a repeat of
 * the last state under powerLock and queues the rest onto one sender thread. Every binder call
 * first goes through ensureBound, where a single bindService request is shared by all callers, who
 * wait up to five seconds on a latch that the ServiceConnection releases and replaces on
 * disconnect.
 */
package util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.ActivityCompat;

import valbetro.easysignage.shared;

import com.amazon.ads.ema.api.IDeviceManagement;
import com.amazon.ads.ema.api.model.ApiResponse;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/*
 * Bridge to the Amazon signage Remote Management Agent service (package com.amazon.ads.ema.sys).
 * Stays dormant when the agent is not installed or the DEVICE_MANAGEMENT permission is not
 * granted. Binder calls run on worker threads; display power commands are de-bounced and
 * serialized.
 */
public class AmazonSignage {
    private static final String TAG = "xxxeasysignage";

    private static final String SERVICE_PACKAGE = "com.amazon.ads.ema.sys";
    private static final String SERVICE_CLASS = "com.amazon.ads.ema.service.DeviceManagementService";
    public static final String PERMISSION = "com.amazon.ads.ema.permission.DEVICE_MANAGEMENT";

    /**
     * codeOf is compared against this value. Any other code, including -1 for a null response,
     * counts as declined.
     */
    private static final int CODE_OK = 200;
    /**
     * This is the longest ensureBound blocks. After it, the caller gets whatever service holds,
     * which may still be null.
     */
    private static final int BIND_WAIT_MS = 5000;

    private static final AmazonSignage instance = new AmazonSignage();

    /**
     * Written by the connection callbacks and read without a lock on ensureBound's fast path, so
     * volatile makes a new binder visible to worker threads.
     */
    private volatile IDeviceManagement service;
    /**
     * Null until the first successful lookup. After that it is never re-queried for the life of
     * the process.
     */
    private volatile Boolean servicePresent;
    /**
     * Guarded by this. It is non-null once bindService has been accepted, and it is replaced by a
     * fresh latch on disconnect.
     */
    private CountDownLatch bindLatch;

    // logged once per process
    private boolean loggedAbsent;
    private boolean loggedDenied;
    private boolean loggedReady;

    // Serializes power commands and skips ones that would repeat the last commanded state.
    private final Object powerLock = new Object();
    /**
     * Null means no state is remembered, so the next powerOn or powerOff is always sent.
     */
    private Boolean lastCommandedOn;
    /** Sends the power commands one at a time, in the order they were made. */
    private final ExecutorService powerSender = Executors.newSingleThreadExecutor(r -> new Thread(r, "AmazonSignagePower"));

    public static AmazonSignage get() {
        return instance;
    }

    /**
     * True when the agent is installed and this app holds DEVICE_MANAGEMENT. Each failing gate
     * is logged once.
     */
    public boolean isAvailable() {
        if (!isServicePresent()) {
            logAbsentOnce();
            return false;
        }
        if (!hasPermission()) {
            logDeniedOnce();
            return false;
        }

        logReadyOnce();
        return true;
    }

    public boolean getPowerStatus(boolean powerStatus) {
        // Returns its argument as given. No agent call is made.
        return powerStatus;
    }

    public void powerOn() {
        setDisplayPower(true);
    }

    public void powerOff() {
        setDisplayPower(false);
    }

    /**
     * True when the agent is installed; the permission is not checked here.
     */
    public boolean isSignageStick() {
        return isServicePresent();
    }

    /**
     * Reboots the device through the agent on a worker thread and logs the returned code.
     */
    public void reboot() {
        // ensureBound can block for up to BIND_WAIT_MS, so each reboot runs on its own new thread.
        new Thread(() -> {
            IDeviceManagement svc = ensureBound();
            if (svc == null) {
                SentryLogcatAdapter.e(TAG, "AmazonSignage: reboot skipped, service not bound");
                return;
            }
            try {
                ApiResponse resp = svc.rebootDevice(0);
                SentryLogcatAdapter.e(TAG, "AmazonSignage: rebootDevice -> " + codeOf(resp) + describe(resp));
            } catch (Throwable t) {
                SentryLogcatAdapter.e(TAG, "AmazonSignage: reboot failed", t);
            }
        }, "AmazonSignageReboot").start();
    }

    // -------------------------------------------------------------------------
    // Power: drive setDisplayPower over binder IPC, de-bounced + serialized
    // -------------------------------------------------------------------------

    private void setDisplayPower(final boolean on) {
        // Check and set happen together under the lock. powerOn, powerOn sends once, while
        // powerOn, powerOff, powerOn queues all three.
        synchronized (powerLock) {
            if (lastCommandedOn != null && lastCommandedOn == on) {
                return; // same state already commanded
            }
            lastCommandedOn = on;
        }

        powerSender.execute(() -> {
            boolean ok = applyDisplayPower(on);
            if (!ok) {
                // Roll back the de-bounce memo so a later identical command isn't skipped.
                synchronized (powerLock) {
                    // The memo is cleared only if it still holds this state. If on fails after an
                    // off was already queued, the memo stays false for that off.
                    if (lastCommandedOn != null && lastCommandedOn == on) {
                        lastCommandedOn = null;
                    }
                }
            }
        });
    }

    // Sends one power state via the agent. Returns true if accepted (code 200).
    private boolean applyDisplayPower(boolean on) {
        IDeviceManagement svc = ensureBound();
        if (svc == null) {
            SentryLogcatAdapter.e(TAG, "AmazonSignage: setDisplayPower(" + on + ") skipped, service not bound");
            return false;
        }
        try {
            ApiResponse resp = svc.setDisplayPower(on);
            if (codeOf(resp) == CODE_OK) {
                SentryLogcatAdapter.e(TAG, "AmazonSignage: setDisplayPower(" + on + ") accepted, code 200 = command sent, not confirmed applied");
                return true;
            }
            // setDisplayPower declined: fall back to toggling the power state
            SentryLogcatAdapter.e(TAG, "AmazonSignage: setDisplayPower(" + on + ") -> " + codeOf(resp)
                    + describe(resp) + ", falling back to toggle");
            // The toggle is sent without the target state, so only when the display is not in it.
            if (((PowerManager) context().getSystemService(Context.POWER_SERVICE)).isInteractive() == on) {
                return true;
            }
            ApiResponse tog = svc.toggleDisplayPower();
            if (codeOf(tog) == CODE_OK) {
                return true;
            }
            SentryLogcatAdapter.e(TAG, "AmazonSignage: toggleDisplayPower -> " + codeOf(tog) + describe(tog));
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "AmazonSignage: setDisplayPower(" + on + ") failed", t);
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Service binding
    // -------------------------------------------------------------------------

    private IDeviceManagement ensureBound() {
        // Fast path without a lock once a binder is held.
        IDeviceManagement svc = service;
        if (svc != null) {
            return svc;
        }

        Context context = context();
        if (context == null) {
            return null;
        }

        CountDownLatch latch;
        synchronized (this) {
            // Re-checked under the lock because another thread may have connected after the
            // unlocked read.
            if (service != null) {
                return service;
            }
            // Only the first caller issues bindService. Callers that follow wait on the same
            // latch.
            if (bindLatch == null) {
                CountDownLatch newLatch = new CountDownLatch(1);

                boolean bound;
                try {
                    Intent intent = new Intent();
                    intent.setClassName(SERVICE_PACKAGE, SERVICE_CLASS);
                    bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                } catch (Throwable t) {
                    SentryLogcatAdapter.e(TAG, "AmazonSignage: bindService threw", t);
                    bound = false;
                }

                // bindLatch stays null here, so the next call tries bindService again.
                if (!bound) {
                    SentryLogcatAdapter.e(TAG, "AmazonSignage: bindService refused for " + SERVICE_PACKAGE);
                    return null;
                }
                bindLatch = newLatch;
            }
            latch = bindLatch;
        }

        try {
            // The await result is ignored. A timeout or interrupt falls through to return service,
            // which may still be null, and the interrupt flag is restored for the calling thread.
            latch.await(BIND_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return service;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IDeviceManagement.Stub.asInterface(binder);
            SentryLogcatAdapter.e(TAG, "AmazonSignage: bound to " + name);
            synchronized (AmazonSignage.this) {
                if (bindLatch != null) {
                    // countDown releases every thread waiting in ensureBound at once.
                    bindLatch.countDown();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SentryLogcatAdapter.e(TAG, "AmazonSignage: service disconnected, awaiting reconnect");
            service = null;
            synchronized (AmazonSignage.this) {
                // Later callers find service null and a latch set, so they wait for the reconnect
                // rather than calling bindService again. The existing binding reports the
                // reconnect through onServiceConnected.
                bindLatch = new CountDownLatch(1);
            }
        }
    };

    // -------------------------------------------------------------------------
    // Availability gates
    // -------------------------------------------------------------------------

    private boolean isServicePresent() {
        Boolean cached = servicePresent;
        if (cached != null) {
            return cached;
        }

        Context context = context();
        if (context == null) {
            // The result is not cached here, so a call made after shared.main is set queries
            // again.
            return false;
        }

        boolean present;
        try {
            Intent intent = new Intent();
            intent.setClassName(SERVICE_PACKAGE, SERVICE_CLASS);
            // Resolves the explicit service component. An empty list means the agent package or
            // service is not installed.
            List<ResolveInfo> matches = context.getPackageManager().queryIntentServices(intent, 0);
            present = matches != null && !matches.isEmpty();
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "AmazonSignage: queryIntentServices failed", t);
            present = false;
        }

        servicePresent = present;
        return present;
    }

    private boolean hasPermission() {
        Context context = context();
        if (context == null) {
            return false;
        }
        try {
            return ActivityCompat.checkSelfPermission(context, PERMISSION) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "AmazonSignage: permission check failed", t);
            return false;
        }
    }

    private Context context() {
        if (shared.main == null) {
            return null;
        }
        // The application context is used so the binding is not tied to an activity's lifecycle.
        return shared.main.getApplicationContext();
    }

    // -------------------------------------------------------------------------
    // Logging
    // -------------------------------------------------------------------------

    private synchronized void logAbsentOnce() {
        if (loggedAbsent) {
            return;
        }
        loggedAbsent = true;
        SentryLogcatAdapter.e(TAG, "AmazonSignage: Remote Management Agent (" + SERVICE_PACKAGE + ") not present, staying dormant");
    }

    private synchronized void logDeniedOnce() {
        if (loggedDenied) {
            return;
        }
        loggedDenied = true;
        SentryLogcatAdapter.e(TAG, "AmazonSignage: agent present but " + PERMISSION
                + " NOT granted, staying dormant (adb shell pm grant <pkg> " + PERMISSION + ")");
    }

    private void logReadyOnce() {
        // Only the first caller that reaches ready state sets the flag and starts the diagnostics
        // thread.
        synchronized (this) {
            if (loggedReady) {
                return;
            }
            loggedReady = true;
        }

        // Bind and query the API version and HDMI-CEC support on a worker thread.
        new Thread(() -> {
            IDeviceManagement svc = ensureBound();
            if (svc == null) {
                SentryLogcatAdapter.e(TAG, "AmazonSignage: agent present and permitted, but bind failed");
                return;
            }
            String api = "?";
            String hdmi = "?";
            try {
                api = svc.getApiVersion();
                hdmi = String.valueOf(svc.isFeatureSupported("HDMI_CEC"));
            } catch (Throwable t) {
                SentryLogcatAdapter.e(TAG, "AmazonSignage: diagnostics call failed", t);
            }
            SentryLogcatAdapter.e(TAG, "AmazonSignage: ready. apiVersion=" + api
                    + " HDMI_CEC=" + hdmi);
        }, "AmazonSignageDiag").start();
    }

    private int codeOf(ApiResponse resp) {
        // -1 stands for a null response, so it never equals CODE_OK.
        return resp == null ? -1 : resp.code;
    }

    private String describe(ApiResponse resp) {
        // Yields "" or " (message)" so it can be appended directly after a code in log lines.
        return resp == null || resp.message == null ? "" : (" (" + resp.message + ")");
    }
}
