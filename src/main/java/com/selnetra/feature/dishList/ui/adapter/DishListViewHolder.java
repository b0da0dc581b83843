/*
 * Fills one dish row of a list: the constructor looks up the row's child views once, and bindData
 * fills them from a JDDD_Dish. It shows the cart count, the add buttons, the name, the price text
 * and the image, and it sets the click handlers. bindData reads global settings from
 * AppInfoManager and the cart from ShoppingCartManager on every call. It also remembers the last
 * dish and position, so a repeat call with the same pair only updates the count. Tapping add
 * either orders a new dish object through ShoppingCartManager and reports it to an
 * OnAddDishListener, or opens a DishCustomAddPopupWindow. Tapping the image opens a
 * DishDetailDialog over the whole list.
 */
package com.selnetra.feature.dishList.ui.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.LruCacheUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.dialog.DishCustomAddPopupWindow;
import com.selnetra.ui.dialog.DishDetailDialog;
import com.selnetra.ui.widget.myview.BadgeView;

import java.util.List;

/**
 * The view fields are final and set once per holder. m_DishData and m_SelectedDishPos change on
 * each bind, and bindData resets visibility and enabled state because the same holder is reused
 * for other dishes.
 */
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
    protected final BadgeView m_BadgeViewDishNum;
    protected final View m_ViewBtnAdd;
    protected final Button m_BtnAdd;
    protected final Button m_BtnCustomAdd;
    protected final int m_NameTextColor;
    protected final int m_DescTextColor;

    /**
     * The theme colour and the button-skin flag are read once, when the holder is built, so a
     * later change to either setting only reaches holders created after it.
     */
    protected final int m_ThemeColor = UIUtils.getThemeColor();
    protected final boolean m_DefaultButtonSkinVisible = AppInfoManager.getInstance().isDefaultButtonSkinVisible();

    /**
     * Holds the detail dialog from the latest image tap; each new tap replaces it.
     */
    private DishDetailDialog m_DishDetailDialog;
    /**
     * The dish and position of the last bind; bindData compares the dish by reference, not by
     * equals, to detect a refresh.
     */
    protected JDDD_Dish m_DishData;
    private int m_SelectedDishPos;

    public DishListViewHolder(View holderView, ViewGroup.LayoutParams dishViewParams, int nameTextColor, int descTextColor) {
        super(holderView);

        m_ViewAnim = holderView.findViewById(R.id.layout_dish_list_item);
        m_ImageViewDish = holderView.findViewById(R.id.dish_pic_iv);
        // The image gets FrameLayout params, so its parent must be a FrameLayout; the same width
        // and height are later passed to the bitmap cache so the image is loaded at the shown
        // size.
        m_ImageViewDish.setLayoutParams(new FrameLayout.LayoutParams(
                dishViewParams.width, dishViewParams.height));
        m_ImageViewNoSupply = holderView.findViewById(R.id.no_supply_iv);
        m_ViewPrice = holderView.findViewById(R.id.layout_dish_price);
        m_TextViewDishName = holderView.findViewById(R.id.dish_name_tv);
        m_TextViewDishPrice = holderView.findViewById(R.id.dish_price_tv);
        m_TextViewOrigPriceRef = holderView.findViewById(R.id.tv_orig_price_ref);
        m_ImageViewMorePrice = holderView.findViewById(R.id.iv_tooltip);
        m_TextViewDishDesc = holderView.findViewById(R.id.tv_dish_desc);
        m_TextViewDishNum = holderView.findViewById(R.id.tv_dish_ordered_count);
        m_BadgeViewDishNum = holderView.findViewById(R.id.badgeView_dishes_count);

        m_ViewBtnAdd = holderView.findViewById(R.id.layout_button_add);
        m_BtnAdd = holderView.findViewById(R.id.btn_add);
        m_BtnCustomAdd = holderView.findViewById(R.id.btn_custom_add);

        m_NameTextColor = nameTextColor;
        m_DescTextColor = descTextColor;
    }

    /**
     * On a full bind, dishBitmapCache, dishViewParams and activity are used without null checks,
     * while onAddDishListener may be null. The click handlers capture this call's dishData,
     * activity, dishListData and selectedDishPos.
     */
    public void bindData(JDDD_Dish dishData, int dishViewType, boolean showDescription, int dishDetailType, boolean useThumbnail,
                         LruCacheUtils dishBitmapCache, ViewGroup.LayoutParams dishViewParams, Activity activity,
                         int dishPriceTextColor, int dishPricePromotionTextColor, OnAddDishListener onAddDishListener,
                         DishCustomAddPopupWindow.OnAddDishListener onDishCustomAddListener,
                         List<JDDD_Dish> dishListData, int selectedDishPos) {
        // A null dish returns at once and leaves the row as it was last bound.
        if (dishData == null) {
            return;
        }

        // Rebinding the same dish object at the same position counts as a refresh. Only the
        // ordered count is updated and everything after the early return below is kept as it is.
        boolean refresh = m_DishData == dishData && m_SelectedDishPos == selectedDishPos;
        m_DishData = dishData;
        m_SelectedDishPos = selectedDishPos;

        // The count is looked up by dish ID. The badge gets the count as it is, zero included,
        // while the text view is hidden whenever the count is 0.
        int numSelected = ShoppingCartManager.getInstance().getItemCount(dishData.getID());
        if (AppInfoManager.getInstance().isDefaultBadgeSkinVisible()) {
            m_TextViewDishNum.setVisibility(View.INVISIBLE);
            m_BadgeViewDishNum.setVisibility(View.VISIBLE);
            m_BadgeViewDishNum.setBadgeNumber(numSelected);
        } else {
            m_BadgeViewDishNum.setVisibility(View.INVISIBLE);

            if (numSelected > 0) {
                m_TextViewDishNum.setText(String.valueOf(numSelected));
                m_TextViewDishNum.setVisibility(View.VISIBLE);
            } else {
                m_TextViewDishNum.setVisibility(View.INVISIBLE);
            }
        }

        // A refresh stops here, so name, price, buttons and listeners are not rebuilt for the same
        // dish.
        if (refresh) {
            return;
        }

        // Reset to visible first, because a reused holder may still hide this button from an
        // earlier dish. View types 2, 3 and 5 set GONE after the INVISIBLE rule, so for them the
        // button also gives up its space.
        m_BtnCustomAdd.setVisibility(View.VISIBLE);

        if (DishInfoManager.isCustomAddButtonHidden(dishData)) {
            m_BtnCustomAdd.setVisibility(View.INVISIBLE);
        }
        if (dishViewType == 2 || dishViewType == 3 || dishViewType == 5) {
            m_BtnCustomAdd.setVisibility(View.GONE);
        }
        // Skin images for the custom-add button load only when it is still visible. Only the
        // default skin sets a theme-colour tint on both buttons; the other branch sets no tint.
        if (m_DefaultButtonSkinVisible) {
            UIUtils.loadSkinImage(m_BtnAdd, "", R.drawable.btn_add);
            if (m_BtnCustomAdd.getVisibility() == View.VISIBLE) {
                UIUtils.loadSkinImage(m_BtnCustomAdd, "", R.drawable.btn_zidingtianjiaxiao);
            }
            ViewCompat.setBackgroundTintList(m_BtnAdd, ColorStateList.valueOf(m_ThemeColor));
            ViewCompat.setBackgroundTintList(m_BtnCustomAdd, ColorStateList.valueOf(m_ThemeColor));
        } else {
            UIUtils.loadSkinImage(m_BtnAdd, "local_btn_tianjiaxiao.png", R.drawable.btn_add);
            if (m_BtnCustomAdd.getVisibility() == View.VISIBLE) {
                UIUtils.loadSkinImage(m_BtnCustomAdd, "local_btn_zidingtianjiaxiao.png", R.drawable.btn_zidingtianjiaxiao);
            }
        }

        // The add area is shown unless ordering is turned off globally or the dish is
        // list-view-only; isOrderMode records which case applies and drives the layout choice
        // below.
        m_ViewBtnAdd.setVisibility(View.VISIBLE);
        boolean isOrderMode = true;
        if (!AppInfoManager.getInstance().isOrderFunctionEnabled() ||
                dishData.isListViewOnly()) {
            m_ViewBtnAdd.setVisibility(View.GONE);
            isOrderMode = false;
        }

        // For view types 2, 3 and 5, the name is left-aligned and addRule(..., 0) removes the
        // price's horizontal centring. Without the order buttons, both are centred instead. Other
        // view types keep their current gravity and layout rules.
        if (dishViewType == 2 ||
                dishViewType == 3 || dishViewType == 5) {
            m_TextViewDishName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_TextViewDishPrice.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            if (!isOrderMode) {
                m_TextViewDishName.setGravity(Gravity.CENTER);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            m_TextViewDishPrice.setLayoutParams(layoutParams);
        }

        // 是否显示描述
        if (!showDescription || dishViewType == 2 ||
                dishViewType == 3 || dishViewType == 5) {
            m_TextViewDishDesc.setVisibility(View.GONE);
        }

        // The price block is visible only when prices are shown globally and this dish does not
        // hide its list price.
        if (AppInfoManager.getInstance().isDishPriceDisplayed() &&
                !dishData.isListPriceHidden()) {
            m_ViewPrice.setVisibility(View.VISIBLE);
        } else {
            m_ViewPrice.setVisibility(View.GONE);
        }

        // 菜式名称
        m_TextViewDishName.setTextColor(m_NameTextColor);
        m_TextViewDishName.setText(dishData.getDisplayName());
        // 菜式无供应
        if (!dishData.isAvailable()) {
            m_TextViewDishName.setTextColor(Color.RED);
            String disableStr = dishData.getDisplayName() + " - " + activity.getResources().getString(R.string.setting_dish_no_supply);
            m_TextViewDishName.setText(disableStr);

            UIUtils.setButtonEnabled(m_BtnAdd, false);
            UIUtils.setButtonEnabled(m_BtnCustomAdd, false);

            m_ImageViewNoSupply.setVisibility(View.VISIBLE);
        } else {
            m_ImageViewNoSupply.setVisibility(View.INVISIBLE);

            UIUtils.setButtonEnabled(m_BtnAdd, true);
            UIUtils.setButtonEnabled(m_BtnCustomAdd, true);
        }

        Money dishPriceMoney = dishData.getPrice();
        Money dishPromotionPriceMoney = dishData.getDiscountPrice();

        // An editable price shows its name instead of an amount. When the price type is visible,
        // "/" plus the sub name is added in the size and colour of the original-price reference
        // view.
        if (dishData.isEditablePrice()) {
            m_TextViewDishPrice.setTextColor(dishPriceTextColor);
            m_TextViewDishPrice.setText(dishData.getEditablePriceName());

            if (dishData.isPriceTypeVisible()) {
                SpannableString priceTypeStr = new SpannableString("/" + dishData.getSubName());
                CharSequence dishPriceStr = StrUtils.attachSpannableString(m_TextViewDishPrice.getText(),
                        priceTypeStr, (int) m_TextViewOrigPriceRef.getTextSize(), m_TextViewOrigPriceRef.getCurrentTextColor());
                m_TextViewDishPrice.setText(dishPriceStr);
            }
        } else {
            CharSequence dishPriceText = null;
            // A promotion price wins and is drawn in the promotion colour. Otherwise the normal
            // price is shown, or "-" when it is zero or less.
            if (dishPromotionPriceMoney != null) {
                m_TextViewDishPrice.setTextColor(dishPricePromotionTextColor);
                String promotionPriceStr = StrUtils.getPriceString(dishPromotionPriceMoney, false);
                m_TextViewDishPrice.setText(promotionPriceStr);
            } else {
                m_TextViewDishPrice.setTextColor(dishPriceTextColor);
                if (dishPriceMoney.isGreaterThan(Money.zero())) {
                    String dishPriceStr = StrUtils.getPriceString(dishPriceMoney, false);
                    m_TextViewDishPrice.setText(dishPriceStr);
                } else {
                    m_TextViewDishPrice.setText("-");
                }
            }

            // The currency symbol is shrunk before the unit and the reference price are added, so
            // it works only on the main price text held by the view at this point.
            UIUtils.shrinkCurrencySymbol(m_TextViewDishPrice);
            dishPriceText = m_TextViewDishPrice.getText();
            // 商品单位
            if (dishData.isPriceTypeVisible()) {
                SpannableString priceTypeStr = new SpannableString("/" + dishData.getSubName());
                CharSequence dishPriceStr = StrUtils.attachSpannableString(dishPriceText,
                        priceTypeStr, (int) m_TextViewOrigPriceRef.getTextSize(), m_TextViewOrigPriceRef.getCurrentTextColor());
                dishPriceText = dishPriceStr;
            }
            // 淘特价模式时添加商品原价引用
            if (dishPromotionPriceMoney != null) {
                // For a promotion price string P and an original price string Q, the text becomes
                // P, then the optional "/unit", then a space and Q. Colour and size cover the
                // space too, but the strikethrough starts at index 1, so only Q is struck.
                SpannableString origPriceRef = new SpannableString(" " + StrUtils.getPriceString(dishPriceMoney, false));
                origPriceRef.setSpan(new ForegroundColorSpan(m_TextViewOrigPriceRef.getCurrentTextColor()), 0, origPriceRef.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                origPriceRef.setSpan(new AbsoluteSizeSpan((int) m_TextViewOrigPriceRef.getTextSize()), 0, origPriceRef.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                origPriceRef.setSpan(new StrikethroughSpan(), 1, origPriceRef.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dishPriceText = TextUtils.concat(dishPriceText, origPriceRef);
            }

            m_TextViewDishPrice.setText(dishPriceText);
        }
        // 多规格/标签
        if (dishData.hasSubDishes()) {
            m_ViewPrice.setClickable(true);
            m_ImageViewMorePrice.setVisibility(View.VISIBLE);
            TextView dishPriceView = m_TextViewDishPrice;

            m_ViewPrice.setOnClickListener(view ->
                    UIUtils.showTooltip(activity, dishPriceView, dishData.getPriceTagList(), true));
        } else {
            m_ViewPrice.setClickable(false);
            m_ImageViewMorePrice.setVisibility(View.INVISIBLE);
        }

        // 菜式描述
        m_TextViewDishDesc.setTextColor(m_DescTextColor);
        m_TextViewDishDesc.setText(dishData.getDisplayDesc());

        UIUtils.loadSkinImage(m_TextViewDishNum, "local_yidianxianshi.png");

        m_BadgeViewDishNum.setBadgeTextColor(UIUtils.getBadgeTextColor());
        m_BadgeViewDishNum.setBadgeBgColor(UIUtils.getBadgeBGColor());

        // 菜式图片
        try {
            // Clearing the bitmap first stops a reused row from showing the previous dish's
            // picture while the cache loads. One flag picks both the path and the placeholder
            // size. An OutOfMemoryError is logged, and the bind goes on without an image.
            m_ImageViewDish.setImageBitmap(null);

            String dishImagePath = useThumbnail ?
                    DishInfoManager.getDishThumbnailPath(dishData) :
                    DishInfoManager.getDishImagePath(dishData);

            int defImageRes = useThumbnail ? R.drawable.no_dish_image_s : R.drawable.no_dish_image;
            dishBitmapCache.loadImage(m_ImageViewDish, dishImagePath, dishViewParams.width, dishViewParams.height, defImageRes, false);
        } catch (OutOfMemoryError e) {
            ErrorLogManager.logSystemError(e.getMessage());
            Log.e("OutOfMemoryError", e.getMessage());
        }

        // 加菜动画View
        View animView = m_ViewAnim;
        // The popup gets a new JDDD_Dish built from dishData rather than the list's own object.
        // The same handler serves both the custom-add button and, in the case below, the plain add
        // button.
        View.OnClickListener customAddClick = view -> {
            JDDD_Dish tempDish = new JDDD_Dish(dishData);
            DishCustomAddPopupWindow popupWindow =
                    new DishCustomAddPopupWindow(activity,
                            onDishCustomAddListener, tempDish);
            popupWindow.show();
        };
        // 默认模板/非默认模板默认加菜逻辑
        if (!(AppInfoManager.getInstance().isQuickAddEnabled() &&
                dishViewType != 2 && dishViewType != 3 && dishViewType != 5) && DishInfoManager.canCustomAdd(dishData)) {
            m_BtnAdd.setOnClickListener(customAddClick);
        } else {
            m_BtnAdd.setOnClickListener(view -> {
                JDDD_Dish tempDish = new JDDD_Dish(dishData);
                // orderDish returns how many were added. The listener is called only for a
                // non-zero result, with the bound dish's ID, the row's animation view and the
                // thumbnail name of the new object.
                int addNum = ShoppingCartManager.getInstance().orderDish(tempDish);

                if (addNum != 0 && onAddDishListener != null) {
                    onAddDishListener.onAddDishWithAnim(dishData.getID(), addNum,
                            animView, tempDish.getThumbnailName());
                }
            });
        }
        // 菜式自定义加菜逻辑
        m_BtnCustomAdd.setOnClickListener(customAddClick);

        // 点击查看菜式详情
        m_ImageViewDish.setOnClickListener(view -> {
            // The DialogManager check keeps a second detail dialog from opening while one is
            // visible. The dialog gets the full list and the position captured when this row was
            // bound.
            if (!DialogManager.isItemDetailDialogVisible()) {
                m_DishDetailDialog = new DishDetailDialog(activity,
                        onDishCustomAddListener, dishListData, selectedDishPos, dishDetailType);
                Window dialogWindow = m_DishDetailDialog.getWindow();
                // getWindow can return null, so the fade-in animation is set only when a window
                // exists.
                if (dialogWindow != null)
                    dialogWindow.setWindowAnimations(R.style.PopupWindowAnimStyleFadeIn);
                m_DishDetailDialog.show();
            }
        });
    }

}
