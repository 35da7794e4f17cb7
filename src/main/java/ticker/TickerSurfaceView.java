/*
 * The constructor reads the text, speed and colours once from the TickerLayout, chosen by its
 * mediaType, and measures the text. Attaching places the text just outside the edge it enters from
 * and starts the frame Runnable, which calls step and reposts itself every FRAME_MS. step moves
 * the offset and wraps it, and onDraw paints the background and the text at that offset. Detaching
 * removes the Runnable, which is the only thing that stops the loop.
 */
package ticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceView;

import java.util.List;

/**
 * The moving text of a ticker band: the feed's items or the account's tweets, in the band's font
 * colour on its background colour, moved speed pixels a frame, right to left for direction "0"
 * and left to right for "1".
 */
public class TickerSurfaceView extends SurfaceView {
    private static final String SEPARATOR = "     \u2022     ";
    /**
     * About 60 frames a second. With speed 5 the text moves at most about 312 pixels a second, and
     * less when frames run late.
     */
    private static final long FRAME_MS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int background;
    private final String text;
    private final float textWidth;
    private final int speed;
    private final boolean leftToRight;
    /**
     * The x position of the text's left edge, in view pixels.
     */
    private float offset;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            step();
            postDelayed(this, FRAME_MS);
        }
    };

    public TickerSurfaceView(TickerLayout layout) {
        super(layout.getContext());
        // SurfaceView skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
        if ("twitter_ticker".equals(layout.mediaType)) {
            text = join(layout.twitter == null ? null : layout.twitter.tweets);
            speed = layout.twitter == null ? 5 : layout.twitter.speed;
            paint.setColor(layout.getTwitterTickerFontColor());
            background = layout.getTwitterTickerBGColor();
        } else {
            text = join(layout.feed == null ? null : layout.feed.items);
            speed = layout.feed == null ? 5 : layout.feed.speed;
            boolean rss = "rss_ticker".equals(layout.mediaType);
            paint.setColor(rss ? layout.getRssTickerFontColor() : layout.getTickerFontColor());
            background = rss ? layout.getRssTickerBGColor() : layout.getTickerBGColor();
        }
        leftToRight = "1".equals(layout.direction);
        // The text is 45% of the band's height.
        paint.setTextSize(layout.height * 0.45f);
        textWidth = paint.measureText(text);
    }

    private static String join(List<String> items) {
        // No items give "", which measures 0 wide and draws nothing.
        return items == null ? "" : String.join(SEPARATOR, items);
    }


    /** Moves one frame; the text comes back in from the other side once it has passed. */
    void step() {
        offset += leftToRight ? speed : -speed;
        // Right to left with a 1000 px view and 400 px text: the offset falls from 1000 and, once
        // it drops below -400 (the text fully gone on the left), jumps back to 1000.
        if (!leftToRight && offset < -textWidth) {
            offset = getWidth();
        } else if (leftToRight && offset > getWidth()) {
            offset = -textWidth;
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        offset = leftToRight ? -textWidth : getWidth();
        postDelayed(frame, FRAME_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(background);
        // Centres the text vertically. ascent is negative, so with height 100, ascent -36 and
        // descent 9 the baseline is (100 - 9 + 36) / 2 = 63.5.
        float baseline = (getHeight() - paint.descent() - paint.ascent()) / 2;
        canvas.drawText(text, offset, baseline, paint);
    }
}
