/*
 * Shows nine display-color settings (theme, dark theme, price, discount, item name, item
 * description, menu name, badge text and badge background), each as a toggle plus a color swatch
 * button that is visible only while a custom value is stored. Turning a toggle on, or tapping a
 * visible swatch, opens a color picker through showColorPicker; confirming stores the color and
 * refreshes that row, and the negative button on a toggle-opened picker clears the value again.
 * Turning a toggle off clears the stored value at once. All rows are redrawn by
 * updateCustomColorView, which also drives the toggle's checked state, so user presses and
 * programmatic changes both reach the same listeners and are told apart with isPressed.
 */
package com.selnetra.feature.setting.ui.display;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.manager.AppInfoManager;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

public class SettingDisplayColorAdjustFragment extends Fragment {
    /**
     * Toggles, one per setting; checked means a custom color is stored for that setting. They are
     * also identity keys that showColorPicker compares against to pick which setting to write.
     */
    ToggleButton m_ToggleBtnThemeColor;
    ToggleButton m_ToggleBtnDarkThemeColor;
    ToggleButton m_ToggleBtnCustomPriceColor;
    ToggleButton m_ToggleBtnCustomDiscountColor;
    ToggleButton m_ToggleBtnCustomMenuNameColor;
    ToggleButton m_ToggleBtnCustomItemNameColor;
    ToggleButton m_ToggleBtnCustomItemDescColor;
    ToggleButton m_ToggleBtnBadgeFontColor;
    ToggleButton m_ToggleBtnBadgeBGColor;

    /**
     * Swatch buttons, paired one-to-one with the toggles above; their background must be a
     * GradientDrawable because updateCustomColorView casts it to fill in the stored color.
     */
    Button m_BtnThemeColor;
    Button m_BtnDarkThemeColor;
    Button m_BtnCustomItemNameColor;
    Button m_BtnCustomItemDescColor;
    Button m_BtnCustomPriceColor;
    Button m_BtnCustomDiscountColor;
    Button m_BtnCustomMenuNameColor;
    Button m_BtnBadgeFontColor;
    Button m_BtnBadgeBGColor;

    /**
     * Stays true for the life of this fragment instance, so the window-size fitting in initView
     * runs only for the first view created, not for views rebuilt later.
     */
    private boolean m_IsViewInitialized = false;

    /**
     * Passing the layout id lets Fragment inflate the view itself, which is why onViewCreated can
     * find every widget without an onCreateView override.
     */
    public SettingDisplayColorAdjustFragment() {
        // Required empty public constructor
        super(R.layout.fragment_setting_display_color_adjust);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All wiring happens here because findViewById needs the inflated view, and each new view
        // gets fresh listeners and state.
        initView(view);
    }

