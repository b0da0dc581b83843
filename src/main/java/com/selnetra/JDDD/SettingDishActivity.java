/*
 * Edits per-dish supply settings (sold-out state, visibility and a supply price) on a flat list of
 * dishes in which each set meal is followed by its sub-dishes, optionally filtered by a category
 * picked from a slide-in popup. Row edits change the shared JDDD_Dish objects in m_DishList, found
 * by ID through DishIdxMap, and clear m_IsSaved. save() then writes only the dishes that differ
 * from a default DishSupplyObj, and it runs on back, on stop and before opening the more-settings
 * screen. Named snapshots of every dish can be saved with overwrite confirmation, or chosen in
 * another activity whose result rebuilds and refilters the list.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnetra.bean.DishSupplyObj;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.bean.RO_CategoryGroup;
import com.selnetra.bean.SettingsGroup;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * m_FilteredDishList is either the same list object as m_DishList or a subset of its elements, so
 * an edit made through a row is always visible to getDish and save().
 */
public class SettingDishActivity extends JDDDActivity implements OnClickListener {

    /*
     * 菜品供应设置Activity。
     */

    /** 所有菜品列表 */
    private List<JDDD_Dish> m_DishList;
    /** 当前菜品列表 */
    private List<JDDD_Dish> m_FilteredDishList;

    /**
     * Prefix joined to each dish's thumbnail name when rows load their images.
     */
    private String m_Dir; // 资源目录

    /** 当前的菜单分类组 */
    private RO_CategoryGroup m_DishMenuKind;

    /** DishID -> index of m_DishList */
    private final SparseIntArray DishIdxMap = new SparseIntArray();

    private InputMethodManager m_Imm; // 键盘

    private LinearLayout m_DishListLayout; // 菜品列表
    private LinearLayout m_BlockActionLayout;
    private ListView m_CategoryListView;
    private TextView m_TitleTextView;
    private Button m_DishKindBtn;

    private DishSupplySetAdapter m_DishSupplySetAdapter;

    /**
     * True while no edit is pending; each setter clears it on a real change and save() sets it
     * again after writing.
     */
    private boolean m_IsSaved = true; // 默认设置已保存
    /**
     * Popup position of the chosen category: 0 means all dishes, and n > 0 means entry n-1 of
     * m_DishMenuKind's category list.
     */
    private int m_SelectedItem = 0; // 默认显示全部菜品

    /**
     * 供应设置项类
     */
    class DishSupplySetAdapter extends BaseAdapter {

        /**
         * Row whose price editor last lost focus; getView inflates a new view for that position
         * instead of rebinding the recycled one.
         */
        int m_LastFocusedPos = -1;

