/*
 * Wraps the vsapi power and system managers to switch screen power, read its state, install an APK
 * and reboot. Each public call fetches its manager afresh through getService, which needs a
 * Context from the constructor or from shared.main. When no manager is available, or a call
 * throws, the error is logged through SentryLogcatAdapter. The method then returns quietly,
 * returns false, or returns the caller's fallback, so no exception escapes.
 */
package util;

import android.content.Context;

import valbetro.easysignage.shared;

import com.viewsonic.vsapi.VSPowerManager;
import com.viewsonic.vsapi.VSServiceManager;
import com.viewsonic.vsapi.VSSystemManager;

import io.sentry.android.core.SentryLogcatAdapter;

public class ViewSonic {
    private static final String TAG = "ViewSonic";
    public static final String PREF_REBOOT_AFTER_UPDATE = "viewsonic_reboot_after_update";
    /**
     * Holds the application context of the given context, or null. When it is null, each lookup
     * falls back to shared.main at call time.
     */
    private final Context appContext;

    /**
     * With this constructor, every call depends on shared.main being set when it runs.
     */
    public ViewSonic() {
        this(null);
    }

    public ViewSonic(Context context) {
        this.appContext = context != null ? context.getApplicationContext() : null;
    }

    /**
     * Does nothing when no power manager can be obtained.
     */
    public void powerOff() {
        VSPowerManager manager = getPowerManager();
        if (manager == null) {
            return;
        }

        try {
            manager.setScreenPowerEnabled(false);
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "powerOff failed", t);
        }
    }

    public void powerOn() {
        VSPowerManager manager = getPowerManager();
        if (manager == null) {
            return;
        }

        try {
            manager.setScreenPowerEnabled(true);
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "powerOn failed", t);
        }
    }

    /**
     * The fallback is returned both when the manager is missing and when the query throws, so the
     * caller cannot tell these cases from a real reading.
     */
    public boolean getPowerStatus(boolean fallback) {
        VSPowerManager manager = getPowerManager();
        if (manager == null) {
            return fallback;
        }

        try {
            return manager.getScreenPowerEnabled();
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "getPowerStatus failed", t);
            return fallback;
        }
    }

    public boolean updateApk(String apkFilePath) {
        // A null or whitespace-only path returns false before any service lookup. Otherwise the
        // result is whatever installApp reports.
        if (apkFilePath == null || apkFilePath.trim().isEmpty()) {
            return false;
        }

        VSSystemManager manager = getSystemManager();
        if (manager == null) {
            return false;
        }

        try {
            return manager.installApp(apkFilePath);
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "updateApk failed: " + apkFilePath, t);
            return false;
        }
    }

    /**
     * True only means the reboot call returned without throwing.
     */
    public boolean reboot() {
        VSPowerManager manager = getPowerManager();
        if (manager == null) {
            return false;
        }

        try {
            manager.reboot();
            return true;
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "reboot failed", t);
            return false;
        }
    }

    private VSPowerManager getPowerManager() {
        return getService("vspower", VSPowerManager.class);
    }

    private VSSystemManager getSystemManager() {
        return getService("vssystem", VSSystemManager.class);
    }

    /**
     * A service of the wrong type makes cast throw ClassCastException, which is caught here and
     * turned into null.
     */
    private <T> T getService(String serviceName, Class<T> managerType) {
        Context context = getContext();
        if (context == null) {
            SentryLogcatAdapter.e(TAG, "Context is null. ViewSonic API disabled.");
            return null;
        }

        try {
            Object service = VSServiceManager.getService(context, serviceName);
            return managerType.cast(service);
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "getService failed for " + serviceName, t);
            return null;
        }
    }

    /**
     * The stored application context wins. Otherwise the application context of shared.main is
     * used, or null when that is unset.
     */
    private Context getContext() {
        if (appContext != null) {
            return appContext;
        }
        if (shared.main == null) {
            return null;
        }
        return shared.main.getApplicationContext();
    }
}
