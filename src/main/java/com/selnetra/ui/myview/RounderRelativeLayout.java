/*
 * RoundedRelativeLayout with a radius of 15 passed through UIUtils.dip2px instead of 8.
 */
package com.selnetra.ui.myview;

import android.content.Context;
import android.util.AttributeSet;

import com.selnetra.utils.UIUtils;

public class RounderRelativeLayout extends RoundedRelativeLayout {

    private final float CORNER_RADIUS = 15f;

    public RounderRelativeLayout(Context context) {
        super(context);
        // Overwriting the radius after super() takes effect because the clip path is built later,
        // in onSizeChanged, which reads the field at that point.
        m_CornerRadius = UIUtils.dip2px(context, CORNER_RADIUS);
    }

    public RounderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_CornerRadius = UIUtils.dip2px(context, CORNER_RADIUS);
    }

    public RounderRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_CornerRadius = UIUtils.dip2px(context, CORNER_RADIUS);
    }
}
