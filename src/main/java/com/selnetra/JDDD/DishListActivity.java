/*
 * Shows the menu's dishes grouped by category, in one of two modes chosen at load time. In paged
 * mode a ViewPager holds one page per category, and each category's dishes are read on a worker
 * thread and cached in m_DishMap. In infinite-scroll mode a sectioned RecyclerView holds every
 * category, and its adapter reports the visible category and tag back through onScrollTo. Category
 * navigation is a pull-down popup, a horizontal radio bar or a side list, and a tag radio bar
 * filters within the current category. All of these share m_CurrentCategoryIdx and
 * m_SelectedTagId. reload() rebuilds every view; it runs from onCreate, after a child activity
 * returns result code 6, and after a menu is chosen.
 */
package com.selnetra.JDDD;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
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

import com.selnetra.adapter.DishListPagerAdapter;
import com.selnetra.adapter.DishListRecyclerViewHelper;
import com.selnetra.adapter.OnAddDishListener;
import com.selnetra.adapter.SectionedDishListAdapter;
import com.selnetra.bean.JDDD_Category;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.bean.RO_Tag;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.AutoSyncManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.OrderInfoManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SlideManager;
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
 * 菜品列表
 */
public class DishListActivity extends JDDDActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, OnAddDishListener, SectionedDishListAdapter.OnScrollListener {

    /**
     * Horizontal margin in dp, converted with dip2px, for each category and tag radio button.
     * initHorizontalCategoryView also uses it to compute the bar's side padding.
     */
    private final static int CATEGORY_RADIO_BUTTON_MARGIN = 12;
    /**
     * Passed raw to setCornerRadii, so it is in pixels. Each value there is one x or y radius, in
     * the order top-left, top-right, bottom-right, bottom-left.
     */
    private final static int TAG_LAYOUT_CORNER_RADIUS = 12;

    /**
     * The index into this list is used as the ViewPager page, the horizontal radio button id and
     * the side-list row position, so these three stay aligned.
     */
    private List<JDDD_Category> m_CategoryList;
    /**
     * Only used to range-check the starting index taken from the intent.
     */
    private int m_CategoryCount;
    private int m_FirstCategoryIdx;      // 第一个菜品类的索引
    /**
     * Changes on page selection and on infinite scroll. scrollTo sets it to -1 for a moment, so
     * any reader must allow for that value.
     */
    private int m_CurrentCategoryIdx;    // 当前菜品类的索引
    private DishInfoManager m_DishInfoManager;

    /**
     * Only one of m_DishListPagerAdapter and m_SectionedDishListAdapter is created and the other
     * is null, so every use of either is branched on this flag.
     */
    private boolean m_IsInfiniteScroll;
    private boolean m_DarkModeEnabled;
    private boolean m_CategoryImageVisible;
    private boolean m_CategoryImageCircular;

    private RelativeLayout m_RootView;
    private Button m_BtnMenu;
    private Button m_BtnSearch;
    private Button m_BtnShoppingCart;
    private ImageView m_ImageViewBG;
    private TextView m_TextViewCategoryName;
    private TextView m_TextViewDishNum;
    private ViewPager m_ViewPager;
    private DishListPagerAdapter m_DishListPagerAdapter;
    private ProgressBar m_LoadingBar;

    // For Recycler View
    private RecyclerView m_RecyclerView;
    private SectionedDishListAdapter m_SectionedDishListAdapter;

    private LeftCategoryListAdapter m_CategoryListAdapter;
    private ListView m_CategoryListView;                                 // 左侧列表
    private RelativeLayout m_LayoutHorizontalCategory;                   // 横向列表
    private HorizontalScrollView m_ScrollViewCategory;
    private RadioGroup m_RdoGroupCategory;
    private HorizontalScrollView m_ScrollViewTags;                       // 保存标签列表
    private RadioGroup m_RdoGroupTags;                                   // 保存标签
    private RelativeLayout m_LayoutTags;
    private PopupWindow m_DropDownMenu;

    /**
     * Filled only in paged mode, and only on the main thread through m_Handler.post. A category
     * with no entry has not been loaded yet.
     */
    private SparseArray<List<JDDD_Dish>> m_DishMap;                      // 以类为键的菜品Map

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private MyBroadcastReceiver m_Receiver;
    /**
     * Integer.MAX_VALUE stands for the "All" button or for no tag. 0 is the "Others" button, and
     * -1 is what RadioGroup reports when nothing is checked.
     */
    private int m_SelectedTagId = Integer.MAX_VALUE;

    // Set of attributes for animation
    private ViewGroup anim_mask_layout;
    /**
     * Holds the bitmap of the tapped dish while it flies to the cart. It is cleared when the
     * translate animation ends.
     */
    private ImageView m_AnimImageView;
    /**
     * Keyed by the caller's key. Soft references let the VM drop bitmaps under memory pressure, so
     * loadBitmap rebuilds any entry that has been collected.
     */
    private Map<String, SoftReference<Bitmap>> m_AnimImageCache;
    /**
     * Category image caches are requested from here in initData and loadImage and dropped in
     * free() and onDestroy.
     */
    private LruCacheManager m_LruCacheManager;

    /**
     * Set before a category change made in code. updateHorizontalCategoryList then clears it and
     * skips re-checking the radio bar, because the bar already shows the right button or was
     * checked during its first layout.
     */
    private boolean m_IsTriggerByAPI = false;

    private TextureVideoView m_VideoView = null;
    /**
     * Used only for video tasks, so freeVideoView can cancel all of them with
     * removeCallbacksAndMessages(null) without dropping m_Handler's dish-loading messages.
     */
    private final Handler m_VideoHandler = new Handler(Looper.getMainLooper());

