/*
 * Settings section that binds toggle buttons to boolean settings read and written through
 * CommonUtils, plus a button that opens the search keyword screen. Each toggle is first set from
 * its getter and then given a listener. The listener writes back only when the change came from a
 * press, so programmatic setChecked calls store nothing. The base Fragment inflates the layout
 * from the id given to the constructor, and onViewCreated wires it.
 */
package com.selnetra.app.setting.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.selnetra.JDDD.R;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

public class SettingFunctionGeneralFragment extends Fragment implements View.OnClickListener{

    public SettingFunctionGeneralFragment() {
        // Passing the layout id lets the androidx Fragment inflate the view itself, so no
        // onCreateView override is needed.
        super(R.layout.fragment_setting_function_general);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        initView(rootView);
    }

    private void initView(View rootView) {

        ScrollView scrollView = rootView.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        TextView settingTitle = rootView.findViewById(R.id.tv_setting_title);
        // Tapping the title scrolls this section back to the top.
        settingTitle.setOnClickListener(v->scrollView.smoothScrollTo(0, 0));

        //order function
        ToggleButton tBtnPlaceOrder = rootView.findViewById(R.id.tBtn_place_order);
        //quick add
        ToggleButton tBtnQuickAdd = rootView.findViewById(R.id.tBtn_quick_add);
        //hide total
        ToggleButton tBtnHideTotal = rootView.findViewById(R.id.tBtn_hide_total);
        ToggleButton tBtnHideReport = rootView.findViewById(R.id.tBtn_hide_report);
        //sync all
        ToggleButton tBtnSyncAll = rootView.findViewById(R.id.tBtn_sync_all);

        //search desc
        ToggleButton tBtnSearchDesc = rootView.findViewById(R.id.tBtn_search_desc);

        // setChecked runs before the listener is attached, and each listener also checks
        // isPressed, so only a touch changes the stored value. A toggle stored as on opens checked
        // and writes false only when pressed off.
        tBtnPlaceOrder.setChecked(CommonUtils.isOrderFunctionEnabled());
        tBtnPlaceOrder.setOnCheckedChangeListener((buttonView, isChecked) -> { if(buttonView.isPressed()) CommonUtils.setOrderFunctionEnabled(isChecked);});
        tBtnQuickAdd.setChecked(CommonUtils.isQuickAddEnabled());
        tBtnQuickAdd.setOnCheckedChangeListener((buttonView, isChecked) -> { if(buttonView.isPressed()) CommonUtils.setQuickAddEnabled(isChecked);});
        tBtnHideTotal.setChecked(CommonUtils.isHideTotalEnabled());
        tBtnHideTotal.setOnCheckedChangeListener((buttonView, isChecked) -> { if(buttonView.isPressed()) CommonUtils.setHideTotalEnabled(isChecked);});
        tBtnHideReport.setChecked(CommonUtils.isHideReportEnabled());
        tBtnHideReport.setOnCheckedChangeListener((buttonView, isChecked) -> { if(buttonView.isPressed()) CommonUtils.setHideReportEnabled(isChecked);});
        tBtnSyncAll.setChecked(CommonUtils.isSyncAllEnabled());
        tBtnSyncAll.setOnCheckedChangeListener((buttonView, isChecked) -> { if(buttonView.isPressed()) CommonUtils.setSyncAllEnabled(isChecked);});
        tBtnSearchDesc.setChecked(CommonUtils.isSearchDescEnabled());
        tBtnSearchDesc.setOnCheckedChangeListener((buttonView, isChecked) -> { if(buttonView.isPressed()) CommonUtils.setSearchDescEnabled(isChecked);});

        // This button holds no setting; it opens another screen through onClick.
        rootView.findViewById(R.id.btn_search_keyboard).setOnClickListener(this);

        // The three select-menu toggles follow the same read-then-listen pattern as the toggles
        // above.
        ToggleButton tBtnSelectMenuAppStart = rootView.findViewById(R.id.tBtn_select_menu_app_start);
        tBtnSelectMenuAppStart.setChecked(CommonUtils.isAppStartForceSelectMenuEnabled());
        tBtnSelectMenuAppStart.setOnCheckedChangeListener((buttonView, isChecked) -> { if(buttonView.isPressed()) CommonUtils.setAppStartForceSelectMenuEnabled(isChecked);});
        ToggleButton tBtnSelectMenuSubmitOrder = rootView.findViewById(R.id.tBtn_select_menu_submit_order);
        tBtnSelectMenuSubmitOrder.setChecked(CommonUtils.isSubmitOrderForceSelectMenuEnabled());
        tBtnSelectMenuSubmitOrder.setOnCheckedChangeListener((buttonView, isChecked) -> { if(buttonView.isPressed()) CommonUtils.setSubmitOrderForceSelectMenuEnabled(isChecked);});
        ToggleButton tBtnSelectMenuSlideEnd = rootView.findViewById(R.id.tBtn_select_menu_slide_end);
        tBtnSelectMenuSlideEnd.setChecked(CommonUtils.isSlideEndForceSelectMenuEnabled());
        tBtnSelectMenuSlideEnd.setOnCheckedChangeListener((buttonView, isChecked) -> { if(buttonView.isPressed()) CommonUtils.setSlideEndForceSelectMenuEnabled(isChecked);});

        UIUtils.fitsWindowSize(rootView.findViewById(R.id.navigation_bar), 6);
        UIUtils.fitsWindowSize(rootView.findViewById(R.id.sv_setting), 12);
    }

    @Override
    public void onClick(View v) {
        // The click is dropped whenever UIUtils.allowClick() returns false.
        if(!UIUtils.allowClick())
            return;

        if(v.getId() == R.id.btn_search_keyboard) {
            // When the fragment is not attached, getActivity returns null and nothing is started.
            if (getActivity() == null)return;
            startActivity(new Intent(getActivity(), SettingSearchKeywordActivity.class));
            // The transition is applied on the host activity, with the new screen entering from
            // the right.
            getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        }
    }
}
