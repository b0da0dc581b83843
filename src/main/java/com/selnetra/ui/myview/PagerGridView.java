/*
 * GridView that, on every intercept check, lifts any earlier request that stopped its ancestors
 * from intercepting. An enclosing container can therefore still take over a gesture. The intercept
 * decision itself is left to GridView.
 */
package com.selnetra.ui.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class PagerGridView extends GridView {
    public PagerGridView(Context context) {
        super(context);
    }

    public PagerGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PagerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        requestDisallowInterceptTouchEvent(false);
        return super.onInterceptTouchEvent(event);
    }
}
