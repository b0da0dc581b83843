/*
 * Shows a full-screen popup where the user picks a dish variant (the main dish or one of up to
 * three sub dishes), chooses tastes from up to nine taste groups, and sets a quantity. The
 * constructor only builds the taste groups and the starting selection, using the dish and
 * DishInfoManager. show() must then be called to inflate the layout and wire the controls. Every
 * control writes straight into the shared JDDD_Dish (count, selected sub dish index, taste list)
 * and then calls updatePrice, which rebuilds the summary and the totals from that dish. dismiss()
 * clears the activity, listener, dish and window references.
 */
package com.selnetra.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.selnetra.JDDD.R;
import com.selnetra.bean.TasteGroupObj;
import com.selnetra.bean.TasteObj;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Taste;
import com.selnetra.feature.slideshow.domain.SlideManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.widget.flowlayout.FlowLayout;
import com.selnetra.ui.widget.flowlayout.TagAdapter;
import com.selnetra.ui.widget.flowlayout.TagFlowLayout;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// 商品自選類別與口味的popup window
public class DishCustomAddPopupWindow {
    /**
     * Created in show(); null before show() and again after dismiss().
     */
    private PopupWindow m_PopupWindow;

    /**
     * Used to inflate views, reach the input method service and read colour resources; dismiss()
     * sets it to null.
     */
    private Activity m_ParentActivity = null;
    /**
     * Receives a new JDDD_Dish built from m_DishData when Add is pressed in editable mode.
     */
    private OnAddDishListener m_OnAddDishListener;
    /**
     * The caller's dish object is edited in place: count, sub dish index and taste list are
     * written to it as the user taps, before Add or Cancel is pressed.
     */
    private JDDD_Dish m_DishData;
    /**
     * Anchor for showAtLocation. It defaults to the activity's root view and is only read inside
     * show().
     */
    private View m_ParentView;
    /**
     * When true, show() hides the system UI on the popup's content view.
     */
    private boolean m_IsFullScreen = false;
    /**
     * Read once in the constructor. Used for the title, the total price, the button tints and the
     * stroke of checked chips.
     */
    private final int m_ThemeColor;

    // 数量(点餐的情况)
    private Button m_ButtonQuantityAdd;
    /**
     * Whether these are enabled is recomputed by updateQuantityButtons after each committed
     * quantity.
     */
    private Button m_ButtonQuantityReduce;

    // 挑味(多组)
    private TagFlowLayout[] m_TagFlowLayoutTasteGrpArray;
    /**
     * Group i pairs with taste flow layout i and with group container i in the layout.
     */
    private List<TasteGroupObj> m_TasteGroupList;

    /**
     * Number of group slots actually filled. It is 1 in both fallback branches of initData. The
     * layout has containers for nine groups only.
     */
    private int m_TasteGroupCount;
    /**
     * Starts as a copy of the dish's tastes. In editable mode updateSelectedTaste clears and
     * refills it from the chips, then sets it back on the dish.
     */
    private List<JDDD_Taste> m_SelectedTasteList;
    /**
     * Keyed by the parsed taste id and filled only in initData, so it reflects the starting
     * selection, not later chip taps. In view-only mode it is also where getTaste looks up taste
     * details.
     */
    private SparseArray<JDDD_Taste> m_SelectedTasteListMap;

    /**
     * Shows the selected sub name followed by ", " and each selected taste name.
     */
    private TextView m_TextViewSelected;
    private TextView m_TextViewTotalPrice;
    /**
     * Struck-through pre-discount total. It is visible only when the selected dish has a discount
     * price, prices are shown, and the price is not editable.
     */
    private TextView m_TextViewOriginalPrice;
    private HorizontalScrollView m_ScrollViewSelected;

    /**
     * False means view-only: Cancel is hidden, quantity is disabled, taste chips cannot be
     * clicked, and Add only closes the popup.
     */
    private final boolean m_IsEditable;
    /**
     * When false, taste chips marked as default in their group are preselected as well. When true,
     * updatePrice may show the cart's assigned price for an editable-price dish.
     */
    private final boolean m_IsCreated;

    /**
     * Evaluated once per instance when the object is constructed.
     */
    private final boolean SHOW_PRICE = CommonUtils.isDishPriceDisplayed(); // 是否顯示價格

    /**
     * Made visible while the quantity field has focus. IME Done asks this layout for focus, so
     * that the field can lose focus and commit.
     */
    private LinearLayout m_BlockActionLayout;

    /**
     * Called at most once per show, from the Add button, and only in editable mode.
     */
    public interface OnAddDishListener {
        void onAddDish(JDDD_Dish dish);
    }

    /**
     * Editable dialog with isCreated false, so default-selected tastes are also preselected.
     */
    public DishCustomAddPopupWindow(Activity activity, OnAddDishListener listener, JDDD_Dish dish) {
        this(activity, listener, dish, false);
    }

