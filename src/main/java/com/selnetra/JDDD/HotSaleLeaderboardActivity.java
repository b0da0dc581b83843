/*
 * Shows a ranked list of best-selling dishes, taken from a saved sales-count list or from the
 * database, and lets the user open dish details or add dishes to the shopping cart. onCreate reads
 * settings in initData, binds views and skin images in initView, then loadDishList filters the
 * sales counts on a worker thread and gives the result to DishListAdapter on the UI thread. The
 * adapter reads the filtered m_DishList and m_ItemSalesCountList by the same index, so the two
 * lists must stay in step. Any cart change, from a row button, the custom-add popup or a return
 * from ShoppingCartActivity, refreshes the row badges and the cart total.
 */
package com.selnetra.JDDD;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.bean.ItemSalesCount;
import com.selnetra.bean.JDDD_Category;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.db.DBManager;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.dialog.DishCustomAddPopupWindow;
import com.selnetra.ui.dialog.DishDetailDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class HotSaleLeaderboardActivity extends JDDDActivity implements View.OnClickListener, DishCustomAddPopupWindow.OnAddDishListener {
    /**
     * Dishes kept after filtering, in the same order as the remaining entries of
     * m_ItemSalesCountList; filled only by the worker thread in loadDishList.
     */
    private List<JDDD_Dish> m_DishList;
    private List<ItemSalesCount> m_ItemSalesCountList;
    private Button m_MenuBtn;
    private boolean m_IsOrderFunctionEnabled;
    private ListView m_ListView;
    private DishListAdapter m_ListAdapter;
    /**
     * Upper bound on rows shown by the adapter; a configured value of 0 is replaced with 50 in
     * initData.
     */
    private int m_NumRecords;
    private boolean m_IsDisplaySalesCount;
    private Button m_BtnShoppingCart;
    /**
     * Passed unchanged to DishDetailDialog when a row is tapped.
     */
    private int m_DetailDisplayMode;
    private ImageView m_ImageViewBG;
    private int m_ItemNameTextColor;
    private RelativeLayout m_OrderListLayout;
    private TextView m_TitleTextView;
    private TextView m_TextViewDishNum;
    private Dialog m_DialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so that the inflated layout uses it.
        setTheme(UIUtils.getThemeResId());
        setContentView(R.layout.activity_hot_sale_leaderboard);
        // Order matters: initView reads m_IsOrderFunctionEnabled set by initData, and loadDishList
        // needs the loading dialog and list view created by initView.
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
        if (m_NumRecords == 0) m_NumRecords = 50;
        // May come back null or empty; loadDishList then queries the database instead of using
        // this saved list.
        m_ItemSalesCountList = FileUtils.loadItemSalesCountList();
        m_IsDisplaySalesCount = CommonUtils.isHotSaleLeaderboardShowSalesCount();
        m_IsOrderFunctionEnabled = CommonUtils.isOrderFunctionEnabled();
        m_DetailDisplayMode = CommonUtils.getItemDisplayMode();
        m_ItemNameTextColor = UIUtils.getItemNameTextColor();
        m_DishList = new ArrayList<>();
    }

    private void initView() {
        m_DialogLoading = UIUtils.createLoadingDialog(this);
        m_OrderListLayout = findViewById(R.id.layout_order_history);
        m_ImageViewBG = findViewById(R.id.iv_bg);
        m_MenuBtn = findViewById(R.id.btn_back);
        m_BtnShoppingCart = findViewById(R.id.btn_shopping_cart);
        m_TextViewDishNum = findViewById(R.id.tv_dishes_count);
        m_TitleTextView = findViewById(R.id.tv_title);

        m_ListView = findViewById(R.id.lv_order_history);
        OverScrollDecoratorHelper.setUpOverScroll(m_ListView);
        //Hide order function
        findViewById(R.id.layout_shopping_cart).setVisibility(m_IsOrderFunctionEnabled ? View.VISIBLE : View.INVISIBLE);
        updateShoppingCartOrderCount();
        //=========== Listeners ==============
        m_BtnShoppingCart.setOnClickListener(v -> {
            toShoppingCartView();
        });
        // Tapping the title scrolls the list back to the first rank.
        m_TitleTextView.setOnClickListener(v -> {
            m_ListView.smoothScrollToPosition(0);
        });
        // A transparent selector stops the list drawing its pressed highlight over the rows.
        m_ListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        m_MenuBtn.setOnClickListener(this);
        changeSkin();
    }

    private void toShoppingCartView() {
        // Opening the cart is refused with a toast when CommonUtils reports no SD card;
        // onBackPressed makes the same check.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(HotSaleLeaderboardActivity.this, R.string.no_sdcard);
            return;
        }
        Intent kIntent = new Intent();
        kIntent.setClass(HotSaleLeaderboardActivity.this, ShoppingCartActivity.class);
        // Request code 10 is the one onActivityResult matches to refresh badges after the cart
        // screen closes.
        startActivityForResult(kIntent, 10);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void changeSkin() {
        if (CommonUtils.stretchBGImageEnabled()) {
            m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        UIUtils.loadSkinImage(m_ImageViewBG, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        // Skin images for the title, cart button and count badge load only after the first layout
        // pass, and the listener removes itself so this runs once.
        m_OrderListLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // API 16 renamed the removal method; the older name is used below that level.
                if (Build.VERSION.SDK_INT >= 16) {
                    m_OrderListLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_OrderListLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // The title image is skipped in dark mode unless images are also allowed in dark
                // mode.
                if (!CommonUtils.isDarkModeEnabled() || CommonUtils.isLoadImageInDarkMode()) {
                    UIUtils.loadSkinImage(m_TitleTextView, "local_title.png");
                }
                UIUtils.loadSkinImage(m_BtnShoppingCart, "local_btn_shopingcart_black.png");
                UIUtils.loadSkinImage(m_TextViewDishNum, "local_yidianxianshi.png");
            }
        });
    }

    private void loadDishList() {
        DialogManager.show(m_DialogLoading);
        new Thread(() -> {
            // True when no usable saved list exists, which forces a database query even if
            // auto-update is off.
            boolean isLoadSalesCountList = (m_ItemSalesCountList == null || m_ItemSalesCountList.size() == 0);
            if (CommonUtils.isHotSaleLeaderboardAutoUpdate() || isLoadSalesCountList) {
                boolean selfMachineOnly = !CommonUtils.isSyncAllEnabled();
                // Fetches at most 50 ranked rows, so a fresh load never shows more than 50 rows
                // even if m_NumRecords is larger; selfMachineOnly limits the query when syncing
                // all is off.
                List<ItemSalesCount> list = DBManager.getInstance().getHotSaleDishList(50, selfMachineOnly);//50 records
                m_ItemSalesCountList = list;
                // The result is saved so a later visit can reuse it when auto-update is off.
                FileUtils.saveItemSalesCountList(list);
            }
            // When this setting is true, dishes whose category is hidden still appear on the
            // board.
            boolean allowAddCustom = CommonUtils.isAllLinkedItemsDisplayed();
            List<ItemSalesCount> toRemoveList = new ArrayList<>();
            // Each kept count appends its dish to m_DishList, and each rejected count is later
            // removed from m_ItemSalesCountList, so both lists end up with the same length and
            // order.
            for (ItemSalesCount count : m_ItemSalesCountList) {
                JDDD_Dish dish = DishInfoManager.getInstance().getDish(count.getItemId());
                //Filter out null dish, hidden dish, non-primary dish
                if (dish == null || dish.isHidden() || !dish.isPrimaryDish()) {
                    toRemoveList.add(count);
                    continue;
                }
                //Filter out hidden category
                int categoryId = DishInfoManager.getCategoryId(dish.getID());
                JDDD_Category category = DishInfoManager.getInstance().getCategory(categoryId);
                // A dish whose category cannot be found is always dropped; a hidden category drops
                // it only when allowAddCustom is false.
                if (category == null || (!allowAddCustom && category.isHidden())) {
                    toRemoveList.add(count);
                    continue;
                }
                m_DishList.add(dish);
            }
            if (toRemoveList.size() > 0) {
                m_ItemSalesCountList.removeAll(toRemoveList);
            }
            // The adapter is created and attached on the UI thread once both lists are final.
            runOnUiThread(() -> {
                DialogManager.dismiss(m_DialogLoading);
                m_ListAdapter = new DishListAdapter();
                m_ListView.setAdapter(m_ListAdapter);
            });
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from ShoppingCartActivity, the cart may have changed, so every row badge and
        // the total are redrawn.
        if (requestCode == 10) {
            m_ListAdapter.notifyDataSetChanged();
            updateShoppingCartOrderCount();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored whenever UIUtils.allowClick returns false.
        if (!UIUtils.allowClick()) return;
        int viewId = v.getId();
        if (viewId == R.id.btn_back) {
            onBackPressed();
        }
    }

    private void updateItemOrderCount(TextView txtView, int itemId) {
        int itemCount = ShoppingCartManager.getInstance().getItemCount(itemId);
        // A zero count hides the badge; any other count shows it as text.
        if (itemCount != 0) {
            txtView.setText(String.valueOf(itemCount));
            txtView.setVisibility(View.VISIBLE);
        } else {
            txtView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateShoppingCartOrderCount() {
        final int dishesCount = ShoppingCartManager.getInstance().getOrderDishesCount();
        m_TextViewDishNum.setText(String.valueOf(dishesCount));
    }

    @Override
    public void onBackPressed() {
        // Without an SD card, back is blocked and the screen stays open.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(HotSaleLeaderboardActivity.this, R.string.no_sdcard);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    public void onAddDish(JDDD_Dish dish) {
        // Called by DishCustomAddPopupWindow with the chosen quantity in getCount; because the row
        // that started it is not known here, the whole list is redrawn.
        if (ShoppingCartManager.getInstance().orderDish(dish, dish.getCount()) > 0) {
            m_ListAdapter.notifyDataSetChanged();
            updateShoppingCartOrderCount();
        }
    }

    /**
     * Binds one row per ranked dish, taking the dish from m_DishList and its sales figure from
     * m_ItemSalesCountList at the same position.
     */
    class DishListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (m_DishList == null) return 0;
            // Rows are capped by the record limit: with 30 dishes and a limit of 50, 30 rows show;
            // with 50 dishes and a limit of 10, only 10 show.
            return Math.min(m_DishList.size(), m_NumRecords);
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder vh;
            // Rows are recycled, so every view state set below must also be reset in its other
            // branch.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(HotSaleLeaderboardActivity.this).inflate(R.layout.activity_hot_sale_leaderboard_item, parent, false);
                vh.ivRank = convertView.findViewById(R.id.top_iv);
                vh.tvRank = convertView.findViewById(R.id.sort_tv);
                vh.tvName = convertView.findViewById(R.id.dish_name_tv);
                vh.ivDish = convertView.findViewById(R.id.dish_iv);
                vh.layoutSalesCount = convertView.findViewById(R.id.layout_sales_count);
                vh.tvQuantity = convertView.findViewById(R.id.quantity_tv);
                vh.layoutButtonAdd = convertView.findViewById(R.id.layout_button_add);
                vh.btnAdd = convertView.findViewById(R.id.btn_add);
                vh.tvDishNum = convertView.findViewById(R.id.tv_dishes_count);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            if (m_DishList == null) return convertView;
            final JDDD_Dish dish = m_DishList.get(position);
            // Relies on the two lists sharing indexes after filtering in loadDishList.
            final ItemSalesCount count = m_ItemSalesCountList.get(position);
            if (dish == null || count == null) return convertView;
            // Position 0 shows "No.1", position 4 shows "No.5".
            final String rank = "No." + (position + 1);
            vh.tvRank.setText(rank);
            vh.tvName.setText(dish.getName());
            vh.layoutSalesCount.setVisibility(m_IsDisplaySalesCount ? View.VISIBLE : View.INVISIBLE);
            vh.tvQuantity.setText(String.valueOf(count.getSalesCount()));

            // Only the top three ranks get a medal image.
            if (position == 0) {
                vh.ivRank.setImageResource(R.drawable.top1);
            } else if (position == 1) {
                vh.ivRank.setImageResource(R.drawable.top2);
            } else if (position == 2) {
                vh.ivRank.setImageResource(R.drawable.top3);
            } else {
                // Clears any medal left from a recycled top-three row.
                vh.ivRank.setImageDrawable(null);
            }

            String itemRscDir = EasyOrder.getInstance().getItemRscDir();
            FileUtils.loadThumbnailImage(vh.ivDish, itemRscDir + dish.getThumbnailName());

            // The add button shows only when ordering is enabled and the dish is not view-only.
            boolean dishShowOrderFunction = m_IsOrderFunctionEnabled && !dish.isViewOnly();

            // Unavailable dishes are shown in red with a no-supply suffix and a disabled add
            // button.
            if (!dish.isAvailable()) {
                vh.tvName.setTextColor(Color.RED);
                String name = dish.getName() + " - "
                        + parent.getResources().getString(R.string.setting_dish_no_supply);
                vh.tvName.setText(name);
                UIUtils.setButtonEnabled(vh.btnAdd, false);
            } else {
                // Restores the normal color, since a recycled row may have been red.
                vh.tvName.setTextColor(m_ItemNameTextColor);
            }
            // Hidden rows keep their space because INVISIBLE is used.
            vh.layoutButtonAdd.setVisibility(dishShowOrderFunction ? View.VISIBLE : View.INVISIBLE);
            if (dishShowOrderFunction) {
                UIUtils.loadSkinImage(vh.btnAdd, "local_btn_tianjiaxiao.png", R.drawable.btn_add);
                UIUtils.setButtonEnabled(vh.btnAdd, dish.isAvailable());
                // Dishes that allow custom adding open a popup with a copy of the dish; the popup
                // reports back through onAddDish.
                if (DishInfoManager.canCustomAdd(dish)) {
                    vh.btnAdd.setOnClickListener(v -> {
                        final JDDD_Dish pendingDish = new JDDD_Dish(dish);
                        DishCustomAddPopupWindow popupWindow = new DishCustomAddPopupWindow(HotSaleLeaderboardActivity.this, HotSaleLeaderboardActivity.this, pendingDish);
                        popupWindow.show();
                    });
                } else {
                    vh.btnAdd.setOnClickListener(v -> {
                        JDDD_Dish copy = new JDDD_Dish(dish);
                        // A plain add orders a copy and, on success, updates only this row's badge
                        // and the cart total, then plays the scale animation on the cart button.
                        if (ShoppingCartManager.getInstance().orderDish(copy) > 0) {
                            updateItemOrderCount(vh.tvDishNum, dish.getID());
                            updateShoppingCartOrderCount();
                            //Anim
                            UIUtils.playScaleUpAnim(m_BtnShoppingCart);
                        }
                    });
                }
                UIUtils.loadSkinImage(vh.tvDishNum, "local_yidianxianshi.png");
                // Shows how many of this dish are already in the cart.
                updateItemOrderCount(vh.tvDishNum, dish.getID());
            }
            View.OnClickListener listener = v -> {
                // A second detail dialog is not opened while one is already visible.
                if (DialogManager.isItemDetailDialogVisible()) return;
                DishDetailDialog dishDetailDialog = new DishDetailDialog(HotSaleLeaderboardActivity.this, HotSaleLeaderboardActivity.this,
                        m_DishList, position, m_DetailDisplayMode);
                Window window = dishDetailDialog.getWindow();
                if (window != null) {
                    window.setWindowAnimations(R.style.PopupWindowAnimStyleFadeIn);
                }
                dishDetailDialog.show();
            };
            vh.tvName.setOnClickListener(listener);
            vh.ivDish.setOnClickListener(listener);
            return convertView;
        }

        /**
         * Caches the row's child views in the row's tag so findViewById runs only when a row is
         * first inflated.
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
        }
    }
}
