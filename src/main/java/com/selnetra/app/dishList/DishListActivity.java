/*
 * Runs the dish menu screen. Categories are picked from a horizontal radio strip, a vertical side
 * list or a full-screen pop-up list, depending on a display-mode setting. Dishes appear in one of
 * two ways: a ViewPager with one page per category, or a single sectioned RecyclerView that
 * scrolls through every category. reload() rebuilds the whole screen: it frees caches and video,
 * sets theme and layout, then runs initData and initView. Page selection, category taps and
 * section scroll callbacks all set m_CurrentCategoryIdx and call loadDishData, which rebuilds the
 * tag row. In pager mode loadDishData also fetches dishes on a worker thread and delivers them
 * through m_Handler. Programmatic radio checks are marked with m_IsTriggerByAPI or a true view tag
 * so the change listeners skip them.
 */
package com.selnetra.app.dishList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnetra.JDDD.R;
import com.selnetra.app.EasyOrder;
import com.selnetra.app.common.JDDDActivity;
import com.selnetra.app.dishList.adapter.DishListPagerAdapter;
import com.selnetra.app.dishList.adapter.DishListRecyclerViewHelper;
import com.selnetra.app.dishList.adapter.OnAddDishListener;
import com.selnetra.app.dishList.adapter.SectionedDishListAdapter;
import com.selnetra.app.history.HistoryOrderActivity;
import com.selnetra.app.setting.SettingActivity;
import com.selnetra.bean.JDDD_Category;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.bean.RO_Tag;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.AutoSyncManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.OrderInfoManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SlideManager;
import com.selnetra.ui.listener.SimpleAnimationListener;
import com.selnetra.ui.myview.TextureVideoView;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * It is its own click listener, its own ViewPager page listener, the add-dish callback target of
 * the dish adapters, and the scroll-position listener of the sectioned adapter. All of these end
 * in the shared category and tag state below.
 */
public class DishListActivity extends JDDDActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, OnAddDishListener, SectionedDishListAdapter.OnScrollListener {
    /**
     * Margin in dp on each side of a category button. initHorizontalCategoryView subtracts it
     * again when padding the strip so the first and last buttons can be scrolled to the centre.
     */
    private static final int CATEGORY_RADIO_BUTTON_MARGIN = 12;

    private MyBroadcastReceiver m_Receiver;
    private RelativeLayout m_RootView;
    private ImageView m_ImageViewBG;
    private Button m_BtnMenu;
    private Button m_BtnShoppingCart;
    private Button m_BtnSearch;
    private TextView m_TextViewDishNum;
    private TextView m_TextViewCategoryName;
    private ProgressBar m_LoadingBar;
    private FrameLayout m_LayoutHorizontalCategory;
    private HorizontalScrollView m_ScrollViewCategory;
    private RadioGroup m_RdoGroupCategory;
    private RelativeLayout m_LayoutTags;
    private HorizontalScrollView m_ScrollViewTags;
    private RadioGroup m_RdoGroupTags;
    private ViewPager m_ViewPager;
    private RecyclerView m_RecyclerView;
    private TextureVideoView m_VideoView = null;
    private PopupWindow m_DropDownMenu;

    /**
     * Set from m_CategoryList.size(); the initial page jump in initView is only posted for an
     * index below this count.
     */
    private int m_CategoryCount;
    /**
     * Taken from the "position" intent extra, or -1 when the extra is missing; in that case no
     * initial jump is posted.
     */
    private int m_FirstCategoryIdx;
    /**
     * Index into m_CategoryList of the category on screen. scrollTo sets it to -1 so that the next
     * onScrollTo counts as a category change.
     */
    private int m_CurrentCategoryIdx;
    /**
     * Integer.MAX_VALUE stands for the "All" button, or for no tag when a category has none; 0 is
     * the id of the "Others" button added by loadDishData.
     */
    private int m_SelectedTagId = Integer.MAX_VALUE;
    private boolean m_IsInfiniteScroll;
    private boolean m_DarkModeEnabled;
    private boolean m_CategoryImageVisible;
    private boolean m_CategoryImageCircular;
    /**
     * Set just before a programmatic page or section switch. updateHorizontalCategoryList then
     * consumes it once and skips re-checking a radio button that already matches.
     */
    private boolean m_IsTriggerByAPI = false;
    private List<JDDD_Category> m_CategoryList;

    private DishListPagerAdapter m_DishListPagerAdapter;
    private SectionedDishListAdapter m_SectionedDishListAdapter;
    /**
     * Dish lists keyed by category index. Only pager mode fills it, always on the main thread
     * after a worker-thread load. Later visits to a page use this cache instead of querying again.
     * initData recreates it on every reload.
     */
    private SparseArray<List<JDDD_Dish>> m_DishMap;

    private ListView m_CategoryListView;
    private LeftCategoryListAdapter m_CategoryListAdapter;

    private View m_LeftPanelPopupView;
    /**
     * True while the left panel fades in or out; showLeftPanel ignores calls until the fade
     * finishes.
     */
    private boolean m_IsLeftPanelPlayingAnim;
    private DishInfoManager m_DishInfoManager;
    private LruCacheManager m_LruCacheManager;

    /**
     * Scaled snapshots keyed by image name, held softly so the system can reclaim them under
     * memory pressure; loadBitmap refills an entry once its bitmap is collected.
     */
    private Map<String, SoftReference<Bitmap>> m_AnimImageCache;
    private ImageView m_AnimImageView;
    /**
     * Full-window transparent layer added to the decor view; the flying add-to-cart image is
     * placed in it at window coordinates through its margins.
     */
    private ViewGroup anim_mask_layout;

    /**
     * The Callback constructor binds to the looper of the thread that constructs the activity.
     * Every message's what is a category index, which is handed to updateDishListAdapter(int).
     */
    private final Handler m_Handler = new Handler(msg -> {
        updateDishListAdapter(msg.what);
        return false;
    });

    /**
     * The runnables are kept as fields so freeVideoView can cancel them with removeCallbacks
     * before the view is released.
     */
    private final Runnable m_VideoSourceRunnable = () -> m_VideoView.setDataSource(ConstantsValue.VIDEO_MENU_PATH);
    private final Runnable m_ShowVideoRunnable = () -> m_VideoView.setVisibility(View.VISIBLE);

    /**
     * The receiver is registered on the application's local broadcast manager once, from onCreate
     * only, so reload() never registers it twice; onDestroy unregisters it.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("event.itemRsc.updated");
        m_Receiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).registerReceiver(m_Receiver, filter);
    }

    /**
     * Passes false so reload skips the video; onResume creates it right after.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reload(false);
        registerBroadcastReceiver();
    }

    /**
     * Order matters. free() releases the cache and the video that belong to the old root view
     * before setContentView replaces the views. initData must run before initView because initView
     * reads m_CategoryList, m_IsInfiniteScroll and m_CurrentCategoryIdx. With isForce, the video
     * is recreated here and initView requests insets again.
     */
    private void reload(boolean isForce) {
        free();
        setTheme(UIUtils.getThemeResId());
        setContentView(R.layout.activity_dish_list);
        initData();
        initView(isForce);
        if (isForce) {
            initVideoView();
        }
    }

