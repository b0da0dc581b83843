/*
 * Flattens a list of dish categories into one RecyclerView sequence, in which each section gets a
 * header row followed by its dishes, and binds header titles and dish cells to it. The constructor
 * builds parallel lists once: the flattened rows, with null standing for each header, the header
 * positions, and a code per section equal to category index times 1000 plus a tag slot. Binding,
 * dish-index conversion and the scroll lookups all scan or decode these lists, and the lists are
 * not rebuilt afterwards. Scrolling is reported through OnScrollListener, and dishes added from a
 * popup are ordered through the shopping cart singleton.
 */
package com.selnetra.feature.dishList.ui.adapter;

import android.app.Activity;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.LruCacheUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.local.RO_Tag;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.dialog.DishCustomAddPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView Adapter for dish list with section headers.
 * Each category and tag creates a section with a header.
 */
public class SectionedDishListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DishCustomAddPopupWindow.OnAddDishListener, DishListItemAdapter {

    // View types
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    // Tag index constants
    private static final int TAG_IDX_OTHERS = 0;
    /**
     * Slot used for a category whose tag list is empty, so it has a single header with no tag
     * suffix. Tag slots start at 1 and the "others" slot is 0, so these three kinds of section get
     * different codes.
     */
    private static final int TAG_IDX_NULL = 99;

    /**
     * Image cache obtained once from the cache manager for small menu pictures and handed to every
     * dish cell when it is bound.
     */
    private final LruCacheUtils m_LruCacheUtils;
    private final Activity m_ParentActivity;
    private final OnScrollListener m_OnScrollListener;
    private final OnAddDishListener m_OnAddDishListener;
    private final int m_MenuDisplayMode;
    private final int m_DetailDisplayMode;
    private final boolean m_DisplayDesc;
    private final boolean m_IsLoadPreview;
    /**
     * One entry per adapter row: null at each header position and the dish at every other
     * position, so its size is the item count.
     */
    private final List<JDDD_Dish> m_SectionedDishList;
    /**
     * The same dishes without header placeholders, in the same order; convertToDishIndex maps an
     * adapter position into this list.
     */
    private final List<JDDD_Dish> m_DishList;
    /**
     * Holds the code of each section, in the same order and at the same index as its header
     * position in m_SectionHeaderPosList.
     */
    private final List<Integer> m_CategoryTagIdxList;
    private final List<Integer> m_SectionHeaderPosList;
    private final List<JDDD_Category> m_CategoryList;
    /**
     * Maps a header's adapter position to its section code; binding uses it to find the header's
     * category and tag.
     */
    private final SparseIntArray m_CategoryTagIdxPosMap;
    private final int m_PriceTextColor;
    private final int m_DiscountTextColor;
    private final int m_ItemNameTextColor;
    private final int m_ItemDescTextColor;
    private final ViewGroup.LayoutParams m_ImageSize;
    private final boolean m_MenuCategoryListRounded;

    /**
     * Horizontal padding set through updatePadding; headers created later use it as negative
     * margins.
     */
    private int m_LeftPadding;
    private int m_RightPadding;

    /**
     * Section codes are decoded with / and % by this value, e.g. 2003 gives category 2, tag slot
     * 3; this holds only while slots stay below 1000.
     */
    private static final int CATEGORY_MULTIPLIER = 1000;

    public interface OnScrollListener {
        /**
         * tagId is -1 for an untagged category, 0 for its "others" section, and otherwise the
         * tag's own ID.
         */
        void onScrollTo(int categoryIdx, int tagId);
    }