    /**
     * Always editable; the caller only chooses isCreated.
     */
    public DishCustomAddPopupWindow(Activity activity, OnAddDishListener listener, JDDD_Dish dish, boolean isCreated) {
        this(activity, listener, dish, true, isCreated);
    }

    /**
     * Builds data only; no views exist until show() is called.
     */
    public DishCustomAddPopupWindow(Activity activity, OnAddDishListener listener, JDDD_Dish dish, boolean editable, boolean isCreated) {
        m_ParentActivity = activity;
        m_OnAddDishListener = listener;
        m_DishData = dish;

        m_ParentView = UIUtils.getRootView(activity);

        m_IsEditable = editable;
        m_IsCreated = isCreated;

        m_ThemeColor = UIUtils.getLightThemeColor();

        initData();
    }

    /**
     * Fills m_TasteGroupList, m_SelectedTasteList and m_SelectedTasteListMap. In view-only mode,
     * or when taste selection is turned off, there is one synthetic group holding the dish's
     * current tastes. In editable mode the dish's taste groups are used. When the dish has none,
     * one group is built from its selectable tastes. Taste ids are strings passed to
     * Integer.parseInt, so a non-numeric id throws NumberFormatException.
     */
    private void initData() {
        m_TasteGroupList = new ArrayList<>();

        if (m_DishData.getTasteList() != null) {
            m_SelectedTasteList = new ArrayList<>(m_DishData.getTasteList());
        } else {
            m_SelectedTasteList = new ArrayList<>();
        }

        m_SelectedTasteListMap = new SparseArray<>();
        for (JDDD_Taste taste : m_SelectedTasteList) {
            m_SelectedTasteListMap.put(Integer.parseInt(taste.getId()), taste);
        }

        // Taste selection is either not allowed or turned off, so only the dish's existing tastes
        // are listed.
        if (!m_IsEditable || !CommonUtils.isTasteSelectable()) {
            // 查看模式 或 不啟用自選口味
            TasteGroupObj group = new TasteGroupObj();
            List<TasteObj> tasteObjList = new ArrayList<>();

            for (JDDD_Taste taste : m_SelectedTasteList) {
                TasteObj tasteObj = new TasteObj();
                tasteObj.setTasteId(Integer.parseInt(taste.getId()));
                // Each taste is marked selected and is also in the map, so every chip starts
                // checked.
                tasteObj.setSelected(true);
                tasteObjList.add(tasteObj);
            }
            group.setTasteList(tasteObjList);
            m_TasteGroupList.add(group);

            m_TasteGroupCount = 1;
        } else {
            // 編輯模式
            m_TasteGroupList = DishInfoManager.getInstance().getDishSelectableTasteGroup(m_DishData.getID());

            // No groups are configured, so the dish's plain list of selectable tastes becomes a
            // single group.
            if (m_TasteGroupList.isEmpty()) {
                List<JDDD_Taste> tastes = DishInfoManager.getInstance().getDishSelectableTaste(m_DishData.getID());

                TasteGroupObj group = new TasteGroupObj();
                group.setMultiSelectable(m_DishData.isMultiSelectable());
                // Not required, so updateUserInteraction never locks a chip here and the user may
                // clear every taste.
                group.setRequired(false);

                List<TasteObj> tasteObjList = new ArrayList<>();
                for (JDDD_Taste taste : tastes) {
                    TasteObj tasteObj = new TasteObj();
                    tasteObj.setTasteId(Integer.parseInt(taste.getId()));
                    // No default flag is set, so only tastes already on the dish start checked.
                    tasteObjList.add(tasteObj);
                }

                group.setTasteList(tasteObjList);
                m_TasteGroupList.add(group);

                m_TasteGroupCount = 1;
            } else {
                // One group slot is used per configured group, in list order.
                m_TasteGroupCount = m_TasteGroupList.size();

                // Defaults are applied only when the dish carries no tastes yet; an existing
                // choice is kept as is.
                if (m_SelectedTasteList.isEmpty()) {
                    // 未設定過,將預設的口味放入已選列表
                    for (TasteGroupObj group : m_TasteGroupList) {
                        List<TasteObj> tasteList = group.getTasteList();

                        for (TasteObj tasteObj : tasteList) {
                            if (tasteObj.isSelected()) {
                                JDDD_Taste taste = DishInfoManager.getInstance().getTaste(tasteObj.getTasteId());
                                m_SelectedTasteList.add(taste);
                                m_SelectedTasteListMap.put(Integer.parseInt(taste.getId()), taste);
                            }
                        }
                    }
                    // The defaults are written into the caller's dish at construction time,
                    // whether or not the popup is later confirmed.
                    m_DishData.setTasteList(m_SelectedTasteList);
                }
            }
        }
    }

