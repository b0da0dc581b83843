/*
 * Rounded relative layout whose fallback corner radius is 15 px instead of 8.
 */
package com.selnetra.ui.widget.myview;

import android.content.Context;
import android.util.AttributeSet;

public class RounderRelativeLayout extends RoundedRelativeLayout {
    private final float CORNER_RADIUS = 15f; // 圆角半径（可以根据需要调整）

    public RounderRelativeLayout(Context context) {
        super(context);
        // The parent constructor has already run init with 8; this second call replaces it with
        // 15, while a radius attribute still takes priority.
        init(context, null, CORNER_RADIUS);
    }

    public RounderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, CORNER_RADIUS);
    }

    public RounderRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, CORNER_RADIUS);
    }
}