    /**
     * Listens on the local broadcast manager of the application context, which
     * EasyOrder.getInstance() supplies here.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("event.itemRsc.updated");
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).registerReceiver(m_Receiver = new MyBroadcastReceiver(), filter);
    }

    /**
     * msg.what carries a category index, and each message rebuilds that page from m_DishMap.
     * Returning false still lets the Handler's own handleMessage run; the base implementation does
     * nothing.
     */
    private final Handler m_Handler = new Handler(msg -> {
        updateDishListAdapter(msg.what);
        return false;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before the receiver can refresh their adapters.
        reload();
        registerBroadcastReceiver();
    }

    private void reload() {
        // Noted before free(), because free() sets m_VideoView to null. setContentView then
        // replaces m_RootView, so the video must be rebuilt on the new root.
        boolean videoShown = m_VideoView != null;
        free();

        // The theme has to be set before setContentView so that the inflated layout uses it.
        setTheme(UIUtils.getThemeResId());
        setContentView(R.layout.activity_dish_list);

        initData();
        initView();
        if (videoShown) {
            initVideoView();
        }
    }

    /**
     * Called on every pause and reload. It empties every LruCacheManager cache and tears down the
     * video view.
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
        // When the start page is skipped this activity is the first screen, so it asks for the
        // device token update itself.
        if (CommonUtils.isSkipMainPage()) {
            EasyOrder.getInstance().requestUpdateDeviceToken();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume builds a new video view, and onPause frees it, so a player is never kept
        // while the activity is in the background.
        initVideoView();
        // The dialog is passed false so it cannot be dismissed. The flag is reset at once, so the
        // dialog is forced only once.
        if (CommonUtils.isSkipMainPage() && AppInfoManager.getInstance().shouldForceSelectMenu()) {
            showSelectMenuDialog(false);
            AppInfoManager.getInstance().setForceSelectMenu(false);
        }
    }

    @Override
    protected void onPause() {
        // Releases the player and the caches before the activity leaves the foreground.
        free();
        super.onPause();
    }

    private void initVideoView() {
        // Clears any earlier view first, so at most one video view is ever attached.
        freeVideoView();

        if (!CommonUtils.isMenuBGVideoPlayable()) {
            return;
        }

        m_VideoView = new TextureVideoView(this);
        // Inserted at child index 1 of the root, right after the first child and below every later
        // child in drawing order.
        m_RootView.addView(m_VideoView, 1, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 设置视频比例填满
        m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FILL);

        // 设置播放器监听
        m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared(MediaPlayer mp) {
                // Playback starts as soon as the source is prepared. The view is shown 300 ms
                // later through m_VideoHandler, so freeVideoView can cancel that task.
                m_VideoView.play();
                mp.setLooping(true);
                m_VideoHandler.postDelayed(() -> m_VideoView.setVisibility(View.VISIBLE), 300);
            }

            @Override
            public void onVideoEnd(MediaPlayer mp) {
                // On end with looping set, the player is reset and the same file is loaded again,
                // which goes back through onVideoPrepared.
                if (mp.isLooping()) {
                    mp.reset();
                    m_VideoView.setDataSource(ConstantsValue.VIDEO_MENU_PATH);
                }
            }

            @Override
            public void onVideoDestroyed(MediaPlayer mp) {
                m_VideoView.setVisibility(View.INVISIBLE);
            }
        });

        // The source is set 100 ms after the view is attached, on m_VideoHandler, so a pause
        // within that window cancels it.
        m_VideoHandler.postDelayed(() -> m_VideoView.setDataSource(ConstantsValue.VIDEO_MENU_PATH), 100);
    }

    private void freeVideoView() {
        if (m_VideoView != null) {
            // Pending tasks are removed first, because the delayed lambdas would otherwise run
            // after m_VideoView is set to null.
            m_VideoHandler.removeCallbacksAndMessages(null);
            // The listener is detached before releasePlayer, so release callbacks do not touch a
            // view that is being removed.
            m_VideoView.setMediaPlayerListener(null);
            m_VideoView.clearAnimation();
            m_VideoView.releasePlayer();
            m_RootView.removeView(m_VideoView);
            m_VideoView = null;
        }
        Log.d("DishListActivity", "freeVideoView()");
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every child activity here uses request code 1, so this refreshes the screen after cart,
        // search, settings, hot sale or history. Result code 6 also rebuilds everything and
        // restarts both services.
        if (requestCode == 1) {
            if (resultCode == 6) {
                reload();
                ShoppingCartManager.getInstance().validate();
                SlideManager.getInstance().startService(this);
	            AutoSyncManager.getInstance().startService(this);
            }

            // Runs for every result code, because the child may have changed the cart. After a
            // reload these are the newly created adapters.
            int size = ShoppingCartManager.getInstance().getOrderDishesCount();
            m_TextViewDishNum.setText(String.valueOf(size));

            if (m_IsInfiniteScroll) {
                m_SectionedDishListAdapter.notifyDataSetChanged();
            } else {
                m_DishListPagerAdapter.notifyDataSetChanged(m_CurrentCategoryIdx);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initData() {
        // Runs before initView, which reads every flag set here to choose layouts and adapters.
        m_DishInfoManager = DishInfoManager.getInstance();
        // m_CategoryCount is a snapshot of this list's size, and the list is not re-read until the
        // next reload.
        m_CategoryList = m_DishInfoManager.getCategoryList(true);
        m_CategoryCount = m_CategoryList.size();
        m_DishMap = new SparseArray<>();
        m_IsInfiniteScroll = CommonUtils.isItemListInfiniteScrollEnabled();
        m_LruCacheManager = LruCacheManager.getInstance();
        m_AnimImageCache = new HashMap<>();
        // The value is 0, the first page, when the intent carries no position. initView only
        // selects a category for an index inside the list.
        m_CurrentCategoryIdx = m_FirstCategoryIdx = getIntent().getIntExtra("position", 0);
        m_DarkModeEnabled = CommonUtils.isDarkModeEnabled();
        m_CategoryImageVisible = CommonUtils.isMenuCategoryImageDisplayed();
        m_CategoryImageCircular = CommonUtils.isMenuCategoryImageCircular();

        if (m_CategoryImageVisible) {
            // Category rows load images only when this flag is set, so the cache is requested only
            // in that case.
            m_LruCacheManager.applyForNewCache(1, 12);
        }
    }

    private void initView() {
        // 0 shows the pull-down popup, 1 the horizontal bar, and 2 to 5 a side list. Any other
        // value leaves no category navigation visible.
        int menuCategoryListDisplayMode = CommonUtils.getMenuCategoryListDisplayMode();
        boolean roundCategoryList = CommonUtils.isMenuCategoryListRounded();

        m_RootView = findViewById(R.id.layout_dish_list);
        m_ImageViewBG = findViewById(R.id.iv_bg);
        m_BtnMenu = findViewById(R.id.btn_back);
        m_BtnShoppingCart = findViewById(R.id.btn_dish_list_shopping_cart);
        m_BtnSearch = findViewById(R.id.btn_dish_search);
        m_TextViewCategoryName = findViewById(R.id.tv_dish_list_title);
        m_TextViewDishNum = findViewById(R.id.tv_dishes_count);
        m_LoadingBar = findViewById(R.id.loading_bar);

        // 横向分布的菜品类视图
        m_LayoutHorizontalCategory = findViewById(R.id.layout_horizontal_category);
        m_ScrollViewCategory = findViewById(R.id.sv_category);
        m_RdoGroupCategory = findViewById(R.id.rdoBtn_category);
        m_LayoutTags = findViewById(R.id.layout_tags);

        // 横向分布的标签视图
        m_RdoGroupTags = findViewById(R.id.rdoBtn_tags);
        if (roundCategoryList) {
            GradientDrawable mGroupDrawable = new GradientDrawable();
            // The cast needs the tag layout's background to be a plain color. That color is copied
            // so only the corner shape changes.
            ColorDrawable tempDrawable = (ColorDrawable) m_LayoutTags.getBackground();

            mGroupDrawable.setShape(GradientDrawable.RECTANGLE);
            mGroupDrawable.setColor(tempDrawable.getColor());
            // Modes 2 and 3 round the top-left corner only, modes 4 and 5 the top-right only, and
            // all other modes both top corners.
            switch (menuCategoryListDisplayMode) {
                case 2:
                case 3:
                    mGroupDrawable.setCornerRadii(new float[]{TAG_LAYOUT_CORNER_RADIUS, TAG_LAYOUT_CORNER_RADIUS, 0, 0, 0, 0, 0, 0});
                    break;

                case 4:
                case 5:
                    mGroupDrawable.setCornerRadii(new float[]{0, 0, TAG_LAYOUT_CORNER_RADIUS, TAG_LAYOUT_CORNER_RADIUS, 0, 0, 0, 0});
                    break;

                default:
                    mGroupDrawable.setCornerRadii(new float[]{
                            TAG_LAYOUT_CORNER_RADIUS,
                            TAG_LAYOUT_CORNER_RADIUS,
                            TAG_LAYOUT_CORNER_RADIUS,
                            TAG_LAYOUT_CORNER_RADIUS,
                            0, 0, 0, 0
                    });
                    break;
            }
            m_LayoutTags.setBackgroundDrawable(mGroupDrawable);
        }

        //左侧类资源文件
        int id = 0;
        // Stays null for modes 0, 1 and any unknown mode, so no side list is inflated and
        // m_CategoryListView stays unset.
        ViewGroup categoryLayout = null;
        switch (menuCategoryListDisplayMode) {
            case 2: // left, wide
                id = roundCategoryList
                        ? R.layout.layout_vertical_left_rounded_category_list_wide
                        : R.layout.layout_vertical_category_list_wide;
                categoryLayout = findViewById(R.id.layout_vertical_category_left);
                break;
            case 3: // left, narrow
                id = roundCategoryList
                        ? R.layout.layout_vertical_left_rounded_category_list
                        : R.layout.layout_vertical_category_list;
                categoryLayout = findViewById(R.id.layout_vertical_category_left);
                break;
            case 4: // right, wide
                id = roundCategoryList
                        ? R.layout.layout_vertical_right_rounded_category_list_wide
                        : R.layout.layout_vertical_category_list_wide;
                categoryLayout = findViewById(R.id.layout_vertical_category_right);
                break;
            case 5: // right, narrow
                id = roundCategoryList
                        ? R.layout.layout_vertical_right_rounded_category_list
                        : R.layout.layout_vertical_category_list;
                categoryLayout = findViewById(R.id.layout_vertical_category_right);
                break;
        }

        if (categoryLayout != null) {
            // Inflating with a root attaches the layout to categoryLayout and returns that root,
            // so the lookup below searches inside it.
            View view = View.inflate(DishListActivity.this, id, categoryLayout);
            m_CategoryListView = view.findViewById(R.id.lv_item_category);
            OverScrollDecoratorHelper.setUpOverScroll(m_CategoryListView);
        }

        // Reset on every rebuild, so the receiver and updateCategoryListAdapter skip the side list
        // when the current mode has none.
        m_CategoryListAdapter = null;

        // Add for items in category clicking animation
        m_AnimImageView = findViewById(R.id.anim_image);
        // Each call adds a new transparent layer to the decor view; the fly-to-cart animation uses
        // the newest one.
        anim_mask_layout = createAnimLayout();

        // Initialize category list layout (for horizontal layout)
        OverScrollDecoratorHelper.setUpOverScroll(m_ScrollViewCategory);

        // Initialize tag list layout
        m_ScrollViewTags = findViewById(R.id.sv_tags);
        OverScrollDecoratorHelper.setUpOverScroll(m_ScrollViewTags);

        // Both are hidden by default. Only mode 0 shows the pull-down button again and only mode 1
        // shows the horizontal bar.
        findViewById(R.id.btn_pull_down_menu).setVisibility(View.INVISIBLE);
        m_LayoutHorizontalCategory.setVisibility(View.GONE);

        // The side list takes width from the dish area. For example, a 1280 px screen with a 200.5
        // px list leaves 1079.5, which -= truncates to 1079.
        int dishListWidth = AppInfoManager.getInstance().getScreenWidth();

        if (menuCategoryListDisplayMode == 1) {
            m_LayoutHorizontalCategory.setVisibility(View.VISIBLE);
            m_TextViewCategoryName.setVisibility(View.INVISIBLE);
            initHorizontalCategoryView();
        } else if (menuCategoryListDisplayMode == 0) {
            initPullDownMenuPop();
        } else if (m_CategoryListView != null) {
            m_CategoryListView.setVisibility(View.VISIBLE);

            // Built only when a side list was inflated, so this adapter exists only in modes 2 to
            // 5.
            m_CategoryListAdapter = new LeftCategoryListAdapter();
            m_CategoryListView.setAdapter(m_CategoryListAdapter);

            if (menuCategoryListDisplayMode == 2 || menuCategoryListDisplayMode == 4) {
                dishListWidth -= getResources().getDimension(R.dimen.category_list_vertical_width);
            } else {
                dishListWidth -= getResources().getDimension(R.dimen.category_list_narrow_vertical_width);
            }
        }

        int size = ShoppingCartManager.getInstance().getOrderDishesCount();
        m_TextViewDishNum.setText(String.valueOf(size));

        m_BtnMenu.setOnClickListener(this);
        m_BtnShoppingCart.setOnClickListener(this);
        m_BtnSearch.setOnClickListener(this);

        // recycler view and its adapter
        m_ViewPager = findViewById(R.id.vPager);
        m_RecyclerView = findViewById(R.id.recyclerView);

        // Infinite mode puts every category in one RecyclerView. The pager is emptied so it keeps
        // no pages.
        if (m_IsInfiniteScroll) {
            m_ViewPager.setVisibility(View.INVISIBLE);
            m_DishListPagerAdapter = null;
            m_ViewPager.setAdapter(null);

            m_RecyclerView.setVisibility(View.VISIBLE);
            m_SectionedDishListAdapter = new SectionedDishListAdapter(this, this, this, m_CategoryList);
            m_RecyclerView.setAdapter(m_SectionedDishListAdapter);

            int menuDisplayMode = CommonUtils.getMenuDisplayMode();
            // Turns the percentage setting into a factor; 80 becomes 0.8f.
            float cellSizeScale = CommonUtils.getMenuCellSizeScale() * 0.01f;
            DishListRecyclerViewHelper viewHelper = new DishListRecyclerViewHelper(this, m_RecyclerView, dishListWidth, menuDisplayMode, cellSizeScale);

            viewHelper.updateItemDecorator(m_SectionedDishListAdapter, true);
            // The adapter is already attached, so scrollTo can find the header position of the
            // starting category.
            scrollTo(m_CurrentCategoryIdx);
        } else {
            // ViewPager and its adapter
            m_RecyclerView.setVisibility(View.INVISIBLE);
            m_SectionedDishListAdapter = null;
            m_RecyclerView.setAdapter(null);

            m_ViewPager.setVisibility(View.VISIBLE);
            OverScrollDecoratorHelper.setUpOverScroll(m_ViewPager);
            // Page changes reach onPageSelected, which loads the dishes and syncs the navigation.
            m_ViewPager.addOnPageChangeListener(this);

            m_DishListPagerAdapter = new DishListPagerAdapter(this, dishListWidth, m_CategoryList);
            m_ViewPager.setAdapter(m_DishListPagerAdapter);

            //点击菜品类名字回到第一个菜品位置
            m_TextViewCategoryName.setOnClickListener(v -> m_DishListPagerAdapter.scrollToTop(m_CurrentCategoryIdx));
        }

        // Runs after both modes are set up, so the background and buttons get their skin images in
        // either mode.
        changeSkin();

        RelativeLayout layoutShoppingCart = findViewById(R.id.layout_shopping_cart);
        layoutShoppingCart.setVisibility(View.VISIBLE);

        // The cart is shown first and then hidden when ordering is off, so it ends up visible only
        // with ordering enabled.
        if (!CommonUtils.isOrderFunctionEnabled()) {
            layoutShoppingCart.setVisibility(View.GONE);
        }

        // 设置默认显示菜品类
        if (m_FirstCategoryIdx >= 0 && m_FirstCategoryIdx < m_CategoryCount) {
            // After 100 ms the pager has its pages. If it is already on the target, as with the
            // default 0, no onPageSelected fires, so the data is loaded directly. Infinite mode
            // does nothing here because scrollTo already ran.
            m_Handler.postDelayed(() -> {
                if (!m_IsInfiniteScroll) {
                    int index = m_ViewPager.getCurrentItem();
                    if (index != m_CurrentCategoryIdx) {
                        m_IsTriggerByAPI = true;
                        m_ViewPager.setCurrentItem(m_CurrentCategoryIdx);
                    } else {
                        loadDishData(m_CurrentCategoryIdx);
                    }
                }
            }, 100);
        }
    }

    private void changeSkin() {
        //换肤装载背景
        if (!CommonUtils.isMenuBGVideoPlayable()) {
            if (CommonUtils.stretchBGImageEnabled()) {
                m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            UIUtils.loadSkinImage(m_ImageViewBG, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        } else {
            UIUtils.loadVideoImage(
                    m_ImageViewBG,
                    ConstantsValue.VIDEO_MENU_PREVIEW_PATH,
                    AppInfoManager.getInstance().getScreenWidth(),
                    AppInfoManager.getInstance().getScreenHeight());
        }

        //换肤箭头和商店等按钮
        m_RootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs once, after the first layout pass, then removes itself so later layouts do not
            // reload the skin images.
            @Override
            public void onGlobalLayout() {
                // Picks the non-deprecated removal call from API 16 on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    m_RootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_RootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // The title image is skipped in dark mode unless images are allowed there.
                if (!CommonUtils.isDarkModeEnabled() || CommonUtils.isLoadImageInDarkMode()) {
                    UIUtils.loadSkinImage(m_TextViewCategoryName, "local_title.png");
                }
                UIUtils.loadSkinImage(m_BtnMenu, "local_btn_menu.png");
                UIUtils.loadSkinImage(m_BtnShoppingCart, "local_btn_shopingcart_black.png");
                UIUtils.loadSkinImage(m_BtnSearch, "local_btn_search_black.png");
                UIUtils.loadSkinImage(m_TextViewDishNum, "local_yidianxianshi.png");
            }
        });
    }

    private void initHorizontalCategoryView() {
        // The padding can only be computed after the buttons added below have been measured, so it
        // waits for the first layout.
        m_LayoutHorizontalCategory.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    m_LayoutHorizontalCategory.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_LayoutHorizontalCategory.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // With no categories there is no first button. Returning here also avoids reading
                // child -1 below.
                View view0 = m_RdoGroupCategory.getChildAt(0);
                if (view0 == null) {
                    return;
                }

                int marginX = UIUtils.dip2px(DishListActivity.this, CATEGORY_RADIO_BUTTON_MARGIN);
                // Padding lets the first and last buttons scroll to the centre. For example,
                // layout width 1000, button width 100 and margin 32 give offsetLeft 82.5 and
                // paddingLeft 417.5, which is set as 418.
                float offsetLeft = view0.getWidth() * 0.5f + 0.5f + marginX;
                float paddingLeft = m_LayoutHorizontalCategory.getWidth() * 0.5f - offsetLeft;

                // get width of rightmost menu
                int lastIdx = m_RdoGroupCategory.getChildCount() - 1;
                float offsetRight = m_RdoGroupCategory.getChildAt(lastIdx).getWidth() * 0.5f + 0.5f + marginX;
                int paddingRight = (int) (m_LayoutHorizontalCategory.getWidth() * 0.5f - offsetRight + 0.5f);

                m_RdoGroupCategory.setPadding((int) (paddingLeft + 0.5f), 0, paddingRight, 0);
                // A true tag tells the change listener to ignore the next check() made in code.
                // The listener casts the tag to boolean, so it must be set before any check
                // reaches it.
                m_RdoGroupCategory.setTag(true);
                m_RdoGroupCategory.check(m_CurrentCategoryIdx);
                focusCategoryButton(m_RdoGroupCategory.getChildAt(m_CurrentCategoryIdx));
            }
        });

        // Each button's id is its category index, so checkedId maps straight to a page.
        int i = 0;
        for (JDDD_Category category : m_CategoryList) {
            addCategoryButton(category.getName(), i++);
        }

        m_RdoGroupCategory.setOnCheckedChangeListener((group, checkedId) -> {
            // Swallows a change made in code and clears the flag, so only user taps move the list.
            if ((boolean) group.getTag()) {
                group.setTag(false);
                return;
            }

            // -1 comes from clearing the check. The current category is ignored so a tap on it
            // does nothing.
            if (checkedId != -1 && checkedId != m_CurrentCategoryIdx) {
                // Marks the move as coming from this bar, so updateHorizontalCategoryList will not
                // re-check the button.
                m_IsTriggerByAPI = true;
                if (m_IsInfiniteScroll) {
                    scrollTo(checkedId);
                } else {
                    m_ViewPager.setCurrentItem(checkedId);
                }
            }
        });
    }

    private void addCategoryButton(String name, int i) {
        // Category buttons are 20 sp with a transparent radio mark, so only the text and its color
        // selector show state.
        int marginX = UIUtils.dip2px(this, CATEGORY_RADIO_BUTTON_MARGIN);
        int paddingX = UIUtils.dip2px(this, 8);
        int paddingY = UIUtils.dip2px(this, 4);
        RadioButton rdobtn = new RadioButton(this);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(marginX, 0, marginX, 0);
        rdobtn.setLayoutParams(params);
        rdobtn.setText(StrUtils.removeStringExtraSpace(name));
        rdobtn.setId(i);
        rdobtn.setTextSize(20);

        rdobtn.setButtonDrawable(android.R.color.transparent);
        rdobtn.setGravity(Gravity.CENTER);
        rdobtn.setPadding(paddingX, paddingY, paddingX, paddingY);
        if (m_DarkModeEnabled) {
            rdobtn.setTextColor(AppCompatResources.getColorStateList(this, R.color.btn_category_dark_color_selector));
        } else {
            rdobtn.setTextColor(AppCompatResources.getColorStateList(this, R.color.btn_category_color_selector));
        }
        m_RdoGroupCategory.addView(rdobtn);
    }

    // 滚动svCategory视图使得button为中心显示
    public void focusCategoryButton(View btn) {
        // Bolds only the given button and resets the rest. A null button leaves every button
        // normal. Every child is assumed to be a RadioButton.
        for (int i = 0; i < m_RdoGroupCategory.getChildCount(); i++) {
            RadioButton button = (RadioButton) m_RdoGroupCategory.getChildAt(i);
            if (button == btn) {
                button.setTypeface(null, Typeface.BOLD);
            } else {
                button.setTypeface(null, Typeface.NORMAL);
            }
        }

        UIUtils.focusOnView(m_ScrollViewCategory, btn);
    }

    @Override
    public void onClick(View v) {
        // Returns early when UIUtils.allowClick() refuses the click.
        if (!UIUtils.allowClick()) {
            return;
        }

        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_dish_list_shopping_cart) {
            // The cart screen needs the SD card, so it is not opened without one.
            if (!CommonUtils.hasSDCard()) {
                UIUtils.showToast(this, R.string.no_sdcard);
                return;
            }

            Intent intent = new Intent();
            intent.setClass(this, ShoppingCartActivity.class);
            // Request code 1 routes the return through onActivityResult, which refreshes the count
            // and the adapters.
            startActivityForResult(intent, 1);

            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_dish_search) {
            Intent intent = new Intent(this, DishSearchActivity.class);
            startActivityForResult(intent, 1);

            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        }
    }

    private void initPullDownMenuPop() {
        ViewGroup viewGroup = findViewById(R.id.layout_dish_list);
        // Inflated with the root only for layout params; the popup window, not the root, holds
        // this view.
        View view = LayoutInflater.from(this).inflate(R.layout.popup_pull_down_menu, viewGroup, false);

        ListView menuLV = view.findViewById(R.id.menu_lv);
        menuLV.setAdapter(new PopUpCategoryListAdapter());

        // 下拉菜单按钮
        Button pullDownBtn = findViewById(R.id.btn_pull_down_menu);

        // The lambda reads m_DropDownMenu when tapped, so creating the popup further down is in
        // time.
        pullDownBtn.setOnClickListener(v -> PopupWindowManager.showAtLocation(m_DropDownMenu, m_RootView, Gravity.CENTER, 0, 0));
        pullDownBtn.setVisibility(View.VISIBLE);

        ((Button) view.findViewById(R.id.btn_dismiss)).setOnClickListener(v -> PopupWindowManager.dismiss(m_DropDownMenu));

        // Full-screen and focusable, so it takes input until a row or the dismiss button closes
        // it.
        m_DropDownMenu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_DropDownMenu.setAnimationStyle(R.style.PopupWindowAnimStyleFadeIn);
        m_DropDownMenu.setFocusable(true); //获取焦点
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int index) {
        // Set first, because loadDishData and both navigation updates read the current index. This
        // fires for swipes and for setCurrentItem alike.
        m_CurrentCategoryIdx = index;
        loadDishData(index);

        updateCategoryListAdapter();
        updateHorizontalCategoryList();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onScrollTo(int categoryIndex, int tag_Id) {
        // A new category rebuilds the tag bar without scrolling, because the scroll is what
        // reported it. The work is posted so it runs after the adapter's callback returns.
        if (categoryIndex != m_CurrentCategoryIdx) {
            m_CurrentCategoryIdx = categoryIndex;
            m_SelectedTagId = tag_Id;

            m_Handler.post(() -> {
                loadDishData(m_CurrentCategoryIdx, false);
                updateCategoryListAdapter();
                updateHorizontalCategoryList();
                focusTagButton(tag_Id);
                hideLoadingBar();
            });
        } else if (tag_Id != m_SelectedTagId) {
            // Categories without tags have no tag bar to sync.
            if (m_CategoryList.get(categoryIndex).getTagList().isEmpty()) {
                return;
            }

            m_SelectedTagId = tag_Id;
            if (m_RdoGroupTags.getCheckedRadioButtonId() != m_SelectedTagId) {
                // The tag is set first so the tag listener skips this check() and does not scroll
                // the list back to the tag.
                m_RdoGroupTags.setTag(true);
                m_RdoGroupTags.check(m_SelectedTagId);
            }

            focusTagButton(tag_Id);
        }
    }

    private void focusTagButton(int tag_Id) {
        // Tag button ids are tag ids, not positions, so the button is found by a linear search.
        RadioButton button = null;
        for (int i = 0; i < m_RdoGroupTags.getChildCount(); i++) {
            RadioButton child = ((RadioButton) m_RdoGroupTags.getChildAt(i));
            if (child.getId() == tag_Id) {
                button = child;
                break;
            }
        }

        if (button != null) {
            UIUtils.focusOnView(m_ScrollViewTags, button);
        }
    }

    @Override
    public void onAddDish(int eventIdx, int totalCount) {
        // Only the changed item is refreshed, and the cart button plays a scale animation.
        m_TextViewDishNum.setText(String.valueOf(totalCount));
        if (m_IsInfiniteScroll) {
            m_SectionedDishListAdapter.notifyDishUpdated(eventIdx);
        } else {
            m_DishListPagerAdapter.notifyDataSetChanged(m_CurrentCategoryIdx, eventIdx);
        }
        UIUtils.playScaleUpAnim(m_BtnShoppingCart);
    }

    @Override
    public void onAddDishWithAnim(int eventIdx, int totalCount, View startView, String key) {
        onAddDish(eventIdx, totalCount);

        // The window position is taken before the bitmap is made, and it is where the flying copy
        // starts.
        int[] start_location = new int[2];
        startView.getLocationInWindow(start_location);

        startView.setDrawingCacheEnabled(true);
        startView.buildDrawingCache();  // 把一个View转换为图像

        // Bitmap creation can run out of memory, so the animation is then skipped while the dish
        // stays added.
        try {
            // null error
            if (startView.getDrawingCache(true) == null) {
                return;
            }

            m_AnimImageView.setImageBitmap(loadBitmap(key, startView));
            playAddItemAnim(m_AnimImageView, start_location);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void loadDishData(int categoryIndex) {
        // Page selection also scrolls to or records the tag; onScrollTo passes false because the
        // list has already scrolled.
        loadDishData(categoryIndex, true);
    }

    private void loadDishData(int categoryIndex, boolean scrollToTag) {
        // get() throws on an index outside the list; the null check only covers a null entry.
        JDDD_Category category = m_CategoryList.get(categoryIndex);
        if (category == null) {
            return;
        }

        // Disables input until hideLoadingBar runs: from updateDishListAdapter(int) in paged mode,
        // or from onScrollTo in infinite mode.
        showLoadingBar();

        String name = category.getName();
        m_TextViewCategoryName.setText(StrUtils.removeStringExtraSpace(name));

        // The tag bar is rebuilt on every call. clearCheck goes through the listener from the
        // previous call, which ignores -1.
        m_RdoGroupTags.removeAllViews();
        m_RdoGroupTags.clearCheck();

        List<RO_Tag> tags = category.getTagList();
        if (tags.isEmpty()) {
            // 普通点菜不显示tag
            m_LayoutTags.setVisibility(View.INVISIBLE);
            if (scrollToTag) {
                updateSelectedTagId(Integer.MAX_VALUE);
            }
        } else {
            // Defaults to "All" when that button exists, otherwise to the category's first tag.
            int defaultTagId = Integer.MAX_VALUE;

            m_LayoutTags.setVisibility(View.VISIBLE);
            int firstTagId = category.getFistTagId();
            // "All" is shown only in paged mode, where the page can be refiltered. The sectioned
            // list has no whole-category filter.
            if (CommonUtils.isTagAllDisplayed() && !m_IsInfiniteScroll) {
                String btnText = getResources().getString(R.string.all);
                addTagButton(btnText, Integer.MAX_VALUE);
            } else {
                defaultTagId = firstTagId;
            }

            for (RO_Tag tag : tags) {
                addTagButton(tag.getName(), tag.getTagId());
            }

            // "Others" has id 0 and collects dishes without a tag. For example, tags 5 and 7 with
            // "All" and untagged dishes give the ids MAX_VALUE, 5, 7 and 0.
            if (!category.isAllDishesTagged()) {
                String btnTagText = getResources().getString(R.string.button_others);
                addTagButton(btnTagText, 0);
            }

            // 通过设置tag用于获取跳过去的Tag ID
            int selectedTagId;
            // Paged mode remembers a tag for each page. -1 means none is remembered, and the
            // default is kept.
            if (m_IsInfiniteScroll) {
                selectedTagId = m_SelectedTagId;
            } else {
                selectedTagId = m_DishListPagerAdapter.getSelectedTagId(m_CurrentCategoryIdx);
            }
            if (selectedTagId != -1) {
                defaultTagId = selectedTagId;
            }

            // The tag is cleared again after check(), so the flag is not left set if no callback
            // fired. The page is then refiltered directly.
            if (m_RdoGroupTags.getCheckedRadioButtonId() != defaultTagId) {
                m_RdoGroupTags.setTag(true);
                m_RdoGroupTags.check(defaultTagId);
                m_RdoGroupTags.setTag(false);
                updateDishListAdapter(categoryIndex, defaultTagId);
            }

            if (scrollToTag) {
                // In infinite mode this scrolls to the checked tag's section. In paged mode it
                // stores the tag for the page.
                updateSelectedTagId(m_RdoGroupTags.getCheckedRadioButtonId());
            }

            // Replaced on each load, so the captured categoryIndex is always the one shown.
            m_RdoGroupTags.setOnCheckedChangeListener((group, checkedId) -> {
                if ((boolean) group.getTag()) {
                    group.setTag(false);
                    return;
                }

                if (checkedId != -1 && checkedId != m_SelectedTagId) {
                    updateSelectedTagId(checkedId);
                    updateDishListAdapter(categoryIndex, m_SelectedTagId);
                }
            });
        }

        if (!m_IsInfiniteScroll) {
            // A cached category skips the worker thread, and the page is rebuilt through
            // m_Handler.
            if (m_DishMap.get(categoryIndex) != null) {// 如果已经加载过，直接拿数据做适配
                m_Handler.sendMessage(m_Handler.obtainMessage(categoryIndex));
                return;
            }

            // The first load for a category runs off the main thread. m_Handler then puts the list
            // into m_DishMap and carries categoryIndex as msg.what back to the main thread, where
            // the page is built from m_DishMap.
            new Thread(() -> {
                // Reads the dishes off the main thread. m_DishMap is never touched from this
                // thread.
                int categoryID = category.getId();
                List<JDDD_Dish> dishList = m_DishInfoManager.getAvailableDishList(categoryID);
                // The post and the message go into the same main queue in order, so the put runs
                // before the handler reads the map.
                m_Handler.post(() -> m_DishMap.put(categoryIndex, dishList));
                m_Handler.sendMessage(m_Handler.obtainMessage(categoryIndex));
            }).start();
        }
    }


    private void addTagButton(String tag_name, int index) {
        // Tag buttons are 18 sp, and each button's id is the tag id, so checkedId is the tag
        // itself.
        int marginX = UIUtils.dip2px(this, CATEGORY_RADIO_BUTTON_MARGIN);
        int paddingX = UIUtils.dip2px(this, 8);
        int paddingY = UIUtils.dip2px(this, 4);
        RadioButton rdobtn = new RadioButton(this);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(marginX, 0, marginX, 0);
        rdobtn.setLayoutParams(params);
        rdobtn.setText(tag_name);
        rdobtn.setId(index);//给每一个RadioButton按钮设置一个id
        rdobtn.setTextSize(18);

        rdobtn.setButtonDrawable(android.R.color.transparent);
        rdobtn.setGravity(Gravity.CENTER);
        rdobtn.setPadding(paddingX, paddingY, paddingX, paddingY);
        if (m_DarkModeEnabled) {
            rdobtn.setTextColor(AppCompatResources.getColorStateList(this, R.color.btn_tag_dark_color_selector));
        } else {
            rdobtn.setTextColor(AppCompatResources.getColorStateList(this, R.color.btn_tag_color_selector));
        }
        if (m_DarkModeEnabled) {
            rdobtn.setBackgroundResource(R.drawable.btn_tag_dark_selector);
        } else {
            rdobtn.setBackgroundResource(R.drawable.btn_tag_selector);
        }
        m_RdoGroupTags.addView(rdobtn);
    }

    private void updateDishListAdapter(int categoryIndex) {
        // The list is taken on the calling thread. The worker thread only posts back to the UI,
        // which delays the page build until after the current message.
        List<JDDD_Dish> dishList = getDishList(categoryIndex);
        new Thread(() -> runOnUiThread(() -> {
            // Paged mode only, but the loading bar is always hidden so input is not left disabled.
            if (!m_IsInfiniteScroll) {
                m_DishListPagerAdapter.initDishListAdapter(this, this, categoryIndex, dishList);
            }
            hideLoadingBar();
        })).start();
    }

    private void updateDishListAdapter(int category, int tag_id) {
        // Infinite mode does not filter by tag; it scrolls to the tag's section instead.
        if (!m_IsInfiniteScroll) {
            List<JDDD_Dish> dishList = getDishList(category);
            m_DishListPagerAdapter.updateDishListAdapter(category, dishList, tag_id);
        }
    }

    private List<JDDD_Dish> getDishList(int category) {
        // An unloaded index gives a new empty list, which is not stored in the map.
        List<JDDD_Dish> dishList = m_DishMap.get(category);
        if (dishList == null) {
            return new ArrayList<>();
        }
        return dishList;
    }

    private void loadImage(ImageView view, String imgName) {
        // Rows without an image view pass null, and nothing is loaded for them.
        if (view == null) {
            return;
        }
        // The view's current width and height are passed as the target size, and they are 0 before
        // the row has been laid out.
        m_LruCacheManager.applyForNewCache(2, 12).loadImage(view, EasyOrder.getInstance().getItemRscDir() + imgName, view.getWidth(), view.getHeight(), R.drawable.no_dish_image_s, false);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).unregisterReceiver(m_Receiver);

        // Drops the background references before the activity is destroyed.
        m_RootView.setBackgroundResource(0);
        m_ImageViewBG.setImageBitmap(null);

        m_LruCacheManager.deleteOneCache(2);
        m_LruCacheManager.deleteOneCache(3);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When this is the first screen, Back opens the side panel and does not leave.
        if (CommonUtils.isSkipMainPage()) {
            showLeftPanel();
        } else if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
        } else {
            // Result 1 tells the caller that the user went back from the dish list.
            setResult(1);
            finish();

            overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
        }
    }

    public Bitmap loadBitmap(String key, View view) {
        // A cached bitmap is returned only while its soft reference still holds it; otherwise a
        // new one is built.
        if (m_AnimImageCache.containsKey(key)) {
            SoftReference<Bitmap> reference = m_AnimImageCache.get(key);
            if (reference != null && reference.get() != null) {
                return reference.get();
            }
        }

        // Returns null when the view's drawing cache could not be built.
        if (view.getDrawingCache(true) == null) {
            return null;
        }

        // generate a small copy of the view for clicking animation
        Bitmap bitmap = Bitmap.createScaledBitmap(view.getDrawingCache(true), view.getWidth() * 2 / 3, view.getHeight() * 2 / 3, true);
        m_AnimImageCache.put(key, new SoftReference<>(bitmap));

        // The cache is destroyed only on this path; a cache hit returns earlier and leaves it.
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 为点击加菜动画创建一个透明背景的线性布局
     * 效果：预留一个透明背景，将此线性布局添加到Activity顶层，最终实现的效果为覆盖到全屏
     */
    private ViewGroup createAnimLayout() {
        // Added to the decor view, so the layer lies above all content and shares the window
        // coordinates from getLocationInWindow.
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);

        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * 把动画添加到动画层
     *
     * @param parent   动画层
     * @param view     动图视图
     * @param location 位置偏移量
     * @return 添加后的动图视图
     */
    private View addViewToAnimLayout(final ViewGroup parent, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        parent.addView(view);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The margins place the view at the given window position, because the layer fills the
        // decor view from its origin.
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        view.setLayoutParams(layoutParams);

        return view;
    }

    /**
     * 添加点击事件的动画效果
     *
     * @param imageView 动图对象
     */
    private void playAddItemAnim(final View imageView, int[] start_location) {
        // Shrinks from 1.3x to 0.1x over 600 ms around a point at 10% of the view's size.
        // fillAfter on this animation is overridden by the set below.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.3f, 0.1f, 1.3f, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
        scaleAnimation.setDuration(600);

        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimation.setFillAfter(true);

        // A view can have only one parent. It sits in the activity layout at first and in the
        // animation layer after that.
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(imageView);
        }

        // add the view to the layer
        final View view = addViewToAnimLayout(anim_mask_layout, imageView, start_location);

        // The target is the cart button's window position. For example, start (300, 500) and cart
        // (1200, 40) give a move of (900, -460).
        int[] end_location = new int[2];
        m_BtnShoppingCart.getLocationInWindow(end_location);

        int endX_ = end_location[0] - start_location[0];
        int endY_ = end_location[1] - start_location[1];

        TranslateAnimation translateAnimation = new TranslateAnimation(0, endX_, 0, endY_);
        // The 100 ms offset plus 500 ms matches the 600 ms scale, so both end together.
        translateAnimation.setDuration(500);
        translateAnimation.setStartOffset(100);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimationSet set = new AnimationSet(false);
        // Without fill-after the view springs back when the animation ends, and the listener then
        // clears its bitmap.
        set.setFillAfter(false);
        set.addAnimation(scaleAnimation);
        set.addAnimation(translateAnimation);

        view.startAnimation(set);

        // 动画监听事件
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Frees the bitmap once the flight ends, because the view stays in the layer.
                m_AnimImageView.setImageBitmap(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

    }

    private void updateSelectedTagId(int tagId) {
        // Kept for both modes. onScrollTo compares against it, and the tag listener uses it to
        // skip repeats.
        m_SelectedTagId = tagId;

        if (m_IsInfiniteScroll) {
            // MAX_VALUE scrolls to the category header; any other id scrolls to that tag's
            // section.
            int index = tagId == Integer.MAX_VALUE ?
                    m_SectionedDishListAdapter.getPosition(m_CurrentCategoryIdx) : m_SectionedDishListAdapter.getPosition(m_CurrentCategoryIdx, tagId);
            GridLayoutManager layoutManager = (GridLayoutManager) m_RecyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(index, 0);
            }
        } else {
            // Paged mode stores the tag for each page, and loadDishData reads it back when the
            // page is shown again.
            m_DishListPagerAdapter.setSelectedTagId(m_CurrentCategoryIdx, tagId);
        }
    }

