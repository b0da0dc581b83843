/*
 * Feeds a RecyclerView with dish rows. The constructor copies the dish list, reads the display
 * settings and text colours once, and computes one image size. Then onCreateViewHolder picks a row
 * layout from the display mode, and onBindViewHolder hands the dish and all that shared state to
 * the view holder. A dish added from the custom-add popup reaches the shopping cart through
 * onAddDish, and only a non-zero result code is passed on to the outer listener. The header,
 * padding and visible-position calls from DishListItemAdapter do nothing here.
 */
package com.selnetra.app.dishList.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.app.common.dialog.DishCustomAddPopupWindow;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.LruCacheUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * DishListAdapter
 * 菜品列表的 RecyclerView 适配器
 * 
 * setting
 *      |-m_MenuDisplayMode 列表布局（list/denser/concise）
 *      |-m_DisplayDesc 是否展示描述
 *      |-m_DetailDisplayMode 简洁模式下菜品详情的层数
 * configuration
 *      |-m_PriceTextColor
 *      |-m_DiscountTextColor
 *      |-m_ItemNameTextColor
 */
public class DishListAdapter extends RecyclerView.Adapter<DishListViewHolder>
                             implements DishCustomAddPopupWindow.OnAddDishListener, DishListItemAdapter {

    /* --- 菜品列表相关数据 --- */
    private List<JDDD_Dish> m_DishList;             // 菜品数据
    /**
     * Outer listener that gets the primary dish ID and the cart's result code, only when that code
     * is not 0.
     */
    private OnAddDishListener m_OnAddDishListener;  // 添加订单事件的监听器

    /* --- 与外部数据相关的上下文 --- */
    private final Activity m_ParentActivity;        // 父Activity
    private final boolean m_IsLoadPreview;          // 是否只向server请求预览图
    private final LruCacheUtils m_LruCacheUtils;    // 图片缓存工具
    private final ViewGroup.LayoutParams m_ImageSize;

    /* --- 列表显示相关配置 --- */
    private final int m_MenuDisplayMode;            // 列表布局（list/denser/concise）
    private final boolean m_DisplayDesc;            // 是否展示描述
    private final int m_DetailDisplayMode;          // 简洁模式下菜品详情的层数

    private final int m_PriceTextColor;
    private final int m_DiscountTextColor;
    private final int m_ItemNameTextColor;

    public DishListAdapter(Activity context, OnAddDishListener onAddDishListener,
                           List<JDDD_Dish> dishList, int menuDisplayMode, int detailDisplayMode,
                           boolean isDisplayDesc, float imageRotation) {
        m_ParentActivity = context;
        // Each adapter asks the cache manager for its own image cache, which every view holder
        // then uses through bindData.
        m_LruCacheUtils = LruCacheManager.getInstance().applyForNewCache(2, 12);
        m_MenuDisplayMode = menuDisplayMode;
        m_DetailDisplayMode = detailDisplayMode;
        m_DisplayDesc = isDisplayDesc;
        m_PriceTextColor = UIUtils.getPriceTextColor();
        m_DiscountTextColor = UIUtils.getDiscountTextColor();
        m_ItemNameTextColor = UIUtils.getItemNameTextColor();

        // 获取图片大小，设置显示的图片大小
        m_IsLoadPreview = !CommonUtils.isHighResolutionImageEnabled();
        // This runs before m_DishList exists, so setDishList creates the list here. It copies the
        // caller's entries instead of keeping the caller's list.
        setDishList(dishList);
        setOnAddDishListener(onAddDishListener);
        // The width depends on the screen and the display mode. It is then scaled by the rotation
        // into one size that every row shares.
        int dishImageWidth = DishListRecyclerViewHelper.getGridViewImageWidth(m_ParentActivity.getBaseContext(), menuDisplayMode);
        m_ImageSize = DishListRecyclerViewHelper.getScaledImageSize(dishImageWidth, imageRotation, menuDisplayMode);
    }

    /**
     * 设置菜品列表数据
     * @param list 菜品列表数据
     * @return void */
    public void setDishList(List<JDDD_Dish> list) {
        if(m_DishList == null)
            m_DishList = new ArrayList<>();
        // Clearing before addAll replaces the old contents. A null list leaves the adapter empty,
        // so getItemCount returns 0. This method does not notify the RecyclerView.
        m_DishList.clear();
        if(list != null)
            m_DishList.addAll(list);
    }

    private void setOnAddDishListener(OnAddDishListener onAddDishListener) {
        m_OnAddDishListener = onAddDishListener;
    }

    @Override
    public int getItemCount() {
        // After the constructor m_DishList is never null, so this equals size(). An empty list
        // gives 0.
        return (m_DishList == null || m_DishList.isEmpty()) ? 0 : m_DishList.size();
    }

    @Override
    public DishListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;

        // Modes 1 to 5 each choose their own layout. Any other value, such as 0 or 6, falls to the
        // default layout.
        switch (m_MenuDisplayMode) {
            case 1:
                // 列表
                layoutId =  R.layout.gv_item_dish_list_list;
                break;
            case 4:
                // 简洁
                layoutId = R.layout.gv_item_dish_list_concise;
                break;
            case 2:
                layoutId = R.layout.gv_item_dish_list_denser;
                break;
            case 3:
                layoutId = R.layout.gv_item_dish_list_denser1;
                break;
            case 5:
                layoutId = R.layout.gv_item_dish_list_denser2;
                break;
            default:
                // 默认
                layoutId = R.layout.gv_item_dish_list_default;
                break;
        }

        // attachToRoot is false because the RecyclerView attaches the row itself. The parent is
        // still passed so the layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext())
                                      .inflate(layoutId, parent, false);
        return new DishListViewHolder(itemView, m_ImageSize, m_ItemNameTextColor);
    }

    @Override
    public void onBindViewHolder(DishListViewHolder holder, int position) {
        // Skips a position outside the current list, for example a position left over after
        // setDishList shrank the list.
        if(position < 0 || position >= getItemCount())
            return;

        JDDD_Dish dishItem = m_DishList.get(position);
        // The adapter passes itself as the popup's add listener, so an add from a row comes back
        // to onAddDish below.
        holder.bindData(dishItem,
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

    @Override
    public void updateVisiblePosition(int position) {
        // 不处理内容，不适用本adapter
    }

    @Override
    public void updatePadding(int position, int padding) { }

    /**
     * Returning false marks every row as a dish row.
     */
    @Override
    public boolean isSectionHeader(int position) {
        return false;
    }

    /**
     * 增添订单
     * OnAddDishListener
     * @param dish 菜品数据
     * @return void */
    @Override
    public void onAddDish(JDDD_Dish dish) {
        // The dish is ordered with its own current count. If the code is 0 nothing is reported.
        // Any other code, for example 2, goes to the outer listener.
        int rspCode = ShoppingCartManager.getInstance().orderDish(dish, dish.getCount());
        if(rspCode != 0 && m_OnAddDishListener != null)
            m_OnAddDishListener.onAddDish(dish.getPrimaryDishID(), rspCode);
    }

    /**
     * Scans the whole list and redraws every row whose dish ID matches. If several rows share the
     * ID, all of them are redrawn. If none match, nothing happens.
     */
    public void notifyDishChanged(int itemId) {
        int index = 0;
        for(JDDD_Dish dish : m_DishList) {
            if(dish.getID() == itemId)
                notifyItemChanged(index);

            index++;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same ID, 0.
        return 0;
    }

}
