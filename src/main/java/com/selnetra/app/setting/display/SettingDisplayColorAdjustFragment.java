/*
 * Lets the user override six display colours: the light theme colour, the dark theme colour, and
 * the price, discount, item-name and menu-name text colours. Each colour has a toggle and a swatch
 * button. The stored value is a hex string kept through CommonUtils, and an empty string means
 * "not customised". initView attaches all listeners, then syncs every toggle and swatch from the
 * stored strings. showColorPicker opens one shared dialog and uses the view that opened it to
 * decide which setting to write and redraw.
 */
package com.selnetra.app.setting.display;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selnetra.JDDD.R;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

public class SettingDisplayColorAdjustFragment extends Fragment {
    /**
     * Passing the layout id to the Fragment constructor lets Fragment inflate the view itself, so
     * no onCreateView override is needed.
     */
    public SettingDisplayColorAdjustFragment() {
        super(R.layout.fragment_setting_display_color_adjust);
    }
    /**
     * Swatch buttons are visible only while their colour is customised. Their background must be a
     * GradientDrawable, because updateCustomColorView casts it to one to repaint it.
     */
    Button m_BtnThemeColor;
    Button m_BtnDarkThemeColor;
    Button m_BtnCustomPriceColor;
    Button m_BtnCustomDiscountColor;
    Button m_BtnCustomItemNameColor;
    Button m_BtnCustomMenuNameColor;

    /**
     * Each toggle's checked state mirrors whether its stored hex string is non-empty.
     */
    ToggleButton m_ToggleBtnThemeColor;
    ToggleButton m_ToggleBtnDarkThemeColor;
    ToggleButton m_ToggleBtnCustomPriceColor;
    ToggleButton m_ToggleBtnCustomDiscountColor;
    ToggleButton m_ToggleBtnCustomItemNameColor;
    ToggleButton m_ToggleBtnCustomMenuNameColor;

