/*
 * Fades and shrinks a non-current page as it moves within one page width of the centre, cancelling
 * its slide so it seems to sit behind the page being dragged. The view last seen at position 0 is
 * remembered and kept on top at full size. Nothing is done with fewer than two pages.
 */
package com.selnetra.ui.anim;

import android.view.View;

import androidx.core.view.ViewCompat;

public class DepthPagerTransom extends ViewPagerPageTransom{

    private static final float MIN_SCALE = 0.75f;
    private View m_CurrentView;

    public DepthPagerTransom(int size) {
        super(size);
    }

    @Override
    public void transformPage(View view, float position) {

        if (m_Size < 2)
            return;

        // Reset on every call so only the remembered current view, raised to 90 below, draws above
        // the others.
        ViewCompat.setTranslationZ(view, 0);
        int pageWidth = view.getWidth();
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(1);
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            if (m_CurrentView == view || position == 0){
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
                m_CurrentView = view;
                ViewCompat.setTranslationZ(view, 90);
                return;
            }

            view.setAlpha(1 - Math.abs(position));
            // Cancels the pager's own slide: at position 0.5 the page moves back by half its
            // width, with alpha 0.5 and scale 0.875.
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = calculateScaleFactor(position);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else {
            view.setAlpha(1);
        }
    }

    private float calculateScaleFactor(float position){
        return MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
    }
}
