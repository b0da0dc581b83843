/*
 * Builds the menu list display settings screen, reading each control's starting state from
 * CommonUtils and writing user changes back through the matching setter. It covers the menu
 * display mode, two links to other settings activities, a picker for the maximum items per row
 * from 1 to 10, a group of toggles and the category list mode. The two radio groups map buttons to
 * stored numbers that do not follow the on-screen button order. Each group has a switch that
 * restores the saved state and a listener that saves changes, and the two must be kept in step.
 */
package com.selnetra.app.setting.display;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selnetra.JDDD.R;
import com.selnetra.app.common.dialog.SingleSelectDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;

/**
 * Holds no fields; all state lives behind the CommonUtils getters and setters used in initView.
 */
public class SettingDisplayItemListFragment extends Fragment {

    /**
     * Passing the layout to the Fragment constructor makes the framework inflate it before
     * onViewCreated runs.
     */
    public SettingDisplayItemListFragment() {
        super(R.layout.fragment_setting_display_item_list);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        ScrollView scrollView = view.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        // Scrolls to top
        TextView tvTitle = view.findViewById(R.id.tv_setting_title);
        tvTitle.setOnClickListener(v -> scrollView.smoothScrollTo(0, 0));

        RadioGroup rdoGrp_Menu_Display = view.findViewById(R.id.rdoGrp_menu_display_mode);
        // The stored numbers follow no button order: default is 0, list 1, denser 2, denser1 3,
        // concise 4 and denser2 5. A stored 5, for example, checks the denser2 button.
        switch (CommonUtils.getMenuDisplayMode()) {
            case 0:
                rdoGrp_Menu_Display.check(R.id.rdoBtn_menu_display_mode_default);
                break;
            case 2:
                rdoGrp_Menu_Display.check(R.id.rdoBtn_menu_display_mode_denser);
                break;
            case 3:
                rdoGrp_Menu_Display.check(R.id.rdoBtn_menu_display_mode_denser1);
                break;
            case 5:
                rdoGrp_Menu_Display.check(R.id.rdoBtn_menu_display_mode_denser2);
                break;
            case 1:
                rdoGrp_Menu_Display.check(R.id.rdoBtn_menu_display_mode_list);
                break;
            case 4:
                rdoGrp_Menu_Display.check(R.id.rdoBtn_menu_display_mode_concise);
                break;
        }
        // Mirrors the switch above in reverse, so a mapping change must be made in both places.
        // Attaching the listener after the initial check keeps that restore from being written
        // back.
        rdoGrp_Menu_Display.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id == R.id.rdoBtn_menu_display_mode_default) {
                CommonUtils.setMenuDisplayMode(0);
            } else if (id == R.id.rdoBtn_menu_display_mode_denser) {
                CommonUtils.setMenuDisplayMode(2);
            } else if (id == R.id.rdoBtn_menu_display_mode_denser1) {
                CommonUtils.setMenuDisplayMode(3);
            } else if (id == R.id.rdoBtn_menu_display_mode_denser2) {
                CommonUtils.setMenuDisplayMode(5);
            } else if (id == R.id.rdoBtn_menu_display_mode_list) {
                CommonUtils.setMenuDisplayMode(1);
            } else if (id == R.id.rdoBtn_menu_display_mode_concise) {
                CommonUtils.setMenuDisplayMode(4);
            }
        });

        view.findViewById(R.id.btn_category_customized_settings).setOnClickListener(v -> {
            // A detached fragment has no activity to start from or to animate, so the click is
            // ignored.
            if (getActivity() == null) return;

            Intent intent = new Intent(getActivity(), SettingDisplayCustomMenuActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        });

        view.findViewById(R.id.btn_menu_size).setOnClickListener(v -> {
            if (getActivity() == null) return;

            Intent intent = new Intent(getActivity(), SettingDisplayMenuSizeActivity.class);
            // Passes a boolean extra "isUseDefault" set to true to the size activity.
            intent.putExtra("isUseDefault", true);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        });

        TextView tvMaxItemsPerRow = view.findViewById(R.id.tv_max_items_per_row);
        // Shows the stored count as plain text before any change is made.
        tvMaxItemsPerRow.setText(String.valueOf(CommonUtils.getMenuMaxItemsPerRow()));
        view.findViewById(R.id.btn_max_items_per_row).setOnClickListener(v -> {
            ArrayList<SingleSelectDialog.ListRowData> rowDataList = new ArrayList<>();
            // Builds rows labelled 1 to 10 whose id equals the label, so choosing "4" stores 4
            // with no lookup.
            for (int i = 1; i <= 10; i++) {
                SingleSelectDialog.ListRowData rowData = new SingleSelectDialog.ListRowData(String.valueOf(i), i);
                rowDataList.add(rowData);
            }

            SingleSelectDialog dialog = new SingleSelectDialog(getActivity(), CommonUtils.getMenuMaxItemsPerRow(), rowDataList);
            dialog.setCompleteListener(v1 -> {
                int id = dialog.getSelectedRowData().m_Id;
                // The count is saved first and then shown, so the label matches what was stored.
                CommonUtils.setMenuMaxItemsPerRow(id);
                tvMaxItemsPerRow.setText(String.valueOf(id));
            });
            dialog.show();
        });

        ToggleButton tDishDescription = view.findViewById(R.id.tBtn_dish_desc);
        tDishDescription.setChecked(CommonUtils.isDishDescDisplayed());
        tDishDescription.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Only user taps are saved; the setChecked call above also fires this listener but not
            // while the button is pressed.
            if (compoundButton.isPressed()) {
                CommonUtils.setDishDescDisplayed(isChecked);
            }
        });
        ToggleButton tBtnScrollItemInfinite = view.findViewById(R.id.tBtn_infinite_scroll);
        tBtnScrollItemInfinite.setChecked(CommonUtils.isItemListInfiniteScrollEnabled());
        tBtnScrollItemInfinite.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                CommonUtils.setItemListInfiniteScrollEnabled(isChecked);
            }
        });
        ToggleButton tBtnHDImage = view.findViewById(R.id.tBtn_high_resolution_image);
        tBtnHDImage.setChecked(CommonUtils.isHighResolutionImageEnabled());
        tBtnHDImage.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                CommonUtils.setHighResolutionImageEnabled(isChecked);
            }
        });
        ToggleButton tBtnTranslucentBG = view.findViewById(R.id.tBtn_translucent_bg);
        tBtnTranslucentBG.setChecked(CommonUtils.isTranslucentBG());
        tBtnTranslucentBG.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                CommonUtils.setTranslucentBG(isChecked);
            }
        });
        ToggleButton tBtnDisplayTagAll = view.findViewById(R.id.tBtn_display_tag_all);
        tBtnDisplayTagAll.setChecked(CommonUtils.isTagAllDisplayed());
        tBtnDisplayTagAll.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                CommonUtils.setTagAllDisplayed(isChecked);
            }
        });
        ToggleButton tBtnDisplayCategoryImage = view.findViewById(R.id.tBtn_display_category_image);
        tBtnDisplayCategoryImage.setChecked(CommonUtils.isMenuCategoryImageDisplayed());
        tBtnDisplayCategoryImage.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                CommonUtils.setMenuCategoryImageDisplayed(isChecked);
            }
        });
        ToggleButton tBtnCircularCategoryImage = view.findViewById(R.id.tBtn_circular_category_image);
        tBtnCircularCategoryImage.setChecked(CommonUtils.isMenuCategoryImageCircular());
        tBtnCircularCategoryImage.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                CommonUtils.setMenuCategoryImageCircular(isChecked);
            }
        });

        // Follows the same pattern as the toggles above: set the starting state from CommonUtils,
        // then save only user-pressed changes.
        ToggleButton tBtnRoundedCategoryList = view.findViewById(R.id.tBtn_rounded_category_list);
        tBtnRoundedCategoryList.setChecked(CommonUtils.isMenuCategoryListRounded());
        tBtnRoundedCategoryList.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                CommonUtils.setMenuCategoryListRounded(isChecked);
            }
        });
        RadioGroup rdoGrp_Menu_Category_Mode = view.findViewById(R.id.rdoGrp_menu_category_mode);
        // Category modes are 0 hidden, 1 horizontal, 2 vertical, 3 vertical narrow, 4 vertical
        // right and 5 vertical narrow right; any other value leaves the group unchecked.
        switch (CommonUtils.getMenuCategoryListDisplayMode()) {
            case 0:
                rdoGrp_Menu_Category_Mode.check(R.id.rdoBtn_menu_category_mode_hidden);
                break;
            case 1:
                rdoGrp_Menu_Category_Mode.check(R.id.rdoBtn_menu_category_mode_horizontal);
                break;
            case 2:
                rdoGrp_Menu_Category_Mode.check(R.id.rdoBtn_menu_category_mode_vertical);
                break;
            case 3:
                rdoGrp_Menu_Category_Mode.check(R.id.rdoBtn_menu_category_mode_vertical_narrow);
                break;
            case 4:
                rdoGrp_Menu_Category_Mode.check(R.id.rdoBtn_menu_category_mode_vertical_right);
                break;
            case 5:
                rdoGrp_Menu_Category_Mode.check(R.id.rdoBtn_menu_category_mode_vertical_narrow_right);
                break;
        }
        // Checks the button ids in a different order from the switch. Each id is distinct, so the
        // order has no effect, but every mode number must match the switch.
        rdoGrp_Menu_Category_Mode.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id == R.id.rdoBtn_menu_category_mode_hidden) {
                CommonUtils.setMenuCategoryListDisplayMode(0);
            } else if (id == R.id.rdoBtn_menu_category_mode_vertical) {
                CommonUtils.setMenuCategoryListDisplayMode(2);
            } else if (id == R.id.rdoBtn_menu_category_mode_vertical_narrow) {
                CommonUtils.setMenuCategoryListDisplayMode(3);
            } else if (id == R.id.rdoBtn_menu_category_mode_vertical_right) {
                CommonUtils.setMenuCategoryListDisplayMode(4);
            } else if (id == R.id.rdoBtn_menu_category_mode_vertical_narrow_right) {
                CommonUtils.setMenuCategoryListDisplayMode(5);
            } else if (id == R.id.rdoBtn_menu_category_mode_horizontal) {
                CommonUtils.setMenuCategoryListDisplayMode(1);
            }
        });

        // Fits system windows
        UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
        UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
    }
}
