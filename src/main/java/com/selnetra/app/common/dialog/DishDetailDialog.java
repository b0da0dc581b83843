/*
 * Shows a full-screen dialog for one dish at a time: a ViewPager of images, with the name,
 * description, prices, thumbnails, add buttons and an optional video for the dish behind the
 * current page. The constructor flattens the dishes into ItemTag pages of (dish index, image
 * position). onCreate picks a layout by display mode, then runs initUI, initEvent, initViewStatus
 * and changeSkin in that order. Every page change goes through updateViewStatus, which refreshes
 * all dish views. The inner adapter keeps the live page image views keyed by tag, and thumbnails
 * and video look them up there; bitmaps live in LruCacheManager cache slot 3, which onStop
 * deletes.
 */
package com.selnetra.app.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selnetra.JDDD.R;
import com.selnetra.app.EasyOrder;
import com.selnetra.app.common.anim.DepthPagerTransom;
import com.selnetra.app.common.anim.ExpandHorizontalTransom;
import com.selnetra.app.common.anim.ExpandVerticalTransom;
import com.selnetra.app.common.anim.PageFlipTransom;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SlideManager;
import com.selnetra.ui.listener.SimpleAnimationListener;
import com.selnetra.ui.listener.VerticalScrollListener;
import com.selnetra.ui.myview.TextureVideoView;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.LruCacheUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers use the public constructor; the private one only applies the theme style and, when the
 * context is an Activity, sets it as the owner used by the popups and tooltips.
 */
public class DishDetailDialog extends Dialog {

    /**
     * Height in dp of the sliding info panel; it becomes m_InfoViewHeight in px, and the shown
     * panel top is the dialog height minus this value.
     */
    private static final int VIEW_INFO_HEIGHT = 244;
    /**
     * Extra dp the info panel drops when hidden, so the hidden top is the shown top plus this;
     * with a density of 1 and a 1000 px dialog, shown y is 756 and hidden y is 956.
     */
    private static final int VIEW_INFO_TRANSITION = 200;

    private ViewPager m_ViewPagerImage;
    private TextureVideoView m_VideoView;
    private View m_ViewVideoContainer;
    private TextView m_TextViewName;
    private TextView m_TextViewDesc;
    private TextView m_TextViewPrice; // display price
    /**
     * Besides the text size, its current text color styles the appended sub names and the
     * struck-out original price.
     */
    private TextView m_TextViewOrigPriceRef; // get original text size
    private ImageView m_ImageViewMorePrice; // tooltip image view
    private TextView m_TextViewPrice1;
    private TextView m_TextViewPrice2;
    private TextView m_TextViewPrice3;
    private Button m_ButtonClose;
    private Button m_ButtonExpand;
    private Button m_ButtonAdd;
    private Button m_ButtonCustomAdd;
    private TextView m_TextViewDishCount;
    private View m_ViewShoppingCart;
    private TextView m_TextViewShoppingCart;
    private Button m_ButtonShoppingCart;
    private View m_ViewThumbnails;
    private View m_ViewDialog;
    private View m_ViewPrice;
    private View m_ViewPrice1;
    private View m_ViewPrice2;
    private View m_ViewPrice3;
    private View m_ViewAddButton;
    private View m_ViewDishDetail;

    private ImageViewPagerAdapter m_ImageViewPagerAdapter;

    /**
     * Fixed at six entries; entry i pairs with frame i of m_ButtonThumbnails and shows thumbnail i
     * of the selected dish.
     */
    private List<ImageView> m_ImageViewThumbnails; // store six small
    // thumbnails
    private List<FrameLayout> m_ButtonThumbnails;

    /**
     * Last scroll state reported by the pager; while it is SETTLING, the action blocker consumes
     * touches.
     */
    private int m_ScrollState;
    private ScrollView m_ScrollViewDesc;
    private HorizontalScrollView m_ScrollViewThumbnails;
    /**
     * Passed to the swipe page transformers that animate views outside the pager.
     */
    private ViewGroup m_ViewSwipeAnim;
    /**
     * Used only to tint the add buttons when the default button skin is shown.
     */
    private final int m_ThemeColor = UIUtils.getThemeColor();
    /**
     * True while the info panel is in its shown position. onClickInfoButton flips it when an
     * animation starts, and the drag handler and the image click read it.
     */
    private boolean m_IsInfoViewShowing = false;
    /**
     * Receives every dish added from this dialog, always as a copy, before the local count badges
     * refresh.
     */
    private DishCustomAddPopupWindow.OnAddDishListener m_Listener;
    private LruCacheManager m_LruCacheManager;

    // Two important fields which store the info about all dishes and the selected dish view
    private List<JDDD_Dish> m_DishList;
    /**
     * Dish behind the current page. initViewStatus clears it to null so that the first
     * updateViewStatus call never takes the same-dish shortcut.
     */
    private JDDD_Dish m_SelectedDish;

    /**
     * 0 is the default layout, 1 is up-down and anything else is left-right; the close, expand and
     * image-click behaviour also switch on it.
     */
    private int m_DisplayMode;
    private boolean m_IsDisplayName;
    /**
     * When true, every sub image is its own pager page. When false, each dish has one page, and
     * thumbnails swap the image shown on that page.
     */
    private boolean m_ShouldScrollOtherImages;

    /**
     * Layout inflated for each pager page; only display mode 0 uses the rounded variant.
     */
    private int m_ContentViewRscId;
    /**
     * One tag per pager page, in pager order; a pager position is always an index into this list.
     */
    private List<ItemTag> m_ItemTagList;

    private MyBroadcastReceiver m_Receiver;

    /**
     * Pager position shown first: the main-image page of the selected dish, or 0 when only that
     * dish is listed.
     */
    private int m_InitialPos;
    /**
     * Static because its result is needed in the super call, before any instance field exists; it
     * picks the dark or the normal full-screen style.
     */
    private static int getResId() {
        return CommonUtils.isDarkModeEnabled() ?
                R.style.FullScreenDarkDialog : R.style.FullScreenDialog;
    }

