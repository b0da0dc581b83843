/*
 * RelativeLayout that draws its children inside a rounded rectangle. The radius comes from
 * UIUtils.dip2px applied to 8 in each constructor. The path is rebuilt whenever the size changes
 * and is set as the canvas clip in dispatchDraw.
 */
package com.selnetra.ui.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.selnetra.utils.UIUtils;

public class RoundedRelativeLayout extends RelativeLayout {

    private final float CORNER_RADIUS = 8f;
    /**
     * Open to subclasses, which may overwrite it after super(). Only the value present when
     * onSizeChanged runs shapes the path.
     */
    protected float m_CornerRadius;

    private Path path;

    public RoundedRelativeLayout(Context context) {
        super(context);
        m_CornerRadius = UIUtils.dip2px(context, CORNER_RADIUS);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_CornerRadius = UIUtils.dip2px(context, CORNER_RADIUS);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_CornerRadius = UIUtils.dip2px(context, CORNER_RADIUS);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path = new Path();
        RectF rect = new RectF(0, 0, w, h);
        path.addRoundRect(rect, m_CornerRadius, m_CornerRadius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // No clip is applied until a size change has created the path. Because clipping happens in
        // dispatchDraw, only children are trimmed, not the background.
        if (path != null) {
            canvas.clipPath(path);
        }
        super.dispatchDraw(canvas);
    }
}
