/*
 * Measures and places children in rows. onMeasure sums each row's widths, including margins, to
 * find the size the layout asks for. onLayout then repeats the line breaking against the width the
 * layout actually got and positions each child within its row. Both passes cast every child's
 * params to MarginLayoutParams, which the generateLayoutParams and checkLayoutParams overrides
 * make sure every child carries.
 */
package com.selnetra.ui.widget.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selnetra.JDDD.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and starts a new line when the next one does not fit. The
 * lines are aligned by tag_gravity (left, center or right); child margins space the children.
 */
public class FlowLayout extends ViewGroup {

    /**
     * tag_gravity is read as a plain int and compared with these values; any value other than 0 or
     * 1 lays lines out as left.
     */
    protected static final int GRAVITY_LEFT = -1;
    protected static final int GRAVITY_CENTER = 0;
    protected static final int GRAVITY_RIGHT = 1;

    private final int m_Gravity;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        // GRAVITY_LEFT is used when the attribute is absent or attrs is null.
        m_Gravity = a.getInt(R.styleable.TagFlowLayout_tag_gravity, GRAVITY_LEFT);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Width left for a line inside the padding. Under an UNSPECIFIED spec widthSize carries no
        // limit, so unbounded turns wrapping off and every child is counted on one line.
        int maxLineWidth = widthSize - getPaddingLeft() - getPaddingRight();
        boolean unbounded = widthMode == MeasureSpec.UNSPECIFIED;

        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Passing the parent's own specs with zero used space lets a child be as wide as the
            // whole layout; measureChildWithMargins takes the padding and the child's margins off.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // A new line starts only when the current one already holds a child, so a child wider
            // than maxLineWidth still gets a line of its own. Example: with maxLineWidth 300 and
            // three children each 120 wide including margins, 120 + 120 = 240 fits, but 240 + 120
            // = 360 > 300, so the third child starts line two. The first line's 240 is kept as
            // width, and its height is added.
            if (!unbounded && lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // The last line is never closed inside the loop, so its width and height are added here.
        // With no visible children both stay 0 and only the padding remains.
        width = Math.max(width, lineWidth);
        height += lineHeight;

        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();

        // EXACTLY takes the parent's size as is, AT_MOST caps the content size at it, and
        // UNSPECIFIED takes the content size; under the first two the rows can be taller than the
        // view and get cut off.
        setMeasuredDimension(
                widthMode == MeasureSpec.EXACTLY ? widthSize : (widthMode == MeasureSpec.AT_MOST ? Math.min(width, widthSize) : width),
                heightMode == MeasureSpec.EXACTLY ? heightSize : (heightMode == MeasureSpec.AT_MOST ? Math.min(height, heightSize) : height));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width from layout, which can differ from what onMeasure assumed. Unlike
        // onMeasure, lines are broken here even after an unbounded measure.
        int maxLineWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        List<List<View>> lines = new ArrayList<>();
        List<Integer> lineWidths = new ArrayList<>();
        List<Integer> lineHeights = new ArrayList<>();

        List<View> line = new ArrayList<>();
        int lineWidth = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same rule as in onMeasure: a line is closed only once it holds a child, so an
            // oversized child sits alone on its line.
            if (!line.isEmpty() && lineWidth + childWidth > maxLineWidth) {
                lines.add(line);
                lineWidths.add(lineWidth);
                lineHeights.add(lineHeight);
                line = new ArrayList<>();
                lineWidth = 0;
                lineHeight = 0;
            }
            line.add(child);
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        if (!line.isEmpty()) {
            lines.add(line);
            lineWidths.add(lineWidth);
            lineHeights.add(lineHeight);
        }

        int top = getPaddingTop();
        for (int i = 0; i < lines.size(); i++) {
            int left = getPaddingLeft();
            if (m_Gravity == GRAVITY_CENTER) {
                left += (maxLineWidth - lineWidths.get(i)) / 2;
            } else if (m_Gravity == GRAVITY_RIGHT) {
                left += maxLineWidth - lineWidths.get(i);
            }
            for (View child : lines.get(i)) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // Each child is offset by its own margins, and left then advances by its full
                // width with margins, matching the widths summed for the line.
                int cl = left + lp.leftMargin;
                int ct = top + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Each row advances by its tallest child including margins; shorter children stay at
            // the top of the row.
            top += lineHeights.get(i);
        }
    }

    /**
     * Together with checkLayoutParams, these overrides give every child MarginLayoutParams, since
     * the measure and layout passes cast to it without checking. addView sends any other kind of
     * params through generateLayoutParams(LayoutParams).
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Only width and height are taken from the given params; the margins start at 0.
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
