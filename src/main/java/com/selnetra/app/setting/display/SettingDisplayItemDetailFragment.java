/*
 * Builds the item detail display settings screen, reading each control's starting state from
 * CommonUtils and writing user changes back through the matching setter. It covers a three-way
 * item display mode, a full-screen preview of the mode currently stored, a link to
 * SettingDisplayCustomItemActivity, three toggles, and a picker for the swipe animation. The
 * animation picker stores the index of the chosen label, so the label array defines what each
 * stored number means.
 */
package com.selnetra.app.setting.display;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selnetra.JDDD.R;
import com.selnetra.app.common.dialog.SingleSelectDialog;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;

/**
 * Holds no state of its own; every control reads from and writes to CommonUtils directly inside
 * initView.
 */
public class SettingDisplayItemDetailFragment extends Fragment {

    public SettingDisplayItemDetailFragment() {
        super(R.layout.fragment_setting_display_item_detail);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        ScrollView scrollView = view.findViewById(R.id.sv_setting);
        // Adds over-scroll bounce to the settings ScrollView; the title tap below scrolls that
        // same view back to the top.
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        // Scrolls to top
        view.findViewById(R.id.tv_setting_title).setOnClickListener(v -> scrollView.smoothScrollTo(0, 0));

        RadioGroup rdoGrp_Menu_Display = (RadioGroup) view.findViewById(R.id.rdoGrp_display_mode);
        // Stored modes 0 to 2 select the matching button; any other value leaves the group
        // unchecked.
        switch (CommonUtils.getItemDisplayMode()) {
            case 0:
                rdoGrp_Menu_Display.check(R.id.rdoBtn_display_mode_1);
                break;
            case 1:
                rdoGrp_Menu_Display.check(R.id.rdoBtn_display_mode_2);
                break;
            case 2:
                rdoGrp_Menu_Display.check(R.id.rdoBtn_display_mode_3);
                break;
        }
        // Attached after the initial check, so restoring the saved mode does not trigger a write.
        rdoGrp_Menu_Display.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id == R.id.rdoBtn_display_mode_1) {
                CommonUtils.setItemDisplayMode(0);
            } else if (id == R.id.rdoBtn_display_mode_2) {
                CommonUtils.setItemDisplayMode(1);
            } else if (id == R.id.rdoBtn_display_mode_3) {
                CommonUtils.setItemDisplayMode(2);
            }
        });

        View btnModePreview = view.findViewById(R.id.btn_display_mode_preview);
        // The mode is read at click time, so the preview follows the latest radio choice; for
        // example, mode 1 shows img_show2.
        btnModePreview.setOnClickListener(v -> {
            ImageView ivPreview = new ImageView(getActivity());
            ivPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ivPreview.setBackgroundColor(getResources().getColor(R.color.black));
            switch (CommonUtils.getItemDisplayMode()) {
                case 0:
                    ivPreview.setImageResource(R.drawable.img_show1);
                    break;
                case 1:
                    ivPreview.setImageResource(R.drawable.img_show2);
                    break;
                case 2:
                    ivPreview.setImageResource(R.drawable.img_show3);
                    break;
            }
            // The popup fills the screen and is focusable, so it takes touches until it is
            // dismissed.
            PopupWindow pw = new PopupWindow(ivPreview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            pw.setOutsideTouchable(true);
            pw.setAnimationStyle(R.style.PopupWindowAnimStyleVerticalIn);
            // Clipping is turned off so the popup window may extend past the screen bounds.
            pw.setClippingEnabled(false);

            PopupWindowManager.showAtLocation(pw, ivPreview, Gravity.NO_GRAVITY, 0, 0);

            // Tapping anywhere on the preview image closes the popup.
            ivPreview.setOnClickListener(view1 -> PopupWindowManager.dismiss(pw));
        });

        view.findViewById(R.id.btn_category_customized_settings).setOnClickListener(v -> {
            // A detached fragment has no activity to start from, so the click does nothing.
            if (getActivity() == null) return;

            Intent intent = new Intent(getActivity(), SettingDisplayCustomItemActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        });

        ToggleButton tBtnDetailName = view.findViewById(R.id.tBtn_display_name);
        tBtnDetailName.setChecked(CommonUtils.isDetailNameDisplayed());
        tBtnDetailName.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Only user taps are saved; the setChecked call above also fires this listener but not
            // while the button is pressed.
            if (compoundButton.isPressed()) {
                CommonUtils.setDetailNameDisplayed(isChecked);
            }
        });
        ToggleButton tBtnSwipeNextItem = view.findViewById(R.id.tBtn_swipe_next_item);
        tBtnSwipeNextItem.setChecked(CommonUtils.isSwipeNextItemEnabled());
        tBtnSwipeNextItem.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                CommonUtils.setSwipeNextItemEnabled(isChecked);
            }
        });
        ToggleButton tBtnSwipeNextImage = view.findViewById(R.id.tBtn_swipe_next_image);
        tBtnSwipeNextImage.setChecked(CommonUtils.isSwipeNextImageEnabled());
        tBtnSwipeNextImage.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                CommonUtils.setSwipeNextImageEnabled(isChecked);
            }
        });

        // Array position is the stored animation value: 0 is default, 1 scale up, 2 expand
        // horizontal, 3 expand vertical and 4 page flip. Reordering the array changes what saved
        // values mean.
        final String[] ITEM_SWIPE_ANIM = {
                getResources().getString(R.string.setting_display_item_swipe_anim_default),
                getResources().getString(R.string.setting_display_item_swipe_anim_scale_up),
                getResources().getString(R.string.setting_display_item_swipe_anim_expand_horizontal),
                getResources().getString(R.string.setting_display_item_swipe_anim_expand_vertical),
                getResources().getString(R.string.setting_display_item_swipe_anim_page_flip)
        };
        TextView tvItemSwipeAnim = view.findViewById(R.id.tv_item_swipe_anim);
        // The stored value indexes the array directly, so it must be in 0 to 4.
        tvItemSwipeAnim.setText(ITEM_SWIPE_ANIM[CommonUtils.getItemSwipeAnim()]);
        view.findViewById(R.id.btn_item_swipe_anim).setOnClickListener(v -> {
            ArrayList<SingleSelectDialog.ListRowData> rowDataList = new ArrayList<>();
            for (int i = 0; i < ITEM_SWIPE_ANIM.length; i++) {
                // Each row's id is its array index, and that index is the number the picker
                // stores.
                SingleSelectDialog.ListRowData rowData = new SingleSelectDialog.ListRowData(ITEM_SWIPE_ANIM[i], i);
                rowDataList.add(rowData);
            }

            SingleSelectDialog dialog = new SingleSelectDialog(getActivity(), CommonUtils.getMenuMaxItemsPerRow(), rowDataList);
            dialog.setCompleteListener(v1 -> {
                // The chosen row's id is saved and used to relabel the field; for example, id 4
                // saves 4 and shows the page flip label.
                int id = dialog.getSelectedRowData().m_Id;
                CommonUtils.setItemSwipeAnim(id);
                tvItemSwipeAnim.setText(String.valueOf(ITEM_SWIPE_ANIM[id]));
            });
            dialog.show();
        });

        // Fits system windows
        UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
        UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
    }
}
