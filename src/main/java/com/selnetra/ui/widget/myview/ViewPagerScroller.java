/*
 * assignToViewPager uses reflection to replace the pager's private scroller with an instance built
 * from the pager's own interpolator. The easing curve therefore stays and only the duration
 * changes. After that, both startScroll overloads run for that fixed duration.
 */
package com.selnetra.ui.widget.myview;

import android.content.Context;
import android.util.Log;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * Scroller with a fixed duration, put into a ViewPager in place of its own so that page changes,
 * swiped or set from code, take that long and page transformers have time to run.
 */
public class ViewPagerScroller extends Scroller {

    /**
     * Milliseconds, used by the one-argument assignToViewPager.
     */
    private static final int DEFAULT_DURATION = 800;

    private final int m_Duration;

    private ViewPagerScroller(Context context, Interpolator interpolator, int durationMs) {
        super(context, interpolator);
        m_Duration = durationMs;
    }

    public static void assignToViewPager(ViewPager viewPager) {
        assignToViewPager(viewPager, DEFAULT_DURATION);
    }

    public static void assignToViewPager(ViewPager viewPager, int durationMs) {
        try {
            // Both fields are looked up by their private names in ViewPager. If either is missing
            // or cannot be read, the exception is logged and the pager keeps its own scroller.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // The interpolator field is static, so it is read with a null instance.
            Interpolator interpolator = (Interpolator) interpolatorField.get(null);
            scrollerField.set(viewPager, new ViewPagerScroller(viewPager.getContext(), interpolator, durationMs));
        } catch (Exception e) {
            Log.e("ViewPagerScroller", "assignToViewPager: " + e);
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, m_Duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration the pager passes is dropped in favour of the one fixed at construction.
        super.startScroll(startX, startY, dx, dy, m_Duration);
    }
}
