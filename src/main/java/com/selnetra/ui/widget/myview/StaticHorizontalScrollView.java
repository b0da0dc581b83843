/*
 * Horizontal scroll view that consumes every touch delivered to it without acting on it.
 */
package com.selnetra.ui.widget.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class StaticHorizontalScrollView extends HorizontalScrollView {

    public StaticHorizontalScrollView(Context context)
    {
        super(context);
    }

    public StaticHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StaticHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Returning true without calling super claims the gesture, so drags delivered here never
        // scroll the view.
        return true;

    }

}
