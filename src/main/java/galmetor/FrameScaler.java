package galmetor;

import android.graphics.Bitmap;

/**
 * Turns an NV21 camera frame into a small RGB bitmap for the detector. Scale index 0 takes the
 * whole frame, index 1 its centre half (more detail for faces further away); lastMapping() maps
 * the bitmap's coordinates back into the frame.
 */
public class FrameScaler {
    private static final int OUT_WIDTH = 320;

    /** frame x = cropLeft + bitmap x * scaleX, and likewise for y. */
    public static class Mapping {
        public int cropLeft;
        public int cropTop;
        public float scaleX;
        public float scaleY;
    }

    private Mapping mapping = new Mapping();
    private Bitmap bitmap;
    private int[] pixels;

    public Bitmap scale(byte[] nv21, int width, int height, int scaleIndex) {
        int cropWidth = scaleIndex == 0 ? width : width / 2;
        int cropHeight = scaleIndex == 0 ? height : height / 2;
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        int outWidth = Math.min(OUT_WIDTH, cropWidth);
        int outHeight = Math.max(1, cropHeight * outWidth / cropWidth);
        float scaleX = cropWidth / (float) outWidth;
        float scaleY = cropHeight / (float) outHeight;
        if (pixels == null || pixels.length != outWidth * outHeight) {
            pixels = new int[outWidth * outHeight];
        }
        for (int y = 0; y < outHeight; y++) {
            int sy = top + (int) (y * scaleY);
            for (int x = 0; x < outWidth; x++) {
                int sx = left + (int) (x * scaleX);
                int luma = nv21[sy * width + sx] & 0xff;
                int vu = width * height + (sy / 2) * width + (sx & ~1);
                int v = (nv21[vu] & 0xff) - 128;
                int u = (nv21[vu + 1] & 0xff) - 128;
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344f * u - 0.714f * v);
                int b = clamp(luma + 1.772f * u);
                pixels[y * outWidth + x] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        if (bitmap == null || bitmap.getWidth() != outWidth || bitmap.getHeight() != outHeight) {
            release();
            bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }
        bitmap.setPixels(pixels, 0, outWidth, 0, 0, outWidth, outHeight);
        Mapping next = new Mapping();
        next.cropLeft = left;
        next.cropTop = top;
        next.scaleX = scaleX;
        next.scaleY = scaleY;
        mapping = next;
        return bitmap;
    }

    private static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }

    public Mapping lastMapping() {
        return mapping;
    }

    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
