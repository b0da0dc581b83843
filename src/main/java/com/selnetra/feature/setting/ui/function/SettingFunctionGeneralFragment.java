/*
 * Builds a settings page of on/off switches for ordering, quick add, totals, sync, reports, order
 * history, forced menu selection and search options, plus a button that opens the search keyword
 * screen. When the view is created, initView reads each stored value and sets its switch. It then
 * attaches a listener that writes the value back only when the change comes from a user press. The
 * keyword button is routed through this fragment's onClick.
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
import com.selnetra.manager.AppInfoManager;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SettingFunctionGeneralFragment extends Fragment implements View.OnClickListener {
    /**
     * Guards the window-size fitting at the end of initView. It is set true after the first view
     * and never cleared here, so a view recreated later by this same fragment instance skips the
     * fitting calls.
     */
    private boolean m_IsViewInitialized = false;

    public SettingFunctionGeneralFragment() {
        // Passing the layout id to the Fragment constructor lets the base class inflate it, so no
        // onCreateView override is needed and onViewCreated receives the inflated root.
        super(R.layout.fragment_setting_function_general);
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
        // Tapping the title scrolls the page back to the top.
        tvTitle.setOnClickListener(v -> scrollView.smoothScrollTo(0,0));

        ToggleButton tBtnPlaceOrder = view.findViewById(R.id.tBtn_place_order);
        ToggleButton tBtnQuickAdd = view.findViewById(R.id.tBtn_quick_add);
        ToggleButton tBtnHideTotal = view.findViewById(R.id.tBtn_hide_total);
        ToggleButton tBtnSyncAll = view.findViewById(R.id.tBtn_sync_all);
        ToggleButton tBtnHideReport = view.findViewById(R.id.tBtn_hide_report);

        ToggleButton tBtnOrderHistoryViewOnly = view.findViewById(R.id.tBtn_order_history_view_only);
        ToggleButton tBtnOrderHistorySearch = view.findViewById(R.id.tBtn_order_history_search);

        ToggleButton tBtnSearchItem = view.findViewById(R.id.tBtn_search_item);
        ToggleButton tBtnSearchDesc = view.findViewById(R.id.tBtn_search_desc);

        // The stored value is applied before the listener is attached, so this initial setChecked
        // triggers no write; every switch below follows the same order.
        tBtnPlaceOrder.setChecked(CommonUtils.isOrderFunctionEnabled());
        tBtnPlaceOrder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed is true only while the user is touching the button, so a setChecked call
            // made without a touch is not persisted; only real taps reach the setter.
            if (buttonView.isPressed()) {
                // Place order and quick add are written through the AppInfoManager singleton while
                // their current values are read from CommonUtils; the other switches read and
                // write through CommonUtils alone.
                AppInfoManager.getInstance().setOrderFunctionEnabled(isChecked);
            }
        });

        tBtnQuickAdd.setChecked(CommonUtils.isQuickAddEnabled());
        tBtnQuickAdd.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                AppInfoManager.getInstance().setQuickAddEnabled(isChecked);
            }
        });

        tBtnHideTotal.setChecked(CommonUtils.isHideTotalEnabled());
        tBtnHideTotal.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setHideTotalEnabled(isChecked);
            }
        });

        tBtnSyncAll.setChecked(CommonUtils.isSyncAllEnabled());
        tBtnSyncAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setSyncAllEnabled(isChecked);
            }
        });

        // This button is handled by onClick below rather than by a lambda, which is why the
        // fragment implements View.OnClickListener.
        view.findViewById(R.id.btn_search_keyboard).setOnClickListener(this);

        tBtnHideReport.setChecked(CommonUtils.isHideReportEnabled());
        tBtnHideReport.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setHideReportEnabled(isChecked);
            }
        });

        tBtnOrderHistoryViewOnly.setChecked(CommonUtils.isOrderHistoryViewOnlyEnabled());
        tBtnOrderHistoryViewOnly.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setOrderHistoryViewOnlyEnabled(isChecked);
            }
        });

        tBtnOrderHistorySearch.setChecked(CommonUtils.isOrderHistorySearchEnabled());
        tBtnOrderHistorySearch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setOrderHistorySearchEnabled(isChecked);
            }
        });

        ToggleButton tBtnStart = view.findViewById(R.id.tBtn_select_menu_app_start);
        tBtnStart.setChecked(CommonUtils.isAppStartForceSelectMenuEnabled());
        tBtnStart.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setAppStartForceSelectMenuEnabled(isChecked);
            }
        });

        ToggleButton tBtnSubmitOrder = view.findViewById(R.id.tBtn_select_menu_submit_order);
        tBtnSubmitOrder.setChecked(CommonUtils.isSubmitOrderForceSelectMenuEnabled());
        tBtnSubmitOrder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setSubmitOrderForceSelectMenuEnabled(isChecked);
            }
        });

        ToggleButton tBtnSlideEnd = view.findViewById(R.id.tBtn_select_menu_slide_end);
        tBtnSlideEnd.setChecked(CommonUtils.isSlideEndForceSelectMenuEnabled());
        tBtnSlideEnd.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setSlideEndForceSelectMenuEnabled(isChecked);
            }
        });

        tBtnSearchItem.setChecked(CommonUtils.isSearchItemEnabled());
        tBtnSearchItem.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setSearchItemEnabled(isChecked);
            }
        });

        tBtnSearchDesc.setChecked(CommonUtils.isSearchDescEnabled());
        tBtnSearchDesc.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setSearchDescEnabled(isChecked);
            }
        });

        // fitsWindowSize is called with 6 for the navigation bar and 12 for the scroll view, and
        // only while the flag is still false.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
        }
        m_IsViewInitialized = true;
    }

    @Override
    public void onClick(View v) {
        // When UIUtils.allowClick() returns false the click is dropped before any navigation.
        if (!UIUtils.allowClick()) return;
        if (v.getId() == R.id.btn_search_keyboard) {
            // getActivity() is null when the fragment is not attached; returning then avoids
            // building an Intent without a context.
            if (getActivity() == null) return;
            Intent intent = new Intent(getActivity(), SettingSearchKeywordActivity.class);
            startActivity(intent);
            // overridePendingTransition applies its enter and exit animations to the transition
            // just started, so it has to follow startActivity.
            getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        }
    }
}
