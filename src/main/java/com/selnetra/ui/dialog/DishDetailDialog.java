/*
 * Shows a full-screen dialog for browsing dishes: a swipeable image pager, with name, description,
 * up to four price rows, six thumbnail slots, an optional video overlay and add-to-cart buttons.
 * The constructor flattens the dish list into ItemTag pages, each a dish index and an image slot.
 * onCreate runs initViews, which picks a layout and then calls initUI, initEvent, changeSkin and
 * initViewStatus in that order. Each later page change goes through updateViewStatus, which keeps
 * m_SelectedDish in step with the pager's current item. onStart registers a local broadcast
 * receiver and onStop unregisters it and releases the shared big-picture cache.
 */
package com.selnetra.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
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

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.LruCacheUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.feature.slideshow.domain.SlideManager;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.anim.DepthPagerTransom;
import com.selnetra.ui.anim.ExpandHorizontalTransom;
import com.selnetra.ui.anim.ExpandVerticalTransom;
import com.selnetra.ui.anim.PageFlipTransom;
import com.selnetra.ui.anim.ViewPagerPageTransom;
import com.selnetra.ui.dialog.DishCustomAddPopupWindow.OnAddDishListener;
import com.selnetra.ui.widget.listener.SimpleAnimationListener;
import com.selnetra.ui.widget.listener.VerticalScrollListener;
import com.selnetra.ui.widget.myview.BadgeView;
import com.selnetra.ui.widget.myview.TextureVideoView;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that pages through dish images and lets the user add the shown dish, either directly or
 * through DishCustomAddPopupWindow; touch listeners return fixed booleans to consume events, hence
 * the lint suppression.
 */
@SuppressLint("ClickableViewAccessibility")
public class DishDetailDialog extends Dialog {
    /**
     * Layout inflated for every pager page by the adapter; initViews switches it to the rounded
     * variant in display mode 0.
     */
    private int m_ContentViewRscId;
    /**
     * Set while the info panel slide animation runs, so onClickInfoButton ignores taps until
     * onAnimationEnd clears it.
     */
    private boolean m_PlayingAnim = false;
    private TextView m_TextViewName, m_TextViewDesc;
    private TextView m_TextViewPrice, m_TextViewOrigPriceRef;
    private View m_ViewPrice, m_ViewPrice1, m_ViewPrice2, m_ViewPrice3;
    private TextView m_TextViewPrice1, m_TextViewPrice2, m_TextViewPrice3;
    private ImageView m_ImageViewMorePrice;
    private View m_ViewAddButton, m_ViewDishDetail;
    private Button m_ButtonAdd, m_ButtonCustomAdd;
    private TextView m_TextViewDishCount;
    private BadgeView m_BadgeViewDishCount;
    /**
     * Dishes the pager can reach; the constructor cuts it down to the one selected dish when
     * swiping to other items is turned off.
     */
    private List<JDDD_Dish> m_DishList;
    /**
     * One entry per pager page, in page order; the adapter, thumbnails and video code all map a
     * pager position to a dish and image slot through it.
     */
    private List<ItemTag> m_ItemTagList;
    private ViewPager m_ViewPagerImage;
    private ViewPagerPageTransom m_PageTransformer;
    private ImageViewPagerAdapter m_ImageViewPagerAdapter;
    private Button m_ButtonClose, m_ButtonExpand;
    private View m_ViewDialog;
    private ViewGroup m_ViewSwipeAnim;
    private MyBroadcastReceiver m_Receiver;
    private ScrollView m_ScrollViewDesc;
    private View m_ViewThumbnails, m_ViewVideoContainer;
    private List<ImageView> m_ImageViewThumbnails;
    private TextureVideoView m_VideoView;
    private List<FrameLayout> m_ButtonThumbnails;
    private HorizontalScrollView m_ScrollViewThumbnails;
    private OnAddDishListener m_Listener;
    /**
     * Dish whose details are on screen; initViewStatus sets it to null on purpose so the first
     * updateViewStatus does a full refresh.
     */
    private JDDD_Dish m_SelectedDish;
    /**
     * When true every sub image gets its own pager page; when false each dish has one page and
     * thumbnail taps swap the image in place.
     */
    private boolean m_IsDisplayName, m_ShouldScrollOtherImages;
    /**
     * m_InitialPos is a page index into m_ItemTagList, m_DisplayMode picks the layout and button
     * set (0 to 3), and m_ScrollState holds the pager's last scroll state for the touch blocker.
     */
    private int m_InitialPos, m_DisplayMode, m_ScrollState;
    private final boolean m_DefaultBadgeSkinVisible = AppInfoManager.getInstance().isDefaultBadgeSkinVisible();
    private final int m_ThemeColor = UIUtils.getThemeColor();
    private int m_PriceTextColor, m_DiscountTextColor, m_ItemNameTextColor, m_ItemDescTextColor;
    private LruCacheManager m_LruCacheManager;

    /**
     * Height of the info panel in dp, converted to pixels in the constructor.
     */
    private static final int VIEW_INFO_HEIGHT = 244;
    /**
     * How far in dp the info panel drops when hidden; the same number is also used as the slide
     * animation's duration in milliseconds.
     */
    private static final int VIEW_INFO_TRANSITION = 200;
    private int m_InfoViewHeight, m_InfoViewTransition;
    /**
     * Orientation the current layout was built for; the receiver compares it with broadcast
     * orientations to decide whether to rebuild.
     */
    private int m_LastOrientation;
    /**
     * True when the info panel is slid up into view; drag and tap handlers read it to pick the
     * target position.
     */
    private boolean m_IsInfoViewShowing = false;
    private BadgeView m_BadgeViewOrderCount;
    private TextView m_TextViewOrderCount;
    private View m_ViewShoppingCart;
    private View m_ViewOrderCount;
    private Button m_ButtonShoppingCart;

    /**
     * Static because its result is passed to super() before the instance exists; picks the dark
     * full-screen style when dark mode is on.
     */
    private static int getResId() {
        int resId = R.style.FullScreenDialog;
        if (CommonUtils.isDarkModeEnabled()) {
            resId = R.style.FullScreenDarkDialog;
        }
        return resId;
    }

