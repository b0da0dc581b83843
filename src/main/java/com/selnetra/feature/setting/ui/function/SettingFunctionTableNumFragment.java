/*
 * Builds the table-number settings screen. The fixed-table-number toggle is stored in CommonUtils
 * and, while it is off, shows a block button over the table-number settings entry. A separate
 * toggle stores whether the last table number is saved. Settings are written only when the user
 * presses a toggle.
 */
package com.selnetra.feature.setting.ui.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SettingFunctionTableNumFragment extends Fragment {

    /**
     * Set to true after the first initView and never cleared, so the window-size fitting below
     * runs only once per fragment instance.
     */
    private boolean m_IsViewInitialized = false;

    public SettingFunctionTableNumFragment() {
        super(R.layout.fragment_setting_function_table_num);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        TextView titleTv = (TextView) view.findViewById(R.id.tv_setting_title);
        titleTv.setOnClickListener(v -> scrollView.smoothScrollTo(0, 0));

        ToggleButton tableNumTBtn = (ToggleButton) view.findViewById(R.id.tBtn_table_no);
        Button blockSetBtn = (Button) view.findViewById(R.id.btn_block_table_no_settings);

        ToggleButton saveTableTBtn = (ToggleButton) view.findViewById(R.id.tBtn_save_last_table);

        // Does nothing when the fragment has no activity.
        view.findViewById(R.id.btn_table_no_settings).setOnClickListener(v -> {
            if (getActivity() == null) return;
            startActivity(new Intent(getActivity(), SettingTableNumActivity.class));
            getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        });

        // Fixed table number on hides the block button; off shows it.
        if (CommonUtils.isFixedTableNum()) {
            tableNumTBtn.setChecked(true);
            blockSetBtn.setVisibility(View.INVISIBLE);
        } else {
            tableNumTBtn.setChecked(false);
            blockSetBtn.setVisibility(View.VISIBLE);
        }

        // The setChecked calls reapply the state the user chose, and the value is persisted after
        // the block button has been updated.
        tableNumTBtn.setOnCheckedChangeListener((button, isChecked) -> {
            if (!button.isPressed()) return;

            if (isChecked) {
                tableNumTBtn.setChecked(true);
                blockSetBtn.setVisibility(View.INVISIBLE);
            } else {
                tableNumTBtn.setChecked(false);
                blockSetBtn.setVisibility(View.VISIBLE);
            }

            CommonUtils.setFixedTableNum(isChecked);
        });

        // Independent of the fixed-table toggle and not covered by its block button.
        saveTableTBtn.setChecked(CommonUtils.isSaveLastTableNum());
        saveTableTBtn.setOnCheckedChangeListener((button, isChecked) -> {
            if (button.isPressed()) CommonUtils.setSaveLastTableNum(isChecked);
        });


        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
        }

        m_IsViewInitialized = true;
    }
}
