/*
 * Shows a ranked list of the best-selling dishes and lets the user add them to the shopping cart
 * from that list. onCreate runs initData to read settings and any saved sales ranking, then
 * initView to bind views and choose the cart counter style, then loadDishList. loadDishList
 * reloads the ranking from the database when needed, filters it on a worker thread, and then
 * attaches DishListAdapter on the UI thread. The adapter reads m_DishList and m_ItemSalesCountList
 * by the same index. Adding a dish, or coming back from ShoppingCartActivity, refreshes each row's
 * count and the cart total through ShoppingCartManager.
 */
package com.selnetra.feature.dishList.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.bean.ItemSalesCount;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.DishCustomAddPopupWindow;
import com.selnetra.ui.dialog.DishDetailDialog;
import com.selnetra.ui.widget.myview.BadgeView;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.List;

public class HotSaleLeaderboardActivity extends JDDDActivity implements View.OnClickListener, DishCustomAddPopupWindow.OnAddDishListener {
    /**
     * Shown when loadDishList starts and dismissed on the UI thread once the adapter is attached.
     */
    private Dialog m_DialogLoading;
    private RelativeLayout m_OrderListLayout;
    private ImageView m_ImageViewBG;
    private ListView m_ListView;

    private TextView m_TextViewOrderCount;
    private BadgeView m_BadgeViewOrderCount;
    private Button m_BtnShoppingCart;
    private TextView m_TitleTextView;
    private DishListAdapter m_ListAdapter;

    private List<ItemSalesCount> m_ItemSalesCountList;
    private List<JDDD_Dish> m_DishList;
    /**
     * Upper limit on the rows shown; getCount caps the list length at this value.
     */
    private int m_NumRecords;
    private boolean m_IsDisplaySalesCount;
    private boolean m_IsOrderFunctionEnabled;
    /**
     * Passed unchanged to DishDetailDialog when a row's name or picture is tapped.
     */
    private int m_DetailDisplayMode;
    private int m_ItemNameTextColor;
    /**
     * Holds whichever of the badge or text counter changeSkin chose; updateOrderCount writes the
     * cart total into it, so changeSkin must run first.
     */
    private View m_ViewOrderCount;

    /**
     * These values are read once when the activity is constructed, so a skin change takes effect
     * only on a new instance.
     */
    private final int m_ThemeColor = UIUtils.getThemeColor();
    private final int m_BadgeTextColor = UIUtils.getBadgeTextColor();
    private final int m_BadgeBGColor = UIUtils.getBadgeBGColor();
    private final boolean m_DefaultButtonSkinVisible = AppInfoManager.getInstance().isDefaultButtonSkinVisible();
    private final boolean m_DefaultBadgeSkinVisible = AppInfoManager.getInstance().isDefaultBadgeSkinVisible();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout is inflated with the selected
        // theme.
        setTheme(UIUtils.getThemeResId());
        setContentView(R.layout.activity_hot_sale_leaderboard);
        // The order matters: initView reads m_IsOrderFunctionEnabled from initData, and
        // loadDishList needs m_DialogLoading and m_ListView from initView.
        initData();
        initView();
        loadDishList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initData() {
        m_NumRecords = CommonUtils.getHotSaleLeaderboardRecord();
        // A stored value of 0 is treated as unset and falls back to 50 rows.
        if (m_NumRecords == 0) {
            m_NumRecords = 50;
        }
        // The saved ranking may be null or empty; loadDishList then forces a database query.
        m_ItemSalesCountList = FileUtils.loadItemSalesCountList();
        m_IsDisplaySalesCount = CommonUtils.isHotSaleLeaderboardShowSalesCount();
        m_IsOrderFunctionEnabled = CommonUtils.isOrderFunctionEnabled();
        m_DetailDisplayMode = CommonUtils.getItemDisplayMode();
        m_ItemNameTextColor = UIUtils.getItemNameTextColor();
        m_DishList = new ArrayList<JDDD_Dish>();
    }

