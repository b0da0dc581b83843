/*
 * Shows the saved dish-setting groups and lets the user apply or delete one; it has no reordering
 * or selectable flag. Tapping a row stores its index and opens a load dialog. Confirming writes
 * that group's dish-supply map as the active data, reloads DishInfoManager and finishes with
 * result code 33. The edit button toggles delete buttons on all rows. A confirmed delete removes
 * the group, saves the list through FileUtils and refreshes the adapter. Back and edit clicks pass
 * through UIUtils.allowClick() first.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.bean.DishSupplyObj;
import com.selnetra.bean.SettingsGroup;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.List;

/**
 *  读取菜品设置
 */
public class SettingLoadItemActivity extends JDDDActivity implements View.OnClickListener {

    // 背景
    private RelativeLayout m_BGLayout;
    // 返回按钮
    private Button m_BackBtn;
    // 标题
    private TextView m_TitleTextView;

    /**
     * Saved groups, each mapping String keys to DishSupplyObj; list indices are the row positions.
     */
    private List<SettingsGroup<String, DishSupplyObj>> m_SettingsGroups;
    private SettingListAdapter m_SettingListAdapter;

    /**
     * Set by a row tap or a delete button just before its dialog opens; each dialog re-checks its
     * range.
     */
    private int m_SelectedItem;

    /**
     * Controls delete-button visibility on every row; starts false.
     */
    private boolean m_IsEditMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_load);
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
     * Loaded before initView creates the adapter that counts this list.
     */
    private void initData() {
        m_SettingsGroups = FileUtils.loadDishSettings();
        m_IsEditMode = false;
    }

    private void initView() {
        m_BGLayout = (RelativeLayout) findViewById(R.id.layout_setting_load);
        // 标题
        m_TitleTextView = (TextView) findViewById(R.id.tv_setting_load_title);
        ListView m_FileListView = (ListView) findViewById(R.id.lv_setting_load);
        m_SettingListAdapter = new SettingListAdapter();
        m_FileListView.setAdapter(m_SettingListAdapter);
        // A transparent selector hides the default press highlight on rows.
        m_FileListView.setSelector(new ColorDrawable(0x00000000));
        m_FileListView.setOnItemClickListener((parent, view, position, id) -> {
            m_SelectedItem = position;
            showConfirmLoadDialog();
        });

        // 返回按钮
        m_BackBtn = (Button) findViewById(R.id.btn_back);
        m_BackBtn.setOnClickListener(this);
        // 编辑按钮
        findViewById(R.id.btn_edit).setOnClickListener(this);

        changeSkin();
    }

    private void changeSkin() {
        // 各种屏幕的显示修改
        UIUtils.loadSkinImage(m_BGLayout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        // One-shot listener: it removes itself on the first layout callback and then applies the
        // title and back-button skins.
        m_BGLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            m_BGLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            m_BGLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        UIUtils.loadSkinImage(m_TitleTextView, "local_title.png");
                        UIUtils.loadSkinImage(m_BackBtn, "local_btn_menu.png");
                    }
                }
        );
    }

    @Override
    public void onClick(View view) {
        // Both the back and edit buttons return early whenever UIUtils.allowClick() reports false.
        if (!UIUtils.allowClick()) {
            return;
        }
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (view.getId() == R.id.btn_edit) {
            m_IsEditMode = !m_IsEditMode;
            m_SettingListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is refused with a toast while no SD card is reported.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * 读取操作确认对话框
     */
    private void showConfirmLoadDialog() {
        // A stale index shows a load-failure toast instead of the dialog.
        if (m_SelectedItem < 0 || m_SelectedItem >= m_SettingsGroups.size()) {
            UIUtils.showToast(this, R.string.prompt_file_load_failure);
            return;
        }
        SettingsGroup<String, DishSupplyObj> settingsGroup =
                m_SettingsGroups.get(m_SelectedItem);
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(String.format(
                getResources().getString(R.string.prompt_file_load_confirm), settingsGroup.getName()));
        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
            // Saving comes first so the reload picks up the chosen group's dish data.
            FileUtils.saveDishSupplyObjMap(settingsGroup.getSettingsMap());
            DishInfoManager.getInstance().reload();

            // Result code 33 goes to the caller before the activity closes with a slide animation.
            setResult(33);
            finish();
            overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);

        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        UIUtils.decorateAlertDialog(builder.show(), true);
    }

    /**
     * 删除操作确认对话框
     */
    private void showConfirmDeleteDialog() {
        if (m_SelectedItem < 0 || m_SelectedItem >= m_SettingsGroups.size()) {
            UIUtils.showToast(this, R.string.prompt_file_delete_failure);
            return;
        }
        SettingsGroup settingsGroup = m_SettingsGroups.get(m_SelectedItem);
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(String.format(
                getResources().getString(R.string.prompt_file_delete_confirm), settingsGroup.getName()));
        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
            // Removes the group at the stored index and saves the remaining list.
            m_SettingsGroups.remove(m_SelectedItem);
            FileUtils.saveDishSettings(m_SettingsGroups);
            m_SettingListAdapter.notifyDataSetChanged();
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        UIUtils.decorateAlertDialog(builder.show(), true);
    }

    /**
     * One row per group, by position; getItem and getItemId are not used.
     */
    class SettingListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_SettingsGroups.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so its text, delete visibility and listener are all set
            // again below.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(SettingLoadItemActivity.this);
                convertView = inflater.inflate(R.layout.activity_setting_load_item, parent, false);
            }
            TextView mNameTextView = (TextView) convertView.findViewById(R.id.tv_filename);
            TextView mTimeTextView = (TextView) convertView.findViewById(R.id.tv_time);

            Button mDeleteBtn = (Button) convertView.findViewById(R.id.btn_delete);
            // The row index travels on the tag so the shared listener knows which group to delete.
            mDeleteBtn.setTag(position);

            SettingsGroup settingsGroup;
            // With no list or a position past its end, the row keeps its old content.
            if (null == m_SettingsGroups) {
                return convertView;
            }
            if (position >= m_SettingsGroups.size()) {
                return convertView;
            }
            settingsGroup = m_SettingsGroups.get(position);

            // A null or empty name is displayed as a single space.
            if (null == settingsGroup.getName() || settingsGroup.getName().equals("")) {
                mNameTextView.setText(" ");
            } else {
                mNameTextView.setText(settingsGroup.getName());
            }
            String createdTime = settingsGroup.getCreatedTime();
            mTimeTextView.setText(createdTime);
            // Only edit mode shows delete; INVISIBLE keeps the button's space in the row layout.
            if (m_IsEditMode) {
                mDeleteBtn.setVisibility(View.VISIBLE);
            } else {
                mDeleteBtn.setVisibility(View.INVISIBLE);
            }
            mDeleteBtn.setOnClickListener(v -> {
                Integer pos = (Integer) v.getTag();
                m_SelectedItem = pos;
                showConfirmDeleteDialog();
            });
            return convertView;
        }
    }

}
