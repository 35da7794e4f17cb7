/*
 * Drives a Promethean panel through two vendor managers, RadixFunctionManager and
 * SkgSettingsManager, catching each failure separately so one failing manager does not stop the
 * other. Power changes first clear the standby timers, then set screen state and backlight in
 * opposite orders for on and off. The status query and install preparation fall back to, or report
 * from, what the managers accepted.
 */
package util;

import com.talrovex.services.manager.RadixFunctionManager;
import com.skg.services.manager.SkgSettingsManager;

import io.sentry.android.core.SentryLogcatAdapter;

public class Promethean {

    private static final String TAG = "Promethean";

    // Screen state values
    private static final int SCREEN_OFF = 0;
    /**
     * getPowerStatus treats only SCREEN_ON as on, so any other value Skg reports reads as off.
     */
    private static final int SCREEN_ON  = 1;

    /**
     * The backlight goes dark before the screen state turns off, while powerOn sets the screen
     * state before lighting the backlight.
     */
    public void powerOff() {
        disableStandbyTimers();
        setBacklightStatus(false);
        setScreenState(SCREEN_OFF);
    }

    public void powerOn() {
        disableStandbyTimers();
        setScreenState(SCREEN_ON);
        setBacklightStatus(true);
    }

    private void setScreenState(int state) {
        try {
            RadixFunctionManager.getInstance().setScreenState(state);
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "Radix setScreenState failed", t);
        }
        try {
            SkgSettingsManager.getInstance().setScreenState(state);
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "Skg setScreenState failed", t);
        }
    }

    /**
     * Only Radix receives the backlight command.
     */
    private void setBacklightStatus(boolean status) {
        try {
            RadixFunctionManager.getInstance().setBacklightStatus(status);
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "setBacklightStatus failed", t);
        }
    }

    /**
     * The three try blocks are independent, but inside one block the second call is skipped when
     * the first throws, e.g. radixDisableTimer never runs if disableTimer throws.
     */
    private void disableStandbyTimers() {
        try {
            RadixFunctionManager.getInstance().setNoOperationStandbyTime(0);
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "setNoOperationStandbyTime failed", t);
        }
        try {
            RadixFunctionManager.getInstance().disableTimer();
            RadixFunctionManager.getInstance().radixDisableTimer();
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "Radix disableTimer failed", t);
        }
        try {
            SkgSettingsManager.getInstance().disableTimer();
            SkgSettingsManager.getInstance().radixDisableTimer();
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "Skg disableTimer failed", t);
        }
    }

    /**
     * Only Skg is queried; if it throws, the caller's Android interactive state is returned
     * unchanged.
     */
    public boolean getPowerStatus(boolean isScreenOn) {
        try {
            int screenState = SkgSettingsManager.getInstance().getScreenState();
            return (screenState == SCREEN_ON);
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "getPowerStatus failed", t);
            return isScreenOn;
        }
    }

    /**
     * Worked cases: Radix fails and Skg succeeds gives true, Radix succeeds and Skg fails gives
     * true, and only both failing gives false.
     */
    public boolean prepareApkInstall() {
        boolean radixOk = true;
        try {
            RadixFunctionManager.getInstance().forbidInstallApk(false);
        } catch (Throwable t) {
            radixOk = false;
            SentryLogcatAdapter.e(TAG, "Radix prepareApkInstall failed", t);
        }
        // Succeeds if either manager accepted the call
        boolean ok = true;
        try {
            SkgSettingsManager.getInstance().forbidInstallApk(false);
        } catch (Throwable t) {
            ok = radixOk;
            SentryLogcatAdapter.e(TAG, "Skg prepareApkInstall failed", t);
        }
        return ok;
    }

    /**
     * True only means rebootSystem returned without throwing; Skg is not tried.
     */
    public boolean reboot() {
        try {
            RadixFunctionManager.getInstance().rebootSystem();
            return true;
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "reboot failed", t);
            return false;
        }
    }
}
