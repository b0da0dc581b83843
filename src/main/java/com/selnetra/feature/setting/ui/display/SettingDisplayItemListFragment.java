/*
 * Builds a display-settings screen backed by stored preferences. Each control is first set from a
 * CommonUtils getter, and its listener then writes user changes back through the matching setter,
 * so the preferences are the only state the screen reads and writes. Some entries open separate
 * activities. Others swap a sub-page fragment into view_fragment_container through toFragment and
 * add it to the back stack. Coming back rebuilds this view, and initView then reads the values
 * again, so the summaries pick up choices made on the sub-page.
 */
package com.selnetra.feature.setting.ui.display;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.ui.dialog.SingleSelectDialog;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;

public class SettingDisplayItemListFragment extends Fragment {

    /**
     * True from the end of initView until onDestroyView; it decides whether the window-size
     * adjustment at the end of initView still has to be applied to the current view.
     */
    private boolean m_IsViewInitialized = false;

    /**
     * Passing the layout id to the Fragment constructor lets the base class inflate the layout, so
     * no onCreateView override is needed; the framework also needs this no-argument constructor to
     * recreate the fragment.
     */
    public SettingDisplayItemListFragment() {
        super(R.layout.fragment_setting_display_item_list);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation, including the one after a sub-page is popped off the back
        // stack, so every control is set up again from the stored values.
        initView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The old view is gone, so clearing the flag makes the next view built by this instance
        // get its fitsWindowSize adjustment again.
        m_IsViewInitialized = false;
    }