    private void initView() {
        m_DialogLoading = UIUtils.createLoadingDialog(this);
        m_OrderListLayout = findViewById(R.id.layout_order_history);

        m_ImageViewBG = findViewById(R.id.iv_bg);
        Button btn_Back = findViewById(R.id.btn_back);
        m_BtnShoppingCart = findViewById(R.id.btn_shopping_cart);
        m_TextViewOrderCount = findViewById(R.id.tv_dishes_count);
        m_BadgeViewOrderCount = findViewById(R.id.badgeView_order_count);
        m_TitleTextView = findViewById(R.id.tv_title);
        m_ListView = findViewById(R.id.lv_order_history);
        OverScrollDecoratorHelper.setUpOverScroll(m_ListView);

        // INVISIBLE hides the cart area but keeps its space, so the title layout does not shift.
        findViewById(R.id.layout_shopping_cart).setVisibility(m_IsOrderFunctionEnabled ? View.VISIBLE : View.INVISIBLE);
        m_BtnShoppingCart.setOnClickListener(view -> toShoppingCartView());
        // Tapping the title scrolls the list back to the first rank.
        m_TitleTextView.setOnClickListener(view -> m_ListView.smoothScrollToPosition(0));
        // An empty ColorDrawable is transparent, so rows show no press highlight.
        m_ListView.setSelector(new ColorDrawable());
        btn_Back.setOnClickListener(this);
        changeSkin();
        updateOrderCount();
        // The base-class flag m_IsViewInitialized limits this window-size fitting to runs where it
        // is still false.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_order_history), 13);
        }
        super.didInitializeView();
    }

    private void toShoppingCartView() {
        // Opening the cart needs an SD card; without one a toast is shown and the screen stays.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ShoppingCartActivity.class);
        // This request code sends the return back to onActivityResultCallback, which redraws the
        // counts.
        startActivityForResult(intent, ConstantsValue.CODE_HOT_SALE_LEADERBOARD, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void changeSkin() {
        if(CommonUtils.stretchBGImageEnabled()) {
            m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The background image is loaded at once; the other skin images below wait until
        // m_OrderListLayout is ready.
        UIUtils.loadSkinImage(m_ImageViewBG, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        UIUtils.onViewReady(m_OrderListLayout, () -> {
            // In dark mode the title image is skipped unless loading images in dark mode is
            // enabled.
            if(!CommonUtils.isDarkModeEnabled() || CommonUtils.isLoadImageInDarkMode()) {
                UIUtils.loadSkinImage(findViewById(R.id.navigation_bar), "local_title.png");
            }
            UIUtils.loadSkinImage(m_BtnShoppingCart, "local_btn_shopingcart_black.png");
            UIUtils.loadSkinImage(m_TextViewOrderCount,"local_yidianxianshi.png");
        });

        //UI选择
        m_ViewOrderCount = (m_DefaultBadgeSkinVisible) ? m_BadgeViewOrderCount : m_TextViewOrderCount;
        // Both counters are hidden first and only the chosen one is made visible again, so only
        // one cart counter ever shows.
        m_BadgeViewOrderCount.setVisibility(View.GONE);
        m_TextViewOrderCount.setVisibility(View.GONE);
        m_ViewOrderCount.setVisibility(View.VISIBLE);
        // Badge colors are set even when the text counter is in use, so the badge is ready if it
        // is chosen.
        m_BadgeViewOrderCount.setBadgeTextColor(m_BadgeTextColor);
        m_BadgeViewOrderCount.setBadgeBgColor(m_BadgeBGColor);
    }

    private void loadDishList() {
        DialogManager.show(m_DialogLoading);
        // The database query and filtering run off the UI thread; only the dialog and adapter work
        // is posted back through runOnUiThread.
        new Thread(() -> {
            // With no saved ranking, the list is refreshed even when auto-update is off.
            boolean forceUpdate = m_ItemSalesCountList == null || m_ItemSalesCountList.isEmpty();
            if (CommonUtils.isHotSaleLeaderboardAutoUpdate() || forceUpdate) {
                boolean isShowMasterItem = !CommonUtils.isSyncAllEnabled();
                // The query always asks for 50 entries whatever m_NumRecords is; getCount trims
                // the list to the configured limit later.
                m_ItemSalesCountList = DBManager.getInstance().getHotSaleDishList(50, isShowMasterItem);
                // The result is saved so the next visit can reuse it without a query when
                // auto-update is off.
                FileUtils.saveItemSalesCountList(m_ItemSalesCountList);
            }

            // Drop sales records whose dish or category cannot be shown, keeping both lists aligned
            boolean isShowSlaveItem = CommonUtils.isAllLinkedItemsDisplayed();
            List<ItemSalesCount> toBeRemovedList = new ArrayList<>();
            for (ItemSalesCount itemSalesCount : m_ItemSalesCountList) {
                JDDD_Dish dish = DishInfoManager.getInstance().getDish(itemSalesCount.getItemId());
                // Records are dropped when the dish is missing, hidden, or not a primary dish.
                if (dish == null || dish.isHidden() || !dish.isPrimaryDish()) {
                    toBeRemovedList.add(itemSalesCount);
                    continue;
                }
                int categoryId = DishInfoManager.getCategoryId(dish.getID());
                JDDD_Category category = DishInfoManager.getInstance().getCategory(categoryId);
                // A hidden category removes its dish unless all linked items are set to display.
                if (category == null || (!isShowSlaveItem && category.isHidden())) {
                    toBeRemovedList.add(itemSalesCount);
                    continue;
                }
                // Dishes are added in the same order as the records kept. Example: records [A
                // hidden, B, C] give m_DishList [B, C], and after removal the sales list is [B, C]
                // too.
                m_DishList.add(dish);
            }
            if (!toBeRemovedList.isEmpty()) {
                // Records are removed after the loop, because removing them while iterating with
                // for-each would throw ConcurrentModificationException.
                m_ItemSalesCountList.removeAll(toBeRemovedList);
            }
            runOnUiThread(() -> {
                DialogManager.dismiss(m_DialogLoading);
                // The adapter is created only after both lists are complete, so getView never sees
                // a half-filled list.
                m_ListAdapter = new DishListAdapter();
                m_ListView.setAdapter(m_ListAdapter);
            });
        }).start();
    }

    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ConstantsValue.CODE_HOT_SALE_LEADERBOARD:
                // The cart may have changed in ShoppingCartActivity, so the per-row counts and the
                // total are redrawn.
                m_ListAdapter.notifyDataSetChanged();
                updateOrderCount();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated clicks are ignored according to UIUtils.allowClick.
        if (!UIUtils.allowClick()) {
            return;
        }
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    private void updateItemOrderCount(View viewOrderCount, int dishId) {
        // The counter is made visible first because a recycled row may have hidden it earlier.
        viewOrderCount.setVisibility(View.VISIBLE);
        int count = ShoppingCartManager.getInstance().getItemCount(dishId);
        if (viewOrderCount instanceof TextView) {
            TextView orderCount = (TextView) viewOrderCount;
            // The text counter hides itself at zero; the badge gets the count directly, zero
            // included.
            if (count > 0) {
                orderCount.setText(String.valueOf(count));
            } else {
                orderCount.setVisibility(View.INVISIBLE);
            }
        } else if (viewOrderCount instanceof BadgeView) {
            BadgeView orderCount = (BadgeView) viewOrderCount;
            orderCount.setBadgeNumber(count);
        }
    }

    private void updateOrderCount() {
        final int orderCount = ShoppingCartManager.getInstance().getOrderDishesCount();
        UIUtils.updateOrderCount(m_ViewOrderCount, orderCount);
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen is blocked in the same way as opening the cart when there is no SD
        // card.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    public void onAddDish(JDDD_Dish addDish) {
        // Called by DishCustomAddPopupWindow with the quantity chosen there; the UI refreshes only
        // if the cart accepted the dish (ret > 0).
        int ret = ShoppingCartManager.getInstance().orderDish(addDish, addDish.getCount());
        if (ret > 0) {
            m_ListAdapter.notifyDataSetChanged();
            updateOrderCount();
        }
    }

    class DishListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Example: with 30 dishes kept and a limit of 50, 30 rows are shown; with a limit of
            // 10, only the first 10 are shown.
            return (m_DishList == null) ? 0 : Math.min(m_DishList.size(), m_NumRecords);
        }

        @Override
        public Object getItem(int position) {
            // No item objects or ids are exposed; getView looks up both lists by position
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and their child views are stored in a ViewHolder tag;
            // recycled rows reuse it.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(HotSaleLeaderboardActivity.this).inflate(
                        R.layout.activity_hot_sale_leaderboard_item, parent, false);
                holder.ivRank = convertView.findViewById(R.id.top_iv);
                holder.tvRank = convertView.findViewById(R.id.sort_tv);
                holder.tvName = convertView.findViewById(R.id.dish_name_tv);
                holder.ivDish = convertView.findViewById(R.id.dish_iv);
                holder.layoutSalesCount = convertView.findViewById(R.id.layout_sales_count);
                holder.tvQuantity = convertView.findViewById(R.id.quantity_tv);
                holder.layoutButtonAdd = convertView.findViewById(R.id.layout_button_add);
                holder.btnAdd = convertView.findViewById(R.id.btn_add);
                holder.tvDishNum = convertView.findViewById(R.id.tv_dishes_count);
                holder.badgeViewDishNum = convertView.findViewById(R.id.badgeView_dishes_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (m_DishList == null) {
                return convertView;
            }
            JDDD_Dish dish = m_DishList.get(position);
            // The same position in the sales list matches this dish because filtering keeps both
            // lists aligned.
            ItemSalesCount itemSalesCount = m_ItemSalesCountList.get(position);
            if (dish == null || itemSalesCount == null) {
                return convertView;
            }
            // Ranks are 1-based, so position 0 shows "No.1".
            String rankDisplay = "No." + (position + 1);
            holder.tvRank.setText(rankDisplay);
            holder.tvName.setText(dish.getDisplayName());
            holder.layoutSalesCount.setVisibility(m_IsDisplaySalesCount ? View.VISIBLE : View.INVISIBLE);
            holder.tvQuantity.setText(String.valueOf(itemSalesCount.getSalesCount()));
            holder.tvQuantity.setTextColor(m_ThemeColor);
            // The first three ranks get medal images; other rows are cleared so a recycled row
            // does not keep an old medal.
            if (position == 0) {
                holder.ivRank.setImageResource(R.drawable.top1);
            } else if (position == 1) {
                holder.ivRank.setImageResource(R.drawable.top2);
            } else if (position == 2) {
                holder.ivRank.setImageResource(R.drawable.top3);
            } else {
                holder.ivRank.setImageDrawable(null);
            }
            String imgUrl = EasyOrder.getInstance().getItemRscDir() + dish.getThumbnailName();
            UIUtils.loadThumbnailImage(holder.ivDish, imgUrl);
            // An unavailable dish shows a red name with a no-supply suffix and a disabled add
            // button; the else branch restores the normal color on recycled rows.
            if (!dish.isAvailable()) {
                holder.tvName.setTextColor(Color.RED);
                String msg = dish.getDisplayName() + " - " + parent.getResources().getString(R.string.setting_dish_no_supply);
                holder.tvName.setText(msg);
                UIUtils.setButtonEnabled(holder.btnAdd, false);
            } else {
                holder.tvName.setTextColor(m_ItemNameTextColor);
            }
            // The add area appears only when ordering is enabled and the dish is not marked
            // list-view-only.
            boolean visible = m_IsOrderFunctionEnabled && !dish.isListViewOnly();
            holder.layoutButtonAdd.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (visible) {
                //加号
                if(m_DefaultButtonSkinVisible) {
                    UIUtils.loadSkinImage(holder.btnAdd, "", R.drawable.btn_add);
                    // The default add icon is tinted with the theme color.
                    ViewCompat.setBackgroundTintList(holder.btnAdd, ColorStateList.valueOf(m_ThemeColor));
                } else {
                    UIUtils.loadSkinImage(holder.btnAdd,"local_btn_tianjiaxiao.png", R.drawable.btn_add);
                }
                // Enabling the button again here resets rows that were recycled from unavailable
                // dishes.
                UIUtils.setButtonEnabled(holder.btnAdd, dish.isAvailable());
                //订单数
                View viewOrderCount = m_DefaultBadgeSkinVisible ? holder.badgeViewDishNum : holder.tvDishNum;
                // Both counters start hidden; updateItemOrderCount below makes the chosen one
                // visible.
                holder.badgeViewDishNum.setVisibility(View.INVISIBLE);
                holder.tvDishNum.setVisibility(View.INVISIBLE);
                final View finalViewOrderCount = viewOrderCount;
                // A dish that can be customized opens a popup with a copy of the dish, and its
                // result arrives in onAddDish. Other dishes add one copy straight away.
                if (DishInfoManager.canCustomAdd(dish)) {
                    holder.btnAdd.setOnClickListener(view -> {
                        JDDD_Dish newDish = new JDDD_Dish(dish);
                        new DishCustomAddPopupWindow(HotSaleLeaderboardActivity.this,
                                HotSaleLeaderboardActivity.this, newDish).show();
                    });
                } else {
                    holder.btnAdd.setOnClickListener(view -> {
                        JDDD_Dish newDish = new JDDD_Dish(dish);
                        // On success, the row count and cart total are updated and the cart button
                        // plays a scale animation.
                        int ret = ShoppingCartManager.getInstance().orderDish(newDish);
                        if (ret > 0) {
                            updateItemOrderCount(finalViewOrderCount, dish.getID());
                            updateOrderCount();
                            UIUtils.playScaleUpAnim(m_BtnShoppingCart);
                        }
                    });
                }
                UIUtils.loadSkinImage(holder.tvDishNum, "local_yidianxianshi.png");
                holder.badgeViewDishNum.setBadgeTextColor(m_BadgeTextColor);
                holder.badgeViewDishNum.setBadgeBgColor(m_BadgeBGColor);
                updateItemOrderCount(viewOrderCount, dish.getID());
            }
            // Tapping the name or thumbnail opens the detail dialog at this position in the full
            // m_DishList, unless a detail dialog is already visible.
            View.OnClickListener onClickListener = view -> {
                if (DialogManager.isItemDetailDialogVisible()) {
                    return;
                }
                DishDetailDialog addDishDialog = new DishDetailDialog(HotSaleLeaderboardActivity.this,
                        HotSaleLeaderboardActivity.this, m_DishList, position, m_DetailDisplayMode);
                Window window = addDishDialog.getWindow();
                if(window != null) {
                    window.setWindowAnimations(R.style.PopupWindowAnimStyleFadeIn);
                }
                addDishDialog.show();
            };
            holder.tvName.setOnClickListener(onClickListener);
            holder.ivDish.setOnClickListener(onClickListener);
            return convertView;
        }

        /**
         * Caches a row's child views so getView avoids repeated findViewById calls on recycled
         * rows.
         */
        class ViewHolder {
            ImageView ivRank;
            TextView tvRank;
            TextView tvName;
            ImageView ivDish;
            View layoutSalesCount;
            TextView tvQuantity;
            View layoutButtonAdd;
            Button btnAdd;
            TextView tvDishNum;
            BadgeView badgeViewDishNum;
        }
    }

    @Override
    protected void onDestroy() {
        // Thumbnail cache entries held for this activity are released before the activity is
        // destroyed.
        LruCacheManager.getInstance().releaseCache(LruCacheManager.CACHE_DISH_THUMBNAIL, this);
        super.onDestroy();
    }
}
