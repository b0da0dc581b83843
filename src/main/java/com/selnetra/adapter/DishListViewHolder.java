/*
 * Binds one dish row of a menu list from a JDDD_Dish. The constructor caches the child views and
 * sizes the dish image once. bindData always refreshes the ordered count from the shopping cart,
 * but redraws the rest of the row (visibility, name, price text, image, click listeners) only when
 * the dish object or its list position differs from the last bind. Sort types 2, 3 and 5 hide the
 * custom-add button and the description, and change how the name and price are aligned. Tapping
 * the add buttons either orders a copy of the dish straight into the cart or opens the custom-add
 * popup, and tapping the image opens a detail dialog over the whole list.
 */
package com.selnetra.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.dialog.DishCustomAddPopupWindow;
import com.selnetra.ui.dialog.DishDetailDialog;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.LruCacheUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.List;

public class DishListViewHolder extends RecyclerView.ViewHolder {
    protected final View m_ViewAnim;
    protected final ImageView m_ImageViewDish;
    protected final ImageView m_ImageViewNoSupply;
    protected final View m_ViewPrice;
    protected final TextView m_TextViewDishName;
    protected final TextView m_TextViewDishPrice;
    protected final TextView m_TextViewOrigPriceRef;
    protected final ImageView m_ImageViewMorePrice;
    protected final TextView m_TextViewDishDesc;
    protected final TextView m_TextViewDishNum;

    protected final View m_ViewBtnAdd;
    protected final Button m_BtnAdd;
    protected final Button m_BtnCustomAdd;

    /**
     * The name colour is reset to this value on each full bind, because an unavailable dish turns
     * the name red and the view is recycled for other dishes.
     */
    protected final int m_DefaultTextColor;

    /**
     * Holds the last detail dialog opened by an image tap; each tap replaces it.
     */
    private DishDetailDialog m_DishDetailDialog;
    /**
     * Compared by reference, not equals, so an equal but newly created dish object still triggers
     * a full redraw.
     */
    protected JDDD_Dish m_DishData; //List 的旧数据
    /**
     * Starts at -1 so it matches no real position before the first bind.
     */
    private int m_DataIndex = -1;

    public DishListViewHolder(View viewItem, ViewGroup.LayoutParams layoutParams, int defaultTextColor) {
        super(viewItem);
        m_ViewAnim = viewItem.findViewById(R.id.layout_dish_list_item);
        m_ImageViewDish = viewItem.findViewById(R.id.dish_pic_iv);
        // Only the width and height are taken from the caller's params; they are copied into new
        // FrameLayout params for the image.
        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
        m_ImageViewDish.setLayoutParams(newParams);

        m_ImageViewNoSupply = viewItem.findViewById(R.id.no_supply_iv);
        m_ViewPrice = viewItem.findViewById(R.id.layout_dish_price);
        m_TextViewDishName = viewItem.findViewById(R.id.dish_name_tv);
        m_TextViewDishPrice = viewItem.findViewById(R.id.dish_price_tv);
        m_TextViewOrigPriceRef = viewItem.findViewById(R.id.tv_orig_price_ref);
        m_ImageViewMorePrice = viewItem.findViewById(R.id.iv_tooltip);
        m_TextViewDishDesc = viewItem.findViewById(R.id.tv_dish_desc);
        m_TextViewDishNum = viewItem.findViewById(R.id.tv_dish_ordered_count);
        m_ViewBtnAdd = viewItem.findViewById(R.id.layout_button_add);
        m_BtnAdd = viewItem.findViewById(R.id.btn_add);
        m_BtnCustomAdd = viewItem.findViewById(R.id.btn_custom_add);

        m_DefaultTextColor = defaultTextColor;
    }

