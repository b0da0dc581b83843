/*
 * Drives the dish-browsing screen: it shows categories in one of three navigators (a pop-up list
 * for display mode 0, a horizontal radio-button strip for mode 1, a vertical list for mode 2) and
 * shows dishes either in a ViewPager with one page per category or in one sectioned RecyclerView
 * when infinite scroll is on. A navigator tap calls setCurrentItem or scrollTo. The resulting
 * onPageSelected or onScrollTo callback stores m_CurrentCategoryIdx, rebuilds the tag strip
 * through loadDishData and refreshes the navigators. In pager mode loadDishData fetches a
 * category's dishes on a worker thread, stores them in m_DishMap on the main looper and sends
 * m_Handler the category index, which fills that page. reload rebuilds the whole view tree from
 * the current settings, onPause frees the image caches and the background video, and onResume
 * recreates the video.
 */
package com.selnetra.feature.dishList.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.ImageUtils;
import com.selnetra.core.utils.SafeListUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.local.RO_Tag;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.feature.dishList.ui.adapter.DishListPagerAdapter;
import com.selnetra.feature.dishList.ui.adapter.DishListRecyclerViewHelper;
import com.selnetra.feature.dishList.ui.adapter.OnAddDishListener;
import com.selnetra.feature.dishList.ui.adapter.SectionedDishListAdapter;
import com.selnetra.feature.history.ui.HistoryOrderActivity;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.feature.slideshow.domain.SlideManager;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.AutoSyncManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.OrderManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.widget.CategoryTagButtonView;
import com.selnetra.ui.widget.listener.SimpleAnimationListener;
import com.selnetra.ui.widget.myview.BadgeView;
import com.selnetra.ui.widget.myview.NonSwipeableViewPager;
import com.selnetra.ui.widget.myview.TextureVideoView;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DishListActivity extends JDDDActivity
    implements View.OnClickListener, ViewPager.OnPageChangeListener, OnAddDishListener, SectionedDishListAdapter.OnScrollListener {
  /**
   * Used as the left and right margin of every category radio button, and again in
   * initHorizontalCategoryView, which adds twice this margin to a button's width when working out
   * the group's padding; both places must agree.
   */
  private static final int CATEGORY_RADIO_BUTTON_MARGIN = 12;  //dp
  /**
   * Comes from the "position" intent extra, defaulting to -1. initView only runs its first-load
   * block (page selection, tag layout, inset fitting and didInitializeView) when this lies in the
   * range 0 to m_CategoryCount - 1.
   */
  private int m_FirstCategoryIdx;
  /**
   * Chooses the dish-list mode. When true m_DishListPagerAdapter is null, and when false
   * m_SectionedDishListAdapter is null, so every branch that touches one of the two adapters tests
   * this flag first.
   */
  private boolean m_IsInfiniteScroll;
  private RelativeLayout m_RootView;
  private HorizontalScrollView m_ScrollViewCategory;
  private ListView m_CategoryListView;
  private HorizontalScrollView m_ScrollViewTags;
  private RecyclerView m_RecyclerView;
  private LruCacheManager m_LruCacheManager;
  private DishInfoManager m_DishInfoManager;
  private RadioGroup m_RdoGroupCategory;
  private List<JDDD_Category> m_CategoryList;
  /**
   * Maps a category index to its available dishes and is filled only in pager mode by
   * loadDishData. initData replaces it with an empty map, so after reload every category is
   * queried again.
   */
  private SparseArray<List<JDDD_Dish>> m_DishMap;
  private int m_CategoryCount;
  private NonSwipeableViewPager m_ViewPager;
  private DishListPagerAdapter m_DishListPagerAdapter;
  private SectionedDishListAdapter m_SectionedDishListAdapter;
  private LeftCategoryListAdapter m_CategoryListAdapter;
  /**
   * m_CurrentCategoryIdx indexes m_CategoryList and is -1 right after scrollTo. m_SelectedTagId is
   * -1 for no tag, Integer.MAX_VALUE for the "All" button and 0 for the "others" button; any other
   * value is a tag id.
   */
  private int m_CurrentCategoryIdx, m_SelectedTagId = -1;
  //标志位：解决“来源于选中RadioButton的页面跳转”和“来源于选中View Pager时候的页面跳转”之间的冲突
  private boolean m_IsTriggerByAPI = false;

  /**
   * Display flags copied from the settings in initData so that the adapters and button builders
   * read plain fields; m_HorizontalCategoryListLeftAligned is true for any non-zero
   * horizontal-list position setting.
   */
  private boolean m_DarkModeEnabled, m_CategoryImageVisible, m_CategoryImageCircular, m_CategoryBadgeVisible,
      m_TagBadgeVisible, m_HorizontalCategoryListLeftAligned, m_CategoryNamesUseThemeColor;
  private int m_ThemeColor;

  //TopBar
  private Button m_BtnMenu, m_BtnShoppingCart, m_BtnSearch;
  private TextView m_TextViewCategoryName, m_TextViewOrderCount;
  private BadgeView m_BadgeViewOrderCount;
  /**
   * Points at either m_BadgeViewOrderCount or m_TextViewOrderCount, as chosen in changeSkin;
   * updateOrderCount writes the cart count into whichever one it is.
   */
  private View m_ViewOrderCount;

  //Loading Bar
  private ProgressBar m_LoadingBar;
  /**
   * Registered once in onCreate and unregistered in onDestroy; reload does not register it again.
   */
  private MyBroadcastReceiver m_Receiver;

  //Background video
  private TextureVideoView m_VideoView = null;
  /**
   * Kept so that freeVideoView can cancel these delayed posts before the player is released and
   * the view dropped.
   */
  private Runnable m_VideoSourceRunnable, m_VideoShowRunnable;

  //动画效果layout
  private ViewGroup anim_mask_layout;
  private ImageView m_AnimImageView;
  private View m_LeftPanelPopupView;

  //Category Tags
  private RelativeLayout m_LayoutTags;
  private ViewGroup m_LayoutTagButton;
  /**
   * Holds the tag buttons of the current category in the same order as the children of
   * m_LayoutTagButton; each button's view tag is its tag id as an Integer.
   */
  private final ArrayList<CategoryTagButtonView> m_CategoryTagButtonViews = new ArrayList<>();

  //Category list
  private FrameLayout m_LayoutHorizontalCategory;
  private PopupWindow m_DropDownMenu;
  //临时图片缓存对象
  private Map<String, SoftReference<Bitmap>> m_AnimImageCache;

  /**
   * True while the left panel's show or dismiss animation runs; showLeftPanel ignores taps during
   * that time.
   */
  private boolean m_IsLeftPanelPlayingAnim;
  //接受消息
  private final Handler m_Handler = new Handler(Looper.getMainLooper(), msg -> {
    updateDishListAdapter(msg.what);
    return false;
  });
  //背景图片
  private ImageView m_ImageViewBG;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The screen size is refreshed before reload because initView derives the dish area width from
    // the stored screen width.
    AppInfoManager.getInstance().updateScreenSize(this, getRequestedOrientation());
    reload(false);
    registerBroadcastReceiver();
  }

  /**
   * Tears down and rebuilds the screen. setContentView replaces the entire view tree, so every
   * view field is looked up again in initView and all settings-derived fields are re-read in
   * initData; isReinitializeData true also makes initView re-request window insets.
   */
  private void reload(boolean isReinitializeData) {
    free();
    setTheme(UIUtils.getThemeResId());
    setContentView(R.layout.activity_dish_list);
    // Cleared so that the fitsWindowSize calls guarded by this flag in initView run again for the
    // new content view.
    m_IsViewInitialized = false;
    initData();
    initView(isReinitializeData);
  }

  /**
   * Called from onPause and reload; it empties the LRU caches and releases the background video,
   * while releasing the caches themselves is left to onDestroy.
   */
  private void free() {
    if (m_LruCacheManager != null) m_LruCacheManager.clearAllCacheData();
    freeVideoView();
  }

  private void registerBroadcastReceiver() {
    final IntentFilter filter = new IntentFilter();
    filter.addAction("event.itemRsc.updated");

    // The receiver is created here and kept in m_Receiver so that onDestroy can unregister the
    // same instance from the same manager.
    LocalBroadcastManager.getInstance(EasyOrder.getInstance()).registerReceiver(m_Receiver = new MyBroadcastReceiver(), filter);
  }

  @Override protected void onStart() {
    super.onStart();
    // Requests a device token update on every start, but only when the app is set to skip the main
    // page and open this screen directly.
    if (CommonUtils.isSkipMainPage()) EasyOrder.getInstance().requestUpdateDeviceToken();
  }

  @Override protected void onPause() {
    // Releasing the video and caches before super.onPause keeps no player running while the screen
    // is hidden; onResume recreates the video.
    free();
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
    initVideoView();
    // The forced menu selection is shown non-cancelable once, then the flag is cleared so the next
    // resume does not show it again.
    if(CommonUtils.isSkipMainPage() && AppInfoManager.getInstance().shouldForceSelectMenu()){
      showSelectMenuDialog(false);
      AppInfoManager.getInstance().setForceSelectMenu(false);
    }
  }

  /**
   * init Background Video
   */
  private void initVideoView() {
    // Freeing first means repeated calls never leave two players attached; when background video
    // is not playable the method stops here and no video view exists.
    freeVideoView();
    if (!CommonUtils.isMenuBGVideoPlayable()) return;

    m_VideoView = new TextureVideoView(this);
    // Inserted at child index 1 of the root, so it sits above the root's first child and below all
    // later children, filling the whole root.
    m_RootView.addView(m_VideoView, 1, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FILL);
    m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {

      @Override public void onVideoPrepared(MediaPlayer mediaPlayer) {
        // Starts playback, turns on looping, then makes the view visible 300 ms later; the show
        // runnable is kept so freeVideoView can cancel it.
        m_VideoView.play();
        mediaPlayer.setLooping(true);
        m_VideoShowRunnable = () -> m_VideoView.setVisibility(View.VISIBLE);
        m_VideoView.postDelayed(m_VideoShowRunnable, 300);
      }

      @Override public void onVideoEnd(MediaPlayer mediaPlayer) {
        // On end with looping on, the player is reset and the same source is set again, which
        // restarts playback through onVideoPrepared.
        if (mediaPlayer.isLooping()) {
          mediaPlayer.reset();
          m_VideoView.setDataSource(ConstantsValue.VIDEO_MENU_PATH);
        }
      }

      @Override public void onVideoDestroyed(MediaPlayer mediaPlayer) {
        m_VideoView.setVisibility(View.INVISIBLE);
      }
    });
    // The data source is set 100 ms after the view is added rather than at once.
    m_VideoSourceRunnable = () -> m_VideoView.setDataSource(ConstantsValue.VIDEO_MENU_PATH);
    m_VideoView.postDelayed(m_VideoSourceRunnable, 100);
  }

  private void freeVideoView() {
    if (m_VideoView != null) {
      // Pending runnables are removed before release so neither can call into a released player or
      // run after m_VideoView is set to null.
      m_VideoView.removeCallbacks(m_VideoSourceRunnable);
      m_VideoView.removeCallbacks(m_VideoShowRunnable);
      m_VideoView.setMediaPlayerListener(null);
      m_VideoView.clearAnimation();
      m_VideoView.releasePlayer();
      m_RootView.removeView(m_VideoView);
      m_VideoView = null;
    }
    Log.d("DishListActivity", "freeVideoView()");
  }

  /**
   * Only results for CODE_DISH_LIST are handled. A return from settings rebuilds the screen and
   * restarts the services; in every case the cart count and the visible dish list are refreshed,
   * since the child screen may have changed the cart.
   */
  @Override public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case ConstantsValue.CODE_DISH_LIST:
        if (resultCode == ConstantsValue.CODE_FROM_SETTING) {
          reload(true);
          ShoppingCartManager.getInstance().validate();
          SlideManager.getInstance().startService(this);
          AutoSyncManager.getInstance().startService(this);
        }
        updateOrderCount();
        // Checked after any reload(true), so the adapter used here belongs to the dish-list mode
        // now in effect.
        if (m_IsInfiniteScroll) m_SectionedDishListAdapter.notifyDataSetChanged();
        else m_DishListPagerAdapter.notifyDataSetChanged(m_CurrentCategoryIdx);
        break;
    }
  }

  /**
   * Uses the cart's total dish count.
   */
  private void updateOrderCount() {
    updateOrderCount(ShoppingCartManager.getInstance().getOrderDishesCount());
  }

  /**
   * Pushes a count into the top-bar badge, redraws the vertical category list so its per-category
   * badges recount, and recounts the tag badges.
   */
  private void updateOrderCount(int count) {
    UIUtils.updateOrderCount(m_ViewOrderCount, count);
    if (m_CategoryListAdapter != null) m_CategoryListAdapter.notifyDataSetChanged();
    updateTagOrderCount();
  }

  /**
   * Does nothing when tag badges are turned off. Otherwise each tag button gets the number of cart
   * dishes in the current category with that button's tag id, which includes 0 for "others" and
   * Integer.MAX_VALUE for "All".
   */
  private void updateTagOrderCount() {
    if (!m_TagBadgeVisible) return;
    for (CategoryTagButtonView v : m_CategoryTagButtonViews) {
      // The category is looked up inside the loop and skipped when the lookup yields null, as with
      // m_CurrentCategoryIdx of -1 after scrollTo.
      final JDDD_Category category = SafeListUtils.get(m_CategoryList, m_CurrentCategoryIdx);
      if (category == null) continue;
      final int tagId = (int) v.getTag();
      v.setBadgeCount(ShoppingCartManager.getInstance().getOrderDishesCount(category.getId(), tagId));
    }
  }

  private void initData() {
    m_DishInfoManager = DishInfoManager.getInstance();
    // The list must not be null, since its size is read on the next line.
    m_CategoryList = m_DishInfoManager.getCategoryList(true);
    m_CategoryCount = m_CategoryList.size();
    m_DishMap = new SparseArray<>();
    m_IsInfiniteScroll = CommonUtils.isItemListInfiniteScrollEnabled();
    m_LruCacheManager = LruCacheManager.getInstance();
    m_AnimImageCache = new HashMap<>();
    //获取选中的产品类别
    m_FirstCategoryIdx = m_CurrentCategoryIdx = getIntent().getIntExtra("position", -1);
    m_DarkModeEnabled = CommonUtils.isDarkModeEnabled();
    m_CategoryImageVisible = CommonUtils.isMenuCategoryImageDisplayed();
    m_CategoryImageCircular = CommonUtils.isMenuCategoryImageCircular();
    m_CategoryBadgeVisible = CommonUtils.isCategoryBadgeDisplayed();
    m_TagBadgeVisible = CommonUtils.isTagBadgeDisplayed();
    // A position setting of 0 gives the centered strip; any other value gives the left-aligned
    // strip.
    m_HorizontalCategoryListLeftAligned = CommonUtils.getCategoryHorizontalListPos() != 0;
    m_CategoryNamesUseThemeColor = CommonUtils.isCategoryNamesUseThemeColor();
    m_ThemeColor = UIUtils.getThemeColor();
    // The category-image cache is set up only when category images are shown, since only the
    // adapters' loadImage calls use it.
    if(m_CategoryImageVisible) m_LruCacheManager.applyForNewCache(LruCacheManager.CACHE_DISH_TYPE_MENU_PIC, this);
  }

  /**
   * Builds every view-dependent part of the screen from the settings: the category navigator, the
   * dish list mode, the top bar and the tag strip. It runs after setContentView in reload and
   * again on configuration changes, and assumes initData has already filled the category list and
   * flags.
   */
  private void initView(boolean isReinitializeData) {
    final int displayMode = CommonUtils.getMenuCategoryListDisplayMode();
    final int categoryListWidthMode = CommonUtils.getCategoryVerticalListWidthMode();
    final boolean categoryListRounded = CommonUtils.isMenuCategoryListRounded();
    final int categoryTagPos = CommonUtils.getCategoryTagPos();
    final int categoryTagLayout = CommonUtils.getCategoryTagLayout();

    m_RootView = findViewById(R.id.layout_dish_list);
    m_ImageViewBG = findViewById(R.id.iv_bg);
    m_BtnMenu = findViewById(R.id.btn_back);
    m_BtnShoppingCart = findViewById(R.id.btn_shopping_cart);
    m_BtnSearch = findViewById(R.id.btn_dish_search);
    m_TextViewCategoryName = findViewById(R.id.tv_dish_list_title);
    m_TextViewOrderCount = findViewById(R.id.tv_dishes_count);
    m_BadgeViewOrderCount = findViewById(R.id.badgeView_order_count);
    m_LoadingBar = findViewById(R.id.loading_bar);
    m_LayoutTags = findViewById(R.id.layout_tags);
    m_LayoutTagButton = findViewById(R.id.layout_tag_button);
    // Both radio groups are emptied before one is chosen, so the unused group keeps no buttons
    // from an earlier build.
    RadioGroup rdoGroupLeftAlignedCategory = findViewById(R.id.rdoBtn_left_aligned_category);
    RadioGroup rdoGroupCategory = findViewById(R.id.rdoBtn_category);
    UIUtils.resetRadioGroup(rdoGroupLeftAlignedCategory);
    UIUtils.resetRadioGroup(rdoGroupCategory);
    final FrameLayout vHorizontalCategoryLeftAligned = findViewById(R.id.layout_left_aligned_horizontal_category);
    final FrameLayout vHorizontalCategoryNormal = findViewById(R.id.layout_horizontal_category);
    // Both horizontal containers start hidden; display mode 1 later shows only the chosen one.
    vHorizontalCategoryLeftAligned.setVisibility(View.GONE);
    vHorizontalCategoryNormal.setVisibility(View.GONE);

    if (m_HorizontalCategoryListLeftAligned) {
      m_LayoutHorizontalCategory = vHorizontalCategoryLeftAligned;
      m_ScrollViewCategory = findViewById(R.id.sv_left_aligned_category);
      m_RdoGroupCategory = rdoGroupLeftAlignedCategory;
    } else {
      m_LayoutHorizontalCategory = vHorizontalCategoryNormal;
      m_ScrollViewCategory = findViewById(R.id.sv_category);
      m_RdoGroupCategory = rdoGroupCategory;
    }

    int layoutResId = 0;
    ViewGroup categoryListLayout = null;
    // 2: vertical category list
    if (displayMode == 2) {
      if (CommonUtils.getCategoryVerticalListPos() == 0) {
        categoryListLayout = findViewById(R.id.layout_vertical_category_left);
        layoutResId = categoryListRounded ? R.layout.layout_vertical_left_rounded_category_list : R.layout.layout_vertical_category_list;
      } else {
        categoryListLayout = findViewById(R.id.layout_vertical_category_right);
        layoutResId = categoryListRounded ? R.layout.layout_vertical_right_rounded_category_list : R.layout.layout_vertical_category_list;
      }
    }
    if (categoryListLayout != null) {
      // With a non-null root, View.inflate attaches the layout to categoryListLayout and returns
      // that container, so the lookup on the next line searches inside it.
      final View rootView = View.inflate(this, layoutResId, categoryListLayout);
      m_CategoryListView = rootView.findViewById(R.id.lv_item_category);
      ViewGroup.LayoutParams params = m_CategoryListView.getLayoutParams();
      // Width mode 1 selects the standard width, 2 the narrow width, and any other value the wide
      // width.
      switch (categoryListWidthMode) {
        case 1:
          params.width = getResources().getDimensionPixelSize(R.dimen.category_list_vertical_width_std);
          break;
        case 2:
          params.width = getResources().getDimensionPixelSize(R.dimen.category_list_vertical_width_narrow);
          break;
        default:
          params.width = getResources().getDimensionPixelSize(R.dimen.category_list_vertical_width_wide);
          break;
      }
      m_CategoryListView.setLayoutParams(params);
      OverScrollDecoratorHelper.setUpOverScroll(m_CategoryListView);
      // Inset fitting runs only for the first build after setContentView; the rounded layout fits
      // its whole container, the plain one just the list.
      if (!m_IsViewInitialized) {
        if (categoryListRounded) UIUtils.fitsWindowSize(rootView, 8);
        else UIUtils.fitsWindowSize(m_CategoryListView, 8);
      }
    }

    // Cleared so that display modes 0 and 1 never notify an adapter left over from an earlier
    // vertical list.
    m_CategoryListAdapter = null;
    m_AnimImageView = findViewById(R.id.anim_image);
    anim_mask_layout = createAnimLayout();
    OverScrollDecoratorHelper.setUpOverScroll(m_ScrollViewCategory);
    m_ScrollViewTags = findViewById(R.id.sv_tags);
    OverScrollDecoratorHelper.setUpOverScroll(m_ScrollViewTags);

    //设置主界面是否有菜单按钮
    findViewById(R.id.btn_pull_down_menu).setVisibility(View.INVISIBLE);

    //根据是否显示导航菜单，设置ViewPager宽度
    int realWidth = AppInfoManager.getInstance().getScreenWidth();

    // realWidth starts at the screen width and, in display mode 2 with a list present, loses the
    // list's width; it becomes the dish area width. Example: a 1280 px screen with a 240 px list
    // gives 1040 px.
    if (displayMode == 1) {
      m_LayoutHorizontalCategory.setVisibility(View.VISIBLE);
      m_TextViewCategoryName.setVisibility(View.INVISIBLE);
      findViewById(R.id.btn_pull_down_menu).setVisibility(View.GONE);
      initHorizontalCategoryView();
    } else if (displayMode == 0) {
      initPullDownMenuPop();
    } else {
      if (m_CategoryListView != null) {
        m_CategoryListView.setVisibility(View.VISIBLE);
        m_CategoryListAdapter = new LeftCategoryListAdapter();
        m_CategoryListView.setAdapter(m_CategoryListAdapter);
        // getDimension returns the size in pixels as a float, which the cast truncates before it
        // is subtracted.
        int widthDp = 0;
        switch (categoryListWidthMode) {
          default:
            widthDp = (int) getResources().getDimension(R.dimen.category_list_vertical_width_wide);
            break;
          case 1:
            widthDp = (int) getResources().getDimension(R.dimen.category_list_vertical_width_std);
            break;
          case 2:
            widthDp = (int) getResources().getDimension(R.dimen.category_list_vertical_width_narrow);
            break;
        }
        realWidth -= widthDp;
      }
    }

    // Nav bar bg
    final boolean translucentBG = CommonUtils.isTranslucentBG();
    // Exactly one of the two navigation bar backgrounds is visible, chosen by the
    // translucent-background setting.
    findViewById(R.id.navigation_bar_bg).setVisibility(translucentBG ? View.INVISIBLE : View.VISIBLE);
    findViewById(R.id.navigation_bar_bg_translucent).setVisibility(translucentBG ? View.VISIBLE : View.INVISIBLE);

    //Add Listener
    m_BtnMenu.setOnClickListener(this);
    m_BtnShoppingCart.setOnClickListener(this);
    m_BtnSearch.setOnClickListener(this);

    //设置菜品ViewPager
    m_ViewPager = findViewById(R.id.vPager);
    // Whether a swipe moves to the next category follows the setting.
    m_ViewPager.setSwipeEnabled(CommonUtils.isSwipeNextCategoryEnabled());

    //set Dish list
    m_RecyclerView = findViewById(R.id.recyclerView);
    // Infinite-scroll mode hides and detaches the pager, then shows one sectioned RecyclerView
    // holding every category, with this activity as its click, add and scroll listener.
    if (m_IsInfiniteScroll) {
      m_ViewPager.setVisibility(View.INVISIBLE);
      m_DishListPagerAdapter = null;
      m_ViewPager.setAdapter(null);
      m_RecyclerView.setVisibility(View.VISIBLE);
      m_SectionedDishListAdapter = new SectionedDishListAdapter(this, this, this, m_CategoryList);
      m_RecyclerView.setAdapter(m_SectionedDishListAdapter);
      final int displayDishWidthMode = CommonUtils.getMenuDisplayMode();
      // Dish padding is 1% scaled by the device size scale; for a scale of 1.5 the ratio is 0.015.
      final float dishPaddingRatio = 0.01f * AppInfoManager.getSizeScale(this);
      // Reads the first category, so this branch needs at least one category; tags go on top only
      // when that category has tags and the tag position setting is 1.
      final boolean renderTagLayoutOnTop = m_CategoryList.get(0).hasTags() && categoryTagPos == 1;
      final DishListRecyclerViewHelper helper = new DishListRecyclerViewHelper(this, m_RecyclerView, realWidth, displayDishWidthMode, dishPaddingRatio, renderTagLayoutOnTop);
      helper.updateItemDecorator(m_SectionedDishListAdapter, true);
      // Scrolls to the start of the current category, or to the selected tag's first dish when
      // m_SelectedTagId is not -1.
      scrollTo(m_CurrentCategoryIdx, m_SelectedTagId);
    } else {
      m_RecyclerView.setVisibility(View.INVISIBLE);
      m_SectionedDishListAdapter = null;
      m_RecyclerView.setAdapter(m_SectionedDishListAdapter);
      m_ViewPager.setVisibility(View.VISIBLE);
      OverScrollDecoratorHelper.setUpOverScroll(m_ViewPager);
      // Removing before adding keeps exactly one page listener when initView runs again on the
      // same pager.
      m_ViewPager.removeOnPageChangeListener(this);
      m_ViewPager.addOnPageChangeListener(this);
      final int selectedTagId;
      // A tag chosen in the old pager adapter for the current category is carried into the new
      // adapter; on the first build there is no old adapter, so -1 is used and nothing is carried.
      if (m_DishListPagerAdapter != null) selectedTagId = m_DishListPagerAdapter.getSelectedTagId(m_CurrentCategoryIdx);
      else selectedTagId = -1;
      m_DishListPagerAdapter = new DishListPagerAdapter(this, realWidth, m_CategoryList);
      if (selectedTagId != -1) m_DishListPagerAdapter.setSelectedTagId(m_CurrentCategoryIdx, selectedTagId);
      m_ViewPager.setAdapter(m_DishListPagerAdapter);
      // In pager mode, tapping the category title scrolls the current page back to the top.
      m_TextViewCategoryName.setOnClickListener(v -> m_DishListPagerAdapter.scrollToTop(m_CurrentCategoryIdx));
    }

    changeSkin();
    updateOrderCount();

    m_BtnSearch.setVisibility(CommonUtils.isSearchItemEnabled() ? View.VISIBLE : View.GONE);
    findViewById(R.id.layout_shopping_cart).setVisibility(CommonUtils.isOrderFunctionEnabled() ? View.VISIBLE : View.GONE);

    //初次进入加载数据
    if (m_FirstCategoryIdx >= 0 && m_FirstCategoryIdx < m_CategoryCount) {
      // Runs 100 ms later, in pager mode only. If the pager already shows the target index,
      // onPageSelected will not fire, so the dishes are loaded directly; otherwise setCurrentItem
      // triggers onPageSelected, and the flag stops the horizontal list from being re-checked.
      m_Handler.postDelayed(() -> {
        if (!m_IsInfiniteScroll) {
          if (m_ViewPager.getCurrentItem() != m_CurrentCategoryIdx) {
            m_IsTriggerByAPI = true;
            m_ViewPager.setCurrentItem(m_CurrentCategoryIdx, false);
          } else loadDishData(m_CurrentCategoryIdx);
        }
      }, 100);

      //Tag
      final RelativeLayout vRoundCorner = findViewById(R.id.layout_tags_round_corner);
      final FrameLayout vTagContent = findViewById(R.id.layout_tags_content);
      // Tag position setting 1 puts the tag strip at the top; any other value puts it at the
      // bottom.
      final int tagsLayoutGravity = categoryTagPos == 1 ? Gravity.TOP : Gravity.BOTTOM;
      FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) m_LayoutTags.getLayoutParams();
      flParams.gravity = tagsLayoutGravity;
      m_LayoutTags.setLayoutParams(flParams);
      // Tag layout 2 centers the rounded tag container horizontally, layout 1 removes that rule (a
      // rule subject of 0 clears it), and layout 0 leaves the params untouched.
      if (categoryTagLayout != 0) {
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) vRoundCorner.getLayoutParams();
        if (categoryTagLayout == 2)
          rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        else rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        vRoundCorner.setLayoutParams(rlParams);
      }
      ViewGroup.LayoutParams tagContentParams = vTagContent.getLayoutParams();
      // Any non-zero tag layout lets the tag content wrap its width; layout 0 stretches it across
      // the parent.
      tagContentParams.width = categoryTagLayout != 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
      vTagContent.setLayoutParams(tagContentParams);

      // Inset fitting runs only for the first build after setContentView, like the vertical
      // list's.
      if (!m_IsViewInitialized) {
        UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
        UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 5);
        UIUtils.fitsWindowSize(m_LayoutTags, 8);
      }

      // A rebuild re-requests window insets so the freshly fitted views receive them.
      if (isReinitializeData) UIUtils.requestApplyInsets(m_RootView);
      didInitializeView();
    }
  }

  private void changeSkin() {
    //判断是背景视频还是背景图片
    if (!CommonUtils.isMenuBGVideoPlayable()) {
      // With no background video, the background image is stretched or center-cropped by setting;
      // otherwise a preview frame of the menu video is shown in the same image view at screen
      // size.
      if (CommonUtils.stretchBGImageEnabled()) m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
      else m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
      UIUtils.loadSkinImage(m_ImageViewBG, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
    } else
      UIUtils.loadVideoImage(m_ImageViewBG, ConstantsValue.VIDEO_MENU_PREVIEW_PATH, AppInfoManager.getInstance().getScreenWidth(), AppInfoManager.getInstance().getScreenHeight());

    // The skin images are loaded in a callback on the root view rather than inline; the title bar
    // image is skipped in dark mode unless image loading in dark mode is enabled.
    UIUtils.onViewReady(m_RootView, () -> {
      if (!CommonUtils.isDarkModeEnabled() || CommonUtils.isLoadImageInDarkMode())
        UIUtils.loadSkinImage(findViewById(R.id.navigation_bar), "local_title.png");
      UIUtils.loadSkinImage(m_BtnMenu, "local_btn_menu.png");
      UIUtils.loadSkinImage(findViewById(R.id.btn_shopping_cart), "local_btn_shopingcart_black.png");
      UIUtils.loadSkinImage(m_BtnSearch, "local_btn_search_black.png");
      UIUtils.loadSkinImage(m_TextViewOrderCount, "local_yidianxianshi.png");
    });

    // Both count views are hidden first, then only the one chosen by the badge-skin setting is
    // shown.
    m_ViewOrderCount = CommonUtils.defaultBadgeSkinVisible() ? m_BadgeViewOrderCount : m_TextViewOrderCount;
    m_BadgeViewOrderCount.setVisibility(View.GONE);
    m_TextViewOrderCount.setVisibility(View.GONE);
    m_ViewOrderCount.setVisibility(View.VISIBLE);
    m_BadgeViewOrderCount.setBadgeTextColor(UIUtils.getBadgeTextColor());
    m_BadgeViewOrderCount.setBadgeBgColor(UIUtils.getBadgeBGColor());
  }

  /**
   * Fills the horizontal radio group with one button per category, then, in a callback on the
   * container, pads the group using the measured widths, enables the buttons and checks the
   * current category. The buttons' ids equal their list positions, which the change listener uses
   * as category indexes.
   */
  private void initHorizontalCategoryView() {
    UIUtils.resetRadioGroup(m_RdoGroupCategory);
    UIUtils.onViewReady(m_LayoutHorizontalCategory, () -> {
      if (m_RdoGroupCategory.getChildAt(0) == null) return;
      final int childCount = m_RdoGroupCategory.getChildCount();
      // Left-aligned padding lets the last button scroll to the start position. Example: container
      // 1000 px, last button 120 px plus two 24 px margins = 168 px, start padding 40 px, so end
      // padding = 1000 - 168 - 40 = 792 px.
      if (m_HorizontalCategoryListLeftAligned) {
        int lastCategoryBtnWidth = m_RdoGroupCategory.getChildAt(childCount - 1).getWidth() + 2 * UIUtils.dp2px(this, CATEGORY_RADIO_BUTTON_MARGIN);
        int paddingStart = getResources().getDimensionPixelSize(R.dimen.left_aligned_radio_group_horizontal_padding);
        int paddingEnd = m_LayoutHorizontalCategory.getWidth() - lastCategoryBtnWidth - paddingStart;
        m_RdoGroupCategory.setPadding(paddingStart, 0, paddingEnd, 0);
      } else {
        // Centered padding lets the first and last buttons reach the container's middle; the 0.5
        // terms cancel. Example: container 1000 px, first button 150 px, margin 24 px gives 500 -
        // 75.5 - 24 + 0.5 = 401 px start padding.
        final int margin = UIUtils.dp2px(this, CATEGORY_RADIO_BUTTON_MARGIN);
        final float startOffset = m_LayoutHorizontalCategory.getWidth() * 0.5f - (m_RdoGroupCategory.getChildAt(0).getWidth() * 0.5f + 0.5f) - margin + 0.5f;
        final float endOffset = m_LayoutHorizontalCategory.getWidth() * 0.5f - (m_RdoGroupCategory.getChildAt(childCount - 1).getWidth() * 0.5f + 0.5f) - margin + 0.5f;
        m_RdoGroupCategory.setPadding((int) (startOffset), 0, (int) (endOffset), 0);
      }

      // addCategoryButton creates the buttons non-clickable; they become clickable only once the
      // padding has been set from the measured layout.
      for (int i = 0; i < m_RdoGroupCategory.getChildCount(); i++)
        m_RdoGroupCategory.getChildAt(i).setClickable(true);
      m_RdoGroupCategory.clearCheck();
      //1.为了解决第一次加载页面radio button不自动赋值的问题 加TAG
      //2.防止radioButton的选中与垂直列表选中滚动冲突的问题
      m_RdoGroupCategory.setTag(true);
      // With the group's tag set to true, the change listener clears the tag and returns, so this
      // check marks the button without navigating.
      m_RdoGroupCategory.check(m_CurrentCategoryIdx);
      // Bolds the current button and scrolls the strip to it.
      focusCategoryButton(m_RdoGroupCategory.getChildAt(m_CurrentCategoryIdx));
    });

    int iCount = 0;
    for (JDDD_Category temp : m_CategoryList) {
      addCategoryButton(temp.getDisplayName(), iCount);
      iCount++;
    }

    //3.RadioGroup选中时列表往响应的页面滑动，不点击菜品列表滑动
    m_RdoGroupCategory.setOnCheckedChangeListener((group, checkedId) -> {
      // A true tag means the check came from code; the listener consumes it once and returns
      // without navigating.
      if (group.getTag() != null && (boolean) group.getTag()) {
        group.setTag(false);
        return;
      }
      // Ignores -1 from clearCheck and a re-check of the current category; otherwise it sets the
      // flag and scrolls or pages to the category whose index equals the button id.
      if (checkedId != -1 && checkedId != m_CurrentCategoryIdx) {
        m_IsTriggerByAPI = true;
        if (m_IsInfiniteScroll) scrollTo(checkedId);
        else m_ViewPager.setCurrentItem(checkedId, false);
      }
    });
  }

  /**
   * Creates one transparent, text-only radio button with id equal to the category position, 20 sp
   * text, extra spaces removed from the name, and the checked and unchecked colors of the light or
   * dark selector.
   */
  private void addCategoryButton(String categoryName, int position) {
    final int margin = UIUtils.dp2px(this, CATEGORY_RADIO_BUTTON_MARGIN);
    final int padding = UIUtils.dp2px(this, 8);
    final int paddingV = UIUtils.dp2px(this, 4);
    RadioButton rdButton = new RadioButton(this);
    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
    params.setMargins(margin, 0, margin, 0);
    rdButton.setLayoutParams(params);
    rdButton.setText(StrUtils.removeStringExtraSpace(categoryName, true));
    rdButton.setId(position);
    rdButton.setTextSize(20);
    rdButton.setButtonDrawable(android.R.color.transparent);
    rdButton.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    rdButton.setGravity(Gravity.CENTER);
    rdButton.setPadding(padding, paddingV, padding, paddingV);
    // Stays non-clickable until initHorizontalCategoryView's layout callback enables it.
    rdButton.setClickable(false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) rdButton.setForeground(null);
    if(m_DarkModeEnabled) rdButton.setTextColor(getCategoryButtonColorStateList(AppCompatResources.getColorStateList(this, R.color.btn_category_dark_color_selector)));
    else rdButton.setTextColor(getCategoryButtonColorStateList(AppCompatResources.getColorStateList(this, R.color.btn_category_color_selector)));
    m_RdoGroupCategory.addView(rdButton);
  }

  /**
   * Builds a two-state list from the selector's checked and unchecked colors, falling back to
   * black when a state has no color; when category names use the theme color, that color replaces
   * the checked color. Any other states of the source list are dropped.
   */
  private ColorStateList getCategoryButtonColorStateList(android.content.res.ColorStateList colorStateList) {
    final int checkedColor;
    if(m_CategoryNamesUseThemeColor) checkedColor = m_ThemeColor;
    else checkedColor = colorStateList.getColorForState(new int[]{android.R.attr.state_checked}, Color.BLACK);
    final int uncheckedColor = colorStateList.getColorForState(new int[]{-android.R.attr.state_checked}, Color.BLACK);
    final ColorStateList newColorList = new ColorStateList(new int[][] {{android.R.attr.state_checked}, {-android.R.attr.state_checked}}, new int[] {checkedColor, uncheckedColor});
    return newColorList;
  }

  /**
   * Makes the given button bold and every other one normal; a null argument leaves all buttons
   * normal. Then the category strip scrolls to the view, aligned to the start when the list is
   * left-aligned.
   */
  public void focusCategoryButton(View v) {
    for (int i = 0; i < m_RdoGroupCategory.getChildCount(); i++) {
      RadioButton button = (RadioButton) m_RdoGroupCategory.getChildAt(i);
      if (button == v) button.setTypeface(null, Typeface.BOLD);
      else button.setTypeface(null, Typeface.NORMAL);
    }
    UIUtils.focusOnView(m_ScrollViewCategory, v, m_HorizontalCategoryListLeftAligned);
  }

  /**
   * Click handling is throttled by UIUtils.allowClick. The cart button requires an SD card; the
   * cart and search screens open with CODE_DISH_LIST so that their results come back through
   * onActivityResultCallback.
   */
  @Override public void onClick(View v) {
    if(!UIUtils.allowClick())
      return;
    if (v.getId() == R.id.btn_back) onBackPressed();
    else if (v.getId() == R.id.btn_shopping_cart) {
      if (!CommonUtils.hasSDCard()) {
        UIUtils.showToast(this, R.string.no_sdcard);
        return;
      }
      final Intent intent = new Intent();
      intent.setClass(this, ShoppingCartActivity.class);
      startActivityForResult(intent, ConstantsValue.CODE_DISH_LIST, this);
      this.overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    } else if (v.getId() == R.id.btn_dish_search) {
      final Intent intent = new Intent(this, DishSearchActivity.class);
      startActivityForResult(intent, ConstantsValue.CODE_DISH_LIST, this);
      this.overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }
  }

  /**
   * Sets up display mode 0: a full-screen pop-up listing the categories, opened by the pull-down
   * button and closed by its dismiss button. The PopupWindow is created only on the first call and
   * reused afterwards.
   */
  private void initPullDownMenuPop() {
    ViewGroup vRoot = findViewById(R.id.layout_dish_list);
    final View vPopView = LayoutInflater.from(this).inflate(R.layout.popup_pull_down_menu, vRoot, false);
    ((ListView) vPopView.findViewById(R.id.menu_lv)).setAdapter(new PopUpCategoryListAdapter());
    final Button btn = findViewById(R.id.btn_pull_down_menu);
    btn.setOnClickListener(v -> PopupWindowManager.showAtLocation(m_DropDownMenu, m_RootView, Gravity.CENTER, 0, 0));
    btn.setVisibility(View.VISIBLE);

    final Button btn_dismiss = vPopView.findViewById(R.id.btn_dismiss);
    btn_dismiss.setOnClickListener(v -> PopupWindowManager.dismiss(m_DropDownMenu));

    if (m_DropDownMenu == null) m_DropDownMenu = new PopupWindow(vPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    m_DropDownMenu.setAnimationStyle(R.style.PopupWindowAnimStyleFadeIn);
    m_DropDownMenu.setFocusable(true);
  }

  /**
   * 刷新tag的顯示，左側產品列表滾動後選中的類別跟著刷新
   */
  @Override public void onScrollTo(int firstVisibleItem, int categoryPosition) {
    // Called as the sectioned list scrolls, with a category index and a tag id. A new category
    // updates both fields and posts a full refresh; loadDishData gets false so it does not scroll
    // the list back, and the refresh ends by hiding the loading bar.
    if (firstVisibleItem != m_CurrentCategoryIdx) {
      m_CurrentCategoryIdx = firstVisibleItem;
      m_SelectedTagId = categoryPosition;
      // The posted block reads m_CurrentCategoryIdx when it runs, so a later scroll before it runs
      // is what it loads.
      m_Handler.post(() -> {
        loadDishData(m_CurrentCategoryIdx, false);
        updateCategoryListAdapter();
        updateHorizontalCategoryList();
        focusTagButton(categoryPosition);
        hideLoadingBar();
      });
    } else if (categoryPosition != m_SelectedTagId) {
      // Within the same category only the tag highlight changes, and only for categories that have
      // tags.
      if (m_CategoryList.get(firstVisibleItem).getTagList().isEmpty()) return;
      m_SelectedTagId = categoryPosition;
      refreshAllTagSelectedState();
      focusTagButton(categoryPosition);
    }
  }

  /**
   * Looks for the tag button whose view tag equals tagId and scrolls the tag strip to it; when
   * none matches nothing happens.
   */
  private void focusTagButton(int tagId) {
    CategoryTagButtonView targetView = null;
    for (int i = 0; i < m_LayoutTagButton.getChildCount(); i++) {
      final CategoryTagButtonView v = (CategoryTagButtonView) m_LayoutTagButton.getChildAt(i);
      if ((int) v.getTag() == tagId) {
        targetView = v;
        break;
      }
    }

    if (targetView != null) UIUtils.focusOnView(m_ScrollViewTags, targetView, false);
  }

  /**
   * Page scrolling is not tracked; only onPageSelected acts on page changes.
   */
  @Override public void onPageScrolled(int arg0, float arg1, int arg2) {
  }

  @Override public void onPageScrollStateChanged(int state) {
  }

  /**
   * The pager-mode path after a page change: store the index, load the category's tags and dishes,
   * then refresh both category navigators.
   */
  @Override public void onPageSelected(int position) {
    m_CurrentCategoryIdx = position;
    loadDishData(position);
    updateCategoryListAdapter();
    updateHorizontalCategoryList();
  }

  /**
   * Refreshes every order-count badge with the new total, redraws only the changed dish in
   * whichever list is active, and plays a scale-up on the cart button.
   */
  @Override public void onAddDish(int dishId, int orderDishCount) {
    updateOrderCount(orderDishCount);
    if (m_IsInfiniteScroll) m_SectionedDishListAdapter.notifyDishUpdated(dishId);
    else m_DishListPagerAdapter.notifyDataSetChanged(m_CurrentCategoryIdx, dishId);
    UIUtils.playScaleUpAnim(m_BtnShoppingCart);
  }

  /**
   * Updates the counts first, then flies a snapshot of the tapped view from its window position to
   * the cart; the snapshot is cached under key.
   */
  @Override public void onAddDishWithAnim(int dishId, int orderDishCount, View v, String key) {
    // animation
    onAddDish(dishId, orderDishCount);
    // 临时图片实现动画效果
    int[] start_location = new int[2];
    // The window position is taken before the view's drawing cache is built and is the animation's
    // starting point.
    v.getLocationInWindow(start_location);
    v.setDrawingCacheEnabled(true);
    v.buildDrawingCache();//启用DrawingCache并创建位图
    // Running out of memory while snapshotting only logs the error; the counts were already
    // updated, so just the animation is lost.
    try {
      if (v.getDrawingCache(true) != null) {
        m_AnimImageView.setImageBitmap(loadBitmap(key, v));
        playAddItemAnim(m_AnimImageView, start_location);
      }
    } catch (OutOfMemoryError e) {
      ErrorLogManager.logSystemError(e.getMessage());
      Log.e("OutOfMemoryError", e.getMessage());
    }
  }

  //加载菜品列表数据
  private void loadDishData(int position) {
    loadDishData(position, true);
  }

  //加载菜品列表数据
  private void loadDishData(int position, boolean notifyTagChange) {
    // Returns without showing the loading bar when the index has no category. Otherwise it sets
    // the title, rebuilds the tag strip and, in pager mode, makes sure the category's dishes are
    // in m_DishMap before m_Handler fills the page. notifyTagChange false keeps the chosen tag
    // from being passed to updateSelectedTagId.
    JDDD_Category category = SafeListUtils.get(m_CategoryList, position);
    if (category == null) return;
    // Disables user interaction; it is re-enabled by hideLoadingBar in updateDishListAdapter(int)
    // or in onScrollTo's posted block.
    showLoadingBar();
    m_TextViewCategoryName.setText(StrUtils.removeStringExtraSpace(category.getDisplayName(), true));
    if(m_CategoryNamesUseThemeColor) m_TextViewCategoryName.setTextColor(m_ThemeColor);
    else m_TextViewCategoryName.setTextColor(getResources().getColor(CommonUtils.isDarkModeEnabled() ? android.R.color.primary_text_dark : android.R.color.primary_text_light));

    // The tag strip is rebuilt from scratch for each category, and m_SelectedTagId is reset to -1
    // so the comparison below sees a change.
    m_LayoutTagButton.removeAllViews();
    m_CategoryTagButtonViews.clear();
    m_SelectedTagId = -1;
    final List<RO_Tag> tagList = category.getTagList();
    // A category without tags hides the strip and, when notifying, selects Integer.MAX_VALUE,
    // which shows the whole category.
    if (tagList.isEmpty()) {
      m_LayoutTags.setVisibility(View.INVISIBLE);
      if (notifyTagChange) updateSelectedTagId(Integer.MAX_VALUE);
    } else {
      m_LayoutTags.setVisibility(View.VISIBLE);
      // Defaults to "All" (Integer.MAX_VALUE) when that button is enabled in pager mode; infinite
      // scroll never gets an "All" button and defaults to the category's first tag id instead.
      int selectedTagId = Integer.MAX_VALUE;
      final boolean hasAll = CommonUtils.isTagAllDisplayed();
      if (hasAll && !m_IsInfiniteScroll) addTagButton(getResources().getString(R.string.all), Integer.MAX_VALUE);
      else selectedTagId = category.getFistTagId();

      for (RO_Tag tag : tagList) addTagButton(tag.getName(), tag.getTagId());
      // An "others" button with id 0 is added when some dishes in the category carry no tag.
      if (!category.isAllDishesTagged()) addTagButton(getResources().getString(R.string.button_others), 0);

      // In pager mode the adapter's stored tag for this category wins over the default. Example:
      // tags 5 and 7, "All" enabled, stored -1, so buttons All, 5, 7 are shown and
      // Integer.MAX_VALUE is selected.
      final int persistSelectedTag = m_IsInfiniteScroll ? m_SelectedTagId : m_DishListPagerAdapter.getSelectedTagId(m_CurrentCategoryIdx);
      if (persistSelectedTag != -1) selectedTagId = persistSelectedTag;
      // Since m_SelectedTagId is -1 here, this runs for any selected id other than -1,
      // highlighting the button and filtering the page.
      if (m_SelectedTagId != selectedTagId) {
        m_SelectedTagId = selectedTagId;
        refreshAllTagSelectedState();
        updateDishListAdapter(position, selectedTagId);
      }
      if (notifyTagChange) updateSelectedTagId(m_SelectedTagId);
      updateTagOrderCount();
    }
    // Infinite-scroll mode shows every category in one adapter, so there is no per-category dish
    // load.
    if (m_IsInfiniteScroll) return;
    // Cached dishes skip the query and go straight to m_Handler.
    if (m_DishMap.get(position) != null) {
      m_Handler.sendMessage(m_Handler.obtainMessage(position));
      return;
    }
    // The dish query runs off the UI thread. Its result is put into m_DishMap on the main looper,
    // then m_Handler gets the category index as msg.what there too.
    new Thread(() -> {
      // The query uses the category's id, while m_DishMap and the message use the list index.
      final int categoryId = category.getId();
      final List<JDDD_Dish> dishes = m_DishInfoManager.getAvailableDishList(categoryId);
      m_Handler.post(() -> m_DishMap.put(position, dishes));
      m_Handler.sendMessage(m_Handler.obtainMessage(position));
    }).start();
  }

  /**
   * Inflates one tag button whose view tag is tagId, styled for light or dark mode. Tapping a
   * different tag highlights it, passes it to updateSelectedTagId, filters the page, and after
   * layout scrolls the tag strip so the tapped button is fully visible.
   */
  private void addTagButton(String s, int tagId) {
    final CategoryTagButtonView v = (CategoryTagButtonView) LayoutInflater.from(this).inflate(R.layout.layout_category_tag_button, m_LayoutTagButton, false);
    v.setTag(tagId);
    v.setText(s);
    v.setBadgeTextColor(AppInfoManager.getInstance().getBadgeTextColor());
    v.setBadgeBgColor(AppInfoManager.getInstance().getBadgeBGColor());
    v.setTextColor(m_DarkModeEnabled ? AppCompatResources.getColorStateList(this, R.color.btn_tag_dark_color_selector) : AppCompatResources.getColorStateList(this, R.color.btn_tag_color_selector));
    if (m_DarkModeEnabled) v.setBackgroundResource(R.drawable.btn_tag_dark_selector);
    else v.setBackgroundResource(R.drawable.btn_tag_selector);
    v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    v.setOnClickListener(v1 -> {
      final int tag = (int) v.getTag();
      // A tap on the already selected tag, or on a button with id -1, changes nothing.
      if (m_SelectedTagId != tag && tag != -1) {
        m_SelectedTagId = tag;
        refreshAllTagSelectedState();
        updateSelectedTagId(tag);
        updateDishListAdapter(m_CurrentCategoryIdx, m_SelectedTagId);
        m_ScrollViewTags.post(() -> {
          final Rect rect = new Rect();
          v.getHitRect(rect);
          m_ScrollViewTags.requestChildRectangleOnScreen(m_LayoutTagButton, rect, true);
        });
      }
    });
    m_LayoutTagButton.addView(v);
    m_CategoryTagButtonViews.add(v);
  }

  /**
   * Checks the button whose id equals m_SelectedTagId and unchecks all others.
   */
  private void refreshAllTagSelectedState() {
    for (CategoryTagButtonView v : m_CategoryTagButtonViews) v.setChecked(((int) v.getTag()) == m_SelectedTagId);
  }

  /**
   * Target of m_Handler's messages. The dish list is read from m_DishMap on the main thread, and
   * the page fill and loading-bar hide run in a later main-thread pass; in infinite-scroll mode
   * only the loading bar is hidden.
   */
  private void updateDishListAdapter(int index) {
    List<JDDD_Dish> dishes = getDishList(index);
    new Thread(() -> runOnUiThread(() -> {
      if (!m_IsInfiniteScroll) m_DishListPagerAdapter.initDishListAdapter(this, this, index, dishes);
      hideLoadingBar();
    })).start();
  }

  /**
   * Refilters a pager page by tag; infinite-scroll mode has no per-page adapter, so it does
   * nothing there.
   */
  private void updateDishListAdapter(int index, int tagId) {
    if (!m_IsInfiniteScroll) {
      List<JDDD_Dish> dishes = getDishList(index);
      m_DishListPagerAdapter.updateDishListAdapter(index, dishes, tagId);
    }
  }

  /**
   * Returns an empty list rather than null for a category that has not been loaded.
   */
  private List<JDDD_Dish> getDishList(int index) {
    List<JDDD_Dish> list = m_DishMap.get(index);
    if (list == null) list = new ArrayList<>();
    return list;
  }

  /**
   * Rows without an image view are skipped. The image path is the item resource directory plus the
   * file name, requested at the view's current size with a placeholder drawable.
   */
  private void loadImage(ImageView iv, String imgFName) {
    if (iv == null) return;
    m_LruCacheManager.applyForNewCache(LruCacheManager.CACHE_DISH_TYPE_MENU_PIC, this).loadImage(iv, EasyOrder.getInstance().getItemRscDir() + imgFName, iv.getWidth(), iv.getHeight(), R.drawable.no_dish_image_s, false);
  }

  /**
   * Pending m_Handler posts and dish-load messages are removed so none of them touch the views or
   * adapters after the activity is destroyed.
   */
  @Override protected void onDestroy() {
    LocalBroadcastManager.getInstance(EasyOrder.getInstance()).unregisterReceiver(m_Receiver);
    m_RootView.setBackgroundResource(0);
    m_ImageViewBG.setImageBitmap(null);
    m_LruCacheManager.releaseCache(LruCacheManager.CACHE_DISH_TYPE_MENU_PIC, this);
    m_LruCacheManager.releaseCache(LruCacheManager.CACHE_DISH_MENU_SMALL_PIC, this);
    m_Handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  /**
   * When the main page is skipped, back toggles the left panel instead of leaving. Otherwise
   * leaving requires an SD card and returns CODE_DISH_LIST to the caller.
   */
  @Override public void onBackPressed() {
    if(CommonUtils.isSkipMainPage()){
      showLeftPanel();
      return;
    }

    if (!CommonUtils.hasSDCard()) {
      UIUtils.showToast(this, R.string.no_sdcard);
      return;
    }

    setResult(ConstantsValue.CODE_DISH_LIST);
    finish();
    overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
  }

  //从View生成动画用的位图并缓存
  public Bitmap loadBitmap(final String key, final View view) {
    // 先查缓存
    Bitmap temp;
    // A cached snapshot is reused only while its soft reference still holds a bitmap; an emptied
    // reference is removed and the view is captured again at a 0.666666667 scale.
    SoftReference<Bitmap> bitmap;
    if (m_AnimImageCache.containsKey(key)) {
      bitmap = m_AnimImageCache.get(key);
      if (bitmap != null && bitmap.get() != null) return bitmap.get();
      else m_AnimImageCache.remove(key);
    }
    temp = ImageUtils.getBitmapFromView(view, 0.666666667f);

    // A failed capture returns null and is not cached.
    if (temp != null) m_AnimImageCache.put(key, new SoftReference<>(temp));
    return temp;
  }

  /**
   * 創建動畫層
   */
  private ViewGroup createAnimLayout() {
    // The layer spans the whole window because it is added to the decor view, so window
    // coordinates from getLocationInWindow can serve directly as margins inside it.
    ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
    LinearLayout animLayout = new LinearLayout(this);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    animLayout.setLayoutParams(lp);
    animLayout.setBackgroundResource(android.R.color.transparent);
    rootView.addView(animLayout);
    return animLayout;
  }

  /**
   * 把動畫效果放在動畫layout中
   */
  private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
    // Positions the view with left and top margins equal to its window coordinates.
    int x = location[0], y = location[1];
    vg.addView(view);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.leftMargin = x;
    lp.topMargin = y;
    view.setLayoutParams(lp);
    return view;
  }

  /** 播放动画效果 */
  private void playAddItemAnim(View anim_view, int[] start_location) {
    // The snapshot shrinks from 1.3x to 0.1x around a point 10% into itself over 600 ms. The move
    // starts after 100 ms and lasts 500 ms, so both parts end together at 600 ms.
    Animation mScaleAnimation = new ScaleAnimation(1.3F, 0.1F, 1.3F, 0.1F, ScaleAnimation.RELATIVE_TO_SELF, 0.1F, ScaleAnimation.RELATIVE_TO_SELF, 0.1F);
    mScaleAnimation.setDuration(600);//动画时间
    mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    mScaleAnimation.setFillAfter(true);

    //在移动前需要从原父布局移除
    ViewGroup parent = (ViewGroup) anim_view.getParent();
    // A view can have only one parent, so the image view is detached from wherever it was before
    // joining the animation layer.
    if (null != parent) parent.removeView(anim_view);

    //view层添加
    View view = addViewToAnimLayout(anim_mask_layout, anim_view, start_location);

    //获取购物车按钮的位置
    final int[] radioGroupLoc = new int[2];
    m_BtnShoppingCart.getLocationInWindow(radioGroupLoc);

    // The offset runs from the tapped view to the cart button. Example: start (400, 500) and cart
    // (1200, 40) give a move of 800 px right and 460 px up.
    int d_x = radioGroupLoc[0] - start_location[0];
    int d_y = radioGroupLoc[1] - start_location[1];

    Animation mTranslateAnimation = new TranslateAnimation(0, d_x, 0, d_y);
    mTranslateAnimation.setDuration(500);//动画时间
    mTranslateAnimation.setStartOffset(100);
    mTranslateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    AnimationSet animationSet = new AnimationSet(false);// false：使用动画的插值器
    // With fill-after off, the view returns to its resting state when the set ends.
    animationSet.setFillAfter(false);
    animationSet.addAnimation(mScaleAnimation);
    animationSet.addAnimation(mTranslateAnimation);
    view.startAnimation(animationSet);

    //动画效果回调
    mTranslateAnimation.setAnimationListener(new SimpleAnimationListener() {
      @Override public void onAnimationEnd(Animation animation) {

        // The listener on the move clears the image at its end, so the returned view shows
        // nothing.
        m_AnimImageView.setImageBitmap(null);
      }
    });
  }

  //更新TagSelectedID
  private void updateSelectedTagId(int tagId) {
    // In infinite-scroll mode the list scrolls to the category header for Integer.MAX_VALUE or to
    // the tag's first dish otherwise, offset by the top padding; in pager mode the tag is stored
    // in the pager adapter for the current category.
    m_SelectedTagId = tagId;
    if (m_IsInfiniteScroll) {
      final int position = tagId == Integer.MAX_VALUE ? m_SectionedDishListAdapter.getPosition(m_CurrentCategoryIdx) : m_SectionedDishListAdapter.getPosition(m_CurrentCategoryIdx, tagId);
      final GridLayoutManager layoutManager = (GridLayoutManager) m_RecyclerView.getLayoutManager();
      if (layoutManager != null) layoutManager.scrollToPositionWithOffset(position, -m_RecyclerView.getPaddingTop());
    } else m_DishListPagerAdapter.setSelectedTagId(m_CurrentCategoryIdx, m_SelectedTagId);
  }

  /**
   * Each call blocks user input until hideLoadingBar runs.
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
   * Toggles the left panel: a second tap dismisses it, and taps during its animation are ignored.
   * The panel is added over the root view with its menu padded like the top bar, and its buttons
   * lead to settings, history, the hot-sale board and menu selection.
   */
  private void showLeftPanel() {
    if(m_IsLeftPanelPlayingAnim) return;
    if (m_LeftPanelPopupView != null) {
      dismissLeftPanel(null);
      return;
    }

    @SuppressLint("InflateParams") final View popupView = View.inflate(this, R.layout.popup_left_panel, null);
    m_LeftPanelPopupView = popupView;
    final View menuButton = popupView.findViewById(R.id.btn_menu);
    UIUtils.loadSkinImage(menuButton, "local_btn_menu.png");
    final View badgeView = popupView.findViewById(R.id.tv_unread_num);
    UIUtils.loadSkinImage(badgeView, "local_yidianxianshi.png");

    final View vMenuLayout = popupView.findViewById(R.id.layout_menu);
    final View topBar = findViewById(R.id.navigation_bar);
    // The top bar's left and top padding is copied so the panel's menu button lines up with the
    // top bar's menu button.
    vMenuLayout.setPadding(topBar.getPaddingLeft(), topBar.getPaddingTop(), popupView.getPaddingRight(), popupView.getPaddingBottom());

    final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    m_RootView.addView(popupView, params);

    vMenuLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_left_in));
    final Animation bgAnim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in_fast);
    bgAnim.setAnimationListener(new SimpleAnimationListener() {
      @Override public void onAnimationEnd(Animation animation) {
        m_IsLeftPanelPlayingAnim = false;
      }
    });
    // Set before the fade starts and cleared in its end listener, which blocks further toggles
    // while it plays.
    m_IsLeftPanelPlayingAnim = true;
    popupView.startAnimation(bgAnim);
    // Tapping the panel's background or its menu button closes the panel.
    popupView.setOnClickListener(v -> {
      if(!UIUtils.allowClick())
        return;
      dismissLeftPanel(null);
    });

    popupView.findViewById(R.id.btn_menu).setOnClickListener(v -> {
      if(!UIUtils.allowClick())
        return;
      dismissLeftPanel(null);
    });

    popupView.findViewById(R.id.btn_settings).setOnClickListener(v -> {
      if(!UIUtils.allowClick())
        return;
      // After the password check the panel closes with its animation and only then opens settings.
      EasyOrder.getInstance().checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_SETTING, () -> dismissLeftPanel(this::toSettingActivity));
    });

    popupView.findViewById(R.id.btn_history).setOnClickListener(v -> {
      if(!UIUtils.allowClick())
        return;
      // History opens after the password check without closing the panel first.
      EasyOrder.getInstance().checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_HISTORY, this::toHistoryActivity);
    });

    Button btnHotSale = popupView.findViewById(R.id.btn_hot_sale);
    btnHotSale.setOnClickListener(v -> {
      if(!UIUtils.allowClick())
        return;
      toHotSaleActivity();
    });

    Button btnSelectMenu = popupView.findViewById(R.id.btn_select_menu);
    btnSelectMenu.setOnClickListener(v -> {
      if(!UIUtils.allowClick())
        return;
      EasyOrder.getInstance().checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_SELECT_MENU, this::showSelectMenuDialog);
    });

    // The hot-sale button shows only when the leaderboard is enabled, and the menu-select button
    // only when a saved menu exists.
    btnHotSale.setVisibility(CommonUtils.isHotSaleLeaderboardEnabled() ? View.VISIBLE : View.GONE);
    btnSelectMenu.setVisibility(AppInfoManager.getInstance().hasSavedMenu() ? View.VISIBLE : View.GONE);
    final TextView tvUnreadMsg = popupView.findViewById(R.id.tv_unread_num);
    // The unread badge is hidden for a count of zero.
    int unreadCount = OrderManager.countUnreadOrder();
    tvUnreadMsg.setVisibility(unreadCount == 0 ? View.INVISIBLE : View.VISIBLE);
    tvUnreadMsg.setText(String.valueOf(unreadCount));

  }

  private void dismissLeftPanel(Runnable onDismissed){
    dismissLeftPanel(onDismissed, true);
  }
  /**
   * Does nothing when no panel is shown. Without animation the panel is removed at once; with
   * animation the menu slides out and the background fades, and removal and onDismissed wait for
   * the fade to end.
   */
  private void dismissLeftPanel(Runnable onDismissed, boolean animated){
    if(m_LeftPanelPopupView == null) return;
    if(!animated){
      didDismissLeftPanel(onDismissed);
      return;
    }
    m_LeftPanelPopupView.findViewById(R.id.layout_menu).startAnimation(AnimationUtils.loadAnimation(DishListActivity.this, R.anim.anim_right_out));
    final Animation bgAnim = AnimationUtils.loadAnimation(DishListActivity.this, R.anim.anim_fade_out_fast);
    bgAnim.setAnimationListener(new SimpleAnimationListener() {
      @Override public void onAnimationEnd(Animation animation) {
        didDismissLeftPanel(onDismissed);
      }
    });
    // Taps are ignored until didDismissLeftPanel clears the flag.
    m_IsLeftPanelPlayingAnim = true;
    m_LeftPanelPopupView.startAnimation(bgAnim);
  }

  /**
   * Removes the panel and clears the field before onDismissed runs, so the callback sees no open
   * panel.
   */
  private void didDismissLeftPanel(Runnable onDismissed){
    m_RootView.removeView(m_LeftPanelPopupView);
    m_LeftPanelPopupView = null;
    if(onDismissed != null) onDismissed.run();
    m_IsLeftPanelPlayingAnim = false;
  }

  /**
   * Opened with CODE_DISH_LIST; a return with CODE_FROM_SETTING makes onActivityResultCallback
   * rebuild the screen.
   */
  private void toSettingActivity() {
    final Intent intent = new Intent(this, SettingActivity.class);
    startActivityForResult(intent, ConstantsValue.CODE_DISH_LIST, this);
    this.overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
  }

  private void toHotSaleActivity() {
    final Intent intent = new Intent(this, HotSaleLeaderboardActivity.class);
    startActivityForResult(intent, ConstantsValue.CODE_DISH_LIST, this);
    this.overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
  }

  private void toHistoryActivity() {
    final Intent intent = new Intent(this, HistoryOrderActivity.class);
    startActivityForResult(intent, ConstantsValue.CODE_DISH_LIST, this);
    this.overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
  }

  /**
   * The no-argument form, used from the left panel, opens a cancelable dialog.
   */
  private void showSelectMenuDialog() {
    showSelectMenuDialog(true);
  }
  private void showSelectMenuDialog(boolean cancelable) {
    EasyOrder.getInstance().showSelectMenuDialog(() -> {
      // After a menu is chosen the panel is removed without animation, since reload replaces the
      // view tree, and the video is rebuilt because reload's free released it.
      dismissLeftPanel(null, false);
      reload(true);
      initVideoView();
    }, cancelable);
  }

  /**
   * Scrolls the sectioned list to a category header, or to a tag's first dish when the tag id is
   * not -1, keeping the item below the top padding.
   */
  private void scrollTo(int topCategoryIdx, int positionWithinCategory) {
    int position = positionWithinCategory == -1 ? m_SectionedDishListAdapter.getPosition(topCategoryIdx) : m_SectionedDishListAdapter.getPosition(topCategoryIdx, positionWithinCategory);
    // Setting -1 makes the next onScrollTo see a category change even when it lands on the same
    // category, so the tags and navigators are rebuilt.
    m_CurrentCategoryIdx = -1;
    final GridLayoutManager layoutManager = (GridLayoutManager) m_RecyclerView.getLayoutManager();
    if (layoutManager != null) layoutManager.scrollToPositionWithOffset(position, -m_RecyclerView.getPaddingTop());
  }

  /**
   * Scrolls to the category header.
   */
  private void scrollTo(int topCategoryIdx) {
    scrollTo(topCategoryIdx, -1);
  }

  /**
   * Redraws the vertical list highlight, then 100 ms later places the current row with its top at
   * half the list height minus the first visible row's height. Example: a 800 px list with 100 px
   * rows puts the row's top at 300 px.
   */
  private void updateCategoryListAdapter() {
    if (m_CategoryListAdapter != null) {
      m_CategoryListAdapter.notifyDataSetChanged();
      m_CategoryListView.postDelayed(() -> {
        final int half = m_CategoryListView.getHeight() / 2;
        final int firstItemHeight = m_CategoryListView.getChildAt(0).getHeight();
        m_CategoryListView.setSelectionFromTop(m_CurrentCategoryIdx, half - firstItemHeight);
      }, 100);
    }
  }

  private void updateHorizontalCategoryList() {
    if (m_LayoutHorizontalCategory.getVisibility() == View.VISIBLE) {
      // Navigation that came from the group or from code clears the flag; any other change
      // re-checks the group with a true tag so the listener does not navigate back.
      if (m_IsTriggerByAPI) m_IsTriggerByAPI = false;
      else {
        m_RdoGroupCategory.setTag(true);
          m_RdoGroupCategory.check(m_CurrentCategoryIdx);
      }

      // Runs in both cases, bolding the current button and scrolling the strip to it.
      focusCategoryButton(m_RdoGroupCategory.getChildAt(m_CurrentCategoryIdx));
    }
  }

  /**
   * Rebuilds the views with the existing content view and data; initData and setContentView do not
   * run here.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    initView(true);
  }

  /**
   * Rows of the pop-up category list in display mode 0. Each row is fully rebound on every
   * getView, and a tap closes the pop-up before paging or scrolling to that category.
   */
  public class PopUpCategoryListAdapter extends BaseAdapter {
    @Override public int getCount() {
      // An empty or null category list shows no rows.
      if (m_CategoryList == null || m_CategoryList.isEmpty()) return 0;
      return m_CategoryList.size();
    }

    @Override public Object getItem(int position) {
      return null;
    }

    @Override public long getItemId(int position) {
      return 0;
    }

    /**
     * Null observers are ignored rather than passed to the base class.
     */
    @Override public void unregisterDataSetObserver(DataSetObserver observer) {
      if (observer != null) super.unregisterDataSetObserver(observer);
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
      final ViewHolder holder;
      View vBtnContainer;
      if (convertView == null) {
        holder = new ViewHolder();
        if (m_CategoryImageVisible) {
          if (m_CategoryImageCircular) vBtnContainer = LayoutInflater.from(DishListActivity.this).inflate(R.layout.lv_item_category_list_circle_image, parent, false);
          else vBtnContainer = LayoutInflater.from(DishListActivity.this).inflate(R.layout.lv_item_category_list_round_image, parent, false);
          holder.btnCategory = (Button) vBtnContainer.findViewById(R.id.btn_category_title);
          holder.viewBackground = vBtnContainer.findViewById(R.id.layout_background);
          holder.ivCategory = (ImageView) vBtnContainer.findViewById(R.id.iv_category);
          holder.badgeView = (BadgeView) vBtnContainer.findViewById(R.id.badgeView_dishes_count);
        } else {
          vBtnContainer = LayoutInflater.from(DishListActivity.this).inflate(R.layout.popup_lv_item_category_list, parent, false);
          holder.btnCategory = (Button) vBtnContainer.findViewById(R.id.btn_category_title);
          // The text-only layout has no separate background view, so the button stands in as the
          // background.
          holder.viewBackground = holder.btnCategory;
          holder.ivCategory = null;
          holder.badgeView = (BadgeView) vBtnContainer.findViewById(R.id.badgeView_dishes_count);
        }
        vBtnContainer.setTag(holder);
      } else {
        vBtnContainer = convertView;
        holder = (ViewHolder) vBtnContainer.getTag();
      }

      final JDDD_Category category = m_CategoryList.get(position);
      String categoryName = category.getDisplayName();
      holder.btnCategory.setText(categoryName);
      holder.btnCategory.setOnClickListener(v -> {
        PopupWindowManager.dismiss(m_DropDownMenu);
        if (m_IsInfiniteScroll) scrollTo(position);
        else m_ViewPager.setCurrentItem(position, false);
      });

      final String imgFName = category.getImageName();
      loadImage(holder.ivCategory, imgFName);

      // The badge is hidden unless category badges are enabled, then shows that category's count
      // of cart dishes.
      holder.badgeView.setVisibility(View.INVISIBLE);
      if (m_CategoryBadgeVisible) {
        final int orderDishCount = ShoppingCartManager.getInstance().getOrderDishesCount(category.getId());
        holder.badgeView.setBadgeNumber(orderDishCount);
        holder.badgeView.setVisibility(View.VISIBLE);
      }

      return vBtnContainer;
    }

    class ViewHolder {
      Button btnCategory;
      ImageView ivCategory;
      BadgeView badgeView;
      View viewBackground;
    }
  }

  /**
   * Rows of the vertical category list in display mode 2. Text, click target, image and badge
   * colors are rebound only when the recycled row held a different category id; the badge count
   * and the selected or unselected colors are set on every call.
   */
  public class LeftCategoryListAdapter extends BaseAdapter {
    @Override public int getCount() {
      if (m_CategoryList == null || m_CategoryList.isEmpty()) return 0;
      return m_CategoryList.size();
    }

    @Override public Object getItem(int position) {
      return null;
    }

    @Override public long getItemId(int position) {
      return 0;
    }

    @Override public void unregisterDataSetObserver(DataSetObserver observer) {
      if (observer != null) super.unregisterDataSetObserver(observer);
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      View vBtnContainer;
      if (convertView == null) {
        holder = new ViewHolder();
        if (m_CategoryImageVisible) {
          if (m_CategoryImageCircular) vBtnContainer = LayoutInflater.from(DishListActivity.this).inflate(R.layout.lv_item_category_list_circle_image, parent, false);
          else vBtnContainer = LayoutInflater.from(DishListActivity.this).inflate(R.layout.lv_item_category_list_round_image, parent, false);
          holder.btnCategory = (Button) vBtnContainer.findViewById(R.id.btn_category_title);
          holder.viewBackground = vBtnContainer.findViewById(R.id.layout_background);
          holder.ivCategory = (ImageView) vBtnContainer.findViewById(R.id.iv_category);
          holder.badgeView = (BadgeView) vBtnContainer.findViewById(R.id.badgeView_dishes_count);
        } else {
          vBtnContainer = LayoutInflater.from(DishListActivity.this).inflate(R.layout.lv_item_category_list, parent, false);
          holder.btnCategory = (Button) vBtnContainer.findViewById(R.id.btn_category_title);
          holder.viewBackground = vBtnContainer.findViewById(R.id.layout_background);
          holder.ivCategory = null;
          holder.badgeView = (BadgeView) vBtnContainer.findViewById(R.id.badgeView_dishes_count);
        }
        vBtnContainer.setTag(holder);
      } else {
        vBtnContainer = convertView;
        holder = (ViewHolder) vBtnContainer.getTag();
      }
      final JDDD_Category category = m_CategoryList.get(position);
      // Compares against the id stored in the recycled holder, which is 0 for a freshly created
      // holder.
      if (category.getId() != holder.categoryId) {
        holder.categoryId = category.getId();
        final String categoryName = category.getDisplayName();
        holder.btnCategory.setText(categoryName);
        holder.btnCategory.setOnClickListener(v -> {
          if (m_IsInfiniteScroll) scrollTo(position);
          else m_ViewPager.setCurrentItem(position, false);
        });

        final String imgFName = category.getImageName();
        loadImage(holder.ivCategory, imgFName);

        holder.badgeView.setBadgeTextColor(UIUtils.getBadgeTextColor());
        holder.badgeView.setBadgeBgColor(UIUtils.getBadgeBGColor());
      }
      // The badge shows the cart count of the category stored in the holder, and only when
      // category badges are enabled.
      holder.badgeView.setVisibility(View.INVISIBLE);
      if (m_CategoryBadgeVisible) {
        final int orderDishCount = ShoppingCartManager.getInstance().getOrderDishesCount(holder.categoryId);
        holder.badgeView.setBadgeNumber(orderDishCount);
        holder.badgeView.setVisibility(View.VISIBLE);
      }

      //选中项与未选中项的颜色
      int color_bg, color_txt;
      // The current category gets a translucent light background and theme-colored or black/white
      // text; other rows get a transparent background and gray text.
      if (m_CurrentCategoryIdx == position) {
        color_bg = m_DarkModeEnabled ? getResources().getColor(R.color.light_gray_translucent) : getResources().getColor(R.color.light_less_translucent);
        color_txt = m_CategoryNamesUseThemeColor ? m_ThemeColor : m_DarkModeEnabled ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black);
      } else {
        color_bg = getResources().getColor(R.color.transparent);
        color_txt = m_DarkModeEnabled ? getResources().getColor(R.color.light_gray) : getResources().getColor(R.color.gray_text);
      }
      holder.btnCategory.setTextColor(color_txt);
      holder.viewBackground.setBackgroundColor(color_bg);

      return vBtnContainer;
    }

    class ViewHolder {
      int categoryId;
      Button btnCategory;
      ImageView ivCategory;
      BadgeView badgeView;
      View viewBackground;

    }
  }

  /**
   * 广播接收器
   */
  private class MyBroadcastReceiver extends BroadcastReceiver {
    /**
     * Ignores intents without an action. An item resource update redraws the vertical category
     * list when present and whichever dish list is active.
     */
    @Override public void onReceive(Context context, Intent intent) {
      if (intent.getAction() == null) return;
      if (intent.getAction().equals("event.itemRsc.updated")) {
        //更新分类列表信息
        if (m_CategoryListAdapter != null) m_CategoryListAdapter.notifyDataSetChanged();
        //更新当前商品列表
        if (m_IsInfiniteScroll) m_SectionedDishListAdapter.notifyDataSetChanged();
        else m_DishListPagerAdapter.notifyDataSetChanged();
      }
    }
  }
}
