/*
 * Shows a radio list for how category tags are laid out and keeps it in step with the value
 * CommonUtils stores. When the view is built it checks the button for the stored code: 2 for smart
 * center, 1 for smart left, and anything else for full width. Each later change in the group
 * writes the matching code back. The back button pops the parent fragment manager's stack, and
 * tapping the title scrolls the page to the top.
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

public class SettingCategoryTagLayoutFragment
    extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Stays true on this instance after the first view build, so the window fitting runs once even
     * when the view is rebuilt, such as on return from the back stack.
     */
    private boolean             m_IsViewInitialized  = false;

    /**
     * Passing the layout to the Fragment constructor lets the base class inflate it, so no
     * onCreateView override is needed.
     */
    public SettingCategoryTagLayoutFragment() {
        super(R.layout.fragment_setting_category_tag_layout);
    }

    public static SettingCategoryTagLayoutFragment newInstance() {
        SettingCategoryTagLayoutFragment frag = new SettingCategoryTagLayoutFragment();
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

        RadioGroup rdoGrp = view.findViewById(R.id.rdoGrp_category_tag_layout);
        // The listener is attached before the initial check, so checking a button below can call
        // onCheckedChanged and store the mapped code again. A stored 5, for example, shows full
        // width and may be saved back as 0.
        rdoGrp.setOnCheckedChangeListener(this);

        int tagLayout = CommonUtils.getCategoryTagLayout();
        if (tagLayout == 2) {
            RadioButton button = rdoGrp.findViewById(R.id.rdoBtn_layout_smart_center);
            button.setChecked(true);
        }
        else if (tagLayout == 1) {
            RadioButton button = rdoGrp.findViewById(R.id.rdoBtn_layout_smart_left);
            button.setChecked(true);
        }
        else {
            RadioButton button = rdoGrp.findViewById(R.id.rdoBtn_layout_full_width);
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
        // Any checked id other than the two smart buttons maps to 0, matching the full-width
        // fallback used when the view is built.
        if (radioGroup.getId() == R.id.rdoGrp_category_tag_layout) {
            if (i == R.id.rdoBtn_layout_smart_center) {
                CommonUtils.setCategoryTagLayout(2);
            }
            else if (i == R.id.rdoBtn_layout_smart_left) {
                CommonUtils.setCategoryTagLayout(1);
            }
            else {
                CommonUtils.setCategoryTagLayout(0);
            }
        }
    }

    private void onBackPressed() {
        FragmentManager fragmentManager = getParentFragmentManager();
        // With an empty back stack nothing is popped and the tap has no effect.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that UIUtils.allowClick rejects are dropped before the id is checked.
        if (!UIUtils.allowClick()) {
            return;
        }
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }
}
