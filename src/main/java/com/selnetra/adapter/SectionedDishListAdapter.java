/*
 * Shows a menu's dishes in a RecyclerView, grouped into sections with a header row for each
 * category, or for each tag within a category. The constructor flattens the categories into one
 * list in which null entries stand for headers. It records each header's position and an encoded
 * category-tag key alongside that list. Binding, scroll reporting and jump-to-section lookups all
 * decode those keys, and dish rows get an index into a parallel list that holds dishes only.
 * Display settings are read once at construction, so later changes to those settings do not affect
 * an adapter that already exists.
 */
package com.selnetra.adapter;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.bean.JDDD_Category;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.bean.RO_Tag;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.dialog.DishCustomAddPopupWindow;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.LruCacheUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SectionedDishListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DishCustomAddPopupWindow.OnAddDishListener, DishListItemAdapter {
    /**
     * Image cache shared by every dish row this adapter binds; it is passed into each bindData
     * call.
     */
    private final LruCacheUtils m_LruCacheUtils = LruCacheManager.getInstance().applyForNewCache(2, 12);
    private final Activity m_ParentActivity;
    private final OnAddDishListener m_OnAddDishListener;
    private final OnScrollListener m_OnScrollListener;

    /**
     * Defines how to display a dish
     */
    private final int m_MenuDisplayMode;

    private final int m_DetailDisplayMode;

    /**
     * Should dish descriptions be displayed in menu
     */
    private final boolean m_DisplayDesc;

    private final List<JDDD_Category> m_CategoryList;

    private final int m_PriceTextColor, m_DiscountTextColor;

    private final int m_ItemNameTextColor;

    /**
     * True: section headers use the rounded layout
     */
    private final boolean m_MenuCategoryListRounded;

    /**
     * True when high-resolution images are disabled, so dish rows load preview images instead.
     */
    private final boolean m_IsLoadPreview;

    private final ViewGroup.LayoutParams m_ImageSize;

    /**
     * Tag slot used for the single header of a category that has no tags; the header text is then
     * the category name alone.
     */
    private static final int TAG_IDX_NULL = 99;
    /**
     * Tag slot for the "others" header that collects a tagged category's untagged dishes; real
     * tags use slots 1 to n.
     */
    private static final int TAG_IDX_OTHERS = 0;

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * Keys are categoryIdx * 1000 + tag slot; for example, the third tag of category 2 is encoded
     * as 2003, and dividing by 1000 and taking the remainder recovers 2 and 3.
     */
    private static final int CATEGORY_MULTIPLIER = 1000;

    /**
     * Runs parallel to m_SectionHeaderPosList: entry i is the key of the header at position
     * m_SectionHeaderPosList.get(i). Entries are in ascending position order, and the lookups
     * below rely on that order.
     */
    private final List<Integer> m_CategoryTagIdxList;            // List to store category-tag indices
    private final List<Integer> m_SectionHeaderPosList;          // List to store header positions
    private final List<JDDD_Dish> m_SectionedDishList;           // List to store dishes and headers
    private final List<JDDD_Dish> m_DishList;                    // List to store dishes only
    private final SparseIntArray m_CategoryTagIdxPosMap; // Map to store category-tag and position
    /**
     * Set through updatePadding; it only affects headers created after the call.
     */
    private int m_LeftPadding, m_RightPadding;

    public SectionedDishListAdapter(Activity parentActivity, OnAddDishListener onAddDishListener, OnScrollListener onScrollListener, List<JDDD_Category> categoryList) {
        m_ParentActivity = parentActivity;
        m_OnAddDishListener = onAddDishListener;
        m_OnScrollListener = onScrollListener;
        m_MenuDisplayMode = CommonUtils.getMenuDisplayMode();
        m_DetailDisplayMode = CommonUtils.getItemDisplayMode();
        m_DisplayDesc = CommonUtils.isDishDescDisplayed();
        // Converts a percentage into a factor; for example, 120 becomes 1.2.
        float menuCellSizeScale = 0.01f * CommonUtils.getMenuCellSizeScale();
        m_CategoryList = categoryList;
        m_PriceTextColor = UIUtils.getPriceTextColor();
        m_DiscountTextColor = UIUtils.getDiscountTextColor();
        m_ItemNameTextColor = UIUtils.getItemNameTextColor();
        m_MenuCategoryListRounded = CommonUtils.isMenuCategoryListRounded();
        m_IsLoadPreview = !CommonUtils.isHighResolutionImageEnabled();
        m_ImageSize = DishListRecyclerViewHelper.getScaledImageSize(DishListRecyclerViewHelper.getGridViewImageWidth(m_ParentActivity.getBaseContext(), m_MenuDisplayMode), menuCellSizeScale, m_MenuDisplayMode);
        m_CategoryTagIdxList = new ArrayList<>();
        m_SectionHeaderPosList = new ArrayList<>();
        m_SectionedDishList = new ArrayList<>();
        m_DishList = new ArrayList<>();
        m_CategoryTagIdxPosMap = new SparseIntArray();

        // Prepare the data for the adapter
        int position = 0;
        // Index into categoryList; it is stored in the keys and later used to read the category
        // back.
        int categoryIdx = 0;
        for (JDDD_Category category : categoryList) {
            List<RO_Tag> roTagList = category.getTagList();
            // The dishes are fetched once per category and then filtered separately for each
            // section.
            List<JDDD_Dish> availableDishList = DishInfoManager.getInstance().getAvailableDishList(category.getId());
            // A category without tags gets one header, and its dishes are filtered with
            // Integer.MAX_VALUE as the tag argument.
            if (roTagList.isEmpty()) {
                int categoryTagIdx = categoryIdx * CATEGORY_MULTIPLIER + TAG_IDX_NULL;
                m_CategoryTagIdxList.add(categoryTagIdx);
                m_SectionHeaderPosList.add(position);
                // A null entry marks a header row; rows that are not headers are read from this
                // list in onBindViewHolder.
                m_SectionedDishList.add(null);
                m_CategoryTagIdxPosMap.put(position, categoryTagIdx);
                position++;

                List<JDDD_Dish> filteredDishList = DishInfoManager.filterDishList(availableDishList, category.getId(), Integer.MAX_VALUE);
                m_SectionedDishList.addAll(filteredDishList);
                m_DishList.addAll(filteredDishList);
                position += filteredDishList.size();
            } else {
                // Tag slots start at 1 so that 0 stays free for the "others" section.
                int tagIdx = 1;
                for (RO_Tag roTag : roTagList) {
                    int categoryTagIdx = categoryIdx * CATEGORY_MULTIPLIER + tagIdx;
                    m_CategoryTagIdxList.add(categoryTagIdx);
                    m_SectionHeaderPosList.add(position);
                    m_SectionedDishList.add(null); // Placeholder for header
                    m_CategoryTagIdxPosMap.put(position, categoryTagIdx);
                    position++;

                    List<JDDD_Dish> filteredDishList = DishInfoManager.filterDishList(availableDishList, category.getId(), roTag.getTagId());
                    m_SectionedDishList.addAll(filteredDishList); // Add dishes for the tag
                    m_DishList.addAll(filteredDishList); // Add dishes for the tag
                    position += filteredDishList.size();
                    tagIdx++;
                }

                // The "others" section is added only when some dishes in the category carry no
                // tag; filtering with tag 0 selects those dishes.
                if (!category.isAllDishesTagged()) {
                    int categoryTagIdx = categoryIdx * CATEGORY_MULTIPLIER + TAG_IDX_OTHERS;
                    m_CategoryTagIdxList.add(categoryTagIdx);
                    m_SectionHeaderPosList.add(position);
                    m_SectionedDishList.add(null); // Placeholder for header
                    m_CategoryTagIdxPosMap.put(position, categoryTagIdx);
                    position++;

                    List<JDDD_Dish> filteredDishList = DishInfoManager.filterDishList(availableDishList, category.getId(), 0);
                    m_SectionedDishList.addAll(filteredDishList); // Add untagged dishes
                    m_DishList.addAll(filteredDishList); // Add untagged dishes
                    position += filteredDishList.size();
                }
            }
            categoryIdx++;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            View view;
            if (m_MenuCategoryListRounded) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_section_header_rounded, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_section_header, parent, false);
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Negative margins cancel the parent's padding so that the header spans the full
            // width.
            layoutParams.leftMargin = -m_LeftPadding;
            layoutParams.rightMargin = -m_RightPadding;
            return new HeaderViewHolder(view);
        } else {
            // Select the appropriate layout based on display mode
            int layoutResId = R.layout.gv_item_dish_list_default;
            if (m_MenuDisplayMode == 1) {
                layoutResId = R.layout.gv_item_dish_list_list;
            } else if (m_MenuDisplayMode == 4) {
                layoutResId = R.layout.gv_item_dish_list_concise;
            } else if (m_MenuDisplayMode == 2) {
                layoutResId = R.layout.gv_item_dish_list_denser;
            } else if (m_MenuDisplayMode == 3) {
                layoutResId = R.layout.gv_item_dish_list_denser1;
            } else if (m_MenuDisplayMode == 5) {
                layoutResId = R.layout.gv_item_dish_list_denser2;
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return new DishListViewHolder(view, m_ImageSize, m_ItemNameTextColor);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Guards against stale positions, which are ignored rather than allowed to throw.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        if (isSectionHeader(position)) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            int categoryTagIdx = m_CategoryTagIdxPosMap.get(position);
            // Decodes the key; for example, 2003 gives category 2 and tag slot 3.
            int categoryIdx = categoryTagIdx / CATEGORY_MULTIPLIER;
            int tagIdx = categoryTagIdx % CATEGORY_MULTIPLIER;
            JDDD_Category category = m_CategoryList.get(categoryIdx);

            String headerTitle = category.getName();
            if (tagIdx != TAG_IDX_NULL) {
                RO_Tag roTag;
                headerTitle += " > ";
                if (tagIdx == TAG_IDX_OTHERS) {
                    headerTitle += m_ParentActivity.getResources().getString(R.string.button_others);
                } else {
                    List<RO_Tag> roTagList = category.getTagList();
                    // Tag slots are 1-based, so slot n refers to tag list entry n - 1.
                    roTag = roTagList.get(tagIdx - 1);
                    headerTitle += roTag.getName();
                }
            }
            headerViewHolder.getTextView().setText(headerTitle);
        } else {
            JDDD_Dish dish = m_SectionedDishList.get(position);
            DishListViewHolder dishViewHolder = (DishListViewHolder) holder;
            // Passes the position within the dishes-only list so that the row can refer to
            // neighbouring dishes in m_DishList.
            dishViewHolder.bindData(dish, m_MenuDisplayMode, m_DisplayDesc, m_DetailDisplayMode, m_IsLoadPreview, m_LruCacheUtils, m_ImageSize, m_ParentActivity, m_PriceTextColor, m_DiscountTextColor, m_OnAddDishListener, this, m_DishList, convertToDishIndex(position));
        }
    }

    @Override
    public int getItemCount() {
        return m_SectionedDishList.size();
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView m_TextView;

        public HeaderViewHolder(View view) {
            super(view);
            m_TextView = view.findViewById(R.id.tv_header_title);
        }

        public TextView getTextView() {
            return m_TextView;
        }
    }

    /**
     * Scans every row and notifies each one that holds the dish, since the same dish id can appear
     * in more than one section.
     */
    public void notifyDishUpdated(int dishId) {
        int i = 0;
        for (JDDD_Dish dish : m_SectionedDishList) {
            if (dish != null && dish.getID() == dishId) {
                notifyItemChanged(i);
            }
            i++;
        }
    }

    @Override
    public void onAddDish(JDDD_Dish dish) {
        // The cart reports how many were ordered; listeners are told only when that count is
        // non-zero, and they receive the primary dish id.
        int orderedCount = ShoppingCartManager.getInstance().orderDish(dish, dish.getCount());
        if (orderedCount != 0) {
            if (m_OnAddDishListener != null) {
                m_OnAddDishListener.onAddDish(dish.getPrimaryDishID(), orderedCount);
            }
        }
    }

    public interface OnScrollListener {
        void onScrollTo(int categoryIndex, int tagId);
    }

    /**
     * Linear scan over the header positions, so the cost grows with the number of sections.
     */
    @Override
    public boolean isSectionHeader(int position) {
        for (int id : m_SectionHeaderPosList) {
            if (position == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updatePadding(int leftPadding, int rightPadding) {
        m_LeftPadding = leftPadding;
        m_RightPadding = rightPadding;
    }

    /**
     * Converts position in the adapter to position in the dish list, skipping the section headers.
     *
     * @param position Position in the adapter.
     * @return Position in the dish list
     */
    private int convertToDishIndex(int position) {
        // Counts the headers at or before the position; the scan stops at the first header after
        // it because the list is sorted.
        int headerCount = 0;
        for (int headerPos : m_SectionHeaderPosList) {
            if (position >= headerPos) {
                headerCount++;
            } else {
                break;
            }
        }
        // For example, with headers at 0 and 4, position 5 has two headers at or before it and
        // maps to dish index 3.
        return position - headerCount;
    }

    /**
     * Returns the key of the nearest header at or before the position, or -1 when no header
     * precedes it.
     */
    private int getCategoryTagIdx(int position) {
        int headerCount = 0;
        for (int headerPos : m_SectionHeaderPosList) {
            if (position >= headerPos) {
                headerCount++;
            } else {
                break;
            }
        }
        if (headerCount == 0) {
            return -1;
        }
        return m_CategoryTagIdxList.get(headerCount - 1);
    }

    /**
     * Returns the position of the first header of the given category, or 0 when the category has
     * no header.
     */
    public int getPosition(int categoryIdx) {
        int idx = 0;
        for (int categoryTagIdx : m_CategoryTagIdxList) {
            if (categoryTagIdx / CATEGORY_MULTIPLIER == categoryIdx) {
                break;
            }
            idx++;
        }
        if (idx >= m_SectionHeaderPosList.size()) {
            return 0;
        }
        return m_SectionHeaderPosList.get(idx);
    }

    /**
     * Returns the header position for a category and tag id, falling back to 0 for an unknown
     * category or an unmatched key.
     */
    public int getPosition(int categoryIdx, int tagId) {
        if (categoryIdx < 0 || categoryIdx >= m_CategoryList.size()) {
            return 0;
        }
        JDDD_Category category = m_CategoryList.get(categoryIdx);
        // 1-based index of the tag in the category, or 0 if not found
        int tagIdx = TAG_IDX_OTHERS;
        if (tagId != 0) {
            int i = 1;
            for (RO_Tag roTag : category.getTagList()) {
                if (roTag.getTagId() == tagId) {
                    tagIdx = i;
                    break;
                }
                i++;
            }
        }
        int targetCategoryTagIdx = categoryIdx * CATEGORY_MULTIPLIER + tagIdx;
        int idx = 0;
        for (int categoryTagIdx : m_CategoryTagIdxList) {
            if (targetCategoryTagIdx == categoryTagIdx) {
                break;
            }
            idx++;
        }
        if (idx >= m_SectionHeaderPosList.size()) {
            return 0;
        }
        return m_SectionHeaderPosList.get(idx);
    }

    @Override
    public void updateVisiblePosition(int position) {
        if (m_OnScrollListener == null) {
            return;
        }
        int categoryTagIdx = getCategoryTagIdx(position);
        if (categoryTagIdx < 0) {
            return;
        }
        int categoryIdx = categoryTagIdx / CATEGORY_MULTIPLIER;
        int tagIdx = categoryTagIdx % CATEGORY_MULTIPLIER;

        JDDD_Category category = m_CategoryList.get(categoryIdx);
        List<RO_Tag> roTagList = category.getTagList();
        int tagId;
        // The listener receives -1 for a category without tags, 0 for an "others" section, or the
        // real tag id.
        if (tagIdx == TAG_IDX_NULL) {
            tagId = -1;
        } else if (tagIdx == TAG_IDX_OTHERS) {
            tagId = 0;
        } else {
            // A tag slot outside the category's current tag list is skipped without notifying the
            // listener.
            if (tagIdx >= 1 && tagIdx <= roTagList.size()) {
                tagId = roTagList.get(tagIdx - 1).getTagId();
            } else {
                return;
            }
        }
        m_OnScrollListener.onScrollTo(categoryIdx, tagId);
    }
}
