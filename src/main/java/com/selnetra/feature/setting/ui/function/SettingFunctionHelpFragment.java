/*
 * Builds the help settings page: a debug mode switch stored through CommonUtils, and two buttons
 * that open the error log and crash log activities with a slide-in animation. The stored value is
 * applied before the listener is attached, and only changes made by a user press are saved.
 */
package com.selnetra.feature.setting.ui.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SettingFunctionHelpFragment extends Fragment {
    /**
     * Set after the first initView and never cleared, so the window-size fitting runs only for
     * this instance's first view.
     */
    private boolean m_IsViewInitialized = false;

    public SettingFunctionHelpFragment() {
        super(R.layout.fragment_setting_function_help);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        ScrollView scrollView = view.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        TextView tvTitle = view.findViewById(R.id.tv_setting_title);
        tvTitle.setOnClickListener(v -> scrollView.smoothScrollTo(0,0));

        // The initial setChecked runs before the listener exists, and the isPressed check keeps
        // non-touch changes from being written.
        ToggleButton tBtnDebugMode = view.findViewById(R.id.tBtn_debug_mode);
        tBtnDebugMode.setChecked(CommonUtils.isDebugModeEnabled());
        tBtnDebugMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setDebugModeEnabled(isChecked);
            }
        });

        // Both log buttons return early when the fragment is detached, since getActivity() then
        // gives null.
        view.findViewById(R.id.btn_error_log).setOnClickListener(v -> {
            if (getActivity() == null) return;
            Intent intent = new Intent(getActivity(), SettingErrorLogActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        });

        view.findViewById(R.id.btn_crash_log).setOnClickListener(v -> {
            if (getActivity() == null) return;
            Intent intent = new Intent(getActivity(), SettingCrashLogActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        });

        // Fitting uses 6 for the navigation bar and 12 for the scroll view, as on the general
        // settings page.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
        }
        m_IsViewInitialized = true;
    }
}
