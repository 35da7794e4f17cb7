/*
 * Drives the audience module through the real activity under Robolectric. Static state is reset, a
 * shadow camera is granted, and synthetic NV21 frames are fed through the preview callback; the
 * stored rows are then checked through the DAO. Most tests share one flow: `startWithAVisitor`
 * turns analytics on, shows a face for ten frames, then shows empty frames until the tracker gives
 * up. That should close the visitor into exactly one row. Database reads go through `offMain`, and
 * the fixed sleeps give the module's background work time to finish between frames and before
 * asserts.
 */
package galmetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import hdmi.HdmiInCamera;
import objects.Player;
import roomdb.MediaStat;
import valbetro.easysignage.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AudienceAnalyticsTest {
    private MainActivity main;
    private GalmeTorModule module;
    private AiFaceDao dao;

    @Before
    public void setUp() {
        // Clearing the cached database and the HDMI-in flag stops one test's database rows and
        // camera owner from carrying into the next.
        ReflectionHelpers.setStaticField(GalmeTorDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(HdmiInCamera.class, "inUse", false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.player = new Player();
        main.player.registered = true;
        main.player.id = "P-7";
        // The module, and later its camera and frame size, are reached by reflection because the
        // tests need fields the activity does not expose.
        module = ReflectionHelpers.getField(main, "galmeTorModule");
        dao = GalmeTorDatabase.getDatabase(main).aiFaceDao();
        main.loadedSettings.lite_ai_analytics = true;
    }

    private void giveCamera() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** The column the visitor's face starts at; -1 for a third of the width. */
    private int faceLeft = -1;

    /** An NV21 frame, grey, with a skin-toned face where asked. */
    private byte[] frame(int width, int height, boolean face) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        // With `faceLeft` at -1 the face starts a third of the way across; the edge test sets it
        // to 20 so the face sits near the left border.
        int left = faceLeft < 0 ? width / 3 : faceLeft;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The face block is a fifth of the width wide and a third of the height tall,
                // starting a quarter of the way down.
                boolean skin = face && x >= left && x < left + width / 5 && y >= height / 4 && y < height / 4 + height / 3;
                // Luma is 184 inside the face against a flat 100 for the background.
                nv21[y * width + x] = (byte) (skin ? 184 : 100);
                // NV21 keeps interleaved V,U byte pairs after the Y plane, one pair per 2x2 pixel
                // block. `y/2` picks the chroma row, and `x & ~1` rounds down to an even column,
                // so both pixels of a pair write the same bytes. For example, on a 640-wide frame
                // pixel (5,3) maps to `w*h + 640 + 4`.
                int vu = width * height + (y / 2) * width + (x & ~1);
                // V 157 and U 103 give the skin tone; 128 in both is neutral grey.
                nv21[vu] = (byte) (skin ? 157 : 128);
                nv21[vu + 1] = (byte) (skin ? 103 : 128);
            }
        }
        return nv21;
    }

    /** Hands the camera frames the way it would deliver them, waiting for each analysis. */
    private void show(boolean face, int frames) throws Exception {
        GalmeTorCamera camera = ReflectionHelpers.getField(module, "camera");
        int width = ReflectionHelpers.getField(camera, "width");
        int height = ReflectionHelpers.getField(camera, "height");
        byte[] nv21 = frame(width, height, face);
        for (int i = 0; i < frames; i++) {
            // The simulated clock moves 200 ms per frame, so ten face frames span about two
            // seconds of device time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            shadowOf(camera.camera).invokePreviewCallback(nv21);
            // Each wait after a hand-off lets the analysis run before the next frame arrives; face
            // frames get the longer wait.
            Thread.sleep(face ? 150 : 20);
        }
        Thread.sleep(200);
    }

    private void startWithAVisitor() throws Exception {
        giveCamera();
        module.applySettings(main.loadedSettings);
        shadowOf(Looper.getMainLooper()).idle();
        show(true, 10);
        // `FaceTracker.MAX_MISSED + 1` empty frames take the tracker past its missed-frame limit,
        // which ends the visitor and writes the row.
        show(false, FaceTracker.MAX_MISSED + 1);
    }

    @Test
    public void aVisitorBecomesOneRowWithDwellAndAttention() throws Exception {
        startWithAVisitor();
        List<AiFace> rows = offMain(() -> dao.getBatch(10));
        assertEquals(1, rows.size());
        AiFace visitor = rows.get(0);
        assertTrue(visitor.exitTime > visitor.entryTime);
        assertTrue(visitor.dwellTime >= 1);
        assertTrue(visitor.attentionSecs >= 1);
        assertEquals("P-7", visitor.playerDSID);
        assertEquals(1, (int) offMain(() -> dao.getCoverageOverlapping(0, Long.MAX_VALUE).size()));
        assertTrue(module.isCameraActive());
        assertTrue(module.cameraStatusDetail().startsWith("active true, enabled true, running true"));

        // proof-of-play rows inside the covered time get the audience figures
        MediaStat stat = new MediaStat("m", "M", "", "image", visitor.entryTime, 5, "P", "P", 1, 0, 0, false);
        stat.setExit_timestamp(visitor.exitTime);
        MediaStat outside = new MediaStat("m", "M", "", "image", visitor.entryTime - 60_000, 5, "P", "P", 1, 0, 0, false);
        outside.setExit_timestamp(visitor.entryTime - 50_000);
        offMain(() -> {
            main.addAudienceToProofOfPlay(Arrays.asList(stat, outside));
            return null;
        });
        assertEquals(1, (int) stat.getFaces_count());
        // Dwell copied onto the stat may differ from the row's dwell by up to one second.
        assertEquals(visitor.dwellTime, (long) stat.getDwell_secs(), 1);
        assertEquals(null, outside.getFaces_count());

        // Switching the setting off and reapplying it must release the camera.
        main.loadedSettings.lite_ai_analytics = false;
        module.applySettings(main.loadedSettings);
        assertFalse(module.isCameraActive());
    }

    @Test
    public void aVisitorStandingAtTheEdgeGetsAttentionToo() throws Exception {
        faceLeft = 20;
        startWithAVisitor();
        AiFace visitor = offMain(() -> dao.getBatch(10)).get(0);
        assertTrue(visitor.dwellTime >= 1);
        // At the frame edge, attention must still equal the full dwell.
        assertEquals(visitor.dwellTime, visitor.attentionSecs);
    }

    @Test
    public void storedRowsArePostedToThePageAndMarkedSent() throws Exception {
        startWithAVisitor();
        // Idling the main looper for five minutes runs the periodic upload. The sleep lets the
        // background read finish, and the second idle runs the script call it posts back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(main.webView).getLastEvaluatedJavascript();
        // Rows reach the page as JSON passed to `postAIData`, guarded by a `typeof` check so a
        // page without that function ignores it.
        assertTrue(js, js.startsWith("if (typeof postAIData === 'function') postAIData('{"));
        assertTrue(js.contains("\"playerDSID\":\"P-7\""));
        Thread.sleep(200);
        // The extra sleep lets `markSent` land before the row is read back.
        assertTrue(offMain(() -> dao.getBatch(1)).get(0).lastSentAt > 0);
    }

    @Test
    public void unpairingWipesTheRowsAndStops() throws Exception {
        startWithAVisitor();
        module.onUnpaired();
        Thread.sleep(200);
        assertEquals(0, (int) offMain(() -> dao.count()));
        assertFalse(module.isCameraActive());
    }

    @Test
    public void cameraIsHandedToHdmiInAndTakenBack() throws Exception {
        giveCamera();
        module.applySettings(main.loadedSettings);
        shadowOf(Looper.getMainLooper()).idle();
        show(true, 3);
        // Yielding closes the camera at once, yet the face seen in the three frames is still
        // stored as one row.
        module.yieldCamera();
        GalmeTorCamera camera = ReflectionHelpers.getField(module, "camera");
        assertFalse(camera.isOpen());
        Thread.sleep(200);
        assertEquals(1, (int) offMain(() -> dao.count()));

        // While the HDMI-in flag is set, 31 s of idling leaves the camera closed. After the flag
        // is cleared, the next 31 s reopen it, so the module retries within that time.
        ReflectionHelpers.setStaticField(HdmiInCamera.class, "inUse", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(camera.isOpen());
        ReflectionHelpers.setStaticField(HdmiInCamera.class, "inUse", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(camera.isOpen());
    }

    @Test
    public void hiddenSettingsAskForTheCamera() throws Exception {
        // No camera info is registered yet, so the request reports that no camera is detected.
        assertTrue(module.grantCameraFromSettings().startsWith("no camera detected - "));

        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        assertEquals("requesting camera access...", module.grantCameraFromSettings());
        assertEquals(GalmeTorModule.PERMISSION_REQUEST_CODE, shadowOf(main).getLastRequestedPermission().requestCode);

        // The permission result is delivered through the activity with request code 201.
        main.onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial the call cannot prompt again, so it opens this app's details page in
        // system settings.
        assertEquals("camera access blocked - allow it under Permissions", module.grantCameraFromSettings());
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once permission is granted, idling the looper lets the module create its camera.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ReflectionHelpers.getField(module, "camera"));
        assertTrue(module.grantCameraFromSettings().startsWith("camera access granted - "));
    }
}
