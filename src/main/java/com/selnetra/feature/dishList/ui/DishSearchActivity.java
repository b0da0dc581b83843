/*
 * Searches dishes by typed text or by tapping preset keyword tags, shows the matches in a
 * RecyclerView, and lets the user add dishes to the shopping cart with a fly-to-cart image
 * animation. startSearchDish shows a loading dialog and runs searchDish on a new thread, which
 * posts NO_INPUT or SEARCH_RESULT to m_Handler; the handler dismisses the dialog and rebinds the
 * adapter on the main thread. The order count view is refreshed from ShoppingCartManager at setup,
 * when the cart screen returns, and on each add callback. initView runs from onCreate and again on
 * every configuration change, so one-time setups are guarded by null checks.
 */
package com.selnetra.feature.dishList.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.feature.dishList.ui.adapter.DishListAdapter;
import com.selnetra.feature.dishList.ui.adapter.DishListRecyclerViewHelper;
import com.selnetra.feature.dishList.ui.adapter.OnAddDishListener;
import com.selnetra.feature.slideshow.domain.SlideManager;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.widget.flowlayout.FlowLayout;
import com.selnetra.ui.widget.flowlayout.TagAdapter;
import com.selnetra.ui.widget.flowlayout.TagFlowLayout;
import com.selnetra.ui.widget.listener.SimpleAnimationListener;
import com.selnetra.ui.widget.myview.BadgeView;
import com.selnetra.ui.widget.myview.MaxHeightScrollView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener and as the adapter's add-dish listener, so the adapter reports
 * cart changes straight back here.
 */
public class DishSearchActivity extends JDDDActivity implements View.OnClickListener, OnAddDishListener {

    private EditText m_EditTextSearch;
    private Button m_BtnBack, m_BtnClear;
    private InputMethodManager m_InputMethodManager;
    private Button m_BtnShoppingCart;
    private TextView m_TextViewOrderCount;
    private TextWatcher m_TextWatcher;
    private RelativeLayout m_LayoutDishSearch;
    private Dialog m_DialogLoading;
    private ImageView m_ImageViewBG;
    /**
     * Points at either the badge view or the text view, chosen in changeSkin; updateOrderCount and
     * onAddDish write the count only to this one.
     */
    private View m_ViewOrderCount;
    private BadgeView m_BadgeViewOrderCount;

    /**
     * Image view that gets the dish snapshot and is moved into m_AnimMaskLayout for the flying
     * animation.
     */
    private ImageView m_AnimImageView;
    private ViewGroup m_AnimMaskLayout;

    private LruCacheManager m_LruCacheManager;
    private List<String> m_SearchKeywords;
    private DishListAdapter m_DishListAdapter;
    private List<JDDD_Dish> m_SearchResultDishList;
    private DishInfoManager m_DishInfoManager;
    /**
     * Holds snapshots per image URL as soft references, so the garbage collector can reclaim them
     * under memory pressure and loadBitmap rebuilds them on demand.
     */
    private Map<String, SoftReference<Bitmap>> m_ImageCache;

    private static final int NO_INPUT = 20;
    private static final int SEARCH_RESULT = 22;

