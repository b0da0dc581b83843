/*
 * Both touch hooks short-circuit on one flag: while it is off they return false without calling
 * ViewPager, so a drag is neither intercepted from the children nor moves the page. While it is
 * on, ViewPager handles every event as usual.
 */
package com.selnetra.ui.widget.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose finger swiping can be turned off. Pages still change through setCurrentItem.
 */
public class NonSwipeableViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes until setSwipeEnabled(false).
     */
    private boolean m_SwipeEnabled = true;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        m_SwipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return m_SwipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return m_SwipeEnabled && super.onTouchEvent(ev);
    }
}
