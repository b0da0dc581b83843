/*
 * A frame layout that fades its children towards chosen edges. It draws them repeatedly through
 * one-pixel strips of rising alpha, then once more clipped to the untouched middle. The faded axes
 * come from the requiresFadingEdge flags and the two fading-edge-enabled setters, and the band
 * width comes from fadingEdgeLength or setFadingEdgeLength. The per-side booleans from the
 * MaskedFrameLayout styleable only change the edge strengths reported to View. With no positive
 * band width, or a zero width or height, the children are drawn normally.
 */
package com.selnetra.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.selnetra.JDDD.R;

public class MaskedFrameLayout extends FrameLayout {

    /** No fading edges */
    private static final int FADING_EDGE_NONE = 0x00000000;

    /** Fading on the left and right edges */
    private static final int FADING_EDGE_HORIZONTAL = 0x00001000;

    /** Fading on the top and bottom edges */
    private static final int FADING_EDGE_VERTICAL = 0x00002000;

    /**
     * Width in pixels of each faded band. Its default of 0 makes dispatchDraw skip all custom
     * drawing.
     */
    private int m_FadingEdgeLength = 0; // fadingEdgeLength
    /**
     * Bit set of FADING_EDGE_HORIZONTAL and FADING_EDGE_VERTICAL that decides which axes
     * dispatchDraw fades.
     */
    private int m_RequiresFadingEdge = FADING_EDGE_NONE;

    /**
     * Per-side switches read from XML, defaulting to true when attributes are given. They stay
     * false when the view is built without attributes, and only the strength overrides read them.
     */
    private boolean m_FadingTop;
    private boolean m_FadingBottom;
    private boolean m_FadingLeft;
    private boolean m_FadingRight;

    public MaskedFrameLayout(Context context) {
        super(context);
        init(context, null);
    }

