/*
 * Drives a display's power, reboot and apk install through a vendor SDK object found by
 * reflection, so the code compiles and loads without that SDK. Each public call goes through
 * resolveApi, which locates and caches the SDK instance. It then calls a method by name through
 * invoke, and accepted or getPowerStatus turns the reflective result into a boolean. The cached
 * instance and the logged-once flag are static, so every instance shares them. The context comes
 * from the constructor or, failing that, from shared.main at call time.
 */
package util;

import android.content.Context;

import valbetro.easysignage.shared;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.reflect.Method;

/**
 * Giada SDK wrapper. Every call into {@code com.giada.api.GiadaApi} is made by
 * reflection and wrapped in try/catch, so the class is safe to load on devices
 * that do not ship the SDK.
 */
public class Giada {

    public static final String BRAND = "giada";

    private static final String TAG = "Giada";
    private static final String API_CLASS = "com.giada.api.GiadaApi";
    /**
     * Integer reply that accepted treats as success and getPowerStatus treats as on; any other
     * integer counts as failure or is inconclusive.
     */
    private static final int RESULT_SUCCESS = 1000;

    /**
     * Static and shared by all instances; it is set only once a non-null SDK object is found, so a
     * failed resolution is tried again on the next call.
     */
    private static volatile Object cachedApi;
    /**
     * Keeps the unavailable message to one log line per process, even though resolution is retried
     * on every call.
     */
    private static volatile boolean unavailableLogged;
    private static final Object INIT_LOCK = new Object();

    /**
     * Null when no context was passed; getContext then falls back to shared.main each time it is
     * needed.
     */
    private final Context appContext;

    public Giada() {
        this(null);
    }

    public Giada(Context context) {
        this.appContext = context != null ? context.getApplicationContext() : null;
    }

    /** Wake the display via CEC. */
    public boolean powerOn() {
        return command("powerOnDisplayByCEC");
    }

    /** Put the display to sleep via CEC. */
    public boolean powerOff() {
        return command("powerOffDisplayByCEC");
    }

