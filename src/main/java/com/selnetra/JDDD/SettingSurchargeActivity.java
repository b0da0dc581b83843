/*
 * Lets the user edit three surcharge slots held by SurchargeManager: turning each on or off,
 * renaming it, choosing fixed amount or ratio, and setting its rate. initView loads the list,
 * binds the views and selects slot 1 before initListener attaches listeners, so that first fill
 * fires none of them. Each edit changes the selected SurchargeSetting object in the list and
 * passes it to SurchargeManager.updateSurchargeSetting. m_SelectedSurcharge is the 1-based slot
 * number shared by every handler, and each handler reads the list at m_SelectedSurcharge - 1.
 */
package com.selnetra.JDDD;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.bean.SurchargeSetting;
import com.selnetra.manager.SurchargeManager;
import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.List;
import java.util.Locale;

/**
 * Custom Surcharge Activity Class
 * 
 */
public class SettingSurchargeActivity extends JDDDActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
	private Button m_BackBtn;
	/**
	 * Three parallel arrays indexed 0 to 2 by slot, in the order of m_SurchargeSettingList; the
	 * list must hold at least three entries.
	 */
	private LinearLayout m_LayoutSurchargeArray[];
	private TextView m_TextViewSurchargeTitle[];
	private TextView m_TextViewSurchargeNameArray[];
	private TextView m_TextViewName;
	private TextView m_TextViewSurchargeState;
	private ToggleButton m_TBtnSurchargeIsOn;
	private Button m_BtnModifyName;
	private RadioGroup m_RdoGrpSurchargeType;
	private TextView m_TextViewAmtTitle;
	private TextView m_TextViewAmt;
	private Button m_BtnModifyAmt;
	private Button m_BtnSurchargeBlock;
	
	private List<SurchargeSetting> m_SurchargeSettingList;
	/**
	 * 1-based, from 1 to 3, so the selected setting is
	 * m_SurchargeSettingList.get(m_SelectedSurcharge - 1).
	 */
	private int m_SelectedSurcharge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_surcharge);
		initView();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void initView() {
		OverScrollDecoratorHelper.setUpOverScroll((ScrollView) findViewById(R.id.sv_setting));

		m_SurchargeSettingList = SurchargeManager.getInstance().getSurchargeSettingList();

        m_BackBtn = (Button) findViewById(R.id.btn_back);
        m_LayoutSurchargeArray = new LinearLayout[] {
        	(LinearLayout) findViewById(R.id.layout_surcharge1),
        	(LinearLayout) findViewById(R.id.layout_surcharge2),
        	(LinearLayout) findViewById(R.id.layout_surcharge3)
        };
        m_TextViewSurchargeTitle = new TextView[] {
    		(TextView) findViewById(R.id.tv_surcharge1_title),
    		(TextView) findViewById(R.id.tv_surcharge2_title),
    		(TextView) findViewById(R.id.tv_surcharge3_title)
    	};
        m_TextViewSurchargeNameArray = new TextView[] {
    		(TextView) findViewById(R.id.tv_surcharge1),
    		(TextView) findViewById(R.id.tv_surcharge2),
    		(TextView) findViewById(R.id.tv_surcharge3)
    	};
        m_TextViewName = (TextView) findViewById(R.id.tv_surcharge_name);
        m_TextViewSurchargeState = (TextView) findViewById(R.id.tv_surcharge_state);
        m_TBtnSurchargeIsOn = (ToggleButton) findViewById(R.id.tBtn_is_on);
        m_BtnModifyName = (Button) findViewById(R.id.btn_modify_name);
        m_RdoGrpSurchargeType = (RadioGroup) findViewById(R.id.rdoGrp_surcharge_type);
        m_TextViewAmtTitle = (TextView) findViewById(R.id.tv_surcharge_amt_title);
        m_TextViewAmt = (TextView) findViewById(R.id.tv_surcharge_amt);
        m_BtnModifyAmt = (Button) findViewById(R.id.btn_modify_amt);
        m_BtnSurchargeBlock = (Button) findViewById(R.id.btn_block_surcharge);

		// Runs before selectSurcharge(1) sets m_SelectedSurcharge, so the field is still 0 here
		// and no row is highlighted; selectSurcharge repaints the rows at once.
		updateSurchargeState();
        selectSurcharge(1);
	}
	
	private void initListener() {
        // UI Listener
        m_BackBtn.setOnClickListener(this);
        for (int i = 0; i < 3; i++) {
        	m_LayoutSurchargeArray[i].setOnClickListener(this);
        }
        m_TBtnSurchargeIsOn.setOnCheckedChangeListener(this);
        m_BtnModifyName.setOnClickListener(this);
		m_RdoGrpSurchargeType.setOnCheckedChangeListener(this);
		m_BtnModifyAmt.setOnClickListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Only a user press saves. setChecked() in updateSurchargeSettingView also fires this
		// listener, and without the guard, switching slots would call updateSurchargeSetting for
		// the newly selected slot.
		if (!buttonView.isPressed()) {
			return;
		}

		SurchargeSetting surchargeSetting = m_SurchargeSettingList.get(m_SelectedSurcharge - 1);
				
		surchargeSetting.setIsOn(isChecked);
		SurchargeManager.getInstance().updateSurchargeSetting(surchargeSetting);
		
		// Same state display as updateSurchargeSettingView: the block button and a red disable
		// label when off, the button hidden and black text when on; updateSurchargeState then
		// refreshes the row label.
		if (isChecked) {
			m_BtnSurchargeBlock.setVisibility(View.INVISIBLE);
        	m_TextViewSurchargeState.setText(getString(R.string.use_setting));
        	m_TextViewSurchargeState.setTextColor(Color.BLACK);
		} else {
			m_BtnSurchargeBlock.setVisibility(View.VISIBLE);
			m_TextViewSurchargeState.setText(getString(R.string.disable));
	        m_TextViewSurchargeState.setTextColor(Color.RED);
		}
		updateSurchargeState();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.btn_back) {
			onBackPressed();
		} else if (viewId == R.id.layout_surcharge1) {
			selectSurcharge(1);
		} else if (viewId == R.id.layout_surcharge2) {
			selectSurcharge(2);
		} else if (viewId == R.id.layout_surcharge3) {
			selectSurcharge(3);
		} else if (viewId == R.id.btn_modify_name) {
			showInputNameDialog();
		} else if (viewId == R.id.btn_modify_amt) {
			showInputAmountDialog();
		}
	}
	
	private void showInputNameDialog() {
		final InputDialog dialog = new InputDialog(this, getString(R.string.prompt_input_surcharge_name), false);
		// Looks up the slot when OK is pressed. Empty input leaves the name unchanged, and
		// updateSurchargeState refreshes the row, which shows the new name only while the slot is
		// on.
		dialog.setOKListener((dialog1, i) -> {
			String inputSurchargeName = dialog.getInputContent();
			
			if (StrUtils.isEmptyStr(inputSurchargeName)) {
				return;
			}
			
			SurchargeSetting surchargeSetting = m_SurchargeSettingList.get(m_SelectedSurcharge - 1);
			surchargeSetting.setName(inputSurchargeName);
			SurchargeManager.getInstance().updateSurchargeSetting(surchargeSetting);
			m_TextViewName.setText(inputSurchargeName);
			updateSurchargeState();
		});
		dialog.setCancelListener((dialog1, i) -> {
		});
		dialog.show();
	}
	
	private void showInputAmountDialog() {
		SurchargeSetting surchargeSetting = m_SurchargeSettingList.get(m_SelectedSurcharge - 1);
		String strPrompt = getString(R.string.prompt_input_surcharge_amt);
		// Type 1 is the ratio mode, set by the ratio radio button; every other value uses the
		// amount prompt.
		if (surchargeSetting.getType() == 1) {
			strPrompt = getString(R.string.prompt_input_surcharge_ratio);
		}
		
		final InputDialog dialog = new InputDialog(this, strPrompt, true);
		// Uses the setting captured when the dialog opened. Empty or unparsable input returns
		// without saving; otherwise the raw text is shown, so "5" appears as typed until the slot
		// is reselected and updateSurchargeSettingView formats it as "5.00".
		dialog.setOKListener((dialog1, i) -> {
			String inputSurchargeAmt = dialog.getInputContent();
			
			if (StrUtils.isEmptyStr(inputSurchargeAmt)) {
				return;
			}
			
			try {
				surchargeSetting.setRate(Float.parseFloat(inputSurchargeAmt));
			} catch (NumberFormatException e) {
				return;
			}
			SurchargeManager.getInstance().updateSurchargeSetting(surchargeSetting);
			m_TextViewAmt.setText(inputSurchargeAmt);
		});
		dialog.setCancelListener((dialog1, i) -> {
		});
		dialog.show();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Also reached when updateSurchargeSettingView calls check() and the checked id changes,
		// such as moving from a ratio slot to a fixed-amount slot; the type written then is the
		// one the setting already has.
		SurchargeSetting surchargeSetting = m_SurchargeSettingList.get(m_SelectedSurcharge - 1);
		if (checkedId == R.id.rdoBtn_surcharge_fix_amt) {
			surchargeSetting.setType(0);
			m_TextViewAmtTitle.setText(getResources().getString(R.string.setting_surcharge_amt));
		} else if (checkedId == R.id.rdoBtn_surcharge_by_ratio) {
			surchargeSetting.setType(1);
			m_TextViewAmtTitle.setText(getResources().getString(R.string.setting_surcharge_ratio));
		}
		SurchargeManager.getInstance().updateSurchargeSetting(surchargeSetting);
	}
		
	@Override
	public void onBackPressed() {
		// Without an SD card a toast is shown and the screen stays open; otherwise it finishes
		// with result code 39.
		if (!CommonUtils.hasSDCard()) {
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}
		
		setResult(39);
		finish();
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}

	private void updateSurchargeState() {
		SurchargeSetting surchargeSetting;
		for (int i = 0; i < 3; i++) {
			surchargeSetting = m_SurchargeSettingList.get(i);
			LinearLayout layoutSurcharge = m_LayoutSurchargeArray[i];
			TextView textViewSurchargeTitle = m_TextViewSurchargeTitle[i];
			TextView textViewSurcharge = m_TextViewSurchargeNameArray[i];
			// A disabled slot shows the disable string instead of its name.
			if (surchargeSetting.isOn()) {
				textViewSurcharge.setText(surchargeSetting.getName());
			} else {
				textViewSurcharge.setText(getResources().getString(R.string.disable));
			}
			// Every row is first reset to unselected colors, then the row whose 1-based number
			// equals m_SelectedSurcharge is painted blue with white text; with m_SelectedSurcharge
			// 2, only index 1 is highlighted.
			layoutSurcharge.setBackgroundColor(getResources().getColor(R.color.white));
			textViewSurchargeTitle.setTextColor(getResources().getColor(R.color.black));
			textViewSurcharge.setTextColor(getResources().getColor(R.color.gray_text));
			if (m_SelectedSurcharge == i + 1) {
				layoutSurcharge.setBackgroundColor(getResources().getColor(R.color.blue));
				textViewSurchargeTitle.setTextColor(getResources().getColor(R.color.white));
				textViewSurcharge.setTextColor(getResources().getColor(R.color.white));
			}
		}
	}
	
	private void updateSurchargeSettingView() {
		SurchargeSetting surchargeSetting = m_SurchargeSettingList.get(m_SelectedSurcharge - 1);
		m_TextViewName.setText(surchargeSetting.getName());
		boolean isOn = surchargeSetting.isOn();
		m_TBtnSurchargeIsOn.setChecked(isOn);
		if (!isOn) {
        	m_BtnSurchargeBlock.setVisibility(View.VISIBLE);
            m_TextViewSurchargeState.setText(getString(R.string.disable));
            m_TextViewSurchargeState.setTextColor(Color.RED);
        } else {
			m_BtnSurchargeBlock.setVisibility(View.INVISIBLE);
        	m_TextViewSurchargeState.setText(getString(R.string.use_setting));
        	m_TextViewSurchargeState.setTextColor(Color.BLACK);
        }
		// Type 1 checks the ratio button; any other type falls back to fixed amount.
		if (surchargeSetting.getType() == 1) {
			m_RdoGrpSurchargeType.check(R.id.rdoBtn_surcharge_by_ratio);
			m_TextViewAmtTitle.setText(getResources().getString(R.string.setting_surcharge_ratio));
		} else {
			m_RdoGrpSurchargeType.check(R.id.rdoBtn_surcharge_fix_amt);
			m_TextViewAmtTitle.setText(getResources().getString(R.string.setting_surcharge_amt));
		}
		float rate = surchargeSetting.getRate();
		// Two decimals with Locale.ENGLISH, so a rate of 2.5 shows as 2.50 with a dot separator
		// whatever the device locale.
		String strRate = String.format (Locale.ENGLISH, "%.2f", rate);
		m_TextViewAmt.setText(strRate);
	}

	private void selectSurcharge(int iSurchargeId) {
		// The field must change before both repaints, which read it to pick the highlighted row
		// and the detail values.
		m_SelectedSurcharge = iSurchargeId;
		updateSurchargeState();
		updateSurchargeSettingView();
	}
}
