/*
 * Lets the user edit three surcharge entries held by SurchargeManager: pick one of three rows,
 * switch it on or off, rename it, choose fixed amount or ratio, and set its rate.
 * m_SelectedSurcharge picks the entry in m_SurchargeSettingList that every edit works on. Each
 * edit changes that SurchargeSetting object in the list and then passes it to
 * SurchargeManager.updateSurchargeSetting. updateSurchargeState repaints the three-row list, and
 * updateSurchargeSettingView fills the detail panel; selectSurcharge runs both. initView must run
 * before initListener, because the listeners go onto the views that initView looks up.
 */
package com.selnetra.feature.setting.ui.function;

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

import com.selnetra.JDDD.R;
import com.selnetra.bean.SurchargeSetting;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.manager.SurchargeManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.InputDialog;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.List;
import java.util.Locale;

public class SettingSurchargeActivity extends JDDDActivity implements
		View.OnClickListener,CompoundButton.OnCheckedChangeListener,RadioGroup.OnCheckedChangeListener {
	private List<SurchargeSetting> m_SurchargeSettingList;
	/**
	 * The value is 1-based, so every list access subtracts one (3 reads index 2); it stays 0 until
	 * selectSurcharge(1) runs at the end of initView.
	 */
	private int m_SelectedSurcharge;//Surcharge1=1 OR Surcharge2=2 OR Surcharge3=3
	
	private TextView[] m_TextViewSurchargeTitle;//surcharge item's title
	private TextView[] m_TextViewSurchargeNameArray;//surcharge item's name
	private TextView m_TextViewName,m_TextViewSurchargeState;
	private ToggleButton m_TBtnSurchargeIsOn;//is on surcharge
	
	private RadioGroup m_RdoGrpSurchargeType;
	private TextView m_TextViewAmtTitle,m_TextViewAmt;
	
	private Button m_TBtnModifyName,m_BtnModifyAmt,m_Btn_Back;
	private Button m_BtnSurchargeBlock;//shown while the selected surcharge is disabled
	/**
	 * These three arrays line up by index: index i is list entry i and selection number i + 1.
	 */
	private LinearLayout[] m_LayoutSurchargeArray;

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

	private void initView(){
		OverScrollDecoratorHelper.setUpOverScroll((ScrollView) findViewById(R.id.sv_setting));//滚动背景
		//get surcharge info
		m_SurchargeSettingList = SurchargeManager.getInstance().getSurchargeSettingList();
		m_Btn_Back = findViewById(R.id.btn_back);
		
		m_LayoutSurchargeArray = new LinearLayout[]{
				findViewById(R.id.layout_surcharge1),
				findViewById(R.id.layout_surcharge2),
				findViewById(R.id.layout_surcharge3)
		};
		
		m_TextViewSurchargeTitle = new TextView[]{
				findViewById(R.id.tv_surcharge1_title),
				findViewById(R.id.tv_surcharge2_title),
				findViewById(R.id.tv_surcharge3_title)
		};
		
		m_TextViewSurchargeNameArray = new TextView[]{
				findViewById(R.id.tv_surcharge1),
				findViewById(R.id.tv_surcharge2),
				findViewById(R.id.tv_surcharge3)
		};

		m_TextViewName = findViewById(R.id.tv_surcharge_name);
		m_TextViewSurchargeState = findViewById(R.id.tv_surcharge_state);
		m_TBtnSurchargeIsOn = findViewById(R.id.tBtn_is_on);
		m_TBtnModifyName = findViewById(R.id.btn_modify_name);
		
		m_RdoGrpSurchargeType = findViewById(R.id.rdoGrp_surcharge_type);
		m_TextViewAmtTitle = findViewById(R.id.tv_surcharge_amt_title);
		m_TextViewAmt = findViewById(R.id.tv_surcharge_amt);
		m_BtnModifyAmt = findViewById(R.id.btn_modify_amt);
		
		m_BtnSurchargeBlock = findViewById(R.id.btn_block_surcharge);
		
		// m_SelectedSurcharge is still 0 here, so no row is highlighted until selectSurcharge(1)
		// repaints with row 1 selected.
		updateSurchargeState();
		selectSurcharge(1);
		// Window-size fitting runs only while the base-class flag m_IsViewInitialized is false;
		// didInitializeView is then reported to the base class.
		if(!m_IsViewInitialized){
			UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar),
					7);
			UIUtils.fitsWindowSize(findViewById(R.id.sv_surcharge),
					9);
			UIUtils.fitsWindowSize(findViewById(R.id.sv_setting),
					12);
		}
		super.didInitializeView();

	}

	private void initListener(){
		m_Btn_Back.setOnClickListener(this);
		// The bound 3 matches the length of m_LayoutSurchargeArray.
		for (int i = 0; i < 3; i++) {
			m_LayoutSurchargeArray[i].setOnClickListener(this);
		}
		
		m_TBtnSurchargeIsOn.setOnCheckedChangeListener(this);
		m_TBtnModifyName.setOnClickListener(this);
		m_RdoGrpSurchargeType.setOnCheckedChangeListener(this);
		m_BtnModifyAmt.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// updateSurchargeSettingView calls setChecked when the selection changes, and that also
		// fires this listener; only a real press gets past here, so syncing the view never writes
		// the entry back.
		if (!button.isPressed()) {
			return;
		}
		SurchargeSetting surchargeSetting;
		surchargeSetting = m_SurchargeSettingList.get(m_SelectedSurcharge-1);
		surchargeSetting.setIsOn(isChecked);
		SurchargeManager.getInstance().updateSurchargeSetting(surchargeSetting);
		// These branches mirror the ones in updateSurchargeSettingView, so the panel looks the
		// same whether the toggle was pressed or an entry was reselected.
		if (isChecked) {
			m_BtnSurchargeBlock.setVisibility(View.INVISIBLE);
			m_TextViewSurchargeState.setText(getString(R.string.use_setting));
			m_TextViewSurchargeState.setTextColor(getResources().getColor(android.R.color.black));
		}else{
			m_BtnSurchargeBlock.setVisibility(View.VISIBLE);
			m_TextViewSurchargeState.setText(getString(R.string.disable));
			m_TextViewSurchargeState.setTextColor(Color.RED);
		}
		//update view
		updateSurchargeState();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_back){
			onBackPressed();
		}else if (id == R.id.layout_surcharge1){
			selectSurcharge(1);
		}else if (id == R.id.layout_surcharge2){
			selectSurcharge(2);
		}else if (id == R.id.layout_surcharge3){
			selectSurcharge(3);
		}else if (id == R.id.btn_modify_name){
			showInputNameDialog();
		}else if (id == R.id.btn_modify_amt){
			showInputAmountDialog();
		}
	}

	
	/**
	 * show dialog for update the name of surcharge
	 */
	private void showInputNameDialog() {
		InputDialog inputDialog = new InputDialog(this, getString(R.string.prompt_input_surcharge_name), false);
		inputDialog.setOKListener((dialogInterface, which) -> {
				String inputName = inputDialog.getInputContent();
				// Empty input leaves the current name unchanged.
				if (StrUtils.isEmptyStr(inputName)) {
					return;
				}
				//set surcharge name
				SurchargeSetting surchargeSetting = m_SurchargeSettingList.get(m_SelectedSurcharge-1);
				surchargeSetting.setName(inputName);
				SurchargeManager.getInstance().updateSurchargeSetting(surchargeSetting);
				//update view
				m_TextViewName.setText(inputName);
				// The list row shows the name only while the entry is on, so it is repainted after
				// a rename.
				updateSurchargeState();
		});
		inputDialog.setCancelListener((dialogInterface, which) -> {

		});
		inputDialog.show();
	}

	private void showInputAmountDialog() {
		// The entry is fetched when the dialog opens, so OK writes to the entry that was selected
		// at that moment.
		SurchargeSetting surchargeSetting = m_SurchargeSettingList.get(m_SelectedSurcharge-1);
		String prompt = getString(R.string.prompt_input_surcharge_amt);
		// Type 1 is the ratio type; the RadioGroup handler sets 1 for the ratio button and 0 for
		// fixed amount.
		if (surchargeSetting.getType() == 1) {
			prompt = getString(R.string.prompt_input_surcharge_ratio);
		}
		InputDialog inputDialog = new InputDialog(this, prompt, true);
		
		inputDialog.setOKListener((dialogInterface, which) -> {
				String inputAmt = inputDialog.getInputContent();
				if (StrUtils.isEmptyStr(inputAmt)) {
					return;
				}
				float rate;
				try {
					// Input that does not parse, such as "1.2.3", returns without saving anything.
					rate = Float.parseFloat(inputAmt);
				} catch (NumberFormatException e) {
					return;
				}
				surchargeSetting.setRate(rate);
				//update amount
				SurchargeManager.getInstance().updateSurchargeSetting(surchargeSetting);
				// The field shows the raw input (for example "5"), not the "%.2f" form ("5.00")
				// that updateSurchargeSettingView writes when the entry is shown again.
				m_TextViewAmt.setText(inputAmt);
		});
		inputDialog.setCancelListener((dialogInterface, which) -> {
		});
		inputDialog.show();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Unlike the toggle handler, this one has no isPressed check. When a different entry is
		// selected, the check() calls in updateSurchargeSettingView also land here and save the
		// type again. The first selection in initView does not reach here, because the listener is
		// attached later in initListener.
		SurchargeSetting surchargeSetting = m_SurchargeSettingList.get(m_SelectedSurcharge-1); 
		if (checkedId == R.id.rdoBtn_surcharge_fix_amt) {
			surchargeSetting.setType(0);
			m_TextViewAmtTitle.setText(getResources().getString(R.string.setting_surcharge_amt));
		} else if(checkedId == R.id.rdoBtn_surcharge_by_ratio) {
			surchargeSetting.setType(1);
			m_TextViewAmtTitle.setText(getResources().getString(R.string.setting_surcharge_ratio));
		}
		// An id matching neither button leaves the type as it was but still saves the entry.
		SurchargeManager.getInstance().updateSurchargeSetting(surchargeSetting);
	}

	/**
	 * back to the previous page
	 */
	@Override
	public void onBackPressed(){
		// With no SD card, the toast is shown and the activity stays open.
		if (!CommonUtils.hasSDCard()) {
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}
		// The result code goes back to the caller before finish.
		setResult(ConstantsValue.CODE_SETTING_SURCHARGE);
		finish();
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}
	
	/**
	 * update the view of surcharge
	 */
	private void updateSurchargeState() {
		// Each row is first reset to the default colours and then, if it is the selected row,
		// recoloured. With selection 2, only i = 1 turns blue with white text, and any row
		// highlighted earlier loses its highlight.
		for (int i = 0; i < SurchargeManager.MAX_SURCHARGES; i++) {
			SurchargeSetting surchargeSetting = m_SurchargeSettingList.get(i);
			
			LinearLayout layoutSurchargeItem = m_LayoutSurchargeArray[i];
			TextView textViewSurchargeTitle = m_TextViewSurchargeTitle[i];
			TextView textViewSurcharge = m_TextViewSurchargeNameArray[i];
			// Rows that are switched off show the disable string instead of their name.
			int isOn = surchargeSetting.isOn() ? 1:0;
			//set state
			if (isOn == 1) {
				textViewSurcharge.setText(surchargeSetting.getName());
			}else{
				textViewSurcharge.setText(getResources().getString(R.string.disable));
			}
			layoutSurchargeItem.setBackgroundColor(getResources().getColor(R.color.white));
			textViewSurchargeTitle.setTextColor(getResources().getColor(R.color.black));
			textViewSurcharge.setTextColor(getResources().getColor(R.color.gray_text));
			
			//set select item's state
			if (m_SelectedSurcharge == (i + 1)) {
				layoutSurchargeItem.setBackgroundColor(getResources().getColor(R.color.blue));
				textViewSurchargeTitle.setTextColor(getResources().getColor(R.color.white));
				textViewSurcharge.setTextColor(getResources().getColor(R.color.white));
			}
		}
	}
	
	/**
	 * update the view of surcharge setting
	 */
	private void updateSurchargeSettingView(){
		SurchargeSetting surchargeSetting = m_SurchargeSettingList.get(m_SelectedSurcharge-1);
		//get surcharge state
		m_TextViewName.setText(surchargeSetting.getName());
		boolean isOn = surchargeSetting.isOn();
		// The listener this fires is stopped by its isPressed check, so nothing is saved here.
		m_TBtnSurchargeIsOn.setChecked(isOn);
		if(!isOn){
			m_BtnSurchargeBlock.setVisibility(View.VISIBLE);
			//setting view
			m_TextViewSurchargeState.setText(getString(R.string.disable));
			m_TextViewSurchargeState.setTextColor(Color.RED);
		}else{
			m_BtnSurchargeBlock.setVisibility(View.INVISIBLE);
			m_TextViewSurchargeState.setText(getString(R.string.use_setting));
			m_TextViewSurchargeState.setTextColor(getResources().getColor(android.R.color.black));
		}
		
		// Any type other than 1 is shown as fixed amount.
		if (surchargeSetting.getType() == 1) {
			//select ratio
			m_RdoGrpSurchargeType.check(R.id.rdoBtn_surcharge_by_ratio);
			m_TextViewAmtTitle.setText(getResources().getString(R.string.setting_surcharge_ratio));
		}else{
			//select fix amout
			m_RdoGrpSurchargeType.check(R.id.rdoBtn_surcharge_fix_amt);
			m_TextViewAmtTitle.setText(getResources().getString(R.string.setting_surcharge_amt));
		}
		
		float amt = surchargeSetting.getRate();
		// Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale; for
		// example, 2.5 shows as "2.50".
		String strAmt = String.format(Locale.ENGLISH, "%.2f", amt);
		m_TextViewAmt.setText(strAmt);
	}
	
	/**
	 * select which surcharge
	 * @param selectItem
	 */
	private void selectSurcharge(int selectItem){
		// The field is set before both repaints because both of them read it.
		m_SelectedSurcharge = selectItem;
		updateSurchargeState();
		updateSurchargeSettingView();
	}
	
}
