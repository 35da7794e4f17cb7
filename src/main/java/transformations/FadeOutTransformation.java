/*
 * Each page is shifted back by its own offset, cancelling the slide, and its alpha falls with
 * distance: position 0.5 gives 0.5, and position ±1 gives 0.
 */
package transformations;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Cross-fade: pages stay in place and fade by their distance from the centre. */
public class FadeOutTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(-position * page.getWidth());
        page.setAlpha(1 - Math.abs(position));
    }
}