    /**
     * The views exist only after inflation, so every lookup and listener setup happens here rather
     * than in the constructor.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        ScrollView scrollView = view.findViewById(R.id.sv_setting);
        //滑动回弹
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        //返回顶部
        ((TextView)view.findViewById(R.id.tv_setting_title)).setOnClickListener(v -> scrollView.smoothScrollTo(0,0));


        m_BtnThemeColor = view.findViewById(R.id.btn_display_color_theme);
        m_BtnDarkThemeColor = view.findViewById(R.id.btn_display_color_dark_theme);
        m_BtnCustomPriceColor = view.findViewById(R.id.btn_custom_color_price);
        m_BtnCustomDiscountColor = view.findViewById(R.id.btn_custom_color_discount);
        m_BtnCustomItemNameColor = view.findViewById(R.id.btn_custom_color_item_name);
        m_BtnCustomMenuNameColor = view.findViewById(R.id.btn_custom_color_menu_name);

        m_ToggleBtnThemeColor = view.findViewById(R.id.tBtn_display_color_theme);
        m_ToggleBtnDarkThemeColor = view.findViewById(R.id.tBtn_display_color_dark_theme);
        m_ToggleBtnCustomPriceColor = view.findViewById(R.id.tBtn_custom_color_price);
        m_ToggleBtnCustomDiscountColor = view.findViewById(R.id.tBtn_custom_color_discount);
        m_ToggleBtnCustomItemNameColor = view.findViewById(R.id.tBtn_custom_color_item_name);
        m_ToggleBtnCustomMenuNameColor = view.findViewById(R.id.tBtn_custom_color_menu_name);

        // All swatches start hidden; the update calls at the end of initView reveal only those
        // that have a stored colour.
        m_BtnThemeColor.setVisibility(View.INVISIBLE);
        m_BtnDarkThemeColor.setVisibility(View.INVISIBLE);
        m_BtnCustomPriceColor.setVisibility(View.INVISIBLE);
        m_BtnCustomDiscountColor.setVisibility(View.INVISIBLE);
        m_BtnCustomItemNameColor.setVisibility(View.INVISIBLE);
        m_BtnCustomMenuNameColor.setVisibility(View.INVISIBLE);


        // Tapping a visible swatch reopens the picker at the colour currently in effect. Pressing
        // the picker's negative button from a swatch leaves the stored colour alone, because that
        // branch matches toggles only.
        m_BtnThemeColor.setOnClickListener(v-> { showColorPicker(UIUtils.getLightThemeColor(), v);
        });
        m_ToggleBtnThemeColor.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // updateCustomColorView calls setChecked, which also fires this listener. Without the
            // isPressed check, syncing state at startup or after a confirm would open pickers or
            // clear settings.
            if (buttonView.isPressed()){
                if (isChecked){
                    // Switching on does not store anything yet; the colour is written only when
                    // the picker is confirmed.
                    showColorPicker(getResources().getColor(R.color.system_blue), m_ToggleBtnThemeColor);
                } else {
                    // An empty string is the "off" marker: updateCustomColorView hides the swatch
                    // and unchecks the toggle for it.
                    CommonUtils.setThemeColor("");
                    updateThemeColorView("");
                }
            }
        });

        m_BtnDarkThemeColor.setOnClickListener(v->{ showColorPicker(UIUtils.getDarkThemeColor(), v);
        });
        m_ToggleBtnDarkThemeColor.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()){
                if (isChecked){
                    showColorPicker(getResources().getColor(R.color.system_blue), m_ToggleBtnDarkThemeColor);
                } else {
                    CommonUtils.setDarkThemeColor("");
                    updateDarkThemeColorView("");
                }
            }
        });

        m_BtnCustomPriceColor.setOnClickListener(v-> { showColorPicker(UIUtils.getPriceTextColor(), v);
        });
        m_ToggleBtnCustomPriceColor.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()){
                if (isChecked){
                    // The price picker starts from the platform's primary text colour, choosing
                    // the dark or light variant to match whether dark mode is on.
                    int color =    (CommonUtils.isDarkModeEnabled() ? android.R.color.primary_text_dark : android.R.color.primary_text_light);
                    showColorPicker(getResources().getColor(color), m_ToggleBtnCustomPriceColor);
                } else {
                    CommonUtils.setPriceTextColor("");
                    updateCustomPriceColorView("");
                }
            }
        });

        m_BtnCustomDiscountColor.setOnClickListener(v->{ showColorPicker(UIUtils.getDiscountTextColor(), v);
        });
        m_ToggleBtnCustomDiscountColor.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()){
                if (isChecked){
                    // Unlike the other settings, the discount picker always starts from pure red.
                    showColorPicker(Color.RED, m_ToggleBtnCustomDiscountColor);
                } else {
                    CommonUtils.setDiscountTextColor("");
                    updateCustomDiscountColorView("");
                }
            }
        });


        m_BtnCustomItemNameColor.setOnClickListener(v-> { showColorPicker(UIUtils.getItemNameTextColor(), v);});
        m_ToggleBtnCustomItemNameColor.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()){
                if (isChecked){
                    // The item-name and menu-name pickers start from the colour UIUtils currently
                    // reports rather than a fixed default.
                    showColorPicker(UIUtils.getItemNameTextColor(), m_ToggleBtnCustomItemNameColor);
                } else {
                    CommonUtils.setItemNameTextColor("");
                    updateCustomItemNameColorView("");
                }
            }
        });

        m_BtnCustomMenuNameColor.setOnClickListener(v-> { showColorPicker(UIUtils.getMenuNameTextColor(), v);});
        m_ToggleBtnCustomMenuNameColor.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()){
                if (isChecked){
                    showColorPicker(UIUtils.getMenuNameTextColor(), m_ToggleBtnCustomMenuNameColor);
                } else {
                    CommonUtils.setMenuNameTextColor("");
                    updateCustomMenuNameColorView("");
                }
            }
        });

        // These syncs run after the listeners are attached; the isPressed guards keep the
        // listeners from acting on these programmatic setChecked calls.
        updateThemeColorView(CommonUtils.getThemeColor());
        updateDarkThemeColorView(CommonUtils.getDarkThemeColor());
        updateCustomPriceColorView(CommonUtils.getPriceTextColor());
        updateCustomDiscountColorView(CommonUtils.getDiscountTextColor());
        updateCustomItemNameColorView(CommonUtils.getItemNameTextColor());
        updateCustomMenuNameColorView(CommonUtils.getMenuNameTextColor());

        UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);

        UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting),12);

    }
    /**
     * Null and empty are treated alike as "not customised". Otherwise the swatch is shown, the
     * toggle is checked, and the swatch background is repainted in place with the colour parsed
     * from the hex string.
     */
    private void updateCustomColorView(String color, Button button, ToggleButton toggleButton){
        if (color == null || color.isEmpty()){
            button.setVisibility(View.INVISIBLE);
            toggleButton.setChecked(false);
        } else {
            button.setVisibility(View.VISIBLE);
            toggleButton.setChecked(true);
            GradientDrawable gdt =  (GradientDrawable)button.getBackground();
            gdt.setColor(UIUtils.colorFromHexString(color));
        }
    };
    /**
     * Each wrapper binds one setting's swatch and toggle pair to updateCustomColorView.
     */
    private void updateThemeColorView(String color){
        updateCustomColorView(color,m_BtnThemeColor, m_ToggleBtnThemeColor);
    }