        @Override
        public int getCount() {
            // Rows read dishes straight from m_FilteredDishList, so getItem and getItemId are not
            // used for binding.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is built when nothing can be recycled, or when the position is the last
            // edited price row.
            if ((convertView == null || position == m_LastFocusedPos)) {
                convertView = LayoutInflater.from(SettingDishActivity.this).inflate(
                        R.layout.activity_setting_dish_item, parent, false);
            }

            // 获取控件
            ImageView ivItem = (ImageView) convertView.findViewById(R.id.iv_dish_item);
            TextView dishName = (TextView) convertView.findViewById(R.id.tv_dish_name);
            TextView dishPrice = (TextView) convertView.findViewById(R.id.tv_dish_price);
            CheckBox cbAvailable = (CheckBox) convertView.findViewById(R.id.cb_dish_available);
            CheckBox cbVisible = (CheckBox) convertView.findViewById(R.id.cb_dish_visible);

            // 获取菜品
            final JDDD_Dish dish = m_FilteredDishList.get(position);

            // 加载缩略图
            FileUtils.loadThumbnailImage(ivItem, m_Dir + dish.getThumbnailName());

            // 名字
            dishName.setText(dish.getDisplayName());

            // 价格
            dishPrice.setText(StrUtils.getPriceString(dish.getPrice(), false));

            // 是否估清
            cbAvailable.setChecked(dish.isAvailable());
            // The isPressed check limits changes to user taps; the setChecked calls made while
            // binding a recycled row would otherwise fire the previous dish's listener with that
            // dish's ID.
            cbAvailable.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (compoundButton.isPressed()) {
                        setAvailable(dish.getID(), isChecked);
                    }
                }
            });

            // 是否可见
            cbVisible.setChecked(!dish.isHidden());
            cbVisible.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (compoundButton.isPressed()) {
                        setVisible(dish.getID(), isChecked);
                    }
                }
            });

            // 供应设置
            final EditText supplyPrieEdit = (EditText) convertView
                    .findViewById(R.id.supply_price_edit);
            final CheckBox supplySetCheckbox = (CheckBox) convertView
                    .findViewById(R.id.supply_price_set_checkbox);
            final TextView supplyPriceTextView = (TextView) convertView.findViewById(R.id.supply_price_final);

            // A discount price of -1 means no supply price is set; the row then shows the fixed
            // "no supply" text in place of the editor.
            if (dish.getDiscountPrice() == -1) {
                supplyPrieEdit.setVisibility(View.INVISIBLE);
                supplyPrieEdit.setText("");
                supplyPriceTextView.setVisibility(View.VISIBLE);
                supplyPriceTextView.setText(getResources().getString(R.string.setting_dish_no_supply));
            } else {
                supplyPriceTextView.setVisibility(View.INVISIBLE);
                supplyPrieEdit.setVisibility(View.VISIBLE);
                supplyPrieEdit.setText("");
                // The editor is cleared first so the normalized price replaces any text left over
                // from a recycled row.
                supplyPrieEdit.append(StrUtils.normalizePrice(dish.getDiscountPrice()));
            }
            // The checkbox mirrors the -1 sentinel: it is checked exactly when a supply price
            // exists.
            supplySetCheckbox.setChecked(dish.getDiscountPrice() != -1);
            supplySetCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton,
                                             boolean isChecked) {
                    // Ignores the change caused by the setChecked call above while binding.
                    if (!compoundButton.isPressed()) {
                        return;
                    }
                    if (isChecked) {
                        // An existing price stays in the editor so the user can adjust it; only a
                        // dish with no price starts from an empty field.
                        if (dish.getDiscountPrice() == -1) {
                            supplyPrieEdit.setText("");
                        }
                        supplyPrieEdit.setVisibility(View.VISIBLE);
                        supplyPriceTextView.setVisibility(View.INVISIBLE);
                        activeEditText(supplyPrieEdit);
                    } else {
                        supplyPrieEdit.setVisibility(View.INVISIBLE);
                        supplyPriceTextView.setVisibility(View.VISIBLE);
                        // Unchecking clears the price at once by storing -1, even though the
                        // editor text is only hidden.
                        setDiscountPrice(dish.getID(), -1);
                        if (m_Imm.isActive()) {
                            m_Imm.hideSoftInputFromWindow(supplyPrieEdit.getWindowToken(), 0);
                        }
                    }
                }
            });

            // 更新逻辑：点击确定/点击其它area都可完成更新
            // 输入为空、"."、无法解析或为负数时，视为不设置供应价格(-1)
            supplyPrieEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Losing focus commits the price, whether the user pressed Done or touched
                    // elsewhere.
                    if (!hasFocus) {
                        m_LastFocusedPos = position;
                        String priceStr = supplyPrieEdit.getText().toString();
                        float price = -1;
                        if (!"".equals(priceStr) && !".".equals(priceStr)) {
                            try {
                                // The text is parsed, passed through StrUtils.normalizePrice and
                                // parsed again; a parse failure leaves price at -1, so "abc"
                                // clears the supply price.
                                price = Float.parseFloat(StrUtils.normalizePrice(Float.parseFloat(priceStr), true));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Negative input also becomes the sentinel, so "-5" is stored as -1 and
                        // unchecks the row below.
                        price = price < 0 ? -1 : price;
                        setDiscountPrice(dish.getID(), price);
                        // Syncs the checkbox with what was stored, so an empty field unchecks a
                        // row that was checked.
                        supplySetCheckbox.setChecked(dish.getDiscountPrice() != -1);
                        m_DishSupplySetAdapter.notifyDataSetChanged();
                        if (m_Imm.isActive()) {
                            m_Imm.hideSoftInputFromWindow(supplyPrieEdit.getWindowToken(), 0);
                        }
                        // Removing focusability means the editor can only regain focus through
                        // activeEditText when it is clicked.
                        supplyPrieEdit.setFocusable(false);
                        supplyPrieEdit.setFocusableInTouchMode(false);
                        // m_BlockActionLayout is shown only while a price editor has focus.
                        m_BlockActionLayout.setVisibility(View.INVISIBLE);
                    } else {
                        m_BlockActionLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            supplyPrieEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeEditText(supplyPrieEdit);
                }
            });
            supplyPrieEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Done moves focus to the blocking layout, which triggers the focus-loss
                        // commit above.
                        m_BlockActionLayout.requestFocus();
                    }
                    // Returning false leaves the IME's default handling of the action in place.
                    return false;
                }
            });

            // 更多设置页面按钮
            View btnMoreSettings = convertView
                    .findViewById(R.id.layout_more_settings);
            btnMoreSettings.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickButtonMoreSettings(dish.getID());
                }
            });

            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_dish);

        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 8 is shared by the load and more-settings screens; result code 33 or 44
        // rebuilds the dishes from DishInfoManager and reapplies the current category filter.
        if ((8 == requestCode) && ((33 == resultCode) || (44 == resultCode))) {
            initDishList();
            filterDishes();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initData() {
        initDishList();

        // 初始视图为全部菜品
        m_FilteredDishList = m_DishList;

        // 记录初始数据
        for (int i = 0; i < m_DishList.size(); i++) {
            JDDD_Dish dish = m_DishList.get(i);
            DishIdxMap.put(dish.getID(), i);
        }

        m_Dir = EasyOrder.getInstance().getItemRscDir();
    }

    private void initDishList() {
        List<JDDD_Dish> allDishList = DishInfoManager.getInstance().getDishList(true);

        // 展开套菜
        m_DishList = new ArrayList<>();
        for (JDDD_Dish dish : allDishList) {
            m_DishList.add(dish);
            if (dish.hasSubDishes()) {
                // Up to three sub-dish slots are checked and empty ones are skipped; each sub-dish
                // is added right after its parent, in slot order.
                for (int index = 0; index < 3; index++) {
                    JDDD_Dish subDish = dish.getSubDish(index);
                    if (subDish != null) {
                        m_DishList.add(subDish);
                    }
                }
            }
        }
    }

    private void initView() {
        m_Imm = (InputMethodManager) SettingDishActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // 菜品列表
        m_DishListLayout = (LinearLayout) findViewById(R.id.layout_dish_supply_settings);

        m_BlockActionLayout = (LinearLayout) findViewById(R.id.layout_block_action);

        m_TitleTextView = (TextView) findViewById(R.id.dish_supply_set_title_tv);
        ListView dishListView = (ListView) findViewById(R.id.dish_supply_set_lv);
        OverScrollDecoratorHelper.setUpOverScroll(dishListView);

        String preStr = getResources().getString(R.string.dish_supply) + " - ";
        String s = preStr + getResources().getString(R.string.all);
        m_TitleTextView.setText(s);
        // Tapping the title scrolls the dish list back to the top.
        m_TitleTextView.setOnClickListener(view -> dishListView.smoothScrollToPosition(0));

        // 按钮
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_load).setOnClickListener(this);

        // 分类
        m_DishKindBtn = (Button) findViewById(R.id.kind_btn);
        // The category popup and its data are rebuilt on every tap of the button.
        m_DishKindBtn.setOnClickListener(view -> initKindMenu());

        // 菜品列表
        dishListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        m_DishSupplySetAdapter = new DishSupplySetAdapter();
        dishListView.setAdapter(m_DishSupplySetAdapter);
        // Lets the price editors inside rows take focus instead of the whole row.
        dishListView.setItemsCanFocus(true);

        changeSkin();
    }

    /**
     * 分类list
     */
    private void initDishKindData() {
        // The category file name is taken from the first category group's order value, and the
        // file is read from the item resource directory.
        String tempString = "category_" + EasyOrder.getInstance().m_CategoryGroupInfoArray.get(0).getMg_order() + ".txt";
        m_DishMenuKind = FileUtils.parseCategoryGroup("local", this, EasyOrder.getInstance().getItemRscDir() + tempString);
        BaseAdapter m_KindAdapter = new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView = LayoutInflater.from(SettingDishActivity.this).inflate(
                        R.layout.popup_lv_item_right_category_list, parent, false);
                TextView kindName = (TextView) convertView.findViewById(R.id.kind_name);
                ImageView kindState = (ImageView) convertView.findViewById(R.id.kind_state);
                // Position 0 is the synthetic "all" entry, so real categories are shifted by one.
                if (position == 0) {
                    kindName.setText(getResources().getString(R.string.all));
                } else {
                    kindName.setText(m_DishMenuKind.getCat_lst().get(position - 1).getCat_name1());
                }
                // Marks the selected category, using the same offset as m_SelectedItem.
                if (position == m_SelectedItem) {
                    kindState.setVisibility(View.VISIBLE);
                } else {
                    kindState.setVisibility(View.GONE);
                }
                return convertView;
            }

            @Override
            public Object getItem(int position) {
                return position == 0 ? null : m_DishMenuKind.getCat_lst().get(position - 1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return m_DishMenuKind.getCat_lst().size() + 1;
            }
        };
        m_CategoryListView.setAdapter(m_KindAdapter);

        Animation animation = AnimationUtils.loadAnimation(SettingDishActivity.this, R.anim.anim_right_in_fast);
        LayoutAnimationController layoutAnimCtrl = new LayoutAnimationController(animation);
        m_CategoryListView.setLayoutAnimation(layoutAnimCtrl);

        // Selecting an entry stores its position, redraws the check marks, refilters the dishes
        // and updates the title to match.
        m_CategoryListView.setOnItemClickListener((parent, view, position, id) -> {
            m_SelectedItem = position;
            // 更新视图
            m_KindAdapter.notifyDataSetChanged();
            filterDishes();
            String preStr = getResources().getString(R.string.dish_supply) + " - ";
            String s;
            if (position == 0) {
                s = preStr + getResources().getString(R.string.all);
            } else {
                s = preStr + m_DishMenuKind.getCat_lst().get(position - 1).getCat_name1();
            }
            m_TitleTextView.setText(s);
        });
    }

    /**
     * 匹配当前分类的菜品列表
     */
    private void filterDishes() {
        int kind = m_SelectedItem;
        if (kind == 0) {
            m_FilteredDishList = m_DishList;
        } else {
            // The category number is parsed as an int to compare with each dish's category ID; a
            // non-numeric cat_no throws NumberFormatException.
            int kindNo = Integer.parseInt(m_DishMenuKind.getCat_lst().get(m_SelectedItem - 1).getCat_no());
            m_FilteredDishList = new ArrayList<>();
            for (JDDD_Dish dish : m_DishList) {
                if (dish.getCategoryID() == kindNo) {
                    m_FilteredDishList.add(dish);
                }
            }
        }

        // Notifies in both branches, so a reload with the "all" view also redraws the rows.
        m_DishSupplySetAdapter.notifyDataSetChanged();
    }

    private void changeSkin() {
        UIUtils.loadSkinImage(m_DishListLayout, "local_caidanditu_1.png", 800, 600,
                R.drawable.bg);
        // The title skin is loaded after the first layout pass; the listener removes itself so it
        // runs once, with the older removal method below API 16.
        m_DishListLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            m_DishListLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            m_DishListLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        UIUtils.loadSkinImage(m_TitleTextView, "local_title.png");
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Writes pending edits whenever the screen stops, including when another activity covers
        // it.
        save();
    }

    @Override
    public void onClick(View v) {
        // UIUtils.allowClick can reject a click; when it does, the click is dropped.
        if (!UIUtils.allowClick()) {
            return;
        }

        if (v.getId() == R.id.btn_back) {
            onBackPressed();

        } else if (v.getId() == R.id.btn_save) {
            onClickButtonSave();

        } else if (v.getId() == R.id.btn_load) {
            onClickButtonLoad();
        }
    }

    /**
     * 保存设置
     */
    private void onClickButtonSave() {
        final InputDialog dialog = new InputDialog(this, getString(R.string.prompt_file_save_title),false);
        dialog.setOKListener((dialog1, which) -> {
            String input = dialog.getInputContent();
            // An empty name shows an error toast and leaves the dialog action without saving.
            if (input.isEmpty()) {
                UIUtils.showToast(SettingDishActivity.this, R.string.prompt_file_save_error);
                return;
            }

            saveSetting(input, false);
        });
        dialog.setCancelListener((dialogInterface, which) -> { });
        dialog.show();
    }

    /**
     * 进入加载已保存设置的页面
     */
    private void onClickButtonLoad() {
        Intent intent = new Intent(this, SettingLoadItemActivity.class);
        startActivityForResult(intent, 8);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * 进入更多设置页面
     */
    private void onClickButtonMoreSettings(int dishID) {
        // 先保存当前设置
        save();

        Intent intent = new Intent(SettingDishActivity.this, SettingDishMoreActivity.class);
        intent.putExtra("dishId", dishID);
        startActivityForResult(intent, 8);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * 激活输入框
     */
    private void activeEditText(EditText editText) {
        // Price editors are kept unfocusable between edits, so they must be made focusable before
        // requestFocus can succeed.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        m_Imm.showSoftInput(editText, 0);
    }

    public void onBackPressed() {
        // Without an SD card the back action shows a toast and stays on this screen, so nothing is
        // saved.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(SettingDishActivity.this, R.string.no_sdcard);
            return;
        }

        // Taking focus away from an active price editor commits its value before save() runs.
        m_BlockActionLayout.requestFocus();

        save();

        setResult(23);
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * 初始化分类目录
     */
    private void initKindMenu() {
        // The popup is 300dp wide and as tall as its parent, shown against the category button at
        // the end edge.
        int curScreenLeftX = UIUtils.dip2px(SettingDishActivity.this, 300);

        View popview = View.inflate(this, R.layout.popup_right_category_list, null);
        // PopupWindow
        m_CategoryListView = (ListView) popview.findViewById(R.id.dish_kind_list);
        // m_CategoryListView must already be set because initDishKindData attaches the adapter and
        // click handler to it.
        initDishKindData();
        final PopupWindow popupWindow = new PopupWindow(popview, curScreenLeftX, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable with a background drawable lets the popup take focus and close on touches
        // outside it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimStyleRightIn);
        PopupWindowManager.showAtLocation(popupWindow, m_DishKindBtn, Gravity.END, 0, 0);
        UIUtils.dimBackground(popupWindow);

        Button btnBreak = (Button) popview.findViewById(R.id.dish_kind_break);
        btnBreak.setOnClickListener(v -> PopupWindowManager.dismiss(popupWindow));
    }

    /**
     * 设置估清
     */
    private void setAvailable(int dishID, boolean isAvailable) {
        JDDD_Dish dish = getDish(dishID);
        if (dish == null) {
            return;
        }

        // A no-op change returns early, so m_IsSaved is not cleared for nothing.
        if (isAvailable == dish.isAvailable()) {
            return;
        }

        dish.setAvailable(isAvailable);

        m_IsSaved = false;
    }

    /**
     * 设置(折扣)价格
     */
    private void setDiscountPrice(int dishID, float discountPrice) {
        JDDD_Dish dish = getDish(dishID);
        if (dish == null) {
            return;
        }

        // Exact float comparison; an equal value, including -1 to -1, leaves m_IsSaved untouched.
        if (dish.getDiscountPrice() == discountPrice) {
            return;
        }

        dish.setDiscountPrice(discountPrice);

        m_IsSaved = false;
    }

    /**
     * 设置可见性
     */
    private void setVisible(int dishID, boolean isVisible) {
        JDDD_Dish dish = getDish(dishID);
        if (dish == null) {
            return;
        }

        // Returns when the state already matches: for example, hidden=false and isVisible=true
        // gives false != true, so nothing changes.
        if (dish.isHidden() != isVisible) {
            return;
        }

        dish.setHidden(!isVisible);

        m_IsSaved = false;
    }

    private JDDD_Dish getDish(int dishID) {
        // An unknown ID gives -1, and an index past the list end is also rejected; both return
        // null and the callers do nothing.
        int index = DishIdxMap.get(dishID, -1);
        if ((index < 0) || (index >= m_DishList.size())) {
            return null;
        }

        return m_DishList.get(index);
    }

    /**
     * 保存当前设置，作为全局设置
     */
    private void save() {
        // Runs only when some setter recorded a change.
        if (!m_IsSaved) {
            // 只保存与默认值不同的菜品设置
            Map<String, DishSupplyObj> m_SupplyObjMap = new HashMap<>();
            // A default DishSupplyObj is the baseline; dishes whose settings equal it are left
            // out, so the stored map holds only changed dishes, keyed by dish ID as a string.
            DishSupplyObj origin = new DishSupplyObj();
            for (JDDD_Dish dish : m_DishList) {
                String strKey = Integer.toString(dish.getID());
                DishSupplyObj obj = new DishSupplyObj(dish);
                if (obj.equals(origin)) {
                    continue;
                }
                m_SupplyObjMap.put(strKey, obj);
            }
            FileUtils.saveDishSupplyObjMap(m_SupplyObjMap);

            m_IsSaved = true;
        }
    }

    /**
     * 保存到文件
     *
     * @param name 名称
     */
    private void saveSetting(final String name, boolean force) {
        // 同名设置判断
        List<SettingsGroup> groupList = FileUtils.loadDishSettings();
        SettingsGroup tempGroup = null;
        for (SettingsGroup tg : groupList) {
            if (name.equals(tg.getName())) {
                tempGroup = tg;
                break;
            }
        }
        // A duplicate name without force asks for confirmation; confirming calls this method again
        // with force set, and cancelling saves nothing.
        if (tempGroup != null && !force) {
            AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
            builder.setMessage(R.string.prompt_file_overwrite_title);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            });
            builder.setPositiveButton(R.string.confirm, (dialog, which) -> saveSetting(name, true));

            AlertDialog dialog = builder.show();
            UIUtils.decorateAlertDialog(dialog, true);
            return;
        }
        // 以下为保存逻辑
        String createdTime = DateUtils.getTime(Calendar.getInstance().getTime());
        Map<String, DishSupplyObj> settingsMap = new HashMap<>();
        // Unlike save(), a named snapshot records every dish, including ones at default settings.
        for (JDDD_Dish mm : m_DishList) {
            settingsMap.put(Integer.toString(mm.getID()), new DishSupplyObj(mm));
        }
        // With no dishes at all nothing is written and no toast is shown.
        if (settingsMap.size() == 0) {
            return;
        }
        SettingsGroup settingsGroup = new SettingsGroup();
        settingsGroup.setSettingsMap(settingsMap);
        settingsGroup.setName(name);
        settingsGroup.setCreatedTime(createdTime);
        // An overwrite replaces the existing group of the same name instead of adding a second
        // one.
        if (tempGroup != null) {
            groupList.remove(tempGroup);
        }
        groupList.add(settingsGroup);
        // Groups are kept in SettingsGroup's natural order before the whole list is written.
        Collections.sort(groupList);
        // The toast reports whether FileUtils wrote the groups.
        if (FileUtils.saveDishSettings(groupList))
            UIUtils.showToast(SettingDishActivity.this, R.string.prompt_file_save_success);
        else
            UIUtils.showToast(SettingDishActivity.this, R.string.prompt_file_save_failure);
    }

}