    /* 設定主dialog容器view */
    public void setParentView(View view) {
        // Takes effect only if called before show().
        m_ParentView = view;
    }

    public void setFullScreenEnabled(boolean fullscreen) {
        // Takes effect only if called before show().
        m_IsFullScreen = fullscreen;
    }

    /* 顯示dialog */
    public void show() {
        // Views are bound first. initTypeButtons and initTasteButtons then fill the chip layouts
        // and m_TagFlowLayoutTasteGrpArray. updatePrice runs last because it needs the text views
        // and the current selection.
        View contentView = View.inflate(m_ParentActivity, R.layout.popup_custom_add, null);

        // Covers the whole screen; the layout_background view catches taps outside the dialog and
        // dismisses it.
        m_PopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_PopupWindow.setFocusable(true);
        m_PopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Lets the window extend past the screen bounds, for example under hidden system bars in
        // full-screen mode.
        m_PopupWindow.setClippingEnabled(false);

        PopupWindowManager.showAtLocation(m_PopupWindow, m_ParentView, Gravity.CENTER, 0, 0);

        // Every ACTION_DOWN is reported to SlideManager first. Returning false lets the touch
        // continue to the popup's own views.
        m_PopupWindow.setTouchInterceptor((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 將點擊事件廣播出去
                SlideManager.getInstance().broadcastActionEvent(m_ParentActivity);
            }
            return false;
        });

        UIUtils.decorateViewWithThemeBoarder(contentView.findViewById(R.id.layout_custom_add_dialog));

        if (m_IsFullScreen) {
            UIUtils.hideSystemUI(contentView);
        }

        m_TextViewSelected = contentView.findViewById(R.id.tv_selected);
        m_TextViewOriginalPrice = contentView.findViewById(R.id.tv_original_price);
        m_TextViewTotalPrice = contentView.findViewById(R.id.tv_total_price);
        m_TextViewTotalPrice.setTextColor(m_ThemeColor);

