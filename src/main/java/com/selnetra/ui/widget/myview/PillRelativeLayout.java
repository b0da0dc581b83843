/*
 * Relative layout that clips its own drawing to a capsule shape with half-circle ends. The clip
 * path is rebuilt on every size change and applied in onDraw.
 */
package com.selnetra.ui.widget.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PillRelativeLayout extends RelativeLayout {

    private Path clipPath; // 用于裁剪的路径对象
    private float cornerRadius; // 圆形的半径（即控件高度的一半）

    public PillRelativeLayout(Context context) {
        super(context);
        init();
    }

    public PillRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PillRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clipPath = new Path();
        // As a ViewGroup, RelativeLayout skips onDraw by default; clearing this flag is what lets
        // the clip in onDraw run.
        setWillNotDraw(false); // 允许绘制内容
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 设定圆角半径为控件高度的一半，形成胶囊形状
        cornerRadius = h / 2f;

        // 计算裁剪路径，使用圆角矩形
        RectF rect = new RectF(0, 0, w, h);
        // The path is reset before adding, so it holds only the current rounded rectangle.
        // Example: a 200 × 40 layout gets a radius of 20.
        clipPath.reset();
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 在绘制之前应用裁剪路径，实现胶囊形状裁剪
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
