package hdmi;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Shows the HDMI input, which the set offers as its last capture device, on a TextureView. "No
 * signal" shows when the set has no capture device or it can't be opened; once it is open the
 * preview shows, whether or not a source is plugged in. Only one user at a time holds the device.
 */
@SuppressWarnings("deprecation")
public class HdmiInCamera implements TextureView.SurfaceTextureListener {
    private static final String TAG = "HdmiInCamera";
    private static volatile boolean inUse;

    private final Context context;
    private final TextureView view;
    private final TextView noSignal;
    private final Handler handler;
    private Camera camera;

    public HdmiInCamera(Context context, TextureView view, TextView noSignal, Handler handler) {
        this.context = context;
        this.view = view;
        this.noSignal = noSignal;
        this.handler = handler;
    }

    /** True while a page shows the HDMI input. */
    public static boolean isCaptureDeviceInUse() {
        return inUse;
    }

    public void init() {
        try {
            int count = Camera.getNumberOfCameras();
            if (count == 0) {
                throw new RuntimeException("no capture device");
            }
            camera = Camera.open(count - 1);
            inUse = true;
            noSignal.setVisibility(View.GONE);
            if (view.isAvailable()) {
                onSurfaceTextureAvailable(view.getSurfaceTexture(), view.getWidth(), view.getHeight());
            }
            view.setSurfaceTextureListener(this);
        } catch (RuntimeException e) {
            SentryLogcatAdapter.e(TAG, "HDMI input unavailable", e);
            release();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    noSignal.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /** Routes the HDMI input's sound to the speakers, or stops it. */
    public void EnableHDMIInAudio(boolean enabled) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setParameters("hdmi_in_audio=" + (enabled ? "on" : "off") + ";");
    }

    public void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        view.setSurfaceTextureListener(null);
        inUse = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "HDMI preview failed", e);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
