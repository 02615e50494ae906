package com.quamero.fontstore;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages on the left slide normally. The page entering from the right stays in place while it fades
 * and shrinks.
 */
final class DepthPageTransformer implements ViewPager.PageTransformer {

    @Override
    public final void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1f) {
            // This page is way off-screen to the left.
            view.setAlpha(0f);
        } else if (position <= 0f) {
            // This page is to the left of the current page.
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else if (position <= 1f) {
            // This page from the current to right.
            view.setAlpha(1f - position);

            // Counteract the default swipe.
            view.setTranslationX(pageWidth * -position);

            // Scale runs from 1 at position 0 down to 0.75 at position 1. For example, position
            // 0.5 gives 0.875.
            float scaleFactor = 0.75f + (1f - Math.abs(position)) * 0.25f;
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            // This page is way off-screen to the right.
            view.setAlpha(0f);
        }
    }

}