    private DishDetailDialog(Context context) {
        super(context, getResId());
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    /**
     * list must hold selectedIndex, or list.get throws. Page tags are built here, so the list and
     * the swipe settings are fixed for the dialog's lifetime.
     */
    public DishDetailDialog(Context context, DishCustomAddPopupWindow.OnAddDishListener listener,
                            List<JDDD_Dish> list, int selectedIndex, int displayMode) {
        this(context);
        m_Listener = listener;
        m_LruCacheManager = LruCacheManager.getInstance();
        // Initialize dish list and selected dish view
        m_DishList = list;
        m_SelectedDish = list.get(selectedIndex);
        m_DisplayMode = displayMode;
        m_IsDisplayName = CommonUtils.isDetailNameDisplayed();
        m_ShouldScrollOtherImages = CommonUtils.isSwipeNextImageEnabled();
        // With swiping to other items off, only the selected dish stays. The loop below then sees
        // index 0 alone, so m_InitialPos ends as 0 whatever selectedIndex was.
        if (!CommonUtils.isSwipeNextItemEnabled()) {
            m_DishList = new ArrayList<>();
            m_DishList.add(m_SelectedDish);
            m_InitialPos = 0;
        }
        // generate list of item tags , use this tag to recall ViewPager content
        m_ItemTagList = new ArrayList<>();
        // Example: two dishes, the first with 2 sub images, image scrolling on, selectedIndex 1:
        // the tags are (0,0),(0,1),(0,2),(1,0) and m_InitialPos is 3. With image scrolling off
        // they are (0,0),(1,0) and m_InitialPos is 1.
        int index = 0;
        for (JDDD_Dish dish : m_DishList) {
            ItemTag itemTag = new ItemTag(index, 0);
            m_ItemTagList.add(itemTag);
            if (index == selectedIndex) {
                // initially we set current image displayed
                m_InitialPos = m_ItemTagList.size() - 1;
            }
            if (m_ShouldScrollOtherImages) {
                int imgCount = dish.getSubImagesCount();
                for (int i = 0; i < imgCount; ++i) {
                    itemTag = new ItemTag(index, i + 1);
                    m_ItemTagList.add(itemTag);
                }
            }
            index ++;
        }

        // The dp values become pixels here, after super has set the context; the drag and slide
        // code works in these pixel values.
        m_InfoViewHeight = UIUtils.dp2px(getContext(), VIEW_INFO_HEIGHT);
        m_InfoViewTransition = UIUtils.dp2px(getContext(), VIEW_INFO_TRANSITION);
    }

    /**
     * The order matters: initUI finds the views, initEvent wires them, initViewStatus installs the
     * adapter and runs the first full refresh, and changeSkin styles the found buttons last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = 0;

        // Default page layout, which modes 1 and 2 keep; mode 0 replaces it below.
        m_ContentViewRscId = R.layout.layout_image_dish_detail;
        switch (m_DisplayMode) {
            case 0: // default display
                layoutId = R.layout.dialog_dish_detail_default;
                m_ContentViewRscId = R.layout.layout_image_dish_detail_rounded;
                break;
            case 1: // up-down display
                layoutId = R.layout.dialog_dish_detail_up_down;
                break;
            default: // left-right display
                layoutId = R.layout.dialog_dish_detail_left_right;
                break;
        }
        setContentView(layoutId);
        initUI();
        initEvent();
        initViewStatus();
        changeSkin();
    }

    /**
     * Hides the system bars again on every focus change, whether focus is gained or lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        UIUtils.hideSystemUI(getWindow().getDecorView());
    }

    /**
     * Looks up all views once. Later code relies on the price sub-views and thumbnail lists never
     * being null.
     */
    private void initUI() {
        m_ViewDialog = findViewById(R.id.layout_detail_dialog);

        m_ViewPagerImage = findViewById(R.id.vPager_detail_dialog);
        OverScrollDecoratorHelper.setUpOverScroll(m_ViewPagerImage);

        m_ViewSwipeAnim = findViewById(R.id.layout_swipe_anim);
        View viewBlocker = findViewById(R.id.view_action_blocker);
        // The blocker consumes a touch only while the pager is settling; at other times it returns
        // false and the touch goes on.
        viewBlocker.setOnTouchListener((view, motionEvent) -> m_ScrollState == ViewPager.SCROLL_STATE_SETTLING);

        // dish info views
        m_TextViewName = findViewById(R.id.tv_dish_name);

        m_TextViewDesc = findViewById(R.id.tv_dish_desc);
        m_ScrollViewDesc = findViewById(R.id.sv_dish_desc);
        OverScrollDecoratorHelper.setUpOverScroll(m_ScrollViewDesc);
        m_ViewPrice = findViewById(R.id.layout_dish_price);
        m_TextViewPrice = findViewById(R.id.tv_price);
        m_TextViewOrigPriceRef = findViewById(R.id.tv_orig_price_ref);
        m_ImageViewMorePrice = findViewById(R.id.iv_tooltip);
        m_ViewPrice1 = findViewById(R.id.layout_dish_price1);
        // Layouts without the sub-price rows get detached placeholder views, so updatePriceView
        // can call setVisibility on them without null checks.
        if (m_ViewPrice1 == null) { // incase find view fails
            m_ViewPrice1 = new View(getContext());
        }
        m_TextViewPrice1 = findViewById(R.id.tv_sub_price1);
        if (m_TextViewPrice1 == null) { // incase find view fails
            m_TextViewPrice1 = new TextView(getContext());
        }
        m_ViewPrice2 = findViewById(R.id.layout_dish_price2);
        if (m_ViewPrice2 == null) { // incase find view fails
            m_ViewPrice2 = new View(getContext());
        }
        m_TextViewPrice2 = findViewById(R.id.tv_sub_price2);
        if (m_TextViewPrice2 == null) { // incase find view fails
            m_TextViewPrice2 = new TextView(getContext());
        }
        m_ViewPrice3 = findViewById(R.id.layout_dish_price3);
        if (m_ViewPrice3 == null) { // incase find view fails
            m_ViewPrice3 = new View(getContext());
        }
        m_TextViewPrice3 = findViewById(R.id.tv_sub_price3);
        if (m_TextViewPrice3 == null) { // incase find view fails
            m_TextViewPrice3 = new TextView(getContext());
        }

        m_ViewDishDetail = findViewById(R.id.layout_dish_detail);

        m_ButtonClose = findViewById(R.id.btn_close);
        m_ButtonExpand = findViewById(R.id.btn_expand);
        m_ViewAddButton = findViewById(R.id.layout_button_add);
        m_ButtonAdd = findViewById(R.id.btn_add);
        m_ButtonCustomAdd = findViewById(R.id.btn_custom_add);
        m_TextViewDishCount = findViewById(R.id.tv_dishes_count);
        m_ViewShoppingCart = findViewById(R.id.pop_dialog_cart_view);
        m_TextViewShoppingCart = findViewById(R.id.pop_dialog_cart_tv);
        m_ButtonShoppingCart = findViewById(R.id.pop_dialog_cart_btn);

        m_ViewThumbnails = findViewById(R.id.layout_thumbnails);
        m_ScrollViewThumbnails = findViewById(R.id.sv_thumbnails);
        OverScrollDecoratorHelper.setUpOverScroll(m_ScrollViewThumbnails);
        // The thumbnail strip is assumed to have exactly six ids; updateThumbnails indexes both
        // lists from 0 to 5.
        ImageView imgTmb1 = findViewById(R.id.iv_item_thumbnail1);
        ImageView imgTmb2 = findViewById(R.id.iv_item_thumbnail2);
        ImageView imgTmb3 = findViewById(R.id.iv_item_thumbnail3);
        ImageView imgTmb4 = findViewById(R.id.iv_item_thumbnail4);
        ImageView imgTmb5 = findViewById(R.id.iv_item_thumbnail5);
        ImageView imgTmb6 = findViewById(R.id.iv_item_thumbnail6);
        m_ImageViewThumbnails = new ArrayList<>();
        m_ImageViewThumbnails.add(imgTmb1);
        m_ImageViewThumbnails.add(imgTmb2);
        m_ImageViewThumbnails.add(imgTmb3);
        m_ImageViewThumbnails.add(imgTmb4);
        m_ImageViewThumbnails.add(imgTmb5);
        m_ImageViewThumbnails.add(imgTmb6);

        FrameLayout layoutTmb1 = findViewById(R.id.layout_item_thumbnail1);
        FrameLayout layoutTmb2 = findViewById(R.id.layout_item_thumbnail2);
        FrameLayout layoutTmb3 = findViewById(R.id.layout_item_thumbnail3);
        FrameLayout layoutTmb4 = findViewById(R.id.layout_item_thumbnail4);
        FrameLayout layoutTmb5 = findViewById(R.id.layout_item_thumbnail5);
        FrameLayout layoutTmb6 = findViewById(R.id.layout_item_thumbnail6);
        m_ButtonThumbnails = new ArrayList<>();
        m_ButtonThumbnails.add(layoutTmb1);
        m_ButtonThumbnails.add(layoutTmb2);
        m_ButtonThumbnails.add(layoutTmb3);
        m_ButtonThumbnails.add(layoutTmb4);
        m_ButtonThumbnails.add(layoutTmb5);
        m_ButtonThumbnails.add(layoutTmb6);
        // Each frame's tag is its index 0..5, which onClickThumbnailButton reads back as the image
        // position.
        int i = 0;
        for (FrameLayout layout : m_ButtonThumbnails) {
            layout.setTag(i);
            ++i;
        }

        // The price color is derived from the current text color of the hidden reference view
        // tv_price_ref.
        m_PriceTextColor = UIUtils.getPriceTextColor(((TextView) findViewById(R.id.tv_price_ref))
                .getCurrentTextColor());
        m_DiscountTextColor = UIUtils.getDiscountTextColor();
        m_ItemNameTextColor = UIUtils.getItemNameTextColor();

    }

    private int m_PriceTextColor;
    private int m_DiscountTextColor;
    private int m_ItemNameTextColor;

    /**
     * Wires the drag and click handlers; it must run after initUI, because it reads the view
     * fields directly.
     */
    private void initEvent() {
        // Only layouts that have view_blank support dragging the info panel; the description text
        // is passed as an inner scroll view of the drag listener.
        View viewBlank = m_ViewDialog.findViewById(R.id.view_blank);
        if(viewBlank != null) {
            List<View> scrollInnerViewList = new ArrayList<>();
            scrollInnerViewList.add(m_TextViewDesc);
            viewBlank.setOnTouchListener(new VerticalScrollListener(scrollInnerViewList,
                    new VerticalScrollListener.Listener(){

                        @Override
                        public void onScrollVertical(float dy) {
                            // Drags are clamped between the shown and hidden tops. Example: height
                            // 1000, info 244, transition 200 give showpos 756 and hidePos 956;
                            // while shown, dy -50 clamps to 756 and dy 100 moves to 856.
                            float showpos = m_ViewDialog.getHeight() - m_InfoViewHeight;
                            float hidePos = m_ViewDialog.getHeight() - m_InfoViewHeight + m_InfoViewTransition;
                            float pos = m_IsInfoViewShowing ? showpos + dy : hidePos + dy;
                            if(pos < showpos) {
                                pos = showpos;
                            } else if(pos > hidePos) {
                                pos = hidePos;
                            }
                            m_ViewDishDetail.setY(pos);
                        }

                        @Override
                        public void onEndScrollVertical(float dy) {
                            if(m_IsInfoViewShowing) {
                                if(dy > 0) {
                                    onClickInfoButton();
                                }
                            } else {
                                if(dy < 0) {
                                    onClickInfoButton();
                                }
                            }
                        }

                    }));
        }
        View viewInfoTitle = m_ViewDialog.findViewById(R.id.layout_dish_info_title);
        if(viewInfoTitle != null) {
            viewInfoTitle.setOnClickListener(v -> onClickInfoButton());
            // Any click listener makes the panel clickable, so taps on it are consumed there
            // instead of reaching views behind it.
            m_ViewDishDetail.setOnClickListener(v -> { }); // just a placeholder
        }

        m_ViewPagerImage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // While SlideManager reports it is working, each page change sends a local
                // "event.action.touch" broadcast before the views refresh.
                if (SlideManager.getInstance().isWorked()) {
                    Intent intent = new Intent("event.action.touch");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                updateViewStatus(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                m_ScrollState = state;
            }
        });

        // Opens the custom-add popup on a copy of the selected dish. The wrapper listener forwards
        // the added dish to m_Listener and then refreshes the count badges.
        Runnable startAddDishPopup = () -> {
            DishCustomAddPopupWindow.OnAddDishListener listener = dish -> {
                m_Listener.onAddDish(dish);
                onAddDish();
            };
            DishCustomAddPopupWindow popupWindow =
                    new DishCustomAddPopupWindow(getOwnerActivity(), listener, new JDDD_Dish(m_SelectedDish));
            popupWindow.setParentView(m_ViewDialog);
            popupWindow.setFullScreenEnabled(true);
            popupWindow.show();
        };

        // In quick-add mode, or when the dish cannot be custom-added, a copy is added at once
        // without a popup.
        m_ButtonAdd.setOnClickListener(v -> {
            Log.d("OnClickListener", "" + m_SelectedDish.getID());
            // force no popup window in quick add mode
            if (!CommonUtils.isQuickAddEnabled() && DishInfoManager.canCustomAdd(m_SelectedDish)) {
                startAddDishPopup.run();
            } else {
                m_Listener.onAddDish(new JDDD_Dish(m_SelectedDish));
                onAddDish();
            }
        });

        m_ButtonCustomAdd.setOnClickListener(v -> startAddDishPopup.run());
        // The tooltip lists the dish's price tags. The price row is clickable only while sub-dish
        // prices are hidden, as set in updatePriceView. The fourth argument is true except in
        // up-down mode.
        m_ViewPrice.setOnClickListener(v -> UIUtils.showTooltip(getOwnerActivity(), m_TextViewPrice,
                m_SelectedDish.getPriceTagList(), m_DisplayMode != 1, true));

        // Tapping the dialog root dismisses the dialog; child views with their own click listeners
        // consume their taps first.
        m_ViewDialog.setOnClickListener(v -> dismiss());

        m_ButtonClose.setOnClickListener(v -> dismiss());

        // In mode 0 the button toggles all info views, in mode 1 it slides the info panel, and in
        // other modes it does nothing; initViewStatus hides it in mode 2.
        m_ButtonExpand.setOnClickListener(v -> {
             switch (m_DisplayMode) {
                 case 0: // display all info
                     onClickExpandOrCollapse();
                     break;
                 case 1: // slide the info view up or down
                     onClickInfoButton();
                     break;
                 default: break;
             }
         });

        for(FrameLayout layout : m_ButtonThumbnails) {
            layout.setOnClickListener(this::onClickThumbnailButton);
        }
    }

