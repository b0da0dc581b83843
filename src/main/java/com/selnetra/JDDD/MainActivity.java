/*
 * Runs the ordering app's home screen: a grid of dish categories, buttons that open the cart,
 * order history, settings, menu selection, hot-sale list, dish search and payment, and an optional
 * looping background video. Category data is loaded into m_CategoryList during onCreate. Whichever
 * of the three inner adapters the display mode selects then reads that list, along with m_Dir and
 * the slot-1 image cache. The cart, history, settings, hot-sale and dish-list screens are opened
 * with request code 3, so onActivityResult can refresh the dish count and, on result 6, reload
 * dishes, skin and grid. Paired calls set up and tear down state: the broadcast receiver and cache
 * slot 1 span onCreate to onDestroy, and the video view spans onResume to onPause.
 */
package com.selnetra.JDDD;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.bean.JDDD_Category;
import com.selnetra.bean.JDDD_Order;
import com.selnetra.bean.RO_SkinSetting;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.db.DBManager;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.AutoSyncManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ImageDownloadManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.OrderInfoManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SlideManager;
import com.selnetra.ui.dialog.PayPopupWindow;
import com.selnetra.ui.myview.SyncScrollView;
import com.selnetra.ui.myview.TextureVideoView;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.LruCacheUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.SyncOperation;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the category grid's item listener and the shared click listener for all toolbar
 * buttons except pay, which gets its own lambda in initPayBtn.
 */