    /**
     * Clears all LRU cache data and drops the background video; called from reload and onPause.
     */
    private void free() {
        if (m_LruCacheManager != null) {
            m_LruCacheManager.clearAllCacheData();
        }
        freeVideoView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only when CommonUtils.isSkipMainPage() holds does each start request a device token
        // update.
        if(CommonUtils.isSkipMainPage()){
            EasyOrder.getInstance().requestUpdateDeviceToken();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The video is built on every resume because onPause frees it.
        initVideoView();

        //需要时强制弹出选择菜单对话框
        if(CommonUtils.isSkipMainPage() && AppInfoManager.getInstance().shouldForceSelectMenu()){
            // The forced dialog opens without animation and the flag is cleared right away, so it
            // appears once and not on every resume.
            showSelectMenuDialog(false);
            AppInfoManager.getInstance().setForceSelectMenu(false);
        }
    }

    @Override
    protected void onPause() {
        // Releasing the player and image caches before super.onPause keeps nothing alive while the
        // screen is paused.
        free();
        super.onPause();
    }

    private void initVideoView() {
        // Freeing first means at most one video view exists; when video cannot play the method
        // returns with m_VideoView left null.
        freeVideoView();
        if (!CommonUtils.isMenuBGVideoPlayable()) return;
        m_VideoView = new TextureVideoView(this);
        // Index 1 places the full-size video above the root's first child and beneath the rest of
        // the layout.
        m_RootView.addView(m_VideoView, 1, new RelativeLayout.LayoutParams(-1, -1));
        m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FILL);
        m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared(MediaPlayer mplayer) {
                // Playback starts looping on prepare; the view becomes visible 300 ms later, and
                // until then the preview image set in changeSkin shows through.
                m_VideoView.play();
                mplayer.setLooping(true);
                m_VideoView.postDelayed(m_ShowVideoRunnable, 300);
            }

            @Override
            public void onVideoEnd(MediaPlayer mplayer) {
                // With looping set the player is reset and given the source again, so playback
                // restarts from the beginning.
                if (mplayer.isLooping()) {
                    mplayer.reset();
                    m_VideoView.setDataSource(ConstantsValue.VIDEO_MENU_PATH);
                }
            }

            @Override
            public void onVideoDestroyed(MediaPlayer mplayer) {
                m_VideoView.setVisibility(View.INVISIBLE);
            }
        });
        // The data source is set 100 ms after the view is added rather than immediately.
        m_VideoView.postDelayed(m_VideoSourceRunnable, 100);
    }

    /**
     * Cancels both pending runnables and clears the listener before releasing the player, so no
     * callback reaches a released player or a null field. With no view it only logs, so it can be
     * called repeatedly.
     */
    private void freeVideoView() {
        if (m_VideoView != null) {
            m_VideoView.removeCallbacks(m_VideoSourceRunnable);
            m_VideoView.removeCallbacks(m_ShowVideoRunnable);
            m_VideoView.setMediaPlayerListener(null);
            m_VideoView.clearAnimation();
            m_VideoView.releasePlayer();
            m_RootView.removeView(m_VideoView);
            m_VideoView = null;
        }
        Log.d("DishListActivity", "freeVideoView()");
    }

    /**
     * Every startActivityForResult here uses request code 1: cart, search, settings, hot sale and
     * history. Result code 6 rebuilds the screen with reload(true), then validates the cart and
     * starts the slide and sync services. Any return refreshes the badge and the active dish
     * adapter, so quantities changed elsewhere show up.
     */
    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                if (resultCode == 6) {
                    reload(true);
                    ShoppingCartManager.getInstance().validate();
                    SlideManager.getInstance().startService(this);
                    AutoSyncManager.getInstance().startService(this);
                }
                int orderDishCount = ShoppingCartManager.getInstance().getOrderDishesCount();
                UIUtils.updateOrderCount(m_TextViewDishNum, orderDishCount);
                // After a reload these fields point to the new adapters, so the adapter notified
                // here is the one now on screen.
                if (m_IsInfiniteScroll) {
                    m_SectionedDishListAdapter.notifyDataSetChanged();
                } else {
                    m_DishListPagerAdapter.notifyDataSetChanged(m_CurrentCategoryIdx);
                }
            }
            break;
        }
    }

    private void initData() {
        m_DishInfoManager = DishInfoManager.getInstance();
        // Categories come from the shared DishInfoManager; every index used in this activity
        // indexes this list.
        m_CategoryList = m_DishInfoManager.getCategoryList(true);
        m_CategoryCount = m_CategoryList.size();
        m_DishMap = new SparseArray<>();

        m_IsInfiniteScroll = CommonUtils.isItemListInfiniteScrollEnabled();
        m_LruCacheManager = LruCacheManager.getInstance();
        m_AnimImageCache = new HashMap<>();
        m_CurrentCategoryIdx = m_FirstCategoryIdx = getIntent().getIntExtra("position", -1);
        m_DarkModeEnabled = CommonUtils.isDarkModeEnabled();
        m_CategoryImageVisible = CommonUtils.isMenuCategoryImageDisplayed();
        m_CategoryImageCircular = CommonUtils.isMenuCategoryImageCircular();
        // Cache 1 is requested only when category images are shown; the row images themselves load
        // through cache 2 in loadImage.
        if (m_CategoryImageVisible) {
            m_LruCacheManager.applyForNewCache(1, 12);
        }
    }

    /**
     * Display modes: 0 uses the pull-down pop-up, 1 the horizontal strip at the top, 2 and 3 a
     * vertical list on the left, 4 and 5 one on the right. Modes 2 and 4 use the wide list. Any
     * other value shows no category control beyond the title.
     */
    private void initView(boolean isForce) {
        int categoryListDisplayMode = CommonUtils.getMenuCategoryListDisplayMode();
        boolean isRoundedCategoryListEnabled = CommonUtils.isMenuCategoryListRounded();

        m_RootView = findViewById(R.id.layout_dish_list);
        m_ImageViewBG = findViewById(R.id.iv_bg);
        m_BtnMenu = findViewById(R.id.btn_back);
        m_BtnShoppingCart = findViewById(R.id.btn_shopping_cart);
        m_BtnSearch = findViewById(R.id.btn_dish_search);
        m_TextViewCategoryName = findViewById(R.id.tv_dish_list_title);
        m_TextViewDishNum = findViewById(R.id.tv_dishes_count);
        m_LoadingBar = findViewById(R.id.loading_bar);
        m_LayoutHorizontalCategory = findViewById(R.id.layout_horizontal_category);
        m_ScrollViewCategory = findViewById(R.id.sv_category);
        m_RdoGroupCategory = findViewById(R.id.rdoBtn_category);
        m_LayoutTags = findViewById(R.id.layout_tags);
        m_RdoGroupTags = findViewById(R.id.rdoBtn_tags);

        int layoutResId = 0;
        ViewGroup categoryContainer = null;
        switch (categoryListDisplayMode) {
            case 2:
                categoryContainer = findViewById(R.id.layout_vertical_category_left);
                layoutResId = isRoundedCategoryListEnabled ? R.layout.layout_vertical_left_rounded_category_list_wide : R.layout.layout_vertical_category_list_wide;
                break;
            case 3:
                categoryContainer = findViewById(R.id.layout_vertical_category_left);
                layoutResId = isRoundedCategoryListEnabled ? R.layout.layout_vertical_left_rounded_category_list : R.layout.layout_vertical_category_list;
                break;
            case 5:
                categoryContainer = findViewById(R.id.layout_vertical_category_right);
                layoutResId = isRoundedCategoryListEnabled ? R.layout.layout_vertical_right_rounded_category_list : R.layout.layout_vertical_category_list;
                break;
            case 4:
                categoryContainer = findViewById(R.id.layout_vertical_category_right);
                layoutResId = isRoundedCategoryListEnabled ? R.layout.layout_vertical_right_rounded_category_list_wide : R.layout.layout_vertical_category_list_wide;
                break;
        }

        //竖向排列的菜品分类图片列表
        if (categoryContainer != null) {
            // With a non-null root, inflate attaches the layout and returns the container itself,
            // so the list lookup searches inside the container.
            ViewGroup categoryRoot = (ViewGroup) View.inflate(this, layoutResId, categoryContainer);
            m_CategoryListView = categoryRoot.findViewById(R.id.lv_item_category);
            OverScrollDecoratorHelper.setUpOverScroll(m_CategoryListView);

            if(isRoundedCategoryListEnabled){
                UIUtils.fitsWindowSize(categoryRoot, 8);
            }else{
                UIUtils.fitsWindowSize(m_CategoryListView, 8);
            }
        }

        // Only the vertical modes create this adapter below; every other user checks it for null.
        m_CategoryListAdapter = null;

        m_AnimImageView = (ImageView) findViewById(R.id.anim_image);
        anim_mask_layout = createAnimLayout();

        OverScrollDecoratorHelper.setUpOverScroll(m_ScrollViewCategory);
        m_ScrollViewTags = findViewById(R.id.sv_tags);
        OverScrollDecoratorHelper.setUpOverScroll(m_ScrollViewTags);

        // Both optional category controls start hidden, and the branch for the chosen mode turns
        // its own one back on.
        findViewById(R.id.btn_pull_down_menu).setVisibility(View.INVISIBLE);
        m_LayoutHorizontalCategory.setVisibility(View.GONE);

        // Vertical modes subtract the side list width, so the dish grid is sized to the remaining
        // space. For example, a 1280 px screen with a 200 px list passes 1080 to the pager adapter
        // or the RecyclerView helper.
        int screenWidth = AppInfoManager.getInstance().getScreenWidth();
        if (categoryListDisplayMode == 1) {// 类别模块在顶部水平排列
            m_LayoutHorizontalCategory.setVisibility(View.VISIBLE);
            m_TextViewCategoryName.setVisibility(View.INVISIBLE);
            initHorizontalCategoryView();
        } else if (categoryListDisplayMode == 0) {// 类别通过下拉菜单来选择
            initPullDownMenuPop();
        } else if (m_CategoryListView != null) {// 竖向排列的菜品分类名字列表
            m_CategoryListView.setVisibility(View.VISIBLE);
            m_CategoryListAdapter = new LeftCategoryListAdapter();
            m_CategoryListView.setAdapter(m_CategoryListAdapter);
            screenWidth -= (int) (categoryListDisplayMode == 2 || categoryListDisplayMode == 4 ? getResources().getDimension(R.dimen.category_list_vertical_width)
                    : getResources().getDimension(R.dimen.category_list_narrow_vertical_width));
        }

        boolean isTranslucentBG = CommonUtils.isTranslucentBG();
        findViewById(R.id.navigation_bar_bg).setVisibility(isTranslucentBG ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.navigation_bar_bg_translucent).setVisibility(isTranslucentBG ? View.VISIBLE : View.INVISIBLE);
        int orderDishCount = ShoppingCartManager.getInstance().getOrderDishesCount();
        UIUtils.updateOrderCount(m_TextViewDishNum, orderDishCount);

        m_BtnMenu.setOnClickListener(this);
        m_BtnShoppingCart.setOnClickListener(this);
        m_BtnSearch.setOnClickListener(this);

        m_ViewPager = findViewById(R.id.vPager);
        m_RecyclerView = findViewById(R.id.recyclerView);

        // Only one of the two dish views is active; the other is hidden and its adapter nulled, so
        // callbacks must branch on m_IsInfiniteScroll before touching an adapter.
        if (m_IsInfiniteScroll) {// 无限滚动切换商品类别
            m_ViewPager.setVisibility(View.INVISIBLE);
            m_DishListPagerAdapter = null;
            m_ViewPager.setAdapter(null);
            m_RecyclerView.setVisibility(View.VISIBLE);
            m_SectionedDishListAdapter = new SectionedDishListAdapter(this, this, this, m_CategoryList);
            m_RecyclerView.setAdapter(m_SectionedDishListAdapter);

            int menuDisplayMode = CommonUtils.getMenuDisplayMode();
            // The setting is a percentage, so 120 becomes a scale of 1.2.
            float cellSizeScale = CommonUtils.getMenuCellSizeScale() * 0.01f;//缩放比例值(%)
            DishListRecyclerViewHelper recyclerViewHelper = new DishListRecyclerViewHelper(this, m_RecyclerView, screenWidth, menuDisplayMode, cellSizeScale);
            recyclerViewHelper.updateItemDecorator(m_SectionedDishListAdapter, true);
            // Also leaves m_CurrentCategoryIdx at -1, so the adapter's first onScrollTo triggers a
            // full load of the tags for the category reached.
            scrollTo(m_CurrentCategoryIdx);
        } else {// 使用ViewPager切换商品类别
            m_RecyclerView.setVisibility(View.INVISIBLE);
            m_SectionedDishListAdapter = null;
            m_RecyclerView.setAdapter(null);
            m_ViewPager.setVisibility(View.VISIBLE);
            OverScrollDecoratorHelper.setUpOverScroll(m_ViewPager);
            m_ViewPager.addOnPageChangeListener(this);
            m_DishListPagerAdapter = new DishListPagerAdapter(this, screenWidth, m_CategoryList);
            m_ViewPager.setAdapter(m_DishListPagerAdapter);
            // Tapping the title scrolls the current page's list back to the top.
            m_TextViewCategoryName.setOnClickListener(v -> m_DishListPagerAdapter.scrollToTop(m_CurrentCategoryIdx));
        }

        // 更换皮肤
        changeSkin();

        // 隐藏购物车图标按钮
        ViewGroup shoppingCartLayout = findViewById(R.id.layout_shopping_cart);
        // The cart button is shown unless ordering is disabled.
        shoppingCartLayout.setVisibility(View.VISIBLE);
        if (!CommonUtils.isOrderFunctionEnabled()) {
            shoppingCartLayout.setVisibility(View.GONE);
        }

        // Initial page jump, delayed 100 ms so the pager has laid out first. If the pager is
        // already on that page no page change fires, so the data is loaded directly. Inset fitting
        // is done in every case.
        if (m_FirstCategoryIdx >= 0 && m_FirstCategoryIdx < m_CategoryCount) {
            m_Handler.postDelayed(() -> {
                // In infinite mode the posted task does nothing, because scrollTo has already
                // positioned the list.
                if (!m_IsInfiniteScroll) {
                    if (m_ViewPager.getCurrentItem() != m_CurrentCategoryIdx) {
                        // Marks this switch as programmatic so the onPageSelected it causes does
                        // not re-check the horizontal strip.
                        m_IsTriggerByAPI = true;
                        m_ViewPager.setCurrentItem(m_CurrentCategoryIdx);
                    } else {
                        loadDishData(m_CurrentCategoryIdx);
                    }
                }
            }, 100);//注意列表滚动延迟
        }

        UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
        UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 5);
        UIUtils.fitsWindowSize(m_LayoutTags, 13);
        if (isForce) {
            UIUtils.requestApplyInsets(m_RootView);
        }
    }

    // 更换皮肤
    @SuppressWarnings("deprecation")
    private void changeSkin() {
        // Without a playable video, the background is a skin image stretched or cropped as
        // configured. With video, the video's preview frame fills the screen until the player
        // becomes visible.
        if (!CommonUtils.isMenuBGVideoPlayable()) {//不支持视频播放
            // 设置图片拉伸
            if (CommonUtils.stretchBGImageEnabled()) {
                m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // 设置背景图片
            UIUtils.loadSkinImage(m_ImageViewBG, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        } else {//替换为视频预览图片
            // 设置视频预览背景图片
            UIUtils.loadVideoImage(m_ImageViewBG, ConstantsValue.VIDEO_MENU_PREVIEW_PATH
                    , AppInfoManager.getInstance().getScreenWidth(), AppInfoManager.getInstance().getScreenHeight());
        }

        // 设置控件状态背景图片
        m_RootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // API 16 added the non-deprecated removal method; older devices use the old name.
                if (Build.VERSION.SDK_INT >= 16){
                    m_RootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else{
                    m_RootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                if(!CommonUtils.isDarkModeEnabled() || CommonUtils.isLoadImageInDarkMode()){
                    UIUtils.loadSkinImage(findViewById(R.id.navigation_bar), "local_title.png");
                }
                UIUtils.loadSkinImage(m_BtnMenu, "local_btn_menu.png");
                UIUtils.loadSkinImage(findViewById(R.id.btn_shopping_cart), "local_btn_shopingcart_black.png");
                UIUtils.loadSkinImage(m_BtnSearch, "local_btn_search_black.png");
                UIUtils.loadSkinImage(m_TextViewDishNum, "local_yidianxianshi.png");
            }
        });
    }

    /**
     * Buttons are added non-clickable. After layout the listener pads the strip so that the first
     * and last buttons can scroll to the centre. It then enables clicks and checks the current
     * index behind the skip marker.
     */
    private void initHorizontalCategoryView() {
        m_LayoutHorizontalCategory.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16){
                    m_LayoutHorizontalCategory.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else{
                    m_LayoutHorizontalCategory.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // With no categories no button exists, so padding and selection are skipped.
                if (m_RdoGroupCategory.getChildAt(0) == null) return;
                int margin = UIUtils.dp2px(DishListActivity.this, CATEGORY_RADIO_BUTTON_MARGIN);
                // For example, a 1000 px strip, a 200 px first button and a 24 px margin give 500
                // - 100.5 - 24 = 375.5, rounded to 376.
                float paddingLeft = m_LayoutHorizontalCategory.getWidth() * 0.5f - (m_RdoGroupCategory.getChildAt(0).getWidth() * 0.5f + 0.5f);
                paddingLeft -= margin;
                // For example, a 160 px last button in a 1000 px strip gives (int)(500 - 80.5 - 24
                // + 0.5) = 396.
                int paddingRight = (int) (m_LayoutHorizontalCategory.getWidth() * 0.5f - (m_RdoGroupCategory.getChildAt(m_RdoGroupCategory.getChildCount() - 1).getWidth() * 0.5f + 0.5f) - margin + 0.5f);
                m_RdoGroupCategory.setPadding((int) (paddingLeft + 0.5f), 0, paddingRight, 0);
                for (int i = 0; i < m_RdoGroupCategory.getChildCount(); i++) {
                    m_RdoGroupCategory.getChildAt(i).setClickable(true);
                }
                // The true tag tells the change listener to ignore the check() that follows, so
                // the initial selection does not move the pager.
                m_RdoGroupCategory.setTag(true);
                m_RdoGroupCategory.check(m_CurrentCategoryIdx);
                focusCategoryButton(m_RdoGroupCategory.getChildAt(m_CurrentCategoryIdx));
            }
        });

        // Button ids equal category indices, so a checked id is directly a page or section index.
        int index = 0;
        for (JDDD_Category category : m_CategoryList) {
            addCategoryButton(category.getDisplayName(), index++);
        }
        // A true tag marks a programmatic check: it is consumed and reset. Otherwise -1 (cleared)
        // and the current index are ignored. Any other id sets m_IsTriggerByAPI and navigates.
        m_RdoGroupCategory.setOnCheckedChangeListener((group, checkedId) -> {
            if (group.getTag() != null && (boolean) group.getTag()) {
                group.setTag(false);
            } else {
                if (checkedId != -1 && checkedId != m_CurrentCategoryIdx) {
                    m_IsTriggerByAPI = true;
                    if (m_IsInfiniteScroll) {
                        scrollTo(checkedId);
                    } else {
                        m_ViewPager.setCurrentItem(checkedId);
                    }
                }
            }
        });
    }

    /**
     * The transparent button drawable hides the radio circle, so only the text shows, coloured by
     * a checked-state selector. The button stays non-clickable until the layout pass in
     * initHorizontalCategoryView.
     */
    private void addCategoryButton(String buttonText, int buttonId) {
        int margin = UIUtils.dp2px(this, CATEGORY_RADIO_BUTTON_MARGIN);
        int padding1 = UIUtils.dp2px(this, 8);
        int padding2 = UIUtils.dp2px(this, 4);
        RadioButton radioButton = new RadioButton(this);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, 0, margin, 0);
        radioButton.setLayoutParams(lp);
        radioButton.setText(StrUtils.removeStringExtraSpace(buttonText, true));
        radioButton.setId(buttonId);
        radioButton.setTextSize(20);
        radioButton.setButtonDrawable(android.R.color.transparent);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setPadding(padding1, padding2, padding1, padding2);
        radioButton.setClickable(false);
        // setForeground exists on View only from API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            radioButton.setForeground(null);
        }
        if (m_DarkModeEnabled) {
            radioButton.setTextColor(AppCompatResources.getColorStateList(this, R.color.btn_category_dark_color_selector));
        } else {
            radioButton.setTextColor(AppCompatResources.getColorStateList(this, R.color.btn_category_color_selector));
        }

        m_RdoGroupCategory.addView(radioButton);
    }

    /**
     * Bolds only the given button, so null leaves every button normal; the strip then scrolls to
     * show it.
     */
    public void focusCategoryButton(View focusedView) {
        for (int i = 0; i < m_RdoGroupCategory.getChildCount(); i++) {
            final RadioButton button = (RadioButton) m_RdoGroupCategory.getChildAt(i);
            if (button == focusedView) {
                button.setTypeface(null, Typeface.BOLD);
            } else {
                button.setTypeface(null, Typeface.NORMAL);
            }
        }
        UIUtils.focusOnView(m_ScrollViewCategory, focusedView);
    }

    /**
     * Clicks are dropped when UIUtils.allowClick() refuses. The cart needs an SD card. Cart and
     * search both open with request code 1, so returning refreshes the count in
     * onActivityResultCallback.
     */
    @Override
    public void onClick(View view) {
        if (!UIUtils.allowClick()) return;
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (view.getId() == R.id.btn_shopping_cart) {
            if (!CommonUtils.hasSDCard()) {
                UIUtils.showToast(DishListActivity.this, R.string.no_sdcard);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(this, ShoppingCartActivity.class);
            startActivityForResult(intent, 1, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (view.getId() == R.id.btn_dish_search) {
            Intent intent = new Intent(this, DishSearchActivity.class);
            startActivityForResult(intent, 1, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        }
    }

    /**
     * Builds a full-screen focusable pop-up holding the category list and shows the pull-down
     * button. Both click handlers read m_DropDownMenu only when clicked, so assigning it last is
     * enough.
     */
    private void initPullDownMenuPop() {
        ViewGroup rootView = findViewById(R.id.layout_dish_list);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.popup_pull_down_menu, rootView, false);
        ListView category_lv = contentView.findViewById(R.id.menu_lv);
        category_lv.setAdapter(new PopUpCategoryListAdapter());

        Button btn_menu = findViewById(R.id.btn_pull_down_menu);
        btn_menu.setOnClickListener(v -> {
            PopupWindowManager.showAtLocation(m_DropDownMenu, m_RootView, Gravity.CENTER, 0, 0);
        });
        btn_menu.setVisibility(View.VISIBLE);

        // 关闭下拉菜单
        Button btn_dish_dismiss = (Button) contentView.findViewById(R.id.btn_dismiss);
        btn_dish_dismiss.setOnClickListener(v -> {
            PopupWindowManager.dismiss(m_DropDownMenu);
        });

        m_DropDownMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_DropDownMenu.setAnimationStyle(R.style.PopupWindowAnimStyleFadeIn);
        m_DropDownMenu.setFocusable(true);
    }

    /**
     * Called by the sectioned adapter as the list scrolls. On a new category, loadDishData runs
     * with isImportant false, so the list is not jumped back to the section start. The updates are
     * posted to run after the current scroll callback.
     */
    @Override
    public void onScrollTo(int categoryIdx, int tagId) {
        if (categoryIdx != m_CurrentCategoryIdx) {
            m_CurrentCategoryIdx = categoryIdx;
            m_SelectedTagId = tagId;
            m_Handler.post(() -> {
                loadDishData(m_CurrentCategoryIdx, false);
                updateCategoryListAdapter();
                updateHorizontalCategoryList();
                focusTagButton(tagId);
                hideLoadingBar();
            });
        } else if (tagId != m_SelectedTagId) {// 滚动到有效item
            List<RO_Tag> tagList = m_CategoryList.get(categoryIdx).getTagList();
            if (tagList.isEmpty()) return;
            m_SelectedTagId = tagId;
            // check() with the id already checked fires no change, so the skip marker is set only
            // when the id differs; otherwise it would stay set and swallow the user's next tap.
            if (m_RdoGroupTags.getCheckedRadioButtonId() != m_SelectedTagId) {
                m_RdoGroupTags.setTag(true);
                m_RdoGroupTags.check(m_SelectedTagId);
            }
            focusTagButton(tagId);
        }
    }

    /**
     * Linear search by id. When no button matches, as for MAX_VALUE in infinite mode or an empty
     * row, nothing scrolls.
     */
    private void focusTagButton(int tagId) {
        RadioButton tmpBtn = null;
        for (int i = 0; i < m_RdoGroupTags.getChildCount(); i++) {
            RadioButton child = (RadioButton) m_RdoGroupTags.getChildAt(i);
            if (child.getId() == tagId) {
                tmpBtn = child;
                break;
            }
        }
        if (tmpBtn != null) {
            UIUtils.focusOnView(m_ScrollViewTags, tmpBtn);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Fires for user swipes and for setCurrentItem. The index is stored first because loadDishData
     * and both list updates read it.
     */
    @Override
    public void onPageSelected(int position) {
        m_CurrentCategoryIdx = position;
        loadDishData(position);
        updateCategoryListAdapter();
        updateHorizontalCategoryList();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // 更新购物车中的Item总数
    @Override
    public void onAddDish(int categoryIdx, int totalQuantity) {
        // Pager mode passes both the visible page and the dish's own category, which can differ.
        UIUtils.updateOrderCount(m_TextViewDishNum, totalQuantity);
        if (m_IsInfiniteScroll) {
            m_SectionedDishListAdapter.notifyDishUpdated(categoryIdx);
        } else {
            m_DishListPagerAdapter.notifyDataSetChanged(m_CurrentCategoryIdx, categoryIdx);
        }
        UIUtils.playScaleUpAnim(m_BtnShoppingCart);
    }

    // 播放动画显示购物车添加数量
    @Override
    public void onAddDishWithAnim(int categoryIdx, int totalQuantity, View animView, String imageName) {
        // The position is taken in window coordinates, matching the mask layer's origin. Running
        // out of memory during the snapshot is caught and logged, so only the animation is lost.
        onAddDish(categoryIdx, totalQuantity);
        int[] location = new int[2];
        animView.getLocationInWindow(location);
        animView.setDrawingCacheEnabled(true);
        animView.buildDrawingCache();
        try {
            if (animView.getDrawingCache(true) != null) {
                // 给动画View赋值
                m_AnimImageView.setImageBitmap(loadBitmap(imageName, animView));
                // 播放动画
                playAddItemAnim(m_AnimImageView, location);
            }
        } catch (OutOfMemoryError e) {
            ErrorLogManager.logSystemError(e.getMessage());
            Log.e("OutOfMemoryError", e.getMessage());
        }
    }

    // 根据当前分类id获取相应菜品数据并更新UI
    private void loadDishData(int categoryIdx) {
        // Default path used by page changes; isImportant true lets the tag choice reposition the
        // list.
        loadDishData(categoryIdx, true);
    }

    /**
     * Shows the blocking loading bar, which updateDishListAdapter(int) or onScrollTo's posted task
     * hides later. A null category returns before the bar appears. Rebuilds the tag row in this
     * order: "All" (pager mode with the setting on), then the category's tags, then "Others" (id
     * 0) when some dishes are untagged.
     */
    private void loadDishData(int categoryIdx, boolean isImportant) {
        JDDD_Category category = m_CategoryList.get(categoryIdx);
        if (category == null) return;
        showLoadingBar();

        String categoryName = category.getDisplayName();
        m_TextViewCategoryName.setText(StrUtils.removeStringExtraSpace(categoryName, true));
        m_RdoGroupTags.removeAllViews();
        m_RdoGroupTags.clearCheck();
        List<RO_Tag> tagList = category.getTagList();
        if (tagList.isEmpty()) {// 隐藏标签UI
            m_LayoutTags.setVisibility(View.INVISIBLE);
            if (isImportant) {
                updateSelectedTagId(Integer.MAX_VALUE);
            }
        } else {// 显示标签UI
            m_LayoutTags.setVisibility(View.VISIBLE);
            // The start tag is the first tag, or "All" when shown. A remembered tag replaces it
            // unless the record is -1: the pager adapter's per-page record, or m_SelectedTagId in
            // infinite mode.
            int tagId = category.getFistTagId();
            if (CommonUtils.isTagAllDisplayed() && !m_IsInfiniteScroll) {// 显示“全部”按钮
                addTagButton(getResources().getString(R.string.all), Integer.MAX_VALUE);
                tagId = Integer.MAX_VALUE;
            }
            for (RO_Tag tag : tagList) {// 添加其他按钮
                addTagButton(tag.getName(), tag.getTagId());
            }
            if (!category.isAllDishesTagged()) {
                addTagButton(getResources().getString(R.string.button_others), 0);// 其他按钮
            }

            int recordTagId;
            if (m_IsInfiniteScroll) {
                recordTagId = m_SelectedTagId;
            } else {
                recordTagId = m_DishListPagerAdapter.getSelectedTagId(m_CurrentCategoryIdx);
            }
            if (recordTagId != -1) {
                tagId = recordTagId;
            }
            // This listener is replaced on every call and captures this categoryIdx. It ignores
            // marked checks, cleared checks and re-selection of the current tag.
            m_RdoGroupTags.setOnCheckedChangeListener((group, checkedId) -> {
                if (group.getTag() != null && (boolean) group.getTag()) {
                    group.setTag(false);
                } else if (checkedId != -1 && checkedId != m_SelectedTagId) {
                    updateSelectedTagId(checkedId);// 更新tagId
                    updateDishListAdapter(categoryIdx, m_SelectedTagId);// 更新GridView数据
                    RadioButton b = group.findViewById(checkedId);
                    m_ScrollViewTags.requestChildFocus(group, b);
                }
            });
            // The comparison keeps the skip marker from being left set, since checking an already
            // checked id fires no change.
            if (m_RdoGroupTags.getCheckedRadioButtonId() != tagId) {
                m_RdoGroupTags.setTag(true);
                m_RdoGroupTags.check(tagId);
                updateDishListAdapter(categoryIdx, tagId);// 更新GridView数据
            }

            // In infinite mode, recording the tag also scrolls the list to that tag's position.
            if (isImportant) {
                updateSelectedTagId(m_RdoGroupTags.getCheckedRadioButtonId());
            }
        }
        // Pager mode only. A cached list is delivered by message at once. Otherwise a worker
        // thread queries DishInfoManager and posts back to the main thread, so the SparseArray is
        // only written there. For example, the first visit to page 3 stores map[3] and sends
        // what=3, which reaches updateDishListAdapter(3).
        if (!m_IsInfiniteScroll) {// UI更新完成再异步加载菜品数据
            if (m_DishMap.get(categoryIdx) != null) {
                m_Handler.sendMessage(m_Handler.obtainMessage(categoryIdx));
                return;
            }
            new Thread(() -> {
                int categoryId = category.getId();
                List<JDDD_Dish> list = m_DishInfoManager.getAvailableDishList(categoryId);
                m_Handler.post(() -> {
                    m_DishMap.put(categoryIdx, list);
                    m_Handler.sendMessage(m_Handler.obtainMessage(categoryIdx));
                });
            }).start();
        }
    }

    /**
     * Ids come from tag ids, so a checked id is the tag id itself; buttons fill the row height and
     * take dark-mode selectors.
     */
    private void addTagButton(String buttonText, int buttonId) {
        int padding1 = UIUtils.dp2px(DishListActivity.this, 24);
        int padding2 = UIUtils.dp2px(DishListActivity.this, 4);

        RadioButton radioButton = new RadioButton(this);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        radioButton.setLayoutParams(lp);
        radioButton.setText(buttonText);
        radioButton.setId(buttonId);
        radioButton.setTextSize(18);
        radioButton.setButtonDrawable(android.R.color.transparent);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setPadding(padding1, padding2, padding1, padding2);
        if (m_DarkModeEnabled) {
            radioButton.setTextColor(AppCompatResources.getColorStateList(this, R.color.btn_tag_dark_color_selector));
        } else {
            radioButton.setTextColor(AppCompatResources.getColorStateList(this, R.color.btn_tag_color_selector));
        }
        if (m_DarkModeEnabled) {
            radioButton.setBackgroundResource(R.drawable.btn_tag_dark_selector);
        } else {
            radioButton.setBackgroundResource(R.drawable.btn_tag_selector);
        }

        m_RdoGroupTags.addView(radioButton);
    }

    /**
     * Runs from m_Handler on the main thread. The worker thread only posts back with
     * runOnUiThread, so the adapter is initialised on a later main-loop pass. The loading bar is
     * hidden there in both modes.
     */
    private void updateDishListAdapter(final int categoryIdx) {
        List<JDDD_Dish> dishList = getDishList(categoryIdx);
        new Thread(() -> {
            runOnUiThread(() -> {
                if (!m_IsInfiniteScroll) {
                    m_DishListPagerAdapter.initDishListAdapter(this, this, categoryIdx, dishList);
                }
                hideLoadingBar();
            });
        }).start();
    }

    /**
     * A tag tap in pager mode gives the page adapter the whole cached list plus the tag id; an
     * unloaded page gets an empty list.
     */
    private void updateDishListAdapter(int categoryIdx, int tagId) {
        if (!m_IsInfiniteScroll) {
            List<JDDD_Dish> dishList = getDishList(categoryIdx);
            m_DishListPagerAdapter.updateDishListAdapter(categoryIdx, dishList, tagId);
        }
    }

    /**
     * Never returns null. A miss returns a fresh empty list that is not stored in m_DishMap.
     */
    private List<JDDD_Dish> getDishList(int categoryIdx) {
        List<JDDD_Dish> dishList = m_DishMap.get(categoryIdx);
        if (dishList != null) {
            return dishList;
        } else {
            return new ArrayList<>();
        }
    }

    private void loadImage(ImageView imageView, String imageName) {
        // Text-only rows have a null image view, so they load nothing.
        if (imageView == null) return;
        m_LruCacheManager.applyForNewCache(2, 12).loadImage(imageView, EasyOrder.getInstance().getItemRscDir() + imageName,
                imageView.getWidth(), imageView.getHeight(), R.drawable.no_dish_image_s, false);
    }

    /**
     * Unregisters the receiver, drops background bitmap references and deletes caches 2 and 3
     * before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).unregisterReceiver(m_Receiver);
        m_RootView.setBackgroundResource(0);
        m_ImageViewBG.setImageBitmap(null);
        m_LruCacheManager.deleteOneCache(2);
        m_LruCacheManager.deleteOneCache(3);
        super.onDestroy();
    }

    /**
     * When the main page is skipped, back toggles the left panel instead of leaving. Otherwise
     * leaving needs an SD card, sets result 1 and slides out to the right.
     */
    @Override
    public void onBackPressed() {
        if (CommonUtils.isSkipMainPage()) {
            showLeftPanel();
        } else {
            if (!CommonUtils.hasSDCard()) {
                UIUtils.showToast(DishListActivity.this, R.string.no_sdcard);
                return;
            } else {
                setResult(1);
                finish();
                overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
            }
        }
    }

    public Bitmap loadBitmap(String imageURL, View imageView) {
        // A cached entry whose bitmap was collected falls through and is rebuilt from the view.
        if (m_AnimImageCache.containsKey(imageURL)) {
            SoftReference<Bitmap> softReference = m_AnimImageCache.get(imageURL);
            if (softReference != null && softReference.get() != null) {
                return softReference.get();
            }
        }

        // Returns null when the view produced no drawing cache.
        if (imageView.getDrawingCache(true) == null) {
            return null;
        }
        // 将View的绘图缓存缩放为原尺寸的2/3
        Bitmap bitmap = Bitmap.createScaledBitmap(imageView.getDrawingCache(true), (2 * imageView.getWidth()) / 3, (2 * imageView.getHeight()) / 3, true);
        // 把得到的bitmap放进缓存，便于下次使用
        m_AnimImageCache.put(imageURL, new SoftReference<>(bitmap));
        // The scaled copy is independent, so the view's cache is released right away. For example,
        // a 300x240 view yields a 200x160 bitmap under integer division.
        imageView.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 向DecorView中动态添加一个承载动画的布局
     */
    private ViewGroup createAnimLayout() {
        // Each call adds a new layer to the window's decor view, which fills the window so its
        // origin matches getLocationInWindow coordinates.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Wrap-content margins equal to the captured window position place the view's top-left corner
     * at that point inside the mask layer.
     */
    private View addViewToAnimLayout(final ViewGroup parent, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        parent.addView(view);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * 播放商品图片缩小并移向购物车按钮的动画
     */
    private void playAddItemAnim(final View animImgView, int[] addButtonPos) {
        // Shrinks from 1.3x to 0.1x around a pivot at 10% of the view's size over 600 ms;
        // fillAfter holds the shrunken state.
        Animation scaleAnim = new ScaleAnimation(1.3f, 0.1f, 1.3f, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
        scaleAnim.setDuration(600);
        scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnim.setFillAfter(true);

        // The same ImageView is reused for every add, so it is detached from the previous run
        // before being added again.
        if (animImgView.getParent() != null) {
            ((ViewGroup) animImgView.getParent()).removeView(animImgView);
        }

        // 将动画图片添加到动画布局中
        View view = addViewToAnimLayout(anim_mask_layout, animImgView, addButtonPos);

        // 获取购物车按钮的位置
        int[] end_location = new int[2];
        m_BtnShoppingCart.getLocationInWindow(end_location);

        // Offsets move the image's top-left corner onto the cart button's top-left corner. For
        // example, a start of (400,300) and a cart at (1200,40) give (800,-260).
        int endX = end_location[0] - addButtonPos[0];
        int endY = end_location[1] - addButtonPos[1];

        Animation translateAnimY = new TranslateAnimation(0, endX, 0, endY);
        translateAnimY.setDuration(500);
        // The move starts 100 ms in and lasts 500 ms, so it ends together with the 600 ms scale.
        translateAnimY.setStartOffset(100);
        translateAnimY.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(scaleAnim);
        set.addAnimation(translateAnimY);

        view.startAnimation(set);
        translateAnimY.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the bitmap when the move ends makes the image vanish at the cart; the
                // view stays in the mask layer until the next run detaches it.
                m_AnimImageView.setImageBitmap(null);
            }
        });
    }

    /**
     * 更新选中的标签并定位菜品列表
     */
    private void updateSelectedTagId(int newTagId) {
        // In infinite mode MAX_VALUE scrolls to the category's section start and any other id to
        // that tag's first position. Pager mode stores the id per page, and loadDishData reads it
        // back on the next visit.
        m_SelectedTagId = newTagId;
        if (m_IsInfiniteScroll) {
            int position;
            if (newTagId == Integer.MAX_VALUE) {
                position = m_SectionedDishListAdapter.getPosition(m_CurrentCategoryIdx);
            } else {
                position = m_SectionedDishListAdapter.getPosition(m_CurrentCategoryIdx, newTagId);
            }
            GridLayoutManager layoutManager = (GridLayoutManager) m_RecyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        } else {
            m_DishListPagerAdapter.setSelectedTagId(m_CurrentCategoryIdx, newTagId);
        }
    }

    /**
     * Disables user interaction along with showing the bar, so every call needs a matching
     * hideLoadingBar or the screen stays blocked.
     */
    private void showLoadingBar() {
        UIUtils.setUserInteractionEnabled(this, false);
        m_LoadingBar.setVisibility(View.VISIBLE);
    }

    private void hideLoadingBar() {
        UIUtils.setUserInteractionEnabled(this, true);
        m_LoadingBar.setVisibility(View.GONE);
    }

    /**
     * Toggles the panel: a second call dismisses it. The panel is added full-size over the root,
     * with its menu padded like the navigation bar. It slides and fades in, and the busy flag
     * clears when the fade ends.
     */
    private void showLeftPanel() {
        if (m_IsLeftPanelPlayingAnim) return;// 播放动画时不响应操作
        if (m_LeftPanelPopupView != null) {
            dismissLeftPanel(null);
            return;
        }
        m_LeftPanelPopupView = View.inflate(this, R.layout.popup_left_panel, null);
        UIUtils.loadSkinImage(m_LeftPanelPopupView.findViewById(R.id.btn_menu), "local_btn_menu.png");
        UIUtils.loadSkinImage(m_LeftPanelPopupView.findViewById(R.id.tv_unread_num), "local_yidianxianshi.png");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        View menuLayoutView = m_LeftPanelPopupView.findViewById(R.id.layout_menu);

        // 左面板的左、上边距与导航栏保持一致
        View navigationBar = findViewById(R.id.navigation_bar);
        menuLayoutView.setPadding(navigationBar.getPaddingLeft(), navigationBar.getPaddingTop(), m_LeftPanelPopupView.getPaddingRight(), m_LeftPanelPopupView.getPaddingBottom());
        m_RootView.addView(m_LeftPanelPopupView, params);

        menuLayoutView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_left_in));
        Animation fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in_fast);
        fadeInAnim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                m_IsLeftPanelPlayingAnim = false;
            }
        });
        m_IsLeftPanelPlayingAnim = true;
        m_LeftPanelPopupView.startAnimation(fadeInAnim);

        m_LeftPanelPopupView.setOnClickListener(v -> {
            if (!UIUtils.allowClick()) return;
            dismissLeftPanel(null);// 点击空白部分关闭左面板
        });
        m_LeftPanelPopupView.findViewById(R.id.btn_menu).setOnClickListener(v -> {
            if (!UIUtils.allowClick()) return;
            dismissLeftPanel(null);// 关闭左面板
        });
        m_LeftPanelPopupView.findViewById(R.id.btn_settings).setOnClickListener(v -> {
            if (!UIUtils.allowClick()) return;
            // Settings sits behind a password. The panel is dismissed first and the settings
            // screen opens once the exit animation ends.
            EasyOrder.getInstance().checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_SETTING, () -> {
                dismissLeftPanel(this::toSettingActivity);// 关闭左面板后进入设置界面
            });
        });
        m_LeftPanelPopupView.findViewById(R.id.btn_history).setOnClickListener(v -> {
            if (!UIUtils.allowClick()) return;
            // History opens after its password check without closing the panel.
            EasyOrder.getInstance().checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_HISTORY, () -> {
                toHistoryActivity();// 进入历史订单界面
            });
        });
        Button hotSaleButton = m_LeftPanelPopupView.findViewById(R.id.btn_hot_sale);
        hotSaleButton.setOnClickListener(v -> {
            if (!UIUtils.allowClick()) return;
            toHotSaleActivity();// 进入热销榜界面
        });
        Button selectMenuButton = m_LeftPanelPopupView.findViewById(R.id.btn_select_menu);
        selectMenuButton.setOnClickListener(v -> {
            if (!UIUtils.allowClick()) return;
            // Select-menu is shown only when a saved menu exists, and it also needs its password.
            EasyOrder.getInstance().checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_SELECT_MENU, this::showSelectMenuDialog);
        });
        hotSaleButton.setVisibility(CommonUtils.isHotSaleLeaderboardEnabled() ? View.VISIBLE : View.GONE);
        selectMenuButton.setVisibility(AppInfoManager.getInstance().hasSavedMenu() ? View.VISIBLE : View.GONE);

        TextView tv_unReadNum = m_LeftPanelPopupView.findViewById(R.id.tv_unread_num);
        int unreadOrder = OrderInfoManager.countUnreadOrder();
        // The unread badge is hidden at zero and shows the count otherwise.
        tv_unReadNum.setVisibility(unreadOrder == 0 ? View.INVISIBLE : View.VISIBLE);
        tv_unReadNum.setText(String.valueOf(unreadOrder));
    }

    private void dismissLeftPanel(Runnable runnable) {
        dismissLeftPanel(runnable, true);
    }

    /**
     * Without animation the panel is removed at once. Animated dismissal sets the busy flag, plays
     * slide and fade, and removes the panel when the fade ends.
     */
    private void dismissLeftPanel(Runnable onDismissedCallback, boolean animated) {
        if (m_LeftPanelPopupView == null) return;
        if (!animated) {
            didDismissLeftPanel(onDismissedCallback);
            return;
        }
        m_LeftPanelPopupView.findViewById(R.id.layout_menu).startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_right_out));
        Animation fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out_fast);
        fadeInAnim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                didDismissLeftPanel(onDismissedCallback);
            }
        });
        m_IsLeftPanelPlayingAnim = true;
        m_LeftPanelPopupView.startAnimation(fadeInAnim);
    }

    /**
     * The callback runs after the panel is removed and the field nulled. The busy flag is cleared
     * only after the callback returns.
     */
    private void didDismissLeftPanel(Runnable onDismissedCallback) {
        m_RootView.removeView(m_LeftPanelPopupView);
        m_LeftPanelPopupView = null;
        if (onDismissedCallback != null) {
            onDismissedCallback.run();
        }
        m_IsLeftPanelPlayingAnim = false;
    }

    /**
     * Request code 1 routes the return through onActivityResultCallback, as for the hot sale and
     * history screens.
     */
    private void toSettingActivity() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivityForResult(intent, 1, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void toHotSaleActivity() {
        Intent intent = new Intent(this, HotSaleLeaderboardActivity.class);
        startActivityForResult(intent, 1, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void toHistoryActivity() {
        Intent intent = new Intent(this, HistoryOrderActivity.class);
        startActivityForResult(intent, 1, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void showSelectMenuDialog() {
        showSelectMenuDialog(true);
    }

    /**
     * After a menu is chosen the screen is rebuilt with reload(true). An open panel is first
     * removed without animation, because reload replaces the root view it sits in. This also nulls
     * m_LeftPanelPopupView, so the next back press builds a new panel.
     */
    private void showSelectMenuDialog(boolean animated) {
        EasyOrder.getInstance().showSelectMenuDialog(() -> {
            if (m_LeftPanelPopupView == null) {
                reload(true);
            } else {
                dismissLeftPanel(() -> reload(true), false);
            }
        }, animated);
    }

    // 无限滚动接口
    private void scrollTo(int catIdx) {
        // Resetting the index to -1 makes the next onScrollTo treat the section reached as a
        // category change and rebuild its tag row.
        int position = m_SectionedDishListAdapter.getPosition(catIdx);
        m_CurrentCategoryIdx = -1;

        GridLayoutManager layoutManager = (GridLayoutManager) m_RecyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Rows for the pull-down pop-up. getItem and getItemId carry nothing, because the click
     * handler captures the row position. Null observers are not passed on for unregistering.
     * Tapping a row closes the pop-up and moves the pager or the list to that category.
     */
    public class PopUpCategoryListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_CategoryList == null || m_CategoryList.isEmpty() ? 0 : m_CategoryList.size();
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // The row layout follows the image settings. In the text-only layout the button
                // doubles as the background view.
                if (m_CategoryImageVisible) {
                    if (m_CategoryImageCircular) {
                        view = LayoutInflater.from(DishListActivity.this).inflate(R.layout.lv_item_category_list_circle_image, parent, false);
                    } else {
                        view = LayoutInflater.from(DishListActivity.this).inflate(R.layout.lv_item_category_list_round_image, parent, false);
                    }
                    holder.btnCategory = (Button) view.findViewById(R.id.btn_category_title);
                    holder.viewBackground = view.findViewById(R.id.layout_background);
                    holder.ivCategory = view.findViewById(R.id.iv_category);
                } else {
                    view = LayoutInflater.from(DishListActivity.this).inflate(R.layout.popup_lv_item_pull_down_menu, parent, false);
                    holder.btnCategory = (Button) view.findViewById(R.id.btn_category_title);
                    holder.viewBackground = holder.btnCategory;
                    holder.ivCategory = null;
                }
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final JDDD_Category category = m_CategoryList.get(position);
            String catName = category.getDisplayName();
            holder.btnCategory.setText(catName);
            holder.btnCategory.setOnClickListener(v -> {
                PopupWindowManager.dismiss(m_DropDownMenu);
                if (m_IsInfiniteScroll) {
                    scrollTo(position);
                } else {
                    m_ViewPager.setCurrentItem(position);
                }
            });
            String imageName = category.getImageName();
            loadImage(holder.ivCategory, imageName);
            return view;
        }

        /**
         * Holds a row's views so a recycled row skips the lookups; ivCategory is null in text-only
         * rows.
         */
        @SuppressWarnings("WeakerAccess")
        class ViewHolder {
            Button btnCategory;
            View viewBackground;
            ImageView ivCategory;
        }
    }

    /**
     * Rows for the vertical side list. Unlike the pop-up rows, tapping a row only navigates, and
     * the current category's row is highlighted.
     */
    public class LeftCategoryListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_CategoryList == null || m_CategoryList.isEmpty() ? 0 : m_CategoryList.size();
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                if (m_CategoryImageVisible) {
                    if (m_CategoryImageCircular) {
                        view = LayoutInflater.from(DishListActivity.this).inflate(R.layout.lv_item_category_list_circle_image, parent,
                                false);
                    } else {
                        view = LayoutInflater.from(DishListActivity.this).inflate(R.layout.lv_item_category_list_round_image, parent,
                                false);
                    }
                    holder.btnCategory = (Button) view.findViewById(R.id.btn_category_title);
                    holder.viewBackground = view.findViewById(R.id.layout_background);
                    holder.ivCategory = view.findViewById(R.id.iv_category);
                } else {
                    view = LayoutInflater.from(DishListActivity.this).inflate(R.layout.lv_item_category_list, parent, false);
                    holder.btnCategory = (Button) view.findViewById(R.id.btn_category_title);
                    holder.viewBackground = view.findViewById(R.id.layout_background);
                    holder.ivCategory = null;
                }
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            JDDD_Category category = m_CategoryList.get(position);
            String catName = category.getDisplayName();
            holder.btnCategory.setText(catName);

            int textColor;
            int bgColor;
            // Recycled rows keep old colours, so both colours are set on every bind. The current
            // category gets a translucent background with white or black text; other rows are
            // transparent with grey text.
            if (m_CurrentCategoryIdx == position) {
                if (m_DarkModeEnabled) {
                    bgColor = getResources().getColor(R.color.light_gray_translucent);
                    textColor = getResources().getColor(R.color.white);
                } else {
                    bgColor = getResources().getColor(R.color.light_less_translucent);
                    textColor = getResources().getColor(R.color.black);
                }
            } else {
                bgColor = getResources().getColor(R.color.transparent);
                if (m_DarkModeEnabled) {
                    textColor = getResources().getColor(R.color.light_gray);
                } else {
                    textColor = getResources().getColor(R.color.gray_text);
                }
            }
            holder.btnCategory.setTextColor(textColor);
            holder.viewBackground.setBackgroundColor(bgColor);
            holder.btnCategory.setOnClickListener(v -> {
                if (m_IsInfiniteScroll) {
                    scrollTo(position);
                } else {
                    m_ViewPager.setCurrentItem(position);
                }
            });
            String imageName = category.getImageName();
            loadImage(holder.ivCategory, imageName);
            return view;
        }

        class ViewHolder {
            Button btnCategory;
            View viewBackground;
            ImageView ivCategory;
        }
    }

    /**
     * When item resources change, the side list and the active dish adapter are refreshed so new
     * images load; intents without an action are ignored.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;
            if (intent.getAction().equals("event.itemRsc.updated")) {
                if (m_CategoryListAdapter != null) {
                    m_CategoryListAdapter.notifyDataSetChanged();
                }
                if (m_IsInfiniteScroll) {
                    m_SectionedDishListAdapter.notifyDataSetChanged();
                } else {
                    m_DishListPagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    // 仅左边部分列表需要更新位置
    private void updateCategoryListAdapter() {
        // After 100 ms the list is scrolled to the current row, offset by half the list height
        // minus one row. For example, an 800 px list with 100 px rows places the row at 300 px
        // from the top.
        if (m_CategoryListAdapter != null) {
            m_CategoryListAdapter.notifyDataSetChanged();
            m_CategoryListView.postDelayed(() -> {
                int height = m_CategoryListView.getHeight();
                int top = m_CategoryListView.getChildAt(0).getHeight();
                m_CategoryListView.setSelectionFromTop(m_CurrentCategoryIdx, height / 2 - top);
            }, 100);
        }
    }

    /**
     * Only the horizontal strip is synced. A programmatic switch already matches the strip, so the
     * flag is just consumed. A swipe or scroll instead checks the index behind the skip marker.
     * Either way the current button is bolded and scrolled into view.
     */
    private void updateHorizontalCategoryList() {
        if (m_LayoutHorizontalCategory.getVisibility() == View.VISIBLE) {
            if (m_IsTriggerByAPI) {
                m_IsTriggerByAPI = false;
            } else {
                m_RdoGroupCategory.setTag(true);
                m_RdoGroupCategory.check(m_CurrentCategoryIdx);
            }
            focusCategoryButton(m_RdoGroupCategory.getChildAt(m_CurrentCategoryIdx));
        }
    }
}
