/*
 * Screen for searching dishes by name, either typed in the field or picked from a flow layout of
 * preset keywords. A search shows the loading dialog, hides the keyboard and runs searchDish on a
 * new thread. That thread replaces m_SearchResultDishList and posts NO_INPUT or SEARCH_RESULT to
 * m_Handler, which updates the adapter on the main thread. Adding a dish updates the cart badge,
 * then flies a scaled snapshot of the item view to the cart button on an overlay attached to the
 * decor view. initData must run before initView, because initView hands the result list and
 * keyword list to adapters and listeners.
 */
package com.selnetra.JDDD;

import android.app.Dialog;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.adapter.DishListAdapter;
import com.selnetra.adapter.DishListRecyclerViewHelper;
import com.selnetra.adapter.OnAddDishListener;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SlideManager;
import com.selnetra.ui.myview.MaxHeightScrollView;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DishSearchActivity extends JDDDActivity implements OnClickListener, OnAddDishListener {
	
	private RelativeLayout m_LayoutDishSearch; 
	private Button m_BtnBack;
	private TextView m_TextViewTitle;
	private Button m_BtnShoppingCart;
	private TextView m_TextViewDishNum;
	private EditText m_EditTextDishName;
	private Button m_BtnClear;
	
	/**
	 * Single reused view for the fly-to-cart animation: each add gives it a fresh bitmap and moves
	 * it into m_AnimMaskLayout, and the bitmap is cleared when the translation ends.
	 */
	private ImageView m_AnimImageView; 
	/**
	 * Full-window transparent overlay on the decor view, so a view placed there with margins equal
	 * to window coordinates appears at that window position.
	 */
	private ViewGroup m_AnimMaskLayout;
	private DishInfoManager m_DishInfoManager;
	/**
	 * The adapter is built with this list, but searchDish swaps in a new list object, so the
	 * handler must pass the new reference through setDishList.
	 */
	private List<JDDD_Dish> m_SearchResultDishList;
	private DishListAdapter m_DishListAdapter;
	/**
	 * Item snapshots keyed by cacheKey; soft references let the garbage collector reclaim them
	 * under memory pressure, after which loadBitmap rebuilds them.
	 */
	private Map<String, SoftReference<Bitmap>> m_ImageCache;
	private InputMethodManager m_InputMethodManager;
	private LruCacheManager mLruCacheManager;
	private ImageView m_ImageViewBG;
	private Dialog m_DialogLoading;

	private List<String> m_SearchKeywords;

	/**
	 * Message codes for m_Handler: NO_INPUT when the trimmed text is empty, SEARCH_RESULT after a
	 * search finished.
	 */
	private static final int NO_INPUT = 20;
	private static final int SEARCH_RESULT = 22;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(UIUtils.getThemeResId());
		setContentView(R.layout.activity_dish_search);
		// Order matters: initView reads m_SearchResultDishList and m_SearchKeywords, which are
		// still null before initData.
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
		// LRU cache data is dropped whenever the screen leaves the foreground.
		mLruCacheManager.clearAllCacheData();
	}

	private void initData() { 
		m_DishInfoManager = DishInfoManager.getInstance();
		m_SearchResultDishList = new ArrayList<JDDD_Dish>();
		m_ImageCache = new HashMap<String, SoftReference<Bitmap>>();
		mLruCacheManager = LruCacheManager.getInstance();
		m_SearchKeywords = FileUtils.loadDefaultSearchKeywords();
	}

	private void initView() {
		m_DialogLoading = UIUtils.createLoadingDialog(this);
		m_LayoutDishSearch = (RelativeLayout) findViewById(R.id.layout_dish_search);
		m_ImageViewBG = (ImageView) findViewById(R.id.iv_bg);
		m_EditTextDishName = (EditText) findViewById(R.id.et_search);
		m_BtnBack = (Button) findViewById(R.id.btn_back);
		m_BtnClear = (Button) findViewById(R.id.btn_clear);
		m_TextViewTitle = (TextView) findViewById(R.id.tv_search_title);
		m_TextViewDishNum = (TextView) findViewById(R.id.tv_dishes_count);
		m_BtnShoppingCart = (Button) findViewById(R.id.btn_dish_list_shopping_cart);
		m_AnimImageView = (ImageView) findViewById(R.id.anim_image);
		m_AnimMaskLayout =  createAnimLayout();
		
		int dishCount = ShoppingCartManager.getInstance().getOrderDishesCount();
		m_TextViewDishNum.setText(String.valueOf(dishCount));
		
		int menuDisplayMode = CommonUtils.getMenuDisplayMode();
		// The cell size setting is a percentage, e.g. 80 becomes 0.8f.
		float percent = CommonUtils.getMenuCellSizeScale() * 0.01f;
		DishListRecyclerViewHelper dishListRecyclerViewHelper = new DishListRecyclerViewHelper(
				this, AppInfoManager.getInstance().getScreenWidth(), menuDisplayMode, percent);
		RecyclerView recyclerView = dishListRecyclerViewHelper.getRecyclerView();
		m_DishListAdapter = new DishListAdapter(
				this, this, m_SearchResultDishList, CommonUtils.getMenuDisplayMode(), CommonUtils.getItemDisplayMode(),
				CommonUtils.isDishDescDisplayed(), dishListRecyclerViewHelper.getSizeScale());
		recyclerView.setAdapter(m_DishListAdapter);
		dishListRecyclerViewHelper.updateItemDecorator(m_DishListAdapter, true);
		
		// Pressing on the list hides the keyboard; returning false leaves the event to the list so
		// scrolling and item clicks still work.
		recyclerView.setOnTouchListener((view, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hideKeyboard();
			}
			return false;
		});

		((RelativeLayout)findViewById(R.id.layout_dish_list)).addView(dishListRecyclerViewHelper.getRootView());
		
		findViewById(R.id.btn_search).setOnClickListener(this);
		m_BtnShoppingCart.setOnClickListener(this);
		m_BtnBack.setOnClickListener(this);
		m_BtnClear.setOnClickListener(this);
		m_BtnClear.setVisibility(View.INVISIBLE);
		
		m_EditTextDishName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("TAG", "down");
				// While SlideManager reports it is working, every text change sends a local
				// "event.action.touch" broadcast to receivers of that action.
				if(SlideManager.getInstance().isWorked()) {
					Intent touchIntent = new Intent("event.action.touch");
					LocalBroadcastManager.getInstance(DishSearchActivity.this).sendBroadcast(touchIntent);
				}
				String dishName = m_EditTextDishName.getText().toString();
				// The clear button shows whenever the field has any character, spaces included,
				// even though searchDish treats spaces-only text as empty.
				if (dishName.isEmpty()) {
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
     
		m_EditTextDishName.setOnEditorActionListener((textView, actionId, keyEvent) -> {
			// Returning true for the keyboard's search action consumes it, so the search runs once
			// and the default editor action is skipped.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				//判断actionId是否为 搜索事件
				startSearchDish();
				return true;
			}
			return false;
		});
		MaxHeightScrollView layoutScrollKeyword = findViewById(R.id.layout_search_keyword);
		//焦点监听器
		m_EditTextDishName.setOnFocusChangeListener((v, hasFocus) -> {
			// The keyword panel is shown only while the field has focus and there is at least one
			// keyword; hideKeyboard clears focus and so hides it.
			if(!hasFocus || m_SearchKeywords.size() == 0) {
				layoutScrollKeyword.setVisibility(View.INVISIBLE);
				return;
			}else {
				layoutScrollKeyword.setVisibility(View.VISIBLE);
			}
		});
		// Focusing the field at startup fires the focus listener above, so the keyword panel is
		// visible on entry when keywords exist.
		m_EditTextDishName.requestFocus();
		m_InputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
  //更换皮肤
		changeSkin();

		m_BtnShoppingCart.setVisibility(View.VISIBLE);
		m_TextViewDishNum.setVisibility(View.VISIBLE);

		// The cart button and badge are shown first, then removed with GONE, taking no layout
		// space, when ordering is disabled.
		if(!CommonUtils.isOrderFunctionEnabled()) {
			m_BtnShoppingCart.setVisibility(View.GONE);
			m_TextViewDishNum.setVisibility(View.GONE);
		}
		TagAdapter<String> mAdapter = new TagAdapter<String>(m_SearchKeywords) {
			@Override
			public View getView(FlowLayout parent, int position, String s) {
				TextView textView = (TextView) View.inflate(DishSearchActivity.this, R.layout.button_keyword, null);
				textView.setText(s);
				return textView;
			}
		};
		TagFlowLayout mTagFlowLayout = (TagFlowLayout)findViewById(R.id.tfl_keyword);
		mTagFlowLayout.setAdapter(mAdapter);
		mTagFlowLayout.setOnTagClickListener((view, position, parent) -> {
			// Tapping a keyword copies it into the field and searches at once; returning true
			// marks the tap handled.
			m_EditTextDishName.setText(m_SearchKeywords.get(position));
			startSearchDish();
			return true;
		});
		// Tapping the title scrolls the result list back to the first item.
		m_TextViewTitle.setOnClickListener(view -> recyclerView.smoothScrollToPosition(0));
	}
	
	private void changeSkin() {
		// FIT_XY stretches the background to fill the view; CENTER_CROP keeps the aspect ratio and
		// crops the overflow.
		if (CommonUtils.stretchBGImageEnabled()) {
			m_ImageViewBG.setScaleType(ScaleType.FIT_XY);
		} else {
			m_ImageViewBG.setScaleType(ScaleType.CENTER_CROP);
		}
		UIUtils.loadSkinImage(m_ImageViewBG, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
		// The remaining skin images load on the first global layout, after views are measured; the
		// listener removes itself first so the loads happen only once.
		m_LayoutDishSearch.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older systems only
				// have removeGlobalOnLayoutListener.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					m_LayoutDishSearch.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					m_LayoutDishSearch.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				// Only the title image is skipped in dark mode without dark-mode image loading;
				// the button and badge images are loaded in every case.
				if (CommonUtils.isDarkModeEnabled() && !CommonUtils.isLoadImageInDarkMode()) {
					//夜间模式不加载皮肤
				} else {
					UIUtils.loadSkinImage(m_TextViewTitle, "local_title.png");
				}
				UIUtils.loadSkinImage(m_BtnBack, "local_btn_menu.png");
				UIUtils.loadSkinImage(m_BtnShoppingCart, "local_btn_shopingcart_black.png");
				UIUtils.loadSkinImage(m_TextViewDishNum, "local_yidianxianshi.png");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 12 is the cart screen started from onClick; result code 2 from it refreshes
		// the badge count and every visible row to match the cart.
		if (requestCode == 12 && resultCode == 2) {
			int dishCount = ShoppingCartManager.getInstance().getOrderDishesCount();
			m_TextViewDishNum.setText(String.valueOf(dishCount));
			m_DishListAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (!UIUtils.allowClick()) {//防抖处理
			return;
		}

		if (v.getId() == R.id.btn_back) {
			//返回到点餐页面
			onBackPressed();
		}else if (v.getId() == R.id.btn_dish_list_shopping_cart) {
			// Without an SD card the cart screen is not opened and only a toast appears;
			// onBackPressed keeps the same rule.
			if (!CommonUtils.hasSDCard()) {
				UIUtils.showToast(DishSearchActivity.this, R.string.no_sdcard);
			} else {
		    	Intent intent = new Intent();
		    	intent.setClass(DishSearchActivity.this, ShoppingCartActivity.class);
		    	// The request code 12 here must match the check in onActivityResult.
		    	startActivityForResult(intent, 12);
		    	overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
			}
			
		}else if (v.getId() == R.id.btn_search) {
			 startSearchDish();
		
		} else if (v.getId() == R.id.btn_clear) {
			// Clearing the text fires onTextChanged, which hides the clear button again.
			m_EditTextDishName.setText("");
		}
	}

	/**
	 * Runs on the worker thread started by startSearchDish and reports only through m_Handler.
	 * Example: input "  " trims to "" and sends NO_INPUT, giving a toast.
	 */
	private void searchDish() {
		String dishName = m_EditTextDishName.getText().toString();
		if (dishName.trim().equals("")) {
			m_Handler.sendEmptyMessage(NO_INPUT);
		} else {
			if (m_SearchResultDishList != null) {
				// The old list is emptied, then the field is pointed at the list returned by
				// searchDishList; the adapter gets the new one only in the handler.
				m_SearchResultDishList.clear();
			}
			// A settings flag decides whether dish descriptions are matched as well as names.
			boolean containsDesc = CommonUtils.isSearchDescEnabled();
			m_SearchResultDishList = m_DishInfoManager.searchDishList(dishName, containsDesc);
			m_Handler.sendEmptyMessage(SEARCH_RESULT);
		}
	}

	private void startSearchDish() {
		// Dialog and keyboard are handled on the main thread before the worker starts; the handler
		// dismisses the dialog for either outcome.
		DialogManager.show(m_DialogLoading);
		hideKeyboard();
		new Thread(this::searchDish).start();
	}

	/**
	 * Created with no Looper argument during activity construction, so it uses the main thread's
	 * Looper and handleMessage can touch views.
	 */
	private final Handler m_Handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			DialogManager.dismiss(m_DialogLoading);
			switch (msg.what) {
			case NO_INPUT: {
				UIUtils.showToast(DishSearchActivity.this, getResources().getString(R.string.input_dish_name));
				break;
			}
			case SEARCH_RESULT: {
				// An empty or null result shows a toast, but the list is still handed to the
				// adapter, so earlier results disappear from the screen.
				if (m_SearchResultDishList == null || m_SearchResultDishList.size() == 0) {
				    UIUtils.showToast(DishSearchActivity.this, getResources().getString(R.string.has_no_find_dish));	
				}
				m_DishListAdapter.setDishList(m_SearchResultDishList);
				m_DishListAdapter.notifyDataSetChanged();
			 	break;
			}
			
			default:
				break;
			}
			return false;
		}
	});
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by child views reach the activity; a press anywhere there hides the
		// keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideKeyboard();
		} 
		return super.onTouchEvent(event);
	}

	private void hideKeyboard() {
		// Nothing happens when no view has focus or it has no window token.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
		     m_InputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		     // Turning touch-mode focusability off around clearFocus keeps focus from being handed
		     // straight back to the field; restoring it lets the user tap the field again. Losing
		     // focus also hides the keyword panel.
		     m_EditTextDishName.setFocusableInTouchMode(false);
			 m_EditTextDishName.clearFocus();
			 m_EditTextDishName.setFocusableInTouchMode(true);
		}
	}

	@Override
	public void onAddDish(int position, int dishCount) {
		// dishCount is the total used for the badge; only the changed row at position is
		// refreshed.
		m_TextViewDishNum.setText(String.valueOf(dishCount));
		m_DishListAdapter.notifyDishChanged(position);
	}

	@Override
	public void onAddDishWithAnim(int position, int dishCount, View view, String cacheKey) {
		
		// The badge and row update first, so the dish is counted even if the animation below
		// fails.
		onAddDish(position, dishCount);
		
		int[] location = new int[2];
		// The item's window coordinates become the start point of the flight.
		view.getLocationInWindow(location);
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
	    try {
    	    if (view.getDrawingCache(true) != null) {
    			 m_AnimImageView.setImageBitmap(loadBitmap(cacheKey, view));    		
    			setAddItemAnim(m_AnimImageView, location);
    	    }
	    } catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		mLruCacheManager.deleteOneCache(2);
		mLruCacheManager.deleteOneCache(3);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {   
		// Without an SD card back is refused with a toast and the screen stays open.
		if (!CommonUtils.hasSDCard()) { // 返回到点餐页面
			UIUtils.showToast(DishSearchActivity.this, R.string.no_sdcard);
		} else {
			// Result code 12 tells the calling screen this search screen was closed by back.
			setResult(12);
			hideKeyboard();
			finish();
			overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
		}
	}
	
	/**
	 * A cached bitmap is returned while its soft reference still holds it. Otherwise the drawing
	 * cache is scaled to two thirds with integer division, e.g. 300x241 gives 200x160, cached
	 * under cacheKey and returned. Null is returned when the view has no drawing cache.
	 */
	public Bitmap loadBitmap(String cacheKey, View view) {
		 Bitmap cacheBm = null;
		 if(m_ImageCache.containsKey(cacheKey)) { 
			 SoftReference<Bitmap> reference = m_ImageCache.get(cacheKey);
			 if (reference != null && reference.get() != null) {
			     return reference.get();
			 }
		}
     	if (view.getDrawingCache(true) == null) {
  		    return null;
     	}
		cacheBm = Bitmap.createScaledBitmap(view.getDrawingCache(true), 
				view.getWidth() * 2 / 3, view.getHeight() * 2 / 3, true); 
		m_ImageCache.put(cacheKey, new SoftReference<Bitmap>(cacheBm));
		view.destroyDrawingCache();
		return cacheBm;
	}
	
	private ViewGroup createAnimLayout() {
		// Added to the decor view with MATCH_PARENT, so its origin is the window origin and window
		// coordinates can be used directly as margins.
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}


	private View addViewToAnimLayout(final ViewGroup parent, final View view,
			int[] location) {
		// x and y are window coordinates and become left and top margins inside the overlay, e.g.
		// {120, 480} places the view 120 px right and 480 px down.
		int x = location[0];
		int y = location[1];
		parent.addView(view);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
	
	private void setAddItemAnim(View view, int[] startLocation) {
		ScaleAnimation scaleAnim = null;
		AnimationSet animationSet = null;
	    ViewGroup parent = null;
	    Animation translateAnim = null;
	    int[] endLocation = null;
	    int endX = 0;
	    int endY = 0;
	    int dx = 0;
	    int dy = 0;
	    
    	// Shrinks from 1.3x to 0.1x over 600 ms around a pivot at 10% of the view's width and
    	// height from its top-left corner.
    	scaleAnim = new ScaleAnimation(1.3f, 0.1f, 1.3f, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
	    scaleAnim.setDuration(600);
	    scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
	    scaleAnim.setFillAfter(true);
	    
	    // A view can have only one parent, so it is detached first: from the page layout on the
	    // first add, and from the overlay on later ones.
	    parent = (ViewGroup) view.getParent();
	    if (parent != null) {
		    parent.removeView(view);
		}
	        
	    view = addViewToAnimLayout(m_AnimMaskLayout, view, startLocation);
	    	
		endLocation = new int[2];
		m_BtnShoppingCart.getLocationInWindow(endLocation);
		    
        endX = endLocation[0];
        endY = endLocation[1];
        // Offset from start to cart button, e.g. start {100, 400} and cart {650, 40} give dx 550
        // and dy -360.
        dx = endX - startLocation[0];
        dy = endY - startLocation[1];
        
        translateAnim = new TranslateAnimation(0, dx, 0, dy);
        translateAnim.setDuration(500);
        // A 100 ms delay plus 500 ms duration makes the move end with the 600 ms scale.
        translateAnim.setStartOffset(100);
        translateAnim.setInterpolator(new AccelerateDecelerateInterpolator());

	    // false lets each child keep its own interpolator; fillAfter false returns the view to its
	    // start state once the set ends.
	    animationSet = new AnimationSet(false);
	    animationSet.setFillAfter(false);
	    // 缩放和位移同时动画
	    animationSet.addAnimation(scaleAnim);
	    animationSet.addAnimation(translateAnim);  
	    view.startAnimation(animationSet);
	    
    	translateAnim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the image at the end of the move keeps the snapshot from showing again
				// at the start point after the set resets.
				m_AnimImageView.setImageBitmap(null);
			}
		});
	}
}