    private void initView(@NonNull View view) {
        ScrollView scrollView = view.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        TextView tvTitle = view.findViewById(R.id.tv_setting_title);
        // Tapping the title scrolls the settings list back to the top.
        tvTitle.setOnClickListener(v -> scrollView.smoothScrollTo(0, 0));

        m_BtnThemeColor = view.findViewById(R.id.btn_display_color_theme);
        m_BtnDarkThemeColor = view.findViewById(R.id.btn_display_color_dark_theme);
        m_BtnCustomPriceColor = view.findViewById(R.id.btn_custom_color_price);
        m_BtnCustomDiscountColor = view.findViewById(R.id.btn_custom_color_discount);
        m_BtnCustomItemNameColor = view.findViewById(R.id.btn_custom_color_item_name);
        m_BtnCustomItemDescColor = view.findViewById(R.id.btn_custom_color_item_desc);
        m_BtnCustomMenuNameColor = view.findViewById(R.id.btn_custom_color_menu_name);
        m_BtnBadgeFontColor = view.findViewById(R.id.btn_badge_font_color);
        m_BtnBadgeBGColor = view.findViewById(R.id.btn_badge_bg_color);
        m_ToggleBtnThemeColor = view.findViewById(R.id.tBtn_display_color_theme);
        m_ToggleBtnDarkThemeColor = view.findViewById(R.id.tBtn_display_color_dark_theme);
        m_ToggleBtnCustomPriceColor = view.findViewById(R.id.tBtn_custom_color_price);
        m_ToggleBtnCustomDiscountColor = view.findViewById(R.id.tBtn_custom_color_discount);
        m_ToggleBtnCustomItemNameColor = view.findViewById(R.id.tBtn_custom_color_item_name);
        m_ToggleBtnCustomItemDescColor = view.findViewById(R.id.tBtn_custom_color_item_desc);
        m_ToggleBtnCustomMenuNameColor = view.findViewById(R.id.tBtn_custom_color_menu_name);
        m_ToggleBtnBadgeFontColor = view.findViewById(R.id.tBtn_badge_font_color);
        m_ToggleBtnBadgeBGColor = view.findViewById(R.id.tBtn_badge_bg_color);
        // Every swatch starts hidden; the update calls after the listeners show only those with a
        // saved value.
        m_BtnThemeColor.setVisibility(View.GONE);
        m_BtnDarkThemeColor.setVisibility(View.GONE);
        m_BtnCustomPriceColor.setVisibility(View.GONE);
        m_BtnCustomDiscountColor.setVisibility(View.GONE);
        m_BtnCustomItemNameColor.setVisibility(View.GONE);
        m_BtnCustomItemDescColor.setVisibility(View.GONE);
        m_BtnCustomMenuNameColor.setVisibility(View.GONE);
        m_BtnBadgeFontColor.setVisibility(View.GONE);
        m_BtnBadgeBGColor.setVisibility(View.GONE);

        m_BtnThemeColor.setOnClickListener(v -> showColorPicker(UIUtils.getLightThemeColor(), v));
        m_ToggleBtnThemeColor.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // isPressed separates a real user tap from setChecked calls made by
            // updateCustomColorView or the picker's cancel handler; without it, loading saved
            // state would open pickers or wipe stored colors.
            if (compoundButton.isPressed()) {
                // With no theme color stored yet, the picker starts at the system blue resource
                // instead of the current theme color.
                if (isChecked)
                    showColorPicker(getResources().getColor(R.color.system_blue), m_ToggleBtnThemeColor);
                else {
                    // Theme colors are cleared through AppInfoManager resets, while the text
                    // colors below are cleared by writing an empty hex string through CommonUtils.
                    AppInfoManager.getInstance().resetThemeColor();
                    updateThemeColorView("");
                }
            }
        });

        m_BtnDarkThemeColor.setOnClickListener(v -> showColorPicker(UIUtils.getDarkThemeColor(), v));
        m_ToggleBtnDarkThemeColor.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                if (isChecked)
                    showColorPicker(getResources().getColor(R.color.system_blue), m_ToggleBtnDarkThemeColor);
                else {
                    AppInfoManager.getInstance().resetDarkThemeColor();
                    updateDarkThemeColorView("");
                }
            }
        });

        m_BtnCustomPriceColor.setOnClickListener(v -> showColorPicker(UIUtils.getPriceTextColor(), v));
        m_ToggleBtnCustomPriceColor.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                if (isChecked) {
                    // The starting color follows the current mode, so in dark mode the picker
                    // opens on the dark primary text color and otherwise on the light one.
                    int color = CommonUtils.isDarkModeEnabled() ? android.R.color.primary_text_dark : android.R.color.primary_text_light;
                    showColorPicker(getResources().getColor(color), m_ToggleBtnCustomPriceColor);
                }
                else {
                    CommonUtils.setPriceTextColor("");
                    updateCustomPriceColorView("");
                }
            }
        });

        m_BtnCustomDiscountColor.setOnClickListener(v -> showColorPicker(UIUtils.getDiscountTextColor(), v));
        m_ToggleBtnCustomDiscountColor.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                // The discount picker always starts from pure red, whatever color the discount
                // text currently uses.
                if (isChecked)
                    showColorPicker(Color.RED, m_ToggleBtnCustomDiscountColor);
                else {
                    CommonUtils.setDiscountTextColor("");
                    updateCustomDiscountColorView("");
                }
            }
        });

        m_BtnCustomItemNameColor.setOnClickListener(v -> showColorPicker(UIUtils.getItemNameTextColor(), v));
        m_ToggleBtnCustomItemNameColor.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                // Item name, item description, menu name and both badge rows start the picker from
                // the color now in use rather than a fixed default.
                if (isChecked)
                    showColorPicker(UIUtils.getItemNameTextColor(), m_ToggleBtnCustomItemNameColor);
                else {
                    CommonUtils.setItemNameTextColor("");
                    updateCustomItemNameColorView("");
                }
            }
        });

        m_BtnCustomItemDescColor.setOnClickListener(v -> showColorPicker(UIUtils.getItemDescTextColor(), v));
        m_ToggleBtnCustomItemDescColor.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                if (isChecked)
                    showColorPicker(UIUtils.getItemDescTextColor(), m_ToggleBtnCustomItemDescColor);
                else {
                    CommonUtils.setItemDescTextColor("");
                    updateCustomItemDescColorView("");
                }
            }
        });

        m_BtnCustomMenuNameColor.setOnClickListener(v -> showColorPicker(UIUtils.getMenuNameTextColor(), v));
        m_ToggleBtnCustomMenuNameColor.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                if (isChecked)
                    showColorPicker(UIUtils.getMenuNameTextColor(), m_ToggleBtnCustomMenuNameColor);
                else {
                    CommonUtils.setMenuNameTextColor("");
                    updateCustomMenuNameColorView("");
                }
            }
        });

        m_BtnBadgeFontColor.setOnClickListener(v -> showColorPicker(UIUtils.getBadgeTextColor(), v));
        m_ToggleBtnBadgeFontColor.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                if (isChecked)
                    showColorPicker(UIUtils.getBadgeTextColor(), m_ToggleBtnBadgeFontColor);
                else {
                    // Badge colors, like the theme colors, are cleared through AppInfoManager, and
                    // the row is redrawn with an empty string so the swatch hides and the toggle
                    // unchecks.
                    AppInfoManager.getInstance().resetBadgeTextColor();
                    updateBadgeFontColorView("");
                }
            }
        });

        m_BtnBadgeBGColor.setOnClickListener(v -> showColorPicker(UIUtils.getBadgeBGColor(), v));
        m_ToggleBtnBadgeBGColor.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                if (isChecked)
                    showColorPicker(UIUtils.getBadgeBGColor(), m_ToggleBtnBadgeBGColor);
                else {
                    AppInfoManager.getInstance().resetBadgeBGColor();
                    updateBadgeBGColorView("");
                }
            }
        });

        // Loads the stored values into all nine rows; an empty or null value leaves the row off.
        // The setChecked calls this makes reach the toggle listeners but stop at the isPressed
        // check.
        updateThemeColorView(CommonUtils.getThemeColor());
        updateDarkThemeColorView(CommonUtils.getDarkThemeColor());
        updateCustomPriceColorView(CommonUtils.getPriceTextColor());
        updateCustomDiscountColorView(CommonUtils.getDiscountTextColor());
        updateCustomItemNameColorView(CommonUtils.getItemNameTextColor());
        updateCustomItemDescColorView(CommonUtils.getItemDescTextColor());
        updateCustomMenuNameColorView(CommonUtils.getMenuNameTextColor());
        updateBadgeFontColorView(CommonUtils.getBadgeTextColor());
        updateBadgeBGColorView(CommonUtils.getBadgeBGColor());

        // Applies the extra sizing to the navigation bar and the scroll view with the values 6 and
        // 12, only for the first view this fragment instance builds.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
        }
        m_IsViewInitialized = true;
    }

    /**
     * Redraws one row from a stored hex string. A non-empty value shows the swatch, checks the
     * toggle and fills the swatch with that color; null or empty hides the swatch and unchecks the
     * toggle, so the row's visible state always mirrors the value passed in.
     */
    private void updateCustomColorView(String color,
                                       Button buttonColor, ToggleButton toggleButtonColor) {
        if (color != null && !color.isEmpty()) {
            buttonColor.setVisibility(View.VISIBLE);
            toggleButtonColor.setChecked(true);
            // The swatch background is recolored in place, so the layout must give each swatch
            // button a GradientDrawable background or this cast throws.
            GradientDrawable drawable = (GradientDrawable) buttonColor.getBackground();
            drawable.setColor(UIUtils.colorFromHexString(color));
        } else {
            buttonColor.setVisibility(View.GONE);
            toggleButtonColor.setChecked(false);
        }
    }

    /**
     * Each of these wrappers binds one setting to its button and toggle pair, so callers pass only
     * the hex string.
     */
    private void updateThemeColorView(String color) {
        updateCustomColorView(color, m_BtnThemeColor, m_ToggleBtnThemeColor);
    }
    private void updateDarkThemeColorView(String color) {
        updateCustomColorView(color, m_BtnDarkThemeColor, m_ToggleBtnDarkThemeColor);
    }
    private void updateCustomPriceColorView(String color) {
        updateCustomColorView(color, m_BtnCustomPriceColor, m_ToggleBtnCustomPriceColor);
    }
    private void updateCustomDiscountColorView(String color) {
        updateCustomColorView(color, m_BtnCustomDiscountColor, m_ToggleBtnCustomDiscountColor);
    }
    private void updateCustomItemNameColorView(String color) {
        updateCustomColorView(color, m_BtnCustomItemNameColor, m_ToggleBtnCustomItemNameColor);
    }
    private void updateCustomItemDescColorView(String color) {
        updateCustomColorView(color, m_BtnCustomItemDescColor, m_ToggleBtnCustomItemDescColor);
    }
    private void updateCustomMenuNameColorView(String color) {
        updateCustomColorView(color, m_BtnCustomMenuNameColor, m_ToggleBtnCustomMenuNameColor);
    }
    private void updateBadgeFontColorView(String color) {
        updateCustomColorView(color, m_BtnBadgeFontColor, m_ToggleBtnBadgeFontColor);
    }
    private void updateBadgeBGColorView(String color) {
        updateCustomColorView(color, m_BtnBadgeBGColor, m_ToggleBtnBadgeBGColor);
    }

    /**
     * Opens the picker for the setting that owns the given view. The view may be the toggle or the
     * swatch button, and both handlers below test it by reference against the fields to choose
     * which setting to change. For example, a press that turns the price toggle on in light mode
     * opens here with the light text color; confirming stores the chosen hex string and shows the
     * swatch, while the negative button clears the price color and turns the row off.
     */
    private void showColorPicker(int initialColor, View view) {
        Dialog pickerDialog = ColorPickerDialogBuilder
                .with(getActivity(), androidx.appcompat.R.style.Theme_AppCompat_Dialog_MinWidth)
                .setTitle("")
                .initialColor(initialColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .showAlphaSlider(false)
                .showColorEdit(true)
                .setPositiveButton(getString(R.string.confirm), (dialog, selectedColor, allColors) -> {
                    // The picked int is turned into a hex string once, because the rows always
                    // redraw from hex while some stores take the int and others take the string.
                    String hexString = UIUtils.hexStringFormColor(selectedColor);
                    // Matching either the toggle or the swatch means confirming works the same
                    // whether the picker was opened by turning the row on or by tapping its
                    // existing swatch.
                    if (view == m_ToggleBtnThemeColor || view == m_BtnThemeColor) {
                        AppInfoManager.getInstance().setThemeColor(selectedColor);
                        updateThemeColorView(hexString);
                    }
                    else if (view == m_ToggleBtnDarkThemeColor || view == m_BtnDarkThemeColor) {
                        AppInfoManager.getInstance().setDarkThemeColor(selectedColor);
                        updateDarkThemeColorView(hexString);
                    }
                    else if (view == m_ToggleBtnCustomPriceColor || view == m_BtnCustomPriceColor) {
                        CommonUtils.setPriceTextColor(hexString);
                        updateCustomPriceColorView(hexString);
                    }
                    else if (view == m_ToggleBtnCustomDiscountColor || view == m_BtnCustomDiscountColor) {
                        CommonUtils.setDiscountTextColor(hexString);
                        updateCustomDiscountColorView(hexString);
                    }
                    else if (view == m_ToggleBtnCustomItemNameColor || view == m_BtnCustomItemNameColor) {
                        CommonUtils.setItemNameTextColor(hexString);
                        updateCustomItemNameColorView(hexString);
                    }
                    else if (view == m_ToggleBtnCustomItemDescColor || view == m_BtnCustomItemDescColor) {
                        CommonUtils.setItemDescTextColor(hexString);
                        updateCustomItemDescColorView(hexString);
                    }
                    else if (view == m_ToggleBtnCustomMenuNameColor || view == m_BtnCustomMenuNameColor) {
                        CommonUtils.setMenuNameTextColor(hexString);
                        updateCustomMenuNameColorView(hexString);
                    }
                    else if (view == m_ToggleBtnBadgeFontColor || view == m_BtnBadgeFontColor) {
                        // Badge colors and theme colors are stored as ints through AppInfoManager;
                        // the row still redraws from the hex form.
                        AppInfoManager.getInstance().setBadgeTextColor(selectedColor);
                        updateBadgeFontColorView(hexString);
                    }
                    else if (view == m_ToggleBtnBadgeBGColor || view == m_BtnBadgeBGColor) {
                        AppInfoManager.getInstance().setBadgeBGColor(selectedColor);
                        updateBadgeBGColorView(hexString);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                    // Only toggle-opened pickers are handled here: the toggle was just turned on
                    // and nothing was stored, so the setting is cleared and the row turned off. A
                    // picker opened from a swatch matches no branch, which keeps the existing
                    // color.
                    if (view == m_ToggleBtnThemeColor) {
                        AppInfoManager.getInstance().resetThemeColor();
                        updateThemeColorView("");
                    }
                    else if (view == m_ToggleBtnDarkThemeColor) {
                        AppInfoManager.getInstance().resetDarkThemeColor();
                        updateDarkThemeColorView("");
                    }
                    else if (view == m_ToggleBtnCustomPriceColor) {
                        CommonUtils.setPriceTextColor("");
                        updateCustomPriceColorView("");
                    }
                    else if (view == m_ToggleBtnCustomDiscountColor) {
                        CommonUtils.setDiscountTextColor("");
                        updateCustomDiscountColorView("");
                    }
                    else if (view == m_ToggleBtnCustomItemNameColor) {
                        CommonUtils.setItemNameTextColor("");
                        updateCustomItemNameColorView("");
                    }
                    else if (view == m_ToggleBtnCustomItemDescColor) {
                        CommonUtils.setItemDescTextColor("");
                        updateCustomItemDescColorView("");
                    }
                    else if (view == m_ToggleBtnCustomMenuNameColor) {
                        CommonUtils.setMenuNameTextColor("");
                        updateCustomMenuNameColorView("");
                    }
                    else if (view == m_ToggleBtnBadgeFontColor) {
                        AppInfoManager.getInstance().resetBadgeTextColor();
                        updateBadgeFontColorView("");
                    }
                    else if (view == m_ToggleBtnBadgeBGColor) {
                        AppInfoManager.getInstance().resetBadgeBGColor();
                        updateBadgeBGColorView("");
                    }
                })
                .build();
        // Back or an outside tap stores nothing, so a toggle that opened the picker goes off again.
        pickerDialog.setOnCancelListener(dialog -> {
            // This setChecked fires the toggle listener, but isPressed is false there, so no
            // stored value is reset; a swatch-opened picker leaves its checked toggle untouched.
            if (view instanceof ToggleButton) ((ToggleButton) view).setChecked(false);
        });
        // The dialog is built per call, so each opening captures the view passed in and the
        // initial color chosen by the caller.
        pickerDialog.show();
    }
}
