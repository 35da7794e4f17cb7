/*
 * Keeps text inside its box by refitting on every size change, text change or new size ceiling,
 * trying sizes from maxTextSize downward in 2 px steps and applying the first that fits.
 */
package valbetro.easysignage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks until it fits the view's box; the size set through setTextSize
 * is the largest it takes.
 */
public class ResizeFontTextView extends TextView {
    private static final float MIN_TEXT_SIZE_PX = 8f;
    /**
     * In pixels; set by the constructor and setTextSize but never by fit, so shrinking never
     * lowers the ceiling.
     */
    private float maxTextSize;

    public ResizeFontTextView(Context context) {
        this(context, null);
    }

    public ResizeFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        fit(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit(getWidth(), getHeight());
    }

    /** Steps the size down from the largest until the wrapped text is no taller than the box. */
    private void fit(int width, int height) {
        int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int textHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Does nothing before the view has a size, or while maxTextSize is still 0.
        if (textWidth <= 0 || textHeight <= 0 || maxTextSize <= 0) {
            return;
        }
        float size = maxTextSize;
        // A copy, so measuring trial sizes leaves the drawn paint alone.
        android.text.TextPaint paint = new android.text.TextPaint(getPaint());
        while (size > MIN_TEXT_SIZE_PX) {
            paint.setTextSize(size);
            android.text.StaticLayout layout = android.text.StaticLayout.Builder
                    .obtain(getText(), 0, getText().length(), paint, textWidth).build();
            // Only height is tested; the width is fixed by wrapping the text at textWidth.
            if (layout.getHeight() <= textHeight) {
                break;
            }
            // With a 15 px maximum that never fits, the sizes tried are 15, 13, 11 and 9, the loop
            // ends at 7, and the clamp below applies 8.
            size -= 2;
        }
        // super is called so the shrunk size does not become the new maximum and fit does not
        // start again from inside itself.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, MIN_TEXT_SIZE_PX));
    }
}
