/*
 * Lists the dish settings saved by FileUtils and lets the user restore or delete one. initData
 * reads the list before initView binds it to the ListView through SettingListAdapter, which reads
 * m_DishSettings directly. Tapping a row, or a row's delete button, stores its position in
 * m_SelectedItem and opens a confirm dialog. Loading writes that setting's supply map back,
 * reloads DishInfoManager and closes with result 33; deleting removes the entry, rewrites the
 * saved list and refreshes the rows. The edit button toggles m_IsEditMode, which only changes
 * delete-button visibility.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.bean.DishSetting;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.List;

/****************************************************
	加载已保存的设置
 ***************************************************/
public class SettingLoadActivity extends JDDDActivity implements
		View.OnClickListener {
	// 是否为编辑状态，如果为编辑状态，将显示删除按钮
	private boolean m_IsEditMode = false;

	// 设置列表
	private TextView m_TitleTextView;
	private ListView m_SettingListView;
	/**
	 * Backing data shared by the adapter and both dialogs; the dialogs index it with
	 * m_SelectedItem.
	 */
	private List<DishSetting> m_DishSettings;
	private SettingListAdapter m_SettingListAdapter;

	private RelativeLayout m_BGLayout;

	private Button m_BackBtn;
	/**
	 * Position of the row whose dialog is open, set by the row click or from a delete button's tag
	 * just before the dialog is shown.
	 */
	private int m_SelectedItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_load);

		// 初始化视图数据
		initData();
		// 初始化视图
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

	private void initData() {
		m_DishSettings = FileUtils.readDishSettings();

		m_IsEditMode = false;
	}

	/**
	 * Expects initData to have filled m_DishSettings, because setting the adapter makes the
	 * ListView call getCount.
	 */
	private void initView() {
		m_BGLayout = (RelativeLayout) findViewById(R.id.layout_setting_load);
		m_TitleTextView = (TextView) findViewById(R.id.tv_setting_load_title);

		m_SettingListView = ((ListView) findViewById(R.id.lv_setting_load));
		m_SettingListView.setAdapter(m_SettingListAdapter = new SettingListAdapter());
		m_SettingListView.setSelector(new ColorDrawable(0));
		m_SettingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				m_SelectedItem = position;
				showConfirmLoadDialog();
			}
		});

		m_BackBtn = (Button) findViewById(R.id.btn_back);
		m_BackBtn.setOnClickListener(this);
		findViewById(R.id.btn_edit).setOnClickListener(this);

		changeSkin();
	}

	private void changeSkin() {
		if (EasyOrder.getInstance().m_Color != 0) {
			m_TitleTextView.setTextColor(EasyOrder.getInstance().m_Color);
		}
		// The background loads at once with R.drawable.bg as fallback, while the title and
		// back-button images wait for the first layout pass and load only once, since the listener
		// removes itself.
		UIUtils.loadSkinImage(m_BGLayout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
		m_BGLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT >= 16) {
							m_BGLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							m_BGLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						UIUtils.loadSkinImage(m_TitleTextView, "local_title.png");
						UIUtils.loadSkinImage(m_BackBtn, "local_btn_menu.png");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			case R.id.btn_edit:
				// Flipping the flag and notifying the adapter rebinds every visible row, which
				// shows or hides its delete button.
				m_IsEditMode = !m_IsEditMode;
				m_SettingListAdapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onBackPressed() {

		// Without an SD card the back press is swallowed with a toast and the activity stays open;
		// otherwise it closes with a slide-right animation.
		if (!CommonUtils.hasSDCard()) {
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}

		super.onBackPressed();

		overridePendingTransition(R.anim.anim_enter_from_left,
				R.anim.anim_exit_2_right);

	}

	private void showConfirmLoadDialog() {
		// A position outside the list, such as 3 when only 3 settings exist, shows a failure toast
		// instead of throwing.
		if (m_SelectedItem < 0 || m_SelectedItem >= m_DishSettings.size()) {
			UIUtils.showToast(this, R.string.prompt_file_load_failure);
			return;
		}
		final DishSetting setting = m_DishSettings.get(m_SelectedItem);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format(
				getResources().getString(R.string.prompt_file_load_confirm),
				setting.getM_Name()));
		// The button labelled confirm overwrites the saved supply map with this setting's map,
		// then asks DishInfoManager to reload before finishing.
		builder.setNegativeButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FileUtils.saveDishSupplyObjMap(setting.getM_DishSupplyMap());

						DishInfoManager.getInstance().reload();

						// The launching activity receives result code 33 when a setting was
						// loaded.
						setResult(33);

						SettingLoadActivity.this.finish();

						overridePendingTransition(
								R.anim.anim_enter_from_left,
								R.anim.anim_exit_2_right);

					}
				});
		builder.setPositiveButton(getResources().getString(R.string.cancel),
				null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showConfirmDeleteDialog() {
		if (m_SelectedItem < 0 || m_SelectedItem >= m_DishSettings.size()) {
			UIUtils.showToast(this, R.string.prompt_file_delete_failure);
			return;
		}
		final DishSetting setting = m_DishSettings.get(m_SelectedItem);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format(
				getResources().getString(R.string.prompt_file_delete_confirm),
				setting.getM_Name()));
		builder.setNegativeButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The item is removed in memory, then the shortened list is persisted,
						// then the rows refresh; choosing cancel leaves the list untouched.
						m_DishSettings.remove(m_SelectedItem);
						FileUtils.saveDishSettings(m_DishSettings);
						m_SettingListAdapter.notifyDataSetChanged();
					}
				});
		builder.setPositiveButton(getResources().getString(R.string.cancel),
				null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The row count comes straight from m_DishSettings; click handling here works from positions,
	 * not from getItem or getItemId.
	 */
	class SettingListAdapter extends BaseAdapter {
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getCount() {
			return m_DishSettings.size();
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			// Rows are recycled, so every field set below must be set again for each position.
			if (view == null) {
				view = LayoutInflater.from(SettingLoadActivity.this).inflate(R.layout.activity_setting_load_item, parent,false);
			}

			TextView m_FileName = (TextView) view.findViewById(R.id.tv_filename);
			TextView m_FileTime = (TextView) view.findViewById(R.id.tv_time);
			Button m_Button = (Button) view.findViewById(R.id.btn_delete);

			// The delete button carries this row's position even on a recycled view, and its
			// listener reads it back from the tag.
			m_Button.setTag(Integer.valueOf(position));

			if (m_DishSettings == null) {
				return view;
			}
			if (position >= m_DishSettings.size()) {
				return view;
			}
			DishSetting setting = m_DishSettings.get(position);
			// A null or empty name shows a single space, so a recycled row does not keep the
			// previous row's name.
			if (setting.getM_Name() != null && !setting.getM_Name().equals("")) {
				m_FileName.setText(setting.getM_Name());
			}
			else {
				m_FileName.setText(" ");
			}
			m_FileTime.setText(setting.getM_CreatedTime());

			if (m_IsEditMode) {
				m_Button.setVisibility(View.VISIBLE);
			} else {
				m_Button.setVisibility(View.INVISIBLE);
			}
			m_Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_SelectedItem = (Integer) v.getTag();
					showConfirmDeleteDialog();
				}
			});

			return view;
		}
	}
}