    /**
     * Built in a field initializer, so it binds to the looper of the thread constructing the
     * activity, which lets the search thread hand results to the UI thread.
     */
    private final Handler m_Handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs first for both message types, so the dialog shown by startSearchDish is closed
            // whether the input was empty or the search finished.
            DialogManager.dismiss(m_DialogLoading);
            switch (msg.what) {
                case NO_INPUT:
                    UIUtils.showToast(DishSearchActivity.this, getResources().getString(R.string.input_dish_name));
                    break;
                case SEARCH_RESULT:
                    m_SearchResultDishList = (List<JDDD_Dish>) msg.obj;
                    if (m_SearchResultDishList == null || m_SearchResultDishList.isEmpty()) {
                        UIUtils.showToast(DishSearchActivity.this, getResources().getString(R.string.has_no_find_dish));
                    }
                    // The list returned by searchDishList replaces m_SearchResultDishList above,
                    // so the adapter must be handed the new reference here or it keeps showing
                    // the old list.
                    m_DishListAdapter.setDishList(m_SearchResultDishList);
                    m_DishListAdapter.notifyDataSetChanged();

                    break;
            }
            // Returning false leaves the message to Handler.handleMessage, which does nothing by
            // default.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(UIUtils.getThemeResId());
        setContentView(R.layout.activity_dish_search);
        // initData must run first because initView hands m_SearchResultDishList to the adapter and
        // reads m_SearchKeywords.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears all LRU cached data whenever the screen leaves the foreground.
        m_LruCacheManager.clearAllCacheData();
    }

    private void initData() {
        m_DishInfoManager = DishInfoManager.getInstance();
        m_SearchResultDishList = new ArrayList<>();
        m_ImageCache = new HashMap<>();
        m_LruCacheManager = LruCacheManager.getInstance();
        m_SearchKeywords = FileUtils.loadDefaultSearchKeywords();
    }

    private void initView() {
        // Created only once, so a re-run of initView after a configuration change reuses the same
        // dialog.
        if (m_DialogLoading == null) {
            m_DialogLoading = UIUtils.createLoadingDialog(this);
        }
        m_LayoutDishSearch = findViewById(R.id.layout_dish_search);
        m_ImageViewBG = findViewById(R.id.iv_bg);
        m_EditTextSearch = findViewById(R.id.et_search);
        m_BtnBack = findViewById(R.id.btn_back);
        m_BtnClear = findViewById(R.id.btn_clear);
        m_TextViewOrderCount = findViewById(R.id.tv_dishes_count);
        m_BadgeViewOrderCount = findViewById(R.id.badgeView_order_count);
        m_BtnShoppingCart = findViewById(R.id.btn_dish_list_shopping_cart);
        m_AnimImageView = findViewById(R.id.anim_image);
        // The overlay is added to the decor view only once; without the guard every configuration
        // change would stack another full-window layout.
        if (m_AnimMaskLayout == null) {
            m_AnimMaskLayout = createAnimLayout();
        }

        // Initialize the dish list recyclerView
        int menuDisplayMode = CommonUtils.getMenuDisplayMode();
        // Converts the configured percentage to a fraction, e.g. 80 becomes 0.8f.
        float sizeScale = CommonUtils.getMenuCellSizeScale() * 0.01f;
        DishListRecyclerViewHelper menuRecyclerView = new DishListRecyclerViewHelper(this,
                AppInfoManager.getInstance().getScreenWidth(), menuDisplayMode, sizeScale, false);
        RecyclerView recyclerView = menuRecyclerView.getRecyclerView();
        // A new adapter is built on each initView call but over the same result list, so current
        // search results survive a configuration change.
        m_DishListAdapter = new DishListAdapter(this, this, m_SearchResultDishList,
                CommonUtils.getMenuDisplayMode(), CommonUtils.getItemDisplayMode(),
                CommonUtils.isDishDescDisplayed(), menuRecyclerView.getSizeScale());
        recyclerView.setAdapter(m_DishListAdapter);
        menuRecyclerView.updateItemDecorator(m_DishListAdapter, true);
        // Returning false lets the RecyclerView still scroll while a touch-down hides the
        // keyboard.
        recyclerView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideKeyboard();
            }
            return false;
        });
        RelativeLayout dishListLayout = findViewById(R.id.layout_dish_list);
        // Clearing first keeps a re-run of initView from adding a second recycler view.
        dishListLayout.removeAllViews();
        dishListLayout.addView(menuRecyclerView.getRootView());

        findViewById(R.id.btn_search).setOnClickListener(this);
        m_BtnShoppingCart.setOnClickListener(this);
        m_BtnBack.setOnClickListener(this);
        m_BtnClear.setOnClickListener(this);
        m_BtnClear.setVisibility(View.INVISIBLE);

        if (m_TextWatcher == null) {
            m_TextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Sends a local "event.action.touch" broadcast on each text change while
                    // SlideManager reports it is working.
                    if (SlideManager.getInstance().isWorked()) {
                        Intent intent = new Intent("event.action.touch");
                        LocalBroadcastManager.getInstance(DishSearchActivity.this).sendBroadcast(intent);
                    }
                    // Keeps the clear button visible only while the field holds text.
                    if (m_EditTextSearch.getText().toString().isEmpty()) {
                        m_BtnClear.setVisibility(View.INVISIBLE);
                    } else {
                        m_BtnClear.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            // Added only when the watcher is first created, so repeated initView calls never
            // register duplicate watchers.
            m_EditTextSearch.addTextChangedListener(m_TextWatcher);
        }
        // The keyboard's search action starts a search; returning true consumes it so the IME
        // takes no further action.
        m_EditTextSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                startSearchDish();
                return true;
            }
            return false;
        });

        MaxHeightScrollView keywordLayout = findViewById(R.id.layout_search_keyword);
        // The keyword panel shows only while the field has focus and at least one keyword exists;
        // hideKeyboard clears focus, which hides it again.
        m_EditTextSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && !m_SearchKeywords.isEmpty()) {
                keywordLayout.setVisibility(View.VISIBLE);
            } else {
                keywordLayout.setVisibility(View.INVISIBLE);
            }
        });
        m_EditTextSearch.requestFocus();
        m_InputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        changeSkin();
        updateOrderCount();
        if (CommonUtils.isOrderFunctionEnabled()) {
            findViewById(R.id.layout_shopping_cart).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_shopping_cart).setVisibility(View.GONE);
        }

        // Keywords
        TagAdapter<String> tagAdapter = new TagAdapter<String>(m_SearchKeywords) {
            @Override
            public View getView(FlowLayout parent, int position, String keyword) {
                TextView keywordText = (TextView) View.inflate(DishSearchActivity.this, R.layout.button_keyword, null);
                keywordText.setText(keyword);
                return keywordText;
            }
        };
        TagFlowLayout flowLayout = findViewById(R.id.tfl_keyword);
        flowLayout.setAdapter(tagAdapter);
        // Setting the text fires the watcher (showing the clear button) before the search starts
        // with that keyword.
        flowLayout.setOnTagClickListener((view, position, parent) -> {
            m_EditTextSearch.setText(m_SearchKeywords.get(position));
            startSearchDish();
            return true;
        });

        // Tapping the title scrolls the result list back to the top.
        findViewById(R.id.tv_search_title).setOnClickListener(v -> recyclerView.smoothScrollToPosition(0));

        // m_IsViewInitialized comes from the base class; window size fitting is applied only on
        // the first pass, not after configuration changes.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_search_bar), 5);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_search_keyword), 5);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_dish_list), 13);
        }

        super.didInitializeView();
    }

    private void changeSkin() {
        if (CommonUtils.stretchBGImageEnabled()) {
            m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Loads the background skin image, falling back to R.drawable.bg.
        UIUtils.loadSkinImage(m_ImageViewBG, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        // These skin images are loaded only once the layout is ready; the title bar image is
        // skipped in dark mode unless images are allowed there.
        UIUtils.onViewReady(m_LayoutDishSearch, () -> {
            if (!CommonUtils.isDarkModeEnabled() || CommonUtils.isLoadImageInDarkMode()) {
                UIUtils.loadSkinImage(findViewById(R.id.navigation_bar), "local_title.png");
            }
            UIUtils.loadSkinImage(m_BtnBack, "local_btn_menu.png");
            UIUtils.loadSkinImage(m_BtnShoppingCart, "local_btn_shopingcart_black.png");
            UIUtils.loadSkinImage(m_TextViewOrderCount, "local_yidianxianshi.png");
        });

        // Both count views are hidden and then only the chosen one is shown, so exactly one is
        // visible.
        m_ViewOrderCount = CommonUtils.defaultBadgeSkinVisible() ? m_BadgeViewOrderCount : m_TextViewOrderCount;
        m_BadgeViewOrderCount.setVisibility(View.GONE);
        m_TextViewOrderCount.setVisibility(View.GONE);
        m_ViewOrderCount.setVisibility(View.VISIBLE);
        m_BadgeViewOrderCount.setBadgeTextColor(UIUtils.getBadgeTextColor());
        m_BadgeViewOrderCount.setBadgeBgColor(UIUtils.getBadgeBGColor());
    }

    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        // Only a return from the cart screen refreshes the count and the list, since cart edits
        // there can change what each row shows.
        if (requestCode == ConstantsValue.CODE_DISH_SEARCH) {
            if (resultCode == ConstantsValue.CODE_FROM_SHOPPING_CART) {
                updateOrderCount();
                m_DishListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void updateOrderCount() {
        int dishesCount = ShoppingCartManager.getInstance().getOrderDishesCount();
        UIUtils.updateOrderCount(m_ViewOrderCount, dishesCount);
    }

    @Override
    public void onClick(View v) {
        // Returns early when UIUtils.allowClick refuses the click.
        if (!UIUtils.allowClick()) {
            return;
        }
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_dish_list_shopping_cart) {
            // Opening the cart requires an SD card; without one only a toast is shown.
            if (!CommonUtils.hasSDCard()) {
                UIUtils.showToast(this, R.string.no_sdcard);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(this, ShoppingCartActivity.class);
            // Passing this registers the activity so the result arrives in
            // onActivityResultCallback with CODE_DISH_SEARCH.
            startActivityForResult(intent, ConstantsValue.CODE_DISH_SEARCH, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_search) {
            startSearchDish();
        } else if (v.getId() == R.id.btn_clear) {
            m_EditTextSearch.setText("");
        }
    }

    private void searchDish() {
        String searchString = m_EditTextSearch.getText().toString();
        // Whitespace-only input counts as empty, so "   " posts NO_INPUT and no search runs.
        if (searchString.trim().isEmpty()) {
            m_Handler.sendEmptyMessage(NO_INPUT);
            return;
        }
        // The config flag decides whether dish descriptions are searched as well as names.
        boolean hasSearchedText = CommonUtils.isSearchDescEnabled();
        // This runs on the worker thread, so the result is handed to the main thread, which
        // replaces the field's reference rather than filling the old list.
        List<JDDD_Dish> result = m_DishInfoManager.searchDishList(searchString, hasSearchedText);
        // The result list travels as the message object; a null result is still posted and
        // triggers the not-found toast.
        m_Handler.obtainMessage(SEARCH_RESULT, result).sendToTarget();
    }

    private void startSearchDish() {
        // The dialog is shown before the thread starts; only the handler dismisses it.
        DialogManager.show(m_DialogLoading);
        hideKeyboard();
        // Each search starts its own thread, so if two run at once, the result posted last
        // replaces the list.
        new Thread(this::searchDish).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        return super.onTouchEvent(event);
    }

    private void hideKeyboard() {
        // Does nothing when no view has focus or the focused view has no window token.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            m_InputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            // Clear the edit text focus
            m_EditTextSearch.setFocusableInTouchMode(false);
            m_EditTextSearch.clearFocus();
            m_EditTextSearch.setFocusableInTouchMode(true);
        }
    }

    @Override
    public void onAddDish(int dishIndex, int count) {
        // The count supplied by the adapter is written directly; only the changed row is redrawn.
        UIUtils.updateOrderCount(m_ViewOrderCount, count);
        m_DishListAdapter.notifyDishChanged(dishIndex);
    }

    @Override
    public void onAddDishWithAnim(int dishIndex, int count, View view, String imageURL) {
        onAddDish(dishIndex, count);
        // Window coordinates of the tapped view are the start point of the flying image.
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        // The drawing cache must be built before loadBitmap can take a snapshot of the view.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        try {
            if (view.getDrawingCache(true) != null) {
                m_AnimImageView.setImageBitmap(loadBitmap(imageURL, view));
                setAddItemAnim(m_AnimImageView, loc);
            }
        } catch (OutOfMemoryError e) {
            ErrorLogManager.logSystemError(e.getMessage());
            Log.e("OutOfMemoryError", e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Releases both dish image caches held for this activity before the base teardown.
        m_LruCacheManager.releaseCache(LruCacheManager.CACHE_DISH_MENU_SMALL_PIC, this);
        m_LruCacheManager.releaseCache(LruCacheManager.CACHE_DISH_MENU_BIG_PIC, this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is refused without an SD card, leaving the user on this screen.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        // CODE_DISH_SEARCH is passed as the result code for the calling screen.
        setResult(ConstantsValue.CODE_DISH_SEARCH);
        hideKeyboard();
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    public Bitmap loadBitmap(String imageURL, View view) {
        // A live cached bitmap for the URL is reused; an entry whose referent was collected falls
        // through and is rebuilt.
        if (m_ImageCache.containsKey(imageURL)) {
            SoftReference<Bitmap> reference = m_ImageCache.get(imageURL);
            if (reference != null && reference.get() != null) {
                return reference.get();
            }
        }
        if (view.getDrawingCache(true) == null) {
            return null;
        }
        // The snapshot is scaled to two thirds with integer division, e.g. a 300x241 view gives
        // 200x160.
        Bitmap bitmap = Bitmap.createScaledBitmap(view.getDrawingCache(true), view.getWidth() * 2 / 3,
                view.getHeight() * 2 / 3, true);
        m_ImageCache.put(imageURL, new SoftReference<>(bitmap));
        // The drawing cache is freed only on this path; the cached path leaves it built.
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * @return Create animation layout
     */
    private ViewGroup createAnimLayout() {
        // A transparent, full-window layout (-1 is MATCH_PARENT) on the decor view lets the
        // animated image travel over every other view.
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Add view to animation layout.
     */
    private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
        // With WRAP_CONTENT (-2) and margins equal to window coordinates, the image lands where
        // the tapped view was, as the overlay starts at the window origin.
        int x = location[0];
        int y = location[1];
        vg.addView(view);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    private void setAddItemAnim(final View view, int[] loc) {
        // Shrinks from 1.3x to 0.1x over 600 ms, pivoting near the top-left corner at 10% of its
        // own size.
        ScaleAnimation sa = new ScaleAnimation(1.3f, 0.1f, 1.3f, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.1f);
        sa.setDuration(600);
        sa.setInterpolator(new AccelerateDecelerateInterpolator());
        sa.setFillAfter(true);

        // The view is detached first because a view that already has a parent cannot be added to
        // another group.
        ViewGroup parentView = (ViewGroup) view.getParent();
        if (parentView != null) {
            parentView.removeView(view);
        }
        final View ball = addViewToAnimLayout(m_AnimMaskLayout, view, loc);

        int[] end_loc = new int[2];
        m_BtnShoppingCart.getLocationInWindow(end_loc);
        // The move is the offset from the start to the cart button, e.g. start (100,400) and cart
        // (900,50) give (800,-350).
        int endX = end_loc[0] - loc[0];
        int endY = end_loc[1] - loc[1];
        TranslateAnimation ta = new TranslateAnimation(0, endX, 0, endY);
        ta.setDuration(500);
        // Starting 100 ms late with a 500 ms duration makes the move end together with the 600 ms
        // shrink.
        ta.setStartOffset(100);
        ta.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimationSet set = new AnimationSet(false);
        // Without fill-after the image snaps back at the end, so the listener clears the bitmap to
        // leave nothing visible.
        set.setFillAfter(false);
        set.addAnimation(sa);
        set.addAnimation(ta);
        ball.startAnimation(set);

        ta.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                m_AnimImageView.setImageBitmap(null);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the views for the new configuration; the guards in initView keep one-time
        // setups from repeating.
        initView(); // Config changes, re-initialized
    }

}
