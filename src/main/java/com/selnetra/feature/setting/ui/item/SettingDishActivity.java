/*
 * Shows every dish and sub-dish with per-row controls for being on sale, being visible and an
 * optional discount price, filtered by a category picked in a slide-in popup. Row edits write
 * straight into the JDDD_Dish objects held in m_DishList, which are found by id through
 * DishIdxMap, and each real change clears m_IsSaved. save() then stores the non-default settings
 * on stop, on back and before opening the per-dish screen. The save button stores a named snapshot
 * of all dish settings, asking before it overwrites one. A result from the load screen or the
 * per-dish screen rebuilds the list and reapplies the filter.
 */
package com.selnetra.feature.setting.ui.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.bean.SettingsGroup;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.local.DishSetting;
import com.selnetra.data.local.RO_CategoryGroup;
import com.selnetra.data.local.datasource.LocalDishDataSource;
import com.selnetra.data.local.datasource.LocalDishSettingDataSource;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.InputDialog;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 	餐品供应设置界面
 */
public class SettingDishActivity extends JDDDActivity implements View.OnClickListener{
	
	/**
	 * Filled in initData from the order of m_DishList at that time; getDish reads it with -1 as
	 * the default for unknown ids.
	 */
	private final SparseIntArray DishIdxMap = new SparseIntArray();		// 以dishId为key, 记录dishId对应的dish在m_DishList中的index
	/**
	 * Each parent dish is followed directly by its non-null sub-dishes; save() and saveSetting()
	 * both walk this list.
	 */
	private List<JDDD_Dish> m_DishList;				// 所有的dish, 包括子类
	/**
	 * Either the same list object as m_DishList when "all" is chosen, or a new list holding the
	 * same dish objects, so edits made through filtered rows also reach m_DishList.
	 */
	private List<JDDD_Dish> m_FilteredDishList;
	private DishSupplySetAdapter m_DishSupplySetAdapter;
	private LinearLayout m_DishListLayout;
	/**
	 * Shown while a price field has focus and hidden when it loses focus; it also takes focus to
	 * pull focus off a price field so that field's focus listener commits the price.
	 */
	private LinearLayout m_BlockActionLayout;
	private TextView m_TitleTextView;
	private RO_CategoryGroup m_DishMenuKind;// 菜品种类
	private Button m_DishKindBtn;
	private ListView m_CategoryListView;
	private String m_Dir;
	private InputMethodManager m_Imm;
	/**
	 * Cleared only by setAvailable, setVisible and setDiscountPrice when a value really changes;
	 * save() sets it back to true.
	 */
	private boolean m_IsSaved = true;	// 记录界面中各控件的参数, 是否已保存; 如若没保存成功, 在界面onStop时, 需要保存一次
	/**
	 * Position in the category popup: 0 means all dishes, and n means the category at index n-1 of
	 * m_DishMenuKind's list.
	 */
	private int m_SelectedItem = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_dish);
		
		// initData must run before initView, because the adapter's getCount reads
		// m_FilteredDishList.
		initData();
		initView();
	}
	
	@Override
	protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

	@Override
	public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
		// The load screen and the per-dish screen both use CODE_FROM_ITEM_SETTING; on either
		// accepted result the dish objects are rebuilt from DishInfoManager and the current
		// category filter is applied again, which also refreshes the adapter.
		if(ConstantsValue.CODE_FROM_ITEM_SETTING == requestCode
				&& (ConstantsValue.CODE_SETTING_UPDATED == resultCode || ConstantsValue.CODE_SETTING_ITEM_MORE == resultCode)){
			// 子界面返回保存结果后, 重新初始化
			initDishList();	// 重新加载餐品信息
			filterDishes();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 *	将所有的餐品数据加载到内存
	 */
	private void initData() {
		initDishList();
		// Starts unfiltered by sharing the list object, matching the "all" title set in initView.
		m_FilteredDishList = m_DishList;
		
		// 以dishId为key, 记录map中dishId对应的dish在dishList中的index
		for (int i = 0; i < m_DishList.size(); i++) {
			JDDD_Dish dish = m_DishList.get(i);
			DishIdxMap.put(dish.getID(), i);
		}
		
		m_Dir = EasyOrder.getInstance().getItemRscDir();
	}

	private void initDishList() {
		// Builds a new flat list from getDishList(true): each dish, then its sub-dishes from slots
		// 0 to MAX_SUB_DISHES-1 with empty slots skipped, so dish A with subs in slots 0 and 2
		// gives A, A's slot 0, A's slot 2.
		List<JDDD_Dish> dishList = DishInfoManager.getInstance().getDishList(true);
		// 子餐品也需要出现在列表中
		m_DishList = new ArrayList<>();
		int subIndex;
		JDDD_Dish subDish;
		for (JDDD_Dish dish : dishList) {
			m_DishList.add(dish);
			if (dish.hasSubDishes()) {
				for (subIndex = 0; subIndex < JDDD_Dish.MAX_SUB_DISHES; subIndex++) {
					subDish = dish.getSubDish(subIndex);
					if (subDish != null) {
						m_DishList.add(subDish);
					}
				}
			}
		}
	}

	/**
	 *	 初始化UI
	 */
	private void initView() {
		m_Imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		m_DishListLayout = (LinearLayout) findViewById(R.id.layout_dish_supply_settings);

		m_BlockActionLayout = (LinearLayout) findViewById(R.id.layout_block_action);
		
		m_TitleTextView = (TextView) findViewById(R.id.dish_supply_set_title_tv);
		final ListView listView = (ListView) findViewById(R.id.dish_supply_set_lv);
		OverScrollDecoratorHelper.setUpOverScroll(listView);

		String title = getResources().getString(R.string.dish_supply)
				+ " - " + getResources().getString(R.string.all);
		m_TitleTextView.setText(title);
		// Tapping the title scrolls the dish list back to the top.
		m_TitleTextView.setOnClickListener(v -> listView.smoothScrollToPosition(0));

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_load).setOnClickListener(this);

		m_DishKindBtn = (Button) findViewById(R.id.kind_btn);
		m_DishKindBtn.setOnClickListener(v -> initDishTypeMenu());

		// A transparent selector keeps tapped rows from being highlighted.
		listView.setSelector(new ColorDrawable(0));
		m_DishSupplySetAdapter = new DishSupplySetAdapter();
		listView.setAdapter(m_DishSupplySetAdapter);
		// Needed so the price EditText inside a row can take focus.
		listView.setItemsCanFocus(true);	// 允许条目获取焦点

		changeSkin();
		
		// 首次初始化时, 使各控件适配窗口尺寸
		if (!m_IsViewInitialized) {
			View layout = findViewById(R.id.navigation_bar);
			UIUtils.fitsWindowSize(layout, 7);
			layout = findViewById(R.id.layout_list_header);
			UIUtils.fitsWindowSize(layout, 5);
			layout = findViewById(R.id.dish_supply_set_lv);
			UIUtils.fitsWindowSize(layout, 13);
		}

		// 界面初始化完毕
		super.didInitializeView();
	}
	
    /**
     * 初始化弹出式窗口数据
     */
	private void initDishKindData() {
		// The category file name is built from the mg_order of the first category group and parsed
		// from the resource directory; this runs on every popup opening, so categories are read
		// again each time.
		String fileName = "category_" + EasyOrder.getInstance()
				.m_CategoryGroupInfoArray.get(0).getMg_order() + ".txt";
        m_DishMenuKind = LocalDishDataSource.parseCategoryGroup(EasyOrder.getInstance().getItemRscDir() + fileName);

		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final View view = LayoutInflater.from(SettingDishActivity.this).inflate(
						R.layout.popup_lv_item_right_category_list, parent, false);
				final TextView tvTypeName = (TextView) view.findViewById(R.id.kind_name);
				final ImageView mIvItemState = (ImageView) view.findViewById(R.id.kind_state);
				// Row 0 is the extra "all" entry, so a row at position p shows the category at
				// index p-1.
				if(position == 0) {
					tvTypeName.setText(getResources().getString(R.string.all));
				} else {
					tvTypeName.setText(m_DishMenuKind.getCat_lst().get(position - 1).getCat_name1());
				}
				// Only the row at m_SelectedItem shows the check mark; the click handler calls
				// notifyDataSetChanged so the mark moves.
				if (position == m_SelectedItem) { // 显示或隐藏打钩控件
					mIvItemState.setVisibility(View.VISIBLE);
				} else {
					mIvItemState.setVisibility(View.INVISIBLE);
				}
				return view;
			}

			@Override
			public Object getItem(int position) {
				// Position 0 has no category object, so it returns null.
				return position == 0 ? null : m_DishMenuKind.getCat_lst().get(position - 1);
			}

			@Override
			public int getCount() {
				// One more than the category count, for the leading "all" row.
				return m_DishMenuKind.getCat_lst().size() + 1;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
		};
		m_CategoryListView.setAdapter(adapter);
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.anim_right_in_fast);
		LayoutAnimationController lac = new LayoutAnimationController(ani);
		m_CategoryListView.setLayoutAnimation(lac);
		// Stores the chosen position, redraws the check marks, filters the dishes and puts the
		// category name (or "all") into the title.
		m_CategoryListView.setOnItemClickListener((parent, view, position, id) -> {
			m_SelectedItem = position;
			adapter.notifyDataSetChanged();
			filterDishes();
			String title = getResources().getString(R.string.dish_supply)
					+ " - ";
			if (position == 0) {
				title += getResources().getString(R.string.all);
			} else {
				title += m_DishMenuKind.getCat_lst().get(position - 1).getCat_name1();
			}
			m_TitleTextView.setText(title);
		});
	}

	private void filterDishes() {
		if (m_SelectedItem == 0) {
			m_FilteredDishList = m_DishList;
		} else {
			// cat_no must hold a decimal integer, since Integer.parseInt throws
			// NumberFormatException otherwise; for example m_SelectedItem 3 reads the category at
			// index 2.
			int categoryId = Integer.parseInt(m_DishMenuKind.getCat_lst().get(m_SelectedItem - 1).getCat_no());
			m_FilteredDishList = new ArrayList<>();
			for (JDDD_Dish dish : m_DishList) {
				if (dish.getCategoryID() == categoryId) {
					m_FilteredDishList.add(dish);
				}
			}
		}
		// The adapter reads m_FilteredDishList directly, so it must be told once the list is
		// replaced.
		m_DishSupplySetAdapter.notifyDataSetChanged();
	}
	
	private void changeSkin() {
		UIUtils.loadSkinImage(m_DishListLayout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Saving here keeps pending edits even when the screen is left without the back button.
		save();
	}

	@Override
	public void onClick(View view) {
		if(!UIUtils.allowClick()){
			return;
		}
		if(view.getId() == R.id.btn_back){
			onBackPressed();
		} else if(view.getId() == R.id.btn_save){
			onClickButtonSave();
		} else if(view.getId() == R.id.btn_load){
			onClickButtonLoad();
		}
	}

	private void onClickButtonSave() {
		// An empty name only shows an error toast; any other name goes to saveSetting without
		// overwrite, which asks first if that name already exists.
		InputDialog dialog = new InputDialog(this,getString(R.string.prompt_file_save_title),false);
		dialog.setOKListener((dialog1, which) -> {
			String inputString = dialog.getInputContent();
			if(inputString.isEmpty()){
				UIUtils.showToast(this, R.string.prompt_file_save_error);
			}else{
				saveSetting(inputString, false);
			}
		});

		dialog.setCancelListener((dialog12, which) -> {
			// do nothing
		});
			dialog.show();
	}

	private void onClickButtonLoad() {
		// The result of the load screen is handled in onActivityResultCallback.
		startActivityForResult(new Intent(this, SettingLoadItemActivity.class),
				ConstantsValue.CODE_FROM_ITEM_SETTING,this);
		overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
	}

	private void onClickButtonMoreSettings(int dishId) {
		// Pending edits are stored before SettingDishMoreActivity opens; it receives the dish id
		// as the "dishId" extra.
		save();
		Intent intent = new Intent(this, SettingDishMoreActivity.class);
		intent.putExtra("dishId", dishId);
		startActivityForResult(intent, ConstantsValue.CODE_FROM_ITEM_SETTING, this);
		overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
	}
	
    /**
     * Binds rows for m_FilteredDishList; getItem and getItemId return fixed values, and each row
     * carries its dish through the listeners set in getView.
     */
    class DishSupplySetAdapter extends BaseAdapter {
    	
    	@Override
		public int getCount() {
			return m_FilteredDishList.size();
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
			// Row views are reused, so every value and listener is set again on each bind, and the
			// lambdas capture this row's dish.
			if (convertView == null) {
				convertView = LayoutInflater.from(SettingDishActivity.this).inflate(
						R.layout.activity_setting_dish_item, parent, false);
			}

			ImageView dishImageView = (ImageView) convertView.findViewById(R.id.iv_dish_item);
			TextView dishNameTextView = (TextView) convertView.findViewById(R.id.tv_dish_name);
			TextView dishPriceTextView = (TextView) convertView.findViewById(R.id.tv_dish_price);
			// Its checked state mirrors isAvailable.
			CheckBox saleableCheckBox = (CheckBox) convertView.findViewById(R.id.cb_dish_available);		// 是否在售($)
			CheckBox visibleCheckBox = (CheckBox) convertView.findViewById(R.id.cb_dish_visible);		// 是否可见
			final JDDD_Dish dish = m_FilteredDishList.get(position);
			UIUtils.loadThumbnailImage(dishImageView, m_Dir + dish.getThumbnailName());
			dishNameTextView.setText(dish.getFullName());
			dishPriceTextView.setText(StrUtils.getPriceString(dish.getPrice(), false));

			saleableCheckBox.setChecked(dish.isAvailable());
			// setChecked above can fire the listener left over from the recycled row's previous
			// dish; the isPressed guard lets only a user's tap change data.
			saleableCheckBox.setOnCheckedChangeListener((v, isChecked) -> {
				if (v.isPressed()) {
					setAvailable(dish.getID(), isChecked);
				}
			});

			// The visible box shows the inverse of isHidden.
			visibleCheckBox.setChecked(!dish.isHidden());
			visibleCheckBox.setOnCheckedChangeListener((v, isChecked) -> {
				if (v.isPressed()) {
					setVisible(dish.getID(), isChecked);
				}
			});

			final CheckBox mCbSetSupplyPrice = (CheckBox) convertView.findViewById(R.id.supply_price_set_checkbox);
			final EditText mEtSpecSupplyPrice = (EditText) convertView.findViewById(R.id.supply_price_edit);
			final TextView mTvDishNoSupply = (TextView) convertView.findViewById(R.id.supply_price_final);
			// Without a discount the editor is hidden and the no-supply label shows; with one, the
			// field is cleared and then filled with the normalized price.
			if (dish.getDiscountPrice() == null) { // 无折扣价
				mEtSpecSupplyPrice.setVisibility(View.INVISIBLE);
				mEtSpecSupplyPrice.setText("");
				mTvDishNoSupply.setVisibility(View.VISIBLE);
				mTvDishNoSupply.setText(getResources().getString(R.string.setting_dish_no_supply));
			} else { // 有折扣价
				mTvDishNoSupply.setVisibility(View.INVISIBLE);
				mEtSpecSupplyPrice.setVisibility(View.VISIBLE);
				mEtSpecSupplyPrice.setText("");
				mEtSpecSupplyPrice.append(StrUtils.normalizePrice(dish.getDiscountPrice()));
			}

			// Clearing the listeners before setChecked stops the rebinding from running the
			// previous dish's handlers.
			mCbSetSupplyPrice.setOnCheckedChangeListener(null);	// 将CheckBox多次调用的参数清空
			mEtSpecSupplyPrice.setOnFocusChangeListener(null);
			mCbSetSupplyPrice.setChecked(dish.getDiscountPrice()!=null);
			mCbSetSupplyPrice.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (!buttonView.isPressed()) {
					return;
				}

				// Checking shows an editor that is empty when there is no discount yet and focuses
				// it with the keyboard, but no price is stored until focus leaves; unchecking
				// clears the discount to null at once and hides the keyboard.
				if (isChecked) {
					if (dish.getDiscountPrice() == null) { // 无折扣价
						mEtSpecSupplyPrice.setText("");
					}
					mEtSpecSupplyPrice.setVisibility(View.VISIBLE);
					mTvDishNoSupply.setVisibility(View.INVISIBLE);
					activeEditText(mEtSpecSupplyPrice);
				} else {
					mEtSpecSupplyPrice.setVisibility(View.INVISIBLE);
					mTvDishNoSupply.setVisibility(View.VISIBLE);
					setDiscountPrice(dish.getID(), null);
					if (m_Imm.isActive()) {
						m_Imm.hideSoftInputFromWindow(mEtSpecSupplyPrice.getWindowToken(), 0);
					}
				}
			});

			// Losing focus commits the text: empty text or a lone "." gives null, a parse failure
			// gives null and is logged, and any value not above zero gives null. The checkbox then
			// follows the result, so entering "0" unchecks it and leaves the dish without a
			// discount.
			mEtSpecSupplyPrice.setOnFocusChangeListener((v, hasFocus) -> {
				if (!hasFocus) {
					String priceStr = mEtSpecSupplyPrice.getText().toString().trim();
					Money requiredPrice;
					// 判断输入字符串中是否有数值，只有点的话，为无效内容
					if (priceStr.isEmpty() || ".".equals(priceStr)) {
						requiredPrice = null;
					} else {
						try {
							requiredPrice = Money.of(priceStr);
						} catch (NumberFormatException e) {
							requiredPrice = null;
							Log.e("MoneyParser", "Failed to parse price: " + priceStr + ", error: "
									+ e.getMessage());
						}
					}
					// 解析出来的价格要大于0
					requiredPrice = (requiredPrice == null || requiredPrice.isGreaterThan(Money.zero())) ?
							requiredPrice : null;
					setDiscountPrice(dish.getID(), requiredPrice);
					mCbSetSupplyPrice.setChecked(dish.getDiscountPrice() != null);
					// Rebinding shows the normalized price or the no-supply label for the
					// committed value.
					m_DishSupplySetAdapter.notifyDataSetChanged();
					if (m_Imm.isActive()) {
						m_Imm.hideSoftInputFromWindow(mEtSpecSupplyPrice.getWindowToken(), 0);
					}
					// The field is made unfocusable again, so only activeEditText, through a tap
					// or checking the box, can start the next edit.
					mEtSpecSupplyPrice.setFocusable(false);
					mEtSpecSupplyPrice.setFocusableInTouchMode(false);
					m_BlockActionLayout.setVisibility(View.INVISIBLE);
				} else {
					m_BlockActionLayout.setVisibility(View.VISIBLE);
				}
			});

			mEtSpecSupplyPrice.setOnClickListener(v -> activeEditText(mEtSpecSupplyPrice));
			mEtSpecSupplyPrice.setOnEditorActionListener((v, actionId, event) -> {
				// Done moves focus to m_BlockActionLayout, which runs the commit path above;
				// returning false still lets the default Done handling happen.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					m_BlockActionLayout.requestFocus();
				}
				return false;
			});

			View setButton = convertView.findViewById(R.id.layout_more_settings);
			setButton.setOnClickListener(v -> onClickButtonMoreSettings(dish.getID()));

			return convertView;
		}
    }
	
	/**
	 * 	激活输入框, 并弹出软键盘
	 */
	private void activeEditText(EditText editText) {
		// Price fields stay unfocusable between edits, so both focus flags must be set before
		// requestFocus can work.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		m_Imm.showSoftInput(editText, 0);	// 对输入框进行内容编辑的初始化
	}
	
	@Override
	public void onBackPressed() {
        // Without an SD card the back press is refused with a toast and the screen stays open.
        if(!CommonUtils.hasSDCard()){
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

		// Taking focus off a price field that is being edited commits its value before save()
		// runs.
		m_BlockActionLayout.requestFocus();
		save();
		setResult(ConstantsValue.CODE_SETTING_DISH);
		super.onBackPressed();

		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}

	/**
     * 	显示分类菜单
     */
	private void initDishTypeMenu() {
		// The popup is 300dp wide and copies this screen's navigation bar top padding so both
		// headers line up. m_CategoryListView must be assigned before initDishKindData runs, since
		// that method sets its adapter.
		int screenWidth = UIUtils.dp2px(this, 300.0F);
		View  view = View.inflate(this, R.layout.popup_right_category_list, null);
		int paddingTop = findViewById(R.id.navigation_bar).getPaddingTop();
		View navigationBar = view.findViewById(R.id.navigation_bar);
		navigationBar.setPadding(navigationBar.getPaddingLeft(), paddingTop, navigationBar.getPaddingRight(), navigationBar.getPaddingBottom());
		m_CategoryListView = (ListView) view.findViewById(R.id.dish_kind_list);
		initDishKindData();
		final PopupWindow popup = new PopupWindow(
				view, screenWidth, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setAnimationStyle(R.style.PopupWindowAnimStyleRightIn);
		PopupWindowManager.showAtLocation(popup, m_DishKindBtn, Gravity.END | Gravity.TOP, 0, 0);
		UIUtils.hideNavigationBar(popup.getContentView());
		// 更改背景模糊度
		UIUtils.dimBackground(popup);
		// 关闭按钮
		Button break_btn = (Button) view.findViewById(R.id.dish_kind_break);
		break_btn.setOnClickListener(v -> PopupWindowManager.dismiss(popup));
	}

	private void setAvailable(int dishId, boolean isAvailable) {
		// Unknown ids are ignored, and setting the current value again leaves m_IsSaved untouched.
		JDDD_Dish dish = getDish(dishId);
		if (dish == null) {
			return;
		}
		if (isAvailable == dish.isAvailable()) {
			return;
		}
		dish.setAvailable(isAvailable);
		m_IsSaved = false;
	}

	private void setDiscountPrice(int dishId, Money price) {
		// price may be null, which means no discount.
		JDDD_Dish dish = getDish(dishId);
		if (dish == null) {
			return;
		}
		if (Money.isEqual(dish.getDiscountPrice(), price)) {
			return;
		}
		dish.setDiscountPrice(price);
		m_IsSaved = false;
	}

	private void setVisible(int dishId, boolean isVisible) {
		JDDD_Dish dish = getDish(dishId);
		if (dish == null) {
			return;
		}
		// The dish is already in the requested state when isHidden differs from isVisible; for
		// example isVisible true with isHidden false returns here.
		if (dish.isHidden() != isVisible) {
			return;
		}
		dish.setHidden(!isVisible);
		m_IsSaved = false;
	}

	private JDDD_Dish getDish(int dishId) {
		int dishIdx = DishIdxMap.get(dishId, -1);
		// Returns null for ids not in DishIdxMap and for indexes outside m_DishList.
		if (dishIdx < 0 || dishIdx >= m_DishList.size()) {
			return null;
		}
		return m_DishList.get(dishIdx);

	}

	private void save() {
		// Builds a map keyed by the dish id as a string and skips any dish whose DishSetting
		// equals a default-constructed one, then writes it through saveDishSetting and marks the
		// state saved.
		if (!m_IsSaved) {
			Map<String, DishSetting> dishSettingsMap = new HashMap<>();
			DishSetting defaultSetting = new DishSetting();	// 只有对dish进行修改后, 才将修改后的记录保存
			String dishIdString;
			for (JDDD_Dish dish : m_DishList) {
				dishIdString = Integer.toString(dish.getID());
				DishSetting dishSetting = new DishSetting(dish);
				if (dishSetting.equals(defaultSetting)) {	// 默认值无需保存
					continue;
				}
				dishSettingsMap.put(dishIdString, dishSetting);
			}
			LocalDishSettingDataSource.saveDishSetting(dishSettingsMap);
			m_IsSaved = true;
		}
	}

	private void saveSetting(String settingName, boolean overwrite) {
		// Loads every named settings group and looks for one with the same name; if one exists and
		// overwrite is false, a dialog asks, and confirming calls this method again with overwrite
		// true.
		List<SettingsGroup<String, DishSetting>> localSettingList = LocalDishSettingDataSource.loadDishSettings();
		SettingsGroup<String, DishSetting> oldSettingGroup = null;
		// 判断是否有同名文件，有则提示是否覆盖
		for (SettingsGroup<String, DishSetting> settingGroup : localSettingList) {
			if (settingName.equals(settingGroup.getName())) {
				oldSettingGroup = settingGroup;
				break;
			}
		}
		if (oldSettingGroup != null && !overwrite) {
			AlertDialog.Builder alertDialogBuilder = UIUtils.createAlertDialogBuilder(this);
			alertDialogBuilder.setMessage(R.string.prompt_file_overwrite_title);
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
			});
			alertDialogBuilder.setPositiveButton(R.string.confirm, (dialog, which) -> saveSetting(settingName, true));

			AlertDialog alertDialog = alertDialogBuilder.show();
			UIUtils.decorateAlertDialog(alertDialog, true);
			// 等待用户确认是否覆盖
			return;
		}
		String dateString = DateUtils.getTime(Calendar.getInstance().getTime());

		Map<String, DishSetting> settingMap = new HashMap<>();
		// Unlike save(), the snapshot keeps every dish, default settings included; an empty dish
		// list returns without a toast.
		for (JDDD_Dish dish : m_DishList) {
			settingMap.put(Integer.toString(dish.getID()), new DishSetting(dish));
		}
		if (settingMap.isEmpty()) {
			return;
		}

		SettingsGroup<String, DishSetting> dishSettingGroup = new SettingsGroup<>();
		dishSettingGroup.setSettingsMap(settingMap);
		dishSettingGroup.setName(settingName);
		dishSettingGroup.setCreatedTime(dateString);
		// The old group with the same name is replaced, the list is sorted, and all groups are
		// written back, with a toast for success or failure.
		if (oldSettingGroup != null) {
			localSettingList.remove(oldSettingGroup);
		}
		localSettingList.add(dishSettingGroup);
		Collections.sort(localSettingList);
		if (LocalDishSettingDataSource.saveDishSettings(localSettingList)) {
			UIUtils.showToast(this, R.string.prompt_file_save_success);
		} else {
			UIUtils.showToast(this, R.string.prompt_file_save_failure);
		}
	}

	@Override
	protected void onDestroy() {
		LruCacheManager.getInstance().releaseCache(LruCacheManager.CACHE_DISH_THUMBNAIL, this);
		super.onDestroy();
	}
}
