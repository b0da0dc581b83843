/*
 * Linear layout whose children are clipped to a rounded rectangle. The corner radius is set once
 * in each constructor from 8 dp through UIUtils.dp2px. The path is built from it on each size
 * change, and dispatchDraw clips the children with that path.
 */
package com.selnetra.ui.widget.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selnetra.core.utils.UIUtils;

public class RoundedLinearLayout extends LinearLayout {
    private final float CORNER_RADIUS = 8f; // 圆角半径（可以根据需要调整）
    /**
     * Read only in onSizeChanged, so a new value set by a subclass takes effect only after the
     * next size change.
     */
    protected float m_CornerRadius;
    private Path path; // 用于存储剪切路径

    public RoundedLinearLayout(Context context) {
        super(context);
        m_CornerRadius = UIUtils.dp2px(context, CORNER_RADIUS);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_CornerRadius = UIUtils.dp2px(context, CORNER_RADIUS);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_CornerRadius = UIUtils.dp2px(context, CORNER_RADIUS);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 每当视图大小发生变化时重新创建路径
        path = new Path();
        RectF rect = new RectF(0, 0, w, h);
        path.addRoundRect(rect, m_CornerRadius, m_CornerRadius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 应用剪切路径
        if (path != null) {
            // The path is null until the first size change, and until then no clip is applied.
            canvas.clipPath(path);
        }
        // 调用父类方法进行绘制
        super.dispatchDraw(canvas);
    }
}
