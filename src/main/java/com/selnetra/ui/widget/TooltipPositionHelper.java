/*
 * Computes a top-left screen position for a tooltip next to an anchor view, placing it below or
 * above as asked and flipping to the other side when it would not fit. calculatePosition first
 * refreshes the screen size fields from AppInfoManager and measures the tooltip without
 * constraints. It then feeds both into the Y helpers and the clamps, which all read those fields,
 * so the helpers give valid results only after that refresh.
 */
package com.selnetra.ui.widget;

import android.content.Context;
import android.view.View;

import com.selnetra.JDDD.R;
import com.selnetra.manager.AppInfoManager;

public class TooltipPositionHelper {

    private final Context m_Context;
    private int m_ScreenWidth;
    private int m_ScreenHeight;

    public TooltipPositionHelper(Context context) {
        this.m_Context = context;
    }

    public int[] calculatePosition(View anchorView, View tooltipView, boolean showBelow) {
        m_ScreenWidth = AppInfoManager.getInstance().getScreenWidth();
        m_ScreenHeight = AppInfoManager.getInstance().getScreenHeight();

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int anchorX = location[0];
        int anchorY = location[1];
        int anchorHeight = anchorView.getHeight();

        measureView(tooltipView);
        int tooltipWidth = tooltipView.getMeasuredWidth();
        int tooltipHeight = tooltipView.getMeasuredHeight();

        // Both dimensions are truncated to whole pixels by the int cast.
        int margin = (int) m_Context.getResources().getDimension(R.dimen.tooltip_margin);
        int xOffset = (int) m_Context.getResources().getDimension(R.dimen.tooltip_left_offset);
        // The tooltip's left edge starts this offset to the left of the anchor's left edge, before
        // clamping.
        int finalX = anchorX - xOffset;
        int finalY = showBelow ? calculateDownwardY(anchorY, anchorHeight, tooltipHeight, margin)
                : calculateUpwardY(anchorY, anchorHeight, tooltipHeight, margin);

        finalX = clampX(finalX, tooltipWidth, margin);
        finalY = clampY(finalY, tooltipHeight, margin);

        return new int[]{finalX, finalY};
    }

    private void measureView(View view) {
        // UNSPECIFIED specs let the tooltip take its natural size even if it has not been laid out
        // yet.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
    }

    private int calculateDownwardY(int anchorY, int anchorHeight, int tooltipHeight, int margin) {
        int y = anchorY + anchorHeight + margin;
        // Keeps the tooltip below only if a margin still fits under it. For example, with screen
        // height 1000, anchor at 900 and 50 high, tooltip 100 and margin 10, y=960 leaves 30, so
        // it flips to 900-100-10 = 790.
        if (m_ScreenHeight - y - margin >= tooltipHeight) {
            return y;
        }
        return anchorY - tooltipHeight - margin;
    }

    private int calculateUpwardY(int anchorY, int anchorHeight, int tooltipHeight, int margin) {
        int y = anchorY - tooltipHeight - margin;
        if (y - margin >= 0) {
            return y;
        }
        return anchorY + anchorHeight + margin;
    }

    private int clampX(int x, int tooltipWidth, int margin) {
        // Keeps a margin on both sides. A tooltip wider than the screen minus two margins ends up
        // at x = margin, since max is applied after min.
        return Math.max(margin, Math.min(x, m_ScreenWidth - tooltipWidth - margin));
    }

    private int clampY(int y, int tooltipHeight, int margin) {
        return Math.max(margin, Math.min(y, m_ScreenHeight - tooltipHeight - margin));
    }
}
