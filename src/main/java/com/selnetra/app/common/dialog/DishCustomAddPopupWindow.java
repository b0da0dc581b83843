/*
 * Shows a full-screen popup for adding one dish with its options. The user picks a variant among
 * the main dish and up to three sub-dishes, selects tastes in up to nine groups, and sets a
 * quantity; a new JDDD_Dish built from the edited data then goes to OnAddDishListener. The
 * constructor runs initData, which builds m_TasteGroupList and the selected-taste list and map
 * from the dish and DishInfoManager; show then inflates the views and wires the listeners. Each
 * selection or quantity change writes straight into m_DishData and then calls updatePrice to
 * refresh the summary and prices. In read-only mode the same views show the dish's stored choices
 * with input switched off.
 */
package com.selnetra.app.common.dialog;

import android.annotation.SuppressLint;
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
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.bean.KWObj;
import com.selnetra.bean.TasteGroupObj;
import com.selnetra.bean.TasteObj;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SlideManager;
import com.selnetra.ui.flowlayout.FlowLayout;
import com.selnetra.ui.flowlayout.TagAdapter;
import com.selnetra.ui.flowlayout.TagFlowLayout;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DishCustomAddPopupWindow
{
    /**
     * Callback fired by the Add button, and only in editable mode, just before the popup is
     * dismissed.
     */
    public interface OnAddDishListener
    {
        void onAddDish(JDDD_Dish dishData);
    }

    /**
     * Edited in place by every selection and quantity change; set to null by dismiss, so nothing
     * may touch it after that.
     */
    private JDDD_Dish m_DishData;
    private Activity m_ParentActivity;
    private PopupWindow m_PopupWindow;
    /**
     * Anchor passed to PopupWindowManager.showAtLocation in show; it defaults to the activity's
     * root view.
     */
    private View m_ParentView;
    private OnAddDishListener m_OnAddDishListener;

    /**
     * Number of taste group slots that show() fills; initData sets it to 1 for the fallback and
     * read-only groups, otherwise to the size of the group list.
     */
    private int m_TasteGroupCount;
    private List<TasteGroupObj> m_TasteGroupList;
    private TagFlowLayout[] m_TagFlowLayoutTasteGrpArray;
    /**
     * Current taste choices in selection order; updatePrice reads it for the summary text, and the
     * same list is handed to m_DishData.setTasteList.
     */
    private List<KWObj> m_SelectedTasteList;
    /**
     * Lookup of preselected tastes keyed by kw_id parsed as an int, used to mark initial
     * selections and to resolve tastes in read-only mode; with duplicate ids the later entry wins.
     */
    private SparseArray<KWObj> m_SelectedTasteListMap;

    private final boolean m_IsPriceVisible = CommonUtils.isDishPriceDisplayed();
    private final boolean m_IsEditable;
    /**
     * When true, a taste's own isSelected default is ignored on open, and a price already assigned
     * in the shopping cart can replace the total for editable-price dishes.
     */
    private final boolean m_IsCreated;
    private TextView m_TextViewOriginalPrice;
    private TextView m_TextViewTotalPrice;
    private TextView m_TextViewSelected;
    private final int m_ThemeColor;
    private HorizontalScrollView m_ScrollViewSelected;
    private LinearLayout m_BlockActionLayout;
    private Button m_ButtonQuantityAdd;
    private Button m_ButtonQuantityReduce;
    /**
     * Read only in show(), so setFullScreenEnabled has to be called before show() to have any
     * effect.
     */
    private boolean m_IsFullScreen = false;


    /**
     * Editable popup for a dish that is not marked as created.
     */
    public DishCustomAddPopupWindow(Activity activity, OnAddDishListener listener, JDDD_Dish dishData)
    {
        this(activity, listener, dishData, false);
    }

    /**
     * Always editable; only the created flag is chosen by the caller.
     */
    public DishCustomAddPopupWindow(Activity activity, OnAddDishListener listener, JDDD_Dish dishData, boolean isCreated)
    {
        this(activity, listener, dishData, true, isCreated);
    }

    public DishCustomAddPopupWindow(Activity activity, OnAddDishListener listener, JDDD_Dish dishData, boolean isEditable, boolean isCreated)
    {
        m_ParentActivity = activity;
        m_OnAddDishListener = listener;
        m_DishData = dishData;
        // Default anchor; setParentView can replace it before show().
        m_ParentView = UIUtils.getRootView(activity);
        m_IsEditable = isEditable;
        m_IsCreated = isCreated;
        m_ThemeColor = UIUtils.getLightThemeColor();

        // Taste data is resolved here, before any view exists, so show() can size the taste slots
        // from m_TasteGroupCount.
        initData();
    }


    private void initData()
    {
        m_TasteGroupList = new ArrayList<>();

        // Initialize for selected taste.
        if (m_DishData.getTasteList() != null) {
            // Copies the dish's taste list into a new ArrayList so that later clear() calls do not
            // empty the list the dish was built with.
            m_SelectedTasteList = new ArrayList<>(m_DishData.getTasteList());
        }
        else {
            m_SelectedTasteList = new ArrayList<>();
        }

        m_SelectedTasteListMap = new SparseArray<>();
        for (KWObj taste : m_SelectedTasteList) {
            // Each kw_id must parse as an int, or Integer.parseInt throws NumberFormatException
            // and construction fails.
            m_SelectedTasteListMap.put(Integer.parseInt(taste.kw_id), taste);
        }

        // Editable dialogue with selectable tastes.
        if (m_IsEditable && CommonUtils.isTasteSelectable()) {
            // Dish has configured taste groups; an empty result falls back to one flat group built
            // from the dish's selectable tastes.
            m_TasteGroupList = DishInfoManager.getInstance().getDishSelectableTasteGroup(m_DishData.getID());
            if (m_TasteGroupList.isEmpty()) {
                List<KWObj> tastes = DishInfoManager.getInstance().getDishSelectableTaste(m_DishData.getID());
                TasteGroupObj tasteGroup = new TasteGroupObj();
                // The fallback group takes the dish-level multi-select flag and is never required,
                // so the user may leave it empty.
                tasteGroup.setMultiSelectable(m_DishData.isMultiSelectable());
                tasteGroup.setRequired(false);

                List<TasteObj> tasteList = new ArrayList<>();
                for (KWObj taste : tastes) {
                    TasteObj tasteObj = new TasteObj();
                    tasteObj.setTasteId(Integer.parseInt(taste.kw_id));
                    tasteList.add(tasteObj);
                }
                tasteGroup.setTasteList(tasteList);

                m_TasteGroupList.add(tasteGroup);
                // Only one slot is shown for the fallback group; it has no name, so its title
                // keeps whatever the layout shows by default.
                m_TasteGroupCount = 1;
            }
            else {
                m_TasteGroupCount = m_TasteGroupList.size();
                // Only a dish with no stored tastes takes the groups' default selections; stored
                // tastes take precedence.
                if (m_SelectedTasteList.isEmpty()) {
                    for (TasteGroupObj tasteGroup : m_TasteGroupList) {
                        for (TasteObj taste : tasteGroup.getTasteList()) {
                            if (taste.isSelected()) {
                                KWObj kwObj = DishInfoManager.getInstance().getTaste(taste.getTasteId());
                                m_SelectedTasteList.add(kwObj);
                                m_SelectedTasteListMap.put(Integer.parseInt(kwObj.kw_id), kwObj);
                            }
                        }
                    }
                    // Writes the defaults back so the dish's price and summary include them before
                    // the user touches anything.
                    m_DishData.setTasteList(m_SelectedTasteList);
                }
            }
        }
        else { // Read-only: show the dish's selected tastes as one group.
            // Read-only path: stored tastes become one group, with each entry flagged selected.
            TasteGroupObj tasteGroup = new TasteGroupObj();
            List<TasteObj> tasteList = new ArrayList<>();
            for (KWObj taste : m_SelectedTasteList) {
                TasteObj tasteObj = new TasteObj();
                tasteObj.setTasteId(Integer.parseInt(taste.kw_id));
                // Marking every entry selected makes initTagFlowLayout check all of them, even
                // when m_IsCreated is set, because each id is also in m_SelectedTasteListMap.
                tasteObj.setSelected(true);
                tasteList.add(tasteObj);
            }
            tasteGroup.setTasteList(tasteList);

            m_TasteGroupList.add(tasteGroup);

            m_TasteGroupCount = 1;
        }
    }


    public void setParentView(View view)
    {
        // Must be called before show(), which anchors the popup to this view.
        m_ParentView = view;
    }

    public void setFullScreenEnabled(boolean isEnabled)
    {
        m_IsFullScreen = isEnabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void show()
    {
        View contentView = View.inflate(m_ParentActivity, R.layout.popup_custom_add, null);
        // MATCH_PARENT in both directions makes the window cover the anchor area;
        // layout_background fills the space around the dialog and dismisses on click.
        m_PopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the quantity EditText can receive keyboard input inside the popup window.
        m_PopupWindow.setFocusable(true);
        m_PopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Disabling clipping lets the window extend beyond the screen bounds, which the
        // full-screen mode relies on.
        m_PopupWindow.setClippingEnabled(false);
        PopupWindowManager.showAtLocation(m_PopupWindow, m_ParentView, Gravity.CENTER, 0, 0);

        // Report user interaction on touch down.
        m_PopupWindow.setTouchInterceptor((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Every touch-down is reported to SlideManager for the parent activity; returning
                // false leaves the event to be handled normally by the popup.
                SlideManager.getInstance().broadcastActionEvent(m_ParentActivity);
            }
            return false;
        });

        View layoutContent = contentView.findViewById(R.id.layout_custom_add_dialog);
        UIUtils.decorateViewWithThemeBoarder(layoutContent);

        if (m_IsFullScreen) {
            // Applied to the content view after the popup is showing.
            UIUtils.hideSystemUI(contentView);
        }

        m_TextViewSelected = contentView.findViewById(R.id.tv_selected);
        m_TextViewOriginalPrice = contentView.findViewById(R.id.tv_original_price);
        m_TextViewTotalPrice = contentView.findViewById(R.id.tv_total_price);
        // The theme color is reused for the item name, the Add and quantity button tints, and the
        // selected-button stroke.
        m_TextViewTotalPrice.setTextColor(m_ThemeColor);

        // Set up over scroll.
        ScrollView scrollViewCustomAdd = contentView.findViewById(R.id.sv_custom_add);
        OverScrollDecoratorHelper.setUpOverScroll(scrollViewCustomAdd);

        m_ScrollViewSelected = contentView.findViewById(R.id.sv_selected);
        OverScrollDecoratorHelper.setUpOverScroll(m_ScrollViewSelected);

        TextView textViewItemName = contentView.findViewById(R.id.tv_item_name);
        textViewItemName.setText(StrUtils.removeStringExtraSpace(m_DishData.getName()));
        textViewItemName.setTextColor(m_ThemeColor);

        // Dismiss popup window.
        View layoutBackground = contentView.findViewById(R.id.layout_background);
        // A tap outside the dialog box lands on this background and closes without adding.
        layoutBackground.setOnClickListener(v -> dismiss());

        Button buttonCancel = contentView.findViewById(R.id.btn_cancel);
        buttonCancel.setOnClickListener(v -> dismiss());
        // Read-only mode keeps only the Add button, which then just closes the popup.
        if (!m_IsEditable) {
            buttonCancel.setVisibility(View.GONE);
        }

        // Add current item.
        Button buttonAdd = contentView.findViewById(R.id.btn_add);
        ViewCompat.setBackgroundTintList(buttonAdd, ColorStateList.valueOf(m_ThemeColor));
        buttonAdd.setOnClickListener(v -> {
            if (m_IsEditable) {
                // The listener is called before dismiss because dismiss nulls m_OnAddDishListener
                // and m_DishData.
                JDDD_Dish dishData = new JDDD_Dish(m_DishData);
                m_OnAddDishListener.onAddDish(dishData);
            }
            dismiss();
        });

        m_BlockActionLayout = contentView.findViewById(R.id.layout_block_action);
        m_ButtonQuantityAdd = contentView.findViewById(R.id.btn_quantity_add);
        m_ButtonQuantityReduce = contentView.findViewById(R.id.btn_quantity_reduce);
        EditText editTextQuantity = contentView.findViewById(R.id.edittext_quantity);
        editTextQuantity.setText(String.valueOf(m_DishData.getCount()));
        // The tag holds the last accepted quantity; onFinishEditing falls back to it when the
        // typed value is rejected.
        editTextQuantity.setTag(m_DishData.getCount()); // Save current status in case input is illegal.
        editTextQuantity.setOnFocusChangeListener((v, hasFocus) -> {
            // Losing focus commits the edit, then makes the field unfocusable again so it only
            // regains focus through its click listener.
            if (!hasFocus) {
                onFinishEditing(editTextQuantity);
                editTextQuantity.setFocusable(false);
                editTextQuantity.setFocusableInTouchMode(false);
                // m_BlockActionLayout is shown only while typing; it also serves as the focus
                // target that ends editing.
                m_BlockActionLayout.setVisibility(View.INVISIBLE);
            }
            else {
                m_BlockActionLayout.setVisibility(View.VISIBLE);
                editTextQuantity.setSelection(editTextQuantity.getText().length());
            }
        });
        // Focus is enabled only on click, so the field does not grab focus or open the keyboard
        // when the popup first shows.
        editTextQuantity.setOnClickListener(v -> {
            editTextQuantity.setFocusable(true);
            editTextQuantity.setFocusableInTouchMode(true);
            editTextQuantity.requestFocus();
            editTextQuantity.setSelection(editTextQuantity.getText().length());
            showKeyboard(editTextQuantity);
        });
        editTextQuantity.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Moving focus to the block layout triggers the focus-lost branch above, which
                // validates and saves the quantity; returning false keeps the default Done
                // handling.
                m_BlockActionLayout.requestFocus();
            }
            return false;
        });
        m_ButtonQuantityAdd.setOnClickListener(v -> {
            // Adds 1 to the displayed value, then validates it; the button is disabled at the
            // upper limit, so for example 9999 cannot become 10000 from here.
            editTextQuantity.setText(String.valueOf(Integer.parseInt(editTextQuantity.getText().toString()) + 1));
            onFinishEditing(editTextQuantity);
        });
        m_ButtonQuantityReduce.setOnClickListener(v -> {
            // Subtracts 1 from the displayed value; at 1 the button is disabled, and if 0 were
            // reached anyway, onFinishEditing would restore the tagged value.
            editTextQuantity.setText(String.valueOf(Integer.parseInt(editTextQuantity.getText().toString()) - 1));
            onFinishEditing(editTextQuantity);
        });

        if (m_IsEditable) {
            // Sets the initial enabled state and alpha of both buttons from the dish's current
            // count.
            updateQuantityButtons(m_DishData.getCount());
        }
        else {
            // Read-only: the count is shown but all three quantity controls are disabled and the
            // buttons are dimmed.
            editTextQuantity.setEnabled(false);
            m_ButtonQuantityAdd.setEnabled(false);
            m_ButtonQuantityAdd.setAlpha(0.5f);
            m_ButtonQuantityReduce.setEnabled(false);
            m_ButtonQuantityReduce.setAlpha(0.5f);
        }
        // The tint is applied after the enabled state is set, so disabled buttons keep the theme
        // color and only the alpha shows them as off.
        ViewCompat.setBackgroundTintList(m_ButtonQuantityAdd, ColorStateList.valueOf(m_ThemeColor));
        ViewCompat.setBackgroundTintList(m_ButtonQuantityReduce, ColorStateList.valueOf(m_ThemeColor));

        // Initialize dish type buttons.
        initTypeButtons(contentView);

        // Initialize taste buttons.
        initTasteButtons(contentView);


        // First refresh of the summary and price once every view that updatePrice uses has been
        // found.
        updatePrice();
    }

    /**
     * Validates the text against the last accepted quantity, stored in the view's tag, and commits
     * the result to the dish, the tag, the text, the buttons and the price.
     */
    private void onFinishEditing(EditText editTextQuantity)
    {
        hideKeyboard(editTextQuantity);

        int originalQuantity = (int) editTextQuantity.getTag();
        String editString = editTextQuantity.getText().toString();

        // Empty text keeps the previous value; non-empty text goes through Integer.parseInt, so it
        // must be a valid integer.
        int quantity = StrUtils.isEmptyStr(editString) ? originalQuantity : Integer.parseInt(editString);
        // Accepted range is 1 to 9999; with tag 3, typing 0 or 10000 restores 3.
        if (quantity < 1 || quantity > 9999) {
            quantity = originalQuantity;
        }

        // A positive max submit quantity caps it further: with max 10 and tag 3, typing 12
        // restores 3; a max of 0 or less means only the 9999 cap applies.
        if (m_DishData.getMaxSubmitQuantity() > 0 && quantity > m_DishData.getMaxSubmitQuantity()) {
            quantity = originalQuantity;
        }

        m_DishData.setCount(quantity);
        editTextQuantity.setTag(quantity);
        // The text is rewritten even when unchanged so a rejected entry is replaced by the
        // restored number.
        editTextQuantity.setText(String.valueOf(quantity));
        updateQuantityButtons(quantity);
        updatePrice();
    }

    /**
     * Resets both buttons to enabled and fully opaque first, so a button disabled at an earlier
     * limit comes back once the quantity moves away from it.
     */
    private void updateQuantityButtons(int quantity)
    {
        m_ButtonQuantityAdd.setEnabled(true);
        m_ButtonQuantityReduce.setEnabled(true);
        m_ButtonQuantityAdd.setAlpha(1f);
        m_ButtonQuantityReduce.setAlpha(1f);

        // At quantity 1 nothing may be removed; a value at or below 1 disables reduce.
        if (quantity <= 1) {
            m_ButtonQuantityReduce.setEnabled(false);
            m_ButtonQuantityReduce.setAlpha(0.5f);
        }
        // With max submit quantity 5, quantity 5 disables add; with no positive max, add is
        // disabled only at 9999.
        if ((m_DishData.getMaxSubmitQuantity() > 0 && quantity >= m_DishData.getMaxSubmitQuantity()) || quantity >= 9999) {
            m_ButtonQuantityAdd.setEnabled(false);
            m_ButtonQuantityAdd.setAlpha(0.5f);
        }
    }

    private void showKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) m_ParentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 requests the keyboard with no extra show flags; nothing happens if the input
            // service is unavailable.
            imm.showSoftInput(view, 0);
        }
    }

    private void hideKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) m_ParentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when the input method is active, using the window token of the given view.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Fills the variant row with the main dish and its visible sub-dishes, preselects the dish's
     * current variant, and writes each new choice back to the dish.
     */
    private void initTypeButtons(View contentView)
    {
        TagFlowLayout tagFlowLayoutType = contentView.findViewById(R.id.tfl_type);

        // Initialize main dish and its extend dish(es).
        JDDD_Dish[] dishArray = {m_DishData, m_DishData.getSubDish(0), m_DishData.getSubDish(1), m_DishData.getSubDish(2)};
        List<JDDD_Dish> dishList = new ArrayList<>();
        // Sub-dish index of each shown row; -1 is the main dish.
        List<Integer> dishIdxList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if (dishArray[i] == null) {
                // Stops at the first missing entry, so a sub-dish after a null one is never shown.
                break;
            }
            if (!dishArray[i].isHidden()) {
                dishList.add(dishArray[i]);
                // Hidden entries are skipped but still use an index; with sub-dish 0 hidden and
                // sub-dish 1 shown, dishList holds main and sub 1 while dishIdxList holds -1 and
                // 1.
                dishIdxList.add(i - 1);
            }
        }

        // Adapter
        TagAdapter<JDDD_Dish> tagAdapter = new TagAdapter<JDDD_Dish>(dishList)
        {
            @Override
            public View getView(FlowLayout parent, int position, JDDD_Dish dish)
            {
                TextView button = (TextView) View.inflate(m_ParentActivity, R.layout.button_item_select, null);
                String typeName = dish.getSubName();
                if (StrUtils.isEmptyStr(typeName)) {
                    // A variant without its own name shows the default name from DishInfoManager.
                    typeName = DishInfoManager.getDefaultSubName();
                }
                float priceValue = dish.getTxnPrice();
                // The price is appended only when it is positive and prices are displayed, for
                // example a name followed by its price string.
                if (priceValue > 0 && m_IsPriceVisible) {
                    typeName = typeName + " " + StrUtils.getPriceString(priceValue, false);
                }
                button.setText(typeName);
                // Unavailable variants are struck through, disabled and dimmed, and
                // disableTagFlowButtonUserInteraction keeps them unclickable.
                if (!dish.isAvailable()) {
                    button.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    button.setEnabled(false);
                    button.setAlpha(0.5f);
                }
                // Each button gets its own drawable, since a drawable holds state and one instance
                // should not be shared between views.
                Drawable buttonBgDrawable = createButtonBackgroundDrawable();
                button.setBackgroundDrawable(buttonBgDrawable);
                return button;
            }
        };

        // Select the currently chosen sub dish.
        Set<Integer> selectedSet = new HashSet<>();
        // Rows map to sub-dish indices through dishIdxList, where -1 is the main dish. The select
        // listener below maps positions back the same way.
        int selectedPos = dishIdxList.indexOf(m_DishData.getSelectedSubDishIdx());
        if (selectedPos >= 0) {
            selectedSet.add(selectedPos);
        }
        tagAdapter.setSelectedList(selectedSet);

        tagFlowLayoutType.setAdapter(tagAdapter);
        // The variant row counts as required, so a single selected variant cannot be tapped off.
        updateUserInteraction(tagFlowLayoutType, true, selectedSet);
        // Must run after updateUserInteraction, which may make every button clickable again,
        // including unavailable ones.
        disableTagFlowButtonUserInteraction(tagFlowLayoutType, dishList);

        tagFlowLayoutType.setOnTagClickListener((view, position, parent) -> false);
        tagFlowLayoutType.setOnSelectListener(selectPosSet -> {
            updateUserInteraction(tagFlowLayoutType, true, selectPosSet);
            disableTagFlowButtonUserInteraction(tagFlowLayoutType, dishList);
            for (int pos : selectPosSet) {
                // Maps positions back to sub-dish indices; if the set held several positions, the
                // last one iterated would be kept.
                m_DishData.setSelectedSubDishIdx(dishIdxList.get(pos));
            }
            updatePrice();
        });
    }


    /**
     * Binds up to nine fixed taste-group slots from the layout to m_TasteGroupList and hides the
     * slots that are not needed.
     */
    private void initTasteButtons(View contentView)
    {
        // Initialize 9 layouts, with each have a name and tag flow layout.
        RelativeLayout[] layoutTasteArray = new RelativeLayout[9];
        layoutTasteArray[0] = contentView.findViewById(R.id.layout_taste_group1);
        layoutTasteArray[1] = contentView.findViewById(R.id.layout_taste_group2);
        layoutTasteArray[2] = contentView.findViewById(R.id.layout_taste_group3);
        layoutTasteArray[3] = contentView.findViewById(R.id.layout_taste_group4);
        layoutTasteArray[4] = contentView.findViewById(R.id.layout_taste_group5);
        layoutTasteArray[5] = contentView.findViewById(R.id.layout_taste_group6);
        layoutTasteArray[6] = contentView.findViewById(R.id.layout_taste_group7);
        layoutTasteArray[7] = contentView.findViewById(R.id.layout_taste_group8);
        layoutTasteArray[8] = contentView.findViewById(R.id.layout_taste_group9);

        TextView[] titleArray = new TextView[9];
        titleArray[0] = contentView.findViewById(R.id.tv_taste_group1_name);
        titleArray[1] = contentView.findViewById(R.id.tv_taste_group2_name);
        titleArray[2] = contentView.findViewById(R.id.tv_taste_group3_name);
        titleArray[3] = contentView.findViewById(R.id.tv_taste_group4_name);
        titleArray[4] = contentView.findViewById(R.id.tv_taste_group5_name);
        titleArray[5] = contentView.findViewById(R.id.tv_taste_group6_name);
        titleArray[6] = contentView.findViewById(R.id.tv_taste_group7_name);
        titleArray[7] = contentView.findViewById(R.id.tv_taste_group8_name);
        titleArray[8] = contentView.findViewById(R.id.tv_taste_group9_name);

        m_TagFlowLayoutTasteGrpArray = new TagFlowLayout[9];
        m_TagFlowLayoutTasteGrpArray[0] = contentView.findViewById(R.id.tfl_taste1);
        m_TagFlowLayoutTasteGrpArray[1] = contentView.findViewById(R.id.tfl_taste2);
        m_TagFlowLayoutTasteGrpArray[2] = contentView.findViewById(R.id.tfl_taste3);
        m_TagFlowLayoutTasteGrpArray[3] = contentView.findViewById(R.id.tfl_taste4);
        m_TagFlowLayoutTasteGrpArray[4] = contentView.findViewById(R.id.tfl_taste5);
        m_TagFlowLayoutTasteGrpArray[5] = contentView.findViewById(R.id.tfl_taste6);
        m_TagFlowLayoutTasteGrpArray[6] = contentView.findViewById(R.id.tfl_taste7);
        m_TagFlowLayoutTasteGrpArray[7] = contentView.findViewById(R.id.tfl_taste8);
        m_TagFlowLayoutTasteGrpArray[8] = contentView.findViewById(R.id.tfl_taste9);

        // Hide remain taste layouts.
        for (int i = m_TasteGroupCount; i < 9; i++) {
            layoutTasteArray[i].setVisibility(View.GONE);
        }

        for (int i = 0; i < m_TasteGroupCount; i++) {
            TasteGroupObj tasteGroupObj = m_TasteGroupList.get(i);

            String title = tasteGroupObj.getName();
            // A null or empty group name leaves the layout's title text in place.
            if (title != null && !title.isEmpty()) {
                titleArray[i].setText(title);
            }

            // Each slot's TagFlowLayout is kept in m_TagFlowLayoutTasteGrpArray so
            // updateSelectedTaste can read its selection by group index.
            initTagFlowLayout(m_TagFlowLayoutTasteGrpArray[i], tasteGroupObj);
        }
    }


    /**
     * Configures one taste group: selection limit, button labels, initial checks, and either live
     * selection handling or fully disabled buttons.
     */
    private void initTagFlowLayout(TagFlowLayout tagFlowLayout, TasteGroupObj tasteGroupObj)
    {
        // A single-select group is limited to 1; a multi-select group with max 0 passes -1, and
        // any other max is passed through unchanged.
        if (!tasteGroupObj.isMultiSelectable()) {
            tagFlowLayout.setMaxSelectCount(1);
        }
        else {
            if (tasteGroupObj.getMaxSelect() == 0) {
                tagFlowLayout.setMaxSelectCount(-1);
            }
            else {
                tagFlowLayout.setMaxSelectCount(tasteGroupObj.getMaxSelect());
            }
        }

        TagAdapter<TasteObj> tagAdapter = new TagAdapter<TasteObj>(tasteGroupObj.getTasteList())
        {
            @Override
            public View getView(FlowLayout parent, int position, TasteObj taste)
            {
                TextView button = (TextView) View.inflate(m_ParentActivity, R.layout.button_item_select, null);
                // getTaste reads from the stored selection in read-only mode and from
                // DishInfoManager otherwise.
                KWObj kwObj = getTaste(taste.getTasteId());
                String tasteName = kwObj.kw_name;
                float priceValue = kwObj.price;
                if (priceValue > 0 && m_IsPriceVisible) {
                    tasteName = tasteName + " " + StrUtils.getPriceString(priceValue, false);
                }
                button.setText(tasteName);
                Drawable buttonBgDrawable = createButtonBackgroundDrawable();
                button.setBackgroundDrawable(buttonBgDrawable);
                return button;
            }
        };

        Set<Integer> selectedSet = new HashSet<>();
        int index = 0;
        for (TasteObj taste : tasteGroupObj.getTasteList()) {
            // A taste starts checked if it is in the stored selection, or, for a dish not marked
            // created, if its own default flag is set.
            if (m_SelectedTasteListMap.get(taste.getTasteId()) != null || (!m_IsCreated && taste.isSelected())) {
                selectedSet.add(index);
            }
            ++index;
        }
        tagAdapter.setSelectedList(selectedSet);

        tagFlowLayout.setAdapter(tagAdapter);
        // The group's required flag decides whether a lone selected taste is locked against being
        // unselected.
        updateUserInteraction(tagFlowLayout, tasteGroupObj.isRequired(), selectedSet);

        if (m_IsEditable) {
            tagFlowLayout.setOnTagClickListener((view, position, parent) -> false);
            // Each change re-applies the required lock, rebuilds the whole taste list from all
            // groups and refreshes the price.
            tagFlowLayout.setOnSelectListener(selectPosSet -> {
                updateUserInteraction(tagFlowLayout, tasteGroupObj.isRequired(), selectPosSet);
                updateSelectedTaste();
                updatePrice();
            });
        }
        else {
            // Index -1 makes every button in this group unclickable.
            disableTagFlowButtonUserInteraction(tagFlowLayout, -1);
        }
    }


    /**
     * For a required group, keeps at least one item selected by locking a lone selected button;
     * optional groups and empty selections are left untouched.
     */
    private void updateUserInteraction(TagFlowLayout tagFlowLayout, boolean isRequired, Set<Integer> selectedSet)
    {
        if (!isRequired) {
            return;
        }

        int selectedSize = selectedSet.size();
        if (selectedSize <= 0) {
            return;
        }
        // The only selected button of a required group can't be unselected, thus disable its user interaction.
        else if (selectedSize == 1) {
            for (int position : selectedSet) {
                // Passing the position makes that button unclickable and every other button
                // clickable, so the user can switch to another item but cannot clear the
                // selection.
                disableTagFlowButtonUserInteraction(tagFlowLayout, position);
            }
        }
        // More than one selected: every button may be toggled.
        else {
            for (int i = 0; i < tagFlowLayout.getChildCount(); i++) {
                tagFlowLayout.getChildAt(i).setClickable(true);
            }
        }
    }

    /**
     * Read-only mode has a m_SelectedTasteListMap entry for every taste it shows, because its only
     * group is built from that list.
     */
    private KWObj getTaste(int tasteId)
    {
        // Read-only view uses the tastes stored with the dish.
        if (!m_IsEditable) {
            return m_SelectedTasteListMap.get(tasteId);
        }
        else {
            return DishInfoManager.getInstance().getTaste(tasteId);
        }
    }

    /**
     * Sets clickability on every child: -1 disables all of them, and any other index disables just
     * that child and enables the rest.
     */
    private void disableTagFlowButtonUserInteraction(TagFlowLayout tagFlowLayout, int disableIndex)
    {
        for (int i = 0; i < tagFlowLayout.getChildCount(); i++) {
            tagFlowLayout.getChildAt(i).setClickable(!(disableIndex == i || disableIndex == -1));
        }
    }

    /**
     * Only ever sets children to unclickable, by position, so the children must appear in the same
     * order as dishList.
     */
    private void disableTagFlowButtonUserInteraction(TagFlowLayout tagFlowLayout, List<JDDD_Dish> dishList)
    {
        int i = 0;
        for (JDDD_Dish dishData : dishList) {
            if (!dishData.isAvailable()) {
                tagFlowLayout.getChildAt(i).setClickable(false);
            }
            ++i;
        }
    }


    /**
     * Rebuilds m_SelectedTasteList from the current selection of each shown group, in group order
     * and then position order, and stores it on the dish.
     */
    private void updateSelectedTaste()
    {
        m_SelectedTasteList.clear();
        TagFlowLayout tagFlowLayout;
        for (int i = 0; i < m_TasteGroupCount; i++) {
            TasteGroupObj tasteGroup = m_TasteGroupList.get(i);
            tagFlowLayout = m_TagFlowLayoutTasteGrpArray[i];
            for (int position : tagFlowLayout.getSelectedList()) {
                TasteObj tasteObj = tasteGroup.getTasteList().get(position);
                // Resolves through DishInfoManager directly; this runs only from the editable
                // select listener, where getTaste does the same.
                KWObj kwObj = DishInfoManager.getInstance().getTaste(tasteObj.getTasteId());
                m_SelectedTasteList.add(kwObj);
            }
        }
        // m_SelectedTasteListMap is not rebuilt here; it is only read while adapters are built and
        // for read-only lookups.
        m_DishData.setTasteList(m_SelectedTasteList);
    }


    public void dismiss()
    {
        // References are cleared after closing, so a listener firing later would find m_DishData
        // null.
        PopupWindowManager.dismiss(m_PopupWindow);

        m_ParentActivity = null;
        m_OnAddDishListener = null;
        m_DishData = null;
        m_PopupWindow = null;
    }

    /**
     * Refreshes the summary line, the total and the struck-through original price from m_DishData,
     * then applies the hidden-price and editable-price overrides.
     */
    private void updatePrice()
    {
        // Update selected item text.
        StringBuilder selectedText = new StringBuilder(m_DishData.getSelectedDish().getSubName());
        for (KWObj taste : m_SelectedTasteList) {
            selectedText.append(", ").append(taste.kw_name);
        }
        m_TextViewSelected.setText(selectedText.toString());
        // Scrolls back to the start so the variant name stays visible after the text changes.
        m_ScrollViewSelected.scrollTo(0, 0);


        float unitPrice = m_DishData.getSubtotalPrice();
        // Total is the unit subtotal times the count: a subtotal of 12.5 with count 3 gives 37.5.
        float totalPrice = unitPrice * m_DishData.getCount();
        String totalPriceStr = StrUtils.getPriceString(totalPrice, false);
        m_TextViewTotalPrice.setText(totalPriceStr);
        UIUtils.shrinkCurrencySymbol(m_TextViewTotalPrice);

        JDDD_Dish dishData = m_DishData.getSelectedDish();
        // A discount price of -1 means no discount, so there is no original price to show.
        if (dishData.getDiscountPrice() == -1f) {
            m_TextViewOriginalPrice.setVisibility(View.INVISIBLE);
        }
        else {
            m_TextViewOriginalPrice.setVisibility(View.VISIBLE);
            m_TextViewOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The discount is swapped back for the list price: unit 17, discount 15, price 20,
            // count 3 gives (17 - 15 + 20) * 3 = 66.
            float originalPrice = (unitPrice - dishData.getDiscountPrice() + dishData.getPrice()) * m_DishData.getCount();
            String originalPriceStr = StrUtils.getPriceString(originalPrice, true);
            m_TextViewOriginalPrice.setText(originalPriceStr);
        }

        // Hide price when price display is turned off.
        if (!m_IsPriceVisible) {
            // Runs after the price text is set, so hidden prices always end up as a dash whatever
            // was computed above.
            m_TextViewTotalPrice.setText(" -");
            m_TextViewOriginalPrice.setVisibility(View.INVISIBLE);
            return;
        }

        if (!dishData.isEditablePrice()) {
            return;
        }

        // An editable-price dish never shows an original price.
        m_TextViewOriginalPrice.setVisibility(View.INVISIBLE);
        if (m_IsCreated && ShoppingCartManager.getInstance().isPriceAssigned(dishData.getID())) {
            // A created dish with a price already assigned in the cart shows that price times the
            // count.
            totalPrice = ShoppingCartManager.getInstance().getTempPrice(dishData.getID()) * m_DishData.getCount();
            totalPriceStr = StrUtils.getPriceString(totalPrice, false);
            m_TextViewTotalPrice.setText(totalPriceStr);
            UIUtils.shrinkCurrencySymbol(m_TextViewTotalPrice);
        }
        else {
            // Without an assigned price, the label text from the dish replaces the number.
            m_TextViewTotalPrice.setText(dishData.getEditablePriceName());
        }
    }

    /**
     * Builds a fresh rounded, outline-only background: a theme-colored stroke when checked and a
     * light gray stroke otherwise.
     */
    private Drawable createButtonBackgroundDrawable()
    {
        // Create selected drawable.
        GradientDrawable gradientDrawableSelected = new GradientDrawable();
        gradientDrawableSelected.setCornerRadius(UIUtils.getDimenInPixel(R.dimen.tagFlowLayout_button_corner_radius));
        gradientDrawableSelected.setStroke(UIUtils.getDimenInPixel(R.dimen.tagFlowLayout_button_stroke_width), m_ThemeColor);

        // Create unselected drawable.
        GradientDrawable gradientDrawableUnSelected = new GradientDrawable();
        gradientDrawableUnSelected.setCornerRadius(UIUtils.getDimenInPixel(R.dimen.tagFlowLayout_button_corner_radius));
        gradientDrawableUnSelected.setStroke(UIUtils.getDimenInPixel(R.dimen.tagFlowLayout_button_stroke_width), m_ParentActivity.getResources().getColor(R.color.light_gray));

        // Create state list drawable.
        StateListDrawable stateDrawable = new StateListDrawable();
        // The checked state is added first because a StateListDrawable uses the first matching
        // entry and WILD_CARD matches any state.
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, gradientDrawableSelected);
        stateDrawable.addState(StateSet.WILD_CARD, gradientDrawableUnSelected);

        return stateDrawable;
    }

}