        // OverScrollDecorator
        ScrollView scrollView1 = contentView.findViewById(R.id.sv_custom_add);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView1);
        m_ScrollViewSelected = contentView.findViewById(R.id.sv_selected);
        OverScrollDecoratorHelper.setUpOverScroll(m_ScrollViewSelected);

        TextView name = contentView.findViewById(R.id.tv_item_name);
        name.setText(StrUtils.removeStringExtraSpace(m_DishData.getName()));
        name.setTextColor(m_ThemeColor);

        // background
        contentView.findViewById(R.id.layout_background).setOnClickListener(v -> dismiss());

        // bottoms
        Button cancel = contentView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(v -> dismiss());
        // In view-only mode the only way to close is Add or tapping the background.
        if (!m_IsEditable) {
            // hide cancel button if it is view only mode
            cancel.setVisibility(View.GONE);
        }
        Button add = contentView.findViewById(R.id.btn_add);
        ViewCompat.setBackgroundTintList(add, ColorStateList.valueOf(m_ThemeColor));
        // Editable mode sends a new dish object, because dismiss() sets m_DishData to null right
        // after. View-only mode just closes.
        add.setOnClickListener(v -> {
            if (m_IsEditable) {
                // 建立新物件傳出
                JDDD_Dish dish = new JDDD_Dish(m_DishData);
                m_OnAddDishListener.onAddDish(dish);
            }
            dismiss();
        });

        m_BlockActionLayout = contentView.findViewById(R.id.layout_block_action);

        // quantity
        m_ButtonQuantityAdd = contentView.findViewById(R.id.btn_quantity_add);
        m_ButtonQuantityReduce = contentView.findViewById(R.id.btn_quantity_reduce);

        // The field's tag holds the last committed quantity as an Integer. onFinishEditing falls
        // back to it when the input is rejected.
        final EditText quantityEdit = contentView.findViewById(R.id.edittext_quantity);
        quantityEdit.setText(String.valueOf(m_DishData.getCount()));
        quantityEdit.setTag(m_DishData.getCount());
        // Losing focus commits the value and then makes the field unfocusable again, so it only
        // regains focus through its click listener. The block layout stays visible while editing.
        quantityEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                onFinishEditing(quantityEdit);

                quantityEdit.setFocusable(false);
                quantityEdit.setFocusableInTouchMode(false);
                m_BlockActionLayout.setVisibility(View.INVISIBLE);
            } else {
                m_BlockActionLayout.setVisibility(View.VISIBLE);
                quantityEdit.setSelection(quantityEdit.getText().length());
            }
        });

        // The field is focusable only after a tap. The cursor goes to the end and the keyboard
        // opens.
        quantityEdit.setOnClickListener(v -> {
            quantityEdit.setFocusable(true);
            quantityEdit.setFocusableInTouchMode(true);
            quantityEdit.requestFocus();
            quantityEdit.setSelection(quantityEdit.getText().length());
            showKeyboard(quantityEdit);
        });

        // Returning false leaves the IME's default handling of the action in place.
        quantityEdit.setOnEditorActionListener((v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    m_BlockActionLayout.requestFocus();
                    break;
            }
            return false;
        });

        m_ButtonQuantityAdd.setOnClickListener(view -> {
            // Adds one to the shown value, then commits through onFinishEditing, which clamps the
            // result. At 9999, or at a dish maximum, the value reverts to the old one.
            quantityEdit.setText(String.valueOf(Integer.parseInt(quantityEdit.getText().toString()) + 1));
            onFinishEditing(quantityEdit);
        });

        m_ButtonQuantityReduce.setOnClickListener(view -> {
            // Going from 1 to 0 fails the range check in onFinishEditing, so the value stays 1.
            quantityEdit.setText(String.valueOf(Integer.parseInt(quantityEdit.getText().toString()) - 1));
            onFinishEditing(quantityEdit);
        });

        // Editable mode sets the starting enabled state from the dish's count.
        if (m_IsEditable) {
            updateQuantityButtons(m_DishData.getCount());
        } else {
            quantityEdit.setEnabled(false);
            m_ButtonQuantityAdd.setEnabled(false);
            m_ButtonQuantityAdd.setAlpha(0.5f);
            m_ButtonQuantityReduce.setEnabled(false);
            m_ButtonQuantityReduce.setAlpha(0.5f);
        }
        // The tint is applied in both modes; disabled buttons are only dimmed by alpha.
        ViewCompat.setBackgroundTintList(m_ButtonQuantityAdd, ColorStateList.valueOf(m_ThemeColor));
        ViewCompat.setBackgroundTintList(m_ButtonQuantityReduce, ColorStateList.valueOf(m_ThemeColor));

        // type
        initTypeButtons(contentView);

        // taste
        initTasteButtons(contentView);

        // First render of the summary and the totals.
        updatePrice();
    }

    // Focus lost or quantity button pressed
    private void onFinishEditing(EditText editText) {
        // Checks run in order: an empty text falls back to the old value, the value must be within
        // 1..9999, and then it must not exceed the dish's max submit quantity or max per order (a
        // limit of 0 or less means no limit). For example, with old value 3 and max per order 10,
        // typing 12 gives 3, typing 0 gives 3, and typing 7 gives 7.
        hideKeyboard(editText);

        int oldValue = (int) editText.getTag();
        String str = editText.getText().toString();
        int value = !StrUtils.isEmptyStr(str) ? Integer.parseInt(str) : oldValue;
        value = (value >= 1 && value <= 9999) ? value : oldValue;

        // Check MaxSubmitAmount or MaxOrderAmount
        value = (m_DishData.getMaxSubmitQuantity() > 0 && value > m_DishData.getMaxSubmitQuantity()) ? oldValue : value;
        value = (m_DishData.getMaxQuantityPerOrder() > 0 && value > m_DishData.getMaxQuantityPerOrder()) ? oldValue : value;

        // The dish is updated before updatePrice, which multiplies by getCount().
        m_DishData.setCount(value);

        // The tag and the text are both reset to the accepted value, so a rejected input is
        // replaced on screen.
        editText.setTag(value);
        editText.setText(String.valueOf(value));
        updateQuantityButtons(value);
        updatePrice();
    }

    /**
     * Uses the same limits as onFinishEditing. With value 1, Reduce is disabled. With max per
     * order 5 and value 5, or with value 9999, Add is disabled. Both buttons are re-enabled first,
     * so earlier disabling does not stick.
     */
    private void updateQuantityButtons(int value) {
        m_ButtonQuantityAdd.setEnabled(true);
        m_ButtonQuantityReduce.setEnabled(true);
        m_ButtonQuantityAdd.setAlpha(1f);
        m_ButtonQuantityReduce.setAlpha(1f);

        if (value <= 1) {
            m_ButtonQuantityReduce.setEnabled(false);
            m_ButtonQuantityReduce.setAlpha(0.5f);
        }
        // Check MaxSubmitAmount or MaxOrderAmount
        if ((m_DishData.getMaxSubmitQuantity() > 0 && value >= m_DishData.getMaxSubmitQuantity())
                || (m_DishData.getMaxQuantityPerOrder() > 0 && value >= m_DishData.getMaxQuantityPerOrder())
                || value >= 9999) {
            m_ButtonQuantityAdd.setEnabled(false);
            m_ButtonQuantityAdd.setAlpha(0.5f);
        }
    }

    // Show software keyboard
    private void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) m_ParentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    // Hide software keyboard
    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) m_ParentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() checks whether the input method manager has an active view at all before
        // trying to hide the keyboard.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    // 加入類別按鈕集
    private void initTypeButtons(View parentLayout) {
        // Builds one chip per visible variant: the main dish and its first three sub dishes.
        TagFlowLayout mFlowLayout = parentLayout.findViewById(R.id.tfl_type);

        // Slot 0 is the main dish; slots 1 to 3 hold sub dishes 0 to 2.
        JDDD_Dish[] dishes = new JDDD_Dish[4];

        dishes[0] = m_DishData;
        dishes[1] = m_DishData.getSubDish(0);
        dishes[2] = m_DishData.getSubDish(1);
        dishes[3] = m_DishData.getSubDish(2);

        List<JDDD_Dish> dialogTypeList = new ArrayList<>();//需要显示的dish
        for (int i = 0; i < dishes.length; i++) {
            // The scan stops at the first missing sub dish, so a sub dish after a missing slot is
            // never shown.
            if (dishes[i] == null) {
                break;
            }

            // Hidden dishes are skipped, but the scan goes on past them.
            if (!dishes[i].isHidden()) {
                dialogTypeList.add(dishes[i]);
            }
        }

        TagAdapter dishTagAdapter = new TagAdapter<JDDD_Dish>(dialogTypeList) {
            @Override
            public View getView(FlowLayout parent, int position, JDDD_Dish dishInfo) {
                TextView tv = (TextView) View.inflate(m_ParentActivity, R.layout.button_item_select, null);

                // An empty sub name falls back to DishInfoManager's default sub name.
                String subName = dishInfo.getSubName();
                if (StrUtils.isEmptyStr(subName)) {
                    subName = DishInfoManager.getDefaultSubName();
                }
                String priceInfo = getDishPriceString(dishInfo);
                // The price is appended after a space only when getDishPriceString returns a
                // non-empty string. Otherwise the chip shows the sub name alone.
                String displayText = subName + (!StrUtils.isEmptyStr(priceInfo) ? " " + priceInfo : "");
                tv.setText(displayText);

                // An unavailable variant is struck through, disabled and dimmed.
                // disableTagFlowButtonUserInteraction also makes it non-clickable.
                if (!dishInfo.isAvailable()) {
                    tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    tv.setEnabled(false);
                    tv.setAlpha(0.5f);
                }
                tv.setBackgroundDrawable(createButtonBackgroundDrawable());

                return tv;
            }
        };
        Set set = new HashSet<>();
        // Chips leave hidden sub dishes out, so a chip's sub dish index is its dish's slot in
        // dishes minus 1; the main dish (slot 0) stands for sub index -1.
        int selectedIndex = dialogTypeList.indexOf(m_DishData.getSelectedDish());
        // If the selected dish is hidden or not in the list, no chip starts checked.
        if (selectedIndex >= 0) {
            set.add(selectedIndex);
        }
        dishTagAdapter.setSelectedList(set);    // 選中目前的子項目

        mFlowLayout.setAdapter(dishTagAdapter);
        // The type chips are treated as required, so a single checked chip is locked while the
        // others stay clickable. The unavailable-dish pass must run after this call, because this
        // call can make unavailable chips clickable again.
        updateUserInteraction(mFlowLayout, true, set);
        disableTagFlowButtonUserInteraction(mFlowLayout, dialogTypeList);

        mFlowLayout.setOnTagClickListener((view, position, parent) -> {
            return false;
        });

        // Repeats the lock-then-disable order on each change, then stores the chosen sub dish
        // index on the dish.
        mFlowLayout.setOnSelectListener(selectPosSet -> {
            updateUserInteraction(mFlowLayout, true, selectPosSet);
            disableTagFlowButtonUserInteraction(mFlowLayout, dialogTypeList);

            for (int pos : selectPosSet) {
                // Example: dishes holds main, A (hidden), B. The list then holds main and B, so
                // chip 1 is B, found at slot 2, and the stored index is 1.
                m_DishData.setSelectedSubDishIdx(Arrays.asList(dishes).indexOf(dialogTypeList.get(pos)) - 1);
            }

            updatePrice();
        });
    }

    /**
     * For an editable-price dish this returns the price name until the cart has a price assigned,
     * then the assigned temp price. That branch ignores SHOW_PRICE. Otherwise it returns the
     * transaction price only when it is above zero and prices are shown, and null in every other
     * case.
     */
    private String getDishPriceString(JDDD_Dish dishInfo) {
        if (dishInfo.isEditablePrice()) {
            if (!ShoppingCartManager.getInstance().isPriceAssigned(dishInfo.getID())) {
                return dishInfo.getEditablePriceName();
            } else {
                return StrUtils.getPriceString(ShoppingCartManager.getInstance().getTempPrice(dishInfo.getID()), false);
            }

        } else {
            Money price = dishInfo.getTxnPrice();
            if (price.isGreaterThan(Money.zero()) && SHOW_PRICE) {
                return StrUtils.getPriceString(price, false);
            }
            return null;
        }
    }

    // 加入各口味按鈕集
    private void initTasteButtons(View parentLayout) {
        RelativeLayout group1_layout = parentLayout.findViewById(R.id.layout_taste_group1);
        RelativeLayout group2_layout = parentLayout.findViewById(R.id.layout_taste_group2);
        RelativeLayout group3_layout = parentLayout.findViewById(R.id.layout_taste_group3);
        RelativeLayout group4_layout = parentLayout.findViewById(R.id.layout_taste_group4);
        RelativeLayout group5_layout = parentLayout.findViewById(R.id.layout_taste_group5);
        RelativeLayout group6_layout = parentLayout.findViewById(R.id.layout_taste_group6);
        RelativeLayout group7_layout = parentLayout.findViewById(R.id.layout_taste_group7);
        RelativeLayout group8_layout = parentLayout.findViewById(R.id.layout_taste_group8);
        RelativeLayout group9_layout = parentLayout.findViewById(R.id.layout_taste_group9);
        RelativeLayout[] groupLayoutArray = {group1_layout, group2_layout, group3_layout, group4_layout, group5_layout, group6_layout, group7_layout, group8_layout, group9_layout};

        TextView groupName1_tv = parentLayout.findViewById(R.id.tv_taste_group1_name);
        TextView groupName2_tv = parentLayout.findViewById(R.id.tv_taste_group2_name);
        TextView groupName3_tv = parentLayout.findViewById(R.id.tv_taste_group3_name);
        TextView groupName4_tv = parentLayout.findViewById(R.id.tv_taste_group4_name);
        TextView groupName5_tv = parentLayout.findViewById(R.id.tv_taste_group5_name);
        TextView groupName6_tv = parentLayout.findViewById(R.id.tv_taste_group6_name);
        TextView groupName7_tv = parentLayout.findViewById(R.id.tv_taste_group7_name);
        TextView groupName8_tv = parentLayout.findViewById(R.id.tv_taste_group8_name);
        TextView groupName9_tv = parentLayout.findViewById(R.id.tv_taste_group9_name);
        TextView[] groupTagTextViewArray = {groupName1_tv, groupName2_tv, groupName3_tv, groupName4_tv, groupName5_tv, groupName6_tv, groupName7_tv, groupName8_tv, groupName9_tv};

        TagFlowLayout mFlowLayout1 = parentLayout.findViewById(R.id.tfl_taste1);
        TagFlowLayout mFlowLayout2 = parentLayout.findViewById(R.id.tfl_taste2);
        TagFlowLayout mFlowLayout3 = parentLayout.findViewById(R.id.tfl_taste3);
        TagFlowLayout mFlowLayout4 = parentLayout.findViewById(R.id.tfl_taste4);
        TagFlowLayout mFlowLayout5 = parentLayout.findViewById(R.id.tfl_taste5);
        TagFlowLayout mFlowLayout6 = parentLayout.findViewById(R.id.tfl_taste6);
        TagFlowLayout mFlowLayout7 = parentLayout.findViewById(R.id.tfl_taste7);
        TagFlowLayout mFlowLayout8 = parentLayout.findViewById(R.id.tfl_taste8);
        TagFlowLayout mFlowLayout9 = parentLayout.findViewById(R.id.tfl_taste9);

        m_TagFlowLayoutTasteGrpArray = new TagFlowLayout[] {mFlowLayout1, mFlowLayout2, mFlowLayout3, mFlowLayout4, mFlowLayout5, mFlowLayout6, mFlowLayout7, mFlowLayout8, mFlowLayout9};

        //隐藏未使用的选择框
        for (int i = m_TasteGroupCount; i < 9; i++) {
            groupLayoutArray[i].setVisibility(View.GONE);
        }

        //根据选择框的个数加载显示子选择框
        for (int i = 0; i < m_TasteGroupCount; i++) {
            TasteGroupObj group = m_TasteGroupList.get(i);

            String groupName = group.getName();
            // A null or empty group name leaves the layout's default title text.
            if (groupName != null && !groupName.isEmpty()) {
                groupTagTextViewArray[i].setText(groupName);
            }

            initTagFlowLayout(m_TagFlowLayoutTasteGrpArray[i], group);
        }
    }

    // 以多選模式或單選模式初始化按鈕集
    private void initTagFlowLayout(final TagFlowLayout mFlowLayout, final TasteGroupObj tasteGroup) {
        //设置是否可以多选
        {
            // A single-select group allows 1 selection. A multi-select group with max 0 is passed
            // -1. Otherwise the group's max is used.
            if (!tasteGroup.isMultiSelectable()) {
                mFlowLayout.setMaxSelectCount(1);
            } else if (tasteGroup.getMaxSelect() == 0) {
                mFlowLayout.setMaxSelectCount(-1);
            } else {
                mFlowLayout.setMaxSelectCount(tasteGroup.getMaxSelect());
            }
        }

        TagAdapter dishTagAdapter = new TagAdapter<TasteObj>(tasteGroup.getTasteList()) {
            @Override
            public View getView(FlowLayout parent, int position, TasteObj item) {
                TextView tv = (TextView) View.inflate(m_ParentActivity, R.layout.button_item_select, null);

                // In view-only mode tastes come from the starting map; in editable mode they come
                // from DishInfoManager.
                JDDD_Taste tasteInfo = getTaste(item.getTasteId());
                String tasteName = tasteInfo.getName();
                // A price is appended only when it is above zero and prices are shown, giving text
                // such as name, a space, then the price.
                if (tasteInfo.getPrice().isGreaterThan(Money.zero()) && SHOW_PRICE) {
                    String priceInfo = StrUtils.getPriceString(tasteInfo.getPrice(), false);
                    tv.setText((tasteName + " " + priceInfo));
                } else {
                    tv.setText(tasteName);
                }

                tv.setBackgroundDrawable(createButtonBackgroundDrawable());
                return tv;
            }
        };
        Set set = new HashSet<>();
        int pos = 0;
        for (TasteObj tasteObj : tasteGroup.getTasteList()) {
            // A chip starts checked when its taste was on the dish at construction time, or, when
            // m_IsCreated is false, when the group marks it as a default.
            if (m_SelectedTasteListMap.get(tasteObj.getTasteId()) != null || (!m_IsCreated && tasteObj.isSelected())) {
                set.add(pos);
            }
            pos++;
        }
        dishTagAdapter.setSelectedList(set);

        mFlowLayout.setAdapter(dishTagAdapter);
        // Required groups lock their one checked chip, so it can be switched but not cleared.
        updateUserInteraction(mFlowLayout, tasteGroup.isRequired(), set);

        if (m_IsEditable) {
            mFlowLayout.setOnTagClickListener((view, position, parent) -> {
                return false;
            });

            // Any change rebuilds the dish's whole taste list from every group, then refreshes the
            // summary and the prices.
            mFlowLayout.setOnSelectListener(selectPosSet -> {
                updateUserInteraction(mFlowLayout, tasteGroup.isRequired(), selectPosSet);
                updateSelectedTaste();
                updatePrice();
            });

        } else {
            // Passing -1 makes every chip in view-only mode non-clickable.
            disableTagFlowButtonUserInteraction(mFlowLayout, -1);
        }
    }

    /**
     * Only required groups are touched. With none selected nothing changes. With one selected,
     * that chip is made non-clickable and the rest clickable, so the choice can move but cannot be
     * cleared. With several selected, all chips are clickable.
     */
    private void updateUserInteraction(TagFlowLayout mFlowLayout, boolean required, Set<Integer> selectPosSet) {
        if (required) {
            if (selectPosSet.size() <= 0) {
                // 必選

            } else if (selectPosSet.size() == 1) {
                // 單選,但可更換選項
                for (int pos : selectPosSet) {
                    disableTagFlowButtonUserInteraction(mFlowLayout, pos);
                }
            } else {
                for (int i = 0; i < mFlowLayout.getChildCount(); i++) {
                    mFlowLayout.getChildAt(i).setClickable(true);
                }
            }
        }
    }

    private JDDD_Taste getTaste(int tasteId) {
        if (!m_IsEditable) {
            return m_SelectedTasteListMap.get(tasteId);
        } else {
            return DishInfoManager.getInstance().getTaste(tasteId);
        }
    }

    /**
     * When selectPos is -1 every child becomes non-clickable. Otherwise every child except
     * selectPos becomes clickable.
     */
    private void disableTagFlowButtonUserInteraction(TagFlowLayout mFlowLayout, int selectPos) {
        for (int i = 0; i < mFlowLayout.getChildCount(); i++) {
            mFlowLayout.getChildAt(i).setClickable((selectPos != i) && (selectPos != -1));
        }
    }

    /**
     * Assumes the layout's children are in the same order as the dishes list given to the adapter.
     */
    private void disableTagFlowButtonUserInteraction(TagFlowLayout mFlowLayout, List<JDDD_Dish> dishes) {
        int index = 0;
        for (JDDD_Dish dish : dishes) {
            if (!dish.isAvailable()) {
                mFlowLayout.getChildAt(index).setClickable(false);
            }
            index++;
        }
    }

    /**
     * Collects the selected tastes group by group, in group order, from each flow layout's current
     * selection, and stores them on the dish.
     */
    private void updateSelectedTaste() {
        m_SelectedTasteList.clear();

        for (int groupIndex = 0; groupIndex < m_TasteGroupCount; groupIndex++) {
            TasteGroupObj group = m_TasteGroupList.get(groupIndex);
            TagFlowLayout tagLayout = m_TagFlowLayoutTasteGrpArray[groupIndex];

            for (int pos : tagLayout.getSelectedList()) {
                TasteObj taste = group.getTasteList().get(pos);
                JDDD_Taste data = DishInfoManager.getInstance().getTaste(taste.getTasteId());
                m_SelectedTasteList.add(data);
            }
        }

        m_DishData.setTasteList(m_SelectedTasteList);
    }

    /**
     * Releases the references after dismissing. Any use of the dish after this, including a second
     * show(), finds m_DishData null.
     */
    public void dismiss() {
        PopupWindowManager.dismiss(m_PopupWindow);

        m_ParentActivity = null;
        m_OnAddDishListener = null;
        m_DishData = null;
        m_PopupWindow = null;
    }

    /**
     * The summary is rebuilt first. The total is the dish subtotal times the count. The
     * struck-through original price is (subtotal − discount price + price) × count. For example,
     * with subtotal 110, discount price 100, price 130 and count 2, it is (110 − 100 + 130) × 2 =
     * 280.
     */
    private void updatePrice() {
        // 已選
        StringBuilder builder = new StringBuilder(m_DishData.getSelectedDish().getSubName());
        for (JDDD_Taste tasteInfoData : m_SelectedTasteList) {
            builder.append(", ").append(tasteInfoData.getName());
        }

        m_TextViewSelected.setText(builder.toString());
        m_ScrollViewSelected.scrollTo(0, 0);    // 捲動已選token至最左

        // 總價
        Money price = m_DishData.getSubtotalPrice();
        String formattedPrice = StrUtils.getPriceString(price.multiply(m_DishData.getCount()), false);
        m_TextViewTotalPrice.setText(formattedPrice);
        UIUtils.shrinkCurrencySymbol(m_TextViewTotalPrice);

        JDDD_Dish selected = m_DishData.getSelectedDish();
        if (selected.getDiscountPrice() == null) {
            m_TextViewOriginalPrice.setVisibility(View.INVISIBLE);
        } else {
            m_TextViewOriginalPrice.setVisibility(View.VISIBLE);
            m_TextViewOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            String originalPriceString = StrUtils.getPriceString(price.subtract(selected.getDiscountPrice()).add(selected.getPrice()).multiply(m_DishData.getCount()), true);
            m_TextViewOriginalPrice.setText(originalPriceString);
        }

        // 不顯示價格時隱藏價格
        if (!SHOW_PRICE) {
            // " -" replaces the total whenever prices are hidden, whatever was computed above.
            m_TextViewTotalPrice.setText(" -");
            m_TextViewOriginalPrice.setVisibility(View.INVISIBLE);
            return;
        }

        // For a fixed-price dish the values set above stand.
        if (!selected.isEditablePrice()) {
            return;
        }
        // Editable-price dishes never show an original price.
        m_TextViewOriginalPrice.setVisibility(View.INVISIBLE);

        // after assigning price, display assigned price, not price name setting
        if (m_IsCreated && ShoppingCartManager.getInstance().isPriceAssigned(selected.getID())) {
            String formattedPriceEP = StrUtils.getPriceString(ShoppingCartManager.getInstance().getTempPrice(selected.getID()).multiply(m_DishData.getCount()), false);
            m_TextViewTotalPrice.setText(formattedPriceEP);
            UIUtils.shrinkCurrencySymbol(m_TextViewTotalPrice);
        } else {
            // Without an assigned price, or when m_IsCreated is false, the price name is shown in
            // place of an amount.
            m_TextViewTotalPrice.setText(selected.getEditablePriceName());
        }
    }

    /**
     * Builds a state list where checked chips get a theme-coloured stroke and all other states a
     * light gray one. A new drawable is made for each chip.
     */
    private Drawable createButtonBackgroundDrawable() {
        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setCornerRadius(UIUtils.getDimenInPixel(R.dimen.tagFlowLayout_button_corner_radius));
        selectedDrawable.setStroke(UIUtils.getDimenInPixel(R.dimen.tagFlowLayout_button_stroke_width), m_ThemeColor);

        GradientDrawable unselectedDrawable = new GradientDrawable();
        unselectedDrawable.setCornerRadius(UIUtils.getDimenInPixel(R.dimen.tagFlowLayout_button_corner_radius));
        unselectedDrawable.setStroke(UIUtils.getDimenInPixel(R.dimen.tagFlowLayout_button_stroke_width), m_ParentActivity.getResources().getColor(R.color.light_gray));

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_checked}, selectedDrawable);
        stateListDrawable.addState(StateSet.WILD_CARD, unselectedDrawable);

        return stateListDrawable;
    }
}