    /**
     * Read the current display power state. An int result of {@code 1000} is
     * treated as "on"; any other value is inconclusive and the caller's
     * fallback is returned.
     */
    public boolean getPowerStatus(boolean physicalFallback) {
        Object api = resolveApi();
        // No SDK means the caller's fallback is returned; resolveApi has already logged why.
        if (api == null) return physicalFallback;
        try {
            Object result = invoke(api, "getDisplayStatusByCEC");
            // A Boolean reply is used as is; an Integer counts as on only when it equals 1000, so
            // 0 or 1001 logs and returns the fallback.
            if (result instanceof Boolean) return (Boolean) result;
            if (result instanceof Integer) {
                int value = (Integer) result;
                if (value == RESULT_SUCCESS) return true;
                SentryLogcatAdapter.e(TAG, "getDisplayStatusByCEC returned " + value + ", using fallback");
                return physicalFallback;
            }
            SentryLogcatAdapter.e(TAG, "getDisplayStatusByCEC returned unexpected type: " + result);
            return physicalFallback;
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "getPowerStatus failed", t);
            return physicalFallback;
        }
    }

    /**
     * Install/update an apk through the Giada SDK ({@code installApk}).
     *
     * @return true if the SDK accepted the install request.
     */
    public boolean updateApk(String filePath) {
        // Null, empty or whitespace-only paths are rejected before the SDK is even resolved.
        if (filePath == null || filePath.trim().isEmpty()) return false;
        Object api = resolveApi();
        if (api == null) return false;
        try {
            // Looks up the one-String overload; a missing method throws NoSuchMethodException,
            // which the catch turns into false.
            Object result = invoke(api, "installApk",
                new Class<?>[] { String.class }, filePath);
            SentryLogcatAdapter.e(TAG, "updateApk(): path=" + filePath + ", result=" + result);
            return accepted(result);
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, "updateApk failed: " + filePath, t);
            return false;
        }
    }

    /**
     * Reboot through the Giada SDK ({@code reboot}). Returns false when the SDK
     * is unavailable.
     */
    public boolean reboot() {
        return command("reboot");
    }

    // --- core -------------------------------------------------------------

    private boolean command(String methodName) {
        // Shared path for the no-argument commands powerOn, powerOff and reboot; no SDK or any
        // thrown error yields false.
        Object api = resolveApi();
        if (api == null) return false;
        try {
            return accepted(invoke(api, methodName));
        } catch (Throwable t) {
            SentryLogcatAdapter.e(TAG, methodName + " failed", t);
            return false;
        }
    }

    /**
     * Boolean replies pass through, and an Integer is true only at 1000. A null reply, which is
     * what a void SDK method returns through reflection, gives false.
     */
    private boolean accepted(Object result) {
        if (result instanceof Boolean) return (Boolean) result;
        if (result instanceof Integer) return ((Integer) result) == RESULT_SUCCESS;
        return false;
    }

    private Object invoke(Object api, String methodName) throws Exception {
        // An empty parameter-type array selects the no-argument overload, and the empty varargs
        // supply no arguments.
        return invoke(api, methodName, new Class<?>[0]);
    }

    private Object invoke(Object api, String methodName, Class<?>[] paramTypes, Object... args)
        throws Exception {
        // getMethod searches public methods, including inherited ones, on the runtime class; SDK
        // exceptions arrive wrapped in InvocationTargetException and are caught by the callers.
        Method method = api.getClass().getMethod(methodName, paramTypes);
        return method.invoke(api, args);
    }

    // --- reflective SDK resolution ---------------------------------------

    private Object resolveApi() {
        // Fast path: a volatile read without the lock once the instance is cached.
        Object c = cachedApi;
        if (c != null) return c;
        Context ctx = getContext();
        // This case is logged on every call rather than once, and nothing is cached.
        if (ctx == null) {
            SentryLogcatAdapter.e(TAG, "Context is null (shared.main). Giada API disabled.");
            return null;
        }
        synchronized (INIT_LOCK) {
            // Checked again under the lock because another thread may have finished resolving
            // while this one waited.
            c = cachedApi;
            if (c != null) return c;
            try {
                Class<?> apiClass = Class.forName(API_CLASS);
                // Tries get(), then init(Context), then getInstance(Context); staticInvoke returns
                // null on a missing method or on an exception, so each failure moves on to the
                // next entry point.
                Object api = staticInvoke(apiClass, "get", new Class<?>[0]);
                if (api == null) api = staticInvoke(apiClass, "init", new Class<?>[]{Context.class}, ctx);
                if (api == null)
                    api = staticInvoke(apiClass, "getInstance", new Class<?>[]{Context.class}, ctx);
                if (api == null) {
                    logUnavailableOnce("GiadaApi present but every entry point returned null");
                    return null;
                }
                cachedApi = api;
                SentryLogcatAdapter.e(TAG, "Giada API ready: " + api.getClass().getName());
                return api;
            } catch (Throwable t) {
                // Typically Class.forName failing where the class is absent; since nothing is
                // cached, the lookup is repeated on each later call.
                logUnavailableOnce("Giada API unavailable: " + t);
                return null;
            }
        }
    }

    /**
     * Returns null both when the method is missing and when it returns null, so callers cannot
     * tell the two apart.
     */
    private Object staticInvoke(Class<?> cls, String methodName, Class<?>[] paramTypes,
                                Object... args) {
        try {
            Method method = cls.getMethod(methodName, paramTypes);
            return method.invoke(null, args);
        } catch (Throwable t) {
            return null;
        }
    }

    private void logUnavailableOnce(String message) {
        // Only the first message is ever logged; later, different messages are dropped.
        if (unavailableLogged) return;
        unavailableLogged = true;
        SentryLogcatAdapter.e(TAG, message);
    }

    private Context getContext() {
        // The constructor's context wins; otherwise shared.main is read anew, so a context that
        // appears later is picked up.
        if (appContext != null) return appContext;
        if (shared.main == null) return null;
        return shared.main.getApplicationContext();
    }
}
