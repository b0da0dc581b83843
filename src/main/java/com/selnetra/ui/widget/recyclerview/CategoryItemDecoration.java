/*
 * Gives every list item the same inset on each side, half of the configured spacing, so two
 * neighboring items end up separated by the full spacing.
 */
package com.selnetra.ui.widget.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CategoryItemDecoration extends RecyclerView.ItemDecoration {


    private final int m_HorizontalSpacing;
    private final int m_VerticalSpacing;

    public CategoryItemDecoration(int horizontalSpacing, int verticalSpacing) {
        m_HorizontalSpacing = horizontalSpacing;
        m_VerticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The cast truncates, so a horizontal spacing of 15 gives 7 per side and neighbors 14
        // apart.
        outRect.left = (int) (m_HorizontalSpacing * 0.5f);
        outRect.right = (int) (m_HorizontalSpacing * 0.5f);
        outRect.top = (int) (m_VerticalSpacing * 0.5f);
        outRect.bottom = (int) (m_VerticalSpacing * 0.5f);
    }
}
