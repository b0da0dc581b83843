/*
 * Builds the category display settings page, where each control reads its current value from
 * CommonUtils when the view is created and writes changes back through it. It covers eight display
 * modes in a radio group, items per row chosen from 3 to 6 in a dialog, and toggles for centering
 * the last row, button text and the logo. A custom text color is stored as the string
 * UIUtils.hexStringFormColor makes, and a null or empty value means none. The toggle and a color
 * swatch button mirror it through updateCustomColorView, and showColorPicker is the only place a
 * non-empty color is stored.
 */
package com.selnetra.feature.setting.ui.display;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.ui.dialog.SingleSelectDialog;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.ArrayList;

public class SettingDisplayCategoryFragment extends Fragment {

    /**
     * Swatch that shows the stored text color and reopens the picker when tapped; it is hidden
     * while no custom color is set.
     */
    Button          m_BtnCustomColor;
    /**
     * Mirrors whether a custom color is stored; updateCustomColorView also sets it from code.
     */
    ToggleButton    m_ToggleBtnCustomColor;
    private boolean             m_IsViewInitialized  = false;

    public SettingDisplayCategoryFragment() {
        super(R.layout.fragment_setting_display_category);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        OverScrollDecoratorHelper.setUpOverScroll((ScrollView)view.findViewById(R.id.sv_setting));

        RadioGroup rdoGrp = view.findViewById(R.id.rdoGrp_category_mode);
        // Uses check() before any listener is attached, so restoring the saved mode writes nothing
        // back. A mode matching none of the eight cases leaves the group as the layout set it.
        switch (CommonUtils.getCategoryDisplayMode()) {
            case ConstantsValue.CATEGORY_DISPLAY_MODE_CENTER_LIGHT:
                rdoGrp.check(R.id.rdoBtn_category_mode_1);
                break;
            case ConstantsValue.CATEGORY_DISPLAY_MODE_BOTTOM_LIGHT:
                rdoGrp.check(R.id.rdoBtn_category_mode_2);
                break;
            case ConstantsValue.CATEGORY_DISPLAY_MODE_BOTTOM_DARK:
                rdoGrp.check(R.id.rdoBtn_category_mode_3);
                break;
            case ConstantsValue.CATEGORY_DISPLAY_MODE_INVISIBLE:
                rdoGrp.check(R.id.rdoBtn_category_mode_4);
                break;
            case ConstantsValue.CATEGORY_DISPLAY_MODE_CIRCLE_WHITE:
                rdoGrp.check(R.id.rdoBtn_category_mode_5);
                break;
            case ConstantsValue.CATEGORY_DISPLAY_MODE_CIRCLE_BLACK:
                rdoGrp.check(R.id.rdoBtn_category_mode_6);
                break;
            case ConstantsValue.CATEGORY_DISPLAY_MODE_CIRCLE_GREY:
                rdoGrp.check(R.id.rdoBtn_category_mode_7);
                break;
            case ConstantsValue.CATEGORY_DISPLAY_MODE_ROUNDED_WHITE:
                rdoGrp.check(R.id.rdoBtn_category_mode_8);
                break;
        }
        // Each of the eight button ids maps to its mode constant. Any other id, such as -1 when
        // the group is cleared, stores nothing.
        rdoGrp.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rdoBtn_category_mode_1) {
                CommonUtils.setCategoryDisplayMode(ConstantsValue.CATEGORY_DISPLAY_MODE_CENTER_LIGHT);
            }
            else if (checkedId == R.id.rdoBtn_category_mode_2) {
                CommonUtils.setCategoryDisplayMode(ConstantsValue.CATEGORY_DISPLAY_MODE_BOTTOM_LIGHT);
            }
            else if (checkedId == R.id.rdoBtn_category_mode_3) {
                CommonUtils.setCategoryDisplayMode(ConstantsValue.CATEGORY_DISPLAY_MODE_BOTTOM_DARK);
            }
            else if (checkedId == R.id.rdoBtn_category_mode_4) {
                CommonUtils.setCategoryDisplayMode(ConstantsValue.CATEGORY_DISPLAY_MODE_INVISIBLE);
            }
            else if (checkedId == R.id.rdoBtn_category_mode_5) {
                CommonUtils.setCategoryDisplayMode(ConstantsValue.CATEGORY_DISPLAY_MODE_CIRCLE_WHITE);
            }
            else if (checkedId == R.id.rdoBtn_category_mode_6) {
                CommonUtils.setCategoryDisplayMode(ConstantsValue.CATEGORY_DISPLAY_MODE_CIRCLE_BLACK);
            }
            else if (checkedId == R.id.rdoBtn_category_mode_7) {
                CommonUtils.setCategoryDisplayMode(ConstantsValue.CATEGORY_DISPLAY_MODE_CIRCLE_GREY);
            }
            else if (checkedId == R.id.rdoBtn_category_mode_8) {
                CommonUtils.setCategoryDisplayMode(ConstantsValue.CATEGORY_DISPLAY_MODE_ROUNDED_WHITE);
            }
        });

        TextView tvNumItemsPerRow = view.findViewById(R.id.tv_num_items_per_row);
        tvNumItemsPerRow.setText(String.valueOf(CommonUtils.getCategoryNumItemsPerRow()));
        view.findViewById(R.id.btn_num_items_per_row).setOnClickListener(v -> {
            ArrayList<SingleSelectDialog.ListRowData> list = new ArrayList<>();
            // Offers exactly four rows, 3 to 6. Each row gets the number as its text and as its
            // second constructor argument, and the completion handler stores and shows the
            // selected row's m_Id.
            for (int i = 3; i <= 6; i++) {
                list.add(new SingleSelectDialog.ListRowData(String.valueOf(i), i));
            }
            // Rebuilt on every tap, with the stored count passed as the second argument.
            SingleSelectDialog singleSelectDialog = new SingleSelectDialog(getActivity(),
                CommonUtils.getCategoryNumItemsPerRow(), list);
            singleSelectDialog.setCompleteListener(v1 -> {
                int value = singleSelectDialog.getSelectedRowData().m_Id;
                CommonUtils.setCategoryNumItemsPerRow(value);
                tvNumItemsPerRow.setText(String.valueOf(value));
            });
            singleSelectDialog.show();
        });

        ToggleButton tBtnCenterLastRow = view.findViewById(R.id.tBtn_center_last_row);
        tBtnCenterLastRow.setChecked(CommonUtils.isCategoryViewCenterLastRow());
        tBtnCenterLastRow.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed is true only during a user's touch, so a setChecked made from code does
            // not save anything.
            if (buttonView.isPressed()) {
                CommonUtils.setCategoryViewCenterLastRow(isChecked);
            }
        });

        m_BtnCustomColor = view.findViewById(R.id.btn_custom_color);
        m_ToggleBtnCustomColor = view.findViewById(R.id.tBtn_custom_color);

        // Platform text color used as the picker's start when the toggle is switched on, and
        // passed to colorFromHexString as the second argument when the swatch is tapped.
        int defaultColor = getResources().getColor(android.R.color.primary_text_dark);
        m_BtnCustomColor.setVisibility(View.INVISIBLE);
        m_BtnCustomColor.setOnClickListener(v -> {
            String color = CommonUtils.getCategoryTextColor();
            int hexColor = UIUtils.colorFromHexString(color, defaultColor);
            showColorPicker(hexColor);
        });
        // Switching on only opens the picker; nothing is stored until a color is confirmed, and
        // cancelling turns the toggle back off if no color is stored. Switching off stores an
        // empty string, which clears the custom color.
        m_ToggleBtnCustomColor.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                if (isChecked) {
                    showColorPicker(defaultColor);
                }
                else {
                    CommonUtils.setCategoryTextColor("");
                    updateCustomColorView("");
                }
            }
        });
        // Runs after the listeners are attached; the setChecked it may call fails the isPressed
        // check, so no picker opens and nothing is saved.
        updateCustomColorView(CommonUtils.getCategoryTextColor());

        ToggleButton tBtnButtonText = view.findViewById(R.id.tBtn_display_button_text);
        tBtnButtonText.setChecked(CommonUtils.isButtonTextDisplayed());
        tBtnButtonText.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setButtonTextDisplayed(isChecked);
            }
        });

        ToggleButton tBtnLogo = view.findViewById(R.id.tBtn_display_logo);
        tBtnLogo.setChecked(CommonUtils.isLogoDisplayed());
        tBtnLogo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setLogoDisplayed(isChecked);
            }
        });

        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
        }
        m_IsViewInitialized = true;
    }

    /**
     * The parameter is only the wheel's starting color; the stored value changes only when the
     * positive button is pressed.
     */
    private void showColorPicker(int defaultColor) {
        Dialog pickerDialog = ColorPickerDialogBuilder
            .with(getActivity(), androidx.appcompat.R.style.Theme_AppCompat_Dialog_MinWidth)
            .setTitle("")
            .initialColor(defaultColor)
            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
            .density(12)
            .showAlphaSlider(false)
            .showColorEdit(true)
            .setPositiveButton(getString(R.string.confirm), (dialogInterface, i, allColors) -> {
                // Turns the picked int color into the stored string form, then refreshes the
                // swatch and toggle from that same string.
                String color = UIUtils.hexStringFormColor(i);
                CommonUtils.setCategoryTextColor(color);
                updateCustomColorView(color);
            })
            .setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
                // Cancelling keeps the stored color and puts the view back in step with it.
                updateCustomColorView(CommonUtils.getCategoryTextColor());
            })
            .build();
        // Back or an outside tap cancels the same way.
        pickerDialog.setOnCancelListener(dialogInterface -> updateCustomColorView(CommonUtils.getCategoryTextColor()));
        pickerDialog.show();
    }

    private void updateCustomColorView(String color) {
        if ((color != null) && (!color.isEmpty())) {
            m_BtnCustomColor.setVisibility(View.VISIBLE);
            m_ToggleBtnCustomColor.setChecked(true);
            // The cast requires the swatch background to be a GradientDrawable, otherwise a
            // ClassCastException is thrown; its fill is then set from the parsed string.
            GradientDrawable gradientDrawable = (GradientDrawable) m_BtnCustomColor.getBackground();
            gradientDrawable.setColor(UIUtils.colorFromHexString(color));
        }
        else {
            m_BtnCustomColor.setVisibility(View.INVISIBLE);
            m_ToggleBtnCustomColor.setChecked(false);
        }
    }
}
