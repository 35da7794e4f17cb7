/*
 * Controls a panel reporting manufacturer FPD through the AppSystem midware service: it binds on
 * demand, powers the panel on or off with escalating fallbacks, and reports its state.
 * Construction loads the last commanded state from default SharedPreferences and, on FPD devices,
 * connects from a background thread. Each later operation calls ensureConnected first, which
 * reuses a live handle, calls connectService at most once per cooldown window, or just polls.
 * Power commands are checked against PowerManager interactivity after fixed settle sleeps and then
 * record the commanded state, which getPowerStatus trusts while the panel reports STANDBY. Most
 * calls block the calling thread for these sleeps and polls.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import valbetro.easysignage.shared;

import com.mk.service.ifpd.app.midware.KeyCodeType;
import com.mk.service.ifpd.app.midware.PowerMode;
import com.mk.service.ifpd.midware.manager.app.imp.AppSystem;

import io.sentry.android.core.SentryLogcatAdapter;

public class TCL {

    private static final String TAG = "TCL";

    /**
     * An absent key, not a false value, is what means no command has been recorded yet.
     */
    private static final String PREF_LAST_PANEL_ON = "tcl_last_commanded_panel_on";

    // ---- Tunables ----
    private static final int CONNECT_ATTEMPTS = 10;
    /**
     * One poll cycle lasts at most 10 × 250 ms = 2.5 s, and each settle sleep is 0.8 s, so a
     * powerOn that needs every fallback sleeps 3 × 0.8 = 2.4 s on top of connecting.
     */
    private static final long CONNECT_POLL_MS = 250L;
    private static final long POWER_STATE_SETTLE_MS = 800L;
    private static final long RECONNECT_COOLDOWN_MS = 1500L;

    // ---- Service handle ----
    private volatile AppSystem sys;

    // App context for persistence
    private final Context appCtx = (shared.main != null) ? shared.main.getApplicationContext() : null;

    // Last commanded panel state (persisted; used by getPowerStatus in STANDBY)
    private volatile Boolean lastCommandedPanelOn = null;

    // Avoid spamming connectService() too often
    private volatile long lastConnectTryUptimeMs = 0L;

    /**
     * If shared.main is null at construction, appCtx is null and the constructor stops early. From
     * then on ensureConnected and isDeviceInteractive both return false, so every power command
     * does nothing and getPowerStatus reports false.
     */
    public TCL() {
        if (appCtx == null) {
            SentryLogcatAdapter.e(TAG, "Context is null (shared.main). TCL disabled.");
            return;
        }

        // Load persisted last command
        lastCommandedPanelOn = loadLastCommandedPanelOn();

        // The saved state is loaded on every device, but the background connect runs only when
        // Build.MANUFACTURER equals FPD, ignoring case.
        if (!isTclPanel()) {
            return;
        }

        // Connect to IFPD service once at startup (async), off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ensureConnected("ctor");
            }
        }, "tcl-midware-connect").start();
    }

    private static boolean isTclPanel() {
        try {
            return "FPD".equalsIgnoreCase(Build.MANUFACTURER);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Checks without trying to reconnect; an isAlive that throws counts as not connected.
     */
    public boolean isConnected() {
        try {
            return (sys != null) && sys.isAlive();
        } catch (Throwable t) {
            SentryLogcatAdapter.w(TAG, "isConnected: isAlive() threw", t);
            return false;
        }
    }

    /**
     * Ensures the TCL midware service is bound/connected.
     * Blocks while polling (uses SystemClock.sleep).
     */
    private synchronized boolean ensureConnected(String why) {
        // Synchronized so the startup thread and callers never create or connect the handle at the
        // same time; the why string only labels log lines.
        if (appCtx == null) return false;

        // A failed or null getInstance leaves sys null, so the next call tries getInstance again.
        if (sys == null) {
            try {
                sys = AppSystem.getInstance(appCtx);
                Log.i(TAG, "AppSystem.getInstance in ensureConnected(" + why + ") => " + (sys != null ? "OK" : "NULL"));
            } catch (Throwable t) {
                SentryLogcatAdapter.e(TAG, "AppSystem.getInstance failed in ensureConnected(" + why + ") (midware missing/incompatible)", t);
                sys = null;
                return false;
            }
            if (sys == null) return false;
        }

        try {
            if (sys.isAlive()) return true;
        } catch (Throwable t) {
            SentryLogcatAdapter.w(TAG, "ensureConnected(" + why + "): isAlive() threw", t);
            // we'll attempt connectService below
        }

        // Example: a connect at uptime 10,000 ms means a call at 11,000 ms (1,000 < 1,500) only
        // polls, while a call at 11,600 ms calls connectService again. Because the field starts at
        // 0, calls within the first 1,500 ms of uptime also take the cooldown branch.
        long now = SystemClock.uptimeMillis();
        if (now - lastConnectTryUptimeMs < RECONNECT_COOLDOWN_MS) {
            return pollAlive(why + ":cooldown");
        }
        // The timestamp is recorded before connectService, so a connect that throws still starts
        // the cooldown.
        lastConnectTryUptimeMs = now;

        try {
            Log.i(TAG, "Calling connectService() reason=" + why);
            sys.connectService();
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "connectService() failed reason=" + why, t);
            return false;
        }

        return pollAlive(why);
    }

    /**
     * Returns on the first live reading; a throwing isAlive counts as a miss, and a sleep follows
     * every miss including the last.
     */
    private boolean pollAlive(String why) {
        for (int i = 0; i < CONNECT_ATTEMPTS; i++) {
            try {
                if (sys != null && sys.isAlive()) {
                    Log.i(TAG, "Service isAlive=true after " + (i + 1) + " polls (" + why + ")");
                    return true;
                }
            } catch (Throwable t) {
                SentryLogcatAdapter.w(TAG, "pollAlive: isAlive() threw (" + why + ")", t);
            }
            SystemClock.sleep(CONNECT_POLL_MS);
        }
        SentryLogcatAdapter.w(TAG, "Service still not alive after polls (" + why + ")");
        return false;
    }

    // ---- Power control ----

    public void powerOff() {
        // STANDBY is tried only if the device still reads interactive after turnOff and one settle
        // sleep; the before values are read only for the log line.
        Log.i(TAG, "powerOff() called");
        if (!ensureConnected("powerOff")) {
            SentryLogcatAdapter.w(TAG, "powerOff(): not connected");
            return;
        }
        try {
            PowerMode beforeMode = safeGetPowerModeInternal();
            boolean beforeInteractive = isDeviceInteractive();

            // Preferred: turnOff()
            sys.turnOff();
            SystemClock.sleep(POWER_STATE_SETTLE_MS);

            boolean afterInteractive = isDeviceInteractive();
            PowerMode afterMode = safeGetPowerModeInternal();

            // If still interactive, try standby mode as fallback.
            if (afterInteractive) {
                SentryLogcatAdapter.w(TAG, "turnOff() no-op, trying setPowerMode(STANDBY)");
                try {
                    sys.setPowerMode(PowerMode.STANDBY);
                } catch (Throwable t) {
                    SentryLogcatAdapter.w(TAG, "setPowerMode(STANDBY) failed", t);
                }
                SystemClock.sleep(POWER_STATE_SETTLE_MS);
                afterInteractive = isDeviceInteractive();
                afterMode = safeGetPowerModeInternal();
            }

            // The off state is saved even when the device still reads interactive after both
            // attempts; saving is skipped only if an exception escapes this block or the
            // connection check returned early.
            Log.i(TAG, "turnOff() beforeMode=" + beforeMode +
                    ", beforeInteractive=" + beforeInteractive +
                    ", afterMode=" + afterMode +
                    ", afterInteractive=" + afterInteractive);

            // Persist the commanded intention
            setLastCommandedPanelOn(false);

        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "turnOff failed", t);
        }
    }

    /**
     * Escalates through turnOn, setPowerMode(ON) and a remote power key, each step only while the
     * device still reads not interactive after the previous settle sleep. Example: if turnOn
     * already wakes the screen, neither fallback runs and only one 0.8 s sleep is spent.
     */
    public void powerOn() {
        Log.i(TAG, "powerOn() called");
        if (!ensureConnected("powerOn")) {
            SentryLogcatAdapter.w(TAG, "powerOn(): not connected");
            return;
        }
        try {
            PowerMode beforeMode = safeGetPowerModeInternal();
            boolean beforeInteractive = isDeviceInteractive();

            // Preferred: turnOn()
            sys.turnOn();
            SystemClock.sleep(POWER_STATE_SETTLE_MS);

            boolean afterInteractive = isDeviceInteractive();
            PowerMode afterMode = safeGetPowerModeInternal();

            // If turnOn() was a no-op, try ON mode next.
            if (!afterInteractive) {
                SentryLogcatAdapter.w(TAG, "turnOn() no-op, trying setPowerMode(ON)");
                try {
                    sys.setPowerMode(PowerMode.ON);
                } catch (Throwable t) {
                    SentryLogcatAdapter.w(TAG, "setPowerMode(ON) failed", t);
                }
                SystemClock.sleep(POWER_STATE_SETTLE_MS);
                afterInteractive = isDeviceInteractive();
                afterMode = safeGetPowerModeInternal();
            }

            // RCU helper is last resort.
            if (!afterInteractive) {
                SentryLogcatAdapter.w(TAG, "setPowerMode(ON) no-op, trying KEYCODE_POWER");
                try {
                    sys.execRemoteKeyCode(KeyCodeType.KEYCODE_POWER);
                } catch (Throwable t) {
                    SentryLogcatAdapter.w(TAG, "execRemoteKeyCode(KEYCODE_POWER) failed", t);
                }
                SystemClock.sleep(POWER_STATE_SETTLE_MS);
                afterInteractive = isDeviceInteractive();
                afterMode = safeGetPowerModeInternal();
            }

            Log.i(TAG, "turnOn() beforeMode=" + beforeMode +
                    ", beforeInteractive=" + beforeInteractive +
                    ", afterMode=" + afterMode +
                    ", afterInteractive=" + afterInteractive);

            // Saved as on whatever the final interactive reading was, matching powerOff.
            setLastCommandedPanelOn(true);

        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "turnOn failed", t);
        }
    }

    // ---- Status / mode ----

    public PowerMode getPowerMode() {
        // Null covers both a failed connection and a failed getPowerMode; getPowerStatus treats
        // either like an unknown mode.
        if (!ensureConnected("getPowerMode")) return null;
        return safeGetPowerModeInternal();
    }

    /**
     * Maps the panel power mode to an on/off state:
     * - ON: true.
     * - STANDBY: the persisted last commanded state if present, otherwise PowerManager interactive state.
     * - Unknown: PowerManager interactive state.
     */
    public boolean getPowerStatus() {
        PowerMode mode = getPowerMode();

        if (mode == PowerMode.ON) {
            Log.i(TAG, "getPowerStatus(): mode=ON");
            return true;
        }

        // In STANDBY the saved command wins over interactivity: after powerOff saved false, the
        // panel reads off even if PowerManager still reports interactive.
        if (mode == PowerMode.STANDBY) {
            Boolean lastOn = lastCommandedPanelOn;
            if (lastOn != null) {
                Log.i(TAG, "getPowerStatus(): mode=STANDBY, using commandedState=" + lastOn);
                return lastOn.booleanValue();
            }

            // No history: fall back to interactive state.
            boolean interactive = isDeviceInteractive();
            Log.i(TAG, "getPowerStatus(): mode=STANDBY, no command history, fallback interactive=" + interactive);
            return interactive;
        }

        // Unknown: fallback interactive
        boolean interactive = isDeviceInteractive();
        SentryLogcatAdapter.w(TAG, "getPowerStatus(): unknown mode=" + mode + ", fallback interactive=" + interactive);
        return interactive;
    }

    // ---- Maintenance ----

    public boolean updateApk(String path) {
        Log.i(TAG, "updateApk() called path=" + path);
        // A null or blank path is rejected before any connection attempt; true only means
        // installApk returned without throwing.
        if (path == null || path.trim().isEmpty()) return false;
        if (!ensureConnected("installApk")) {
            SentryLogcatAdapter.w(TAG, "updateApk(): not connected");
            return false;
        }

        try {
            sys.installApk(path);
            Log.i(TAG, "installApk() invoked successfully (no exception).");
            return true;
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "installApk failed: " + path, t);
            return false;
        }
    }

    public boolean reboot() {
        Log.i(TAG, "reboot() called");
        if (!ensureConnected("reboot")) {
            SentryLogcatAdapter.w(TAG, "reboot(): not connected");
            return false;
        }

        try {
            sys.reboot();
            Log.i(TAG, "reboot() invoked successfully (no exception).");
            return true;
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "reboot failed", t);
            return false;
        }
    }

    /**
     * Unbinds but keeps sys, so a later ensureConnected reuses the same handle and calls
     * connectService on it if it is no longer alive.
     */
    public synchronized void disconnect() {
        Log.i(TAG, "disconnect() called");
        if (sys == null) return;

        try {
            sys.unbindService();
            Log.i(TAG, "unbindService() invoked");
        } catch (Throwable t) {
            SentryLogcatAdapter.w(TAG, "unbindService failed", t);
        }
    }

    // ---- Persistence ----

    private Boolean loadLastCommandedPanelOn() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appCtx);
            // The contains check returns null for an unset key, so the false default given to
            // getBoolean never decides a missing key.
            if (!prefs.contains(PREF_LAST_PANEL_ON)) return null;
            return prefs.getBoolean(PREF_LAST_PANEL_ON, false);
        } catch (Throwable t) {
            SentryLogcatAdapter.w(TAG, "loadLastCommandedPanelOn failed", t);
            return null;
        }
    }

    private void setLastCommandedPanelOn(boolean value) {
        // The field is set before saving, so this instance uses the new value even if the
        // preference write fails; apply() writes asynchronously.
        lastCommandedPanelOn = value;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appCtx);
            prefs.edit().putBoolean(PREF_LAST_PANEL_ON, value).apply();
        } catch (Throwable t) {
            SentryLogcatAdapter.w(TAG, "setLastCommandedPanelOn failed", t);
        }
    }

    // ---- Helpers ----

    private PowerMode safeGetPowerModeInternal() {
        // Any failure maps to null, which getPowerStatus handles as an unknown mode.
        try {
            if (sys == null) return null;
            return sys.getPowerMode();
        } catch (Throwable t) {
            SentryLogcatAdapter.w(TAG, "getPowerMode threw", t);
            return null;
        }
    }

    /**
     * Returns false on a null context, a missing service or any error. powerOn therefore treats an
     * unreadable state as off and runs its fallbacks, while powerOff skips STANDBY.
     */
    private boolean isDeviceInteractive() {
        if (appCtx == null) return false;
        try {
            PowerManager pm = (PowerManager) appCtx.getSystemService(Context.POWER_SERVICE);
            if (pm == null) return false;
            return pm.isInteractive();
        } catch (Throwable t) {
            SentryLogcatAdapter.w(TAG, "isDeviceInteractive() failed", t);
            return false;
        }
    }
}
