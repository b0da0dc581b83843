/*
 * Edits the list of table numbers loaded through FileUtils, keeping each table's on/off state in
 * the parallel list m_TableStateList. The ListView adapter shows one row per table plus a trailing
 * row for adding a table. From the rows, tables can be renamed, moved up or down, deleted in edit
 * mode, or toggled. Every change updates both lists in memory at the same positions, saves them
 * through FileUtils, and calls notifyDataSetChanged so the rows rebind.
 */
package com.selnetra.feature.setting.ui.function;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.InputDialog;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingTableNumActivity extends JDDDActivity implements
		View.OnClickListener {
	/**
	 * The edit button toggles this flag; while it is true and more than one table exists, each
	 * row's delete button takes the place of its serial number.
	 */
	boolean m_IsEdit;
	private List<String> m_DefaultTables;	
	private List<Boolean> m_TableStateList;//records the state of table
	private Button m_BtnBack;
	private RelativeLayout m_BGLayout;
	private TableNumListAdapter m_TableNumListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_table);
		
		initData();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		m_DefaultTables = FileUtils.loadDefaultTables();
		
		m_TableStateList = FileUtils.loadDefaultTableStateList();
		final int count = m_DefaultTables.size();
		
		// A missing state list, or one whose length differs from the table list, is rebuilt with
		// every table on. For example, 5 tables with 4 stored states gives 5 trues, and the old
		// states are dropped. The rebuilt list is saved only when a later change calls
		// saveDefaultTableStateList.
		if (m_TableStateList == null || m_TableStateList.size() != count) {
			m_TableStateList = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				m_TableStateList.add(true);
			}
		}
		m_IsEdit = false;
	}
	
	/**
	 * 初始化view
	 */
	private void initView(){
		m_BGLayout = findViewById(R.id.layout_table_no_settings);
		ListView listView = findViewById(R.id.lv_table_no_settings);
		// The adapter reads both lists, so initData must run before this.
		listView.setAdapter(m_TableNumListAdapter = new TableNumListAdapter());
		OverScrollDecoratorHelper.setUpOverScroll(listView);

		m_BtnBack = findViewById(R.id.btn_back);
		m_BtnBack.setOnClickListener(this);
		findViewById(R.id.btn_edit).setOnClickListener(this);
		changeSkin();
		if(!m_IsViewInitialized){
			UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar),
					7);
			UIUtils.fitsWindowSize(findViewById(R.id.lv_table_no_settings),
					13);
		}
		super.didInitializeView();

	}

	private void changeSkin(){
		UIUtils.loadSkinImage(m_BGLayout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);

		// The back button's skin image loads once the background layout reports it is ready.
		UIUtils.onViewReady(m_BGLayout, () -> UIUtils.loadSkinImage(m_BtnBack, "local_btn_menu.png"));
	}
	
	//----------------------------------------------------
	//listener of view
	//----------------------------------------------------
	@Override
	public void onClick(View view) {
		if (!UIUtils.allowClick()) {
			return;
		}
		int id = view.getId();
		if (id == R.id.btn_back) {
			onBackPressed();
		}else if (id == R.id.btn_edit) {
			// Flipping edit mode rebinds every row, which swaps serial numbers and delete buttons.
			m_IsEdit = !m_IsEdit;
			m_TableNumListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 返回上一个页面
	 */
	@Override
	public void onBackPressed() {
		if(!CommonUtils.hasSDCard()){
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}

	/**
	 * 交换数据
	 * @param i 序号1
	 * @param j 序号2
	 */
	private void swapTableNum(int i, int j){
		// Moving row 0 up or the last table down gives an out-of-range index and returns here
		// without changes.
		if (i < 0 || i >= m_DefaultTables.size() ||
				j < 0 || j >= m_DefaultTables.size()) {
			return;
		}
		String value = m_DefaultTables.get(i);
		m_DefaultTables.set(i, m_DefaultTables.get(j));
		m_DefaultTables.set(j, value);
		FileUtils.saveDefaultTables(m_DefaultTables);
		
		// The states are swapped at the same two positions, so each table keeps its own on/off
		// value; swap(2, 1) moves the table and state at index 2 to index 1.
		Boolean state = m_TableStateList.get(i);
		m_TableStateList.set(i, m_TableStateList.get(j));
		m_TableStateList.set(j, state);
		FileUtils.saveDefaultTableStateList(m_TableStateList);
		
		m_TableNumListAdapter.notifyDataSetChanged();
	}

	/**
	 * 弹出删除提示框，确认是否删除
	 * @param i 序号
	 */
	private void showConfirmDeleteDialog(final int i){
		// The add row's index equals the list size and is rejected here with the failure toast.
		if (i < 0 || i >= m_DefaultTables.size()) {
			UIUtils.showToast(this, R.string.prompt_file_delete_failure);
			return;
		}
		String value = m_DefaultTables.get(i);
		AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
		builder.setMessage(String.format(getResources().getString(R.string.prompt_delete_confirm), value));
		builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
				// Removing at i shifts later entries down by one; notifyDataSetChanged rebinds the
				// rows, so each row's listeners capture its new position.
				m_DefaultTables.remove(i);
				FileUtils.saveDefaultTables(m_DefaultTables);
				m_TableStateList.remove(i);
				FileUtils.saveDefaultTableStateList(m_TableStateList);
				m_TableNumListAdapter.notifyDataSetChanged();
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		UIUtils.decorateAlertDialog(builder.show(), true);
	}

	/**
	 * 弹出提示框，让用户输入Table Name
	 * @param i 序号
	 */
	private void showTableNumInputDialog(final int i){
		InputDialog tableNumEditInputDialog = new InputDialog(this, getString(R.string.please_input_tab_no), false);

		tableNumEditInputDialog.setOKListener((dialogInterface, which) -> {
				// The input is trimmed, so whitespace-only input counts as empty and is ignored.
				String inputTable = tableNumEditInputDialog.getInputContent().trim();
				if (inputTable.isEmpty()) {
					return;
				}
				// Only the trailing add row has i equal to the size. Its new table is appended
				// with state on, and the state list is saved too. Renaming an existing table keeps
				// its state.
				if (i >= m_DefaultTables.size()){
					m_DefaultTables.add(inputTable);
					m_TableStateList.add(true);//set table state ,open
					FileUtils.saveDefaultTableStateList(m_TableStateList);
				}else {
					m_DefaultTables.set(i, inputTable);
				}
				FileUtils.saveDefaultTables(m_DefaultTables);
				m_TableNumListAdapter.notifyDataSetChanged();
		});

		tableNumEditInputDialog.setCancelListener((dialogInterface, which) -> {
		});

		tableNumEditInputDialog.show();
	}

	/**
	 * adapter of the table number list, the last row adds a new table
	 */
	class TableNumListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
				// The extra position is the add row; with no tables, only the add row is shown.
				return m_DefaultTables.size() + 1;
		}

		@Override
		public Object getItem(int position) {
				return null;
		}

		@Override
		public long getItemId(int position) {
				return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			// Recycled rows are reused as they are, so every visibility, text, enabled flag and
			// listener below is set again on each bind; the captured i therefore always belongs to
			// the current row.
			if (view == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(SettingTableNumActivity.this);
				view = layoutInflater.inflate(R.layout.activity_setting_editable_item, viewGroup, false);
			}
			TextView serialNum = view.findViewById(R.id.tv_serial_num);
			Button editTextBtn = view.findViewById(R.id.btn_edit_text);
			Button deleteBtn = view.findViewById(R.id.btn_delete);
			Button upBtn = view.findViewById(R.id.btn_up);
			Button downBtn = view.findViewById(R.id.btn_down);
			Button addBtn = view.findViewById(R.id.btn_add);
			ToggleButton tBtnTableState = view.findViewById(R.id.tBtn_table_state);
			View layoutEditText = view.findViewById(R.id.layout_edit_text);
			View layoutNewRecord = view.findViewById(R.id.layout_new_record);
			
			if (m_DefaultTables == null) {
				return view;
			}
			//show edit view
			layoutEditText.setVisibility(View.VISIBLE);
			layoutNewRecord.setVisibility(View.VISIBLE);
			//初始化文本
			if (i >= m_DefaultTables.size()) {
				layoutEditText.setVisibility(View.GONE);
			} else {
				layoutNewRecord.setVisibility(View.GONE);
			}
			serialNum.setText(Integer.toString(i + 1));
			serialNum.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.VISIBLE);
			// Delete only appears when more than one table exists, so the last remaining table
			// cannot be deleted from this list.
			if (m_IsEdit && m_DefaultTables.size() > 1) {
				serialNum.setVisibility(View.INVISIBLE);
			} else {
				deleteBtn.setVisibility(View.INVISIBLE);
			}
			editTextBtn.setText(i < m_DefaultTables.size() ? m_DefaultTables.get(i) : "");
			
			//设置按钮可用
			UIUtils.setButtonEnabled(upBtn, true);
			UIUtils.setButtonEnabled(downBtn, true);
			
			// Down is disabled on the last table row and on the add row, and up is disabled on the
			// first row.
			if (i >= m_DefaultTables.size() - 1) {
				UIUtils.setButtonEnabled(downBtn, false);
			}
			if (i == 0) {
				UIUtils.setButtonEnabled(upBtn, false);
			}
			
			//上移
			upBtn.setOnClickListener(view1 -> swapTableNum(i, i - 1));
			//下移
			downBtn.setOnClickListener(view12 -> swapTableNum(i, i + 1));
			//删除
			deleteBtn.setOnClickListener(view13 -> showConfirmDeleteDialog(i));

			//弹出输入数据框
			addBtn.setOnClickListener(view14 -> showTableNumInputDialog(i));
			//弹出输入数据框
			editTextBtn.setOnClickListener(view15 -> showTableNumInputDialog(i));
			
			//get table state
			if (i < m_DefaultTables.size()) {
				tBtnTableState.setChecked(m_TableStateList.get(i));
			}
			tBtnTableState.setOnCheckedChangeListener((buttonView, isChecked) -> {
					// On a recycled view, the setChecked call above fires the listener from its
					// previous bind with the old index; this guard stops that from saving, so only
					// a real press changes the state.
					if (!buttonView.isPressed()) {
						return;
					}
					m_TableStateList.set(i, isChecked);
					FileUtils.saveDefaultTableStateList(m_TableStateList);
			});
			return view;
		}
	}

}
