/*
 * Touch listener that tells vertical drags apart from other touches. A DOWN is claimed unless it
 * lands on one of the high-priority views. Once vertical travel from the DOWN point passes 10 px,
 * each move is reported as a vertical scroll; a horizontal drag past 10 px is replayed on the root
 * view instead. On UP it either ends the scroll or, if no scroll began, replays a tap on the root
 * view. All gesture state lives in fields set on DOWN, so one listener tracks one gesture at a
 * time.
 */
package com.selnetra.ui.widget.listener;

import android.view.MotionEvent;
import android.view.View;

import com.selnetra.core.utils.UIUtils;

import java.util.List;

public class VerticalScrollListener implements View.OnTouchListener {

    /**
     * Travel in pixels from the DOWN point, on either axis, that must be exceeded before a move
     * counts as a vertical scroll or a horizontal drag.
     */
    private final static int THRESHOLD = 10;

    private final Listener m_Listener;
    /**
     * Set by a claimed DOWN and cleared by an UP that ends a vertical scroll; only whether it is
     * null is read.
     */
    private MotionEvent m_Event;

    /**
     * Stays true once set, so later moves keep being reported even if the finger comes back within
     * the threshold.
     */
    private boolean m_VerticalScrolling;

    private final List<View> m_HighPriorityViews;
    /**
     * DOWN coordinates in the touched view's own coordinates; every distance below is measured
     * from here.
     */
    private float m_XPos;
    private float m_YPos;

    public VerticalScrollListener(Listener listener) {
        m_Listener = listener;
        m_HighPriorityViews = null;
    }

    public VerticalScrollListener(List<View> highPriorityViews, Listener listener) {
        m_Listener = listener;
        m_HighPriorityViews = highPriorityViews;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                boolean highPriorityView = hasHighPriorityView(x, y);
                if (highPriorityView) {
                    return false;
                } else {
                    // A DOWN that arrives while an earlier one is still recorded clears the record
                    // and is not claimed. This happens after UP replays a tap, because that path
                    // leaves the record set. The DOWN after it is tracked again.
                    if (m_Event != null) {
                        m_Event = null;
                        return false;
                    }

                    m_Event = event;
                    m_VerticalScrolling = false;
                    m_XPos = event.getX();
                    m_YPos = event.getY();
                    return true;
                }
            }

            case MotionEvent.ACTION_MOVE: {
                // Distance is total travel since DOWN, not per move. Example: DOWN at y 100, a
                // move to 115 reports 15; a move back to 112 then reports 12, since the flag is
                // already set.
                float distance = event.getY() - m_YPos;
                if (m_VerticalScrolling || Math.abs(distance) > THRESHOLD) {
                    m_VerticalScrolling = true;

                    if (m_Listener != null)
                        m_Listener.onScrollVertical(distance);
                    return true;
                } else {
                    float distanceX = event.getX() - m_XPos;
                    // Only checked while not scrolling vertically. The drag is replayed on the
                    // root view starting from the original DOWN point, moved by the view's place
                    // in the window into the root view's coordinates.
                    if (Math.abs(distanceX) > THRESHOLD) {
                        int[] origin = new int[2];
                        v.getLocationInWindow(origin);
                        UIUtils.touchDownView(v.getRootView(), m_XPos + origin[0], m_YPos + origin[1]);
                        UIUtils.touchMoveView(v.getRootView(), event.getX() + origin[0], event.getY() + origin[1], 700);
                    }
                    return true;
                }
            }

            case MotionEvent.ACTION_UP:
                if (m_VerticalScrolling) {
                    float distance = event.getY() - m_YPos;
                    // The end is reported only if the finger lifts more than 10 px from the DOWN
                    // point. A drag that ends back at y 105 gets no callback, but the state below
                    // is still reset.
                    if (m_Listener != null && Math.abs(distance) > THRESHOLD) {
                        m_Listener.onEndScrollVertical(distance);
                    }

                    m_VerticalScrolling = false;
                    m_Event = null;
                    return true;
                }

                // No vertical scroll happened, so the touch is replayed on the root view as a tap
                // at the DOWN point, in the root view's coordinates.
                if (m_Event != null) {
                    int[] origin = new int[2];
                    v.getLocationInWindow(origin);
                    UIUtils.touchView(v.getRootView(), m_XPos + origin[0], m_YPos + origin[1]);
                    return true;
                }
                // Returns false when no DOWN was recorded, leaving the UP unclaimed.
                return false;

            default:
                return false;
        }
    }

    private boolean hasHighPriorityView(int x, int y) {
        // A null list means there are no high-priority views; the first view whose bounds check
        // passes ends the loop.
        if (m_HighPriorityViews == null)
            return false;

        for (View view : m_HighPriorityViews) {
            boolean inView = UIUtils.isViewInBounds(view, x, y);
            if (inView)
                return true;
        }

        return false;
    }

    public interface Listener {
        void onScrollVertical(float distance);

        void onEndScrollVertical(float distance);
    }
}