    private void showLoadingBar() {
        // Input is disabled while the bar is visible; hideLoadingBar undoes both.
        UIUtils.setUserInteractionEnabled(this, false);
        m_LoadingBar.setVisibility(View.VISIBLE);
    }

    private void hideLoadingBar() {
        UIUtils.setUserInteractionEnabled(this, true);
        m_LoadingBar.setVisibility(View.GONE);
    }

    /**
     * Side list with one row per category. The current category is highlighted, and a tap moves
     * the pager or the sectioned list.
     */
    public class LeftCategoryListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list gives no rows.
            if (m_CategoryList == null || m_CategoryList.size() == 0) {
                return 0;
            }
            return m_CategoryList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are handled only by position, so no item or id is given.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Ignore null observers
            if (observer != null) {
                // The guard keeps a null observer from reaching the base class.
                super.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;

            // Holder pattern. The row layout follows the image flags, and without an image the
            // title button also serves as the background view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                if (m_CategoryImageVisible) {
                    if (m_CategoryImageCircular) {
                        view = LayoutInflater.from(DishListActivity.this).inflate(R.layout.lv_item_category_list_circle_image, parent, false);
                    } else {
                        view = LayoutInflater.from(DishListActivity.this).inflate(R.layout.lv_item_category_list_round_image, parent, false);
                    }
                    viewHolder.btnCategory = view.findViewById(R.id.btn_category_title);
                    viewHolder.viewBackground = view.findViewById(R.id.layout_background);
                    viewHolder.ivCategory = view.findViewById(R.id.iv_category);
                } else {
                    view = LayoutInflater.from(DishListActivity.this).inflate(R.layout.lv_item_category_list, parent, false);
                    viewHolder.btnCategory = view.findViewById(R.id.btn_category_title);
                    viewHolder.viewBackground = viewHolder.btnCategory;
                    viewHolder.ivCategory = null;
                }
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            JDDD_Category category = m_CategoryList.get(position);
            String showName = category.getName();
            viewHolder.btnCategory.setText(showName);

