/*
 * Runs the app's home screen: a grid of menu categories, skinned buttons, badges for the cart
 * count and unread orders, and an optional looping background video. onCreate loads m_CategoryList
 * before the views are built. A later main-thread message fills the two category RecyclerViews
 * through initSyncScrollView and updateRecycleView. updateRecycleView and decorateRecycleView
 * share m_ItemPerRow. changeSkin must run before updateOrderCount and updateUnreadView, because it
 * chooses which badge view they write to. Every navigation starts with request code CODE_MAIN, so
 * each return passes through onActivityResultCallback, which reloads data and rebuilds the grid
 * after the settings screen.
 */
package com.selnetra.feature.dishList.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.LruCacheUtils;
import com.selnetra.core.utils.SyncOperation;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.local.RO_SkinSetting;
import com.selnetra.data.local.datasource.LocalDishDataSource;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.dishList.ui.adapter.CategoryAdapter;
import com.selnetra.feature.dishList.ui.adapter.CategoryCircleAdapter;
import com.selnetra.feature.dishList.ui.adapter.CategoryRoundedAdapter;
import com.selnetra.feature.history.ui.HistoryOrderActivity;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.feature.slideshow.domain.SlideManager;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.AutoSyncManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ImageDownloadManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.OrderManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.PayPopupWindow;
import com.selnetra.ui.widget.myview.BadgeView;
import com.selnetra.ui.widget.myview.SyncScrollView;
import com.selnetra.ui.widget.myview.TextureVideoView;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.ui.widget.recyclerview.CategoryItemDecoration;
import com.selnetra.ui.widget.recyclerview.CategoryRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends JDDDActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * The full category list. Its two subLists feed the two grids, and onClickCategoryButton turns
     * a category id into an index in this list. It is replaced wholesale by loadCategoryList and
     * onActivityResultCallback.
     */
    private List<JDDD_Category> m_CategoryList;
    private LruCacheManager m_LruCacheManager;
    /**
     * The first view shows the leading rows; the second shows only the last row when centring of
     * the last row is enabled.
     */
    private CategoryRecyclerView m_CategoryRecycleView, m_CategoryLastRowRecycleView;
    private Button m_BtnSetting,m_BtnOrderList,m_BtnShoppingCart,m_BtnPay ,m_BtnSelectMenu,m_BtnHotSale,m_BtnInfo,m_BtnSearch;
    private ProgressBar m_LoadingBar;
    private ImageView m_ImageViewBG;
    private ImageView m_ImageViewLogo;
    private RelativeLayout m_BorderBG;
    private TextView m_TextViewOrderCount, m_TextViewUnreadNum;
    private BadgeView m_BadgeViewOrderCount, m_BadgeViewUnreadNum;
    private View m_ViewOrderCount, m_ViewUnreadNum;
    private MyBroadcastReceiver m_Receiver;
    /**
     * Created during field initialisation on the main thread, so posted runnables run on the UI
     * thread.
     */
    private final Handler m_Handler = new Handler();
    private RelativeLayout m_RootView;
    /**
     * Together with checkedId, holds the item resource dir and m_MgOrder from before the settings
     * screen opens; a change in either triggers a dish reload and a cart reset.
     */
    private String m_Dir;
    private int checkedId;
    private TextureVideoView m_VideoView = null;
    /**
     * Both runnables are kept as fields so freeVideoView can cancel them by identity. Each
     * dereferences m_VideoView, so they must be removed before that field is nulled.
     */
    private final Runnable m_ShowVideoRunnable = () -> m_VideoView.setVisibility(View.VISIBLE);
    private final Runnable m_SetVideoSourceRunnable = () -> m_VideoView.setDataSource(ConstantsValue.VIDEO_BACKGROUND_PATH);
    /**
     * Items per category row, computed in updateRecycleView and never more than
     * getCategoryNumItemsPerRow. decorateRecycleView divides by it.
     */
    private int m_ItemPerRow;

    /**
     * The grid build is posted from a background thread to m_Handler. It therefore runs in a later
     * main-thread message rather than inside onCreate, and the loading bar stays visible until
     * then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        registerBroadcastReceiver();
        initData();
        initView();

        new Thread(()-> m_Handler.post(()->{
            m_LoadingBar.setVisibility(View.GONE);
            initSyncScrollView();
        })).start();

        SlideManager.getInstance().startService(this);

        ImageDownloadManager.getInstance().startDownload();

        EasyOrder.getInstance().enableDebugWindow();

        AutoSyncManager.getInstance().startService(this);
    }

    /**
     * Runs on every start. With the skip-main-page setting, it goes straight to the dish list at
     * category index 0; otherwise it requests a device token update.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (CommonUtils.isSkipMainPage()) {
            toDishListActivity(0);
        } else {
            EasyOrder.getInstance().requestUpdateDeviceToken();
        }
    }

    private void initView() {
        m_LruCacheManager = LruCacheManager.getInstance();
        // The menu picture cache registered here is emptied in onPause and released in onDestroy.
        m_LruCacheManager.applyForNewCache(LruCacheManager.CACHE_DISH_TYPE_MENU_PIC, this);

        m_BtnPay = (Button) findViewById(R.id.btn_pay);
        m_BtnShoppingCart = (Button) findViewById(R.id.shoppingcart_btn);
        m_BtnOrderList = (Button) findViewById(R.id.btn_history);
        m_BtnSetting = (Button) findViewById(R.id.btn_settings);
        m_BtnSelectMenu = (Button) findViewById(R.id.btn_select_menu);
        m_BtnHotSale = findViewById(R.id.btn_hot_sale);
        m_LoadingBar = (ProgressBar) findViewById(R.id.loading_bar);

        m_BtnInfo = findViewById(R.id.btn_info);
        m_BtnSearch = findViewById(R.id.btn_dish_search);

        m_BorderBG = findViewById(R.id.layout_border);

        m_BtnShoppingCart.setOnClickListener(this);
        m_BtnOrderList.setOnClickListener(this);
        m_BtnSetting.setOnClickListener(this);
        m_BtnInfo.setOnClickListener(this);
        m_BtnSearch.setOnClickListener(this);

        m_BtnSelectMenu.setOnClickListener(this);
        m_BtnHotSale.setOnClickListener(this);

        m_TextViewOrderCount = (TextView) findViewById(R.id.dishes_num);
        m_BadgeViewOrderCount = (BadgeView) findViewById(R.id.badgeView_order_count);
        m_TextViewUnreadNum = (TextView) findViewById(R.id.tv_unread_num);
        m_BadgeViewUnreadNum = (BadgeView) findViewById(R.id.badgeView_unread_num);

        m_RootView = (RelativeLayout) findViewById(R.id.layout_root);
        m_ImageViewBG = (ImageView) findViewById(R.id.iv_bg);
        m_ImageViewLogo = (ImageView) findViewById(R.id.logo_iv_cookbook);

        changeSkin();
        updateOrderCount();
        updateUnreadView();

        // The info button stays visible only in test mode.
        if (!AppInfoManager.getInstance().isTestMode()) {
            m_BtnInfo.setVisibility(View.GONE);
        }

        // 當view initialized 第一次的時候進行android for tv 的 over scan 的調整
        // activity重新返回時，不進行0ver scan的調整
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 15);
            UIUtils.fitsWindowSize(findViewById(R.id.menu_left_layout), 3);
            UIUtils.fitsWindowSize(findViewById(R.id.menu_layout), 6);
        }

        // m_IsViewInitialized is read before this call, so the overscan fit above depends on state
        // from before this initialization.
        super.didInitializeView();
    }

    /**
     * Re-run after the settings screen. It saves the restaurant name from the skin package, picks
     * a background, loads skin images, toggles button labels, and chooses badge or text views for
     * the counters.
     */
    private void changeSkin() {
        String packagePath = EasyOrder.getInstance().getSkinDir();

        // An empty skin dir skips parsing. The name is saved only when parseSkinSetting returns
        // non-null.
        if (!packagePath.isEmpty()) {
            RO_SkinSetting roSkinSetting = LocalDishDataSource.parseSkinSetting(packagePath + "skin_setting.txt");
            if (roSkinSetting != null)
                CommonUtils.saveRestaurantName(roSkinSetting.getName());
        }

        // set background image
        if (!CommonUtils.isMainBGVideoPlayable()) {
            // This branch runs only when the background video can't play. Otherwise the else
            // branch loads an image from the video preview path at full screen size.
            if (CommonUtils.stretchBGImageEnabled()) {
                m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            UIUtils.loadSkinImage(m_ImageViewBG, "local_caidanditu_2.png", 800, 600, R.drawable.caidanditu_2);
        } else {
            UIUtils.loadVideoImage(m_ImageViewBG, ConstantsValue.VIDEO_BACKGROUND_PREVIEW_PATH, AppInfoManager.getInstance().getScreenWidth(), AppInfoManager.getInstance().getScreenHeight());
        }

        UIUtils.loadSkinImage(m_ImageViewLogo, "local_logo_2.png",
                (int) getResources().getDimension(R.dimen.logo_2_width),
                (int) getResources().getDimension(R.dimen.logo_2_height),
                R.drawable.logo_2);

        // Unlike the loads above, these pass no size. They are deferred until UIUtils.onViewReady
        // reports m_RootView ready.
        UIUtils.onViewReady(m_RootView, () -> {
            UIUtils.loadSkinImage(m_BorderBG, "local_ditukuang.png", R.drawable.border_bg);
            UIUtils.loadSkinImage(m_BtnShoppingCart, "local_btn_diancaidan_new.png");
            UIUtils.loadSkinImage(m_BtnOrderList, "local_btn_lishidingdan_white.png");
            UIUtils.loadSkinImage(m_BtnSetting, "local_btn_shezhi_white.png");
            UIUtils.loadSkinImage(m_BtnInfo, "local_info.png");
            UIUtils.loadSkinImage(m_BtnSearch, "local_btn_search_white.png");

            UIUtils.loadSkinImage(m_BtnPay, "local_btn_pay.png");
            UIUtils.loadSkinImage(m_BtnHotSale, "local_btn_hot_sale.png");
            UIUtils.loadSkinImage(m_BtnSelectMenu, "local_btn_select_menu.png");
            UIUtils.loadSkinImage(m_TextViewOrderCount, "local_yidianxianshi.png");
            UIUtils.loadSkinImage(m_TextViewUnreadNum, "local_yidianxianshi.png");
        });

        // INVISIBLE rather than GONE keeps the space of hidden labels, so the button layout does
        // not shift.
        int visibility = CommonUtils.isButtonTextDisplayed() ? View.VISIBLE : View.INVISIBLE;
        findViewById(R.id.tv_setting_btn).setVisibility(visibility);
        findViewById(R.id.tv_hot_sale).setVisibility(visibility);
        findViewById(R.id.tv_select_menu).setVisibility(visibility);
        findViewById(R.id.tv_pay_btn).setVisibility(visibility);
        findViewById(R.id.tv_search_btn).setVisibility(visibility);
        findViewById(R.id.tv_shopping_cart_btn).setVisibility(visibility);
        findViewById(R.id.tv_history_order_btn).setVisibility(visibility);


        boolean defaultSkin = CommonUtils.defaultBadgeSkinVisible();
        int colorBadgeText = UIUtils.getBadgeTextColor();
        int colorBadgeBg = UIUtils.getBadgeBGColor();

        // After these lines only the chosen view of each pair is visible. Badge colours are set
        // even when the text view is chosen.
        m_ViewOrderCount = defaultSkin ? m_BadgeViewOrderCount : m_TextViewOrderCount;
        m_BadgeViewOrderCount.setVisibility(View.GONE);
        m_TextViewOrderCount.setVisibility(View.GONE);
        m_ViewOrderCount.setVisibility(View.VISIBLE);
        m_BadgeViewOrderCount.setBadgeTextColor(colorBadgeText);
        m_BadgeViewOrderCount.setBadgeBgColor(colorBadgeBg);

        m_ViewUnreadNum = defaultSkin ? m_BadgeViewUnreadNum : m_TextViewUnreadNum;
        m_BadgeViewUnreadNum.setVisibility(View.GONE);
        m_TextViewUnreadNum.setVisibility(View.GONE);
        m_ViewUnreadNum.setVisibility(View.VISIBLE);
        m_BadgeViewUnreadNum.setBadgeTextColor(colorBadgeText);
        m_BadgeViewUnreadNum.setBadgeBgColor(colorBadgeBg);
    }

    /**
     * Called from every onResume and paired with freeVideoView in onPause. Freeing first leaves at
     * most one video view in the root. Nothing is created when video is unplayable or the main
     * page is skipped.
     */
    private void initVideoView() {
        freeVideoView();

        if (!CommonUtils.isMainBGVideoPlayable() || CommonUtils.isSkipMainPage())
            return;

        m_VideoView = new TextureVideoView(this);
        // Index 1 places the video above the root's first child and below the rest in drawing
        // order.
        m_RootView.addView(m_VideoView, 1, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FILL);

        m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {
            // Playback starts on preparation with looping on. The view is made visible 300 ms
            // later through the cancellable m_ShowVideoRunnable.
            @Override public void onVideoPrepared(MediaPlayer mediaPlayer) {
                m_VideoView.play();
                mediaPlayer.setLooping(true);

                m_VideoView.postDelayed(m_ShowVideoRunnable, 300);
            }

            @Override public void onVideoEnd(MediaPlayer mp) {
                // When the player reports an end while looping, it is reset and given the same
                // source again to restart.
                if (mp.isLooping()) {
                    mp.reset();
                    m_VideoView.setDataSource(ConstantsValue.VIDEO_BACKGROUND_PATH);
                }
            }

            @Override public void onVideoDestroyed(MediaPlayer mp) {
                m_VideoView.setVisibility(View.INVISIBLE);
            }
        });

        // The source is set 100 ms after the view is added. Posting through a field runnable lets
        // a quick onPause cancel it.
        m_VideoView.postDelayed(m_SetVideoSourceRunnable, 100);
    }

    /**
     * Safe to call with no video view; it only logs. Pending runnables are removed and the
     * listener is detached before the player is released. The view is removed and the field is
     * nulled last.
     */
    private void freeVideoView() {
        if (m_VideoView != null) {
            m_VideoView.removeCallbacks(m_SetVideoSourceRunnable);
            m_VideoView.removeCallbacks(m_ShowVideoRunnable);


            m_VideoView.setMediaPlayerListener(null);
            m_VideoView.clearAnimation();
            m_VideoView.releasePlayer();
            m_RootView.removeView(m_VideoView);
            m_VideoView = null;
        }

        Log.d("MainActivity", "freeVideoView()");
    }

    /**
     * Cart and history entries are shown or hidden together, following the order-function flag.
     */
    private void initShoppingCartBtn() {
        RelativeLayout shopping_cart_ll = (RelativeLayout)findViewById(R.id.view_shopping_cart);
        RelativeLayout history_ll = (RelativeLayout)findViewById(R.id.view_history);
        shopping_cart_ll.setVisibility(View.VISIBLE);
        history_ll.setVisibility(View.VISIBLE);
        if(!CommonUtils.isOrderFunctionEnabled()) {
            shopping_cart_ll.setVisibility(View.GONE);
            history_ll.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the slot's space when no saved menu exists, while hot sale and search use
     * GONE.
     */
    private void initSelectMenuBtn() {
        View menu_layout = findViewById(R.id.layout_select_menu);
        menu_layout.setVisibility(AppInfoManager.getInstance().hasSavedMenu() ? View.VISIBLE : View.INVISIBLE);
    }

    private void initHotSaleBtn() {
        View layout_hot_sale = findViewById(R.id.layout_hot_sale);
        layout_hot_sale.setVisibility(CommonUtils.isHotSaleLeaderboardEnabled() ? View.VISIBLE : View.GONE);
    }

    private void initSearchBtn() {
        findViewById(R.id.layout_search).setVisibility(CommonUtils.isSearchItemEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * The listener is reassigned on each resume. The popup is anchored to the pay layout.
     */
    private void initPayBtn() {
        LinearLayout pay_ll = (LinearLayout)findViewById(R.id.ll_pay);
        pay_ll.setVisibility(CommonUtils.isQRCodePayEnabled() ? View.VISIBLE : View.GONE);

        m_BtnPay.setOnClickListener(v->{
            PayPopupWindow payPopupWindow = new PayPopupWindow(this);
            payPopupWindow.show(pay_ll, 4, -1.0F);
        });
    }

    /**
     * Runs from the posted startup message and again after settings. Nested scrolling is disabled
     * on both grids so that scrolling goes through the SyncScrollView.
     */
    private void initSyncScrollView() {
        m_CategoryRecycleView = (CategoryRecyclerView) findViewById(R.id.recyclerView_category);
        m_CategoryLastRowRecycleView = (CategoryRecyclerView) findViewById(R.id.recyclerView_category_last_row);
        m_CategoryRecycleView.setNestedScrollingEnabled(false);
        m_CategoryLastRowRecycleView.setNestedScrollingEnabled(false);
        updateRecycleView();

        ScrollView logoScrollView = (ScrollView)findViewById(R.id.sv_logo);
        // Returning true consumes every touch, so the logo column moves only when SyncScrollView
        // drives it.
        logoScrollView.setOnTouchListener((v,event)-> true);

        SyncScrollView syncScrollView = (SyncScrollView)findViewById(R.id.sync_scrollview) ;
        syncScrollView.setImageView(m_ImageViewBG);
        syncScrollView.setScrollView(logoScrollView);
        syncScrollView.smoothScrollTo(0, 0); //滾動初始化
        if (!CommonUtils.isLogoDisplayed()) {
            logoScrollView.setVisibility(View.INVISIBLE);
            findViewById(R.id.view_logo).setVisibility(View.GONE);
        } else {
            logoScrollView.setVisibility(View.VISIBLE);
            findViewById(R.id.view_logo).setVisibility(View.VISIBLE);
        }

        OverScrollDecoratorHelper.setUpOverScroll(syncScrollView);
    }

    /**
     * Worked example: totalWidth 1000, itemWidth 180, max 6. The loop leaves 820, 640, 460, 280,
     * 100, then stops because 100 - 180 is not positive, so m_ItemPerRow = 5 and availableWidth =
     * 100. Because the test is strict, leftover space exactly equal to itemWidth does not count as
     * one more item.
     */
    private void updateRecycleView() {
        boolean lastRow = CommonUtils.isCategoryViewCenterLastRow();
        int paddingHorizontal = UIUtils.getDimenInPixel(R.dimen.category_grid_view_horizontal_padding);
        int totalWidth = AppInfoManager.getInstance().getScreenWidth() - 2 * paddingHorizontal;
        int itemWidth = UIUtils.getDimenInPixel(R.dimen.category_grid_view_item_width);

        int maxSpan = CommonUtils.getCategoryNumItemsPerRow();
        // count the items fitting in one row; availableWidth keeps the width left after them
        int availableWidth = totalWidth;
        int itemCount = 0;
        while (availableWidth - itemWidth > 0 && itemCount < maxSpan) {
            ++itemCount;
            availableWidth -= itemWidth;
        }
        m_ItemPerRow = itemCount;

        final int size = m_CategoryList.size();
        int fsize = size, lsize = 0;
        // With last-row centring and 5 per row: 12 categories split 10 + 2, 10 split 5 + 5, and 3
        // give fsize 0 with all 3 in the last row. Without centring, everything goes to the first
        // grid and the last grid gets an empty list.
        if (lastRow) {
            lsize = m_ItemPerRow;
            if (size <= m_ItemPerRow) {
                fsize = 0;
                lsize = size;
            } else {
                lsize = size % m_ItemPerRow;
                if (lsize == 0) {
                    lsize = m_ItemPerRow;
                }
                fsize = size - lsize;
            }
        }

        List<JDDD_Category> first = m_CategoryList.subList(0, fsize);
        List<JDDD_Category> last = m_CategoryList.subList(fsize, size);

        RecyclerView.Adapter fAdapter, lAdapter;
        int dispMode = CommonUtils.getCategoryDisplayMode();
        // The three circle modes share one adapter type and the rounded-white mode another. Any
        // other mode value falls back to square CategoryAdapter.
        if ( (  dispMode == ConstantsValue.CATEGORY_DISPLAY_MODE_CIRCLE_WHITE|| dispMode == ConstantsValue.CATEGORY_DISPLAY_MODE_CIRCLE_BLACK ||dispMode == ConstantsValue.CATEGORY_DISPLAY_MODE_CIRCLE_GREY )) { //圓形
            fAdapter = new CategoryCircleAdapter(first, this, this::onClickCategoryButton);
            lAdapter = new CategoryCircleAdapter(last, this, this::onClickCategoryButton);
        } else if (dispMode == ConstantsValue.CATEGORY_DISPLAY_MODE_ROUNDED_WHITE) { //圓角
            fAdapter = new CategoryRoundedAdapter(first, this, this::onClickCategoryButton);
            lAdapter = new CategoryRoundedAdapter(last, this, this::onClickCategoryButton);
        } else { //方形
            fAdapter = new CategoryAdapter(first, this, this::onClickCategoryButton);
            lAdapter = new CategoryAdapter(last, this, this::onClickCategoryButton);
        }
        m_CategoryRecycleView.setAdapter(fAdapter);
        m_CategoryLastRowRecycleView.setAdapter(lAdapter);

        int itemSpacing = UIUtils.getDimenInPixel(R.dimen.category_grid_view_item_max_spacing);
        // First grid: the leftover minus one spacing per item. For example, 100 - 10 * 5 = 50 is
        // split as padding on both sides to centre the rows.
        decorateRecycleView(m_CategoryRecycleView, itemSpacing, paddingHorizontal, availableWidth - itemSpacing * m_ItemPerRow, availableWidth, m_ItemPerRow);
        if (lastRow) {
            // For example, 2 items of 180 leave 1000 - 360 = 640 and 640 - 20 = 620 to centre.
            // Math.max keeps the span at least 1 when the list is empty, since GridLayoutManager
            // rejects spans below 1.
            int lastRowWidth = totalWidth - itemWidth * lsize;
            decorateRecycleView(m_CategoryLastRowRecycleView, itemSpacing, paddingHorizontal, lastRowWidth - itemSpacing * lsize, lastRowWidth, Math.max(lsize, 1));
        }
    }

    /**
     * A negative availableWidth means the spacing does not fit. Then the horizontal gap becomes
     * totalAvailableWidth / m_ItemPerRow with only the base padding; for example, 100 / 5 = 20.
     * Otherwise the leftover width is split into side padding.
     */
    private void decorateRecycleView(RecyclerView recycleView, int itemSpacing, int paddingHorizontal, int availableWidth, int totalAvailableWidth, int span) {
        int v = UIUtils.getDimenInPixel(R.dimen.category_grid_view_item_vertical_spacing);
        int h = itemSpacing;
        if (availableWidth < 0) {
            h = totalAvailableWidth / m_ItemPerRow;
            recycleView.setPadding(paddingHorizontal, recycleView.getPaddingTop(), paddingHorizontal, recycleView.getPaddingBottom());
        } else {
            // With an odd leftover width, the right padding gets the pixel the halving drops.
            int step2 = availableWidth % 2 == 0 ? 0 : 1;
            // For example, leftover 51 gives left 25 + padding and right 26 + padding.
            int step1 = (int) (0.5f * availableWidth) + paddingHorizontal;
            recycleView.setPadding(step1, recycleView.getPaddingTop(), step1 + step2, recycleView.getPaddingBottom());
        }
        CategoryItemDecoration itemDecoration = new CategoryItemDecoration(h, v);
        // Old decorations are removed first, so repeated calls from config changes or resource
        // events don't stack spacing.
        UIUtils.removeItemDecorations(recycleView);
        recycleView.addItemDecoration(itemDecoration);
        recycleView.setLayoutManager(new GridLayoutManager(this, span));
    }

    /**
     * The category list is loaded synchronously because the posted grid build reads it. Old order
     * transfer runs on its own thread.
     */
    private void initData() {
        loadCategoryList();

        new Thread(() -> dataTransfer(AppInfoManager.getInstance().isTestMode())).start();
    }

    /**
     * The list is first reset to empty, so with no category group info the grids get nothing and
     * m_Dir keeps its previous value.
     */
    private void loadCategoryList() {
        m_CategoryList = new ArrayList<>();

        if (EasyOrder.getInstance().m_CategoryGroupInfoArray == null || EasyOrder.getInstance().m_CategoryGroupInfoArray.isEmpty())
            return;

        m_Dir = EasyOrder.getInstance().getItemRscDir();
        m_CategoryList = DishInfoManager.getInstance().getCategoryList(true);
    }

    /**
     * In test mode nothing is transferred. Otherwise each order from SyncOperation.getOldOrderData
     * is saved through OrderManager with false as its second argument.
     */
    private void dataTransfer(boolean isTestMode) {
        if (isTestMode) return;
        List<JDDD_Order> oldOrderList = SyncOperation.getOldOrderData();
        for (JDDD_Order order : oldOrderList) {
            OrderManager.saveOrder(order, false);
        }
    }


    /**
     * Hides the chosen view, then picks a branch by its runtime type. In the TextView branch a
     * zero count returns early and leaves it hidden; the BadgeView branch shows it with the
     * number, whatever the count.
     */
    private void updateUnreadView() {
        int unreadNum = OrderManager.countUnreadOrder();

        m_ViewUnreadNum.setVisibility(View.GONE);
        if (m_ViewUnreadNum instanceof TextView) {
            if (unreadNum == 0) {
                return;
            }

            m_TextViewUnreadNum.setVisibility(View.VISIBLE);
            m_TextViewUnreadNum.setText(String.valueOf(unreadNum));
        } else if (m_ViewUnreadNum instanceof BadgeView) {
            m_BadgeViewUnreadNum.setVisibility(View.VISIBLE);
            m_BadgeViewUnreadNum.setBadgeNumber(unreadNum);
        }
    }

    /**
     * Registered through LocalBroadcastManager with EasyOrder's instance as context and
     * unregistered only in onDestroy, so events still arrive while the activity is paused or
     * stopped.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("event.network.newOrder");

        filter.addAction("event.skinRsc.updated");

        filter.addAction("event.itemRsc.updated");

        m_Receiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).registerReceiver(m_Receiver, filter);
    }

    /**
     * Button visibility is re-read from the current flags on every resume. A forced menu selection
     * shows the dialog without cancel, and clearing the flag right after means it appears once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        initPayBtn();
        initShoppingCartBtn();
        initSelectMenuBtn();
        initHotSaleBtn();
        initSearchBtn();
        updateUnreadView();
        initVideoView();

        if (!CommonUtils.isSkipMainPage()) {
            // 檢查每次回到首頁後是否要重新選單
            if (AppInfoManager.getInstance().shouldForceSelectMenu()) {
                showSelectMenuDialog(false);
                AppInfoManager.getInstance().setForceSelectMenu(false);
            }
        }
    }

    /**
     * The menu picture cache is emptied but stays registered until onDestroy. The video is freed
     * before super.onPause.
     */
    @Override
    protected void onPause() {
        if (m_LruCacheManager != null) {
            LruCacheUtils cacheObj = m_LruCacheManager.getCache(LruCacheManager.CACHE_DISH_TYPE_MENU_PIC);
            if (cacheObj != null) {
                cacheObj.reuseClearCache();
            }
        }
        freeVideoView();
        super.onPause();
    }

    /**
     * Only results for CODE_MAIN are handled. Coming back from settings, the cart is validated,
     * the skin is reapplied, the categories are reloaded, the grid is rebuilt and the slide and
     * auto-sync services are restarted. Dishes reload and the cart resets only when the resource
     * dir or m_MgOrder changed. The order count refreshes after any CODE_MAIN result.
     */
    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode == ConstantsValue.CODE_MAIN) {
            if (resultCode == ConstantsValue.CODE_FROM_SETTING) {
                if (!Objects.equals(m_Dir, EasyOrder.getInstance().getItemRscDir()) || checkedId != EasyOrder.getInstance().m_MgOrder) {
                    m_Dir = EasyOrder.getInstance().getItemRscDir();
                    checkedId = EasyOrder.getInstance().m_MgOrder;
                    DishInfoManager.getInstance().reload();
                    ShoppingCartManager.getInstance().reset();
                }
                ShoppingCartManager.getInstance().validate();
                changeSkin();
                m_CategoryList = DishInfoManager.getInstance().getCategoryList(true);
                initSyncScrollView();

                SlideManager.getInstance().startService(this);
                AutoSyncManager.getInstance().startService(this);

            }
            updateOrderCount();
        }
    }

    /**
     * Writes the cart's dish count to whichever counter view changeSkin chose.
     */
    private void updateOrderCount() {
        int num = ShoppingCartManager.getInstance().getOrderDishesCount();
        UIUtils.updateOrderCount(m_ViewOrderCount, num);
    }

    /**
     * Without an SD card, only a toast is shown. Otherwise the adapter position is passed on as
     * the category index.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        toDishListActivity(position);
    }

    /**
     * Every click is first gated by UIUtils.allowClick. History, settings and menu selection hand
     * their navigation to checkPassword as a callback with the matching protection level. All
     * started activities use CODE_MAIN.
     */
    @Override
    public void onClick(View v) {
        if (!UIUtils.allowClick()) {
            return;
        }

        if (v.getId() == R.id.shoppingcart_btn) {
            startActivityForResult(new Intent(MainActivity.this, ShoppingCartActivity.class), ConstantsValue.CODE_MAIN, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_history) {
            EasyOrder.getInstance().checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_HISTORY, this::toHistoryActivity);
        } else if (v.getId() == R.id.btn_settings) {
            EasyOrder.getInstance().checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_SETTING, this::toSettingActivity);
        } else if (v.getId() == R.id.btn_select_menu) {
            EasyOrder.getInstance().checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_SELECT_MENU, this::showSelectMenuDialog);
        } else if (v.getId() == R.id.btn_hot_sale) {
            toHotSaleLeaderboardActivity();
        } else if (v.getId() == R.id.btn_info) {
            Uri uri = Uri.parse(getResources().getString(R.string.website_url));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (v.getId() == R.id.btn_dish_search) {
            startActivityForResult(new Intent(MainActivity.this, DishSearchActivity.class), ConstantsValue.CODE_MAIN, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        }
    }

    private void toSettingActivity() {
        startActivityForResult(new Intent(MainActivity.this, SettingActivity.class), ConstantsValue.CODE_MAIN, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void toHotSaleLeaderboardActivity() {
        startActivityForResult(new Intent(MainActivity.this, HotSaleLeaderboardActivity.class), ConstantsValue.CODE_MAIN, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void toHistoryActivity() {
        startActivityForResult(new Intent(MainActivity.this, HistoryOrderActivity.class), ConstantsValue.CODE_MAIN, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * 點擊分類時傳遞點選分類的位置
     */
    private void onClickCategoryButton(int categoryId) {
        if (!UIUtils.allowClick()) {
            return;
        }

        // Linear search from category id to index in the full list. For example, ids [7, 3, 9]
        // with id 9 give position 2, and an unknown id falls back to 0.
        int position = 0;
        int i = 0;
        for (JDDD_Category category : m_CategoryList) {
            if (category.getId() == categoryId) {
                position = i;
                break;
            }
            ++i;
        }

        toDishListActivity(position);
    }

    /**
     * DishListActivity receives the category index under the "position" extra.
     */
    private void toDishListActivity(final int position) {
        Intent intent = new Intent(MainActivity.this, DishListActivity.class);
        intent.putExtra("position", position);
        startActivityForResult(intent, ConstantsValue.CODE_MAIN, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * The no-argument form serves as the checkPassword callback for a user-opened dialog, which
     * keeps a cancel option.
     */
    private void showSelectMenuDialog() {
        showSelectMenuDialog(true);
    }

    /**
     * After a menu is chosen, the category list is reloaded and both grids rebuilt. The scroll
     * view setup is left as it is.
     */
    private void showSelectMenuDialog(boolean showCancel) {
        EasyOrder.getInstance().showSelectMenuDialog(() -> {
            loadCategoryList();
            updateRecycleView();
        }, showCancel);
    }

    /**
     * Outside test mode, back presses are ignored. In test mode, it finishes with result CODE_MAIN
     * once an SD card is present.
     */
    @Override
    public void onBackPressed() {
        if (!AppInfoManager.getInstance().isTestMode()) return;

        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        setResult(ConstantsValue.CODE_MAIN);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * Undoes the receiver registration from onCreate, stops the slide service and releases the
     * cache registered in initView.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).unregisterReceiver(m_Receiver);
        SlideManager.getInstance().stopService(this);
        m_LruCacheManager.releaseCache(LruCacheManager.CACHE_DISH_TYPE_MENU_PIC, this);
        m_LruCacheManager = null;

        super.onDestroy();
    }

    /**
     * Rebuilds the grid for the new screen width. It is skipped until initSyncScrollView has
     * assigned both recycler views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 避免做無意義的更新
        if (m_CategoryRecycleView == null || m_CategoryLastRowRecycleView == null) {
            return;
        }
        updateRecycleView();
    }


    /**
     * Runs on the main thread, as LocalBroadcastManager delivers there. Actions are matched with
     * equals, and a null action is ignored.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            // A new order refreshes only the unread counter.
            if (intent.getAction().equals("event.network.newOrder")) { //收到新訂單
                updateUnreadView();

            } else if (intent.getAction().equals("event.skinRsc.updated")) {
                // A skin update only clears the root background drawable; changeSkin is not
                // re-run.
                m_RootView.setBackgroundDrawable(null);

            } else if (intent.getAction().equals("event.itemRsc.updated")) {
                // An item resource update rebuilds the grids from the current m_CategoryList
                // without reloading it.
                updateRecycleView();
            }
        }
    }
}
