/*
 * Builds the general display settings page: each toggle and the screen-orientation radio group is
 * first set from the value stored through CommonUtils or AppInfoManager, then given a listener
 * that writes the user's change back. Toggle listeners act only when the button is pressed, so
 * programmatic setChecked calls are never persisted. The dark-mode toggle also drives a blocker
 * button through updateDarkModeUI, which reads views through m_View and so needs initView to store
 * the view first. Changing the orientation also asks the hosting JDDDActivity to reapply it at
 * once.
 */
package com.selnetra.feature.setting.ui.display;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.ui.base.JDDDActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SettingDisplayGeneralFragment extends Fragment{

    /**
     * Passing the layout id to the Fragment constructor lets Fragment inflate the view itself, so
     * no onCreateView override is needed.
     */
    public SettingDisplayGeneralFragment() {
        super(R.layout.fragment_setting_display_general);
    }

    /**
     * Root view kept for updateDarkModeUI, which looks up its views from here instead of taking
     * them as parameters.
     */
    private View m_View;
    /**
     * Held on the fragment instance, not the view, so the window-size fitting at the end of
     * initView runs once per fragment instance.
     */
    private boolean m_IsViewInitialized = false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    // 初始化視圖。
    private void initView(@NonNull View view) {
        m_View = view;

        ScrollView scrollView = view.findViewById(R.id.sv_setting);
        // Adds the over-scroll bounce effect from the library to the settings scroll view.
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        // 設置捲動到頂部的功能。
        view.findViewById(R.id.tv_setting_title).setOnClickListener(v -> {
            scrollView.smoothScrollTo(0,0);
        });

        // 顯示每道菜單的菜單價格。
        ToggleButton toggle_dishPrice = view.findViewById(R.id.tBtn_dish_price);
        toggle_dishPrice.setChecked(CommonUtils.isDishPriceDisplayed());
        // isPressed() is true only while the user is touching the button, so checked-state changes
        // made from code do not reach the setter.
        toggle_dishPrice.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                AppInfoManager.getInstance().setDishPriceDisplayed(isChecked);
            }
        });

        // 拉伸背景圖片。
        ToggleButton toggle_StretchBGImage = view.findViewById(R.id.tBtn_stretch_bg_image);
        toggle_StretchBGImage.setChecked(CommonUtils.stretchBGImageEnabled());
        toggle_StretchBGImage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setStretchBGImageEnabled(isChecked);
            }
        });

        // 設置點擊主類別後是否直接進入種類頁面。
        ToggleButton toggle_skipMainPage = view.findViewById(R.id.tBtn_display_category_select_page);
        // Inverted mapping: the toggle means "show the category select page", the stored flag
        // means "skip it"; e.g. stored true gives an unchecked toggle, and checking it stores
        // false.
        toggle_skipMainPage.setChecked(!CommonUtils.isSkipMainPage());
        toggle_skipMainPage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setSkipMainPage(!isChecked);
            }
        });

        // 設置鏈接的項目顯示（僅限一個層級的項目/列出所有層級的項目）。
        ToggleButton toggle_displayLinkedItems = view.findViewById(R.id.tBtn_display_all_linked_items);
        toggle_displayLinkedItems.setChecked(CommonUtils.isAllLinkedItemsDisplayed());
        toggle_displayLinkedItems.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setAllLinkedItemsDisplayed(isChecked);
            }
        });

        // 設置是否顯示"預設按鈕樣式"。
        ToggleButton toggle_defaultButtonSkin = view.findViewById(R.id.tBtn_default_button_skin);
        toggle_defaultButtonSkin.setChecked(CommonUtils.defaultButtonSkinVisible());
        toggle_defaultButtonSkin.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                AppInfoManager.getInstance().setDefaultButtonSkinVisible(isChecked);
            }
        });

        // 設置是否顯示"預設通知樣式"。
        ToggleButton toggle_defaultBadgeSkin = view.findViewById(R.id.tBtn_default_badge_skin);
        toggle_defaultBadgeSkin.setChecked(CommonUtils.defaultBadgeSkinVisible());
        toggle_defaultBadgeSkin.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if ( buttonView.isPressed() ) {
                AppInfoManager.getInstance().setDefaultBadgeSkinVisible(isChecked);
            }
        });

        // 設置深色模式。
        ToggleButton toggle_darkMode = view.findViewById(R.id.tBtn_dark_mode);
        ToggleButton toggle_loadImage = view.findViewById(R.id.tBtn_load_image);
        // Must run after m_View is set above, since updateDarkModeUI reads the toggle and blocker
        // from m_View.
        updateDarkModeUI(CommonUtils.isDarkModeEnabled());
        toggle_loadImage.setChecked(CommonUtils.isLoadImageInDarkMode());
        toggle_darkMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setDarkModeEnabled(isChecked);
                // Repeats setChecked with the value the toggle already has, so no further change
                // event fires; the real work here is the blocker visibility.
                updateDarkModeUI(isChecked);
            }
        });
        toggle_loadImage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setLoadImageInDarkMode(isChecked);
            }
        });

        // 選擇螢幕方向。
        RadioGroup radioGroup_screenOrientation = view.findViewById(R.id.rdoGrp_screen_orientation);
        // Stored codes: 0 landscape, 1 portrait, 2 auto; any other value leaves no radio button
        // checked.
        int screenOrientation = CommonUtils.getScreenOrientation();
        // When the device does not support portrait, portrait and auto are disabled and landscape
        // is shown. Only the display is forced; the stored value is left alone, because the change
        // listener is attached after check() runs.
        if (!JDDDActivity.supportPortrait(requireContext()) ) {
            // 螢幕方向：直向/自動
            view.findViewById(R.id.rdoBtn_screen_orientation_portrait).setEnabled(false);
            view.findViewById(R.id.rdoBtn_screen_orientation_auto).setEnabled(false);
            // 螢幕方向：橫向
            screenOrientation = 0;
        }
        switch (screenOrientation) {
            case 0:
                radioGroup_screenOrientation.check(R.id.rdoBtn_screen_orientation_landscape);
                break;
            case 1:
                radioGroup_screenOrientation.check(R.id.rdoBtn_screen_orientation_portrait);
                break;
            case 2:
                radioGroup_screenOrientation.check(R.id.rdoBtn_screen_orientation_auto);
                break;
            default:
                break;
        }
        // Unlike the toggles this listener has no pressed check, but it is attached after the
        // initial check() call, so only later selections store a value.
        radioGroup_screenOrientation.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rdoBtn_screen_orientation_landscape) {
                CommonUtils.setScreenOrientation(0);
            } else if (checkedId == R.id.rdoBtn_screen_orientation_portrait) {
                CommonUtils.setScreenOrientation(1);
            } else if (checkedId == R.id.rdoBtn_screen_orientation_auto) {
                CommonUtils.setScreenOrientation(2);
            }
            // 調整螢幕方向。
            // 拒絕執行 Activity 方法的情況。
            // (1) Activity 尚未建立。
            // (2) Fragment 已從 Activity 中移除。
            if (isAdded() && getActivity() instanceof JDDDActivity) {
                ((JDDDActivity) getActivity()).setupScreenOrientation();
            }
        });

        // fitsWindowSize gets 6 for the navigation bar and 12 for the scroll view; what these
        // numbers mean is decided inside UIUtils.
        if (!m_IsViewInitialized) {
            m_IsViewInitialized = true;
            UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
        }
    }

    /**
     * 更新深色模式按鈕UI。
     *
     * @param enabled true - 啟用深色模式；false - 停用深色模式。
     */
    private void updateDarkModeUI(boolean enabled) {
        ((ToggleButton) m_View.findViewById(R.id.tBtn_dark_mode)).setChecked(enabled);
        // The blocker's visibility is the inverse of enabled: VISIBLE when dark mode is off,
        // INVISIBLE (kept in layout, not drawn, not touchable) when on.
        Button darkModeBlocker = m_View.findViewById(R.id.btn_dark_mode_blocker);
        if (enabled) {
            darkModeBlocker.setVisibility(View.INVISIBLE);
        } else {
            darkModeBlocker.setVisibility(View.VISIBLE);
        }
    }

}
