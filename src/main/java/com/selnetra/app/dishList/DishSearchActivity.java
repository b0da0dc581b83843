/*
 * Dish search screen: the search button, the IME search key or a keyword tag shows a loading
 * dialog and runs the search on a new thread. That thread stores the matches and posts
 * SEARCH_RESULT or NO_INPUT to m_Handler, which on the main thread dismisses the dialog and
 * refreshes the list. Adding a dish updates the cart badge and can fly a scaled snapshot of the
 * row to the cart button through an overlay on the decor view. The cart screen opens with request
 * code 12 and its result resyncs the badge; onPause and onDestroy release image caches.
 */
package com.selnetra.app.dishList;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.app.common.JDDDActivity;
import com.selnetra.app.dishList.adapter.DishListAdapter;
import com.selnetra.app.dishList.adapter.DishListRecyclerViewHelper;
import com.selnetra.app.dishList.adapter.OnAddDishListener;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SlideManager;
import com.selnetra.ui.flowlayout.FlowLayout;
import com.selnetra.ui.flowlayout.TagAdapter;
import com.selnetra.ui.flowlayout.TagFlowLayout;
import com.selnetra.ui.listener.SimpleAnimationListener;
import com.selnetra.ui.myview.MaxHeightScrollView;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DishSearchActivity extends JDDDActivity implements View.OnClickListener, OnAddDishListener {
    private Button m_BtnBack;
    private Button m_BtnClear;
    private Button m_BtnShoppingCart;
    private EditText m_EditTextDishName;
    private RelativeLayout m_LayoutDishSearch;
    private TextView m_TextViewDishNum;
    private DishInfoManager m_DishInfoManager;
    private DishListAdapter m_DishListAdapter;
    private InputMethodManager m_InputMethodManager;
    private List<JDDD_Dish> m_SearchResultDishList;
    private Dialog m_DialogLoading;

    private ViewGroup m_AnimMaskLayout;
    private ImageView m_AnimImageView;
    private ImageView m_ImageViewBG;

    private LruCacheManager m_LruCacheManager;
    /**
     * Soft references keyed by tag, filled and read only by loadBitmap.
     */
    private Map<String, SoftReference<Bitmap>> m_ImageCache;

    /**
     * Message codes for m_Handler; only their being distinct matters.
     */
    private final static int SEARCH_RESULT = 22;
    private final static int NO_INPUT = 20;
    /**
     * Tags for the keyword panel, loaded once in initData; the same list backs the TagAdapter and
     * the tag click lookup by position.
     */
    private List<String> m_SearchKeywords;

    /**
     * Built with the one-argument constructor while the activity is constructed on the main
     * thread, so it binds to the main looper and lets the search thread hand results to the UI.
     */
    private final Handler m_Handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Runs for both message codes, so each message from searchDish closes the dialog shown
            // by startSearchDish.
            DialogManager.dismiss(m_DialogLoading);
            switch (msg.what) {
                case SEARCH_RESULT:
                    // A null or empty result only adds a toast; the list is still passed to the
                    // adapter below.
                    if (m_SearchResultDishList == null || m_SearchResultDishList.isEmpty()) {
                        UIUtils.showToast(DishSearchActivity.this, getResources().getString(R.string.has_no_find_dish));
                    }
                    m_DishListAdapter.setDishList(m_SearchResultDishList);
                    m_DishListAdapter.notifyDataSetChanged();
                    break;
                case NO_INPUT:
                    UIUtils.showToast(DishSearchActivity.this, getResources().getString(R.string.input_dish_name));
                    break;
            }
            // Returning false lets the Handler's own handleMessage run afterwards, which does
            // nothing for a plain Handler.
            return false;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(UIUtils.getThemeResId());
        setContentView(R.layout.activity_dish_search);
        // initData must run first, because initView reads m_SearchKeywords and hands
        // m_SearchResultDishList to the adapter.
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
        // Drops the LRU cache data each time the screen leaves the foreground.
        m_LruCacheManager.clearAllCacheData();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initData() {
        m_DishInfoManager = DishInfoManager.getInstance();
        // Starts as an empty list so the adapter has a non-null list before any search.
        m_SearchResultDishList = new ArrayList<>();
        m_ImageCache = new HashMap<>();
        m_LruCacheManager = LruCacheManager.getInstance();
        m_SearchKeywords = FileUtils.loadDefaultSearchKeywords();
    }

    private void initView() {
        m_DialogLoading = UIUtils.createLoadingDialog(this);
        m_LayoutDishSearch = findViewById(R.id.layout_dish_search);
        m_ImageViewBG = findViewById(R.id.iv_bg);
        m_EditTextDishName = findViewById(R.id.et_search);
        m_BtnBack = findViewById(R.id.btn_back);
        m_BtnClear = findViewById(R.id.btn_clear);
        m_TextViewDishNum = findViewById(R.id.tv_dishes_count);
        m_BtnShoppingCart = findViewById(R.id.btn_dish_list_shopping_cart);
        m_AnimImageView = findViewById(R.id.anim_image);
        // The overlay is attached once here and reused by every add-to-cart animation.
        m_AnimMaskLayout = this.createAnimLayout();
        int dishNumbers = ShoppingCartManager.getInstance().getOrderDishesCount();
        UIUtils.updateOrderCount(m_TextViewDishNum, dishNumbers);

        int menuDisplayMode = CommonUtils.getMenuDisplayMode();
        // Multiplying by 0.01 turns the stored value into a factor, e.g. 80 becomes 0.8 and 100
        // becomes 1.0.
        float sizeScale = CommonUtils.getMenuCellSizeScale() * 0.01f;

        DishListRecyclerViewHelper recyclerViewHelper = new DishListRecyclerViewHelper(this,
                AppInfoManager.getInstance().getScreenWidth(), menuDisplayMode, sizeScale);
        RecyclerView recyclerView = recyclerViewHelper.getRecyclerView();
        // The adapter takes the helper's own size scale rather than sizeScale.
        m_DishListAdapter = new DishListAdapter(this, this, m_SearchResultDishList,
                CommonUtils.getMenuDisplayMode(), CommonUtils.getItemDisplayMode(),
                CommonUtils.isDishDescDisplayed(), recyclerViewHelper.getSizeScale());
        recyclerView.setAdapter(m_DishListAdapter);

        recyclerViewHelper.updateItemDecorator(m_DishListAdapter, true);

        // Returning false leaves the touch unconsumed, so the list still scrolls while the
        // keyboard is hidden on touch-down.
        recyclerView.setOnTouchListener((view, ev) -> {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                hideKeyboard();
            }

            return false;
        });

        RelativeLayout layoutRoot = findViewById(R.id.layout_dish_list);
        layoutRoot.addView(recyclerViewHelper.getRootView());

        findViewById(R.id.btn_search).setOnClickListener(this);
        m_BtnShoppingCart.setOnClickListener(this);
        m_BtnBack.setOnClickListener(this);
        m_BtnClear.setOnClickListener(this);

        m_BtnClear.setVisibility(View.INVISIBLE);
        m_EditTextDishName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("TAG", "down");
                // While SlideManager reports it is working, each text change sends an
                // "event.action.touch" local broadcast.
                if (SlideManager.getInstance().isWorked()) {
                    Intent intent = new Intent("event.action.touch");
                    LocalBroadcastManager.getInstance(DishSearchActivity.this).sendBroadcast(intent);
                }
                // The clear button shows only while the field holds text; emptying it through
                // btn_clear comes back here and hides the button.
                if (m_EditTextDishName.getText().toString().isEmpty()) {
                    m_BtnClear.setVisibility(View.INVISIBLE);
                } else {
                    m_BtnClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        m_EditTextDishName.setOnEditorActionListener((v, actionId, event) -> {
            // Only the IME search action is consumed; other actions return false and get default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                startSearchDish();
                return true;
            }
            return false;
        });

        MaxHeightScrollView scrollView = findViewById(R.id.layout_search_keyword);

        m_EditTextDishName.setOnFocusChangeListener((v, hasFocus) -> {
            // The keyword panel shows only while the field has focus and keywords exist; INVISIBLE
            // keeps its space in the layout.
            if (hasFocus && !m_SearchKeywords.isEmpty()) {
                scrollView.setVisibility(View.VISIBLE);
            } else {
                scrollView.setVisibility(View.INVISIBLE);
            }
        });

        // Requested after the focus listener is set, so the initial focus change passes through
        // that listener.
        m_EditTextDishName.requestFocus();
        // Fetched within initView, before any touch can reach hideKeyboard, which uses it.
        m_InputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

        changeSkin();

        // With ordering disabled the cart area is GONE and takes no layout space.
        if (CommonUtils.isOrderFunctionEnabled()) {
            findViewById(R.id.layout_shopping_cart).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_shopping_cart).setVisibility(View.GONE);
        }

        TagAdapter<String> searchKeywordAdapter = new TagAdapter<String>(m_SearchKeywords) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) View.inflate(DishSearchActivity.this,
                        R.layout.button_keyword, null);
                tv.setText(s);
                return tv;
            }
        };

        TagFlowLayout tagFlowLayout = findViewById(R.id.tfl_keyword);
        tagFlowLayout.setAdapter(searchKeywordAdapter);
        tagFlowLayout.setOnTagClickListener((view, position, parent) -> {
            // The text is set before searching because searchDish reads the query from the field;
            // setting it also runs the text watcher.
            m_EditTextDishName.setText(m_SearchKeywords.get(position));
            startSearchDish();
            return true;
        });

        findViewById(R.id.tv_search_title).setOnClickListener(view -> {
            // Tapping the title scrolls the results back to the first item.
            recyclerView.smoothScrollToPosition(0);
        });

        UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
        UIUtils.fitsWindowSize(findViewById(R.id.layout_search_bar), 5);
        UIUtils.fitsWindowSize(findViewById(R.id.layout_search_keyword), 5);
        UIUtils.fitsWindowSize(findViewById(R.id.layout_dish_list), 13);
    }

    private void changeSkin() {
        // FIT_XY stretches the background to fill the view; CENTER_CROP keeps its aspect ratio and
        // crops the overflow.
        if (CommonUtils.stretchBGImageEnabled()) {
            m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        UIUtils.loadSkinImage(m_ImageViewBG, "local_caidanditu_1.png", 800, 600, R.drawable.bg);

        // Skin images for the bar and buttons load after the first layout pass, when these views
        // have their sizes.
        m_LayoutDishSearch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so it runs once; API 16 renamed the removal
                // method, so older versions call the old name.
                if (Build.VERSION.SDK_INT >= 16) {
                    m_LayoutDishSearch.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_LayoutDishSearch.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // The title image is skipped in dark mode unless images are allowed there.
                if (!CommonUtils.isDarkModeEnabled() || CommonUtils.isLoadImageInDarkMode()) {
                    UIUtils.loadSkinImage(findViewById(R.id.navigation_bar), "local_title.png");
                }

                UIUtils.loadSkinImage(m_BtnBack, "local_btn_menu.png");
                UIUtils.loadSkinImage(m_BtnShoppingCart, "local_btn_shopingcart_black.png");
                UIUtils.loadSkinImage(m_TextViewDishNum, "local_yidianxianshi.png");
            }
        });
    }
    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        // Only request code 12, used when opening the cart, with result code 2 refreshes: the
        // badge is reread from ShoppingCartManager and every row is redrawn; other results are
        // ignored.
        if (requestCode == 12 && resultCode == 2) {
            // 更新订购数量
            int dishNumbers = ShoppingCartManager.getInstance().getOrderDishesCount();
            UIUtils.updateOrderCount(m_TextViewDishNum, dishNumbers);
            m_DishListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first passes UIUtils.allowClick(); when it returns false the click is
        // dropped.
        if (!UIUtils.allowClick()) {
            return;
        }
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_dish_list_shopping_cart) {
            // Without an SD card the cart is not opened and a toast shows instead.
            if (!CommonUtils.hasSDCard()) {
                UIUtils.showToast(DishSearchActivity.this, R.string.no_sdcard);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(DishSearchActivity.this, ShoppingCartActivity.class);
            // Uses the base class launcher with this activity as callback, so the result arrives
            // in onActivityResultCallback with code 12.
            this.startActivityForResult(intent, 12, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_search) {
            startSearchDish();
        } else if (v.getId() == R.id.btn_clear) {
            // Emptying the text fires the watcher, which hides this button.
            m_EditTextDishName.setText("");
        }
    }

    /**
     * Runs on the thread started by startSearchDish and reaches the UI only through m_Handler.
     */
    private void searchDish() {
        String dishName = m_EditTextDishName.getText().toString();

        // A blank query such as three spaces sends NO_INPUT; otherwise the untrimmed text is what
        // reaches searchDishList.
        if (dishName.trim().isEmpty()) {
            m_Handler.sendEmptyMessage(NO_INPUT);
            return;
        }

        boolean searchDescEnabled = CommonUtils.isSearchDescEnabled();

        // The field is replaced here on the worker thread and read by the handler once the message
        // arrives.
        m_SearchResultDishList = m_DishInfoManager.searchDishList(dishName, searchDescEnabled);
        m_Handler.sendEmptyMessage(SEARCH_RESULT);
    }

    private void startSearchDish() {
        // The dialog shows before the thread starts; both paths of searchDish post a message, and
        // the handler dismisses it.
        DialogManager.show(m_DialogLoading);
        hideKeyboard();
        new Thread(this::searchDish).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself, not consumed by a child view, hide the keyboard
        // on touch-down.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // Nothing to hide without a focused view, or when that view has no window token.
        if (DishSearchActivity.this.getCurrentFocus() == null) {
            return;
        }
        if (DishSearchActivity.this.getCurrentFocus().getWindowToken() != null) {
            m_InputMethodManager.hideSoftInputFromWindow(DishSearchActivity.this
                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // Turning off touch focusability around clearFocus keeps the field from taking focus
            // straight back; restoring it lets a tap focus it again, and losing focus also hides
            // the keyword panel.
            m_EditTextDishName.setFocusableInTouchMode(false);
            m_EditTextDishName.clearFocus();
            m_EditTextDishName.setFocusableInTouchMode(true);
            
        }
    }

    @Override
    public void onAddDish(int position, int dishCount) {
        // 更新订购数量
        UIUtils.updateOrderCount(m_TextViewDishNum, dishCount);
        // dishCount goes to the badge as the cart count; only the changed row is refreshed.
        m_DishListAdapter.notifyDishChanged(position);
    }

    @Override
    public void onAddDishWithAnim(int position, int dishCount, View view, String tag) {
        onAddDish(position, dishCount);
        // create the image for animation
        int[] location = new int[2];
        // The window position is taken first, because the flying image starts from it.
        view.getLocationInWindow(location);
        // The drawing cache is built so loadBitmap can scale it; when it is null no animation
        // runs.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = null;
        try {
            if (view.getDrawingCache(true) != null) {
                bitmap = loadBitmap(tag, view);
                m_AnimImageView.setImageBitmap(bitmap);
                setAddItemAnim(m_AnimImageView, location);
            }
        } catch (OutOfMemoryError e) {
            ErrorLogManager.logSystemError(e.getMessage());
            Log.e("OutOfMemoryError", e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Releases LruCacheManager caches 2 and 3 for this activity before the base onDestroy
        // runs.
        m_LruCacheManager.releaseCache(2, this);
        m_LruCacheManager.releaseCache(3, this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Without an SD card back is refused and the screen stays open.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(DishSearchActivity.this, R.string.no_sdcard);
            return;
        }
        // The result is set before finish so the caller receives code 12.
        setResult(12);
        hideKeyboard();
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    public Bitmap loadBitmap(String tag, View view) {
        // Bitmaps are cached by tag alone; a soft reference the collector has cleared falls
        // through to a rebuild from the view.
        if (m_ImageCache.containsKey(tag)) {
            SoftReference<Bitmap> bitmapReference = m_ImageCache.get(tag);
            if (bitmapReference != null && bitmapReference.get() != null) {
                return bitmapReference.get();
            }
        }

        if (view.getDrawingCache(true) != null) {
            Bitmap drawingCache = view.getDrawingCache(true);
            // Scaled to two thirds with integer math, e.g. a 301x180 view gives 200x120.
            Bitmap bitmap = Bitmap.createScaledBitmap(drawingCache,
                    view.getWidth() * 2 / 3, view.getHeight() *2 /3, true);
            m_ImageCache.put(tag, new SoftReference<>(bitmap));
            // The view's drawing cache is freed once the scaled copy exists; only the copy is
            // kept.
            view.destroyDrawingCache();

            return bitmap;
        }

        // Returns null when nothing usable is cached and the view has no drawing cache.
        return null;
    }

    private ViewGroup createAnimLayout() {
        // A transparent full-window LinearLayout is added as the decor view's last child, so views
        // placed in it draw above the content.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    private View addViewToAnimLayout(final ViewGroup parent, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        parent.addView(view);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins equal the window coordinates, since the overlay fills the decor view from the
        // window's origin.
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    private void setAddItemAnim(final View view, int[] startLocation) {
        float beginX = 1.3f;
        float beginY = 1.3f;
        float endX = 0.1f;
        float endY = 0.1f;
        float toXvalue;
        float toYvalue;
        // The pivot sits at 10% of the view's width and height, so it shrinks towards its top-left
        // area.
        float pivotXValue = 0.1f;
        float pivotYValue = 0.1f;

        ScaleAnimation animation = new ScaleAnimation(beginX, endX, beginY, endY,
                Animation.RELATIVE_TO_SELF, pivotXValue, Animation.RELATIVE_TO_SELF, pivotYValue);
        // Shrinks from 1.3x to 0.1x over 600 ms.
        animation.setDuration(600);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);
        // A view can have only one parent, so the image view leaves its current parent before
        // joining the overlay; after the first run that parent is the overlay itself.
        ViewGroup animLayout = (ViewGroup) view.getParent();
        if (animLayout != null) {
            animLayout.removeView(view);
        }
        final View mview = addViewToAnimLayout(m_AnimMaskLayout, view, startLocation);
        int[] mEndGlobal = new int[2];
        m_BtnShoppingCart.getLocationInWindow(mEndGlobal);
        // The offset from start to cart button, e.g. start (100, 800) and cart (950, 40) give
        // (850, -760).
        toXvalue = mEndGlobal[0] - startLocation[0];
        toYvalue = mEndGlobal[1] - startLocation[1];

        TranslateAnimation transAnimation = new TranslateAnimation(0, toXvalue, 0, toYvalue);
        transAnimation.setDuration(500);
        // Starts 100 ms late and runs 500 ms, so it ends together with the 600 ms scale.
        transAnimation.setStartOffset(100);
        transAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        AnimationSet set = new AnimationSet(false);
        // With fillAfter false the view is not held at its end state.
        set.setFillAfter(false);
        set.addAnimation(animation);
        set.addAnimation(transAnimation);
        //设置动画效果
        mview.startAnimation(set);
        //动画监听事件
        transAnimation.setAnimationListener(new SimpleAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                // The view snaps back to its start when the set ends, so clearing its bitmap keeps
                // it from showing there.
                m_AnimImageView.setImageBitmap(null);
            }
        });
    }
}
