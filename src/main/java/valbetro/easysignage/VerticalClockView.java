/*
 * Measures and draws a TextClock's text turned a quarter turn, so that it reads bottom to top.
 */
package valbetro.easysignage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextClock;

/** A clock reading bottom to top, for ticker bands standing upright. */
public class VerticalClockView extends TextClock {
    public VerticalClockView(Context context) {
        super(context);
    }

    public VerticalClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are swapped so the text measures as if horizontal, then the result is swapped
        // back, making the view as wide as the text is tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(0, getHeight());
        canvas.rotate(-90);
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
