/*
 * Shows a settings screen where a radio group sets the category horizontal list to the left or the
 * center. The choice is stored through CommonUtils as 1 for left and 0 for anything else.
 * onViewCreated wires the view and reads the stored value to check one button. Every later check
 * change is written straight back. A back button pops the parent fragment manager's back stack.
 */
package com.selnetra.feature.setting.ui.display;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SettingHorizontalListPosFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    public SettingHorizontalListPosFragment() {
        super(R.layout.fragment_setting_horizontal_list_pos);
    }

    public static SettingHorizontalListPosFragment newInstance() {
        return new SettingHorizontalListPosFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View contentView) {
        final ScrollView scrollView = contentView.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        View btnBack = contentView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        // The listener is attached before the initial setChecked below, so that programmatic check
        // also fires onCheckedChanged and writes the value back. A stored 2, for example, is shown
        // as center and saved as 0.
        final RadioGroup rdoGrp = contentView.findViewById(R.id.rdoGrp_horizontal_list_pos);
        rdoGrp.setOnCheckedChangeListener(this);
        int dispMode = CommonUtils.getCategoryHorizontalListPos();
        if (dispMode == 1) {
            ((RadioButton) rdoGrp.findViewById(R.id.rdoBtn_pos_left)).setChecked(true);
        }
        else {
            ((RadioButton) rdoGrp.findViewById(R.id.rdoBtn_pos_center)).setChecked(true);
        }

        // Tapping the title smoothly scrolls the settings list back to its top.
        contentView.findViewById(R.id.tv_setting_title).setOnClickListener(v -> {
            scrollView.smoothScrollTo(0, 0);
        });

        // The flag lives on the fragment instance, not on the view. When the view is rebuilt for
        // the same instance, the window-size fitting is skipped.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(contentView.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(contentView.findViewById(R.id.sv_setting), 12);
        }

        m_IsViewInitialized = true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.rdoGrp_horizontal_list_pos) {
            // Only the left button maps to 1; any other checked id, including the center button,
            // stores 0.
            if (checkedId == R.id.rdoBtn_pos_left) {
                CommonUtils.setCategoryHorizontalListPos(1);
            }
            else {
                CommonUtils.setCategoryHorizontalListPos(0);
            }
        }
    }

    private void onBackPressed() {
        final FragmentManager fm = getParentFragmentManager();
        // With an empty back stack nothing happens and the screen stays shown.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by UIUtils.allowClick are dropped before the view id is checked.
        if (!UIUtils.allowClick()) {
            return;
        }
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    private boolean m_IsViewInitialized = false;
}
