/*
 * LinearLayout that clips its children to a rectangle with rounded corners. Each constructor sets
 * the radius by passing 8 through UIUtils.dip2px. onSizeChanged rebuilds the clip path for the new
 * size, and dispatchDraw applies it before the children draw.
 */
package com.selnetra.ui.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selnetra.utils.UIUtils;

/**
 * 自定义圆角布局界面
 */
public class RoundedLinearLayout extends LinearLayout {

    private final float CORNER_RADIUS = 8f;
    /**
     * Protected so subclasses can replace it in their constructors. It is read only when
     * onSizeChanged builds the path.
     */
    protected float m_CornerRadius;

    private Path path;

    public RoundedLinearLayout(Context context) {
        super(context);
        m_CornerRadius = UIUtils.dip2px(context, CORNER_RADIUS);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_CornerRadius = UIUtils.dip2px(context, CORNER_RADIUS);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Before the first size change there is no path, so children draw unclipped. The layout's
        // own background is drawn before dispatchDraw and is not clipped.
        if (path != null) {
            canvas.clipPath(path);
        }
        super.dispatchDraw(canvas);
    }
}