    public void bindData(JDDD_Dish dishData, int dishSortType, boolean showDishDesc, int dishDetailShowType, boolean showPic,
                         LruCacheUtils imageCache, ViewGroup.LayoutParams layoutParams,
                         Activity activity, int priceColor, int discountPriceColor, OnAddDishListener onAddDishListener,
                         DishCustomAddPopupWindow.OnAddDishListener onAddDishListener1, List<JDDD_Dish> dataList, int dataIndex) {
        // A null dish leaves the row showing whatever it last displayed.
        if (dishData == null) return;
        // Rows are compared by dish object and list position. A rebind with the same object at the
        // same position refreshes just the ordered count.
        JDDD_Dish oldData = m_DishData; //保存List 的旧数据
        boolean isDataChanged = false;
        // layout 不刷新的情况：
        // 1. 数据没有改变
        if (oldData != null && oldData == dishData && m_DataIndex == dataIndex)
            isDataChanged = false;
        else
            isDataChanged = true;

        // Stored before the cart lookup so the count below uses the new dish's ID.
        m_DishData = dishData;
        m_DataIndex = dataIndex;

        //更新Dish number
        int dish_number = 0;
        // Read on every bind, including the early-return case, so cart changes appear without a
        // full redraw.
        dish_number = ShoppingCartManager.getInstance().getItemCount(m_DishData.getID());

        if (dish_number != 0) {//该菜品有数量
            m_TextViewDishNum.setText(String.valueOf(dish_number));
            m_TextViewDishNum.setVisibility(View.VISIBLE);
        } else {
            m_TextViewDishNum.setVisibility(View.GONE);
        }

        // Example: the same dish object rebound at index 4 after being at 4 stops here, and the
        // listeners from the earlier bind stay attached because they capture the same dish and
        // index. The same object at index 5 redraws everything.
        if (!isDataChanged)
            return;

        boolean hasOrderButton = true;
        // 自定义
        m_BtnCustomAdd.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the button's space. The sort-type check after it overrides this with
        // GONE, which removes the space.
        if (!DishInfoManager.isCustomAddButtonVisible(dishData)) {
            m_BtnCustomAdd.setVisibility(View.INVISIBLE);
        }
        if (dishSortType == 2 || dishSortType == 3 || dishSortType == 5) {
            m_BtnCustomAdd.setVisibility(View.GONE);
        }

        // 普通添加
        UIUtils.loadSkinImage(m_BtnAdd, "local_btn_tianjiaxiao.png", R.drawable.btn_add);
        // The custom-add skin is loaded only when the button survived both visibility checks
        // above.
        if (m_BtnCustomAdd.getVisibility() == View.VISIBLE) {
            UIUtils.loadSkinImage(m_BtnCustomAdd, "local_btn_zidingtianjiaxiao.png", R.drawable.btn_zidingtianjiaxiao);
        }

        // Reset to visible first because a recycled row may still carry GONE from a view-only
        // dish.
        m_ViewBtnAdd.setVisibility(View.VISIBLE);
        // 下单功能
        if (!CommonUtils.isOrderFunctionEnabled() || dishData.isViewOnly()) {
            hasOrderButton = false;
        } else {
            hasOrderButton = true;
        }

        if (!hasOrderButton) {
            m_ViewBtnAdd.setVisibility(View.GONE);
        }
        // 如果没有加号按钮，菜品名行居中
        if (dishSortType == 2 || dishSortType == 3 || dishSortType == 5) {
            m_TextViewDishName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // addRule with 0 clears horizontal centring. It is re-added only when there is no
            // order button, so the price is centred only when the add buttons are gone.
            RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) m_TextViewDishPrice.getLayoutParams();
            labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            if (!hasOrderButton) {
                m_TextViewDishName.setGravity(Gravity.CENTER);
                labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            m_TextViewDishPrice.setLayoutParams(labelParams);
        }

        // 菜品描述
        if (!showDishDesc || dishSortType == 2 || dishSortType == 3 || dishSortType == 5) {
            m_TextViewDishDesc.setVisibility(View.GONE);
        } else {
            m_TextViewDishDesc.setVisibility(View.VISIBLE);
        }

        // 菜品价格
        if (CommonUtils.isDishPriceDisplayed()
                && !dishData.isPriceHidden()) {
            m_ViewPrice.setVisibility(View.VISIBLE);
        } else {
            m_ViewPrice.setVisibility(View.GONE);
        }

        // 设置菜品名称及是否可用
        m_TextViewDishName.setTextColor(m_DefaultTextColor);
        m_TextViewDishName.setText(dishData.getName());
        // Both add buttons are disabled with the red name. The else branch re-enables them because
        // a recycled row may have been disabled.
        if (!dishData.isAvailable()) {
            m_TextViewDishName.setTextColor(0xffff0000);
            String str = dishData.getName() + " - " + activity.getResources().getString(R.string.setting_dish_no_supply);
            m_TextViewDishName.setText(str);
            UIUtils.setButtonEnabled(m_BtnAdd, false);
            UIUtils.setButtonEnabled(m_BtnCustomAdd, false);
            m_ImageViewNoSupply.setVisibility(View.VISIBLE);
        } else {
            m_ImageViewNoSupply.setVisibility(View.INVISIBLE);
            UIUtils.setButtonEnabled(m_BtnAdd, true);
            UIUtils.setButtonEnabled(m_BtnCustomAdd, true);
        }

        // 价格
        float dishPrice = dishData.getPrice();
        float dishDiscountPrice = dishData.getDiscountPrice();
        // Editable-price dishes show their price name instead of a number, always in priceColor
        // and without currency shrinking or a struck original price.
        if (dishData.isEditablePrice()) {
            m_TextViewDishPrice.setTextColor(priceColor);
            m_TextViewDishPrice.setText(dishData.getEditablePriceName());
            // 时价菜，显示单位
            if (dishData.isPriceTypeVisible()) {
                CharSequence priceText = m_TextViewDishPrice.getText();
                priceText = StrUtils.attachSpannableString(priceText, new SpannableString("/" + dishData.getSubName()), (int)m_TextViewOrigPriceRef.getTextSize(), m_TextViewOrigPriceRef.getCurrentTextColor());
                m_TextViewDishPrice.setText(priceText);
            }
        } else {
            // Any discount price above -1, including 0, counts as a discount and is drawn in
            // discountPriceColor. Without a discount, a price of 0 or less shows "-".
            if (dishDiscountPrice > -1) {
                m_TextViewDishPrice.setTextColor(discountPriceColor);
                m_TextViewDishPrice.setText(StrUtils.getPriceString(dishDiscountPrice, false));
            } else {
                m_TextViewDishPrice.setTextColor(priceColor);
                if (dishPrice > 0)
                    m_TextViewDishPrice.setText(StrUtils.getPriceString(dishPrice, false));
                else
                    m_TextViewDishPrice.setText("-");
            }
            // shrink the currency symbol
            UIUtils.shrinkCurrencySymbol(m_TextViewDishPrice);
            // The text is read back after shrinking so the currency-symbol styling is kept when
            // the unit and original price are appended.
            CharSequence priceText = m_TextViewDishPrice.getText();
            // 时价菜，显示单位
            if (dishData.isPriceTypeVisible()) {
                priceText = StrUtils.attachSpannableString(priceText, new SpannableString("/" + dishData.getSubName()), (int)m_TextViewOrigPriceRef.getTextSize(), m_TextViewOrigPriceRef.getCurrentTextColor());
            }
            // 有折扣，显示原价
            if (dishDiscountPrice > -1) {
                // The struck span starts at 1, so the leading space is not struck through; colour
                // and size are copied from m_TextViewOrigPriceRef. Example: price 12 with discount
                // 9 shows the discounted amount followed by a smaller, struck original amount.
                SpannableString spannableString = new SpannableString(" " + StrUtils.getPriceString(dishPrice, false));
                spannableString.setSpan(new ForegroundColorSpan(m_TextViewOrigPriceRef.getCurrentTextColor()), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan((int)m_TextViewOrigPriceRef.getTextSize()), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StrikethroughSpan(), 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceText = TextUtils.concat(priceText, spannableString);
            }
            m_TextViewDishPrice.setText(priceText);
        }
        // With sub-dishes, the whole price area opens a tooltip listing the price tags, anchored
        // at the price text.
        if (dishData.hasSubDishes()) {
            m_ViewPrice.setClickable(true);
            m_ImageViewMorePrice.setVisibility(View.VISIBLE);
            TextView textView = m_TextViewDishPrice;
            m_ViewPrice.setOnClickListener(v -> {
                UIUtils.showTooltip(activity, textView, dishData.getPriceTagList(), true);
            });
        } else {
            m_ViewPrice.setClickable(false);
            m_ImageViewMorePrice.setVisibility(View.INVISIBLE);
        }

        // 菜品简介
        m_TextViewDishDesc.setText(dishData.getDescription());

        String prefix = "local_yidianxianshi.png";
        UIUtils.loadSkinImage(m_TextViewDishNum, prefix);

        // 菜品图片
        try {
            // Clearing first keeps the previous dish's picture from showing while the cache loads.
            // When showPic is true the thumbnail path is used, otherwise the full image path.
            m_ImageViewDish.setImageBitmap(null);
            String path = showPic ? DishInfoManager.getDishThumbnailPath(dishData) : DishInfoManager.getDishImagePath(dishData);
            imageCache.loadImage(m_ImageViewDish, path, layoutParams.width, layoutParams.height, R.drawable.no_dish_image_s, false);
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while loading is caught and printed, so the row stays without a
            // picture instead of crashing.
            e.printStackTrace();
        }

        //列表项动画viewAnim
        View viewAnim = m_ViewAnim;

        // Shared by the custom button and, when direct ordering does not apply, the plain add
        // button. A copy of the dish is passed so the popup works on its own object.
        View.OnClickListener onClickCustomAdd = v -> {
            JDDD_Dish newDish = new JDDD_Dish(dishData);
            //自定义添加菜品
            DishCustomAddPopupWindow customAddPopupWindow = new DishCustomAddPopupWindow(activity, onAddDishListener1, newDish);
            customAddPopupWindow.show();
        };
        //点击对应菜品X按钮即可增加一份
        if ((CommonUtils.isQuickAddEnabled() && dishSortType != 2 && dishSortType != 3 && dishSortType != 5)
                || !DishInfoManager.canCustomAdd(dishData)) {
            m_BtnAdd.setOnClickListener(v -> {
                JDDD_Dish newDish = new JDDD_Dish(dishData);
                int count = ShoppingCartManager.getInstance().orderDish(newDish);
                // The animation callback runs only when orderDish returns a non-zero count and a
                // listener was given.
                if (count != 0 && onAddDishListener != null) {
                    onAddDishListener.onAddDishWithAnim(dishData.getID(), count, viewAnim, newDish.getThumbnailName());
                }
            });
        } else {
            m_BtnAdd.setOnClickListener(onClickCustomAdd);
        }
        m_BtnCustomAdd.setOnClickListener(onClickCustomAdd);

        m_ImageViewDish.setOnClickListener(v -> {
            // Prevents a second detail dialog from opening over one already shown, for example on
            // rapid taps.
            if (DialogManager.isItemDetailDialogVisible())
                return;

            // The dialog receives the whole list and this row's index, captured at the time of the
            // full bind.
            m_DishDetailDialog = new DishDetailDialog(activity, onAddDishListener1, dataList, dataIndex, dishDetailShowType);
            Window window = m_DishDetailDialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.PopupWindowAnimStyleFadeIn);
            }
            m_DishDetailDialog.show();
        });
    }
}
