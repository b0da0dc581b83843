/*
 * Lets the user pick a narrow, standard or wide width for the category vertical list, stored
 * through CommonUtils as 2, 1 or 0. initView runs from onViewCreated: it checks the radio button
 * that matches the stored mode, wires the back button, and makes a title tap scroll to the top.
 * onCheckedChanged saves the new mode on each change, and back pops the parent fragment manager's
 * back stack when it has entries.
 */
package com.selnetra.feature.setting.ui.display;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SettingVerticalListWidthModeFragment extends Fragment
        implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Set true after the first initView, so the fitsWindowSize calls run only once for this
     * fragment instance even if its view is rebuilt, for example when it returns from the back
     * stack.
     */
    private boolean m_IsViewInitialized = false;

    public SettingVerticalListWidthModeFragment() {
        super(R.layout.fragment_setting_vetical_list_width_mode);
    }

    public static SettingVerticalListWidthModeFragment newInstance() {
        SettingVerticalListWidthModeFragment fragment = new SettingVerticalListWidthModeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        ScrollView scrollView = view.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        view.findViewById(R.id.btn_back).setOnClickListener(this);

        RadioGroup radioGroup = view.findViewById(R.id.rdoGrp_vertical_list_width_mode);
        // The listener is attached before the matching button is checked, so showing the stored
        // mode also fires onCheckedChanged and saves that same mode again.
        radioGroup.setOnCheckedChangeListener(this);
        // 2 = narrow, 1 = standard, 0 = wide
        int mode = CommonUtils.getCategoryVerticalListWidthMode();
        if(mode == 2) {
            RadioButton rb = radioGroup.findViewById(R.id.rdoBtn_width_mode_narrow);
            rb.setChecked(true);
        }
        else if(mode == 1) {
            RadioButton rb = radioGroup.findViewById(R.id.rdoBtn_width_mode_std);
            rb.setChecked(true);
        }
        else {
            RadioButton rb = radioGroup.findViewById(R.id.rdoBtn_width_mode_wide);
            rb.setChecked(true);
        }

        View titleView = view.findViewById(R.id.tv_setting_title);
        titleView.setOnClickListener(v-> {
            scrollView.smoothScrollTo(0, 0);
        });

        if(!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
        }

        m_IsViewInitialized = true;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if(radioGroup.getId() == R.id.rdoGrp_vertical_list_width_mode) {
            if(checkedId == R.id.rdoBtn_width_mode_narrow) {
                CommonUtils.setCategoryVerticalListWidthMode(2);
            }
            else if(checkedId == R.id.rdoBtn_width_mode_std) {
                CommonUtils.setCategoryVerticalListWidthMode(1);
            }
            else {
                CommonUtils.setCategoryVerticalListWidthMode(0);
            }
        }
    }

    private void onBackPressed() {
        FragmentManager fragmentManager = getParentFragmentManager();
        // Popping only when the stack has entries means back does nothing when this fragment was
        // not added through the back stack.
        if(fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack();
    }

    @Override
    public void onClick(View v) {
        if(!UIUtils.allowClick()) return;

        int id = v.getId();
        if(id == R.id.btn_back) {
            onBackPressed();
        }
    }
}
