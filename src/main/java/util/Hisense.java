package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import valbetro.easysignage.shared;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Hisense hotel-SDK wrapper. All SDK access is reflective. The SDK is initialized only on Android
 * 10+, when the vendor framework class loads, and on firmware where an earlier init did not kill
 * the process.
 */
public class Hisense {

    public static final String BRAND = "hisense";

    private static final String TAG = "Hisense";

    private static final String FRAMEWORK_CLASS = "com.jamdeo.tv.TvManager";
    private static final String API_CLASS = "com.zalmevik.hotel.HotelSystemManager";
    private static final String LISTENER_CLASS = "com.zalmevik.hotel.IServicesReadyListener";

    /**
     * Lowest Android version (Android 10 = API 29) on which the SDK is initialized;
     * below it the SDK's init crashes natively.
     */
    private static final int MIN_SDK_API = 29;

    /** SharedPreferences key holding the {@link Build#FINGERPRINT} of the firmware
     *  on which {@link #createApi} crashed the process; the SDK stays disabled there. */
    private static final String PREF_DISABLED_FINGERPRINT = "hisense_sdk_disabled_fingerprint";

    /** SharedPreferences checkpoint: the fingerprint written before {@link #createApi} calls
     *  into the SDK and cleared once it returns or fails catchably. If it is still set for
     *  the current firmware on the next start, the previous process died inside the init. */
    private static final String PREF_INIT_PENDING = "hisense_sdk_init_pending";

    /**
     * Process-lifetime memo of the first {@link #evaluateCrashSentinel} result, evaluated
     * inside {@code synchronized (INIT_LOCK)} in {@link #resolveApi}.
     */
    private static volatile Boolean disabledByCrash;

    /** Set once the SDK reports {@code allServicesReady} to the registered listener. */
    private static volatile boolean servicesReady;

    /** The SDK instance, once created. */
    private static volatile Object cachedApi;

    private static final int SCREEN_ON = 0;
    private static final int SCREEN_AND_AUDIO_OFF = 2;

    /** How long a call made off the main thread waits for {@code allServicesReady}. */
    private static final int READY_POLL_ATTEMPTS = 12;
    /**
     * 12 attempts × 250 ms: a call off the main thread waits at most 3 s for allServicesReady
     * before trying anyway.
     */
    private static final long READY_POLL_MS = 250L;
    /** Bound on the main-thread {@code getInstance} wait. See {@link #resolveApi()}. */
    private static final long MAIN_THREAD_INIT_TIMEOUT_MS = 3000L;

    /**
     * Persists across restarts, so getPowerStatus keeps reporting the last successful command
     * after the app restarts.
     */
    private static final String PREF_LAST_PANEL_ON = "hisense_last_commanded_panel_on";

    // Platform permissions, granted only to a platform-signed app; checked up front
    // before the SDK call is attempted.
    private static final String PERMISSION_INSTALL = "android.permission.INSTALL_PACKAGES";
    private static final String PERMISSION_REBOOT = "android.permission.REBOOT";

    /**
     * Null until first probed; either outcome is then kept for the process.
     */
    private static volatile Boolean frameworkPresent;
    private static volatile boolean unavailableLogged;

    private static final Object INIT_LOCK = new Object();

    private final Context appContext;

    public Hisense() {
        this(null);
    }

    public Hisense(Context context) {
        this.appContext = context != null ? context.getApplicationContext() : null;
    }

    public static boolean isHisense(String manufacturer) {
        // Substring match on the lowercased name, so "Hisense Electric" also qualifies. Locale.US
        // keeps the lowercasing independent of the device language.
        return manufacturer != null && manufacturer.toLowerCase(Locale.US).contains(BRAND);
    }

    /**
     * True when the manufacturer reports Hisense and the SDK could be resolved.
     */
    public boolean isAvailable() {
        if (!isHisense(Build.MANUFACTURER)) {
            return false;
        }
        return resolveApi() != null;
    }

    // Power is driven through shutdownScreen: SCREEN_ON turns the panel on,
    // SCREEN_AND_AUDIO_OFF turns screen and audio off. A successful command is
    // recorded so getPowerStatus can report it.
    public boolean powerOn() {
        boolean ok = setScreen(SCREEN_ON);
        if (ok) {
            setLastCommandedPanelOn(true);
        }
        return ok;
    }