public class MainActivity extends JDDDActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Created during construction on the main thread, so anything posted through it runs on the UI
     * thread.
     */
    private final Handler m_Handler = new Handler();
    /**
     * 点餐按钮
     */
    private Button m_BtnShoppingCart;
    /**
     * 历史订单按钮
     */
    private Button m_BtnOrderList;
    /**
     * 设置按钮
     */
    private Button m_BtnSetting;
    /**
     * 选择菜单按钮
     */
    private Button m_BtnSelectMenu;
    /**
     * 当前点菜总数
     */
    private TextView m_TextViewDishNum;
    /**
     * 网络接收到的未读订单
     */
    private TextView m_TextViewUnreadNum;

    /**
     * Gets its click listener in initPayBtn on every onResume; the popup it opens is anchored to
     * the pay layout.
     */
    private Button m_BtnPay;

    /**
     * Its background is skinned only inside the one-shot layout listener in changeSkin.
     */
    private RelativeLayout m_BorderBG;
    private ImageView m_ImageViewBG;    //首页背景

    /**
     * Hidden in initView unless the app is in test mode; otherwise a click opens the website URL
     * resource in a browser.
     */
    private Button m_BtnInfo;
    private Button m_BtnSearch;
    private Button m_BtnHotSale;

    /**
     * 分类列表
     */
    private GridView m_GridViewDishesCategory;
    /**
     * 适配器
     */
    private BaseAdapter m_DishesCategoryAdapter;
    /**
     * 分类数据
     */
    private List<JDDD_Category> m_CategoryList;

    /**
     * Prefix joined with each category's image name when loading thumbnails; loadCategoryList
     * assigns it only when category groups exist, and onActivityResult updates it.
     */
    private String  m_Dir;            //显示资源文件夹路径
    /**
     * Compared with EasyOrder's m_MgOrder in onActivityResult and assigned only there, so the
     * first comparison is against its default of 0.
     */
    private int     checkedId;

    /**
     * Visible until the deferred grid setup posted from onCreate hides it.
     */
    private ProgressBar m_LoadingBar;

    /**
     * Kept so onDestroy can unregister the exact instance registered in registerBroadcastReceiver.
     */
    private MyBroadcastReceiver m_Receiver;
    /**
     * Owner of cache slot 1, which the adapters, onPause and onDestroy all use; nulled in
     * onDestroy.
     */
    private LruCacheManager m_LruCacheManager;

    /**
     * Parent that the video view is inserted into at index 1, and the view whose first layout
     * triggers the deferred skin images.
     */
    private RelativeLayout m_RootView;
    private ImageView m_ImageViewLogo;    //商标

    //----自定义videoview----
    private TextureVideoView m_VideoView = null;
    /**
     * Both runnables are fields so freeVideoView can cancel them with removeCallbacks using the
     * same instances; they read m_VideoView when they run, not when they are posted.
     */
    private final Runnable m_ShowVideoRunnable = () -> m_VideoView.setVisibility(View.VISIBLE);
    private final Runnable m_SetVideoSourceRunnable = () -> m_VideoView.setDataSource(ConstantsValue.VIDEO_BACKGROUND_PATH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView and grid setup, because the adapters' getCount reads
        // m_CategoryList and would fail if it were still null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        registerBroadcastReceiver();
        initData();
        initView();

        // The worker thread only posts back to the handler, so hiding the loading bar and building
        // the grid happen on the UI thread in a later message, after onCreate has returned.
        new Thread(() -> m_Handler.post(() -> {
            m_LoadingBar.setVisibility(View.GONE);
            initSyncScrollView();
        })).start();

        //启动屏保服务
        SlideManager.getInstance().startService(this);

        //启动下载图片服务
        ImageDownloadManager.getInstance().startDownload();

        //启用调试
        EasyOrder.getInstance().enableDebugWindow();

        //启动自动同步服务
        AutoSyncManager.getInstance().startService(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs again each time this screen becomes visible. With skip enabled, the dish
        // list therefore reopens at category 0 on every return, and the device-token update is
        // requested only when skip is off.
        if (CommonUtils.isSkipMainPage()) {
            toDishListActivity(0);
        } else {
            //请求更新设备令牌
            EasyOrder.getInstance().requestUpdateDeviceToken();
        }
    }

    private void initView() {
        m_LruCacheManager = LruCacheManager.getInstance();
        // Slot 1 is the cache the category adapters load thumbnails into.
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
        // Initial dish-count badge; onActivityResult refreshes it after any request-code-3 screen
        // returns.
        int orderDishesCount = ShoppingCartManager.getInstance().getOrderDishesCount();
        m_TextViewDishNum.setText(String.valueOf(orderDishesCount));

        m_TextViewUnreadNum = findViewById(R.id.tv_unread_num);
        // Shows or hides the unread badge from the current unread-order count.
        updateUnreadView();

        m_RootView = findViewById(R.id.cookbook_layout);
        m_ImageViewBG = findViewById(R.id.iv_bg);
        m_ImageViewLogo = findViewById(R.id.logo_iv_cookbook);

        changeSkin();

        // The info button stays visible only in test mode.
        if (!AppInfoManager.getInstance().isTestMode()) {
            m_BtnInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Reapplies skin resources. It may save the restaurant name from the skin's settings file,
     * picks either an image background or a video preview frame, and loads the logo. It then
     * defers the button and badge images to the root's next layout pass. Called from initView and
     * again after a settings-style result in onActivityResult.
     */
    private void changeSkin() {
        String localSkinDir = EasyOrder.getInstance().getSkinDir();

        // An empty skin directory skips the settings file. The restaurant name is saved only when
        // parsing returns a setting object.
        if (!localSkinDir.equals("")) {
            RO_SkinSetting skinSetting = FileUtils.parseSkinSetting(
                    "local", this, localSkinDir + "skin_setting.txt");

            if (skinSetting != null) {
                CommonUtils.saveRestaurantName(skinSetting.getName());
            }
        }

        // Without a playable video, the background is a skin image, stretched or center-cropped by
        // setting. With video, a preview frame sized to the screen is shown until the video view
        // itself becomes visible.
        if (!CommonUtils.isMainBGVideoPlayable()) {
            if (CommonUtils.stretchBGImageEnabled()) {
                m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            UIUtils.loadSkinImage(m_ImageViewBG,
                    "local_caidanditu_2.png",
                    800,
                    600,
                    R.drawable.caidanditu_2);
        } else {
            //视频背景预览图
            UIUtils.loadVideoImage(m_ImageViewBG,
                    ConstantsValue.VIDEO_BACKGROUND_PREVIEW_PATH,
                    AppInfoManager.getInstance().getScreenWidth(),
                    AppInfoManager.getInstance().getScreenHeight());
        }

        UIUtils.loadSkinImage(m_ImageViewLogo,
                "local_logo_2.png",
                (int) getResources().getDimension(R.dimen.logo_2_width),
                (int) getResources().getDimension(R.dimen.logo_2_height),
                R.drawable.logo_2);

        // Because the listener removes itself on entry, each changeSkin call applies these images
        // once, on the first layout after registration.
        m_RootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Both calls remove the listener; the older name is the only one available before
                // Jelly Bean.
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

        // INVISIBLE rather than GONE, so hiding the button captions keeps their layout space and
        // the buttons do not shift.
        int textViewVisibility = CommonUtils.isButtonTextDisplayed() ? View.VISIBLE : View.INVISIBLE;
        findViewById(R.id.tv_setting_btn).setVisibility(textViewVisibility);
        findViewById(R.id.tv_hot_sale).setVisibility(textViewVisibility);
        findViewById(R.id.tv_select_menu).setVisibility(textViewVisibility);
        findViewById(R.id.tv_pay_btn).setVisibility(textViewVisibility);
        findViewById(R.id.tv_search_btn).setVisibility(textViewVisibility);
        findViewById(R.id.tv_shopping_cart_btn).setVisibility(textViewVisibility);
        findViewById(R.id.tv_history_order_btn).setVisibility(textViewVisibility);
    }

    //------- 视频相关 --------
    private void initVideoView() {
        // Freeing first means repeated onResume calls never stack a second video view on the root.
        // A video view is built only when a background video is playable and the main page is not
        // being skipped.
        freeVideoView();

        if (CommonUtils.isMainBGVideoPlayable() && !CommonUtils.isSkipMainPage()) {
            m_VideoView = new TextureVideoView(this);
            // Index 1 places the video just above the root's first child, so the children after
            // it, such as the buttons, still draw over the video.
            m_RootView.addView(m_VideoView, 1, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FILL);

            //设置监听
            m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {
                @Override
                public void onVideoPrepared(MediaPlayer mediaPlayer) {
                    //准备好了进行播放
                    m_VideoView.play();

                    //设置循环播放
                    mediaPlayer.setLooping(true);

                    // The view becomes visible 300 ms after playback starts, so the preview image
                    // stays on screen until then.
                    m_VideoView.postDelayed(m_ShowVideoRunnable, 300);
                }

                @Override
                public void onVideoEnd(MediaPlayer mediaPlayer) {
                    // Looping was switched on in onVideoPrepared. If an end callback still
                    // arrives, the player is reset and the same source is loaded again, which
                    // leads back to onVideoPrepared.
                    if (mediaPlayer.isLooping()) {
                        mediaPlayer.reset(); //重置播放器
                        m_VideoView.setDataSource(ConstantsValue.VIDEO_BACKGROUND_PATH); //再次设置路径播放
                    }
                }

                @Override
                public void onVideoDestroyed(MediaPlayer mediaPlayer) {
                    m_VideoView.setVisibility(View.INVISIBLE);
                }
            });

            // The data source is set 100 ms after the view is added; freeVideoView cancels this if
            // the activity pauses first.
            m_VideoView.postDelayed(m_SetVideoSourceRunnable, 100);
        }
    }

    private void freeVideoView() {
        if (m_VideoView != null) {
            // Drops the delayed setDataSource and setVisibility calls posted above.
            m_VideoView.removeCallbacks(m_SetVideoSourceRunnable);
            m_VideoView.removeCallbacks(m_ShowVideoRunnable);

            // The listener bodies dereference m_VideoView, which is nulled a few lines below, so
            // the listener is detached before the player is released and the view removed.
            m_VideoView.setMediaPlayerListener(null);
            m_VideoView.clearAnimation();

            m_VideoView.releasePlayer();
            m_RootView.removeView(m_VideoView);

            m_VideoView = null;
        }

        // Logged on every call, including when no video view existed.
        Log.d("MainActivity", "freeVideoView()");
    }

    /**
     * Both entries are shown first and then hidden only when ordering is disabled, so a setting
     * changed elsewhere takes effect on the next onResume.
     */
    private void initShoppingCartBtn() {
        RelativeLayout shoppingCart = findViewById(R.id.view_shopping_cart);
        RelativeLayout history = findViewById(R.id.view_history);

        shoppingCart.setVisibility(View.VISIBLE);
        history.setVisibility(View.VISIBLE);

        if (!CommonUtils.isOrderFunctionEnabled()) {
            shoppingCart.setVisibility(View.GONE);
            history.setVisibility(View.GONE);
        }
    }

    /**
     * 若存在已保存的菜单，显示按钮
     */
    private void initSelectMenuBtn() {
        // INVISIBLE keeps the slot's space, whereas the hot-sale entry below uses GONE and
        // collapses its space.
        findViewById(R.id.layout_select_menu).setVisibility(
                AppInfoManager.getInstance().hasSavedMenu() ? View.VISIBLE : View.INVISIBLE);
    }

    private void initHotSaleBtn() {
        findViewById(R.id.layout_hot_sale).setVisibility(
                CommonUtils.isHotSaleLeaderboardEnabled() ? View.VISIBLE : View.GONE);
    }

    private void initPayBtn() {
        LinearLayout llPay = findViewById(R.id.ll_pay);
        // These layout params are modified in place to move the dish-count badge: 180 dp left
        // margin when the pay block is shown, 120 dp when it is gone.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_TextViewDishNum.getLayoutParams();

        if (CommonUtils.isQRCodePayEnabled()) {
            llPay.setVisibility(View.VISIBLE);
            lp.setMargins(UIUtils.dip2px(this, 180), UIUtils.dip2px(this, 5), 0, 0);
        } else {
            llPay.setVisibility(View.GONE);
            lp.setMargins(UIUtils.dip2px(this, 120), UIUtils.dip2px(this, 5), 0, 0);
        }

        m_BtnPay.setOnClickListener(v -> {
            PayPopupWindow payPop = new PayPopupWindow(MainActivity.this);
            payPop.show(llPay, 4, -1);
        });
    }

    /**
     * Builds the category grid with a fresh adapter, clears the item selector and sets the column
     * count from settings. It then wires the SyncScrollView to the background image and the logo
     * scroll view. Runs once from the deferred post in onCreate and again after a result-6 return.
     */
    private void initSyncScrollView() {
        m_GridViewDishesCategory = findViewById(R.id.dishes_gv);
        updateGridView();
        m_GridViewDishesCategory.setOnItemClickListener(this);
        m_GridViewDishesCategory.setSelector(new ColorDrawable(Color.TRANSPARENT));
        m_GridViewDishesCategory.setNumColumns(CommonUtils.getCategoryNumItemsPerRow());

        ScrollView scrollView = findViewById(R.id.sv_logo);

        //使得滑动菜单时没有滑动logo
        scrollView.setOnTouchListener((v, event) -> true);

        SyncScrollView syncScrollView = findViewById(R.id.sync_scrollview);
        syncScrollView.setImageView(m_ImageViewBG);
        syncScrollView.setScrollView(scrollView);
        // Resets the scroll position to the top each time the grid is rebuilt.
        syncScrollView.smoothScrollTo(0, 0);

        if (!CommonUtils.isLogoDisplayed()) {
            scrollView.setVisibility(View.INVISIBLE);
            findViewById(R.id.view_logo).setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            findViewById(R.id.view_logo).setVisibility(View.VISIBLE);
        }

        // Adds over-scroll behaviour to the synced scroll view.
        OverScrollDecoratorHelper.setUpOverScroll(syncScrollView);
    }

    /**
     * Picks the adapter from the display mode: 4, 5 or 6 give the circle adapter, 7 the rounded
     * one, and any other value the default. For example, mode 5 selects the circle adapter, whose
     * label switch then shows the black text view. Also called from the broadcast receiver when
     * item resources change.
     */
    private void updateGridView() {
        int displayMode = CommonUtils.getCategoryDisplayMode();

        if (displayMode == 4
                || displayMode == 5
                || displayMode == 6) {
            m_DishesCategoryAdapter = new DishesCategoryCircleAdapter();
        } else if (displayMode == 7) {
            m_DishesCategoryAdapter = new DishesCategoryRoundedAdapter();
        } else {
            m_DishesCategoryAdapter = new DishesCategoryAdapter();
        }

        m_GridViewDishesCategory.setAdapter(m_DishesCategoryAdapter);
    }

    /**
     * The category list loads synchronously because the grid needs it. Migrating old orders runs
     * on a separate thread.
     */
    private void initData() {
        loadCategoryList();

        //数据转换
        new Thread(() -> dataTransfer(AppInfoManager.getInstance().isTestMode())).start();
    }

    /**
     * The list starts empty, so adapters report zero items instead of failing when no category
     * groups exist; in that case m_Dir keeps its previous value.
     */
    private void loadCategoryList() {
        m_CategoryList = new ArrayList<>();

        if (EasyOrder.getInstance().m_CategoryGroupInfoArray == null
                || EasyOrder.getInstance().m_CategoryGroupInfoArray.size() == 0) {
            return;
        }

        m_Dir = EasyOrder.getInstance().getItemRscDir();
        m_CategoryList = DishInfoManager.getInstance().getCategoryList(true);
    }

    /**
     * Does nothing in test mode. Otherwise each order returned by SyncOperation.getOldOrderData is
     * written to the database through updateOrder.
     */
    private void dataTransfer(boolean testMode) {
        if (testMode) {
            return;
        }

        List<JDDD_Order> orderList = SyncOperation.getOldOrderData();

        for (JDDD_Order order : orderList) {
            DBManager.getInstance().updateOrder(order);
        }
    }

    /**
     * A count of 0 hides the badge; any other count is shown as text.
     */
    private void updateUnreadView() {
        int count = OrderInfoManager.countUnreadOrder();

        if (count == 0) {
            m_TextViewUnreadNum.setVisibility(View.INVISIBLE);
        } else {
            m_TextViewUnreadNum.setVisibility(View.VISIBLE);
            m_TextViewUnreadNum.setText(String.valueOf(count));
        }
    }

    /**
     * Registers with the app-level LocalBroadcastManager for new-order, skin-resource and
     * item-resource events. The receiver is assigned to m_Receiver inside the call so onDestroy
     * can unregister it.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("event.network.newOrder");
        filter.addAction("event.skinRsc.updated");
        filter.addAction("event.itemRsc.updated");

        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).
                registerReceiver(m_Receiver = new MyBroadcastReceiver(), filter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Button visibility and the pay layout are recomputed on every resume, because the
        // settings they read can change while another screen is on top. The video view is rebuilt
        // here and freed again in onPause.
        initPayBtn();
        initShoppingCartBtn();
        initSelectMenuBtn();
        initHotSaleBtn();
        updateUnreadView();
        initVideoView();

        // A forced menu selection is shown once, without verification, and the flag is then
        // cleared so the next resume does not repeat it.
        if (!CommonUtils.isSkipMainPage()
                && AppInfoManager.getInstance().shouldForceSelectMenu()) {
            showSelectMenuDialog(false);
            AppInfoManager.getInstance().setForceSelectMenu(false);
        }
    }

    @Override
    protected void onPause() {
        // Clears cache slot 1 if the manager and slot still exist; the video view is released
        // before the superclass pause.
        if (m_LruCacheManager != null) {
            LruCacheUtils cache = m_LruCacheManager.getCache(1);

            if (cache != null) {
                cache.reuseClearCache();
            }
        }

        //停止自定义播放
        freeVideoView();

        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 is handled here. A result code of 6 triggers the full reload; any
        // other result only refreshes the dish-count badge.
        if (requestCode == 3) {
            if (resultCode == 6) {
                // Dishes are reloaded and the cart reset only when the item resource directory or
                // m_MgOrder changed, so an unchanged menu keeps the current cart. The cart is
                // validated in either case.
                if (!TextUtils.equals(m_Dir, EasyOrder.getInstance().getItemRscDir())
                        || checkedId != EasyOrder.getInstance().m_MgOrder) {

                    //重新加载饭店的菜
                    m_Dir = EasyOrder.getInstance().getItemRscDir();
                    checkedId = EasyOrder.getInstance().m_MgOrder;

                    DishInfoManager.getInstance().reload();

                    ShoppingCartManager.getInstance().reset();
                }

                ShoppingCartManager.getInstance().validate();

                //更新皮肤
                changeSkin();

                // The category list is refreshed before initSyncScrollView builds the new adapter
                // that reads it; the notify below then acts on that new adapter.
                m_CategoryList = DishInfoManager.getInstance().getCategoryList(true);
                initSyncScrollView();
                m_DishesCategoryAdapter.notifyDataSetChanged();

                //更新屏保
                SlideManager.getInstance().startService(this);

                //启动自动同步服务
                AutoSyncManager.getInstance().startService(this);
            }

            // Reached for every result with request code 3, so the badge matches the cart even
            // after a cancelled screen.
            int orderDishesCount = ShoppingCartManager.getInstance().getOrderDishesCount();

            m_TextViewDishNum.setText(String.valueOf(orderDishesCount));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without an SD card a toast is shown and no dish list opens.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        toDishListActivity(position);
    }

    @Override
    public void onClick(View v) {
        // Any click is dropped when UIUtils.allowClick refuses it.
        if (!UIUtils.allowClick()) {
            return;
        }

        if (v.getId() == R.id.shoppingcart_btn) {
            Intent intent = new Intent(this, ShoppingCartActivity.class);
            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);

        } else if (v.getId() == R.id.btn_history) {
            // History, settings and menu selection go through EasyOrder.checkPassword, passing the
            // protection type and the method reference to run.
            EasyOrder.getInstance().checkPassword(
                    CommonUtils.PW_PROTECTION.PW_PROTECTION_HISTORY, this::toHistoryActivity);

        } else if (v.getId() == R.id.btn_settings) {
            EasyOrder.getInstance().checkPassword(
                    CommonUtils.PW_PROTECTION.PW_PROTECTION_SETTING, this::toSettingActivity);

        } else if (v.getId() == R.id.btn_select_menu) {
            EasyOrder.getInstance().checkPassword(
                    CommonUtils.PW_PROTECTION.PW_PROTECTION_SELECT_MENU, this::showSelectMenuDialog);

        } else if (v.getId() == R.id.btn_hot_sale) {
            toHotSaleLeaderboardActivity();

        } else if (v.getId() == R.id.btn_info) {
            // Opens the website URL string resource with an ACTION_VIEW intent.
            Uri uri = Uri.parse(getResources().getString(R.string.website_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } else if (v.getId() == R.id.btn_dish_search){
            // Launched without a request code, so returning from search does not reach
            // onActivityResult.
            Intent intent = new Intent(this, DishSearchActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        }
    }

    private void toSettingActivity() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void toHotSaleLeaderboardActivity() {
        Intent hotSaleIntent = new Intent(this, HotSaleLeaderboardActivity.class);
        startActivityForResult(hotSaleIntent, 3);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void toHistoryActivity() {
        Intent intent = new Intent(this, HistoryOrderActivity.class);
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * Passes the clicked grid position, or 0 from onStart, as the position extra.
     */
    private void toDishListActivity(int position) {
        Intent intent = new Intent(this, DishListActivity.class);
        intent.putExtra("position", position);
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * Used as a method reference after a password check and always asks for verification; onResume
     * calls the boolean form with false instead.
     */
    private void showSelectMenuDialog() {
        showSelectMenuDialog(true);
    }

    private void showSelectMenuDialog(boolean verify) {
        // The callback replaces m_CategoryList. Because the adapters read the field on every call,
        // notifying the current adapter is enough to show the new list.
        EasyOrder.getInstance().showSelectMenuDialog(() -> {
            loadCategoryList();

            m_DishesCategoryAdapter.notifyDataSetChanged();
        }, verify);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored outside test mode. In test mode, with an SD card present, the activity
        // finishes with result 3.
        if (!AppInfoManager.getInstance().isTestMode()) {
            return;
        }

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
        // Releases what onCreate set up: the receiver, the slide service and cache slot 1. The
        // manager reference is nulled afterwards, so onPause's null check covers it.
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).
                unregisterReceiver(m_Receiver);
        SlideManager.getInstance().stopService(this);
        m_LruCacheManager.deleteOneCache(1);
        m_LruCacheManager = null;

        super.onDestroy();
    }

    /**
     * Default grid adapter for any display mode other than 4 to 7. It binds one category per cell
     * and reloads the thumbnail only when the cell's bound category changes.
     */
    public class DishesCategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_CategoryList.size();
        }

        @Override
        public Object getItem(int position) {
            // Both getItem and getItemId return placeholders; clicks use only the position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(MainActivity.this, R.layout.layout_main_category_item, null);
                viewHolder = new ViewHolder();
                viewHolder.ivCategory = convertView.findViewById(R.id.iv_category);
                viewHolder.layoutCategory = convertView.findViewById(R.id.layout_category_item);
                viewHolder.tvCategoryCenter = convertView.findViewById(R.id.tv_category_name);
                viewHolder.tvCategoryLightBottom = convertView.findViewById(R.id.tv_category_name_light_bottom);
                viewHolder.tvCategoryDarkBottom = convertView.findViewById(R.id.tv_category_name_dark_bottom);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            JDDD_Category category = m_CategoryList.get(position);
            // A null entry is logged and the view is returned without being bound.
            if (category == null) {
                Log.e("MainActivity", "Invalid data");
                return convertView;
            }

            // Labels are refreshed before the early return below, so a changed display mode or
            // text colour still reaches cells whose category did not change.
            updateTextView(viewHolder, category);

            // A recycled cell already bound to the same category id keeps its image. For example,
            // a cell showing id 2 that is asked for id 2 again returns here.
            if (viewHolder.dataCategory != null
                    && viewHolder.dataCategory.getId() == category.getId()) {
                return convertView;
            }

            viewHolder.dataCategory = category;

            final String imageName = category.getImageName();

            viewHolder.layoutCategory.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        viewHolder.layoutCategory.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        viewHolder.layoutCategory.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    UIUtils.loadSkinImage(viewHolder.layoutCategory, "local_menu_caipuditu.png",
                            R.drawable.menu_caipuditu);
                }
            });

            // This adapter reaches slot 1 through applyForNewCache and uses the image view's
            // current size, which is 0 by 0 if the view has not been laid out yet.
            m_LruCacheManager.applyForNewCache(1, 12).
                    loadImage(viewHolder.ivCategory, m_Dir + imageName,
                            viewHolder.ivCategory.getWidth(), viewHolder.ivCategory.getHeight(),
                            R.drawable.no_dish_image_s, false);

            return convertView;
        }

        /**
         * Hides all three labels and then shows at most one. Mode 0 uses the centre label with the
         * name unchanged, mode 1 the light bottom label and mode 2 the dark bottom label, both
         * with extra spaces removed; any other mode shows no label.
         */
        private void updateTextView(ViewHolder viewHolder, JDDD_Category category) {
            viewHolder.tvCategoryCenter.setVisibility(View.INVISIBLE);
            viewHolder.tvCategoryLightBottom.setVisibility(View.INVISIBLE);
            viewHolder.tvCategoryDarkBottom.setVisibility(View.INVISIBLE);

            String text = category.getName();

            TextView tv = null;

            switch (CommonUtils.getCategoryDisplayMode()) {
                case 0:
                    tv = viewHolder.tvCategoryCenter;
                    break;
                case 1:
                    tv = viewHolder.tvCategoryLightBottom;
                    text = StrUtils.removeStringExtraSpace(text);
                    break;
                case 2:
                    tv = viewHolder.tvCategoryDarkBottom;
                    text = StrUtils.removeStringExtraSpace(text);
                    break;
                default:
                    break;
            }

            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(text);
            }

            // An empty colour setting leaves the label colours as the layout defines them.
            String textColor = CommonUtils.getCategoryTextColor();
            if (!textColor.isEmpty()) {
                int color = UIUtils.colorFromHexString(textColor);
                viewHolder.tvCategoryCenter.setTextColor(color);
                viewHolder.tvCategoryLightBottom.setTextColor(color);
                viewHolder.tvCategoryDarkBottom.setTextColor(color);
            }
        }

        /**
         * dataCategory records the category last bound to this cell; getView compares ids against
         * it to skip reloading.
         */
        class ViewHolder {
            ImageView ivCategory;
            RelativeLayout layoutCategory;
            TextView tvCategoryCenter;
            TextView tvCategoryLightBottom;
            TextView tvCategoryDarkBottom;
            JDDD_Category dataCategory;
        }
    }

    /**
     * Adapter for display modes 4, 5 and 6. It has the same binding and reuse rules as the default
     * adapter, but uses a circle item layout with white, black or grey labels.
     */
    public class DishesCategoryCircleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_CategoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                // Inflating against the parent without attaching keeps the item layout's own
                // layout params.
                convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_main_category_circle_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ivCategory = convertView.findViewById(R.id.iv_category);
                viewHolder.layoutCategory = convertView.findViewById(R.id.layout_category_item);
                viewHolder.tvCategoryWhite = convertView.findViewById(R.id.tv_category_name_white);
                viewHolder.tvCategoryBlack = convertView.findViewById(R.id.tv_category_name_black);
                viewHolder.tvCategoryGrey = convertView.findViewById(R.id.tv_category_name_grey);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            JDDD_Category category = m_CategoryList.get(position);
            if (category == null) {
                return convertView;
            }

            updateTextView(viewHolder, category);

            if (viewHolder.dataCategory != null
                    && viewHolder.dataCategory.getId() == category.getId()) {
                return convertView;
            }

            viewHolder.dataCategory = category;

            final String imageName = category.getImageName();

            // The thumbnail load waits for the cell's first layout, so the image view has a
            // measured size when it is requested.
            viewHolder.layoutCategory.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        viewHolder.layoutCategory.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        viewHolder.layoutCategory.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // Skips loading when slot 1 no longer exists.
                    if (m_LruCacheManager.getCache(1) != null) {
                        m_LruCacheManager.getCache(1)
                                .loadImage(viewHolder.ivCategory, m_Dir + imageName,
                                        viewHolder.ivCategory.getWidth(), viewHolder.ivCategory.getHeight(),
                                        R.drawable.no_dish_image_s, false);
                    }
                }
            });

            return convertView;
        }

        private void updateTextView(ViewHolder viewHolder, JDDD_Category category) {
            viewHolder.tvCategoryWhite.setVisibility(View.INVISIBLE);
            viewHolder.tvCategoryBlack.setVisibility(View.INVISIBLE);
            viewHolder.tvCategoryGrey.setVisibility(View.INVISIBLE);

            // Extra spaces are removed from the name for every circle label, whichever one is
            // shown.
            String text = StrUtils.removeStringExtraSpace(category.getName());

            TextView tv = null;

            // Mode 4 shows the white label, 5 the black and 6 the grey; any other mode leaves all
            // three hidden.
            switch (CommonUtils.getCategoryDisplayMode()) {
                case 4:
                    tv = viewHolder.tvCategoryWhite;
                    break;
                case 5:
                    tv = viewHolder.tvCategoryBlack;
                    break;
                case 6:
                    tv = viewHolder.tvCategoryGrey;
                    break;
                default:
                    break;
            }

            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(text);
            }

            String textColor = CommonUtils.getCategoryTextColor();
            if (!textColor.isEmpty()) {
                int color = UIUtils.colorFromHexString(textColor);
                viewHolder.tvCategoryWhite.setTextColor(color);
                viewHolder.tvCategoryBlack.setTextColor(color);
                viewHolder.tvCategoryGrey.setTextColor(color);
            }
        }

        class ViewHolder {
            ImageView ivCategory;
            RelativeLayout layoutCategory;
            TextView tvCategoryWhite;
            TextView tvCategoryBlack;
            TextView tvCategoryGrey;
            JDDD_Category dataCategory;
        }
    }

    /**
     * Adapter for display mode 7. It uses a rounded item layout with a single white label that is
     * never hidden, and defers the thumbnail load until layout like the circle adapter.
     */
    public class DishesCategoryRoundedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_CategoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_main_category_rounded_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ivCategory = convertView.findViewById(R.id.iv_category);
                viewHolder.layoutCategory = convertView.findViewById(R.id.layout_category_item);
                viewHolder.tvCategoryWhite = convertView.findViewById(R.id.tv_category_name_white);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            JDDD_Category category = m_CategoryList.get(position);
            if (category == null) {
                return convertView;
            }

            updateTextView(viewHolder, category);

            if (viewHolder.dataCategory != null
                    && viewHolder.dataCategory.getId() == category.getId()) {
                return convertView;
            }

            viewHolder.dataCategory = category;

            final String imageName = category.getImageName();

            viewHolder.layoutCategory.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        viewHolder.layoutCategory.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        viewHolder.layoutCategory.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    if (m_LruCacheManager.getCache(1) != null) {
                        m_LruCacheManager.getCache(1).loadImage(viewHolder.ivCategory,
                                m_Dir + imageName, viewHolder.ivCategory.getWidth(),
                                viewHolder.ivCategory.getHeight(), R.drawable.no_dish_image_s, false);
                    }
                }
            });

            return convertView;
        }

        /**
         * Unlike the other adapters, it never changes label visibility; only the text and the
         * optional colour are set.
         */
        private void updateTextView(ViewHolder viewHolder, JDDD_Category category) {
            String text = StrUtils.removeStringExtraSpace(category.getName());

            viewHolder.tvCategoryWhite.setText(text);

            String textColor = CommonUtils.getCategoryTextColor();
            if (!textColor.isEmpty()) {
                int color = UIUtils.colorFromHexString(textColor);
                viewHolder.tvCategoryWhite.setTextColor(color);
            }
        }

        class ViewHolder {
            ImageView ivCategory;
            RelativeLayout layoutCategory;
            TextView tvCategoryWhite;
            JDDD_Category dataCategory;
        }
    }

    /**
     * Handles the three local broadcast actions registered in registerBroadcastReceiver, and
     * returns early on an intent without an action.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }

            // A new order refreshes the unread badge. A skin update clears the root background. An
            // item-resource update rebuilds the grid adapter from the current m_CategoryList and
            // m_Dir.
            if (intent.getAction().equals("event.network.newOrder")) {
                updateUnreadView();
            } else if (intent.getAction().equals("event.skinRsc.updated")) {
                m_RootView.setBackgroundDrawable(null);
            } else if (intent.getAction().equals("event.itemRsc.updated")) {
                updateGridView();
            }
        }
    }
}