    public SectionedDishListAdapter(final Activity parentActivity, final OnAddDishListener listener1, final OnScrollListener listener2, final List<JDDD_Category> dishCategoryList) {
        super();
        m_LruCacheUtils = LruCacheManager.getInstance()
                .applyForNewCache(LruCacheManager.CACHE_DISH_MENU_SMALL_PIC, parentActivity);
        m_ParentActivity = parentActivity;
        m_OnAddDishListener = listener1;
        m_OnScrollListener = listener2;
        m_MenuDisplayMode = CommonUtils.getMenuDisplayMode();

        m_DetailDisplayMode = CommonUtils.getItemDisplayMode();
        m_DisplayDesc = CommonUtils.isDishDescDisplayed();
        // Converts a percentage setting to a factor, e.g. 80 becomes 0.8.
        final float sizeScale = CommonUtils.getMenuCellSizeScale() * 0.01f;
        float boundingWidth = DishListRecyclerViewHelper.getGridViewImageWidth(parentActivity.getBaseContext(), m_MenuDisplayMode);
        m_CategoryList = dishCategoryList;
        m_PriceTextColor = UIUtils.getPriceTextColor();
        m_DiscountTextColor = UIUtils.getDiscountTextColor();
        m_ItemNameTextColor = UIUtils.getItemNameTextColor();
        m_ItemDescTextColor = UIUtils.getItemDescTextColor();
        m_MenuCategoryListRounded = CommonUtils.isMenuCategoryListRounded();
        // When HD list images are turned off, cells load the preview picture instead.
        m_IsLoadPreview = !CommonUtils.isItemListHDImageEnabled();
        m_ImageSize = DishListRecyclerViewHelper.getScaledImageSize(boundingWidth, sizeScale, m_MenuDisplayMode);

        m_CategoryTagIdxList = new ArrayList<>();
        m_SectionHeaderPosList = new ArrayList<>();
        m_SectionedDishList = new ArrayList<>();
        m_DishList = new ArrayList<>();
        m_CategoryTagIdxPosMap = new SparseIntArray();

        int categoryIndex = 0;
        int position = 0;

        // Each pass appends one header row (a null) and then that section's dishes, advancing
        // position by 1 plus the dish count so that recorded header positions match the final list
        // indexes.
        for (final JDDD_Category category : dishCategoryList) {
            final List<RO_Tag> tagList = category.getTagList();
            final List<JDDD_Dish> categoryDishList = DishInfoManager.getInstance().getAvailableDishList(category.getId());

            // A category with no tags becomes one section holding every available dish;
            // Integer.MAX_VALUE is passed as the tag filter for this case.
            if (tagList.isEmpty()) {
                // Empty tag list - show all dishes
                final int categoryTagIdx = categoryIndex * CATEGORY_MULTIPLIER + TAG_IDX_NULL;
                m_CategoryTagIdxList.add(categoryTagIdx);
                m_SectionHeaderPosList.add(position);
                m_SectionedDishList.add(null);
                // Positions only grow, so append always adds keys in ascending order.
                m_CategoryTagIdxPosMap.append(position, categoryTagIdx);

                position++;
                final List<JDDD_Dish> allDishList = DishInfoManager.filterDishList(categoryDishList, category.getId(), Integer.MAX_VALUE);
                m_SectionedDishList.addAll(allDishList);
                m_DishList.addAll(allDishList);
                position += allDishList.size();
            } else {
                // Tags are numbered from 1 in list order, so slot 0 stays free for "others";
                // binding reads the tag back with slot minus 1.
                int tagIdx = 1;
                for (final RO_Tag tag : tagList) {
                    final int categoryTagIdx = categoryIndex * CATEGORY_MULTIPLIER + tagIdx;
                    m_CategoryTagIdxList.add(categoryTagIdx);
                    m_SectionHeaderPosList.add(position);
                    m_SectionedDishList.add(null);
                    m_CategoryTagIdxPosMap.append(position, categoryTagIdx);

                    position++;
                    final List<JDDD_Dish> dishList = DishInfoManager.filterDishList(categoryDishList, category.getId(), tag.getTagId());
                    m_SectionedDishList.addAll(dishList);
                    m_DishList.addAll(dishList);
                    position += dishList.size();
                    tagIdx++;
                }

                // The "others" section is added only when the category reports that not every dish
                // is tagged, so a fully tagged category has no slot 0.
                if (!category.isAllDishesTagged()) {
                    // Others section
                    final int categoryTagIdx = categoryIndex * CATEGORY_MULTIPLIER + TAG_IDX_OTHERS;
                    m_CategoryTagIdxList.add(categoryTagIdx);
                    m_SectionHeaderPosList.add(position);
                    m_SectionedDishList.add(null);
                    m_CategoryTagIdxPosMap.append(position, categoryTagIdx);

                    position++;
                    final List<JDDD_Dish> othersDishList = DishInfoManager.filterDishList(categoryDishList, category.getId(), TAG_IDX_OTHERS);
                    m_SectionedDishList.addAll(othersDishList);
                    m_DishList.addAll(othersDishList);
                    position += othersDishList.size();
                }
            }
            categoryIndex++;
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // isSectionHeader scans the header positions linearly, so each lookup costs time in
        // proportion to the number of sections.
        return isSectionHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            final View view;
            if (m_MenuCategoryListRounded) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_section_header_rounded, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_section_header, parent, false);
            }
            // Negative margins cancel the RecyclerView's side padding so headers span the full
            // width; updatePadding must run before headers are created, or the margins stay 0.
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            margin.leftMargin = -m_LeftPadding;
            margin.rightMargin = -m_RightPadding;
            return new HeaderViewHolder(view);
        } else {
            // Any display mode not matched below keeps the default cell layout.
            int layoutId = R.layout.gv_item_dish_list_default;
            if (m_MenuDisplayMode == ConstantsValue.DISH_MENU_DISPLAY_MODE_LIST) {
                layoutId = R.layout.gv_item_dish_list_list;
            } else if (m_MenuDisplayMode == ConstantsValue.DISH_MENU_DISPLAY_MODE_CONCISE) {
                layoutId = R.layout.gv_item_dish_list_concise;
            } else if (m_MenuDisplayMode == ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER) {
                layoutId = R.layout.gv_item_dish_list_denser;
            } else if (m_MenuDisplayMode == ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER_1) {
                layoutId = R.layout.gv_item_dish_list_denser1;
            } else if (m_MenuDisplayMode == ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER_2) {
                layoutId = R.layout.gv_item_dish_list_denser2;
            }

            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, parent, false);
            return new DishListViewHolder(view, m_ImageSize, m_ItemNameTextColor, m_ItemDescTextColor);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Positions outside the flattened list are ignored rather than indexed.
        if (position < 0 || position >= getItemCount()) {
            return;
        }

        if (isSectionHeader(position)) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            final int idx = m_CategoryTagIdxPosMap.get(position);
            // Example: code 1099 gives category 1 with slot 99, so the title is only the category
            // name. Code 1000 gives "Name > " plus the localized "others" text.
            final int categoryIdx = idx / CATEGORY_MULTIPLIER;
            final int tagIdx = idx % CATEGORY_MULTIPLIER;
            final JDDD_Category category = m_CategoryList.get(categoryIdx);
            final String categoryName = category.getDisplayName();
            String headerTitle = categoryName;

            if (tagIdx != TAG_IDX_NULL) {
                headerTitle += " > ";
                if (tagIdx == TAG_IDX_OTHERS) {
                    headerTitle += m_ParentActivity.getResources().getString(R.string.button_others);
                } else {
                    final RO_Tag tag = category.getTagList().get(tagIdx - 1);
                    headerTitle += tag.getName();
                }
            }
            headerHolder.getTextView().setText(headerTitle);
        } else {
            final JDDD_Dish dishData = m_SectionedDishList.get(position);
            final DishListViewHolder dishHolder = (DishListViewHolder) holder;
            // Index into m_DishList, passed with that list so the cell can refer to the dish's
            // place among all dishes without headers.
            int dishIdx = convertToDishIndex(position);
            dishHolder.bindData(
                    dishData,
                    m_MenuDisplayMode,
                    m_DisplayDesc,
                    m_DetailDisplayMode,
                    m_IsLoadPreview,
                    m_LruCacheUtils,
                    m_ImageSize,
                    m_ParentActivity,
                    m_PriceTextColor,
                    m_DiscountTextColor,
                    m_OnAddDishListener,
                    this,
                    m_DishList,
                    dishIdx);
        }
    }

    @Override
    public int getItemCount() {
        return m_SectionedDishList.size();
    }

    /**
     * Notify the adapter that a dish has been updated so that the UI can reflect the change.
     */
    public void notifyDishUpdated(int dishId) {
        int pos = 0;
        for (JDDD_Dish dish : m_SectionedDishList) {
            if (dish != null && dish.getID() == dishId) {
                notifyItemChanged(pos);
            }
            pos++;
        }
    }

    @Override
    public void onAddDish(JDDD_Dish dish) {
        final ShoppingCartManager shoppingCartManager = ShoppingCartManager.getInstance();
        // Orders the dish's current count; the outer listener hears about it only when the cart
        // reports a nonzero ordered count, and it receives the primary dish ID.
        final int orderCount = shoppingCartManager.orderDish(dish, dish.getCount());

        if (orderCount != 0 && m_OnAddDishListener != null) {
            m_OnAddDishListener.onAddDish(dish.getPrimaryDishID(), orderCount);
        }
    }

    @Override
    public boolean isSectionHeader(int position) {
        for (final int headerPosition : m_SectionHeaderPosList) {
            if (position == headerPosition) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updatePadding(int leftPadding, int rightPadding) {
        // These values are read only when header views are created, so calling this later has no
        // effect on headers that already exist.
        m_LeftPadding = leftPadding;
        m_RightPadding = rightPadding;
    }

    /**
     * Convert adapter item position to actual dish index (excluding section headers).
     */
    private int convertToDishIndex(final int position) {
        // Counts headers at or before the position. Example: with headers at 0 and 4, position 5
        // has two headers before it, so it maps to dish index 3, and positions 1 to 3 map to 0 to
        // 2.
        int sectionCount = 0;
        for (final int headerPos : m_SectionHeaderPosList) {
            if (position < headerPos) {
                break;
            }
            sectionCount++;
        }
        return position - sectionCount;
    }

    /**
     * Get the category/tag combination index encoded as: categoryIdx * 1000 + tagIdx
     */
    private int getCategoryTagIdx(final int position) {
        int sectionCount = 0;
        for (final int headerPos : m_SectionHeaderPosList) {
            if (position < headerPos) {
                break;
            }
            sectionCount++;
        }

        // Returns -1 when no header precedes the position, which happens only when the list is
        // empty, since the first section's header is at position 0.
        if (sectionCount == 0 || sectionCount > m_CategoryTagIdxList.size()) {
            return -1;
        }

        // The number of headers at or before the position, minus one, is the index of the section
        // that contains it.
        return m_CategoryTagIdxList.get(sectionCount - 1);
    }

    /**
     * Returns the header position of the first section whose code decodes to this category, or 0
     * (the top) when no section matches.
     */
    public int getPosition(final int categoryIdx) {
        int idx = 0;
        for (final int categoryTagIdx : m_CategoryTagIdxList) {
            if (categoryTagIdx / CATEGORY_MULTIPLIER == categoryIdx) {
                break;
            }
            idx++;
        }

        if (idx >= m_SectionHeaderPosList.size()) {
            return 0;
        } else {
            return m_SectionHeaderPosList.get(idx);
        }
    }

    public int getPosition(final int categoryIdx, final int tagId) {
        if (categoryIdx < 0 || categoryIdx >= m_CategoryList.size()) {
            return 0;
        }

        final JDDD_Category category = m_CategoryList.get(categoryIdx);
        int categoryTagIdx;
        // tagId 0 selects the "others" slot. A category without tags only has slot 99, so no
        // request for it matches and the method returns 0, the top of the list.
        if (tagId == 0) {
            categoryTagIdx = categoryIdx * CATEGORY_MULTIPLIER;
        } else {
            int tagIdx = 1;
            boolean found = false;
            for (final RO_Tag tag : category.getTagList()) {
                if (tag.getTagId() == tagId) {
                    found = true;
                    break;
                }
                tagIdx++;
            }
            // An unknown tag falls back to the "others" section
            categoryTagIdx = categoryIdx * CATEGORY_MULTIPLIER + (found ? tagIdx : TAG_IDX_OTHERS);
        }

        // Finds the matching section by its code. Its index, used in the parallel header list,
        // gives the adapter position of that section's header.
        int position = 0;
        for (final int idx : m_CategoryTagIdxList) {
            if (categoryTagIdx == idx) {
                break;
            }
            position++;
        }

        if (position >= m_SectionHeaderPosList.size()) {
            return 0;
        }
        return m_SectionHeaderPosList.get(position);
    }

    @Override
    public void updateVisiblePosition(int position) {
        if (m_OnScrollListener == null) {
            return;
        }

        // Resolves the section containing the visible row and reports it in the same category
        // index and tag ID terms that getPosition(int, int) accepts.
        final int idx = getCategoryTagIdx(position);
        if (idx == -1) {
            Log.e("updateVisiblePosition", "Invalid position!");
            return;
        }

        final int categoryIdx = idx / CATEGORY_MULTIPLIER;
        final int tagIdx = idx % CATEGORY_MULTIPLIER;
        final JDDD_Category category = m_CategoryList.get(categoryIdx);
        final List<RO_Tag> tagList = category.getTagList();
        int tagId = -1;

        if (tagIdx == TAG_IDX_NULL) {
            tagId = -1;
        } else if (tagIdx == TAG_IDX_OTHERS) {
            tagId = 0;
        } else if (tagIdx >= 1 && tagIdx <= tagList.size()) {
            final RO_Tag tag = tagList.get(tagIdx - 1);
            tagId = tag.getTagId();
        } else {
            return;
        }

        m_OnScrollListener.onScrollTo(categoryIdx, tagId);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof DishListViewHolder) {
            DishListViewHolder dishHolder = (DishListViewHolder) holder;
            // Clear the image to prevent showing wrong images when recycling
            if (dishHolder.m_ImageViewDish != null) {
                dishHolder.m_ImageViewDish.setImageDrawable(null);
                dishHolder.m_ImageViewDish.setTag(R.id.tag_image_path, null);
            }
            // Dropping the dish reference means a recycled cell holds no dish until it is bound
            // again.
            dishHolder.m_DishData = null;
        }
    }

    /**
     * Holds the header's title view, found once at creation so binding only sets its text.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView m_TextView;

        public HeaderViewHolder(final View itemView) {
            super(itemView);
            m_TextView = itemView.findViewById(R.id.tv_header_title);
        }

        public TextView getTextView() {
            return m_TextView;
        }
    }
}
