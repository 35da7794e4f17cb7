package galmetor;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * The audience camera (the set's first capture device) delivering NV21 preview frames to a
 * FrameListener. Frames are drawn into an off-screen texture; nothing is shown.
 */
@SuppressWarnings("deprecation")
public class GalmeTorCamera implements Camera.PreviewCallback, Camera.ErrorCallback {
    private static final String TAG = "xxxeasysignage";
    private static final int WANTED_WIDTH = 640;

    public interface FrameListener {
        void onFrame(byte[] nv21, int width, int height);

        void onCameraError(int error);
    }

    private final FrameListener listener;
    Camera camera;
    private SurfaceTexture texture;
    private int width;
    private int height;

    public GalmeTorCamera(FrameListener listener) {
        this.listener = listener;
    }

    /** Opens the camera and starts its preview; false when it can't be had. */
    public synchronized boolean open() {
        if (camera != null) {
            return true;
        }
        try {
            camera = Camera.open(0);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            Camera.Size best = parameters.getPreviewSize();
            if (parameters.getSupportedPreviewSizes() != null) {
                for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                    if (best == null || Math.abs(size.width - WANTED_WIDTH) < Math.abs(best.width - WANTED_WIDTH)) {
                        best = size;
                    }
                }
            }
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
            width = best.width;
            height = best.height;
            texture = new SurfaceTexture(0);
            camera.setPreviewTexture(texture);
            camera.setErrorCallback(this);
            camera.setPreviewCallback(this);
            camera.startPreview();
            return true;
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "galmetor: camera open failed: " + e.getMessage());
            close();
            return false;
        }
    }

    public synchronized void close() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera source) {
        if (data != null) {
            listener.onFrame(data, width, height);
        }
    }

    @Override
    public void onError(int error, Camera source) {
        listener.onCameraError(error);
    }
}
