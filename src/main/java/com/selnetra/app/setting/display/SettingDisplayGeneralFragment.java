/*
 * Shows the general display switches. Each ToggleButton starts from a CommonUtils getter and
 * writes back through the matching setter only when the user presses it, so the setChecked calls
 * made during setup never write settings. The dark-mode switch also shows or hides a blocker
 * button through updateDarkModeUI, which finds its views through m_View. That is why m_View is
 * assigned first in initView.
 */
package com.selnetra.app.setting.display;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selnetra.JDDD.R;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

public class SettingDisplayGeneralFragment extends Fragment {

    private View m_View;

    public SettingDisplayGeneralFragment() {
        // The layout id is passed to the Fragment constructor, so the Fragment inflates it itself
        // and no onCreateView override is needed.
        super(R.layout.fragment_setting_display_general);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(@NonNull View view) {
        // Assigned before updateDarkModeUI is called, because that method looks up its views
        // through m_View.
        m_View = view;
        ScrollView scrollView = view.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        view.findViewById(R.id.tv_setting_title).setOnClickListener(v -> scrollView.smoothScrollTo(0, 0));

        ToggleButton btn;
        // 显示菜品价格
        btn = view.findViewById(R.id.tBtn_dish_price);
        boolean isPriceShow = CommonUtils.isDishPriceDisplayed();
        btn.setChecked(isPriceShow);
        btn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) { // 由用户触发
                CommonUtils.setDishPriceDisplayed(isChecked);

            }
        });

        // 伸展背景图片
        btn = view.findViewById(R.id.tBtn_stretch_bg_image);
        boolean isStretchBG = CommonUtils.stretchBGImageEnabled();
        btn.setChecked(isStretchBG);
        btn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) { // 由用户触发
                CommonUtils.setStretchBGImageEnabled(isChecked);
            }
        });

        // 显示分类选择界面
        btn = view.findViewById(R.id.tBtn_display_category_select_page);
        boolean isSkipMainPage = CommonUtils.isSkipMainPage();
        // The switch means "show the category page", the inverse of the stored skip flag. For
        // example, skip=true shows the switch off, and turning it on stores skip=false.
        btn.setChecked(!isSkipMainPage);
        btn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (((ToggleButton) buttonView).isPressed()) { // 非代码触发
                CommonUtils.setSkipMainPage(!isChecked);
            }
        });

        // 显示所有联动项目／套餐
        btn = view.findViewById(R.id.tBtn_display_all_linked_items);
        boolean isAllLinked = CommonUtils.isAllLinkedItemsDisplayed();
        btn.setChecked(isAllLinked);
        btn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (((ToggleButton) buttonView).isPressed()) { // 非代码触发
                CommonUtils.setAllLinkedItemsDisplayed(isChecked);
            }
        });

        // 默认“按键”皮肤可见
        btn = view.findViewById(R.id.tBtn_default_button_skin);
        boolean isBtnSkinVisible = CommonUtils.defaultButtonSkinVisible();
        btn.setChecked(isBtnSkinVisible);
        btn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (((ToggleButton) buttonView).isPressed()) { // 非代码触发
                CommonUtils.setDefaultButtonSkinVisible(isChecked);
            }
        });

        // 深色模式启用与否
        ToggleButton btnLoadImage;
        btn = view.findViewById(R.id.tBtn_dark_mode);
        btnLoadImage = view.findViewById(R.id.tBtn_load_image);
        // Sets the dark-mode switch's checked state and the blocker's visibility from the stored
        // value; the load-image switch is only initialised here.
        updateDarkModeUI(CommonUtils.isDarkModeEnabled());
        btnLoadImage.setChecked(CommonUtils.isLoadImageInDarkMode());

        btn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (((ToggleButton) buttonView).isPressed()) { // 非代码触发
                CommonUtils.setDarkModeEnabled(isChecked);
                // The blocker is updated together with the saved value, so the screen matches the
                // new setting right away.
                updateDarkModeUI(isChecked);
            }
        });

        btnLoadImage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (((ToggleButton) buttonView).isPressed()) { // 非代码触发
                CommonUtils.setLoadImageInDarkMode(isChecked);
            }
        });

        UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
        UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
    }

    private void updateDarkModeUI(boolean enabled) {
        ToggleButton btn = m_View.findViewById(R.id.tBtn_dark_mode);
        btn.setChecked(enabled);

        Button btnDarkModeBlocker = m_View.findViewById(R.id.btn_dark_mode_blocker);

        // When dark mode is off the blocker is visible; when it is on the blocker is INVISIBLE,
        // which hides it but keeps its layout space.
        if (enabled) {
            btnDarkModeBlocker.setVisibility(View.INVISIBLE);

        } else {
            btnDarkModeBlocker.setVisibility(View.VISIBLE);
        }
    }

}
