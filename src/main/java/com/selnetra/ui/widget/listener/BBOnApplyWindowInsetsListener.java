/*
 * Pads a view by the system window insets on the chosen sides, on top of the padding the view had
 * when the listener was built. The constructor records that padding once, and each inset dispatch
 * sets the padding again from the recorded values plus the insets, so repeated dispatches never
 * add up. The insets are returned unchanged for further dispatch.
 */
package com.selnetra.ui.widget.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

public class BBOnApplyWindowInsetsListener implements View.OnApplyWindowInsetsListener{

    /**
     * Bit mask of sides to pad: 0x01 left, 0x02 top, 0x04 right, 0x08 bottom; bits combine, e.g.
     * 0x0A pads top and bottom.
     */
    private final int m_Direction;
    private final Rect m_DefaultPadding;

    public BBOnApplyWindowInsetsListener(View view, int direction) {
        m_Direction = direction;

        m_DefaultPadding = new Rect(view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                view.getPaddingBottom());
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        int insetsLeft = insets.getSystemWindowInsetLeft();
        int insetsTop = insets.getSystemWindowInsetTop();
        int insetsRight = insets.getSystemWindowInsetRight();
        int insetsBottom = insets.getSystemWindowInsetBottom();

        // Example with direction 0x02, a top inset of 60 and an original top padding of 8: the top
        // becomes 68 and the other sides keep their original padding.
        v.setPadding(
                ((m_Direction & 0x01) > 0) ? insetsLeft + m_DefaultPadding.left : m_DefaultPadding.left,
                ((m_Direction & 0x02) > 0) ? insetsTop + m_DefaultPadding.top : m_DefaultPadding.top,
                ((m_Direction & 0x04) > 0) ? insetsRight + m_DefaultPadding.right : m_DefaultPadding.right,
                ((m_Direction & 0x08) > 0) ? insetsBottom + m_DefaultPadding.bottom : m_DefaultPadding.bottom);

        return insets;
    }
}
