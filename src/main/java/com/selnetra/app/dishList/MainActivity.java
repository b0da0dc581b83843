/*
 * Shows the app's home screen: a grid of dish categories over a skinnable background image or
 * looping video, with buttons for the cart, order history, settings, menu selection, hot-sale
 * board, search and payment. onCreate registers a local broadcast receiver, loads the category
 * list and builds the views, then lays out the grid once the loading bar is hidden. onResume
 * recomputes button visibility and rebuilds the background video, which onPause frees again. Every
 * child activity is started with request code 3, and onActivityResultCallback reloads dishes, skin
 * and grid when result code 6 comes back. Broadcasts refresh the unread badge, the background or
 * the grid.
 */
package com.selnetra.app.dishList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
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

import com.selnetra.JDDD.R;
import com.selnetra.app.EasyOrder;
import com.selnetra.app.common.JDDDActivity;
import com.selnetra.app.common.dialog.PayPopupWindow;
import com.selnetra.app.dishList.adapter.CategoryAdapter;
import com.selnetra.app.dishList.adapter.CategoryCircleAdapter;
import com.selnetra.app.dishList.adapter.CategoryRoundedAdapter;
import com.selnetra.app.history.HistoryOrderActivity;
import com.selnetra.app.setting.SettingActivity;
import com.selnetra.bean.JDDD_Category;
import com.selnetra.bean.JDDD_Order;
import com.selnetra.bean.RO_SkinSetting;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.db.DBManager;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.AutoSyncManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ImageDownloadManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.OrderInfoManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SlideManager;
import com.selnetra.ui.myview.SyncScrollView;
import com.selnetra.ui.myview.TextureVideoView;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.ui.recyclerview.CategoryItemDecoration;
import com.selnetra.ui.recyclerview.CategoryRecyclerView;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.LruCacheUtils;
import com.selnetra.utils.SyncOperation;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends JDDDActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private Button m_BtnShoppingCart;
    private Button m_BtnOrderList;
    private Button m_BtnSetting;
    private List<JDDD_Category> m_CategoryList;
    /**
     * Item resource directory seen at the last load. It is only set when category group info
     * exists, and onActivityResultCallback compares it to detect a changed directory.
     */
    private String m_Dir;
    private CategoryRecyclerView m_CategoryRecycleView;
    private ImageView m_ImageViewLogo;
    private ProgressBar m_LoadingBar;
    private TextView m_TextViewDishNum;
    private TextView m_TextViewUnreadNum;
    /**
     * m_MgOrder value seen at the last load. onActivityResultCallback compares it to decide
     * whether dishes must be reloaded and the cart reset.
     */
    private int checkedId;
    private LruCacheManager m_LruCacheManager;
    private MyBroadcastReceiver m_Receiver;
    private Button m_BtnInfo;
    private Button m_BtnSearch;
    private RelativeLayout m_BorderBG;
    /**
     * Bound to the looper of the thread that constructs the activity. onCreate uses it to run grid
     * setup back on that thread.
     */
    private final Handler m_Handler = new Handler();
    private ImageView m_ImageViewBG;
    private TextureVideoView m_VideoView = null;
    /**
     * Both runnables are fields rather than inline lambdas so freeVideoView can cancel exactly
     * these pending posts by identity.
     */
    private final Runnable m_ShowVideoRunnable = () -> m_VideoView.setVisibility(View.VISIBLE);
    private final Runnable m_SetVideoSourceRunnable = () -> m_VideoView.setDataSource(ConstantsValue.VIDEO_BACKGROUND_PATH);
    private RelativeLayout m_RootView;
    /**
     * Column count computed by updateRecycleView. decorateRecycleView also divides by it, for the
     * last-row grid as well.
     */
    private int m_ItemPerRow;
    private Button m_BtnHotSale;
    private Button m_BtnSelectMenu;
    private Button m_BtnPay;
    private CategoryRecyclerView m_CategoryLastRowRecycleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The receiver is registered before any view exists and stays registered until onDestroy,
        // so its handlers may run during any later lifecycle state.
        registerBroadcastReceiver();
        initData();
        initView();

        // The worker thread only posts back to m_Handler, so hiding the loading bar and building
        // the grid run on the UI thread after onCreate returns. By then initData has filled
        // m_CategoryList, which initSyncScrollView needs.
        new Thread(() -> m_Handler.post(() -> {
            m_LoadingBar.setVisibility(View.GONE);
            initSyncScrollView();
        })).start();

        SlideManager.getInstance().startService(this);
        ImageDownloadManager.getInstance().startDownload();

        EasyOrder.getInstance().enableDebugWindow();
        AutoSyncManager.getInstance().startService(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Whenever the activity starts while the skip flag is set, it goes straight to the dish
        // list at category 0, including on return from a child screen.
        if (CommonUtils.isSkipMainPage()) {
            toDishListActivity(0);
        } else {
            EasyOrder.getInstance().requestUpdateDeviceToken();
        }
    }

    private void initView() {
        m_LruCacheManager = LruCacheManager.getInstance();
        // Cache slot 1 is the one onPause clears and onDestroy deletes.
        m_LruCacheManager.applyForNewCache(1, 12);
        m_BtnPay = findViewById(R.id.btn_pay);
        m_BtnShoppingCart = findViewById(R.id.shoppingcart_btn);
        m_BtnOrderList = findViewById(R.id.btn_history);
        m_BtnSetting = findViewById(R.id.btn_settings);
        m_BtnSelectMenu = findViewById(R.id.btn_select_menu);
        m_BtnHotSale = findViewById(R.id.btn_hot_sale);
        m_LoadingBar = findViewById(R.id.loading_bar);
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
        m_TextViewDishNum = findViewById(R.id.dishes_num);
        // The badge shows the cart count at creation; onActivityResultCallback refreshes it after
        // each child screen.
        int orderCount = ShoppingCartManager.getInstance().getOrderDishesCount();
        UIUtils.updateOrderCount(m_TextViewDishNum, orderCount);
        m_TextViewUnreadNum = findViewById(R.id.tv_unread_num);
        updateUnreadView();

        m_RootView = findViewById(R.id.cookbook_layout);
        m_ImageViewBG = findViewById(R.id.iv_bg);
        m_ImageViewLogo = findViewById(R.id.logo_iv_cookbook);
        // changeSkin needs the root, background and logo views assigned above, and its layout
        // listener uses the button fields, so it must run after all the findViewById calls.
        changeSkin();

        // The info button is visible only in test mode.
        if (!AppInfoManager.getInstance().isTestMode()) {
            m_BtnInfo.setVisibility(View.GONE);
        }

        UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 15);
        UIUtils.fitsWindowSize(findViewById(R.id.menu_left_layout), 3);
        UIUtils.fitsWindowSize(findViewById(R.id.menu_layout), 6);
    }

    private void changeSkin() {
        // With a non-empty skin directory, the restaurant name is taken from its skin_setting.txt;
        // a null parse result leaves the stored name unchanged.
        String skinDir = EasyOrder.getInstance().getSkinDir();
        if (!skinDir.isEmpty()) {
            RO_SkinSetting skinSetting = FileUtils.parseSkinSetting("local", this, skinDir + "skin_setting.txt");
            if (skinSetting != null) {
                CommonUtils.saveRestaurantName(skinSetting.getName());
            }
        }

        // Without a playable background video, a static image is shown, stretched or
        // center-cropped by setting. Otherwise the video's preview frame is loaded at screen size
        // and stays under the video until playback is revealed.
        if (!CommonUtils.isMainBGVideoPlayable()) {
            if (CommonUtils.stretchBGImageEnabled()) {
                m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            UIUtils.loadSkinImage(m_ImageViewBG, "local_caidanditu_2.png", 800, 600, R.drawable.caidanditu_2);
        } else {
            UIUtils.loadVideoImage(m_ImageViewBG, ConstantsValue.VIDEO_BACKGROUND_PREVIEW_PATH, AppInfoManager.getInstance().getScreenWidth(), AppInfoManager.getInstance().getScreenHeight());
        }

        UIUtils.loadSkinImage(m_ImageViewLogo, "local_logo_2.png", (int) getResources().getDimension(R.dimen.logo_2_width), (int) getResources().getDimension(R.dimen.logo_2_height), R.drawable.logo_2);

        // Button and border skins are loaded once, after the first layout pass. The listener
        // removes itself before loading, so later layouts do not reload the images.
        m_RootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16 on; older devices need the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    m_RootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_RootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                UIUtils.loadSkinImage(m_BorderBG, "local_ditukuang.png", R.drawable.border_bg);
                UIUtils.loadSkinImage(m_BtnShoppingCart, "local_btn_diancaidan_new.png");
                UIUtils.loadSkinImage(m_BtnOrderList, "local_btn_lishidingdan_white.png");
                UIUtils.loadSkinImage(m_BtnSetting, "local_btn_shezhi_white.png");
                UIUtils.loadSkinImage(m_BtnInfo, "local_info.png");
                UIUtils.loadSkinImage(m_BtnSearch, "local_btn_search_white.png");
                UIUtils.loadSkinImage(m_BtnPay, "local_btn_pay.png");
                UIUtils.loadSkinImage(m_BtnHotSale, "local_btn_hot_sale.png");
                UIUtils.loadSkinImage(m_BtnSelectMenu, "local_btn_select_menu.png");
                UIUtils.loadSkinImage(m_TextViewDishNum, "local_yidianxianshi.png");
                UIUtils.loadSkinImage(m_TextViewUnreadNum, "local_yidianxianshi.png");
            }
        });

        // Labels are made INVISIBLE rather than GONE, so hiding the text keeps the button layout
        // unchanged.
        int visibility = CommonUtils.isButtonTextDisplayed() ? View.VISIBLE : View.INVISIBLE;
        findViewById(R.id.tv_setting_btn).setVisibility(visibility);
        findViewById(R.id.tv_hot_sale).setVisibility(visibility);
        findViewById(R.id.tv_select_menu).setVisibility(visibility);
        findViewById(R.id.tv_pay_btn).setVisibility(visibility);
        findViewById(R.id.tv_search_btn).setVisibility(visibility);
        findViewById(R.id.tv_shopping_cart_btn).setVisibility(visibility);
        findViewById(R.id.tv_history_order_btn).setVisibility(visibility);
    }

    private void initVideoView() {
        // Any earlier video view is freed first, so repeated onResume calls never stack players.
        freeVideoView();

        // No video is created when playback is disabled or the main page is skipped; the view
        // stays null.
        if (!CommonUtils.isMainBGVideoPlayable() || CommonUtils.isSkipMainPage()) {
            return;
        }

        m_VideoView = new TextureVideoView(this);
        // Inserted at child index 1 with MATCH_PARENT in both directions, so it fills the root
        // just above its first child.
        m_RootView.addView(m_VideoView, 1, new RelativeLayout.LayoutParams(-1, -1));
        m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FILL);

        m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared(MediaPlayer mediaPlayer) {
                // Playback starts and loops, but the view is only made visible 300 ms later, so
                // the preview image covers the player's start.
                m_VideoView.play();
                mediaPlayer.setLooping(true);
                m_VideoView.postDelayed(m_ShowVideoRunnable, 300);
            }

            @Override
            public void onVideoEnd(MediaPlayer mediaPlayer) {
                // On end with looping set, the player is reset and its source loaded again, which
                // fires onVideoPrepared once more.
                if (mediaPlayer.isLooping()) {
                    mediaPlayer.reset();
                    m_VideoView.setDataSource(ConstantsValue.VIDEO_BACKGROUND_PATH);
                }
            }

            @Override
            public void onVideoDestroyed(MediaPlayer mediaPlayer) {
                m_VideoView.setVisibility(View.INVISIBLE);
            }
        });

        // The source is set 100 ms after the view is added, through the field runnable that
        // freeVideoView can cancel.
        m_VideoView.postDelayed(m_SetVideoSourceRunnable, 100);
    }

    private void freeVideoView() {
        if (m_VideoView != null) {
            // Pending delayed tasks are dropped so they cannot call play or setDataSource on a
            // released player.
            m_VideoView.removeCallbacks(m_SetVideoSourceRunnable);
            m_VideoView.removeCallbacks(m_ShowVideoRunnable);
            // Listener, animation and player are torn down and the view removed, so the next
            // initVideoView starts again from null.
            m_VideoView.setMediaPlayerListener(null);
            m_VideoView.clearAnimation();
            m_VideoView.releasePlayer();
            m_RootView.removeView(m_VideoView);
            m_VideoView = null;
        }

        Log.d("MainActivity", "freeVideoView()");
    }

    private void initShoppingCartBtn() {
        RelativeLayout shoppingCartBtnLayout = findViewById(R.id.view_shopping_cart);
        RelativeLayout historyOrderBtnLayout = findViewById(R.id.view_history);
        // Both buttons are shown first and hidden only when ordering is off, so re-enabling
        // ordering restores them on the next resume.
        shoppingCartBtnLayout.setVisibility(View.VISIBLE);
        historyOrderBtnLayout.setVisibility(View.VISIBLE);

        if (!CommonUtils.isOrderFunctionEnabled()) {
            shoppingCartBtnLayout.setVisibility(View.GONE);
            historyOrderBtnLayout.setVisibility(View.GONE);
        }
    }

    private void initSelectMenuBtn() {
        View layout = findViewById(R.id.layout_select_menu);
        // INVISIBLE keeps the slot's space, unlike the hot-sale and pay buttons, which use GONE.
        int visibility = AppInfoManager.getInstance().hasSavedMenu() ? View.VISIBLE : View.INVISIBLE;
        layout.setVisibility(visibility);
    }

    private void initHotSaleBtn() {
        View layout = findViewById(R.id.layout_hot_sale);
        int visibility = CommonUtils.isHotSaleLeaderboardEnabled() ? View.VISIBLE : View.GONE;
        layout.setVisibility(visibility);
    }

    private void initPayBtn() {
        LinearLayout layout = findViewById(R.id.ll_pay);
        int visibility = CommonUtils.isQRCodePayEnabled() ? View.VISIBLE : View.GONE;
        layout.setVisibility(visibility);

        // The listener is set again on each resume; the popup is anchored to the pay layout and
        // given 4 and -1.0F as they stand.
        m_BtnPay.setOnClickListener(v -> new PayPopupWindow(this).show(layout, 4, -1.0F));
    }

    private void initSyncScrollView() {
        m_CategoryRecycleView = findViewById(R.id.recyclerView_category);
        m_CategoryLastRowRecycleView = findViewById(R.id.recyclerView_category_last_row);
        // Nested scrolling is disabled on both grids; the surrounding SyncScrollView does the
        // scrolling.
        m_CategoryRecycleView.setNestedScrollingEnabled(false);
        m_CategoryLastRowRecycleView.setNestedScrollingEnabled(false);
        updateRecycleView();

        ScrollView logoScrollView = findViewById(R.id.sv_logo);
        // The logo scroll view swallows every touch, so it only moves when SyncScrollView moves it
        // along with the background image.
        logoScrollView.setOnTouchListener((v, event) -> true);
        SyncScrollView syncScrollView = findViewById(R.id.sync_scrollview);
        syncScrollView.setImageView(m_ImageViewBG);
        syncScrollView.setScrollView(logoScrollView);
        // Each call scrolls back to the top, including the rebuild after a result 6.
        syncScrollView.smoothScrollTo(0, 0);

        if (!CommonUtils.isLogoDisplayed()) {
            logoScrollView.setVisibility(View.INVISIBLE);
            findViewById(R.id.view_logo).setVisibility(View.GONE);
        } else {
            logoScrollView.setVisibility(View.VISIBLE);
            findViewById(R.id.view_logo).setVisibility(View.VISIBLE);
        }

        OverScrollDecoratorHelper.setUpOverScroll(syncScrollView);
    }

    private void updateRecycleView() {
        boolean centerLastRow = CommonUtils.isCategoryViewCenterLastRow();
        int minPadding = UIUtils.getDimenInPixel(R.dimen.category_grid_view_horizontal_padding);
        // Example: a 1280 px screen with 40 px padding gives 1200 px of available width.
        int availableWidth = AppInfoManager.getInstance().getScreenWidth() - (minPadding * 2);
        int columnWidth = UIUtils.getDimenInPixel(R.dimen.category_grid_view_item_width);
        int maxSpanCount = CommonUtils.getCategoryNumItemsPerRow();
        int spanCount = 0;

        // Fit as many columns as possible; availableWidth ends up as the remaining width
        while ((availableWidth - columnWidth) > 0 && spanCount < maxSpanCount) {
            ++spanCount;
            availableWidth -= columnWidth;
        }
        m_ItemPerRow = spanCount;

        // With centering on, the last row is split into its own grid. Example with 5 per row: 13
        // items give 10 plus 3, 10 items give 5 plus 5, 4 items give 0 plus 4. With centering off,
        // every item goes to the main grid and the last-row list is empty.
        int itemNum = m_CategoryList.size();
        int itemNumLastRow = 0;
        int itemNumOtherRow = itemNum;
        if (centerLastRow) {
            itemNumLastRow = m_ItemPerRow;
            if (itemNum <= itemNumLastRow) {
                itemNumOtherRow = 0;
                itemNumLastRow = itemNum;
            } else {
                itemNumLastRow = itemNum % itemNumLastRow;
                if (itemNumLastRow == 0) {
                    itemNumLastRow = m_ItemPerRow;
                }
                itemNumOtherRow = itemNum - itemNumLastRow;
            }
        }
        // subList returns views over m_CategoryList, so both adapters read the same backing list.
        List<JDDD_Category> categoryList = m_CategoryList.subList(0, itemNumOtherRow);
        List<JDDD_Category> categoryListLastRow = m_CategoryList.subList(itemNumOtherRow, itemNum);

        // Modes 4, 5 and 6 use the circle adapter and 7 the rounded one; any other value uses
        // CategoryAdapter. Both grids always use the same type, and each item opens
        // toDishListActivity.
        int skinId = CommonUtils.getCategoryDisplayMode();
        RecyclerView.Adapter adapter;
        RecyclerView.Adapter adapterLastRow;
        if (skinId == 4 || skinId == 5 || skinId == 6) {
            adapter = new CategoryCircleAdapter(categoryList, this::toDishListActivity);
            adapterLastRow = new CategoryCircleAdapter(categoryListLastRow, this::toDishListActivity);
        } else if (skinId == 7) {
            adapter = new CategoryRoundedAdapter(categoryList, this::toDishListActivity);
            adapterLastRow = new CategoryRoundedAdapter(categoryListLastRow, this::toDishListActivity);
        } else {
            adapter = new CategoryAdapter(categoryList, this::toDishListActivity);
            adapterLastRow = new CategoryAdapter(categoryListLastRow, this::toDishListActivity);
        }
        m_CategoryRecycleView.setAdapter(adapter);
        m_CategoryLastRowRecycleView.setAdapter(adapterLastRow);

        int minSpacing = UIUtils.getDimenInPixel(R.dimen.category_grid_view_item_max_spacing);
        // Main grid example: 200 px left over, 30 px spacing, 5 columns gives 200 - 150 = 50 px
        // extra, so each side padding becomes 40 + 25 = 65 px.
        decorateRecycleView(m_CategoryRecycleView, minSpacing, minPadding, availableWidth - (m_ItemPerRow * minSpacing), availableWidth, m_ItemPerRow);

        if (centerLastRow) {
            // The last row is centered by spending the width its columns leave. With 3 items: 1200
            // - 600 = 600, minus 90 spacing gives 510, so padding becomes 295 on both sides.
            // Math.max keeps the span count at least 1 for an empty row, as GridLayoutManager
            // requires.
            int totalColumnWidth = AppInfoManager.getInstance().getScreenWidth() - (minPadding * 2) - (columnWidth * itemNumLastRow);
            decorateRecycleView(m_CategoryLastRowRecycleView, minSpacing, minPadding, totalColumnWidth - (itemNumLastRow * minSpacing), totalColumnWidth, Math.max(itemNumLastRow, 1));
        }
    }

    private void decorateRecycleView(RecyclerView recyclerView, int minSpacing, int minPadding, int availableSpacing, int totalColumnWidth, int numOfColumns) {
        int verticalSpacing = UIUtils.getDimenInPixel(R.dimen.category_grid_view_item_vertical_spacing);
        // When the minimum spacing does not fit, spacing shrinks to the leftover width divided by
        // m_ItemPerRow and padding stays at its minimum. Example: 100 px left over with 5 columns
        // gives 20 px spacing.
        if (availableSpacing < 0) {
            minSpacing = totalColumnWidth / m_ItemPerRow;
            recyclerView.setPadding(minPadding, recyclerView.getPaddingTop(), minPadding, recyclerView.getPaddingBottom());
        } else {
            // An odd leftover spacing leaves one pixel unaccounted for, so it is added to the right
            // padding only.
            int placeHolder = (availableSpacing % 2 == 0) ? 0 : 1;
            minPadding += (int) (0.5f * availableSpacing);
            recyclerView.setPadding(minPadding, recyclerView.getPaddingTop(), minPadding + placeHolder, recyclerView.getPaddingBottom());
        }

        RecyclerView.ItemDecoration itemDecoration = new CategoryItemDecoration(minSpacing, verticalSpacing);
        // Old decorations are removed first, so repeated rebuilds do not add up spacing.
        UIUtils.removeItemDecorations(recyclerView);
        recyclerView.addItemDecoration(itemDecoration);

        // A new layout manager is set on each call so the span count follows the latest column
        // count.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, numOfColumns);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These are recomputed on every resume, so flag changes made elsewhere appear whenever
        // this screen returns to the foreground.
        initPayBtn();
        initShoppingCartBtn();
        initSelectMenuBtn();
        initHotSaleBtn();
        updateUnreadView();
        initVideoView();

        // The forced menu dialog passes false for enableUpdateMenu, while the menu button passes
        // true.
        if (!CommonUtils.isSkipMainPage() && AppInfoManager.getInstance().shouldForceSelectMenu()) {
            showSelectMenuDialog(false);
            AppInfoManager.getInstance().setForceSelectMenu(false); // Show dialog only once
        }
    }

    @Override
    protected void onPause() {
        // The null check matters after onDestroy has cleared the manager. Cache and video are
        // released before super.onPause.
        if (m_LruCacheManager != null) {
            LruCacheUtils lruCache = m_LruCacheManager.getCache(1);
            if (lruCache != null) {
                lruCache.reuseClearCache();
            }
        }
        freeVideoView();
        super.onPause();
    }

    private void initData() {
        // Records the order mode so onActivityResultCallback can detect a change.
        checkedId = EasyOrder.getInstance().m_MgOrder;
        loadCategoryList();
        // Old order data is written to the database on a separate thread while the views are
        // built.
        new Thread(() -> dataTransfer(AppInfoManager.getInstance().isTestMode())).start();
    }

    private void loadCategoryList() {
        // An empty list is kept when no category groups exist, so the grid code always has a
        // non-null list.
        m_CategoryList = new ArrayList<>();
        if (EasyOrder.getInstance().m_CategoryGroupInfoArray != null && !EasyOrder.getInstance().m_CategoryGroupInfoArray.isEmpty()) {
            m_Dir = EasyOrder.getInstance().getItemRscDir();
            m_CategoryList = DishInfoManager.getInstance().getCategoryList(true);
        }
    }

    private void dataTransfer(boolean isTestMode) {
        // In test mode old orders are not copied; otherwise each one is passed to updateOrder.
        if (isTestMode) return;
        List<JDDD_Order> oldOrderList = SyncOperation.getOldOrderData();
        for (JDDD_Order order : oldOrderList) {
            DBManager.getInstance().updateOrder(order);
        }
    }

    private void updateUnreadView() {
        int unreadOrderCount = OrderInfoManager.countUnreadOrder();
        // A zero count hides the badge with INVISIBLE, keeping its place in the layout.
        if (unreadOrderCount == 0) {
            m_TextViewUnreadNum.setVisibility(View.INVISIBLE);
        } else {
            m_TextViewUnreadNum.setVisibility(View.VISIBLE);
            m_TextViewUnreadNum.setText(String.valueOf(unreadOrderCount));
        }
    }

    private void registerBroadcastReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("event.network.newOrder");
        filter.addAction("event.skinRsc.updated");
        filter.addAction("event.itemRsc.updated");

        m_Receiver = new MyBroadcastReceiver();
        // Registered with the LocalBroadcastManager of EasyOrder.getInstance(); onDestroy
        // unregisters from the same one.
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).registerReceiver(m_Receiver, filter);
    }

    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        // Every launch in this class uses request code 3, so each child screen returns here.
        if (requestCode == 3) {
            if (resultCode == 6) {
                // checkedId starts at the order mode read in initData. Dishes are reloaded and the
                // cart emptied when m_MgOrder or the resource directory changed.
                if (!Objects.equals(m_Dir, EasyOrder.getInstance().getItemRscDir()) || checkedId != EasyOrder.getInstance().m_MgOrder) {
                    m_Dir = EasyOrder.getInstance().getItemRscDir();
                    checkedId = EasyOrder.getInstance().m_MgOrder;
                    DishInfoManager.getInstance().reload();
                    ShoppingCartManager.getInstance().reset();
                }
                // On result 6 the cart is validated in every case, then skin, categories, grid and
                // both services are refreshed.
                ShoppingCartManager.getInstance().validate();
                changeSkin();
                m_CategoryList = DishInfoManager.getInstance().getCategoryList(true);
                initSyncScrollView();
                SlideManager.getInstance().startService(this);
                AutoSyncManager.getInstance().startService(this);
            }

            // The cart badge is refreshed for any result code from these launches.
            int orderCount = ShoppingCartManager.getInstance().getOrderDishesCount();
            UIUtils.updateOrderCount(m_TextViewDishNum, orderCount);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without an SD card only a toast is shown.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        toDishListActivity(position);
    }

    @Override
    public void onClick(View v) {
        // Clicks refused by UIUtils.allowClick() are dropped before any branch runs.
        if (!UIUtils.allowClick()) return;

        if (v.getId() == R.id.shoppingcart_btn) {
            startActivityForResult(new Intent(this, ShoppingCartActivity.class), 3, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_history) {
            // History, settings and menu selection pass a protection kind and the method to open
            // to EasyOrder.checkPassword, which decides when to call it.
            EasyOrder.getInstance().checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_HISTORY, this::toHistoryActivity);
        } else if (v.getId() == R.id.btn_settings) {
            EasyOrder.getInstance().checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_SETTING, this::toSettingActivity);
        } else if (v.getId() == R.id.btn_select_menu) {
            EasyOrder.getInstance().checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_SELECT_MENU, this::showSelectMenuDialog);
        } else if (v.getId() == R.id.btn_hot_sale) {
            toHotSaleLeaderboardActivity();
        } else if (v.getId() == R.id.btn_info) {
            // Opens the website URL from string resources with an ACTION_VIEW intent.
            Uri weburl = Uri.parse(getResources().getString(R.string.website_url));
            startActivity(new Intent(Intent.ACTION_VIEW, weburl));
        } else if (v.getId() == R.id.btn_dish_search) {
            startActivityForResult(new Intent(this, DishSearchActivity.class), 3, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        }
    }

    /**
     * Each launcher uses request code 3 and the same enter-from-right transition.
     */
    private void toSettingActivity() {
        startActivityForResult(new Intent(this, SettingActivity.class), 3, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void toHotSaleLeaderboardActivity() {
        startActivityForResult(new Intent(this, HotSaleLeaderboardActivity.class), 3, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void toHistoryActivity() {
        startActivityForResult(new Intent(this, HistoryOrderActivity.class), 3, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void toDishListActivity(int position) {
        Intent intent = new Intent(this, DishListActivity.class);
        // The tapped category index is passed as the "position" extra.
        intent.putExtra("position", position);
        startActivityForResult(intent, 3, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void showSelectMenuDialog() {
        // Used as a no-argument method reference for checkPassword; it allows menu updates.
        showSelectMenuDialog(true);
    }

    private void showSelectMenuDialog(boolean enableUpdateMenu) {
        // After a menu is chosen, categories are reloaded and the grid rebuilt.
        EasyOrder.getInstance().showSelectMenuDialog(() -> {
            loadCategoryList();
            updateRecycleView();
        }, enableUpdateMenu);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing unless in test mode; then it sets result 3 and finishes with the
        // reverse slide, provided an SD card is present.
        if (!AppInfoManager.getInstance().isTestMode()) return;

        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        setResult(3);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver, stops SlideManager, deletes cache slot 1 and nulls the manager
        // so a later onPause skips the cache step.
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).unregisterReceiver(m_Receiver);
        SlideManager.getInstance().stopService(this);
        m_LruCacheManager.deleteOneCache(1);
        m_LruCacheManager = null;
        super.onDestroy();
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored.
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals("event.network.newOrder")) {
                updateUnreadView();
            } else if (intent.getAction().equals("event.skinRsc.updated")) {
                // A skin update only clears the root background drawable.
                m_RootView.setBackgroundDrawable(null);
            } else if (intent.getAction().equals("event.itemRsc.updated")) {
                // An item resource update rebuilds the grid from the current m_CategoryList
                // without reloading it.
                updateRecycleView();
            }
        }
    }
}