    public MaskedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaskedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The two platform attributes are read through an inline array, so indices 0 and 1
            // follow the order in that array.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{ android.R.attr.requiresFadingEdge, android.R.attr.fadingEdgeLength });
            try {
                m_RequiresFadingEdge = a.getInt(0, FADING_EDGE_NONE);
                m_FadingEdgeLength   = a.getDimensionPixelSize(1, m_FadingEdgeLength);
            } finally {
                a.recycle();
            }

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaskedFrameLayout);
            try {
                m_FadingTop = typedArray.getBoolean(R.styleable.MaskedFrameLayout_fadingTop, true);
                m_FadingBottom = typedArray.getBoolean(R.styleable.MaskedFrameLayout_fadingBottom, true);
                m_FadingLeft = typedArray.getBoolean(R.styleable.MaskedFrameLayout_fadingLeft, true);
                m_FadingRight = typedArray.getBoolean(R.styleable.MaskedFrameLayout_fadingRight, true);
            } finally {
                typedArray.recycle();
            }
        }

        setWillNotDraw(false); // clear the default value
    }

    @Override
    public void setFadingEdgeLength(int length) {
        // Only stores the value. Nothing is invalidated here, so the new width shows on the next
        // draw.
        if (m_FadingEdgeLength != length) {
            m_FadingEdgeLength = length;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected float getTopFadingEdgeStrength() {

        // Reports strength 1 only when this side's switch is on and the vertical bit is set,
        // otherwise 0. The bottom, left and right methods follow the same rule for their own side
        // and axis.
        return (!m_FadingTop) ? 0 : ((m_RequiresFadingEdge & FADING_EDGE_VERTICAL) != 0) ? 1 : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected float getBottomFadingEdgeStrength() {
        return (!m_FadingBottom) ? 0 : ((m_RequiresFadingEdge & FADING_EDGE_VERTICAL) != 0) ? 1 : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected float getLeftFadingEdgeStrength() {
        return (!m_FadingLeft) ? 0 : ((m_RequiresFadingEdge & FADING_EDGE_HORIZONTAL) != 0) ? 1 : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected float getRightFadingEdgeStrength() {
        return (!m_FadingRight) ? 0 : ((m_RequiresFadingEdge & FADING_EDGE_HORIZONTAL) != 0) ? 1 : 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();

        // Without a size or a band width there is nothing to fade, so the children draw once as
        // usual.
        if (w <= 0 || h <= 0 || m_FadingEdgeLength <= 0) {
            super.dispatchDraw(canvas);
            return;
        }

        // Saving here lets restoreToCount undo the clip applied below.
        final int sx = canvas.save();
        if ((m_RequiresFadingEdge & FADING_EDGE_HORIZONTAL) != 0) {
            // The left band covers x from 0 to the band width and the right band from w minus the
            // width to w. For example, w=100 with width 20 gives 0..20 and 80..100.
            applyEdgeFading(canvas, 0, m_FadingEdgeLength, true, true);
            applyEdgeFading(canvas, w - m_FadingEdgeLength, w, true, false);
        }
        if ((m_RequiresFadingEdge & FADING_EDGE_VERTICAL) != 0) {
            applyEdgeFading(canvas, 0, m_FadingEdgeLength, false, true);
            applyEdgeFading(canvas, h - m_FadingEdgeLength, h, false, false);
        }

        // The inner rectangle leaves out the bands on each faded axis. With w=100, width 20 and
        // only the horizontal bit set, it spans x 20..80 at full height.
        final int left   = ((m_RequiresFadingEdge & FADING_EDGE_HORIZONTAL) != 0) ? m_FadingEdgeLength : 0;
        final int right  = ((m_RequiresFadingEdge & FADING_EDGE_HORIZONTAL) != 0) ? w - m_FadingEdgeLength : w;
        final int top    = ((m_RequiresFadingEdge & FADING_EDGE_VERTICAL) != 0) ? m_FadingEdgeLength : 0;
        final int bottom = ((m_RequiresFadingEdge & FADING_EDGE_VERTICAL) != 0) ? h - m_FadingEdgeLength : h;
        // When the bands meet or overlap, e.g. width 60 on a view 100 wide, no inner area remains
        // and the children appear only through the faded strips.
        if ((left < right) && (top < bottom)) {
            // Draw the unfaded inner area only, so the faded edges stay visible
            canvas.clipRect(left, top, right, bottom);
            super.dispatchDraw(canvas);
        }

        canvas.restoreToCount(sx);
    }

    /**
     * Draws every child once per pixel line of one band, so each enabled axis costs two times
     * fadingEdgeLength extra child passes per frame. For the leading side, start is the band's
     * first line; for the trailing side, end is one past its last line.
     */
    private void applyEdgeFading(Canvas canvas, int start, int end, boolean horizontal, boolean topOrLeft) {
        final int edgeStart = start;
        final int edgeLength = this.m_FadingEdgeLength;
        final int edgeEnd = edgeStart + edgeLength;

        // Length of each strip across the band: the full height for strips on a horizontal edge,
        // the full width for a vertical one.
        final int endPos = horizontal ? getHeight() : getWidth();
        if (edgeLength > 0 && endPos > 0) {
            /*
             * The children are drawn once per pixel line of the edge, each
             * into a one pixel wide layer with its own alpha.
             */
            if (topOrLeft) {
                // Leading edge: alpha rises from the border inwards
                for (int i = edgeStart; i < edgeEnd; ++i) {
                    // Alpha grows linearly from the outer border. With width 4 the lines get 0,
                    // 63, 127 and 191.
                    final int alpha = (int) ((float) (i - edgeStart) / edgeLength * 255.0F);
                    if (horizontal) {
                        canvas.saveLayerAlpha(i, 0, i + 1, endPos, alpha, Canvas.ALL_SAVE_FLAG);
                    } else {
                        canvas.saveLayerAlpha(0, i, endPos, i + 1, alpha, Canvas.ALL_SAVE_FLAG);
                    }
                    super.dispatchDraw(canvas);
                    // Restoring each layer composites that strip at its alpha before the next
                    // strip is drawn.
                    canvas.restore();
                }
            } else {
                // Trailing edge: alpha rises from the border inwards, walking backwards
                for (int i = end - 1; i >= end - edgeLength; --i) {
                    final int alpha = (int) ((float) (end - i) / edgeLength * 255.0F);
                    if (horizontal) {
                        canvas.saveLayerAlpha(i, 0, i + 1, endPos, alpha, Canvas.ALL_SAVE_FLAG);
                    } else {
                        canvas.saveLayerAlpha(0, i, endPos, i + 1, alpha, Canvas.ALL_SAVE_FLAG);
                    }
                    super.dispatchDraw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    @Override
    public void setVerticalFadingEdgeEnabled(boolean verticalFadingEdgeEnabled) {
        if (verticalFadingEdgeEnabled) {
            // Only updates the local bit set that dispatchDraw and the strength methods read, and
            // requests no redraw. The horizontal setter works the same way.
            m_RequiresFadingEdge |= FADING_EDGE_VERTICAL;
        } else {
            m_RequiresFadingEdge &= ~FADING_EDGE_VERTICAL;
        }
    }

    @Override
    public void setHorizontalFadingEdgeEnabled(boolean horizontalFadingEdgeEnabled) {
        if (horizontalFadingEdgeEnabled) {
            m_RequiresFadingEdge |= FADING_EDGE_HORIZONTAL;
        } else {
            m_RequiresFadingEdge &= ~FADING_EDGE_HORIZONTAL;
        }
    }
}
