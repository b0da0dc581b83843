/*
 * Shows dishes in a RecyclerView. The menu display mode picks one of six item layouts. Colours,
 * image size, the preview flag and a shared image cache are fixed at construction. All binding
 * goes to DishListViewHolder.bindData, which receives these settings, the full list and this
 * adapter. The adapter also serves as the popup's add listener: it orders the dish through
 * ShoppingCartManager and passes a non-zero result on to the outer listener. The
 * DishListItemAdapter methods do nothing here or report no section headers. setDishList copies the
 * list without notifying, so callers must notify afterwards.
 */
package com.selnetra.feature.dishList.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.LruCacheUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.dialog.DishCustomAddPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class DishListAdapter extends RecyclerView.Adapter<DishListViewHolder> implements
        DishCustomAddPopupWindow.OnAddDishListener, DishListItemAdapter {
    private final int m_MenuDisplayMode;
    private final int m_DetailDisplayMode;
    private final boolean m_DisplayDesc;

    private final int m_PriceTextColor;
    private final int m_DiscountTextColor;

    private final int m_ItemNameTextColor;
    private final int m_ItemDescTextColor;

    /**
     * True when HD list images are turned off. It is read only once, so a settings change needs a
     * new adapter.
     */
    private final boolean m_IsLoadPreview;

    /**
     * The adapter's own copy. setDishList clears it and refills it from the caller's list.
     */
    private List<JDDD_Dish> m_DishList;
    private final Activity m_ParentActivity;
    private final LruCacheUtils m_LruCacheUtils;
    /**
     * Computed once and shared by every holder, both at creation and at bind.
     */
    private final ViewGroup.LayoutParams m_ImageSize;

    /**
     * 商品已加入购物车的回调刷新
     */
    private OnAddDishListener m_OnAddDishListener;

    public DishListAdapter(
            Activity parentActivity,
            OnAddDishListener mOnAddDishListener,
            List<JDDD_Dish> dishList,
            int menuDisplayMode,
            int detailDisplayMode,
            boolean displayDesc,
            float maxImageScal) {
        // A single cache instance is obtained here and passed to every bind.
        m_LruCacheUtils = LruCacheManager.getInstance().applyForNewCache(
                LruCacheManager.CACHE_DISH_MENU_SMALL_PIC, parentActivity);

        m_ParentActivity = parentActivity;
        m_MenuDisplayMode = menuDisplayMode;
        m_DetailDisplayMode = detailDisplayMode;
        m_DisplayDesc = displayDesc;

        m_PriceTextColor = UIUtils.getPriceTextColor();
        m_DiscountTextColor = UIUtils.getDiscountTextColor();

        m_ItemNameTextColor = UIUtils.getItemNameTextColor();
        m_ItemDescTextColor = UIUtils.getItemDescTextColor();

        m_IsLoadPreview = !CommonUtils.isItemListHDImageEnabled();

        // The constructor calls setDishList instead of assigning directly, so the list starts as a
        // fresh copy; a null argument gives an empty list.
        setDishList(dishList);
        setOnAddDishListener(mOnAddDishListener);

        // The grid image width for this mode is scaled by maxImageScal to get the final item image
        // size.
        float defaultImageWidth = DishListRecyclerViewHelper.getGridViewImageWidth(
                parentActivity.getBaseContext(), menuDisplayMode);
        m_ImageSize = DishListRecyclerViewHelper.getScaledImageSize(
                defaultImageWidth, maxImageScal, menuDisplayMode);
    }

    /**
     * Creates the backing list on first use, then clears and copies into it. It does not notify,
     * so the caller must refresh the view.
     */
    public void setDishList(List<JDDD_Dish> dishList) {
        if (null == m_DishList) {
            m_DishList = new ArrayList<>();
        }
        m_DishList.clear();
        if (null != dishList) {
            m_DishList.addAll(dishList);
        }
    }

    private void setOnAddDishListener(OnAddDishListener onAddDishListener) {
        m_OnAddDishListener = onAddDishListener;
    }

    @Override
    public int getItemCount() {
        // Returns the list size, or 0 when the list is null or empty.
        return null == m_DishList || m_DishList.isEmpty() ? 0 : m_DishList.size();
    }

    @NonNull
    @Override
    public DishListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any mode not matched below falls back to the default layout.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        return new DishListViewHolder(view, m_ImageSize, m_ItemNameTextColor, m_ItemDescTextColor);
    }

    @Override
    public void onBindViewHolder(DishListViewHolder holder, int position) {
        // Out-of-range positions are ignored, so nothing is bound.
        if (position >= 0 && position < getItemCount()) {
            // The per-adapter settings go with every bind instead of living in the holder, along
            // with this adapter, the full list and the position.
            holder.bindData(
                    m_DishList.get(position),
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
                    position);
        }
    }

    /**
     * 使用自定义商品数量将商品添加到购物车
     */
    @Override
    public void onAddDish(JDDD_Dish dishData) {
        // Orders the count already stored on the dish. A result of 0 means no callback, and the
        // callback reports the primary dish id, not getID.
        int currNeed = ShoppingCartManager.getInstance().orderDish(dishData, dishData.getCount());
        if(currNeed != 0 && m_OnAddDishListener != null) {
            m_OnAddDishListener.onAddDish(dishData.getPrimaryDishID(), currNeed);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public boolean isSectionHeader(int position) {
        // This list has no section headers, so every position is a plain dish.
        return false;
    }

    @Override
    public void updatePadding(int position, int bottomPadding) {
        // 空实现
    }

    @Override
    public void updateVisiblePosition(int position) {
        // 空实现
    }

    /**
     * Scans the whole list and notifies every position whose getID matches. If a dish appears
     * twice, both cells refresh.
     */
    public void notifyDishChanged(int dishId) {
        int position = 0;
        for (JDDD_Dish dish : m_DishList) {
            if(dish.getID() == dishId) {
                notifyItemChanged(position);
            }
            position ++;
        }
    }

    @Override
    public void onViewRecycled(@NonNull DishListViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the drawable, the image path tag and the bound dish stops a recycled holder
        // from showing or tracking the previous dish.
        if (holder.m_ImageViewDish != null) {
            holder.m_ImageViewDish.setImageDrawable(null);
            holder.m_ImageViewDish.setTag(R.id.tag_image_path, null);
        }
        holder.m_DishData = null;
    }
}