    private void updateDarkThemeColorView(String color){
        updateCustomColorView(color,m_BtnDarkThemeColor, m_ToggleBtnDarkThemeColor);
    }

    private void updateCustomPriceColorView(String color){
        updateCustomColorView(color,m_BtnCustomPriceColor, m_ToggleBtnCustomPriceColor);
    }

    private void updateCustomDiscountColorView(String color){
        updateCustomColorView(color,m_BtnCustomDiscountColor, m_ToggleBtnCustomDiscountColor);
    }

    private void updateCustomItemNameColorView(String color){
        updateCustomColorView(color,m_BtnCustomItemNameColor, m_ToggleBtnCustomItemNameColor);
    }

    private void updateCustomMenuNameColorView(String color){
        updateCustomColorView(color,m_BtnCustomMenuNameColor, m_ToggleBtnCustomMenuNameColor);
    }

    /**
     * v identifies the setting, whether it is the toggle or the swatch of that setting. The picker
     * has no alpha slider, so only opaque choices are offered, and showColorEdit adds a field for
     * typing a colour.
     */
    private void showColorPicker(@ColorInt int initColor, View v){
        Dialog pickerDialog = ColorPickerDialogBuilder
                .with(getActivity(), R.style.Theme_AppCompat_Dialog_MinWidth)
                .setTitle("")
                .initialColor(initColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .showAlphaSlider(false)
                .showColorEdit(true)
                .setPositiveButton(getString(R.string.confirm), (dialog, selectedColor, allColors) -> {
                    // The chosen int colour is converted to the same hex string form that
                    // CommonUtils stores and updateCustomColorView parses back.
                    String hexColor = UIUtils.hexStringFormColor(selectedColor);
                    if (v== m_ToggleBtnThemeColor || v== m_BtnThemeColor){
                        CommonUtils.setThemeColor(hexColor);
                        updateThemeColorView(hexColor);
                    } else if (v== m_ToggleBtnDarkThemeColor|| v== m_BtnDarkThemeColor){
                        CommonUtils.setDarkThemeColor(hexColor);
                        updateDarkThemeColorView(hexColor);
                    } else if (v== m_ToggleBtnCustomPriceColor || v== m_BtnCustomPriceColor){
                        CommonUtils.setPriceTextColor(hexColor);
                        updateCustomPriceColorView(hexColor);
                    }  else if (v== m_ToggleBtnCustomDiscountColor || v== m_BtnCustomDiscountColor){
                        CommonUtils.setDiscountTextColor(hexColor);
                        updateCustomDiscountColorView(hexColor);
                    }  else if (v==m_ToggleBtnCustomItemNameColor || v== m_BtnCustomItemNameColor){
                        CommonUtils.setItemNameTextColor(hexColor);
                        updateCustomItemNameColorView(hexColor);
                    } else if (v== m_ToggleBtnCustomMenuNameColor || v== m_BtnCustomMenuNameColor) {
                        CommonUtils.setMenuNameTextColor(hexColor);
                        updateCustomMenuNameColorView(hexColor);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                    // The negative button clears the setting only when a toggle opened the picker:
                    // the toggle was flipped on before any colour was confirmed, so it returns to
                    // off. A swatch-opened picker keeps its existing colour.
                    if (v== m_ToggleBtnThemeColor){
                        CommonUtils.setThemeColor("");
                        updateThemeColorView("");
                    } else if (v== m_ToggleBtnDarkThemeColor){
                        CommonUtils.setDarkThemeColor("");
                        updateDarkThemeColorView("");
                    } else if (v== m_ToggleBtnCustomPriceColor ){
                        CommonUtils.setPriceTextColor("");
                        updateCustomPriceColorView("");
                    }  else if (v== m_ToggleBtnCustomDiscountColor){
                        CommonUtils.setDiscountTextColor("");
                        updateCustomDiscountColorView("");
                    }  else if (v==m_ToggleBtnCustomItemNameColor){
                        CommonUtils.setItemNameTextColor("");
                        updateCustomItemNameColorView("");
                    } else if (v== m_ToggleBtnCustomMenuNameColor) {
                        CommonUtils.setMenuNameTextColor("");
                        updateCustomMenuNameColorView("");
                    }

                }).build();
        // Dismissing without a button (back press or touching outside) only unchecks a toggle that
        // opened the picker. The stored value is untouched, so a colour that was already saved
        // remains in the settings until the next sync.
        pickerDialog.setOnCancelListener(dialog -> {
            if (v instanceof ToggleButton) ((ToggleButton) v).setChecked(false);
        });
        pickerDialog.show();
    };


}
