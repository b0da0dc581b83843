/*
 * Sizes and sets up the dish grid for one pager page: it fixes the column count, item spacing and
 * side padding once from the available width and the scaled item width. The constructor clamps the
 * scale so one item fits and then splits the spare width into outer padding and inner gaps.
 * updateItemDecorator later applies those numbers to the RecyclerView through a GridLayoutManager,
 * padding and an ItemDecoration. The helper also carries per-page state, the selected tag and the
 * page index, for the pager adapter.
 */
package com.selnetra.feature.dishList.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class DishListRecyclerViewHelper {
    /**
     * Measured in dp and converted at use; MIN_SPACING and MIN_PADDING below are used as raw
     * pixels.
     */
    private static final int TOP_PADDING = 60;
    private final int MIN_SPACING = 4;
    private final int MIN_PADDING = 8;
    private final int m_HorizontalPadding;
    /**
     * Pixels left over from integer rounding, added only to the end padding so the row fills the
     * width exactly.
     */
    private int m_HorizontalPaddingEndVariant;
    /**
     * Half the gap between two items; each item gets this much on both sides, so neighbours end up
     * two halves apart.
     */
    private int m_HorizontalHalfSpacing;
    private final int m_VerticalSpacing;
    private final int m_TopPadding;
    private int m_NumColumns = 1;
    private final int m_MaxColumns;

    private float m_SizeScale;
    /**
     * -1 until a tag is chosen.
     */
    private int m_SelectedTagId = -1;
    /**
     * -1 means no dish adapter has been installed yet; the pager adapter sets it once it has done
     * so.
     */
    private int m_PageIdx = -1;
    private final RecyclerView m_RecyclerView;
    private final View m_RootView;

    public DishListRecyclerViewHelper(Context context, RecyclerView recyclerView, int gridViewWidth, int menuDisplayMode, float sizeScale, boolean shouldShowTag) {
        m_SizeScale = sizeScale;

        float gridViewDefaultItemWidth = getGridViewItemWidth(context, menuDisplayMode);
        int gridViewItemWidth = (int) (m_SizeScale * gridViewDefaultItemWidth + 0.5f);
        int maxViewWidth = gridViewWidth - 2 * MIN_PADDING;
        // Clamp so one item plus MIN_PADDING on each side fits: with width 1000, default item 300
        // and scale 4, the item would be 1200, so the scale drops to 984 / 300 = 3.28 and the item
        // to 984.
        if (gridViewItemWidth > maxViewWidth) {
            m_SizeScale = maxViewWidth / gridViewDefaultItemWidth;
            gridViewItemWidth = maxViewWidth;
        }

        // Without a RecyclerView a fresh page layout is inflated; otherwise the given view and the
        // root of its hierarchy are used.
        if (recyclerView == null) {
            m_RootView = LayoutInflater.from(context).inflate(R.layout.layout_dish_list, null);
            m_RecyclerView = m_RootView.findViewById(R.id.recyclerView_dish_list);
        } else {
            m_RecyclerView = recyclerView;
            m_RootView = recyclerView.getRootView();
        }

        // Must be read before calculateHorizontalPadding, whose column loop stops at this limit.
        m_MaxColumns = CommonUtils.getMenuMaxItemsPerRow();
        m_HorizontalPadding = calculateHorizontalPadding(gridViewWidth, gridViewItemWidth, menuDisplayMode);
        m_VerticalSpacing = (int) (getGridViewVerticalSpacing(context, menuDisplayMode) + 0.5f);
        // Turns off item animations, so changed items redraw in place.
        m_RecyclerView.setItemAnimator(null);

        // Tag pages get a fixed 60 dp top padding; other pages keep the layout's own top padding.
        m_TopPadding = shouldShowTag ? UIUtils.dp2px(context, TOP_PADDING) : m_RecyclerView.getPaddingTop();
    }

    public DishListRecyclerViewHelper(Context context, int gridViewWidth, int menuDisplayMode, float sizeScale, boolean shouldShowTag) {
        this(context, null, gridViewWidth, menuDisplayMode, sizeScale, shouldShowTag);
    }

    private int calculateHorizontalPadding(int gridViewWidth, int gridViewItemWidth, int menuDisplayMode) {
        // List mode is always one full-width column with MIN_PADDING on each side.
        if (menuDisplayMode == ConstantsValue.DISH_MENU_DISPLAY_MODE_LIST) {
            m_NumColumns = 1;
            m_HorizontalHalfSpacing = 0;
            return MIN_PADDING;
        }

        if (gridViewItemWidth >= gridViewWidth - 2 * MIN_PADDING) {
            m_NumColumns = 1;
            m_HorizontalHalfSpacing = 0;
            return MIN_PADDING;
        }

        // Counts how many items fit while space stays positive: width 1000 and item 300 give 700,
        // 400 and 100, so 3 columns with 100 left, capped at m_MaxColumns.
        int remainSpace = gridViewWidth;
        int numCol = 0;
        while (true) {
            int nextRemainSpace = remainSpace - gridViewItemWidth;
            if (nextRemainSpace <= 0) {
                break;
            }
            remainSpace = nextRemainSpace;
            if (++numCol >= m_MaxColumns)
                break;
        }

        int halfSpacing;
        // If the gap would be under MIN_SPACING, one column is dropped and its width returned to
        // the spare space: item 330 leaves 10 after 3 columns, a half gap of 0, so 2 columns with
        // 340 spare.
        if (numCol > 1) {
            halfSpacing = calculateHalfSpacing(remainSpace, numCol);
            if (halfSpacing * 2 < MIN_SPACING) {
                numCol--;
                remainSpace += gridViewItemWidth;
            }
        }
        m_NumColumns = numCol;
        // A single column is centred: item 600 in 1000 leaves 400, so 200 on each side; an odd
        // remainder puts the extra pixel into the end variant.
        if (numCol == 1) {
            m_HorizontalHalfSpacing = 0;
            halfSpacing = (int)(0.5f * remainSpace);
            m_HorizontalPaddingEndVariant = gridViewWidth - gridViewItemWidth - halfSpacing * 2;
        } else {
            // The spare space is split so each outer edge is 4 half gaps: for 3 items of 300 in
            // 1000 the half gap is 8, inner gaps 16, and the end variant is 1000 - (900 + 32) - 64
            // = 4.
            halfSpacing = calculateHalfSpacing(remainSpace, numCol);
            m_HorizontalHalfSpacing = halfSpacing;
            m_HorizontalPaddingEndVariant = gridViewWidth - (gridViewItemWidth * m_NumColumns + (m_NumColumns - 1) * m_HorizontalHalfSpacing * 2) -
                    (m_HorizontalHalfSpacing * MIN_PADDING);
            // The returned padding is four half gaps, for example 32 for a half gap of 8.
            halfSpacing *= MIN_SPACING;
        }
        return halfSpacing;
    }

    public void updateItemDecorator(DishListItemAdapter itemAdapter, boolean shouldOverScroll) {
        // Section headers take all m_NumColumns spans so they fill a row; other items take one
        // span each.
        GridLayoutManager layoutManager = new GridLayoutManager(m_RecyclerView.getContext(), m_NumColumns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // section headers span the full row
                return itemAdapter.isSectionHeader(position) ? m_NumColumns : 1;
            }
        });
        m_RecyclerView.setLayoutManager(layoutManager);
        // Each item already adds a half gap on its outer side, so subtracting it here makes the
        // visible edge four half gaps: 32 - 8 = 24 left and 24 + 4 = 28 right.
        int minimumPadding = m_HorizontalPadding - m_HorizontalHalfSpacing;
        m_RecyclerView.setPadding(minimumPadding, m_TopPadding, minimumPadding + m_HorizontalPaddingEndVariant, m_RecyclerView.getPaddingBottom());
        itemAdapter.updatePadding(minimumPadding, minimumPadding + m_HorizontalPaddingEndVariant);

        // Removes every scroll listener, including any added elsewhere, so calling this again does
        // not stack listeners.
        m_RecyclerView.clearOnScrollListeners();
        m_RecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                itemAdapter.updateVisiblePosition(firstItemPosition);
            }
        });


        // Old decorations are removed so repeated calls do not add their offsets twice.
        while (m_RecyclerView.getItemDecorationCount() > 0) {
            m_RecyclerView.removeItemDecorationAt(0);
        }
        m_RecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int itemPosition = parent.getChildLayoutPosition(view);
                // Headers get no offsets; items get a half gap on each side and the vertical
                // spacing below.
                if (itemAdapter.isSectionHeader(itemPosition)) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(m_HorizontalHalfSpacing, 0, m_HorizontalHalfSpacing, m_VerticalSpacing);
                }
            }
        });

        if (shouldOverScroll) {
            // iOS style overscroll
            OverScrollDecoratorHelper.setUpOverScroll(m_RecyclerView, 0);
        }
    }

    public RecyclerView getRecyclerView() {
        return m_RecyclerView;
    }

    public View getRootView() {
        return m_RootView;
    }

    public int getSelectedTagId() {
        return m_SelectedTagId;
    }

    public void setSelectedTagId(int selectedTagId) {
        m_SelectedTagId = selectedTagId;
    }

    public int getPageIdx() {
        return m_PageIdx;
    }

    public void setPageIdx(int pageIdx) {
        m_PageIdx = pageIdx;
    }

    /**
     * May be smaller than the value passed in if the constructor clamped it; the pager adapter
     * uses this value to size list items.
     */
    public float getSizeScale() {
        return m_SizeScale;
    }

    /**
     * Does not recompute the columns or padding worked out in the constructor.
     */
    public void setSizeScale(float sizeScale) {
        m_SizeScale = sizeScale;
    }

    public static float getGridViewItemWidth(Context context, int menuDisplayMode) {
        switch (menuDisplayMode) {
            case ConstantsValue.DISH_MENU_DISPLAY_MODE_CONCISE:
            case ConstantsValue.DISH_MENU_DISPLAY_MODE_DEFAULT: {
                return context.getResources().getDimension(R.dimen.menu_list_grid_view_item_width);
            }
            case ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER_2:
            case ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER_1:
            case ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER: {
                return context.getResources().getDimension(R.dimen.menu_list_grid_view_denser_item_width);
            }
        }
        // List mode and any mode not named above give 0; the constructor then never clamps, and
        // list mode skips column fitting.
        return 0f;
    }

    public static float getGridViewImageWidth(Context context, int menuDisplayMode) {
        switch (menuDisplayMode) {
            case ConstantsValue.DISH_MENU_DISPLAY_MODE_LIST: {
                return context.getResources().getDimension(R.dimen.menu_list_grid_view_list_image_width);
            }
            case ConstantsValue.DISH_MENU_DISPLAY_MODE_CONCISE:
            case ConstantsValue.DISH_MENU_DISPLAY_MODE_DEFAULT: {
                return context.getResources().getDimension(R.dimen.menu_list_grid_view_item_width);
            }
            case ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER_2:
            case ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER_1:
            case ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER: {
                return context.getResources().getDimension(R.dimen.menu_list_grid_view_denser_item_width);
            }
        }
        // Modes not named above use the default grid item width.
        return context.getResources().getDimension(R.dimen.menu_list_grid_view_item_width);
    }

    private static float getGridViewVerticalSpacing(Context context, int menuDisplayMode) {
        if (menuDisplayMode == ConstantsValue.DISH_MENU_DISPLAY_MODE_LIST) {
            return context.getResources().getDimensionPixelSize(R.dimen.menu_list_grid_view_list_cell_vertical_spacing);
        }
        return context.getResources().getDimensionPixelSize(R.dimen.menu_list_grid_view_vertical_spacing);
    }

    public static ViewGroup.LayoutParams getScaledImageSize(float gridViewImageWidth, float sizeScale, int menuDisplayMode) {
        int imageWidth = (int) (gridViewImageWidth * sizeScale + 0.5f);
        float imageHeight;
        // The denser modes are square, DENSER_2 is 3:2 and all others 4:3: image width 200 at
        // scale 1.5 gives 300 × 225 in the default mode.
        if (menuDisplayMode == ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER || menuDisplayMode == ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER_1) {
            imageHeight = imageWidth;
        } else if (menuDisplayMode == ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER_2) {
            imageHeight = imageWidth * (2.0f / 3);
        } else {
            imageHeight = imageWidth * 0.75f;
        }

        return new ViewGroup.LayoutParams(
                imageWidth,
                (int) (imageHeight + 0.5f));
    }

    private int calculateHalfSpacing(int remainSpace, int numCol) {
        // Divides half the spare space by n + 3 because a row has n - 1 gaps of two halves plus
        // four halves at each edge, 2(n + 3) halves in all: 100 spare with 3 columns gives
        // (int)(50 / 6) = 8.
        return (int) ((0.5f * remainSpace) / ((float) numCol + 3.0f));
    }
}