    /**
     * Toggles the info panel and thumbnails together and copies the matching arrow background from
     * the hidden reference buttons: btn_expand_ref when collapsing, btn_collapse_ref when
     * expanding.
     */
    private void onClickExpandOrCollapse() {
        if(m_ViewDishDetail.getVisibility() == View.VISIBLE) {
            m_ViewDishDetail.setVisibility(View.INVISIBLE);
            m_ViewThumbnails.setVisibility(View.INVISIBLE);
            Button btnCollapse = findViewById(R.id.btn_expand_ref);
            m_ButtonExpand.setBackgroundDrawable(btnCollapse.getBackground());
        } else {
            // restore scroll position
            m_ScrollViewDesc.smoothScrollTo(0, 0);
            m_ViewDishDetail.setVisibility(View.VISIBLE);
            m_ViewThumbnails.setVisibility(View.VISIBLE);
            Button btnExpand= findViewById(R.id.btn_collapse_ref);
            m_ButtonExpand.setBackgroundDrawable(btnExpand.getBackground());
        }
    }
    /**
     * Pixel forms of VIEW_INFO_HEIGHT and VIEW_INFO_TRANSITION, set in the constructor.
     */
    private int m_InfoViewHeight;
    private int m_InfoViewTransition;
    /**
     * Set while the panel slide runs, so repeated clicks or drag releases are ignored until
     * onAnimationEnd.
     */
    private boolean m_PlayingAnim = false;
    /**
     * Slides the info panel between its shown and hidden tops. The translation is the target minus
     * the current getY, so it also works from a mid-drag position; for example, a drag released at
     * 856 while shown animates +100 to 956.
     */
    private void onClickInfoButton() {
        View viewInfo = m_ViewDishDetail;
        Button btnExpand = m_ButtonExpand;

        if(m_PlayingAnim) {
            return; // ignore click event
        }
        float y;
        Animation animation;
        // The state flag flips now, before the 200 ms animation, so the drag handler and image
        // clicks already see the target state.
        m_PlayingAnim = true;
        if(m_IsInfoViewShowing) {
            btnExpand.setBackgroundResource(R.drawable.btn_arrow_head_up);
            y = m_ViewDialog.getHeight() + m_InfoViewTransition - m_InfoViewHeight;
            animation = new TranslateAnimation(0, 0, 0, y - viewInfo.getY());
            m_IsInfoViewShowing = false;
        } else {
            btnExpand.setBackgroundResource(R.drawable.btn_arrow_head_down);
            y = m_ViewDialog.getHeight() - m_InfoViewHeight;
            animation = new TranslateAnimation(0, 0, 0, y - viewInfo.getY());
            m_IsInfoViewShowing = true;
        }
        animation.setDuration(200);
        final float dstY = y;
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation only moves drawing, so the animation is cleared before the
                // real y is set; otherwise the view would be drawn offset twice.
                viewInfo.clearAnimation();
                viewInfo.setY(dstY);
                m_PlayingAnim = false;
            }
        });
        viewInfo.startAnimation(animation);
    }

    /**
     * The page transformer is chosen by the swipe-anim setting and receives the dish count, which
     * differs from the page count when sub images are pages.
     */
    private void initViewStatus() {
        switch (CommonUtils.getItemSwipeAnim()) {
            case 1:
                m_ViewPagerImage.setPageTransformer(true, new DepthPagerTransom(m_DishList.size()));
                break;
            case 2:
                m_ViewPagerImage.setPageTransformer(true, new ExpandHorizontalTransom(m_DishList.size(), m_ViewSwipeAnim));
                break;
            case 3:
                m_ViewPagerImage.setPageTransformer(true, new ExpandVerticalTransom(m_DishList.size(), m_ViewSwipeAnim));
                break;
            case 4:
                m_ViewPagerImage.setPageTransformer(true, new PageFlipTransom(m_DishList.size(), m_ViewSwipeAnim, m_ViewPagerImage));
                break;
            default: break;
        }

        m_ImageViewPagerAdapter = new ImageViewPagerAdapter(m_DishList, m_ItemTagList);
        m_ViewPagerImage.setAdapter(m_ImageViewPagerAdapter);
        // Jumps without smooth scrolling; the explicit updateViewStatus call below does the first
        // refresh.
        m_ViewPagerImage.setCurrentItem(m_InitialPos, false);

        // close and expand buttons depend on the display mode
        switch (m_DisplayMode) {
            case 0:
                m_ButtonClose.setVisibility(View.VISIBLE);
                m_ButtonExpand.setVisibility(View.VISIBLE);
                break;
            case 1:
                m_ButtonClose.setVisibility(View.GONE);
                m_ButtonExpand.setVisibility(View.VISIBLE);
                break;
            case 2:
                m_ButtonClose.setVisibility(View.GONE);
                m_ButtonExpand.setVisibility(View.GONE);
                break;
            default: break;
        }
        // The add area is hidden based on the first dish only; updateViewStatus never touches
        // m_ViewAddButton, so it stays hidden for every page.
        if (!CommonUtils.isOrderFunctionEnabled() || m_SelectedDish.isViewOnly()) {
            m_ViewAddButton.setVisibility(View.GONE);
            if (m_ViewShoppingCart != null) {
                m_ViewShoppingCart.setVisibility(View.GONE);
            }
        }
        // updatePriceView checks this again for each dish, so the row can reappear for a later
        // dish that shows a price.
        if (!CommonUtils.isDishPriceDisplayed() || m_SelectedDish.isPriceHidden()) {
            m_ViewPrice.setVisibility(View.GONE);
        }

        // Clearing the dish guarantees that the next call sees a different dish and runs the full
        // refresh.
        m_SelectedDish = null; // reset
        updateViewStatus(m_InitialPos);
    }

    /**
     * Update all views according to current selected dish view
     */
    private void updateViewStatus(int position) {
        // avoid unnecessary select or update
        ItemTag itemTag = m_ItemTagList.get(position);
        // The tag's dish index picks the dish; its position picks which of the dish's images the
        // page shows.
        JDDD_Dish dish = m_DishList.get(itemTag.getIndex());
        // Same dish means only the image changed within one dish, so only the thumbnail highlight
        // and the video are updated.
        boolean selectTheSame = (dish == m_SelectedDish);

        m_SelectedDish = dish;
        Log.d("updateViewStatus", "" + m_SelectedDish.getID());

        if (selectTheSame) {
            // Only positions below six have a thumbnail frame to highlight.
            if(m_SelectedDish.hasSubImages() && itemTag.getPos() < m_ButtonThumbnails.size()) {
                FrameLayout layout = m_ButtonThumbnails.get(itemTag.getPos());
                selectThumbnailButton(layout);
                m_ScrollViewThumbnails.requestChildFocus(layout, layout);
            }
            // With image scrolling on, updateVideoView still shows the video only if this page's
            // position is the video slot.
            updateVideoView(true);
            return;
        }

        updatePriceView();

        m_TextViewDesc.setText(m_SelectedDish.getDescription());
        m_ScrollViewDesc.scrollTo(0, 0);
        // Runs after layout, when heights are known: a description that fits gets a touch listener
        // returning true, which blocks scrolling; a longer one gets overscroll set up again.
        UIUtils.onViewReady(m_ScrollViewDesc, () -> {
            if(m_ScrollViewDesc.getChildAt(0).getMeasuredHeight() <= m_ScrollViewDesc.getHeight()) {
                m_ScrollViewDesc.setOnTouchListener((view, motionEvent) -> true);
            } else {
                OverScrollDecoratorHelper.setUpOverScroll(m_ScrollViewDesc);
            }
        });

        // An unavailable dish gets a red name with the no-supply suffix, and both add buttons are
        // disabled; an available one restores the name color and enables them.
        boolean isAvail = m_SelectedDish.isAvailable();
        if (!isAvail) {
            m_TextViewName.setTextColor(Color.RED);
            String strNoAvail = getContext().getResources().getString(R.string.setting_dish_no_supply);
            String strName = m_SelectedDish.getDisplayName() + " - " + strNoAvail;
            m_TextViewName.setText(strName);
            UIUtils.setButtonEnabled(m_ButtonAdd, false);
            UIUtils.setButtonEnabled(m_ButtonCustomAdd, false);
        } else {
            m_TextViewName.setTextColor(m_ItemNameTextColor);
            m_TextViewName.setText(m_SelectedDish.getDisplayName());
            UIUtils.setButtonEnabled(m_ButtonAdd, true);
            UIUtils.setButtonEnabled(m_ButtonCustomAdd, true);
        }

        m_TextViewName.setVisibility(m_IsDisplayName ? View.VISIBLE : View.INVISIBLE);
        m_ButtonAdd.setVisibility(View.VISIBLE);
        m_ButtonCustomAdd.setVisibility(View.VISIBLE);

        if(DishInfoManager.isCustomAddButtonHidden(m_SelectedDish)) {
            m_ButtonCustomAdd.setVisibility(View.INVISIBLE);
        }

        updateDishCount();
        // The returned index is the image currently shown, which decides whether the video slot is
        // on screen.
        int thumbnailIndex = updateThumbnails();

        boolean isVideo = isVideo(m_SelectedDish, thumbnailIndex);
        updateVideoView(isVideo);
    }

    /**
     * Fills up to four price rows from the dish and its first three sub-dishes. Hidden dishes are
     * skipped so the rows pack up, and non-primary rows appear only when all prices are visible.
     * Example: main visible, sub0 hidden, sub1 visible, sub2 null gives row 0 main and row 1 sub1;
     * rows 2 and 3 are gone.
     */
    private void updatePriceView() {
        if (!CommonUtils.isDishPriceDisplayed() || m_SelectedDish.isPriceHidden()) {
            m_ViewPrice.setVisibility(View.GONE);
            m_ViewPrice1.setVisibility(View.GONE);
            m_ViewPrice2.setVisibility(View.GONE);
            m_ViewPrice3.setVisibility(View.GONE);
            return;
        }
        m_ViewPrice.setVisibility(View.VISIBLE);

        boolean showAllPrice = m_SelectedDish.isAllPriceVisible();
        // A dish with sub-dishes whose extra prices are not all shown gets a clickable row with
        // the more-price icon, which opens the tooltip.
        if (m_SelectedDish.hasSubDishes() && !showAllPrice) {
            m_ViewPrice.setClickable(true);
            m_ImageViewMorePrice.setVisibility(View.VISIBLE);
        } else {
            m_ViewPrice.setClickable(false);
            m_ImageViewMorePrice.setVisibility(View.INVISIBLE);
        }

        View[] viewPrices = new View[] {
                m_ViewPrice, m_ViewPrice1, m_ViewPrice2, m_ViewPrice3
        };
        TextView[] textViewPrices = new TextView[] {
                m_TextViewPrice, m_TextViewPrice1, m_TextViewPrice2, m_TextViewPrice3
        };
        JDDD_Dish[] dish = new JDDD_Dish[] {
                m_SelectedDish, m_SelectedDish.getSubDish(0),
                m_SelectedDish.getSubDish(1), m_SelectedDish.getSubDish(2)
        };

        List<JDDD_Dish> newDish = new ArrayList<>(); // store rest sub dishes that
        // are not hidden
        for (int i = 0; i < 4; ++i) {
            // A null sub-dish ends the scan, so sub-dishes after it are never considered.
            if (dish[i] == null) {
                break;
            }
            if (dish[i].isHidden()) {
                continue;
            }
            newDish.add(dish[i]);
        }
        for (int i = 0; i < 4; ++i) {
            if (i >= newDish.size()) { // hidden dishes need to be ignored also
                if (viewPrices[i] != null) {
                    viewPrices[i].setVisibility(View.GONE);
                }
                continue;
            }
            JDDD_Dish currentDish = newDish.get(i);
            // Rows for non-primary dishes are hidden unless the dish shows all prices.
            if (!currentDish.isPrimaryDish() && !showAllPrice) {
                if (viewPrices[i] != null) {
                    viewPrices[i].setVisibility(View.GONE);
                }
                continue;
            }
            viewPrices[i].setVisibility(View.VISIBLE);
            updatePriceTextView(textViewPrices[i], currentDish,
                    isPriceTypeVisible(!currentDish.isPrimaryDish()));
            viewPrices[i].setAlpha(1.0f);
            // A row is dimmed to half alpha when the first listed dish or the row's own dish is
            // unavailable.
            if (!newDish.get(0).isAvailable() || !currentDish.isAvailable()) {
                viewPrices[i].setAlpha(0.5f);
            }
        }
    }

    /**
     * Editable prices show their name, plus "/subname" when asked, and nothing else. Otherwise any
     * discount price above -1 is shown in the discount color, followed by the original price in
     * the reference size and color, struck through; a price of 0 or less with no discount shows
     * "-".
     */
    private void updatePriceTextView(TextView textView, JDDD_Dish dish,
                                     boolean isDisplaySubName) {
        if (dish.isEditablePrice()) {
            textView.setTextColor(m_PriceTextColor);
            textView.setText(dish.getEditablePriceName());
            if (isDisplaySubName) {
                SpannableString spanString = new SpannableString("/"
                        + dish.getSubName());
                CharSequence charSequence = StrUtils.attachSpannableString(
                        textView.getText(), spanString,
                        (int) m_TextViewOrigPriceRef.getTextSize(),
                        m_TextViewOrigPriceRef.getCurrentTextColor());
                textView.setText(charSequence);
            }
            return;
        }

        float price = dish.getPrice();
        float discountPrice = dish.getDiscountPrice();
        if (discountPrice > -1) { // use the discount color if a discount price exists
            textView.setTextColor(m_DiscountTextColor);
            String priceStr = StrUtils.getPriceString(discountPrice, false);
            textView.setText(priceStr);
        } else {
            textView.setTextColor(m_PriceTextColor);
            if (price > 0) {
                String priceStr = StrUtils.getPriceString(price, false);
                textView.setText(priceStr);
            } else {
                textView.setText("-");
            }
        }
        // Runs on the price text alone, before the sub name and struck price are appended.
        UIUtils.shrinkCurrencySymbol(textView);

        CharSequence strText = textView.getText();
        if (isDisplaySubName) {
            SpannableString spanString = new SpannableString("/"
                    + dish.getSubName());
            strText = StrUtils.attachSpannableString(textView.getText(),
                    spanString, (int) m_TextViewOrigPriceRef.getTextSize(),
                    m_TextViewOrigPriceRef.getCurrentTextColor());
        }
        if (discountPrice > -1) {
            String printPrice = StrUtils.getPriceString(price, false);
            SpannableString spanPrice = new SpannableString(" " + printPrice);
            spanPrice.setSpan(new ForegroundColorSpan(
                    m_TextViewOrigPriceRef.getCurrentTextColor()), 0,
                    spanPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanPrice.setSpan(
                    new AbsoluteSizeSpan((int) m_TextViewOrigPriceRef
                            .getTextSize()), 0, spanPrice.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The strike starts at index 1, so the leading separator space is not struck.
            spanPrice.setSpan(new StrikethroughSpan(), 1, spanPrice.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            strText = TextUtils.concat(strText, spanPrice);
        }
        textView.setText(strText);
    }

    /**
     * Returns true for sub rows and for a dish that has sub-dishes and shows all prices; in every
     * other case it returns the dish's own price-type flag.
     */
    private boolean isPriceTypeVisible(boolean isSubPrice) {
        if (isSubPrice) {
            return true;
        }
        if (!m_SelectedDish.hasSubDishes()) {
            return m_SelectedDish.isPriceTypeVisible();
        }

        if (m_SelectedDish.isAllPriceVisible()) {
            return true;
        }
        return m_SelectedDish.isPriceTypeVisible();
    }

    /**
     * The badge on the add button counts this dish in the cart. The cart badge counts all ordered
     * dishes and exists only in layouts that have it; a count of 0 or less hides either badge.
     */
    private void updateDishCount() {
        // update dish count
        int dishCount = ShoppingCartManager.getInstance().getItemCount(m_SelectedDish);

        if (dishCount <= 0) {
            m_TextViewDishCount.setVisibility(View.INVISIBLE);
        } else {
            m_TextViewDishCount.setVisibility(View.VISIBLE);
            m_TextViewDishCount.setText(String.valueOf(dishCount));
        }
        if (m_TextViewShoppingCart != null) {
            dishCount = ShoppingCartManager.getInstance().getOrderDishesCount();
            if (dishCount <= 0) {
                m_TextViewShoppingCart.setVisibility(View.INVISIBLE);
            } else {
                m_TextViewShoppingCart.setVisibility(View.VISIBLE);
                m_TextViewShoppingCart.setText(String.valueOf(dishCount));
            }
        }
    }

    /**
     * Update six thumbnails according to current selected dish view
     *
     * @return current thumbnail image index
     */
    private int updateThumbnails() {
        // Shows count + 1 frames, the main image plus each sub image, capped at six. Example:
        // count 2 shows frames 0 to 2 and hides 3 to 5; a dish with no sub images hides the strip
        // and returns 0.
        if (!m_SelectedDish.hasSubImages()) {
            m_ScrollViewThumbnails.setVisibility(View.GONE);
            return 0;
        } else {
            m_ScrollViewThumbnails.setVisibility(View.VISIBLE);
        }
        int count = m_SelectedDish.getSubImagesCount();
        for (int i = 0; i < 6; i++) {
            FrameLayout layout = m_ButtonThumbnails.get(i);
            if (i > count) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
                FileUtils.loadThumbnailImage(m_ImageViewThumbnails.get(i),
                        m_SelectedDish.getThumbnailPath(i));
            }
        }
        // The start index is the page's image position. When the image view's stored path is found
        // among the dish's images, that index is used instead, which matters when one page per
        // dish swaps images.
        ItemTag tag = m_ItemTagList.get(m_ViewPagerImage.getCurrentItem());
        ImageView currentView = m_ImageViewPagerAdapter.getImageView(tag);
        // find thumbnail index according to image's tag
        int index = tag.m_Pos;
        if(currentView != null) {
            String imagePath = (String) currentView.getTag();
            // find image index for current dish
            int imageIndex = m_SelectedDish.getImageIndex(imagePath);
            if (imageIndex != -1) {
                index = imageIndex;
            }
        }
        if (index < m_ButtonThumbnails.size()) {
            FrameLayout layout = m_ButtonThumbnails.get(index);
            selectThumbnailButton(layout);
            // ensure current button is immediately visible
            m_ScrollViewThumbnails.requestChildFocus(layout, layout);
        }
        return index;
    }

    /**
     * Called when thumbnail buttons are clicked
     *
     * @param view the thumbnail button
     */
    private void onClickThumbnailButton(View view) {
        // if current button is selected, ignore it
        if (view.isSelected()) {
            return;
        }

        int index = (int)view.getTag();

        int pos = m_ViewPagerImage.getCurrentItem();
        ItemTag itemTag = m_ItemTagList.get(pos);
        ItemTag newTag = new ItemTag(itemTag.getIndex(), index);

        // Tag equality finds the page holding (dish, index); -1 means no such page and the click
        // is dropped.
        if(m_ShouldScrollOtherImages) { // images are distributed in one big group
            // scroll view pager
            int newPos = m_ItemTagList.indexOf(newTag);
            if(newPos == -1) {
                // something wrong
                return;
            }
            // setAdapter rebuilds the pages and resets the pager to item 0, so a jump to position
            // 0 fires no page change. Tag (0,0), whose integer is 0, is always position 0, hence
            // the forced update; other jumps refresh through onPageSelected.
            m_ViewPagerImage.setAdapter(m_ImageViewPagerAdapter);
            m_ViewPagerImage.setCurrentItem(newPos, false);
            if(newTag.toInteger() == 0) {
                // force update
                updateViewStatus(0);
            }
            return;
        } else {
            // distribute to one image one group
            // just load image at the same position
            String imagePath = m_SelectedDish.getImagePath(index);
            // clear previous bitmap in cache
            ImageView imageView = m_ImageViewPagerAdapter.getImageView(newTag);
            imageView.setVisibility(View.VISIBLE);
            LruCacheUtils cache = m_LruCacheManager.getCache(3);
            if(cache != null) {
                String lastImagePath = (String)imageView.getTag();
                imageView.setImageBitmap(null);
                cache.removeBitmapFromCache(lastImagePath);
                cache.loadImage(imageView, imagePath, R.drawable.no_dish_image);
                imageView.setTag(imagePath);
                // update video display
                if(m_SelectedDish.isVideoPlayable()) {
                    boolean isVideo = isVideo(m_SelectedDish, index);
                    if(isVideo) {
                        updateVideoView(true);
                    } else {
                        freeVideoView();
                    }
                }
            }
        }
        selectThumbnailButton(view);
    }


    /**
     * Keeps exactly one thumbnail frame selected.
     */
    private void selectThumbnailButton(View view) {
        for (FrameLayout layout : m_ButtonThumbnails) {
            layout.setSelected(false);
        }
        view.setSelected(true);
    }

    /**
     * The video occupies either the slot after the last sub image or slot 0. Example: with 3 sub
     * images, show-last gives slot 3; otherwise slot 0.
     */
    private boolean isVideo(JDDD_Dish dish, int index) {
        if(CommonUtils.isItemVideoShowLast()) {
            return index == dish.getSubImagesCount();
        } else {
            return index == 0;
        }
    }

    /**
     * Always frees any running video first. A new one is built only when the dish has a playable
     * video, the current page's image view and path exist, and the slot check passes. The
     * container is added beside the image and the image is brought to the front to take clicks.
     */
    private void updateVideoView(boolean showVideo) {
        freeVideoView();
        if(!m_SelectedDish.isVideoPlayable()) {
            return;
        }
        ItemTag tag = m_ItemTagList.get(m_ViewPagerImage.getCurrentItem());
        ImageView oldImageView = m_ImageViewPagerAdapter.getImageView(tag);
        if(oldImageView == null) {
            return;
        }
        String imagePath = (String)oldImageView.getTag();

        if(imagePath == null || imagePath.isEmpty()) {
            return;
        }

        if(m_ShouldScrollOtherImages) {
            if(!isVideo(m_SelectedDish, tag.m_Pos) || !showVideo) {
                return;
            }
        } else {
            if(!showVideo) {
                return;
            }
        }

        RelativeLayout parentLayout = ((RelativeLayout) oldImageView.getParent());
        if(parentLayout == null) {
            return;
        }
        final ImageView imageView = oldImageView;

        // get image info
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the image's width and height without allocating a bitmap; the
        // sizes feed the scale type choice.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // use a container here to position the stop button to bottom center
        m_ViewVideoContainer = View.inflate(getContext(), R.layout.layout_video_container, null);
        m_VideoView = m_ViewVideoContainer.findViewById(R.id.videoView);
        TextureVideoView.ScaleType scaleType = getVideoViewScaleType(imageView, options);
        m_VideoView.setScaleType(scaleType);
        // setup media player callbacks
        m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {
            // The loop setting is read once, when this listener is created.
            private final boolean m_LoopPlay = CommonUtils.isItemVideoLoopPlay();
            @Override
            public void onVideoPrepared(MediaPlayer mp) {
                m_VideoView.play();
                mp.setLooping(m_LoopPlay);
                // The image is hidden 300 ms after the video starts; the null check skips this if
                // freeVideoView ran in between.
                m_ViewVideoContainer.postDelayed(() -> {
                    if(m_VideoView == null || m_ViewVideoContainer == null) { // incase null pointer exception
                        return;
                    }
                    imageView.setVisibility(View.INVISIBLE);
                }, 300);
            }

            @Override
            public void onVideoEnd(MediaPlayer mp) {
                if(!m_LoopPlay) {
                    return;
                }
                // While looping is still set, the player is reset and the same dish's video path
                // is set again.
                if(mp.isLooping()) { // restart playback from the video source
                    Log.d("onVideoEnd", "Looping");
                    mp.reset();
                    String path = DishInfoManager.getVideoPath(m_SelectedDish.getID());
                    m_VideoView.setDataSource(path);
                }
            }

            @Override
            public void onVideoDestroyed(MediaPlayer mp) {
                // Destroying the player brings the image back, so the page never ends up blank.
                imageView.setVisibility(View.VISIBLE);
            }
        });
        // back button
        Button btnStop = m_ViewVideoContainer.findViewById(R.id.btn_videoView_stop);
        // Clicks on the stop button are forwarded to the image view, whose listener closes or
        // collapses according to the display mode.
        btnStop.setOnClickListener(v -> {
            // forward the click to the image view
            if(!imageView.performClick()) {
                Log.e("updateVideoView", "Cannot perform button click!");
            }
        });
        String videoPath = DishInfoManager.getVideoPath(m_SelectedDish.getID());
        // set the data source after a short delay
        m_VideoView.postDelayed(() -> {
            if (m_VideoView != null) {
                m_VideoView.setDataSource(videoPath);
            }
        }, 100);
        // add the container to the image's parent layout
        // the image view must be involved to handle click event
        imageView.setVisibility(View.VISIBLE);
        parentLayout.addView(m_ViewVideoContainer);
        parentLayout.bringChildToFront(imageView);
    }

    /**
     * Mode 1 always fits and mode 2 always fills. Otherwise height/width ratios are compared, and
     * a gap of 0.13 or less fills: a 1000x750 view (0.75) fills for a 1600x1200 image (0.75) and
     * fits for 1920x1080 (0.5625). A zero width gives a ratio of 0.
     */
    private TextureVideoView.ScaleType getVideoViewScaleType(ImageView imageView,
                                                             BitmapFactory.Options imageOptions) {
        int mode = CommonUtils.getImageDisplayMode();
        if(mode == 1) {
            return TextureVideoView.ScaleType.SCALE_FIT;
        } else if(mode == 2) {
            return TextureVideoView.ScaleType.SCALE_FILL;
        }
        int vw = imageView.getWidth(), vh = imageView.getHeight();
        float viewRatio = vw == 0 ? 0 : (float)vh / vw;
        int iw = imageOptions.outWidth, ih = imageOptions.outHeight;
        float imgRatio = iw == 0 ? 0 : (float)ih / iw;

        TextureVideoView.ScaleType scaleType = TextureVideoView.ScaleType.SCALE_FIT;
        if(Math.abs(viewRatio - imgRatio) <= 0.13f) {
            scaleType = TextureVideoView.ScaleType.SCALE_FILL;
        }
        return scaleType;
    }

    /**
     * Detaches the container, releases the player and nulls both fields; the delayed video
     * callbacks check these nulls.
     */
    private void freeVideoView() {
        if (m_ViewVideoContainer != null) {
            if (m_ViewVideoContainer.getParent() != null) {
                ((ViewGroup) m_ViewVideoContainer.getParent()).removeView(m_ViewVideoContainer);
            }
            m_VideoView.clearAnimation();
            m_VideoView.releasePlayer();
            m_ViewVideoContainer = null;
            m_VideoView = null;
            Log.d("DishDetailDialog", "freeVideoView()");
        }
    }

    private void changeSkin(){

        // The default skin uses the bundled drawables tinted with the theme color; otherwise named
        // skin images are loaded, with the drawables as fallback.
        if(CommonUtils.defaultButtonSkinVisible()) {
            UIUtils.loadSkinImage(m_ButtonAdd, "", R.drawable.btn_add);
            UIUtils.loadSkinImage(m_ButtonCustomAdd, "", R.drawable.btn_zidingtianjiaxiao);
            ViewCompat.setBackgroundTintList(m_ButtonAdd, ColorStateList.valueOf(m_ThemeColor));
            ViewCompat.setBackgroundTintList(m_ButtonCustomAdd, ColorStateList.valueOf(m_ThemeColor));
        } else {
            UIUtils.loadSkinImage(m_ButtonAdd, "local_btn_tianjiaxiao.png", R.drawable.btn_add);
            UIUtils.loadSkinImage(m_ButtonCustomAdd, "local_btn_zidingtianjiaxiao.png", R.drawable.btn_zidingtianjiaxiao);
        }
        UIUtils.loadSkinImage(m_TextViewDishCount,"local_yidianxianshi.png");
        if (m_ButtonShoppingCart != null && m_TextViewShoppingCart != null) {
            UIUtils.loadSkinImage(m_ButtonShoppingCart, "local_btn_shopingcart_black.png");
            UIUtils.loadSkinImage(m_TextViewShoppingCart,"local_yidianxianshi.png");
        }
    }
    /**
     * Called when the "add"button is clicked.
     */
    private void onAddDish() {
        updateDishCount();
        UIUtils.playScaleUpAnim(m_ButtonShoppingCart);
    }

    /**
     * Makes the window transparent and full size, then registers the receiver, which onStop
     * unregisters.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //make it fill parent
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        registerBroadcastReceiver();
    }
    /**
     * Clears the pager listeners and reference and deletes cache slot 3, dropping this dialog's
     * bitmaps, then unregisters the receiver.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // free all view listeners so that the dialog is no more referenced and can be GC
        if(m_ViewPagerImage != null) {
            m_ViewPagerImage.clearOnPageChangeListeners();
            m_ViewPagerImage = null;
        }
        // remove image cache manager to prevent previously loaded bitmap severely taking memory
        m_LruCacheManager.deleteOneCache(3);
        System.gc(); // just ask system
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).unregisterReceiver(m_Receiver);
    }

    /**
     * Registers on the application-level LocalBroadcastManager; onStop must unregister from that
     * same instance.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("event.slideshow.end");
        filter.addAction("event.itemConfig.updated");
        filter.addAction("event.app.pause");
        filter.addAction("event.app.resume");

        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).registerReceiver(m_Receiver = new MyBroadcastReceiver(), filter);
    }

    /**
     * Requests immersive sticky mode with the navigation bar hidden, clears FLAG_NOT_FOCUSABLE so
     * key events reach the dialog, and then notifies DialogManager.
     */
    @Override
    public void show() {
        super.show();
        // ensure the window always hides the system bar if possible
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // clear not focusable flag so that we can handle key events correctly
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        DialogManager.onShowItemDetailDialog(this);
    }

    /**
     * Identifies a pager page by dish index and image position, where 0 is the main image and 1..
     * are sub images.
     */
    private static class ItemTag {
        private final int m_Index, m_Pos;

        public ItemTag(int index, int pos) {
            m_Index = index;
            m_Pos = pos;
        }

        public int getIndex() { return m_Index; }
        public int getPos() { return m_Pos; }

        /**
         * Key into the adapter's SparseArray: index * 10 + pos, so (3,2) becomes 32.
         */
        public int toInteger() {
            return m_Index * 10 + m_Pos;
        }

        /**
         * Two tags are equal when both fields match; m_ItemTagList.indexOf relies on this in
         * onClickThumbnailButton.
         */
        @Override
        public boolean equals(Object object) {
            if(object == this) {
                return true;
            }
            if(object == null) {
                return false;
            }
            if(object.getClass() != getClass()) {
                return false;
            }
            ItemTag itemTag = (ItemTag)object;
            if(itemTag.m_Pos != m_Pos) {
                return false;
            }
            return itemTag.m_Index == m_Index;
        }
    }

    /**
     * Builds pages lazily from the tag list and keeps each live page's image view in m_ViewMap,
     * keyed by ItemTag.toInteger(), until destroyItem removes it.
     */
    private class ImageViewPagerAdapter extends PagerAdapter {
        private final List<JDDD_Dish> m_DishList;
        private final List<ItemTag> m_ItemTagList;
        private final SparseArray<ImageView> m_ViewMap;

        private ImageViewPagerAdapter(List<JDDD_Dish> dishList,
                                      List<ItemTag> tags) {
            m_DishList = dishList;
            m_ItemTagList = tags;
            m_ViewMap = new SparseArray<>();
        }

        @Override
        public int getCount() {
          return m_ItemTagList.size();
        }

        /**
         * The page leaves the container first. Then its image is cleared and cached bitmaps are
         * evicted: only this page's image and thumbnail in image-scrolling mode, otherwise the
         * main and all sub images of the dish.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            RelativeLayout layout = (RelativeLayout) object;
            container.removeView(layout);
            if(position < 0 || position >= getCount()) {
                return;
            }
            ItemTag tag = m_ItemTagList.get(position);
            JDDD_Dish dishFile = m_DishList.get(tag.getIndex());
            ImageView iv = m_ViewMap.get(tag.toInteger());
            if(iv != null) {
                iv.setImageBitmap(null);
                layout.removeView(iv);
            }
            // Clear cache just to prevent OOM
            LruCacheUtils cache = m_LruCacheManager.getCache(3);
            if(cache != null) {
                if(m_ShouldScrollOtherImages) {
                    int pos = tag.m_Pos;
                    cache.removeBitmapFromCache(dishFile.getImagePath(pos));
                    cache.removeBitmapFromCache(dishFile.getThumbnailPath(pos));
                } else {
                    for(int j = 0; j < dishFile.getSubImagesCount() + 1; ++j) {
                        cache.removeBitmapFromCache(dishFile.getImagePath(j));
                        cache.removeBitmapFromCache(dishFile.getThumbnailPath(j));
                    }
                }
            }
            m_ViewMap.remove(tag.toInteger());
            System.gc();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object.
            return view == object;
        }

        /**
         * Inflates a page and registers its image view. The image loads on the first layout pass,
         * once sizes are known; an out-of-range position returns an inflated page that was never
         * added.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = LayoutInflater.from(getContext())
                    .inflate(m_ContentViewRscId, null);
            if(position < 0 || position >= getCount()) {
                return itemView;
            }

            final ImageView iv = itemView.findViewById(R.id.iv_detail);
            final ItemTag itemTag = m_ItemTagList.get(position);
            final JDDD_Dish dish = m_DishList.get(itemTag.getIndex());
            iv.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
            // Mode 2 dismisses, mode 1 hides a shown info panel or else dismisses, and mode 0
            // ignores the tap.
            iv.setOnClickListener(v -> {
                switch (m_DisplayMode) {
                    case 2:
                        dismiss();
                        break;
                    case 1:
                        if(m_IsInfoViewShowing) {
                            onClickInfoButton();
                        } else {
                            dismiss();
                        }
                        break;
                    default:
                        break;
                }
            });
            iv.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself so the image loads only once per page.
                            if (Build.VERSION.SDK_INT >= 16) {
                                // API 16 and above
                                iv.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            } else {
                                // older versions
                                iv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            // check and reset cache option
                            m_LruCacheManager.applyForNewCache(3, 8);
                            String imagePath;
                            LruCacheUtils cache = m_LruCacheManager
                                    .getCache(3);
                            imagePath = dish.getImagePath(itemTag.getPos());
                            imagePath = UIUtils.getHDImagePath(imagePath);
                            if (cache != null) {
                                // The last argument is true only for the page the pager is
                                // currently on.
                                cache.loadImage(iv, imagePath, R.drawable.no_dish_image,
                                            position == m_ViewPagerImage.getCurrentItem());
                            }
                            // The loaded path is stored on the view; thumbnails and the video code
                            // read it back.
                            iv.setTag(imagePath);

                            // When this page belongs to the selected dish and holds the video
                            // slot, the video starts once the image is laid out.
                            if(dish == m_SelectedDish && isVideo(dish, itemTag.getPos())) {
                                updateVideoView(true);
                            }
                        }
                    });
            // Registered before the image loads, so getImageView finds the view right away.
            m_ViewMap.put(itemTag.toInteger(), iv);
            container.addView(itemView);
            itemView.setTag(position);
            return itemView;
        }

        /**
         * With image scrolling off, every position maps to the dish's (index, 0) page, so any
         * thumbnail resolves to the one shared image view.
         */
        ImageView getImageView(ItemTag tag) {
            ItemTag realTag = tag;
            if(!m_ShouldScrollOtherImages) {
                realTag = new ItemTag(tag.getIndex(), 0); // use index zero instead
            }
            return m_ViewMap.get(realTag.toInteger());
        }
    }

    /**
     * Slideshow end either dismisses or refreshes the current page, depending on a setting. An
     * item-config update dismisses, app pause frees the video, and app resume rebuilds it for the
     * current page.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("event.slideshow.end".equals(intent.getAction())) {
                if(CommonUtils.isSlideEndForceSelectMenuEnabled()) {
                    dismiss();
                } else {
                    updateViewStatus(m_ViewPagerImage.getCurrentItem());
                }
                return;
            }
            if("event.itemConfig.updated".equals(intent.getAction())) {
                dismiss(); // simply close the dialog
                return;
            }
            if("event.app.pause".equals(intent.getAction())) {
                freeVideoView();
                return;
            }
            if("event.app.resume".equals(intent.getAction())) {
                updateVideoView(true);
            }
        }
    }
}