    public boolean powerOff() {
        boolean ok = setScreen(SCREEN_AND_AUDIO_OFF);
        if (ok) {
            setLastCommandedPanelOn(false);
        }
        return ok;
    }

    /**
     * Returns the last screen state successfully commanded through this class, or
     * {@code physicalFallback} when none has been recorded.
     */
    public boolean getPowerStatus(boolean physicalFallback) {
        Context ctx = getContext();
        try {
            if (ctx != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                // The fallback is used only when no command has ever succeeded. The stored value
                // is never checked against the panel.
                if (prefs.contains(PREF_LAST_PANEL_ON)) {
                    return prefs.getBoolean(PREF_LAST_PANEL_ON, physicalFallback);
                }
            }
            return physicalFallback;
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "getPowerStatus failed", t);
            return physicalFallback;
        }
    }

    /**
     * Install an apk silently through the SDK. Requires INSTALL_PACKAGES.
     */
    public boolean updateApk(String filePath) {
        if (filePath == null || filePath.trim().isEmpty()) return false;
        Context ctx = getContext();
        if (ctx == null) return false;
        // Checked before awaitReady, so an app without the permission never initializes the SDK or
        // waits for readiness.
        if (!isGranted(ctx, PERMISSION_INSTALL)) {
            SentryLogcatAdapter.e(TAG, "updateApk(): INSTALL_PACKAGES not granted (app not"
                + " platform-signed), skipping SDK install");
            return false;
        }
        Object api = awaitReady("updateApk");
        if (api == null) return false;
        try {
            // installSilentApp takes the calling package name and the apk path.
            Object result = invoke(api, "installSilentApp",
                new Class<?>[]{String.class, String.class}, ctx.getPackageName(), filePath);
            SentryLogcatAdapter.e(TAG, "updateApk(): path=" + filePath + ", result=" + result);
            // Only Boolean TRUE counts as accepted; null or any other type is reported as failure.
            return Boolean.TRUE.equals(result);
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "updateApk failed: " + filePath, t);
            return false;
        }
    }

    /**
     * Reboot through the SDK. Requires REBOOT; skipped when it isn't granted.
     */
    public boolean reboot() {
        Context ctx = getContext();
        if (ctx == null) return false;
        if (!isGranted(ctx, PERMISSION_REBOOT)) {
            SentryLogcatAdapter.e(TAG, "reboot(): REBOOT not granted (app not"
                + " platform-signed), skipping SDK reboot");
            return false;
        }
        Object api = awaitReady("reboot");
        if (api == null) return false;
        try {
            // The return value is ignored: success means only that the call did not throw.
            invoke(api, "rebootDevice", new Class<?>[0]);
            SentryLogcatAdapter.e(TAG, "rebootDevice() invoked");
            return true;
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "reboot failed", t);
            return false;
        }
    }

    private boolean isGranted(Context ctx, String permission) {
        try {
            // Outside an incoming IPC call this checks this app's own grant. Any exception counts
            // as not granted.
            return ctx.checkCallingOrSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private boolean setScreen(int mode) {
        Object api = awaitReady("shutdownScreen(" + mode + ")");
        if (api == null) return false;
        try {
            Object result = invoke(api, "shutdownScreen",
                new Class<?>[]{int.class}, mode);
            SentryLogcatAdapter.e(TAG, "shutdownScreen(" + mode + ") result=" + result);
            return Boolean.TRUE.equals(result);
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "shutdownScreen(" + mode + ") failed", t);
            return false;
        }
    }

    /**
     * Resolve the SDK and, when called off the main thread, wait up to
     * READY_POLL_ATTEMPTS * READY_POLL_MS for {@code allServicesReady}. The SDK
     * instance is returned either way, so the call is still attempted.
     */
    private Object awaitReady(String what) {
        Object api = resolveApi();
        if (api == null) return null;
        // Never block the main thread.
        if (servicesReady || Looper.myLooper() == Looper.getMainLooper()) return api;
        // Polls instead of blocking, and ends early as soon as the listener sets servicesReady.
        for (int i = 0; i < READY_POLL_ATTEMPTS && !servicesReady; i++) {
            SystemClock.sleep(READY_POLL_MS);
        }
        if (!servicesReady) {
            SentryLogcatAdapter.e(TAG, what + ": allServicesReady not received yet, trying anyway");
        }
        return api;
    }

    private Object resolveApi() {
        Object c = cachedApi;
        // Only a non-null instance is cached, so every failing path below is retried on the next
        // call; its log line appears once per process.
        if (c != null) return c;
        Context ctx = getContext();
        if (ctx == null) {
            SentryLogcatAdapter.e(TAG, "Context is null (shared.main). Hisense API disabled.");
            return null;
        }
        // The SDK's init crashes natively below Android 10, so it is not touched there.
        if (Build.VERSION.SDK_INT < MIN_SDK_API) {
            logUnavailableOnce("Hisense SDK disabled below Android 10 (SDK_INT "
                + Build.VERSION.SDK_INT + "): its init crashes natively on this firmware");
            return null;
        }
        // The framework probe runs outside the lock and is cached. No SDK code runs when it fails.
        if (!hasFramework()) {
            logUnavailableOnce("Hisense vendor framework (" + FRAMEWORK_CLASS + ") not present");
            return null;
        }
        synchronized (INIT_LOCK) {
            c = cachedApi;
            if (c != null) return c;
            // Decide the crash verdict once per process, before this process writes its own
            // checkpoint, and skip the init on firmware where it crashed before.
            if (disabledByCrash == null) disabledByCrash = evaluateCrashSentinel(ctx);
            // Non-null here because it was filled just above under the same lock. One verdict is
            // kept for the whole process: this process's own checkpoint may still be set later,
            // for example while a timed-out init is still running on the main thread, and it must
            // not be read as a crash.
            if (disabledByCrash) {
                logUnavailableOnce("Hisense SDK disabled: its init crashed this process on"
                    + " firmware " + Build.FINGERPRINT);
                return null;
            }
            // Create the SDK on the main thread. From another thread, post it there and wait
            // with a bound; on the main thread call it directly (a latch would deadlock).
            final Object[] holder = new Object[1];
            // The 3 s bound also covers a main thread that is itself blocked on INIT_LOCK. The
            // posted task cannot run until that wait ends, so this side times out and releases the
            // lock.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                final CountDownLatch latch = new CountDownLatch(1);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        holder[0] = createApi(ctx);
                        latch.countDown();
                    }
                });
                try {
                    // await/countDown orders the main thread's write of holder[0] before the read
                    // below, so the created instance is visible here.
                    if (!latch.await(MAIN_THREAD_INIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                        // Not cached, so a later call tries again.
                        SentryLogcatAdapter.e(TAG, "Hisense API init timed out on the main thread");
                        // The posted task is not cancelled. If it runs later, it still sets and
                        // clears the checkpoint, but the instance it creates is not kept.
                        return null;
                    }
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            } else {
                holder[0] = createApi(ctx);
            }
            Object api = holder[0];
            if (api == null) {
                return null;
            }
            cachedApi = api;
            SentryLogcatAdapter.e(TAG, "Hisense API ready: " + api.getClass().getName());
            return api;
        }
    }

    /**
     * Reflectively run {@code HotelSystemManager.getInstance(ctx)} with the persistent
     * {@link #PREF_INIT_PENDING} checkpoint set around the call, then register the
     * services-ready listener on the instance.
     */
    private Object createApi(Context ctx) {
        // Written with commit before the SDK is touched, so a native crash inside getInstance
        // leaves this firmware's fingerprint for the next start.
        setInitPending(ctx, true);
        try {
            Class<?> apiClass = Class.forName(API_CLASS);
            // Runs on the main thread on every path through resolveApi.
            Object api = apiClass.getMethod("getInstance", Context.class).invoke(null, ctx);
            if (api == null) {
                logUnavailableOnce("HotelSystemManager.getInstance returned null");
                return null;
            }
            // A failed registration is only logged and the instance is still returned.
            // servicesReady then stays false, and each off-main call waits the full 3 s.
            registerReadyListener(api);
            return api;
        } catch (Throwable t) {
            logUnavailableOnce("Hisense API unavailable: " + t);
            return null;
        } finally {
            // Cleared on every path that returns; only a native crash leaves it set.
            setInitPending(ctx, false);
        }
    }

    /**
     * Reads the {@link #PREF_INIT_PENDING} checkpoint and the {@link #PREF_DISABLED_FINGERPRINT}
     * latch. Returns true when the SDK init is known to crash on the current firmware: either
     * it was already disabled, or a checkpoint for this firmware was left behind by a previous
     * process, which is then promoted to the disabled latch. A checkpoint from another firmware
     * is cleared. Any read failure returns false.
     */
    private boolean evaluateCrashSentinel(Context ctx) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            // String.valueOf turns a null fingerprint into "null", so the comparisons below never
            // see null.
            String fp = String.valueOf(Build.FINGERPRINT);
            // Worked case: process A writes pending=FP and dies inside the init. Process B finds
            // pending equal to FP, stores FP as disabled and returns true, so every later start
            // stops here at once. After a firmware update FP differs, the latch no longer matches,
            // and the init is tried again.
            if (fp.equals(prefs.getString(PREF_DISABLED_FINGERPRINT, null))) return true;
            String pending = prefs.getString(PREF_INIT_PENDING, null);
            if (pending == null) return false;              // no prior attempt -> go
            if (pending.equals(fp)) {
                prefs.edit().putString(PREF_DISABLED_FINGERPRINT, fp)
                    .remove(PREF_INIT_PENDING).commit();
                SentryLogcatAdapter.e(TAG,
                    "Hisense SDK init crashed the previous process; disabled for firmware " + fp);
                return true;
            }
            // A checkpoint from other firmware says nothing about this one, so it is dropped and
            // the init is allowed.
            prefs.edit().remove(PREF_INIT_PENDING).commit();
            return false;
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "Hisense crash sentinel unreadable", t);
            return false;   // fail open: an unreadable sentinel must never permanently suppress the path
        }
    }

    /**
     * Set or clear the {@link #PREF_INIT_PENDING} checkpoint. {@code commit} (sync), not
     * {@code apply}, so the value is on disk before a native crash could skip the clear.
     */
    private void setInitPending(Context ctx, boolean pending) {
        try {
            SharedPreferences.Editor ed =
                PreferenceManager.getDefaultSharedPreferences(ctx).edit();
            if (pending) {
                ed.putString(PREF_INIT_PENDING, String.valueOf(Build.FINGERPRINT));
            } else {
                ed.remove(PREF_INIT_PENDING);
            }
            ed.commit();
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "Hisense crash sentinel write failed", t);
        }
    }

    private void registerReadyListener(Object api) {
        try {
            Class<?> listenerClass = Class.forName(LISTENER_CLASS);
            Object listener = Proxy.newProxyInstance(
                listenerClass.getClassLoader(),
                new Class<?>[]{listenerClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if ("allServicesReady".equals(name)) {
                            servicesReady = true;
                            SentryLogcatAdapter.e(TAG, "allServicesReady");
                            return null;
                        }
                        // A dynamic proxy routes equals, hashCode and toString through this
                        // handler too. hashCode must return a non-null int, since null would throw
                        // when unboxed.
                        if ("equals".equals(name)) return args != null && proxy == args[0];
                        if ("hashCode".equals(name)) return System.identityHashCode(proxy);
                        if ("toString".equals(name)) return "HisenseReadyListener";
                        // Any other listener callback is ignored.
                        return null;
                    }
                });
            api.getClass().getMethod("addServiceReadyListener", listenerClass).invoke(api, listener);
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "addServiceReadyListener failed", t);
        }
    }

    private boolean hasFramework() {
        Boolean present = frameworkPresent;
        if (present != null) return present;
        boolean ok;
        try {
            Class.forName(FRAMEWORK_CLASS);
            ok = true;
        } catch (Throwable t) {
            ok = false;
        }
        // Not synchronized: concurrent first calls may both probe, and both store the same answer.
        frameworkPresent = ok;
        return ok;
    }

    private Object invoke(Object api, String methodName, Class<?>[] paramTypes, Object... args)
        throws Exception {
        Method method = api.getClass().getMethod(methodName, paramTypes);
        return method.invoke(api, args);
    }

    // Recorded after each successful power command; read back by getPowerStatus.
    private void setLastCommandedPanelOn(boolean on) {
        Context ctx = getContext();
        if (ctx == null) return;
        try {
            // apply writes asynchronously. Unlike the crash checkpoint, losing this value only
            // loses the reported state.
            PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(PREF_LAST_PANEL_ON, on).apply();
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "setLastCommandedPanelOn failed", t);
        }
    }

    /**
     * Only the first message per process is logged; later reasons are dropped.
     */
    private void logUnavailableOnce(String message) {
        if (unavailableLogged) return;
        unavailableLogged = true;
        SentryLogcatAdapter.e(TAG, message);
    }

    private Context getContext() {
        if (appContext != null) return appContext;
        if (shared.main == null) return null;
        return shared.main.getApplicationContext();
    }
}
