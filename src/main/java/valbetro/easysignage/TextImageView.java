/*
 * Draws the caption after the image, so the band and the text sit on top of the picture.
 */
package valbetro.easysignage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image with an optional caption drawn on a dark band along its bottom. */
public class TextImageView extends ImageView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private String text = "";

    public TextImageView(Context context) {
        this(context, null);
    }

    public TextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        bandPaint.setColor(0x99000000);
    }

    public void setText(String text) {
        // Null is stored as empty, which onDraw treats as no caption.
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text.isEmpty()) {
            return;
        }
        // Everything scales with height: a view 400 px tall gets a 50 px band, 30 px text, and a
        // baseline 15 px in from the left and 385 px down.
        float band = getHeight() / 8f;
        textPaint.setTextSize(band * 0.6f);
        canvas.drawRect(0, getHeight() - band, getWidth(), getHeight(), bandPaint);
        canvas.drawText(text, band * 0.3f, getHeight() - band * 0.3f, textPaint);
    }
}
