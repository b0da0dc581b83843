/*
 * Grid view that keeps its ancestors able to intercept its touch events.
 */
package com.selnetra.ui.widget.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class PagerGridView extends GridView {

    public PagerGridView(Context context) {
        super(context);
    }

    public PagerGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PagerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {// 允许父布局拦截事件
        // Clears any earlier disallow request, including one made by a child, on every intercept
        // check; the call also passes up the parent chain.
        requestDisallowInterceptTouchEvent(false);
        return super.onInterceptTouchEvent(ev);
    }
}
