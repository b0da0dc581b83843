/*
 * Builds the debug and help settings screen. It adds over-scroll to the scroll view, makes a tap
 * on the title scroll back to the top, and binds a debug-mode switch to the flag held by
 * CommonUtils. Two buttons open the error-log and crash-log activities with a slide-from-right
 * transition.
 */
package com.selnetra.app.setting.function;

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
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

/**
 * 设置帮助页
 */
public class SettingFunctionHelpFragment extends Fragment {
	
	/**
	 * Passing the layout to the Fragment constructor lets the framework inflate it, so
	 * onViewCreated only has to wire up the views.
	 */
	public SettingFunctionHelpFragment() {
        super(R.layout.fragment_setting_function_help);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	private void initView(View v) {
		final ScrollView sv = v.findViewById(R.id.sv_setting);
		OverScrollDecoratorHelper.setUpOverScroll(sv);
		TextView title = v.findViewById(R.id.tv_setting_title);
		title.setOnClickListener((v12) -> sv.smoothScrollTo(0, 0));

		ToggleButton debugModeToggleButton = v.findViewById(R.id.tBtn_debug_mode);
		debugModeToggleButton.setChecked(CommonUtils.isDebugModeEnabled());
		debugModeToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
			// Only a change made by a touch writes the flag. Any later setChecked call on this
			// button leaves the stored preference as it is.
			if (buttonView.isPressed()) {
				CommonUtils.setDebugModeEnabled(isChecked);
			}
		});

		v.findViewById(R.id.btn_error_log).setOnClickListener(v1 -> {
			// getActivity() is null once the fragment is detached, and without an activity there
			// is no context to build the Intent from.
			if (getActivity() == null) {
				return;
			}
			startActivity(new Intent(getActivity(), SettingErrorLogActivity.class));
			// overridePendingTransition has to come right after startActivity so that it applies
			// to this launch.
			getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		});

		v.findViewById(R.id.btn_crash_log).setOnClickListener(v2 -> {
			if (getActivity() == null) {
				return;
			}
			startActivity(new Intent(getActivity(),SettingCrashLogActivity.class));
			getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		});
		UIUtils.fitsWindowSize(v.findViewById(R.id.navigation_bar), 6);
		UIUtils.fitsWindowSize(v.findViewById(R.id.sv_setting), 12);
	}

}
