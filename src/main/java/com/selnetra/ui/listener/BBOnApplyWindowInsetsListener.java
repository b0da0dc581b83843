package com.selnetra.ui.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

public class BBOnApplyWindowInsetsListener implements View.OnApplyWindowInsetsListener {

    private final int m_Direction;

    /**
     * Original padding is captured once, so insets are always added to this base and never pile up
     * when insets are dispatched again.
     */
    private final Rect m_DefaultPadding;

    /**
     *
     * @param view the View which needs to be edge-to-edge
     * @param direction bit flags of the sides to which the window insets are applied:
     *                  1 = left, 2 = top, 4 = right, 8 = bottom. Flags may be combined.
     */
    public BBOnApplyWindowInsetsListener(View view, int direction) {
        m_Direction = direction;

        m_DefaultPadding = new Rect(
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                view.getPaddingBottom()
        );
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        int windowInsetLeft = insets.getSystemWindowInsetLeft();
        int windowInsetTop = insets.getSystemWindowInsetTop();
        int windowInsetRight = insets.getSystemWindowInsetRight();
        int windowInsetBottom = insets.getSystemWindowInsetBottom();

        // Example: direction 10 (2 | 8), top inset 63, original top padding 8 gives top padding
        // 71; left and right keep their original padding.
        v.setPadding(
                (m_Direction & 1) > 0 ? windowInsetLeft + m_DefaultPadding.left : m_DefaultPadding.left,
                (m_Direction & 2) > 0 ? windowInsetTop + m_DefaultPadding.top : m_DefaultPadding.top,
                (m_Direction & 4) > 0 ? windowInsetRight + m_DefaultPadding.right : m_DefaultPadding.right,
                (m_Direction & 8) > 0 ? windowInsetBottom + m_DefaultPadding.bottom : m_DefaultPadding.bottom);

        // Insets are returned unchanged; this listener does not consume them.
        return insets;
    }
}
