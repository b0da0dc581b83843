package com.selnetra.ui.widget.listener;

import android.view.animation.Animation;

/**
 * Animation listener whose three callbacks do nothing, so a caller overrides only the one it needs.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
