package com.selnetra.app.common.anim;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * Depth effect: the current page stays in place and is raised by translation Z. The neighbouring
 * page fades and shrinks in place instead of sliding.
 */
public class DepthPagerTransom implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    private final int m_Size;
    private View m_CurrentView;

    public DepthPagerTransom(int size) {
        m_Size = size;
    }

    @Override
    public void transformPage(View page, float position) {
        // With fewer than two pages there is nothing to swipe, so pages keep their untouched
        // properties.
        if (m_Size < 2) {
            return;
        }

        ViewCompat.setTranslationZ(page, 0);

        int pageWidth = page.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(0);

        } else if (position <= 1) { // [-1,1]
            // A page that has once reached position 0 counts as current for the rest of the swipe.
            // Translation Z is reset to 0 on every call and set back to 90 only here.
            if (m_CurrentView == page || position == 0) {
                // The current page stays in place at full size, drawn above the others.
                page.setAlpha(1);
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);

                m_CurrentView = page;
                ViewCompat.setTranslationZ(page, 90);

            } else {
                page.setAlpha(1 - Math.abs(position));
                // counteract the default slide transition
                page.setTranslationX(pageWidth * -position);

                // Scale shrinks linearly with distance from the centre. For example, position 0.5
                // gives 0.75 + 0.25 * 0.5 = 0.875, and ±1 gives MIN_SCALE.
                float scaleFactor = calculateScaleFactor(position);
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);

            }

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(0);
        }
    }


    private float calculateScaleFactor(float position) {
        return MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
    }

}
