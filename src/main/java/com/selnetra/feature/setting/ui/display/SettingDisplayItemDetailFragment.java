/*
 * Shows the item detail display settings: the detail display mode with a full-screen preview, a
 * link to the per-category custom settings screen, three toggles and a swipe-animation picker.
 * Each control reads its current value from CommonUtils when the view is created and writes
 * changes back through the matching setter. The swipe animation is chosen in a SingleSelectDialog
 * whose row ids are the indices of a local name array, so the stored value, the dialog id and the
 * label index are the same number. The preview always reads the stored mode again on each tap, so
 * it shows the latest selection.
 */
package com.selnetra.feature.setting.ui.display;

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
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.ui.dialog.SingleSelectDialog;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;

/**
 *  顯示設定：菜單詳細資訊設定。
 */
public class SettingDisplayItemDetailFragment extends Fragment{

    public SettingDisplayItemDetailFragment() {
        super(R.layout.fragment_setting_display_item_detail);
    }

    /**
     * Held on the fragment instance, so the window-size fitting below runs once per fragment
     * instance.
     */
    private boolean m_IsViewInitialized = false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(@NonNull View view) {

        ScrollView scrollView = view.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        // 設置捲動到頂部的功能。
        view.findViewById(R.id.tv_setting_title).setOnClickListener(v -> {
            scrollView.smoothScrollTo(0,0);
        });

        // 顯示模式。
        RadioGroup rdoGrp_display_mode = view.findViewById(R.id.rdoGrp_display_mode);
        // Stored modes 0 to 3 map to the four radio buttons in order; any other value leaves none
        // checked.
        switch (CommonUtils.getItemDisplayMode()) {
            case 0:
                rdoGrp_display_mode.check(R.id.rdoBtn_display_mode_1);
                break;
            case 1:
                rdoGrp_display_mode.check(R.id.rdoBtn_display_mode_2);
                break;
            case 2:
                rdoGrp_display_mode.check(R.id.rdoBtn_display_mode_3);
                break;
            case 3:
                rdoGrp_display_mode.check(R.id.rdoBtn_display_mode_4);
                break;
            default:
                break;
        }
        // Attached after check(), so the initial selection is not written back.
        rdoGrp_display_mode.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rdoBtn_display_mode_1) {
                CommonUtils.setItemDisplayMode(0);
            } else if (checkedId == R.id.rdoBtn_display_mode_2) {
                CommonUtils.setItemDisplayMode(1);
            } else if (checkedId == R.id.rdoBtn_display_mode_3) {
                CommonUtils.setItemDisplayMode(2);
            } else if (checkedId == R.id.rdoBtn_display_mode_4) {
                CommonUtils.setItemDisplayMode(3);
            }
        });

        // 預覽顯示模式。
        // (1) 下拉
        // (2) 上拉
        // (3) 點擊/搜尋
        view.findViewById(R.id.btn_display_mode_preview).setOnClickListener(v -> {
            ImageView imageView = new ImageView(getActivity());
            // The image fills its parent and sits on a black background, so areas the picture
            // doesn't cover appear black.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setBackgroundColor(getResources().getColor(R.color.black));
            switch (CommonUtils.getItemDisplayMode()) {
                case 0: imageView.setImageResource(R.drawable.img_show1); break; // 下拉
                case 1: imageView.setImageResource(R.drawable.img_show2); break; // 上拉
                case 2:
                case 3: imageView.setImageResource(R.drawable.img_show3); break; // 模式 3 與模式 4 共用同一張預覽圖。
                // For a mode outside 0 to 3 no image is set and only the black background is
                // shown.
                default: break;
            }
            // -1 is MATCH_PARENT for both width and height; true makes the popup focusable so it
            // takes input before the page under it.
            PopupWindow popupWindow = new PopupWindow(imageView, -1, -1, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimStyleVerticalIn);
            // Disabling clipping lets the popup extend past the screen bounds instead of being
            // kept inside them.
            popupWindow.setClippingEnabled(false);
            PopupWindowManager.showAtLocation(popupWindow, imageView, Gravity.NO_GRAVITY, 0, 0);
            // Tapping the preview image closes the popup; outside touches are also enabled above.
            imageView.setOnClickListener(v2 -> PopupWindowManager.dismiss(popupWindow));
        });

        // 頁面：分類自訂設定。
        view.findViewById(R.id.btn_category_customized_settings).setOnClickListener(v -> {
            // Returns when detached, since both the Intent and the transition need the activity.
            if (getActivity() == null) {
                return;
            }
            startActivity(new Intent(getActivity(), SettingDisplayCustomItemActivity.class));
            getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        });

        // 顯示菜單詳細資訊頁面上的商品顯示名稱。
        ToggleButton toggle_displayItemName = view.findViewById(R.id.tBtn_display_name);
        toggle_displayItemName.setChecked(CommonUtils.isDetailNameDisplayed());
        toggle_displayItemName.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only a user press persists the value; setChecked from code changes the checked state
            // without storing it.
            if (buttonView.isPressed()) {
                CommonUtils.setDetailNameDisplayed(isChecked);
            }
        });

        // 啟用商品間左右滑動。
        ToggleButton toggle_swipeToNextItem = view.findViewById(R.id.tBtn_swipe_next_item);
        toggle_swipeToNextItem.setChecked(CommonUtils.isSwipeNextItemEnabled());
        toggle_swipeToNextItem.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setSwipeNextItemEnabled(isChecked);
            }
        });

        // 啟用左右滑動商品圖片。
        ToggleButton toggle_swipeToNextImage = view.findViewById(R.id.tBtn_swipe_next_image);
        toggle_swipeToNextImage.setChecked(CommonUtils.isSwipeNextImageEnabled());
        toggle_swipeToNextImage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setSwipeNextImageEnabled(isChecked);
            }
        });

        // 畫面翻頁動畫
        String[] anims = {
                getResources().getString(R.string.setting_display_item_swipe_anim_default),         // 0
                getResources().getString(R.string.setting_display_item_swipe_anim_scale_up),        // 1
                getResources().getString(R.string.setting_display_item_swipe_anim_expand_horizontal), // 2
                getResources().getString(R.string.setting_display_item_swipe_anim_expand_vertical), // 3
                getResources().getString(R.string.setting_display_item_swipe_anim_page_flip)      // 4
        };
        TextView tv_swipe_anim = view.findViewById(R.id.tv_item_swipe_anim);
        // The stored value is used directly as an index, so it must lie in 0 to 4.
        tv_swipe_anim.setText(anims[CommonUtils.getItemSwipeAnim()]);
        view.findViewById(R.id.btn_item_swipe_anim).setOnClickListener(v -> {
            ArrayList<SingleSelectDialog.ListRowData> listItems = new ArrayList<>();
            for (int i = 0; i < anims.length; ++i) {
                // Each row's id is its array index, which is what the complete listener reads back
                // and stores.
                listItems.add(new SingleSelectDialog.ListRowData(anims[i], i));
            }
            // The current stored animation is passed as the preselected row.
            SingleSelectDialog singleSelectDialog = new SingleSelectDialog(getActivity(), CommonUtils.getItemSwipeAnim(), listItems);
            singleSelectDialog.setCompleteListener(v2 -> {
                // Reads the id of the row chosen in the dialog, stores it, and refreshes the label
                // from the same array, e.g. choosing the page-flip row stores 4 and shows
                // anims[4].
                int selectedAnim = singleSelectDialog.getSelectedRowData().m_Id;
                CommonUtils.setItemSwipeAnim(selectedAnim);
                tv_swipe_anim.setText(String.valueOf(anims[selectedAnim]));
            });
            singleSelectDialog.show();
        });

        if (!m_IsViewInitialized) {
            m_IsViewInitialized = true;
            // fitsWindowSize gets 6 for the navigation bar and 12 for the scroll view, the same
            // values the other display settings pages use.
            UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
        }

    }

}
