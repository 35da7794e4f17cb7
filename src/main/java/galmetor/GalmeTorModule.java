package galmetor;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import valbetro.easysignage.GalmeTorMainActivityBase;

import com.google.gson.Gson;

import hdmi.HdmiInCamera;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import objects.Settings;

import roomdb.MediaStat;

/**
 * The lite_ai_analytics controller. Owns the camera, the detector, the
 * tracker, the face manager and the delivery loop.
 *
 * GATES (all must hold for anything to activate):
 *  - API >= 26.
 *  - this build is not a crowd player, and valbetro.crowd is not installed.
 *  - the device has a camera.
 *  - CAMERA permission granted (until granted the module stays dormant).
 *  - the HDMI-in capture device is not in use.
 *
 * THREADING: camera callbacks arrive on the camera's thread, inference runs
 * on this module's own analysis executor, camera lifecycle runs on the UI
 * thread. Failures in the detector or frame handling permanently disable the
 * feature and are logged.
 */
public class GalmeTorModule implements GalmeTorCamera.FrameListener,
        FaceDetector.DetectionListener, FaceTracker.TrackListener {

    private static final String TAG = "xxxeasysignage";

    private static final String CROWD_PACKAGE = "valbetro.crowd";
    private static final int MIN_AI_SDK = 26;

    /** Maximum rows fetched per drain cycle. */
    private static final int POST_BATCH_LIMIT = 200;
    /** Retention window in hours for the purge step of a drain cycle. */
    private static final int PURGE_HOURS = 48;
    /** Interval between drain cycles. */
    private static final long POST_CYCLE_MS = 300000L;
    /** Spacing between successive row posts inside one flush. */
    private static final long POST_SPACING_MS = 200L;

    /** Minimum interval between frames handed to the detector; overruns back
     *  off from here. */
    private static final long BASE_ANALYSIS_INTERVAL_MS = 133L;
    /** Detector callback silence that is treated as a stalled in-flight slot. */
    private static final long STALL_TIMEOUT_MS = 4000L;
    /** Sustained overruns before the analysis interval is doubled. Rate is a
     *  performance concern only: it backs off but never self-disables. */
    private static final int OVERRUN_STREAK = 10;
    /**
     * Two doublings cap the analysis interval at 532 ms.
     */
    private static final int MAX_RATE_HALVINGS = 2;

    /** Open-coverage heartbeat cadence. */
    private static final long COVERAGE_BEAT_MS = 2000L;

    /** How far the open coverage segment's end may lag behind now and still
     *  be treated as live during proof-of-play aggregation. */
    private static final long COVERAGE_LIVE_SLACK_MS = 10000L;

    /** Marker name for forcing the feature on during bring-up; not read at
     *  present (isForcedOnForBringUp() always returns false). */
    private static final String FORCE_ON_MARKER = "galmetor_force_on";

    /** How long the diagnostic camera-hardware probe stays cached. */
    private static final long HARDWARE_PROBE_TTL_MS = 30000L;

    /** Delay between attempts to reacquire the camera after yielding it. */
    private static final long CAMERA_RETRY_MS = 30000L;

    /** Permission request code for the activity's onRequestPermissionsResult. */
    public static final int PERMISSION_REQUEST_CODE = 201;

    private final GalmeTorMainActivityBase main;
    private final Gson gson = new Gson();

    private volatile boolean running = false;
    /** Set by a permanent self-disable; never cleared in this process. */
    private volatile boolean selfDisabled = false;
    /** Set before the analysis executor is shut down so a failure of an
     *  in-flight inference is recognised as teardown, not as the inference
     *  failing. */
    private volatile boolean tearingDown = false;
    private volatile boolean permissionRequested = false;
    /** Set when the grant came back denied and the OS no longer offers a
     *  rationale ("Don't ask again"): from then on the grant can only come
     *  from the app's permission settings. */
    private volatile boolean permanentlyDenied = false;
    /** One-shot log gate for the permission dormancy. */
    private volatile boolean permissionGateLogged = false;
    /** One-shot log gate for the API-level floor. */
    private boolean sdkFloorLogged = false;
    /** null = not yet probed. */
    private volatile Boolean cameraPresent = null;
    /** Cached camera-hardware facts for the diagnostics string, re-read after
     *  HARDWARE_PROBE_TTL_MS. */
    private volatile long hardwareProbeAt = 0L;
    private volatile boolean probedFeature = false;
    private volatile int probedCameraCount = -1;

    /** Latch: local rows have already been cleared for the current unpair;
     *  re-armed once the player is registered again. */
    private volatile boolean unpairCleared = false;

    private volatile GalmeTorCamera camera;
    /**
     * True while exactly one frame is between acceptance in onFrame and its release by a callback,
     * a failure or a stall.
     */
    private final AtomicBoolean analysisBusy = new AtomicBoolean(false);
    /** Double buffer for the camera NV21 frame so the analysis runs on its own
     *  copy while the camera keeps producing. */
    private final byte[][] workBuffers = new byte[2][];
    private final int[] workWidths = new int[2];
    private final int[] workHeights = new int[2];
    private int workWriteIndex = 0;
    private volatile boolean converting = false;
    private volatile long analysisStartedAt = 0L;
    private volatile long lastAnalysisAt = 0L;

    /** Current analysis interval: BASE_ANALYSIS_INTERVAL_MS, doubled per
     *  back-off level. */
    private long analysisIntervalMs = BASE_ANALYSIS_INTERVAL_MS;
    private int rateHalvings = 0;
    private int overrunStreak = 0;
    private boolean rateFloorLogged = false;
    private volatile long lastConversionCpuMs = 0L;
    private long lastCoverageBeat = 0L;

    private ExecutorService analysisExecutor;
    private FrameScaler scaler;
    private FaceDetector detector;
    private FaceTracker tracker;
    private volatile AiFaceManager faceManager;

    /** Alternating scale index 0..1 passed to the scaler. */
    private int scaleIndex = 0;
    private long detectorTimestamp = 0L;
    private boolean firstInferenceDone = false;
    /** Mapping of the scaled frame currently in flight, for bbox back-scaling
     *  in the result callback. */
    private volatile int pendingCropLeft;
    private volatile int pendingCropTop;
    private volatile float pendingScaleX;
    private volatile float pendingScaleY;
    /**
     * -1 matches no result; detector timestamps start at 1.
     */
    private volatile long pendingTimestamp = -1L;
    /** True while this feature has handed the camera to HDMI-in
     *  (yieldCamera) and is waiting to reacquire it. */
    private volatile boolean cameraYielded = false;

    /**
     * Both handlers run on the main looper, so the drain loop and camera retries run on the UI
     * thread.
     */
    private final Handler aiPostHandler = new Handler(Looper.getMainLooper());
    private final Handler cameraRetryHandler = new Handler(Looper.getMainLooper());

    /** Tries to reopen the camera after a yield, retrying while HDMI-in holds
     *  the capture device or the open fails. */
    private final Runnable runCameraRetry = new Runnable() {
        @Override
        public void run() {
            // Clears any pending copy first so a direct run never leaves two retry loops queued.
            cameraRetryHandler.removeCallbacks(this);
            if (!running || !cameraYielded) return;
            if (HdmiInCamera.isCaptureDeviceInUse()) {
                // HDMI-in still holds the device; retry after CAMERA_RETRY_MS.
                cameraRetryHandler.postDelayed(this, CAMERA_RETRY_MS);
                return;
            }
            if (camera != null && camera.open()) {
                // Cleared only after a successful open; onFrame ignores frames until then.
                cameraYielded = false;
                SentryLogcatAdapter.e(TAG, "galmetor: camera reacquired after HDMI-in");
                return;
            }
            cameraRetryHandler.postDelayed(this, CAMERA_RETRY_MS);
        }
    };

    /** Periodic drain loop, rescheduled every POST_CYCLE_MS while running. */
    private final Runnable runAiPoster = new Runnable() {
        @Override
        public void run() {
            // Removing pending copies first keeps exactly one drain loop scheduled, even when run
            // is posted directly from start().
            aiPostHandler.removeCallbacks(this);
            postCycle();
            if (running) {
                aiPostHandler.postDelayed(this, POST_CYCLE_MS);
            }
        }
    };

    public GalmeTorModule(GalmeTorMainActivityBase main) {
        this.main = main;
    }

    // --- activity lifecycle entry points ------------------------------------

    /** Honours the portal flag: when it says off, a running instance is torn
     *  down; when it says on, the gates in isFeatureAvailable() decide whether
     *  to start. */
    public void applySettings(Settings settings) {
        if (settings == null) return;
        // The player is paired again, so the unpair wipe re-arms.
        if (main.player != null && main.player.registered) unpairCleared = false;
        // isForcedOnForBringUp() always returns false, so only the portal flag enables the
        // feature.
        boolean enabled = settings.lite_ai_analytics || isForcedOnForBringUp();
        if (!enabled) {
            if (running) {
                SentryLogcatAdapter.e(TAG, "galmetor: disabled by portal setting - tearing down");
                stop();
            }
            return;
        }
        // After a self-disable, no setting change restarts the module in this process.
        if (selfDisabled || running) return;
        if (!isFeatureAvailable()) return;
        // Set before posting start(), so a second call arriving before start() runs returns at the
        // check above. start() re-checks running, so a stop() in between cancels it.
        running = true;
        // All camera lifecycle runs on the UI thread.
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }

    /** Tears everything down. Safe to call from any thread; the teardown
     *  itself always runs on the UI thread. Does not touch selfDisabled. */
    public void stop() {
        running = false;
        // On the UI thread teardown runs synchronously, so it is complete when stop() returns.
        if (Looper.myLooper() == Looper.getMainLooper()) teardown();
        else main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                teardown();
            }
        });
    }

    /** The player was unpaired: discard open tracks, delete the local rows
     *  and stop. Latched so a repeated call only stops. */
    public void onUnpaired() {
        // A repeated unpair skips the delete and only stops.
        if (unpairCleared) {
            if (running) stop();
            return;
        }
        unpairCleared = true;
        SentryLogcatAdapter.e(TAG, "galmetor: player unpaired - clearing local rows");
        FaceTracker tracker = this.tracker;
        if (tracker != null) tracker.discardAll();
        // After stop() the face manager is null, so one is created for the delete. The stop() that
        // follows shuts it down again.
        ensureFaceManager();
        faceManager.deleteAll();
        stop();
    }

    /** Hands the camera to HDMI-in capture. Closes the camera only - detector,
     *  analysis thread and face manager survive, so reacquisition is a camera
     *  reopen (see runCameraRetry). */
    public void yieldCamera() {
        // Repeated yields while one is pending do nothing.
        if (!running || cameraYielded) return;
        SentryLogcatAdapter.e(TAG, "galmetor: yielding the camera to HDMI-in");
        cameraYielded = true;
        if (Looper.myLooper() == Looper.getMainLooper()) closeCameraForYield();
        else main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeCameraForYield();
            }
        });
    }

    private void closeCameraForYield() {
        if (camera != null) camera.close();
        // No track may outlive the camera picture it was scored from.
        FaceTracker tracker = this.tracker;
        if (tracker != null) tracker.flush();
        // Close the open coverage segment so the pause shows as uncovered.
        if (faceManager != null) faceManager.closeCoverage();
        // Released so the first frame after reopening is not held back until STALL_TIMEOUT_MS runs
        // out.
        analysisBusy.set(false);
        cameraRetryHandler.removeCallbacks(runCameraRetry);
        cameraRetryHandler.postDelayed(runCameraRetry, CAMERA_RETRY_MS);
    }

    /** Called from the activity's onRequestPermissionsResult when
     *  requestCode == PERMISSION_REQUEST_CODE. Retries applySettings on grant;
     *  on denial records whether "don't ask again" is now in effect. */
    public void onPermissionResult(int[] grantResults) {
        // An empty result array, as from a cancelled request, counts as a denial.
        boolean granted = grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        SentryLogcatAdapter.e(TAG, "galmetor: CAMERA permission " + (granted ? "granted" : "denied"));
        if (granted) {
            permanentlyDenied = false;
            applySettings(main.loadedSettings);
        } else {
            try {
                // No rationale offered after a deny = permanently blocked.
                permanentlyDenied = !main.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            } catch (Exception e) {
                // If the rationale check fails, the deny is treated as not permanent, so the next
                // menu attempt requests again.
                permanentlyDenied = false;
            }
        }
    }

    // --- start/stop wiring ---------------------------------------------------

    private void start() {
        if (!running) return;
        SentryLogcatAdapter.e(TAG, "galmetor: starting");
        scaler = new FrameScaler();
        tracker = new FaceTracker(this);
        ensureFaceManager();
        // A single thread runs analyses in order, so scaleIndex and detectorTimestamp are only
        // touched there.
        analysisExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                // Keep analysis work from competing with playback.
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }
                }, "galmetor-analysis");
            }
        });
        // Resets per-run state so a restart begins at the base rate with no inherited back-off,
        // yield or teardown flag.
        analysisBusy.set(false);
        converting = false;
        workWriteIndex = 0;
        analysisIntervalMs = BASE_ANALYSIS_INTERVAL_MS;
        lastAnalysisAt = 0L;
        rateHalvings = 0;
        overrunStreak = 0;
        rateFloorLogged = false;
        lastConversionCpuMs = 0L;
        firstInferenceDone = false;
        cameraYielded = false;
        tearingDown = false;

        detector = new FaceDetector(this);
        try {
            detector.init(main);
        } catch (Throwable t) {
            // Detector init failure is permanent for this process through selfDisabled.
            disable("detector init failed: " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return;
        }

        camera = new GalmeTorCamera(this);
        if (!camera.open()) {
            SentryLogcatAdapter.e(TAG, "galmetor: camera unavailable - staying dormant");
            // A camera that will not open leaves the module dormant, not self-disabled, so a later
            // applySettings can try again.
            stop();
            return;
        }
        aiPostHandler.removeCallbacks(runAiPoster);
        aiPostHandler.post(runAiPoster);
    }

    private void teardown() {
        // Must be set before shutdownNow() interrupts the analysis thread, so a failure there is
        // logged as abandonment instead of self-disabling. It is cleared only by the next start().
        tearingDown = true;
        aiPostHandler.removeCallbacks(runAiPoster);
        cameraRetryHandler.removeCallbacks(runCameraRetry);
        cameraYielded = false;
        if (camera != null) {
            camera.close();
            camera = null;
        }
        if (detector != null) {
            detector.close();
            detector = null;
        }
        if (tracker != null) {
            tracker.flush();
            tracker = null;
        }
        if (analysisExecutor != null) {
            // Interrupts a running analysis; queued frames are discarded.
            analysisExecutor.shutdownNow();
            analysisExecutor = null;
        }
        if (faceManager != null) {
            faceManager.closeCoverage();
            faceManager.shutdown();
            faceManager = null;
        }
        if (scaler != null) {
            scaler.release();
            scaler = null;
        }
        analysisBusy.set(false);
        converting = false;
        // Released to free memory; onFrame reallocates them on the next copy.
        workBuffers[0] = null;
        workBuffers[1] = null;
    }

    private void disable(String reason) {
        selfDisabled = true;
        SentryLogcatAdapter.e(TAG, "galmetor: SELF-DISABLED - " + reason);
        stop();
    }

    private void ensureFaceManager() {
        if (faceManager == null) {
            faceManager = new AiFaceManager(GalmeTorDatabase.getDatabase(main).aiFaceDao());
        }
    }

    // --- gates --------------------------------------------------------------

    private boolean isFeatureAvailable() {
        if (Build.VERSION.SDK_INT < MIN_AI_SDK) {
            if (!sdkFloorLogged) {
                sdkFloorLogged = true;
                SentryLogcatAdapter.e(TAG, "galmetor: Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT
                        + ") is below API " + MIN_AI_SDK + " - feature permanently dormant on this device");
            }
            return false;
        }
        if (main.hasCrowd) {
            SentryLogcatAdapter.e(TAG, "galmetor: player is a crowd player - not starting");
            return false;
        }
        if (isCrowdInstalled()) {
            SentryLogcatAdapter.e(TAG, "galmetor: valbetro.crowd is installed - not starting");
            return false;
        }
        if (!isCameraPresent()) {
            SentryLogcatAdapter.e(TAG, "galmetor: no camera on this device - not starting");
            return false;
        }
        if (!hasCameraPermission()) {
            // Log once per process so the dormancy is explainable without
            // spamming the log.
            if (!permissionGateLogged) {
                permissionGateLogged = true;
                SentryLogcatAdapter.e(TAG, "galmetor: CAMERA permission not granted - dormant until it is granted"
                        + " from the hidden settings menu (" + cameraDiagnostics() + ")");
            }
            return false;
        }
        // An input_source page holds the capture device; the feature stays off.
        if (HdmiInCamera.isCaptureDeviceInUse()) {
            SentryLogcatAdapter.e(TAG, "galmetor: an input_source page holds the camera - not starting");
            return false;
        }
        return true;
    }

    private boolean isCrowdInstalled() {
        try {
            // Absence of the package surfaces as an exception, mapped below to not installed.
            main.getPackageManager().getPackageInfo(CROWD_PACKAGE, 0);
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }

    private boolean isCameraPresent() {
        // The probe result is cached for the process; grantCameraFromSettings clears it to force a
        // re-probe.
        if (cameraPresent != null) return cameraPresent;
        boolean present = false;
        try {
            present = main.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_ANY) && Camera.getNumberOfCameras() > 0;
        } catch (Exception ignore) {
        }
        cameraPresent = present;
        return present;
    }

    private boolean hasCameraPermission() {
        return main.checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** True while the camera is demonstrably live: the module runs, the camera
     *  is not yielded and is open, and a frame was analysed recently. */
    public boolean isCameraActive() {
        GalmeTorCamera camera = this.camera;
        if (!running || cameraYielded || camera == null || !camera.isOpen()) return false;
        long last = lastAnalysisAt;
        // lastAnalysisAt is set when a frame is accepted for analysis. Example: at the 532 ms
        // ceiling about nine frames fit into the 5000 ms window.
        return last > 0L && (SystemClock.uptimeMillis() - last) < CAMERA_ACTIVE_WINDOW_MS;
    }

    /** Human-readable description of the state isCameraActive reads, plus
     *  the camera diagnostics. */
    public String cameraStatusDetail() {
        StringBuilder s = new StringBuilder("active ").append(isCameraActive());
        // Reflects the portal flag only, not the forced-on path.
        s.append(", enabled ").append(main.loadedSettings != null && main.loadedSettings.lite_ai_analytics);
        s.append(", running ").append(running);
        s.append(", yielded ").append(cameraYielded);
        GalmeTorCamera camera = this.camera;
        s.append(", open ").append(camera != null && camera.isOpen());
        long last = lastAnalysisAt;
        if (last > 0L) s.append(", last frame ").append(SystemClock.uptimeMillis() - last).append(" ms ago");
        else s.append(", last frame none");
        if (selfDisabled) s.append(", self disabled");
        s.append(", " + cameraDiagnostics());
        return s.toString();
    }

    /** Entry point of the hidden settings menu: re-probes the camera and,
     *  depending on the permission state, applies settings, opens the app's
     *  permission settings or requests the permission. Returns a status text. */
    public String grantCameraFromSettings() {
        if (Build.VERSION.SDK_INT < MIN_AI_SDK) {
            return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ") is below API " + MIN_AI_SDK;
        }
        if (main.hasCrowd || isCrowdInstalled()) {
            return "crowd player - AI analytics not available";
        }
        // Force a fresh hardware probe.
        cameraPresent = null;
        hardwareProbeAt = 0L;
        if (!isCameraPresent()) {
            return "no camera detected - " + cameraDiagnostics();
        }
        if (hasCameraPermission()) {
            permanentlyDenied = false;
            applySettings(main.loadedSettings);
            return "camera access granted - " + cameraDiagnostics();
        }
        if (permanentlyDenied) {
            main.openAppPermissionSettings();
            return "camera access blocked - allow it under Permissions";
        }
        permissionRequested = true;
        SentryLogcatAdapter.e(TAG, "galmetor: requesting CAMERA permission from the hidden settings menu");
        main.requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        return "requesting camera access...";
    }

    private String cameraDiagnostics() {
        StringBuilder s = new StringBuilder("API ").append(Build.VERSION.SDK_INT);
        long now = SystemClock.uptimeMillis();
        // Hardware facts are re-read at most once per HARDWARE_PROBE_TTL_MS; the permission state
        // is read every call.
        if (hardwareProbeAt == 0L || now - hardwareProbeAt > HARDWARE_PROBE_TTL_MS) {
            try {
                probedFeature = main.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
            } catch (Exception e) {
                probedFeature = false;
            }
            try {
                probedCameraCount = Camera.getNumberOfCameras();
            } catch (Exception e) {
                // -1 reports that the camera count could not be read.
                probedCameraCount = -1;
            }
            hardwareProbeAt = now;
        }
        return s.append(", camera.any ").append(probedFeature).append(", cameras ").append(probedCameraCount)
                .append(", permission ").append(hasCameraPermission() ? "granted" : "denied").toString();
    }

    /** How long after the last analysed frame the camera still reads as active. */
    private static final long CAMERA_ACTIVE_WINDOW_MS = 5000L;

    /** Fills faces count, dwell and attention into each stat whose
     *  [view, exit] span is wholly covered by camera coverage, from the
     *  stored tracks that overlap it. */
    public void aggregateInto(List<MediaStat> stats) {
        // Returning early leaves every stat's figures untouched.
        if (stats == null || stats.isEmpty() || Build.VERSION.SDK_INT < MIN_AI_SDK) return;
        // Without the file, no rows are filled for this batch.
        if (!main.getDatabasePath("galmetor_db").exists()) return; // never create the DB here
        // If no row has a valid span, lo stays MAX_VALUE and hi stays MIN_VALUE, and the check
        // below returns.
        long lo = Long.MAX_VALUE, hi = Long.MIN_VALUE;
        for (int i = 0; i < stats.size(); i++) {
            MediaStat s = stats.get(i);
            if (s.getView_timestamp() > 0 && s.getExit_timestamp() > s.getView_timestamp()) {
                lo = Math.min(lo, s.getView_timestamp());
                hi = Math.max(hi, s.getExit_timestamp());
            }
        }
        if (lo >= hi) return; // nothing attributable in this batch
        List<AiCoverage> cov;
        List<AiFace> faces;
        try {
            AiFaceDao dao = GalmeTorDatabase.getDatabase(main).aiFaceDao();
            cov = dao.getCoverageOverlapping(lo, hi);
            faces = dao.getOverlapping(lo, hi);
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "galmetor: proof-of-play aggregation read failed: " + e.getMessage());
            return;
        }
        List<long[]> iv = new ArrayList<long[]>();
        if (cov != null) {
            for (int i = 0; i < cov.size(); i++) iv.add(new long[]{cov.get(i).startMs, cov.get(i).endMs});
        }
        // The open coverage segment counts up to now only while the camera is
        // live and the segment was extended recently.
        AiFaceManager fm = faceManager;
        // Holds {start, end} of the not-yet-closed coverage segment, or null when there is none.
        long[] openCov = fm != null ? fm.getLiveCoverage() : null;
        if (openCov != null) {
            long now = System.currentTimeMillis();
            // The open segment is stretched to now only while running, not yielded and extended
            // within the last COVERAGE_LIVE_SLACK_MS. Example: end 3000 ms ago becomes now; end
            // 12000 ms ago stays as stored.
            boolean liveNow = running && !cameraYielded && now - openCov[1] <= COVERAGE_LIVE_SLACK_MS;
            iv.add(new long[]{openCov[0], liveNow ? Math.max(now, openCov[1]) : openCov[1]});
        }
        List<long[]> merged = mergeIntervals(iv);
        if (merged.isEmpty()) return;
        int covered = 0;
        for (int i = 0; i < stats.size(); i++) {
            MediaStat s = stats.get(i);
            long v = s.getView_timestamp();
            long e = s.getExit_timestamp();
            // Only rows whose whole span the camera was watching get figures.
            if (v <= 0 || e <= v || !isFullyCovered(merged, v, e)) continue;
            int count = 0;
            long dwellMs = 0;
            double attnMs = 0;
            for (int k = 0; k < faces.size(); k++) {
                AiFace f = faces.get(k);
                // Relies on getOverlapping returning rows by ascending entryTime; later rows
                // cannot overlap [v, e].
                if (f.entryTime >= e) break; // entries sorted ascending
                // Clips each track to the stat's span; dwell counts only the overlapping part.
                long os = Math.max(f.entryTime, v), oe = Math.min(f.exitTime, e);
                if (oe > os) {
                    long overlap = oe - os;
                    count++;
                    dwellMs += overlap;
                    long dur = f.exitTime - f.entryTime;
                    // Attention is credited in proportion to the overlap.
                    if (dur > 0) attnMs += f.attentionSecs * 1000.0 * overlap / dur;
                }
            }
            s.setFaces_count(count);
            // Rounded to the nearest second: 1499 ms gives 1, 1500 ms gives 2.
            s.setDwell_secs((int) Math.round(dwellMs / 1000.0));
            s.setAttention_secs((int) Math.round(attnMs / 1000.0));
            covered++;
        }
        SentryLogcatAdapter.e(TAG, "galmetor: proof of play - " + covered + "/" + stats.size() + " rows covered, "
                + faces.size() + " tracks in range");
    }

    /** Sort by start and merge overlapping [start, end] intervals; intervals
     *  with end < start are dropped. */
    private static List<long[]> mergeIntervals(List<long[]> iv) {
        Collections.sort(iv, new Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                // Compared without subtraction so large long timestamps cannot overflow the
                // result.
                return a[0] < b[0] ? -1 : (a[0] == b[0] ? 0 : 1);
            }
        });
        List<long[]> out = new ArrayList<long[]>();
        for (int i = 0; i < iv.size(); i++) {
            long[] cur = iv.get(i);
            // Reversed intervals are skipped rather than merged.
            if (cur[1] < cur[0]) continue;
            long[] last = out.isEmpty() ? null : out.get(out.size() - 1);
            // Touching intervals also merge: [0,100] and [100,200] become [0,200], so a span
            // across the seam counts as covered.
            if (last != null && cur[0] <= last[1]) {
                if (cur[1] > last[1]) last[1] = cur[1];
            } else {
                out.add(new long[]{cur[0], cur[1]});
            }
        }
        return out;
    }

    /** Fully covered = a single merged interval contains [entry, exit]. */
    private static boolean isFullyCovered(List<long[]> merged, long entry, long exit) {
        for (int i = 0; i < merged.size(); i++) {
            long[] g = merged.get(i);
            // merged is sorted and disjoint. Once an interval starts after entry, no later one can
            // contain the span. Example: merged [0,100],[150,300] and span [120,200] gives false
            // at the second interval.
            if (g[0] > entry) return false;
            if (g[1] >= exit) return true;
        }
        return false;
    }

    // --- frame -> analysis (double buffer) ----------------------------------

    @Override
    public void onFrame(byte[] nv21, int width, int height) {
        // analysisExecutor is null before start() and after teardown, so frames arriving then are
        // ignored.
        if (!running || cameraYielded || analysisExecutor == null) return;
        long now = SystemClock.uptimeMillis();
        if (analysisBusy.get()) {
            // The slot is forced free only when the detector has been silent for over
            // STALL_TIMEOUT_MS and no conversion is running. A slow conversion keeps the slot, so
            // two analyses never read the same work buffer.
            if (now - analysisStartedAt > STALL_TIMEOUT_MS && !converting) {
                SentryLogcatAdapter.e(TAG, "galmetor: detector callback stalled - releasing the in-flight slot");
                analysisBusy.set(false);
            } else {
                return;
            }
        }
        if (now - lastAnalysisAt < analysisIntervalMs) return;
        // The get() above is only a cheap pre-check. This compare-and-set ensures one frame at a
        // time goes into flight, even if callbacks overlap.
        if (!analysisBusy.compareAndSet(false, true)) return;
        lastAnalysisAt = now;
        analysisStartedAt = now;
        // Copy the frame so analysis runs on its own buffer.
        final int slot = workWriteIndex;
        try {
            // Reallocates only when the frame size changes; otherwise the slot's buffer is reused.
            if (workBuffers[slot] == null || workBuffers[slot].length != nv21.length) {
                workBuffers[slot] = new byte[nv21.length];
            }
            System.arraycopy(nv21, 0, workBuffers[slot], 0, nv21.length);
            workWidths[slot] = width;
            workHeights[slot] = height;
        } catch (OutOfMemoryError oom) {
            // Releases the slot before disable so no state is left claimed.
            analysisBusy.set(false);
            disable("OOM allocating the frame buffer");
            return;
        }
        // Alternates the copy target 0, 1, 0, ... so a frame accepted after a stall release is
        // written to the other slot, not over the buffer the stalled analysis may still be
        // reading.
        workWriteIndex = 1 - slot;
        analysisExecutor.execute(new Runnable() {
            @Override
            public void run() {
                analyseFrame(slot);
            }
        });
    }

    @Override
    public void onCameraError(int error) {
        SentryLogcatAdapter.e(TAG, "galmetor: camera error " + error + " - tearing down");
        stop();
    }

    // --- inference (analysis executor) --------------------------------------

    private void analyseFrame(int slot) {
        FaceDetector detector = this.detector;
        if (!running || scaler == null || detector == null || !detector.isReady()) {
            analysisBusy.set(false);
            return;
        }
        try {
            int scale = scaleIndex;
            // Alternates the scaler index 0, 1, 0, 1 across successive frames.
            scaleIndex = (scale + 1) % 2;
            // Thread CPU time, which the back-off log reports next to the wall time.
            long t0 = SystemClock.currentThreadTimeMillis();
            Bitmap scaled;
            // Lets onFrame tell a slow conversion apart from a stalled detector.
            converting = true;
            try {
                scaled = scaler.scale(workBuffers[slot], workWidths[slot], workHeights[slot], scale);
            } finally {
                converting = false;
            }
            lastConversionCpuMs = SystemClock.currentThreadTimeMillis() - t0;
            FrameScaler.Mapping map = scaler.lastMapping();
            pendingCropLeft = map.cropLeft;
            pendingCropTop = map.cropTop;
            pendingScaleX = map.scaleX;
            pendingScaleY = map.scaleY;
            // Strictly increasing per module instance, since neither field is reset in start(). A
            // callback is matched to its frame by this number, so it must be published before
            // detect() is called.
            pendingTimestamp = detectorTimestamp = detectorTimestamp + 1;
            // Asynchronous: results arrive via onDetections / onDetectorError.
            this.detector.detect(scaled, detectorTimestamp);
            firstInferenceDone = true;
        } catch (Throwable t) {
            // The callback owns the release on success; on failure release here.
            analysisBusy.set(false);
            if (tearingDown) {
                SentryLogcatAdapter.e(TAG, "galmetor: frame abandoned during teardown ("
                        + t.getClass().getSimpleName() + ") - not a self-disable");
                return;
            }
            // Posted so selfDisabled is set and teardown starts from the UI thread.
            disableOnUiThread((firstInferenceDone ? "inference" : "first inference")
                    + " failed: " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    // --- detection callback -------------------------------------------------

    @Override
    public void onDetections(List<RectF> boxes, long timestampMs) {
        // Wall time since the frame was accepted in onFrame, so it covers the copy wait,
        // conversion and detection.
        long processStart = SystemClock.uptimeMillis() - analysisStartedAt;
        // Drop results that do not belong to the frame currently in flight.
        if (timestampMs != pendingTimestamp) {
            SentryLogcatAdapter.e(TAG, "galmetor: dropping stale detection result " + timestampMs);
            return;
        }
        try {
            if (running && tracker != null) {
                List<FaceTracker.Observation> obs = new ArrayList<FaceTracker.Observation>();
                for (int i = 0; i < boxes.size(); i++) {
                    RectF b = boxes.get(i);
                    // Back-scale from the scaled frame to the source frame.
                    float left = pendingCropLeft + b.left * pendingScaleX;
                    float top = pendingCropTop + b.top * pendingScaleY;
                    float right = pendingCropLeft + b.right * pendingScaleX;
                    float bottom = pendingCropTop + b.bottom * pendingScaleY;
                    float w = Math.abs(right - left);
                    float h = Math.abs(bottom - top);
                    // Each face becomes its centre plus the larger side of its box as its size.
                    obs.add(new FaceTracker.Observation((left + right) / 2f, (top + bottom) / 2f, Math.max(w, h)));
                }
                long now = System.currentTimeMillis();
                tracker.update(obs, now);
                // Camera is live this tick: extend open coverage, rate-limited
                // to the beat.
                AiFaceManager fm = faceManager;
                // At most one heartbeat per COVERAGE_BEAT_MS. lastCoverageBeat starts at 0, so the
                // first result beats at once.
                if (fm != null && now - lastCoverageBeat >= COVERAGE_BEAT_MS) {
                    lastCoverageBeat = now;
                    fm.coverageHeartbeat(now);
                }
            }
        } finally {
            analysisBusy.set(false);
        }
        // Only matching results reach the back-off, so detector errors and stale results never
        // slow the rate.
        recordAnalysisTime(processStart);
    }

    @Override
    public void onDetectorError(RuntimeException e) {
        // Release the in-flight slot; the frame is dropped. A failing detector disables the
        // feature, as a failing detect() call does, unless the module is tearing down.
        analysisBusy.set(false);
        if (!tearingDown) {
            disableOnUiThread("inference failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /** Sustained-overrun back-off on wall time - rate only, never a disable. */
    private void recordAnalysisTime(long workMs) {
        // Compared against the current interval, so after a back-off a frame must exceed the
        // longer interval to count as an overrun.
        if (workMs <= analysisIntervalMs) {
            overrunStreak = 0;
            return;
        }
        // Needs ten overruns in a row; a single result within budget resets the streak at the
        // check above.
        if (++overrunStreak < OVERRUN_STREAK) return;
        overrunStreak = 0;
        if (rateHalvings < MAX_RATE_HALVINGS) {
            // Interval doubles from the base per level: 133 << 1 = 266 ms, then 133 << 2 = 532 ms,
            // which is the ceiling with MAX_RATE_HALVINGS = 2.
            analysisIntervalMs = BASE_ANALYSIS_INTERVAL_MS << (++rateHalvings);
            SentryLogcatAdapter.e(TAG, "galmetor: sustained overrun (" + workMs + "ms wall, " + lastConversionCpuMs
                    + "ms convert cpu) - analysis interval now " + analysisIntervalMs + "ms");
        } else if (!rateFloorLogged) {
            rateFloorLogged = true;
            SentryLogcatAdapter.e(TAG, "galmetor: at the lowest analysis rate (" + analysisIntervalMs + "ms) and still overrunning ("
                    + workMs + "ms wall, " + lastConversionCpuMs + "ms convert cpu) - staying here, feature keeps running");
        }
    }

    private void disableOnUiThread(final String reason) {
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disable(reason);
            }
        });
    }

    // --- track -> row -> delivery -------------------------------------------

    /** Tracker emission -> a stored row, inserted for later posting. */
    @Override
    public void onTrackEnded(TrackedFace track) {
        AiFace f = new AiFace();
        f.personID = track.personID;
        f.entryTime = track.entryTime;
        f.exitTime = track.lastSeen;
        // Dwell is stored in seconds; entryTime and exitTime keep the millisecond values that
        // aggregateInto uses.
        f.dwellTime = (track.lastSeen - track.entryTime) / 1000;
        f.attentionSecs = track.attentionMs / 1000;
        f.trackingLost = true; // a track that ended is a tracking loss
        // Empty when the player has no id yet.
        f.playerDSID = playerDsId();
        SentryLogcatAdapter.e(TAG, "galmetor: visitor " + f.personID + " dwell=" + f.dwellTime
                + "s attention=" + f.attentionSecs + "s");
        AiFaceManager fm = faceManager;
        if (fm != null) fm.insert(f);
    }

    private String playerDsId() {
        return (main.player != null && main.player.id != null) ? main.player.id : "";
    }

    /** Periodic drain: purges rows past the retention window, then posts the
     *  pending batch if the WebView is ready. */
    private void postCycle() {
        // faceManager is null after teardown, so a cycle running late does nothing.
        if (!running || faceManager == null) return;
        faceManager.purgeAndGetBatch(PURGE_HOURS, POST_BATCH_LIMIT, new AiFaceManager.BatchCallback() {
            @Override
            public void onBatch(List<AiFace> batch) {
                if (batch == null || batch.isEmpty()) return;
                // These rows are not marked sent, so the next cycle fetches them again.
                if (!main.isWebViewReady()) {
                    SentryLogcatAdapter.e(TAG, "galmetor: webview not ready - " + batch.size() + " rows held for the next cycle");
                    return;
                }
                sendBatch(batch);
            }
        });
    }

    /** Posts the rows one at a time through the WebView, POST_SPACING_MS
     *  apart, marking each as sent. */
    private void sendBatch(final List<AiFace> batch) {
        // Runs on its own thread because of the sleeps. A full 200-row batch takes about 40 s at
        // 200 ms spacing, well inside the 300 s cycle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SentryLogcatAdapter.e(TAG, "galmetor: sending " + batch.size() + " rows");
                for (int i = 0; i < batch.size(); i++) {
                    // Stops early when the module stops or the WebView goes away; unmarked rows
                    // stay pending for a later cycle.
                    if (!running || !main.isWebViewReady()) break;
                    final AiFace row = batch.get(i);
                    final String json = escapeForJs(gson.toJson(row));
                    main.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The typeof guard keeps a page without postAIData from raising a
                            // ReferenceError.
                            main.evaluateJS("if (typeof postAIData === 'function') postAIData('" + json + "');");
                        }
                    });
                    AiFaceManager fm = faceManager;
                    // Marked right after the JS call is queued on the UI thread, before it has
                    // run.
                    if (fm != null) fm.markSent(row.id, System.currentTimeMillis());
                    try {
                        Thread.sleep(POST_SPACING_MS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }).start();
    }

    /** Escapes a string for use inside a single-quoted JS string literal. */
    private String escapeForJs(String s) {
        if (s == null) return "";
        // Backslashes are doubled first so the backslash added before each quote is not doubled
        // again. Example: a'b becomes a\'b.
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    private boolean isForcedOnForBringUp() {
        return false;
    }
}
