/*
 * Relative layout whose children are clipped to a rounded rectangle. The radius comes from the
 * radius attribute or from a fallback passed to init. The path is built on each size change and
 * applied in dispatchDraw.
 */
package com.selnetra.ui.widget.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.selnetra.JDDD.R;

public class RoundedRelativeLayout extends RelativeLayout {

    /**
     * Used as pixels as it stands, with no dp conversion.
     */
    private final float CORNER_RADIUS = 8f; // 圆角半径（可以根据需要调整）
    protected float m_CornerRadius;
    private Path path; // 用于存储剪切路径

    public RoundedRelativeLayout(Context context) {
        super(context);
        init(context, null, CORNER_RADIUS);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, CORNER_RADIUS);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, CORNER_RADIUS);
    }

    /**
     * Protected so that a subclass can call it again after this constructor and replace the
     * radius; the last call before the first size change decides the path.
     */
    protected void init(Context context, AttributeSet attrs, float cornerRadius)
    {
        m_CornerRadius = cornerRadius;

        if (attrs != null)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedRelativeLayout);
            // An attribute value, returned in pixels by getDimension, takes priority over the
            // fallback.
            m_CornerRadius = a.getDimension(R.styleable.RoundedRelativeLayout_radius, cornerRadius);
            a.recycle();
        }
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
            // The path is null before the first size change, and until then children are drawn
            // without a clip.
            canvas.clipPath(path);
        }
        // 调用父类方法进行绘制
        super.dispatchDraw(canvas);
    }
}
