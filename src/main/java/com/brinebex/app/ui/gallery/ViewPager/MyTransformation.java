package com.brinebex.app.ui.gallery.ViewPager;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Gallery look of the member-level cards: the centred card is full size and opaque, the side
 * cards shrink and fade with their distance from the centre and lie under the centred one.
 */
public class MyTransformation implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        // position: 0 centred, -1 / 1 one page to the left / right; farther pages stay as at 1.
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
        ViewCompat.setTranslationZ(page, -offset);
    }
}