    /**
     * Sets the owner activity when one is given, because the custom-add popup and the price
     * tooltip are built from getOwnerActivity().
     */
    private DishDetailDialog(Context context) {
        super(context, getResId());
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    /**
     * initialPos must be a valid index into dishList, since the dish at it is read at once. The
     * loop turns the dishes into pages: with sub-image swiping on, dish A with 2 sub images and
     * dish B with none give tags (0,0),(0,1),(0,2),(1,0), and initialPos 1 becomes page 3. With it
     * off, the same list gives (0,0),(1,0) and page 1.
     */
    public DishDetailDialog(final Context context, final OnAddDishListener listener, List<JDDD_Dish> dishList, int initialPos, int displayMode) {
        this(context);
        m_Listener = listener;
        m_LruCacheManager = LruCacheManager.getInstance();
        m_DishList = dishList;
        m_SelectedDish = dishList.get(initialPos);
        m_DisplayMode = displayMode;
        m_IsDisplayName = CommonUtils.isDetailNameDisplayed();
        m_ShouldScrollOtherImages = CommonUtils.isSwipeNextImageEnabled();
        // With swiping to other items off, only the selected dish is kept, so both the position
        // and m_InitialPos drop to 0.
        if (!CommonUtils.isSwipeNextItemEnabled()) {
            dishList = new ArrayList<>();
            dishList.add(m_SelectedDish);
            initialPos = m_InitialPos = 0;
            m_DishList = dishList;
        }
        m_ItemTagList = new ArrayList<>();
        int itemIndex = 0, lastItemIndex = 0;
        // itemIndex simply counts dishes 0, 1, 2 and so on, since lastItemIndex is always the
        // previous itemIndex plus one.
        for (JDDD_Dish dish : m_DishList) {
            itemIndex = lastItemIndex;
            ItemTag item = new ItemTag(itemIndex, 0);
            m_ItemTagList.add(item);
            // The start page is the one holding the dish's main image (slot 0), not one of its sub
            // images.
            if (itemIndex == initialPos) m_InitialPos = m_ItemTagList.size() - 1;
            if (m_ShouldScrollOtherImages) {
                int subImagesCount = dish.getSubImagesCount();
                int j = 0;
                // Sub-image slots are numbered from 1, because slot 0 is the dish's main image.
                while (j < subImagesCount) {
                    item = new ItemTag(itemIndex, ++j);
                    m_ItemTagList.add(item);
                }
            }
            lastItemIndex = itemIndex + 1;
        }
        // Pixel sizes used by the drag handler and the slide animation; for example, at a density
        // of 2 they are 488 px and 400 px.
        m_InfoViewHeight = UIUtils.dp2px(getContext(), VIEW_INFO_HEIGHT);
        m_InfoViewTransition = UIUtils.dp2px(getContext(), VIEW_INFO_TRANSITION);
        m_LastOrientation = context.getResources().getConfiguration().orientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Runs from onCreate and again after a broadcast orientation change, so it rebuilds the whole
     * content view and every binding. Mode 0 uses the default layout with rounded pages, mode 1
     * the full-screen image layout, and mode 3 picks top-bottom in portrait and left-right
     * otherwise; any other mode, including 2, falls back to left-right.
     */
    private void initViews() {
        int resId;
        m_ContentViewRscId = R.layout.layout_image_dish_detail;
        switch (m_DisplayMode) {
            case 0:
                resId = R.layout.dialog_dish_detail_default;
                m_ContentViewRscId = R.layout.layout_image_dish_detail_rounded;
                break;
            case 1:
                resId = R.layout.dialog_dish_detail_fullscreen_image;
                break;
            case 3:
                if (m_LastOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    resId = R.layout.dialog_dish_detail_top_bottom;
                } else {
                    resId = R.layout.dialog_dish_detail_left_right;
                }
                break;
            default:
                resId = R.layout.dialog_dish_detail_left_right;
                break;
        }
        // setContentView must come before the following calls because they all look up views in
        // this layout.
        setContentView(resId);

        initUI();
        initEvent();
        changeSkin();
        initViewStatus();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        View decorView = getWindow().getDecorView();
        UIUtils.hideSystemUI(decorView);
    }

    /**
     * Binds the views of the current layout. Views that a layout does not have are left null,
     * except the sub-price rows, which get detached placeholders so that updatePriceView can set
     * them without null checks.
     */
    private void initUI() {
        m_ViewDialog = findViewById(R.id.layout_detail_dialog);
        m_ViewPagerImage = findViewById(R.id.vPager_detail_dialog);
        OverScrollDecoratorHelper.setUpOverScroll(m_ViewPagerImage);
        m_ViewSwipeAnim = findViewById(R.id.layout_swipe_anim);
        View viewBlocker = findViewById(R.id.view_action_blocker);
        // While the pager is settling after a swipe, this overlay consumes touches so taps do not
        // reach the views beneath it; at other times it lets them through.
        viewBlocker.setOnTouchListener((v, event) -> m_ScrollState == ViewPager.SCROLL_STATE_SETTLING);
        m_TextViewName = findViewById(R.id.tv_dish_name);
        m_TextViewDesc = findViewById(R.id.tv_dish_desc);
        m_ScrollViewDesc = findViewById(R.id.sv_dish_desc);
        OverScrollDecoratorHelper.setUpOverScroll(m_ScrollViewDesc);
        m_ViewPrice = findViewById(R.id.layout_dish_price);
        m_TextViewPrice = findViewById(R.id.tv_price);
        m_TextViewOrigPriceRef = findViewById(R.id.tv_orig_price_ref);
        m_ImageViewMorePrice = findViewById(R.id.iv_tooltip);
        m_ViewPrice1 = findViewById(R.id.layout_dish_price1);
        if (m_ViewPrice1 == null) m_ViewPrice1 = new View(getContext());
        m_TextViewPrice1 = findViewById(R.id.tv_sub_price1);
        if (m_TextViewPrice1 == null) m_TextViewPrice1 = new TextView(getContext());
        m_ViewPrice2 = findViewById(R.id.layout_dish_price2);
        if (m_ViewPrice2 == null) m_ViewPrice2 = new View(getContext());
        m_TextViewPrice2 = findViewById(R.id.tv_sub_price2);
        if (m_TextViewPrice2 == null) m_TextViewPrice2 = new TextView(getContext());
        m_ViewPrice3 = findViewById(R.id.layout_dish_price3);
        if (m_ViewPrice3 == null) m_ViewPrice3 = new View(getContext());
        m_TextViewPrice3 = findViewById(R.id.tv_sub_price3);
        if (m_TextViewPrice3 == null) m_TextViewPrice3 = new TextView(getContext());
        m_ViewDishDetail = findViewById(R.id.layout_dish_detail);
        m_ButtonClose = findViewById(R.id.btn_close);
        m_ButtonExpand = findViewById(R.id.btn_expand);
        m_ViewAddButton = findViewById(R.id.layout_button_add);
        m_ButtonAdd = findViewById(R.id.btn_add);
        m_ButtonCustomAdd = findViewById(R.id.btn_custom_add);
        m_TextViewDishCount = findViewById(R.id.tv_dishes_count);
        m_BadgeViewDishCount = findViewById(R.id.badgeView_dishes_count);
        m_ViewShoppingCart = findViewById(R.id.pop_dialog_cart_view);
        m_TextViewOrderCount = findViewById(R.id.pop_dialog_cart_tv);
        m_BadgeViewOrderCount = findViewById(R.id.badgeView_order_count);
        m_ButtonShoppingCart = findViewById(R.id.pop_dialog_cart_btn);
        m_ViewThumbnails = findViewById(R.id.layout_thumbnails);
        m_ScrollViewThumbnails = findViewById(R.id.sv_thumbnails);
        OverScrollDecoratorHelper.setUpOverScroll(m_ScrollViewThumbnails);
        ImageView image1 = findViewById(R.id.iv_item_thumbnail1);
        ImageView image2 = findViewById(R.id.iv_item_thumbnail2);
        ImageView image3 = findViewById(R.id.iv_item_thumbnail3);
        ImageView image4 = findViewById(R.id.iv_item_thumbnail4);
        ImageView image5 = findViewById(R.id.iv_item_thumbnail5);
        ImageView image6 = findViewById(R.id.iv_item_thumbnail6);
        // There are exactly six thumbnail slots; slot 0 is the main image and slots 1 to 5 are sub
        // images.
        m_ImageViewThumbnails = new ArrayList<>();
        m_ImageViewThumbnails.add(image1);
        m_ImageViewThumbnails.add(image2);
        m_ImageViewThumbnails.add(image3);
        m_ImageViewThumbnails.add(image4);
        m_ImageViewThumbnails.add(image5);
        m_ImageViewThumbnails.add(image6);
        FrameLayout btn1 = findViewById(R.id.layout_item_thumbnail1);
        FrameLayout btn2 = findViewById(R.id.layout_item_thumbnail2);
        FrameLayout btn3 = findViewById(R.id.layout_item_thumbnail3);
        FrameLayout btn4 = findViewById(R.id.layout_item_thumbnail4);
        FrameLayout btn5 = findViewById(R.id.layout_item_thumbnail5);
        FrameLayout btn6 = findViewById(R.id.layout_item_thumbnail6);
        m_ButtonThumbnails = new ArrayList<>();
        m_ButtonThumbnails.add(btn1);
        m_ButtonThumbnails.add(btn2);
        m_ButtonThumbnails.add(btn3);
        m_ButtonThumbnails.add(btn4);
        m_ButtonThumbnails.add(btn5);
        m_ButtonThumbnails.add(btn6);
        int i = 0;
        for (FrameLayout btn : m_ButtonThumbnails) {
            // Each slot's tag is its index, which onClickThumbnailButton reads back to know which
            // image was chosen.
            btn.setTag(i);
            ++i;
        }
        // The normal price colour is worked out from a reference text view in the layout, so each
        // layout can set its own.
        TextView textViewPriceRef = findViewById(R.id.tv_price_ref);
        int priceTextColor = textViewPriceRef.getCurrentTextColor();
        m_PriceTextColor = UIUtils.getPriceTextColor(priceTextColor);
        m_DiscountTextColor = UIUtils.getDiscountTextColor();
        m_ItemNameTextColor = UIUtils.getItemNameTextColor();
        m_ItemDescTextColor = UIUtils.getItemDescTextColor();
    }

    /**
     * Wires listeners on views that initUI bound, so it must run after initUI; view_blank and the
     * info title only exist in some layouts.
     */
    private void initEvent() {
        View viewBlank = m_ViewDialog.findViewById(R.id.view_blank);
        if (viewBlank != null) {
            ArrayList<View> targetViews = new ArrayList<>();
            targetViews.add(m_TextViewDesc);
            viewBlank.setOnTouchListener(new VerticalScrollListener(targetViews, new VerticalScrollListener.Listener() {
                @Override
                public void onScrollVertical(float distY) {
                    // max and min are the panel's top Y when shown and when hidden. For a 1000 px
                    // dialog with a 488 px panel and a 400 px drop, max is 512 and min is 912. A
                    // 100 px drag down from the shown state puts the panel at 612; anything past
                    // either end is clamped.
                    float max = m_ViewDialog.getHeight() - m_InfoViewHeight;
                    float min = m_ViewDialog.getHeight() - m_InfoViewHeight + m_InfoViewTransition;
                    float dstY = m_IsInfoViewShowing ? max : min;
                    dstY += distY;
                    if (dstY < max) dstY = max;
                    else if (dstY > min) dstY = min;
                    m_ViewDishDetail.setY(dstY);
                }

                @Override
                public void onEndScrollVertical(float distY) {
                    if (m_IsInfoViewShowing) {
                        if (distY > 0) {
                            onClickInfoButton();
                        }
                    } else {
                        if (distY < 0) {
                            onClickInfoButton();
                        }
                    }
                }
            }));
        }
        View viewInfoTitle = m_ViewDialog.findViewById(R.id.layout_dish_info_title);
        if (viewInfoTitle != null) {
            viewInfoTitle.setOnClickListener(v -> onClickInfoButton());
            // Giving the panel its own no-op click listener makes it consume taps, so they do not
            // reach m_ViewDialog, whose click dismisses the dialog.
            m_ViewDishDetail.setOnClickListener(v -> { /* Block this event */ });
        }

        // Removing the listener first keeps a single registration if initEvent runs again on the
        // same pager.
        m_ViewPagerImage.removeOnPageChangeListener(m_OnPageChangeListener);
        m_ViewPagerImage.addOnPageChangeListener(m_OnPageChangeListener);
        // Opens the custom-add popup on a new JDDD_Dish built from the selected one, not on the
        // shown instance. A confirmed add is passed to the caller's listener and then refreshes
        // the count and plays the cart animation.
        Runnable customAddListener = () -> {
            OnAddDishListener listener = dish -> {
                m_Listener.onAddDish(dish);
                onAddDish();
            };
            JDDD_Dish item = new JDDD_Dish(m_SelectedDish);
            DishCustomAddPopupWindow addDishPopupWindow = new DishCustomAddPopupWindow(getOwnerActivity(), listener, item);
            addDishPopupWindow.setParentView(m_ViewDialog);
            addDishPopupWindow.setFullScreenEnabled(true);
            addDishPopupWindow.show();
        };
        m_ButtonAdd.setOnClickListener(v -> {
            Log.d("OnClickListener", "" + m_SelectedDish.getID());
            // Adds at once when quick add is on or the dish cannot be custom-added; otherwise it
            // goes through the popup.
            if (CommonUtils.isQuickAddEnabled() || !DishInfoManager.canCustomAdd(m_SelectedDish)) {
                JDDD_Dish item = new JDDD_Dish(m_SelectedDish);
                m_Listener.onAddDish(item);
                onAddDish();
            } else customAddListener.run();});
        m_ButtonCustomAdd.setOnClickListener(v -> customAddListener.run());
        // setOnClickListener makes the price row clickable, but updatePriceView runs later from
        // initViewStatus and sets clickability again, so the tooltip only answers when there are
        // sub dishes and not all prices are shown.
        m_ViewPrice.setOnClickListener(v -> UIUtils.showTooltip(getOwnerActivity(), m_TextViewPrice, m_SelectedDish.getPriceTagList(),
                        m_DisplayMode != 1, true)
        );
        // Taps that reach the dialog's root view, outside the panels that consume them, close the
        // dialog.
        m_ViewDialog.setOnClickListener(v -> dismiss());
        m_ButtonClose.setOnClickListener(v -> dismiss());

        m_ButtonExpand.setOnClickListener(v -> {
            // Mode 0 toggles the detail and thumbnail panels directly and copies the expand or
            // collapse icon from hidden reference buttons in the layout; mode 1 slides the info
            // panel; other modes do nothing.
            switch (m_DisplayMode) {
                case 0:
                    if (m_ViewDishDetail.getVisibility() == View.VISIBLE) {
                        m_ViewDishDetail.setVisibility(View.INVISIBLE);
                        m_ViewThumbnails.setVisibility(View.INVISIBLE);
                        Button tmpButton = findViewById(R.id.btn_expand_ref);
                        Drawable drawable = tmpButton.getBackground();
                        m_ButtonExpand.setBackgroundDrawable(drawable);
                    } else {
                        // Scrolls the description back to the top before the panel is shown again.
                        m_ScrollViewDesc.smoothScrollTo(0, 0);
                        m_ViewDishDetail.setVisibility(View.VISIBLE);
                        m_ViewThumbnails.setVisibility(View.VISIBLE);
                        Button tmpButton = findViewById(R.id.btn_collapse_ref);
                        Drawable drawable = tmpButton.getBackground();
                        m_ButtonExpand.setBackgroundDrawable(drawable);
                    }
                    break;
                case 1:
                    onClickInfoButton();
                    break;
                default:
                    break;
            }
        });

        for (FrameLayout btn : m_ButtonThumbnails) {
            btn.setOnClickListener(this::onClickThumbnailButton);
        }
    }

    /**
     * Slides the info panel between the shown Y (dialog height minus panel height) and the hidden
     * Y (which is lower by the drop distance). The distance is measured from the panel's current
     * Y, so a panel left part-way by a drag animates from there. TranslateAnimation only moves the
     * drawing, so on end the animation is cleared and setY moves the real view to the target. The
     * state flag flips at the start, so drag handlers use the new state at once.
     */
    private void onClickInfoButton() {
        final View viewInfo = m_ViewDishDetail;
        Button btnExpand = m_ButtonExpand;
        if (m_PlayingAnim) return;
        m_PlayingAnim = true;
        TranslateAnimation translateAnimation;
        float dstY;
        if (m_IsInfoViewShowing) {
            btnExpand.setBackgroundResource(R.drawable.btn_arrow_head_up);
            dstY = m_ViewDialog.getHeight() + m_InfoViewTransition - m_InfoViewHeight;
            float distY = dstY - viewInfo.getY();
            translateAnimation = new TranslateAnimation(0, 0, 0, distY);
            m_IsInfoViewShowing = false;
        } else {
            btnExpand.setBackgroundResource(R.drawable.btn_arrow_head_down);
            dstY = m_ViewDialog.getHeight() - m_InfoViewHeight;
            float distY = dstY - viewInfo.getY();
            translateAnimation = new TranslateAnimation(0, 0, 0, distY);
            m_IsInfoViewShowing = true;
        }
        translateAnimation.setDuration(VIEW_INFO_TRANSITION);
        final float dstY2 = dstY;
        translateAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                viewInfo.clearAnimation();
                viewInfo.setY(dstY2);
                m_PlayingAnim = false;
            }
        });
        viewInfo.startAnimation(translateAnimation);
    }

    /**
     * Must run after initUI and changeSkin: it sets up the pager and then does the first full
     * refresh, which reads the order-count view chosen by changeSkin.
     */
    private void initViewStatus() {
        final int animSettings = CommonUtils.getItemSwipeAnim();
        m_PageTransformer = null;
        // Swipe animation setting 1 to 4 picks a page transformer; any other value leaves it null,
        // which means plain sliding.
        switch (animSettings) {
            case 2:
                m_PageTransformer = new ExpandHorizontalTransom(m_ItemTagList.size(), m_ViewSwipeAnim, m_ViewPagerImage);
                break;
            case 3:
                m_PageTransformer = new ExpandVerticalTransom(m_ItemTagList.size(), m_ViewSwipeAnim, m_ViewPagerImage);
                break;
            case 4:
                m_PageTransformer = new PageFlipTransom(m_ItemTagList.size(), m_ViewSwipeAnim, m_ViewPagerImage);
                break;
            case 1:
                m_PageTransformer = new DepthPagerTransom(m_ItemTagList.size());
                break;
            default:
                break;
        }
        m_ViewPagerImage.setPageTransformer(true, m_PageTransformer);
        m_ImageViewPagerAdapter = new ImageViewPagerAdapter(m_DishList, m_ItemTagList);
        m_ViewPagerImage.setAdapter(m_ImageViewPagerAdapter);
        // Jumps straight to the start page without animation; the transformer is told the page
        // itself because no scroll happens to tell it.
        m_ViewPagerImage.setCurrentItem(m_InitialPos, false);
        if (m_PageTransformer != null) m_PageTransformer.setCurrentPage(m_InitialPos);
        switch (m_DisplayMode) {
            case 0:
                m_ButtonClose.setVisibility(View.VISIBLE);
                m_ButtonExpand.setVisibility(View.VISIBLE);
                break;
            case 2:
                m_ButtonClose.setVisibility(View.GONE);
                m_ButtonExpand.setVisibility(View.GONE);
                break;
            case 1:
                m_ButtonClose.setVisibility(View.GONE);
                m_ButtonExpand.setVisibility(View.VISIBLE);
                break;
            case 3:
                m_ButtonExpand.setVisibility(View.GONE);
                if (m_LastOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    m_ButtonClose.setVisibility(View.VISIBLE);
                } else {
                    m_ButtonClose.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        // The add button and cart view are hidden once here, based on the dish the dialog opened
        // on; later page changes do not bring them back.
        if (!CommonUtils.isOrderFunctionEnabled() || m_SelectedDish.isViewOnly()) {
            m_ViewAddButton.setVisibility(View.GONE);
            if (m_ViewShoppingCart != null) m_ViewShoppingCart.setVisibility(View.GONE);
        }
        if (!CommonUtils.isDishPriceDisplayed() || m_SelectedDish.isPriceHidden()) {
            m_ViewPrice.setVisibility(View.GONE);
        }
        // Clearing the selection makes updateViewStatus see the start page as a new dish and
        // refresh every view, not just the thumbnail and video.
        m_SelectedDish = null;
        updateViewStatus(m_InitialPos);
    }

    /**
     * Drives the detail refresh on each page change and records the scroll state for the touch
     * blocker in initUI.
     */
    ViewPager.OnPageChangeListener m_OnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            Log.e("onPageSelected", "page:" + position);

            // While SlideManager reports it is working, each page change also sends a local
            // "event.action.touch" broadcast.
            if (SlideManager.getInstance().isWorked()) {
                Intent intent = new Intent("event.action.touch");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
            updateViewStatus(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            m_ScrollState = state;
        }
    };

    /**
     * Maps the page to its dish. If the dish is the one already shown, only the page's image slot
     * changed, so it just highlights the matching thumbnail and refreshes the video; for example,
     * moving from tag (0,1) to (0,2) selects thumbnail 2. Otherwise it rebuilds the price,
     * description, name, buttons, count, thumbnails and video for the new dish.
     */
    private void updateViewStatus(int position) {
        ItemTag item = m_ItemTagList.get(position);
        JDDD_Dish dish = m_DishList.get(item.getIndex());
        final boolean force = dish == m_SelectedDish;
        m_SelectedDish = dish;
        int thumbnailPos;

        Log.d("updateViewStatus", "" + m_SelectedDish.getID());
        if (force) {
            // Only slots below six have a thumbnail button, so pages for later sub images
            // highlight nothing.
            if (m_SelectedDish.hasSubImages() && item.getPos() < m_ButtonThumbnails.size()) {
                FrameLayout btn = m_ButtonThumbnails.get(item.getPos());
                selectThumbnailButton(btn);
                m_ScrollViewThumbnails.requestChildFocus(btn, btn);
            }
            updateVideoView(true);
            return;
        }

        updatePriceView();

        m_TextViewDesc.setTextColor(m_ItemDescTextColor);
        m_TextViewDesc.setText(m_SelectedDish.getDisplayDesc());
        m_ScrollViewDesc.scrollTo(0, 0);  // scroll description to the top
        // Runs after layout, when sizes are known: if the description fits, its scroll view
        // consumes every touch, so it cannot be scrolled; otherwise it gets overscroll.
        UIUtils.onViewReady(m_ScrollViewDesc, () -> {
            if (m_ScrollViewDesc.getChildAt(0).getMeasuredHeight() <= m_ScrollViewDesc.getHeight()) {
                m_ScrollViewDesc.setOnTouchListener((v, event) -> true);
            } else {
                OverScrollDecoratorHelper.setUpOverScroll(m_ScrollViewDesc);
            }
        });

        // An unavailable dish shows its name in red with the no-supply text added, and both add
        // buttons are disabled.
        if (!m_SelectedDish.isAvailable()) {
            m_TextViewName.setTextColor(Color.RED);
            String availability = getContext().getResources().getString(R.string.setting_dish_no_supply);
            m_TextViewName.setText(m_SelectedDish.getDisplayName() + " - " + availability);
            UIUtils.setButtonEnabled(m_ButtonAdd, false);
            UIUtils.setButtonEnabled(m_ButtonCustomAdd, false);
        } else {
            m_TextViewName.setTextColor(m_ItemNameTextColor);
            m_TextViewName.setText(m_SelectedDish.getDisplayName());
            UIUtils.setButtonEnabled(m_ButtonAdd, true);
            UIUtils.setButtonEnabled(m_ButtonCustomAdd, true);
        }
        // INVISIBLE rather than GONE, so a hidden name still keeps its space in the layout.
        int visibility = m_IsDisplayName ? View.VISIBLE : View.INVISIBLE;
        m_TextViewName.setVisibility(visibility);
        m_ButtonAdd.setVisibility(View.VISIBLE);
        m_ButtonCustomAdd.setVisibility(View.VISIBLE);
        if (DishInfoManager.isCustomAddButtonHidden(m_SelectedDish)) {
            m_ButtonCustomAdd.setVisibility(View.INVISIBLE);
        }

        updateDishCount();
        thumbnailPos = updateThumbnails();
        // Whether a video should show depends on whether the highlighted thumbnail slot is the
        // dish's video slot.
        boolean showLastVideo = isVideo(m_SelectedDish, thumbnailPos);
        updateVideoView(showLastVideo);
    }

    /**
     * Fills up to four price rows, from the dish itself and its first three sub dishes. Collection
     * stops at the first null entry and skips hidden dishes, so later dishes move up into free
     * rows. Non-primary dishes only get a row when the dish shows all prices. For example, main
     * visible, sub0 hidden, sub1 non-primary and sub2 null give the list [main, sub1]; row 0 shows
     * main and rows 1 to 3 are gone unless all prices are visible, in which case row 1 shows sub1
     * with its type.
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
        boolean forceVisible = m_SelectedDish.isAllPriceVisible();
        // The price row only acts as a tooltip button, with its hint icon, when some prices are
        // folded away.
        if (m_SelectedDish.hasSubDishes() && !forceVisible) {
            m_ViewPrice.setClickable(true);
            m_ImageViewMorePrice.setVisibility(View.VISIBLE);
        } else {
            m_ViewPrice.setClickable(false);
            m_ImageViewMorePrice.setVisibility(View.INVISIBLE);
        }

        final View[] viewPrice = {m_ViewPrice, m_ViewPrice1, m_ViewPrice2, m_ViewPrice3};
        final TextView[] textViewPrice = {m_TextViewPrice, m_TextViewPrice1, m_TextViewPrice2, m_TextViewPrice3};
        final JDDD_Dish[] priceDishList = {m_SelectedDish, m_SelectedDish.getSubDish(0), m_SelectedDish.getSubDish(1), m_SelectedDish.getSubDish(2)};
        List<JDDD_Dish> dishList = new ArrayList<>();
        for (int j = 0; j < 4; ++j) {
            if (priceDishList[j] == null) break;
            if (!priceDishList[j].isHidden()) {
                dishList.add(priceDishList[j]);
            }
        }

        for (int i = 0; i < 4; ++i) {
            if (i >= dishList.size()) {
                if (viewPrice[i] != null) viewPrice[i].setVisibility(View.GONE);
                continue;
            }
            JDDD_Dish dish = dishList.get(i);
            if (!dish.isPrimaryDish() && !forceVisible) {
                if (viewPrice[i] != null) viewPrice[i].setVisibility(View.GONE);
                continue;
            }

            viewPrice[i].setVisibility(View.VISIBLE);
            final boolean showType = isPriceTypeVisible(!dish.isPrimaryDish());
            updatePriceTextView(textViewPrice[i], dish, showType);
            viewPrice[i].setAlpha(1.0f);

            // Dim the price when the first shown dish or this dish is not available
            if (!dishList.get(0).isAvailable() || !dish.isAvailable()) {
                viewPrice[i].setAlpha(0.5f);
            }
        }
    }

    /**
     * Writes one price into target. An editable price shows its name, plus an optional "/subName"
     * suffix in the reference style, and nothing more. Otherwise the discounted price shows in the
     * discount colour, or else the normal price in the price colour, or "-" when that price is not
     * above zero. The currency symbol is shrunk on the main price before the type suffix and the
     * struck-out original are added.
     */
    private void updatePriceTextView(TextView target, JDDD_Dish dish, boolean showType) {
        if (dish.isEditablePrice()) {
            target.setTextColor(m_PriceTextColor);
            target.setText(dish.getEditablePriceName());
            if (showType) {  // add sub_name
                SpannableString typeSpan = new SpannableString("/" + dish.getSubName());
                CharSequence attachedText = StrUtils.attachSpannableString(target.getText(), typeSpan, (int)m_TextViewOrigPriceRef.getTextSize(), m_TextViewOrigPriceRef.getCurrentTextColor());
                target.setText(attachedText);
            }
            return;
        }

        Money origPrice = dish.getPrice();
        Money discountPrice = dish.getDiscountPrice();
        if (discountPrice != null) {
            target.setTextColor(m_DiscountTextColor);
            target.setText(StrUtils.getPriceString(discountPrice, false));
        } else {
            target.setTextColor(m_PriceTextColor);
            if (origPrice.isGreaterThan(Money.zero())) {
                target.setText(StrUtils.getPriceString(origPrice, false));
            } else {
                target.setText("-");
            }
        }
        UIUtils.shrinkCurrencySymbol(target);
        CharSequence attachedText = target.getText();
        if (showType) {  // add sub_name
            SpannableString typeSpan = new SpannableString("/" + dish.getSubName());
            attachedText = StrUtils.attachSpannableString(attachedText, typeSpan, (int)m_TextViewOrigPriceRef.getTextSize(), m_TextViewOrigPriceRef.getCurrentTextColor());
        }
        // The original price starts with a space and the strikethrough starts at index 1, so the
        // line does not run through the gap; colour and size come from the reference text view.
        if (discountPrice != null) {  // add original price
            SpannableString origPriceSpan = new SpannableString(" " + StrUtils.getPriceString(origPrice, false));
            origPriceSpan.setSpan(new ForegroundColorSpan(m_TextViewOrigPriceRef.getCurrentTextColor()), 0, origPriceSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            origPriceSpan.setSpan(new AbsoluteSizeSpan((int)m_TextViewOrigPriceRef.getTextSize()), 0, origPriceSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            origPriceSpan.setSpan(new StrikethroughSpan(), 1, origPriceSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            attachedText = TextUtils.concat(attachedText, origPriceSpan);
        }
        target.setText(attachedText);
    }

    /**
     * Non-primary sub dishes always show their type. A dish without sub dishes follows its own
     * flag. A dish with sub dishes shows the type when all prices are visible, and otherwise
     * follows its flag.
     */
    private boolean isPriceTypeVisible(boolean isNestedDish) {
        if (isNestedDish) return true;
        if (!m_SelectedDish.hasSubDishes()) {
            return m_SelectedDish.isPriceTypeVisible();
        }
        // Show price type if all prices are visible, or price type is visible
        if (m_SelectedDish.isAllPriceVisible()) return true;
        if (!m_SelectedDish.isPriceTypeVisible()) return false;
        return true;
    }

    /**
     * Shows how many of the selected dish are in the cart. Badge skin always shows the badge with
     * the number, even 0. Text skin shows the text only when the count is above 0. The order total
     * is updated only when changeSkin found a cart view in this layout.
     */
    private void updateDishCount() {
        int count = ShoppingCartManager.getInstance().getItemCount(m_SelectedDish);
        if (m_DefaultBadgeSkinVisible) {
            m_TextViewDishCount.setVisibility(View.INVISIBLE);
            m_BadgeViewDishCount.setVisibility(View.VISIBLE);
            m_BadgeViewDishCount.setBadgeNumber(count);
        } else {
            m_BadgeViewDishCount.setVisibility(View.INVISIBLE);
            m_TextViewDishCount.setVisibility(View.INVISIBLE);
            if (count > 0) {
                m_TextViewDishCount.setVisibility(View.VISIBLE);
                m_TextViewDishCount.setText(String.valueOf(count));
            }
        }

        if (m_ViewOrderCount != null) {
            int orderDishesCount = ShoppingCartManager.getInstance().getOrderDishesCount();
            UIUtils.updateOrderCount(m_ViewOrderCount, orderDishesCount);
        }
    }

    /**
     * Returns the thumbnail slot to treat as current, or 0 when the dish has no sub images and the
     * strip is hidden.
     */
    private int updateThumbnails() {
        if (!m_SelectedDish.hasSubImages()) {
            m_ScrollViewThumbnails.setVisibility(View.GONE);
            return 0;
        }
        m_ScrollViewThumbnails.setVisibility(View.VISIBLE);

        int subCount = m_SelectedDish.getSubImagesCount();
        for (int i = 0; i < 6; ++i) {
            FrameLayout btn = m_ButtonThumbnails.get(i);
            // Slot i is shown when i <= subCount, because slot 0 is the main image; with 2 sub
            // images, slots 0 to 2 show and 3 to 5 are gone. Sub images beyond the sixth slot get
            // no thumbnail.
            if (i > subCount) {
                btn.setVisibility(View.GONE);
            } else {
                btn.setVisibility(View.VISIBLE);
                String thumbnailPath = m_SelectedDish.getThumbnailPath(i);
                UIUtils.loadThumbnailImage(m_ImageViewThumbnails.get(i), thumbnailPath);
            }
        }

        // Starts from the page's own slot, but when the shown image's path matches one of the
        // dish's images, that index wins. This matters in single-page mode, where a thumbnail tap
        // changes the image without changing the page.
        ItemTag item = m_ItemTagList.get(m_ViewPagerImage.getCurrentItem());
        ImageView imageView = m_ImageViewPagerAdapter.getImageView(item);
        int thumbnailPos = item.getPos();
        if (imageView != null) {
            String path = (String)imageView.getTag(R.id.tag_image_path);
            int pos = m_SelectedDish.getImageIndex(path);
            if (pos != -1) thumbnailPos = pos;
        }
        if (thumbnailPos < m_ButtonThumbnails.size()) {
            FrameLayout btn = m_ButtonThumbnails.get(thumbnailPos);
            selectThumbnailButton(btn);
            m_ScrollViewThumbnails.requestChildFocus(btn, btn);
        }
        return thumbnailPos;
    }

    /**
     * Ignores taps on the slot that is already selected. In sub-image paging mode it moves the
     * pager to the page with the same dish and the tapped slot, and the thumbnail highlight then
     * follows from onPageSelected, so it returns early. In single-page mode it cross-fades the
     * dish's one page to the tapped image and highlights the button here.
     */
    private void onClickThumbnailButton(View v) {
        if (v.isSelected()) return;
        int selected = (int)v.getTag();
        int pos = m_ViewPagerImage.getCurrentItem();
        ItemTag item = m_ItemTagList.get(pos);
        ItemTag newItem = new ItemTag(item.getIndex(), selected);
        if (m_ShouldScrollOtherImages) {
            pos = m_ItemTagList.indexOf(newItem);
            if (pos == -1) return;
            final boolean smoothScroll = true;
            // Jumps of more than one page go without animation, with the transformer taken off so
            // the skipped pages are not transformed; the transformer is then told the new page by
            // hand. Neighbouring pages scroll smoothly.
            if (Math.abs(m_ViewPagerImage.getCurrentItem() - pos) > 1) {
                m_ViewPagerImage.setPageTransformer(true, null);
                m_ViewPagerImage.setCurrentItem(pos, false);
                m_ViewPagerImage.setPageTransformer(true, m_PageTransformer);
                if (m_PageTransformer != null) m_PageTransformer.setCurrentPage(pos);
            } else {
                m_ViewPagerImage.setCurrentItem(pos, smoothScroll);
            }
            return;
        } else {
            String newImagePath = m_SelectedDish.getImagePath(selected);
            String hdImagePath = UIUtils.getHDImagePath(newImagePath);
            // In this mode getImageView always resolves to the dish's slot-0 page, the only page
            // the dish has.
            ImageView imageView = m_ImageViewPagerAdapter.getImageView(newItem);
            imageView.setVisibility(View.VISIBLE);
            final LruCacheUtils cache = m_LruCacheManager.getCache(LruCacheManager.CACHE_DISH_MENU_BIG_PIC);
            if (cache != null) {
                // A copy of the old image is placed on top and faded out over 300 ms while the
                // real view loads the HD version of the new image underneath; when the fade ends
                // the copy is removed and the old image's bitmap is taken out of the cache.
                final ImageView animationView = UIUtils.cloneImageView(imageView);
                final ViewGroup container = (ViewGroup)imageView.getParent();
                container.addView(animationView);
                final String oldImagePath = (String)imageView.getTag(R.id.tag_image_path);
                imageView.setImageBitmap(null);
                imageView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                imageView.setTag(R.id.tag_image_path, null);
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(300);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) { }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        container.removeView(animationView);
                        animationView.setImageDrawable(null);
                        cache.removeBitmapFromCache(oldImagePath);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                });
                animationView.startAnimation(animation);
                cache.loadImage(imageView, hdImagePath, R.drawable.no_dish_image);
                // For a dish with a video, moving onto the video slot starts the video and moving
                // elsewhere stops it.
                if (m_SelectedDish.isVideoPlayable()) {
                    if (isVideo(m_SelectedDish, selected)) updateVideoView(true);
                    else freeVideoView();
                }
            }
        }

        selectThumbnailButton(v);
    }

    private void selectThumbnailButton(View target) {
        // Clears every slot first, so only one thumbnail is ever marked selected.
        for (FrameLayout btn : m_ButtonThumbnails) {
            btn.setSelected(false);
        }
        target.setSelected(true);
    }

    /**
     * The video uses slot 0 by default, or the last slot when the show-last setting is on; for a
     * dish with 3 sub images, that is slot 3.
     */
    private boolean isVideo(JDDD_Dish item, int thumbnailPos) {
        boolean lastItem = CommonUtils.isItemVideoShowLast();
        if (!lastItem) {
            if (thumbnailPos != 0) return false;
        } else {
            int subImagesCount = item.getSubImagesCount();
            if (thumbnailPos != subImagesCount) return false;
        }
        return true;
    }

    /**
     * Always frees any current video first, so there is at most one video container. Nothing more
     * happens when the dish has no playable video, when the current page's image view does not
     * exist yet or has no loaded path, or when visible is false. In sub-image paging mode the
     * current page's slot must also be the video slot.
     */
    private void updateVideoView(final boolean visible) {
        freeVideoView();

        if (!m_SelectedDish.isVideoPlayable()) return;

        ItemTag item = m_ItemTagList.get(m_ViewPagerImage.getCurrentItem());
        final ImageView imageView = m_ImageViewPagerAdapter.getImageView(item);
        if (imageView == null) return;
        String showingPath = (String)imageView.getTag(R.id.tag_image_path);
        if (showingPath == null || showingPath.isEmpty()) return;
        if (!m_ShouldScrollOtherImages || isVideo(m_SelectedDish, item.getPos())) {
            if (visible == false) return;
        } else {
            return;
        }

        RelativeLayout parent = (RelativeLayout)imageView.getParent();
        if (parent == null) return;

        // Only the image's size is read (inJustDecodeBounds); it is used to pick a video scale
        // that matches how the picture looks.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(showingPath, options);

        m_ViewVideoContainer = View.inflate(getContext(), R.layout.layout_video_container, null);
        m_VideoView = m_ViewVideoContainer.findViewById(R.id.videoView);
        TextureVideoView.ScaleType scaleType = getVideoViewScaleType(imageView, options);
        m_VideoView.setScaleType(scaleType);
        m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {
            final boolean m_LoopPlay = CommonUtils.isItemVideoLoopPlay();

            @Override
            public void onVideoPrepared(MediaPlayer mp) {
                m_VideoView.play();
                mp.setLooping(m_LoopPlay);
                // The still image stays on top for 300 ms after playback starts and is hidden only
                // if the video has not been freed in the meantime, which avoids a blank frame
                // during the switch.
                m_ViewVideoContainer.postDelayed(() -> {
                    if (null != m_VideoView && null != m_ViewVideoContainer) {
                        imageView.setVisibility(View.INVISIBLE);
                        UIUtils.showView(m_ViewVideoContainer,false);
                    }
                }, 300);
            }

            @Override
            public void onVideoEnd(MediaPlayer mp) {
                // Only acts when loop play is on; if the player reports looping, it is reset and
                // given the video path again.
                if (m_LoopPlay == false) return;
                // for looping
                if (mp.isLooping()) {
                    Log.d("onVideoEnd", "Looping");
                    mp.reset();
                    m_VideoView.setDataSource(DishInfoManager.getVideoPath(m_SelectedDish.getID()));
                }
            }

            @Override
            public void onVideoDestroyed(MediaPlayer mp) {
                // Shows the still image again once the player is destroyed, since onVideoPrepared
                // may have hidden it.
                imageView.setVisibility(View.VISIBLE);
            }
        });
        Button btnStop = m_ViewVideoContainer.findViewById(R.id.btn_videoView_stop);
        // The stop button does what a tap on the page image does, which in modes 1 to 3 dismisses
        // the dialog or hides the info panel.
        btnStop.setOnClickListener(v -> {
            if (!imageView.performClick()) {
                Log.e("updateVideoView", "Cannot perform button click!");
            }
        });
        String videoPath = DishInfoManager.getVideoPath(m_SelectedDish.getID());
        // The data source is set 300 ms later, and only if freeVideoView has not nulled the view
        // by then.
        m_VideoView.postDelayed(() -> {
            // check if video view has released
            if (null != m_VideoView) {
                m_VideoView.setDataSource(videoPath);
            }
        }, 300);

        imageView.setVisibility(View.VISIBLE);

        // The container goes into the page's layout under the image, and the image is brought to
        // the front so it covers the video until the delayed hide.
        parent.addView(m_ViewVideoContainer);
        parent.bringChildToFront(imageView);
    }

    /**
     * Image display mode 1 always fits and mode 2 always fills. Otherwise it compares
     * height-to-width ratios and fills when they differ by 0.13 or less. For a 1000x750 view
     * (0.75) and a 1920x1080 image (0.5625) the gap is 0.1875, so it fits; an 800x600 image (0.75)
     * would fill. A zero width gives a ratio of 0.
     */
    private TextureVideoView.ScaleType getVideoViewScaleType(ImageView imageView, BitmapFactory.Options options) {
        int displayMode = CommonUtils.getImageDisplayMode();
        if (displayMode == 1) {
            return TextureVideoView.ScaleType.SCALE_FIT;
        }
        if (displayMode == 2) {
            return TextureVideoView.ScaleType.SCALE_FILL;
        }

        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        float viewRatio = viewWidth != 0? (float)viewHeight / viewWidth : 0;
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        float imageRatio = imageWidth != 0? (float)imageHeight / imageWidth : 0;
        TextureVideoView.ScaleType scaleType = TextureVideoView.ScaleType.SCALE_FIT;
        if (Math.abs(viewRatio - imageRatio) <= 0.13f) {
            scaleType = TextureVideoView.ScaleType.SCALE_FILL;
        }
        return scaleType;
    }

    /**
     * Detaches the container, releases the player and nulls both fields; the delayed runnables in
     * updateVideoView check these nulls before touching the video.
     */
    private void freeVideoView() {
        if (null != m_ViewVideoContainer) {
            if (null != m_ViewVideoContainer.getParent()) {
                ((ViewGroup)m_ViewVideoContainer.getParent()).removeView(m_ViewVideoContainer);
            }
            m_VideoView.clearAnimation();
            m_VideoView.releasePlayer();
            m_ViewVideoContainer = null;
            m_VideoView = null;
            Log.d("DishDetailDialog", "freeVideoView()");
        }
    }

    /**
     * With the default button skin, the add buttons use built-in drawables tinted with the theme
     * colour; otherwise named skin images are loaded, with those drawables as fallback. It also
     * chooses the badge or the text view as m_ViewOrderCount, which updateDishCount reads later,
     * so it must run before initViewStatus.
     */
    private void changeSkin() {
        int resId;
        if (CommonUtils.defaultButtonSkinVisible()) {
            resId = R.drawable.btn_add;
            UIUtils.loadSkinImage(m_ButtonAdd, "", resId);
            resId = R.drawable.btn_zidingtianjiaxiao;
            UIUtils.loadSkinImage(m_ButtonCustomAdd, "", resId);

            ViewCompat.setBackgroundTintList(m_ButtonAdd, ColorStateList.valueOf(m_ThemeColor));
            ViewCompat.setBackgroundTintList(m_ButtonCustomAdd, ColorStateList.valueOf(m_ThemeColor));
        } else {
            resId = R.drawable.btn_add;
            UIUtils.loadSkinImage(m_ButtonAdd, "local_btn_tianjiaxiao.png", resId);
            resId = R.drawable.btn_zidingtianjiaxiao;
            UIUtils.loadSkinImage(m_ButtonCustomAdd, "local_btn_zidingtianjiaxiao.png", resId);
        }

        UIUtils.loadSkinImage(m_TextViewDishCount, "local_yidianxianshi.png");
        m_BadgeViewDishCount.setBadgeTextColor(UIUtils.getBadgeTextColor());
        m_BadgeViewDishCount.setBadgeBgColor(UIUtils.getBadgeBGColor());

        // Cart views only exist in some layouts; without the cart button, m_ViewOrderCount keeps
        // its earlier value, which is null unless a previous layout set it.
        if (m_ButtonShoppingCart != null) {
            UIUtils.loadSkinImage(m_ButtonShoppingCart, "local_btn_shopingcart_black.png");
            if (m_TextViewOrderCount != null) {
                UIUtils.loadSkinImage(m_TextViewOrderCount, "local_yidianxianshi.png");
            }
            m_ViewOrderCount = m_DefaultBadgeSkinVisible ? m_BadgeViewOrderCount : m_TextViewOrderCount;
            m_BadgeViewOrderCount.setVisibility(View.GONE);
            m_TextViewOrderCount.setVisibility(View.GONE);
            m_ViewOrderCount.setVisibility(View.VISIBLE);
            m_BadgeViewOrderCount.setBadgeTextColor(UIUtils.getBadgeTextColor());
            m_BadgeViewOrderCount.setBadgeBgColor(UIUtils.getBadgeBGColor());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getWindow() != null) {
            Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
            getWindow().setBackgroundDrawable(drawable);
            getWindow().setLayout(-1, -1);
        }
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != m_ViewPagerImage) {
            m_ViewPagerImage.clearOnPageChangeListeners();
            m_ViewPagerImage = null;
        }
        // Pairs with applyForNewCache(CACHE_DISH_MENU_BIG_PIC) in instantiateItem.
        m_LruCacheManager.releaseCache(LruCacheManager.CACHE_DISH_MENU_BIG_PIC, getContext());
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).unregisterReceiver(m_Receiver);
    }

    /**
     * Runs after every successful add, through either button path, to refresh the counts and
     * animate the cart button.
     */
    private void onAddDish() {
        updateDishCount();
        UIUtils.playScaleUpAnim(m_ButtonShoppingCart);
    }

    /**
     * A new receiver is made on each onStart and registered with the application-wide
     * LocalBroadcastManager, the same one onStop unregisters from.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("event.slideshow.end");
        intentFilter.addAction("event.itemConfig.updated");
        intentFilter.addAction("event.selnetra.appPause");
        intentFilter.addAction("event.selnetra.appResume");
        intentFilter.addAction("event.selnetra.orientationChanged");
        m_Receiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).registerReceiver(m_Receiver, intentFilter);
    }

    @Override
    public void show() {
        super.show();
        // Hide the navigation bar in immersive mode
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(flags);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        DialogManager.onShowItemDetailDialog(this);
    }

    /**
     * Handles app-wide events. Slideshow end either dismisses the dialog or refreshes the current
     * page, and since the dish is unchanged that only updates the thumbnail and video. An item
     * config update always dismisses. Pause frees the video and resume rebuilds it. An orientation
     * change that differs from the current one, defaulting to landscape when the extra is missing,
     * saves the current page and rebuilds the layout 50 ms later.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("event.slideshow.end".equals(intent.getAction())) {
                if (CommonUtils.isSlideEndForceSelectMenuEnabled()) {
                    dismiss();
                } else {
                    updateViewStatus(m_ViewPagerImage.getCurrentItem());
                }
            } else if ("event.itemConfig.updated".equals(intent.getAction())) {
                dismiss();
            } else if ("event.selnetra.appPause".equals(intent.getAction())) {
                freeVideoView();
            } else if ("event.selnetra.appResume".equals(intent.getAction())) {
                updateVideoView(true);
            } else if ("event.selnetra.orientationChanged".equals(intent.getAction())) {
                int orientation = intent.getIntExtra("extra.orientation", Configuration.ORIENTATION_LANDSCAPE);
                if (orientation != m_LastOrientation) {
                    m_LastOrientation = orientation;
                    m_InitialPos = m_ViewPagerImage.getCurrentItem();
                    View decorView = getWindow().getDecorView();
                    decorView.postDelayed(() -> initViews(), 50);
                }
            }
        }
    }

    /**
     * Builds one RelativeLayout page per ItemTag from m_ContentViewRscId. It keeps each page's
     * image view in m_ViewMap under ItemTag.toInteger(), so the dialog can find the image of the
     * current page.
     */
    private class ImageViewPagerAdapter extends PagerAdapter {
        private final SparseArray<ImageView> m_ViewMap;
        private final List<JDDD_Dish> m_DishList;
        private final List<ItemTag> m_ItemTagList;

        private ImageViewPagerAdapter(List<JDDD_Dish> dishList, List<ItemTag> itemTagList) {
            m_DishList = dishList;
            m_ItemTagList = itemTagList;
            m_ViewMap = new SparseArray<>();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            RelativeLayout realView = (RelativeLayout)object;
            container.removeView(realView);
            if (position < 0 || position >= getCount()) return;

            final ItemTag item = m_ItemTagList.get(position);
            JDDD_Dish dish = m_DishList.get(item.getIndex());
            ImageView imageView = m_ViewMap.get(item.toInteger());
            if (imageView != null) {
                imageView.setImageBitmap(null);
                realView.removeView(imageView);
            }
            final LruCacheUtils cache = m_LruCacheManager.getCache(LruCacheManager.CACHE_DISH_MENU_BIG_PIC);
            if (cache != null) {
                if (m_ShouldScrollOtherImages) {
                    int pos = item.getPos();
                    cache.removeBitmapFromCache(dish.getImagePath(pos));
                    cache.removeBitmapFromCache(dish.getThumbnailPath(pos));
                } else {
                    for (int pos = 0; pos < dish.getSubImagesCount()+1; ++pos) {
                        cache.removeBitmapFromCache(dish.getImagePath(pos));
                        cache.removeBitmapFromCache(dish.getThumbnailPath(pos));
                    }
                }
            }
            m_ViewMap.remove(item.toInteger());
            Log.d("Destroy", String.valueOf(((View) object).getTag()));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return m_ItemTagList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Log.e("transformPage", "instantiateItem:" + position);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(m_ContentViewRscId, null);
            if (position < 0 || position >= getCount()) return view;

            final ImageView imageView = view.findViewById(R.id.iv_detail);
            final ItemTag item = m_ItemTagList.get(position);
            JDDD_Dish dish = m_DishList.get(item.getIndex());
            imageView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
            imageView.setOnClickListener(v -> {
                // Tapping the image in mode 1 hides a shown info panel or otherwise dismisses;
                // modes 2 and 3 dismiss; mode 0 ignores the tap.
                switch (m_DisplayMode) {
                    case 1:
                        if (m_IsInfoViewShowing) {
                            onClickInfoButton();
                        } else {
                            dismiss();
                        }
                        break;
                    case 2:
                    case 3:
                        dismiss();
                        break;
                    default:
                        break;
                }
            });
            UIUtils.onViewReady(imageView, () -> {
                m_LruCacheManager.applyForNewCache(LruCacheManager.CACHE_DISH_MENU_BIG_PIC, getContext());
                LruCacheUtils cache = m_LruCacheManager.getCache(LruCacheManager.CACHE_DISH_MENU_BIG_PIC);
                String imagePath = dish.getImagePath(item.getPos());
                String hdImagePath = UIUtils.getHDImagePath(imagePath);
                if (cache != null) {
                    cache.loadImage(imageView, hdImagePath, R.drawable.no_dish_image, position == m_ViewPagerImage.getCurrentItem());
                }
                // Once the selected dish's image is ready, its video starts if this page is the
                // video slot, because updateVideoView gives up while the image view or its path is
                // missing.
                if (dish == m_SelectedDish) {  // current item, play video if it has
                    if (isVideo(dish, item.getPos())) {
                        updateVideoView(true);
                    }
                }
            });
            m_ViewMap.put(item.toInteger(), imageView);
            container.addView(view);
            view.setTag(position);

            return view;
        }

        /**
         * In single-page mode every slot of a dish lives on the slot-0 page, so the lookup is
         * moved there.
         */
        ImageView getImageView(ItemTag item) {
            if (!m_ShouldScrollOtherImages) {
                item = new ItemTag(item.getIndex(), 0);
            }
            return m_ViewMap.get(item.toInteger());
        }
    }

    /**
     * A page's identity: dish index into the dish list, and image slot (0 for the main image, 1 to
     * n for sub images).
     */
    private static class ItemTag {
        private final int m_Index, m_Pos;

        public ItemTag(int index, int pos) {
            m_Index = index;
            m_Pos = pos;
        }

        public int getIndex() {
            return m_Index;
        }

        public int getPos() {
            return m_Pos;
        }

        /**
         * Packs the tag into one map key, for example (3,2) becomes 32. Keys stay distinct only
         * while the slot is below 10; (1,0) and (0,10) both give 10.
         */
        public int toInteger() {
            return m_Index * 10 + m_Pos;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (obj == null) return false;
            if (obj.getClass() != getClass()) return false;
            ItemTag item = (ItemTag) obj;
            if (item.m_Pos != m_Pos) return false;
            if (item.m_Index != m_Index) return false;
            return true;
        }
    }
}
