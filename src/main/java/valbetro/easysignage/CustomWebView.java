/*
 * Lets a page scroll or take taps inside its layer without the layer flipping pages: a touch going
 * down turns paging off on the LayerView set through setViewPager, and lifting or cancelling turns
 * it back on.
 */
package valbetro.easysignage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/** A page's WebView: while a finger is on the page its layer does not change pages. */
public class CustomWebView extends WebView {
    private LayerView layerView;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(LayerView layerView) {
        this.layerView = layerView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no LayerView set, touches reach the WebView unchanged.
        if (layerView != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                layerView.setPagingEnabled(false);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                layerView.setPagingEnabled(true);
            }
        }
        // Always delegates, so the page keeps its own scrolling and clicks.
        return super.onTouchEvent(event);
    }
}
