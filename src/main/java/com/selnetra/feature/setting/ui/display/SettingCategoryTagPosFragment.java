/*
 * Shows a two-choice radio list for where category tags sit, top or bottom, backed by the value
 * CommonUtils stores. A stored 0 checks the bottom button and any other code checks top. Later
 * changes write 0 for bottom and 1 for anything else. The back button pops the parent fragment
 * manager's stack, and tapping the title scrolls back to the top.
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

public class SettingCategoryTagPosFragment
    extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Kept on the instance so the window fitting runs only on the first view build, not on later
     * rebuilds of the view.
     */
    private boolean             m_IsViewInitialized  = false;

    public SettingCategoryTagPosFragment() {
        super(R.layout.fragment_setting_category_tag_pos);
    }

    public static SettingCategoryTagPosFragment newInstance() {
        SettingCategoryTagPosFragment frag = new SettingCategoryTagPosFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        ScrollView scrollView = view.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        view.findViewById(R.id.btn_back).setOnClickListener(this);

        RadioGroup rdoGrp = view.findViewById(R.id.rdoGrp_category_tag_pos);
        // Attached before the initial check, so showing the stored value can write it straight
        // back. A stored 3 checks top and may be saved as 1.
        rdoGrp.setOnCheckedChangeListener(this);

        int tagPos = CommonUtils.getCategoryTagPos();
        if (tagPos == 0) {
            RadioButton button = rdoGrp.findViewById(R.id.rdoBtn_pos_bottom);
            button.setChecked(true);
        }
        else {
            RadioButton button = rdoGrp.findViewById(R.id.rdoBtn_pos_top);
            button.setChecked(true);
        }

        view.findViewById(R.id.tv_setting_title).setOnClickListener(v -> {
            scrollView.smoothScrollTo(0, 0);
        });

        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
        }
        m_IsViewInitialized = true;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Only this group is handled, and every id but the bottom button counts as top.
        if (radioGroup.getId() == R.id.rdoGrp_category_tag_pos) {
            if (i == R.id.rdoBtn_pos_bottom) {
                CommonUtils.setCategoryTagPos(0);
            }
            else {
                CommonUtils.setCategoryTagPos(1);
            }
        }
    }

    private void onBackPressed() {
        FragmentManager fragmentManager = getParentFragmentManager();
        // Only pops when an entry exists; otherwise the tap has no effect.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by UIUtils.allowClick are ignored.
        if (!UIUtils.allowClick()) {
            return;
        }
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }
}