    private void initView(View rootView) {
        ScrollView sv_setting = rootView.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(sv_setting);

        TextView tv_setting_title = rootView.findViewById(R.id.tv_setting_title);
        // Tapping the title scrolls back to the top.
        tv_setting_title.setOnClickListener(v -> sv_setting.smoothScrollTo(0, 0));

        RadioGroup rdoGrp_menu_display_mode = rootView.findViewById(R.id.rdoGrp_menu_display_mode);
        // Every radio button is checked before the listener is attached at the
        // setOnCheckedChangeListener call below, so this initial check does not write the value
        // straight back. A stored mode that matches none of the six cases leaves the group with no
        // button checked.
        int iMenuDisplayMode = CommonUtils.getMenuDisplayMode();
        switch (iMenuDisplayMode) {
            case ConstantsValue.DISH_MENU_DISPLAY_MODE_DEFAULT:
                rdoGrp_menu_display_mode.check(R.id.rdoBtn_menu_display_mode_default);
                break;
            case ConstantsValue.DISH_MENU_DISPLAY_MODE_LIST:
                rdoGrp_menu_display_mode.check(R.id.rdoBtn_menu_display_mode_list);
                break;
            case ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER:
                rdoGrp_menu_display_mode.check(R.id.rdoBtn_menu_display_mode_denser);
                break;
            case ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER_1:
                rdoGrp_menu_display_mode.check(R.id.rdoBtn_menu_display_mode_denser1);
                break;
            case ConstantsValue.DISH_MENU_DISPLAY_MODE_CONCISE:
                rdoGrp_menu_display_mode.check(R.id.rdoBtn_menu_display_mode_concise);
                break;
            case ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER_2:
                rdoGrp_menu_display_mode.check(R.id.rdoBtn_menu_display_mode_denser2);
                break;
        }
        rdoGrp_menu_display_mode.setOnCheckedChangeListener((group, checkedId) -> {
            // Maps each button id to the same constant that the switch above maps it from, only in
            // a different order. An id matching none of them, such as -1 when the group is
            // cleared, stores nothing.
            if (checkedId == R.id.rdoBtn_menu_display_mode_default)
                CommonUtils.setMenuDisplayMode(ConstantsValue.DISH_MENU_DISPLAY_MODE_DEFAULT);
            else if (checkedId == R.id.rdoBtn_menu_display_mode_denser)
                CommonUtils.setMenuDisplayMode(ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER);
            else if (checkedId == R.id.rdoBtn_menu_display_mode_denser1)
                CommonUtils.setMenuDisplayMode(ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER_1);
            else if (checkedId == R.id.rdoBtn_menu_display_mode_denser2)
                CommonUtils.setMenuDisplayMode(ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER_2);
            else if (checkedId == R.id.rdoBtn_menu_display_mode_list)
                CommonUtils.setMenuDisplayMode(ConstantsValue.DISH_MENU_DISPLAY_MODE_LIST);
            else if (checkedId == R.id.rdoBtn_menu_display_mode_concise)
                CommonUtils.setMenuDisplayMode(ConstantsValue.DISH_MENU_DISPLAY_MODE_CONCISE);
        });

        rootView.findViewById(R.id.btn_category_customized_settings).setOnClickListener(v -> {
            // The click can arrive after the fragment is detached. Without this check,
            // requireActivity would throw.
            if (getActivity() == null)
                return;

            startActivity(new Intent(requireActivity(), SettingDisplayCustomMenuActivity.class));
            // Called right after startActivity so the new activity slides in from the right and
            // this one slides out to the left.
            getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        });

        rootView.findViewById(R.id.btn_menu_size).setOnClickListener(v -> {
            if (getActivity() == null)
                return;

            Intent intent = new Intent(requireActivity(), SettingDisplayMenuSizeActivity.class);
            // The menu size activity receives this boolean extra under the key "isUseDefault";
            // what it does with it is decided in that activity.
            intent.putExtra("isUseDefault", true);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        });

        TextView tv_max_items_per_row = rootView.findViewById(R.id.tv_max_items_per_row);
        // The summary shows the stored count as plain digits.
        tv_max_items_per_row.setText(String.valueOf(CommonUtils.getMenuMaxItemsPerRow()));
        rootView.findViewById(R.id.btn_max_items_per_row).setOnClickListener(v -> {
            ArrayList<SingleSelectDialog.ListRowData> listRowData = new ArrayList<>();
            // Offers the choices 1 to 10, with each row's label and id built from the same i. For
            // example, the row "3" has id 3, so the m_Id read back on completion is the count
            // itself and needs no lookup.
            for (int i = 1; i <= 10; i++) {
                listRowData.add(new SingleSelectDialog.ListRowData(String.valueOf(i), i));
            }

            // The stored count is passed in as the current value, so the dialog opens on it.
            SingleSelectDialog singleSelectDialog = new SingleSelectDialog(getActivity(), CommonUtils.getMenuMaxItemsPerRow(), listRowData);
            // Runs when the dialog completes. It stores the chosen count and updates the summary
            // text directly, because this view is not rebuilt when a dialog closes.
            singleSelectDialog.setCompleteListener(v1 -> {
                int iMenuMaxItemsPerRow = singleSelectDialog.getSelectedRowData().m_Id;
                CommonUtils.setMenuMaxItemsPerRow(iMenuMaxItemsPerRow);
                tv_max_items_per_row.setText(String.valueOf(iMenuMaxItemsPerRow));
            });
            singleSelectDialog.show();
        });

        // Each toggle in this screen follows one pattern: it is set from its stored value, and
        // only then is a listener attached, with the same press guard, to store the new state.
        ToggleButton tBtn_dish_desc = rootView.findViewById(R.id.tBtn_dish_desc);
        tBtn_dish_desc.setChecked(CommonUtils.isDishDescDisplayed());
        tBtn_dish_desc.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only persist changes made by the user, not programmatic ones
            if (!buttonView.isPressed())
                return;

            CommonUtils.setDishDescDisplayed(isChecked);
        });

        ToggleButton tBtn_infinite_scroll = rootView.findViewById(R.id.tBtn_infinite_scroll);
        tBtn_infinite_scroll.setChecked(CommonUtils.isItemListInfiniteScrollEnabled());
        tBtn_infinite_scroll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed())
                return;

            CommonUtils.setItemListInfiniteScrollEnabled(isChecked);
        });

        ToggleButton tBtn_swipe_next_category = rootView.findViewById(R.id.tBtn_swipe_next_category);
        tBtn_swipe_next_category.setChecked(CommonUtils.isSwipeNextCategoryEnabled());
        tBtn_swipe_next_category.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed())
                return;

            CommonUtils.setSwipeNextCategoryEnabled(isChecked);
        });

        ToggleButton tBtn_category_name_use_theme_color = rootView.findViewById(R.id.tBtn_category_name_use_theme_color);
        tBtn_category_name_use_theme_color.setChecked(CommonUtils.isCategoryNamesUseThemeColor());
        tBtn_category_name_use_theme_color.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed())
                return;

            CommonUtils.setCategoryNamesUseThemeColor(isChecked);
        });

        ToggleButton tBtn_high_resolution_image = rootView.findViewById(R.id.tBtn_high_resolution_image);
        tBtn_high_resolution_image.setChecked(CommonUtils.isItemListHDImageEnabled());
        tBtn_high_resolution_image.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed())
                return;

            CommonUtils.setItemListHDImageEnabled(isChecked);
        });

        ToggleButton tBtn_translucent_bg = rootView.findViewById(R.id.tBtn_translucent_bg);
        tBtn_translucent_bg.setChecked(CommonUtils.isTranslucentBG());
        // The parameter types are written out here but make no difference; this toggle works like
        // the others.
        tBtn_translucent_bg.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (!buttonView.isPressed())
                return;

            CommonUtils.setTranslucentBG(isChecked);
        });

        ToggleButton tBtn_display_category_badge = rootView.findViewById(R.id.tBtn_display_category_badge);
        tBtn_display_category_badge.setChecked(CommonUtils.isCategoryBadgeDisplayed());
        tBtn_display_category_badge.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed())
                return;

            CommonUtils.setCategoryBadgeDisplayed(isChecked);
        });

        ToggleButton tBtn_display_tag_badge = rootView.findViewById(R.id.tBtn_display_tag_badge);
        tBtn_display_tag_badge.setChecked(CommonUtils.isTagBadgeDisplayed());
        tBtn_display_tag_badge.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed())
                return;

            CommonUtils.setTagBadgeDisplayed(isChecked);
        });
        ToggleButton tBtn_display_tag_all = rootView.findViewById(R.id.tBtn_display_tag_all);
        tBtn_display_tag_all.setChecked(CommonUtils.isTagAllDisplayed());
        tBtn_display_tag_all.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed())
                return;

            CommonUtils.setTagAllDisplayed(isChecked);
        });


        ToggleButton tBtn_display_category_image = rootView.findViewById(R.id.tBtn_display_category_image);
        tBtn_display_category_image.setChecked(CommonUtils.isMenuCategoryImageDisplayed());
        tBtn_display_category_image.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed())
                return;

            CommonUtils.setMenuCategoryImageDisplayed(isChecked);
        });

        ToggleButton tBtn_circular_category_image = rootView.findViewById(R.id.tBtn_circular_category_image);
        tBtn_circular_category_image.setChecked(CommonUtils.isMenuCategoryImageCircular());
        tBtn_circular_category_image.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed())
                return;

            CommonUtils.setMenuCategoryImageCircular(isChecked);
        });

        RadioGroup rdoGrp_menu_category_mode = rootView.findViewById(R.id.rdoGrp_menu_category_mode);
        // The category list mode is stored as the plain codes 0, 1 and 2. Any value other than 1
        // or 2 falls through to the hidden button, so an unknown stored value shows as hidden.
        int iMenuCategoryListMode = CommonUtils.getMenuCategoryListDisplayMode();
        switch (iMenuCategoryListMode) {
            case 2:
                rdoGrp_menu_category_mode.check(R.id.rdoBtn_menu_category_mode_vertical);
                break;
            case 1:
                rdoGrp_menu_category_mode.check(R.id.rdoBtn_menu_category_mode_horizontal);
                break;
            case 0:
            default:
                rdoGrp_menu_category_mode.check(R.id.rdoBtn_menu_category_mode_hidden);
                break;
        }
        // Any id other than the vertical and horizontal buttons stores 0, which matches the
        // default branch of the switch above.
        rdoGrp_menu_category_mode.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rdoBtn_menu_category_mode_vertical)
                CommonUtils.setMenuCategoryListDisplayMode(2);
            else if (checkedId == R.id.rdoBtn_menu_category_mode_horizontal)
                CommonUtils.setMenuCategoryListDisplayMode(1);
            else
                CommonUtils.setMenuCategoryListDisplayMode(0);
        });

        TextView tv_category_tag_pos = rootView.findViewById(R.id.tv_category_tag_pos);
        int iTagPos = CommonUtils.getCategoryTagPos();
        // A stored 1 shows the top label and any other value shows bottom. For example, 0 shows
        // bottom.
        int resId = iTagPos == 1 ?
                R.string.setting_display_tag_position_top : R.string.setting_display_tag_position_bottom;
        tv_category_tag_pos.setText(getResources().getString(resId));
        // The summary is not updated here. It is read again when the sub-page is popped and this
        // view is rebuilt.
        rootView.findViewById(R.id.btn_category_tag_pos).setOnClickListener(v ->
                toFragment(new SettingCategoryTagPosFragment()));

        TextView tv_category_tag_layout = rootView.findViewById(R.id.tv_category_tag_layout);
        int iTagLayout = CommonUtils.getCategoryTagLayout();
        // resId is reused for each summary below. A layout of 1 shows smart left and 2 shows smart
        // center; any other value, such as 0, shows full width.
        resId = iTagLayout == 1 ?
                R.string.setting_display_tag_layout_smart_left : iTagLayout == 2 ?
                R.string.setting_display_tag_layout_smart_center : R.string.setting_display_tag_layout_full_width;
        tv_category_tag_layout.setText(getResources().getString(resId));
        rootView.findViewById(R.id.btn_category_tag_layout).setOnClickListener(v ->
                toFragment(new SettingCategoryTagLayoutFragment()));

        TextView tv_vertical_list_pos = rootView.findViewById(R.id.tv_vertical_list_pos);
        int iVerticalListPos = CommonUtils.getCategoryVerticalListPos();
        // A stored 1 shows right; any other value shows left.
        resId = iVerticalListPos == 1 ?
                R.string.setting_display_vertical_category_list_right : R.string.setting_display_vertical_category_list_left;
        tv_vertical_list_pos.setText(getResources().getString(resId));
        rootView.findViewById(R.id.btn_vertical_list_pos).setOnClickListener(v ->
                toFragment(new SettingVerticalListPosFragment()));

        TextView tv_vertical_list_width_mode = rootView.findViewById(R.id.tv_vertical_list_width_mode);
        int iVerticalListWidthMode = CommonUtils.getCategoryVerticalListWidthMode();
        // The width mode is checked from 2 downward: 2 shows narrow and 1 shows standard, while
        // any other value, such as 0, shows wide.
        resId = iVerticalListWidthMode == 2 ?
                R.string.setting_display_vertical_category_list_narrow : iVerticalListWidthMode == 1 ?
                R.string.setting_display_vertical_category_list_standard : R.string.setting_display_vertical_category_list_wide;
        tv_vertical_list_width_mode.setText(getResources().getString(resId));
        rootView.findViewById(R.id.btn_vertical_list_width_mode).setOnClickListener(v ->
                toFragment(new SettingVerticalListWidthModeFragment()));

        TextView tv_horizontal_list_pos = rootView.findViewById(R.id.tv_horizontal_list_pos);
        int iHorizontalListPos = CommonUtils.getCategoryHorizontalListPos();
        // A stored 1 shows left; any other value shows center.
        resId = iHorizontalListPos == 1 ?
                R.string.setting_display_horizontal_category_list_left : R.string.setting_display_horizontal_category_list_center;
        tv_horizontal_list_pos.setText(getResources().getString(resId));
        rootView.findViewById(R.id.btn_horizontal_list_pos).setOnClickListener(v ->
                toFragment(new SettingHorizontalListPosFragment()));

        // The last toggle, following the same load-then-listen pattern as the ones above.
        ToggleButton tBtn_rounded_category_list = rootView.findViewById(R.id.tBtn_rounded_category_list);
        tBtn_rounded_category_list.setChecked(CommonUtils.isMenuCategoryListRounded());
        tBtn_rounded_category_list.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed())
                return;

            CommonUtils.setMenuCategoryListRounded(isChecked);
        });

        // Each view this instance builds gets the fitsWindowSize adjustment once. The flag is
        // cleared in onDestroyView, so views rebuilt later, such as after returning from a
        // sub-page on the back stack, get it too.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(rootView.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(rootView.findViewById(R.id.sv_setting), 12);
        }

        // Set unconditionally after the adjustment; it stays set until onDestroyView clears it.
        m_IsViewInitialized = true;
    }

    /**
     * Replaces the content of view_fragment_container in the parent fragment manager with the
     * given sub-page. This destroys this fragment's view while the instance stays on the back
     * stack.
     */
    private void toFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        // The four animations, in order, are for the entering page, the exiting page, the page
        // returning on back, and the page leaving on back.
        fragmentTransaction.setCustomAnimations(R.anim.anim_right_in, R.anim.anim_right_out,
                R.anim.anim_left_in, R.anim.anim_left_out);
        fragmentTransaction.replace(R.id.view_fragment_container, fragment);
        // Because the transaction is on the back stack, pressing back pops the sub-page and brings
        // this fragment back, which triggers onViewCreated again.
        fragmentTransaction.addToBackStack(null);
        // commit only schedules the transaction, so the swap happens after this click handler
        // returns rather than immediately.
        fragmentTransaction.commit();
    }
}
