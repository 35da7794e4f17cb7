package galmetor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import engine.FaceDetectionEngine;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds faces in bitmaps on its own thread; each result comes back with the timestamp it was
 * asked with.
 */
public class FaceDetector {
    public interface DetectionListener {
        void onDetections(List<RectF> boxes, long timestampMs);

        void onDetectorError(RuntimeException e);
    }

    private final DetectionListener listener;
    private volatile FaceDetectionEngine engine;
    private ExecutorService executor;

    public FaceDetector(DetectionListener listener) {
        this.listener = listener;
    }

    public void init(Context context) {
        engine = FaceDetectionEngine.load(context);
        executor = Executors.newSingleThreadExecutor();
    }

    public boolean isReady() {
        return engine != null;
    }

    public void detect(final Bitmap bitmap, final long timestampMs) {
        final FaceDetectionEngine current = engine;
        if (current == null) {
            throw new IllegalStateException("detector not initialised");
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<RectF> boxes;
                try {
                    boxes = current.detect(bitmap);
                } catch (RuntimeException e) {
                    listener.onDetectorError(e);
                    return;
                }
                listener.onDetections(boxes, timestampMs);
            }
        });
    }

    public void close() {
        FaceDetectionEngine current = engine;
        engine = null;
        if (executor != null) {
            executor.shutdownNow();
        }
        if (current != null) {
            current.close();
        }
    }
}
