/*
 * Routes screen power on, off and status queries to the helper that fits the device. AmazonSignage
 * comes first when it reports itself available, then Hisense, then a switch on the lowercased
 * Build.MANUFACTURER, and plain Android is the default. The Android path (turnOnAndroid and
 * turnOffAndroid) uses shell commands and a framework wake lock. It checks the screen with
 * getPowerStatus before and after each step, so it re-enters the same vendor dispatch. The static
 * powerManager and wakeLock are shared by every instance and are first set by getPowerStatus,
 * which the Android helpers and getPowerStatusAndroid rely on.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import valbetro.easysignage.shared;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class PowerManagement {
    private final static String TAG = "PowerManagement";

    // Available manufacturers
    private final static String philipsBrand   = "tpv";
    /**
     * These values are matched against the manufacturer after lowercasing with Locale.US, so each
     * constant must be lower case or its switch case can never match.
     */
    private final static String philipsCvteBrand   = "cvte";
    private final static String tclBrand       = "fpd";
    private final static String prometheanBrand = "promethean";
    private final static String giadaBrand     = "giada";
    private final static String viewSonicBrand  = "viewsonic";
    private final static String vestelBrand = "vestel";
    private final static String aminoBrand = "amino";

    /**
     * Static, so every PowerManagement instance shares one PowerManager reference and one wake
     * lock; both stay null until getPowerStatus first runs.
     */
    private static PowerManager powerManager;
    private static PowerManager.WakeLock wakeLock;

    protected String getManufacturer() {
        // Lowercase once; keeps all switch-cases consistent
        return Build.MANUFACTURER.toLowerCase(Locale.US);
    }

    /**
     * Each instance builds its own vendor helpers, and the TCL constructor starts a background
     * connect thread on FPD devices; Vestel and Amino helpers are reached through shared.main
     * instead.
     */
    Philips philips = new Philips();
    TCL tcl = new TCL();
    Promethean promethean = new Promethean();
    Giada giada = new Giada();
    Hisense hisense = new Hisense();

    public void philipsPowerOn(){
        philips.powerOn();
    }
    public void vestelPowerOn(){ shared.main.vestel.powerOn(); }
    public void aminoPowerOn(){ shared.main.amino.powerOn();}

    /**
     * AmazonSignage and Hisense are probed before the manufacturer switch, so when either is
     * available the manufacturer string is never consulted; any manufacturer outside the eight
     * listed strings falls to turnOnAndroid.
     */
    public void powerOn() {
        if (AmazonSignage.get().isAvailable()) {
            AmazonSignage.get().powerOn();
        } else if (hisense.isAvailable()) {
            hisensePowerOn();
        } else {
            switch (getManufacturer()) {
                case philipsBrand:
                case philipsCvteBrand:
                    philipsPowerOn();
                    break;
                case tclBrand:
                    tclPowerOn();
                    break;
                case prometheanBrand:
                    prometheanPowerOn();
                    break;
                case giadaBrand:
                    giadaPowerOn();
                    break;
                case viewSonicBrand:
                    viewSonicPowerOn();
                    break;
                case vestelBrand:
                    vestelPowerOn();
                    break;
                case aminoBrand:
                    aminoPowerOn();
                    break;
                default:
                    turnOnAndroid();
                    break;
            }
        }
    }

    public void philipsPowerOff(){
        philips.powerOff();
    }

    public void tclPowerOff() {
        tcl.powerOff();
    }

    public void tclPowerOn() {
        tcl.powerOn();
    }

    public void prometheanPowerOff() {
        promethean.powerOff();
    }

    public void prometheanPowerOn() {
       promethean.powerOn();
    }

    /**
     * A new ViewSonic helper is built per call, and any Throwable from building or using it,
     * errors included, is logged instead of propagated.
     */
    public void viewSonicPowerOff() {
        try {
            new ViewSonic().powerOff();
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "ViewSonic powerOff failed", t);
        }
    }

    public void viewSonicPowerOn() {
        try {
            new ViewSonic().powerOn();
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "ViewSonic powerOn failed", t);
        }
    }

    /**
     * Giada.powerOn returns whether the command was accepted; on false the Android shell and
     * wake-lock path runs instead.
     */
    public void giadaPowerOn() {
        if (!giada.powerOn()) {   // Giada reports the CEC result
            SentryLogcatAdapter.e(TAG, "Giada CEC powerOn not accepted, falling back to Android");
            turnOnAndroid();
        }
    }

    public void giadaPowerOff() {
        if (!giada.powerOff()) {  // Giada reports the CEC result
            SentryLogcatAdapter.e(TAG, "Giada CEC powerOff not accepted, falling back to Android");
            turnOffAndroid();
        }
    }

    public void hisensePowerOn() {
        if (!hisense.powerOn()) {
            SentryLogcatAdapter.e(TAG, "Hisense powerOn not accepted, falling back to Android");
            turnOnAndroid();
        }
    }

    public void hisensePowerOff() {
        if (!hisense.powerOff()) {
            SentryLogcatAdapter.e(TAG, "Hisense powerOff not accepted, falling back to Android");
            turnOffAndroid();
        }
    }

    public void vestelPowerOff() { shared.main.vestel.powerOff(); }

    public void aminoPowerOff() { shared.main.amino.powerOff(); }

    /**
     * Same vendor order as powerOn; the cases appear in a different order, but each ends in break
     * so order has no effect.
     */
    public void powerOff() {
        if (AmazonSignage.get().isAvailable()) {
            AmazonSignage.get().powerOff();
        } else if (hisense.isAvailable()) {
            hisensePowerOff();
        } else {
            switch (getManufacturer()) {
                case 	tclBrand:
                    tclPowerOff();
                    break;
                case philipsBrand:
                case philipsCvteBrand:
                    philipsPowerOff();
                    break;
                case prometheanBrand:
                    prometheanPowerOff();
                    break;
                case giadaBrand:
                    giadaPowerOff();
                    break;
                case viewSonicBrand:
                    viewSonicPowerOff();
                    break;
                case vestelBrand:
                    vestelPowerOff();
                    break;
                case aminoBrand:
                    aminoPowerOff();
                    break;
                default:
                    turnOffAndroid();
                    break;
            }
        }
    }

    /**
     * Every call refreshes the PowerManager reference; the wake lock is made once, so the one
     * powerOn took is the one powerOff finds held. getPowerStatusAndroid reads powerManager, so it
     * needs one getPowerStatus call first.
     */
    public boolean getPowerStatus() {
        // ACQUIRE_CAUSES_WAKEUP makes acquire() switch the screen on, which turnOnAndroid relies
        // on as its last resort.
        powerManager = (PowerManager) shared.main.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK is deprecated. Take care of wakelock usage
        if (wakeLock == null)
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);

        // Amazon, Hisense, Promethean, Giada and ViewSonic receive the Android interactive state
        // as a fallback value, Philips, TCL and Vestel answer on their own, and Amino is queried
        // synchronously.
        if (AmazonSignage.get().isAvailable()) {
            return AmazonSignage.get().getPowerStatus(getPowerStatusAndroid());
        } else     if (hisense.isAvailable()) {
            return hisense.getPowerStatus(getPowerStatusAndroid());
        } else {
            switch (getManufacturer()) {
                case philipsBrand:
                case philipsCvteBrand:
                    return philips.getPowerStatus();
                case tclBrand:
                    return tcl.getPowerStatus();
                case prometheanBrand:
                    return promethean.getPowerStatus(getPowerStatusAndroid());
                case giadaBrand:
                    return giada.getPowerStatus(getPowerStatusAndroid());
                case viewSonicBrand:
                    // When ViewSonic fails, the plain Android interactive state is returned
                    // instead of the error.
                    try {
                        return new ViewSonic().getPowerStatus(getPowerStatusAndroid());
                    } catch (Throwable t) {
                        SentryLogcatAdapter.e(TAG, "ViewSonic getPowerStatus failed", t);
                        return getPowerStatusAndroid();
                    }
                case vestelBrand:
                    return shared.main.vestel.getPowerStatus();
                case aminoBrand:
                    return getAminoPowerStatus();
                default:
                    return getPowerStatusAndroid();
            }
        }
    }
    /**
     * Turns Amino's callback API into a blocking call: the one-element array carries the result
     * out of the anonymous callback, and the latch holds this thread, with no timeout, until
     * onResult counts down. If the wait is interrupted, whatever the array holds is returned,
     * which is false unless the callback already ran.
     */
    private boolean getAminoPowerStatus() {
        final boolean[] result = new boolean[1];
        final CountDownLatch latch = new CountDownLatch(1);

        shared.main.amino.getPowerStatus(new Amino.PowerStatusCallback() {
            @Override
            public void onResult(boolean screenOn) {
                result[0] = screenOn;
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }
    public boolean getPowerStatusAndroid() {
        return powerManager.isInteractive();
    }

    /**
     * First step runs only when the screen reads on: it writes the kernel 'signagelock' and runs
     * the power_off command line. Second step runs only if the screen still reads on: it drops the
     * kernel lock and releases the framework wake lock if held, since a held FULL_WAKE_LOCK keeps
     * the screen on.
     */
    void turnOffAndroid() {

        // Each getPowerStatus call routes through the vendor chain again.
        if (getPowerStatus()) {
            SentryLogcatAdapter.e(TAG, "The screen was on, turning OFF with command line");
            Shell.exec("echo 'signagelock' >/sys/power/wake_lock");
            Shell.exec(Command.getCommandLine("power_off"));
        }

        if (getPowerStatus()) {
            // wakeLock is non-null here because the getPowerStatus calls above create it; the
            // isHeld check keeps release() from being called on a lock that is not held.
            if (wakeLock.isHeld()) {
            Shell.exec("echo 'signagelock' >/sys/power/wake_unlock");
            wakeLock.release();
            }
        }
    }

    /**
     * Escalates in two steps, each only while the screen still reads off: first the power_on
     * command line, then swapping the kernel 'signagelock' for the framework wake lock.
     */
    void turnOnAndroid() {

        if (!getPowerStatus()) {
            SentryLogcatAdapter.e(TAG, "The screen was off, turning ON with command line");
            Shell.exec("echo 'signagelock' >/sys/power/wake_lock");
            Shell.exec(Command.getCommandLine("power_on"));
        }

        if (!getPowerStatus()) {
            SentryLogcatAdapter.e(TAG, "The screen still off, turning ON by acquiring wake lock");
            Shell.exec("echo 'signagelock' >/sys/power/wake_unlock");
            // Acquired with no timeout, so it stays held until turnOffAndroid releases it.
            wakeLock.acquire();
            //Bring the app to the front to dismiss the lock screen
            Intent activityIntent = shared.main.getPackageManager().getLaunchIntentForPackage(shared.main.getPackageName());
            // The intent is started only when it names a package; REORDER_TO_FRONT brings an
            // existing activity forward instead of stacking a new one.
            if (activityIntent.getPackage() != null) {
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                shared.main.startActivity(activityIntent);
            }
        }
    }
}