            int textSize;
            int color_background;
            int color_word;
            // The current category gets a 22 sp title and a translucent background; the others get
            // 18 sp on a transparent background.
            if (m_CurrentCategoryIdx == position) {
                textSize = 22;
                color_background = m_DarkModeEnabled
                        ? getResources().getColor(R.color.dark_translucent)
                        : getResources().getColor(R.color.light_translucent);
                color_word = m_DarkModeEnabled
                        ? getResources().getColor(R.color.white)
                        : getResources().getColor(R.color.black);
            } else {
                textSize = 18;
                color_background = getResources().getColor(R.color.transparent);
                color_word = m_DarkModeEnabled
                        ? getResources().getColor(R.color.light_gray)
                        : getResources().getColor(R.color.gray_text);
            }
            viewHolder.btnCategory.setTextSize(textSize);
            viewHolder.btnCategory.setTextColor(color_word);
            viewHolder.viewBackground.setBackgroundColor(color_background);

            // Set on every bind so the captured position matches the row being shown.
            viewHolder.btnCategory.setOnClickListener(v -> {
                if (m_IsInfiniteScroll) {
                    scrollTo(position);
                } else {
                    m_ViewPager.setCurrentItem(position);
                }
            });

            String imgName = category.getImageName();
            // loadImage returns at once for the layout without an image.
            loadImage(viewHolder.ivCategory, imgName);
            return view;
        }

        class ViewHolder {
            Button btnCategory;
            ImageView ivCategory;
            View viewBackground;
        }
    }

    /**
     * Pull-down list of categories. Unlike the side list it does not highlight the current one,
     * and a tap first closes the popup.
     */
    public class PopUpCategoryListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list gives no rows.
            if (m_CategoryList == null || m_CategoryList.size() == 0) {
                return 0;
            }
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
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Ignore null observers
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PopUpCategoryListAdapter.ViewHolder viewHolder;
            View view;

            if (convertView == null) {
                viewHolder = new PopUpCategoryListAdapter.ViewHolder();
                if (m_CategoryImageVisible) {
                    if (m_CategoryImageCircular) {
                        view = LayoutInflater.from(DishListActivity.this).inflate(R.layout.lv_item_category_list_circle_image, parent, false);
                    } else {
                        view = LayoutInflater.from(DishListActivity.this).inflate(R.layout.lv_item_category_list_round_image, parent, false);
                    }
                    viewHolder.btnCategory = view.findViewById(R.id.btn_category_title);
                    viewHolder.viewBackground = view.findViewById(R.id.layout_background);
                    viewHolder.ivCategory = view.findViewById(R.id.iv_category);
                } else {
                    // Without images it uses the popup's own row layout; with images it reuses the
                    // side list's rows.
                    view = LayoutInflater.from(DishListActivity.this).inflate(R.layout.popup_lv_item_pull_down_menu, parent, false);
                    viewHolder.btnCategory = view.findViewById(R.id.btn_category_title);
                    viewHolder.viewBackground = viewHolder.btnCategory;
                    viewHolder.ivCategory = null;
                }
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (PopUpCategoryListAdapter.ViewHolder) convertView.getTag();
            }

            JDDD_Category category = m_CategoryList.get(position);
            String showName = category.getName();
            viewHolder.btnCategory.setText(showName);
            viewHolder.btnCategory.setOnClickListener(v -> {
                // Closed before the move, so the target page is not hidden behind the popup.
                PopupWindowManager.dismiss(m_DropDownMenu);

                if (m_IsInfiniteScroll) {
                    scrollTo(position);
                } else {
                    m_ViewPager.setCurrentItem(position);
                }
            });

            String imgName = category.getImageName();
            loadImage(viewHolder.ivCategory, imgName);
            return view;
        }

        class ViewHolder {
            Button btnCategory;
            ImageView ivCategory;
            View viewBackground;
        }
    }

    private void showLeftPanel() {
        // A new 300 dp popup is built on each call and anchored at the start edge of the menu
        // button.
        int width = UIUtils.dip2px(this, 300);
        View view = View.inflate(this, R.layout.popup_left_panel, null);
        UIUtils.loadSkinImage(view.findViewById(R.id.btn_menu), "local_btn_menu.png");
        UIUtils.loadSkinImage(view.findViewById(R.id.tv_unread_num), "local_yidianxianshi.png");

        PopupWindow popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // A background drawable lets the focusable popup close on an outside tap.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimStyleLeftIn);
        PopupWindowManager.showAtLocation(popupWindow, m_BtnMenu, Gravity.START, 0, 0);
        UIUtils.dimBackground(popupWindow);

        view.findViewById(R.id.btn_menu).setOnClickListener(v -> {
            if (!UIUtils.allowClick()) {
                return;
            }
            PopupWindowManager.dismiss(popupWindow);
        });
        view.findViewById(R.id.btn_settings).setOnClickListener(v -> {
            if (!UIUtils.allowClick()) {
                return;
            }

            // Settings opens only after the password check passes.
            EasyOrder.getInstance().checkPassword(
                    CommonUtils.PW_PROTECTION.PW_PROTECTION_SETTING,
                    () -> {
                        PopupWindowManager.dismiss(popupWindow);
                        toSettingActivity();
                    });
        });
        view.findViewById(R.id.btn_history).setOnClickListener(v -> {
            if (!UIUtils.allowClick()) {
                return;
            }

            EasyOrder.getInstance().checkPassword(
                    CommonUtils.PW_PROTECTION.PW_PROTECTION_HISTORY,
                    this::toHistoryActivity);
        });

        Button hot_sale_btn = view.findViewById(R.id.btn_hot_sale);
        hot_sale_btn.setOnClickListener(v -> {
            if (!UIUtils.allowClick()) {
                return;
            }
            toHotSaleActivity();
        });

        Button selectMenuButton = view.findViewById(R.id.btn_select_menu);
        selectMenuButton.setOnClickListener(v -> {
            if (!UIUtils.allowClick()) {
                return;
            }

            EasyOrder.getInstance().checkPassword(
                    CommonUtils.PW_PROTECTION.PW_PROTECTION_SELECT_MENU,
                    this::showSelectMenuDialog);
        });

        // Hot sale shows only when the leaderboard is enabled, and menu selection only when a
        // saved menu exists.
        hot_sale_btn.setVisibility(CommonUtils.isHotSaleLeaderboardEnabled() ? View.VISIBLE : View.GONE);
        selectMenuButton.setVisibility(AppInfoManager.getInstance().hasSavedMenu() ? View.VISIBLE : View.GONE);

        // 设置未读订单数
        TextView tv_unread_num = view.findViewById(R.id.tv_unread_num);
        // The badge is hidden when there are no unread orders.
        int unconfirmNum = OrderInfoManager.countUnreadOrder();
        tv_unread_num.setVisibility(unconfirmNum == 0 ? View.INVISIBLE : View.VISIBLE);
        tv_unread_num.setText(String.valueOf(unconfirmNum));
    }

    private void toSettingActivity() {
        Intent intent = new Intent(this, SettingActivity.class);
        // Request code 1 sends the return through onActivityResult, which can reload on result 6.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void toHotSaleActivity() {
        Intent intent = new Intent(this, HotSaleLeaderboardActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void toHistoryActivity() {
        Intent intent = new Intent(this, HistoryOrderActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void showSelectMenuDialog() {
        showSelectMenuDialog(true);
    }

    private void showSelectMenuDialog(boolean dismissable) {
        // reload is passed as the callback, so choosing a menu rebuilds the screen.
        EasyOrder.getInstance().showSelectMenuDialog(this::reload, dismissable);
    }

    private void scrollTo(int categoryIndex) {
        // The adapter position of the category's header.
        int index = m_SectionedDishListAdapter.getPosition(categoryIndex);

        m_CurrentCategoryIdx = -1;  // make onScrollTo treat the next category as changed
        GridLayoutManager layoutManager = (GridLayoutManager) m_RecyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(index, 0);
        }
    }

    private void updateCategoryListAdapter() {
        if (m_CategoryListAdapter != null) {
            // The scroll waits 100 ms so the refreshed rows exist. For example, list height 800
            // and row height 100 give offset 300, which places the current row just above the
            // middle.
            m_CategoryListAdapter.notifyDataSetChanged();

            m_CategoryListView.postDelayed(() -> {
                int listHeight = m_CategoryListView.getHeight();
                int itemHeight = m_CategoryListView.getChildAt(0).getHeight();
                int offset = listHeight / 2 - itemHeight;

                m_CategoryListView.setSelectionFromTop(m_CurrentCategoryIdx, offset);
            }, 100);
        }
    }

    private void updateHorizontalCategoryList() {
        // Only mode 1 shows the bar. A change that came from the bar or from the start-up code
        // skips the check, and every other change checks the matching button with the listener
        // suppressed.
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

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            // Item resources changed, so every category row and dish view is redrawn with the new
            // files.
            if (action.equals("event.itemRsc.updated")) {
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
}
