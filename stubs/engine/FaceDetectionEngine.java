/*
 * Marks each whole 4x4 cell as skin when at least half its 16 pixels pass isSkin, floods
 * 4-connected skin cells into regions, and keeps a region's box when it has four or more cells and
 * a height-to-width ratio of 0.6 to 2; leftover edge pixels are never examined, and detect throws
 * after close.
 */
package engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the face-detection inference engine and its model, which can't be had here. It
 * looks for faces the simple way: skin-toned blobs (YCbCr skin rule on 4x4-pixel cells, joined
 * into connected regions) of a face's proportions.
 */
public class FaceDetectionEngine {
    private static final int CELL = 4;
    private static final int MIN_CELLS = 4;

    private volatile boolean closed;

    public static FaceDetectionEngine load(Context context) {
        return new FaceDetectionEngine();
    }

    /** The face boxes in the bitmap's pixels. */
    public List<RectF> detect(Bitmap bitmap) {
        if (closed) {
            throw new IllegalStateException("engine closed");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int cols = width / CELL;
        int rows = height / CELL;
        boolean[] skin = new boolean[cols * rows];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int count = 0;
                for (int y = r * CELL; y < (r + 1) * CELL; y++) {
                    for (int x = c * CELL; x < (c + 1) * CELL; x++) {
                        if (isSkin(pixels[y * width + x])) {
                            count++;
                        }
                    }
                }
                skin[r * cols + c] = count * 2 >= CELL * CELL;
            }
        }
        List<RectF> faces = new ArrayList<>();
        boolean[] seen = new boolean[skin.length];
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || seen[start]) {
                continue;
            }
            int minC = cols, minR = rows, maxC = -1, maxR = -1, cells = 0;
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(start);
            seen[start] = true;
            while (!queue.isEmpty()) {
                int cell = queue.poll();
                int r = cell / cols, c = cell % cols;
                cells++;
                minC = Math.min(minC, c);
                maxC = Math.max(maxC, c);
                minR = Math.min(minR, r);
                maxR = Math.max(maxR, r);
                int[] next = {c > 0 ? cell - 1 : -1, c < cols - 1 ? cell + 1 : -1, r > 0 ? cell - cols : -1, r < rows - 1 ? cell + cols : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n] && !seen[n]) {
                        seen[n] = true;
                        queue.add(n);
                    }
                }
            }
            float boxWidth = (maxC - minC + 1) * CELL;
            float boxHeight = (maxR - minR + 1) * CELL;
            float ratio = boxHeight / boxWidth;
            if (cells >= MIN_CELLS && ratio >= 0.6f && ratio <= 2.0f) {
                faces.add(new RectF(minC * CELL, minR * CELL, minC * CELL + boxWidth, minR * CELL + boxHeight));
            }
        }
        return faces;
    }

    /** The usual YCbCr skin range: Cb 77..127, Cr 133..173. */
    private static boolean isSkin(int argb) {
        int r = argb >> 16 & 0xff, g = argb >> 8 & 0xff, b = argb & 0xff;
        double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
        double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    public void close() {
        closed = true;
    }
}
