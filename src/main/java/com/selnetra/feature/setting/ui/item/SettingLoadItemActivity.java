/*
 * Lists saved groups of dish settings and lets the user load one over the current dish settings or
 * delete one. A row tap or a row's delete button records the row index in m_SelectedItem, then
 * opens a confirm dialog that reads the group at that index. Loading writes the group's map as the
 * current dish settings, reloads DishInfoManager and finishes with CODE_SETTING_UPDATED. Deleting
 * removes the group from m_SettingsGroups, saves the list and refreshes the adapter. The edit
 * button flips m_IsEditMode, which only controls whether rows show their delete button.
 */
package com.selnetra.feature.setting.ui.item;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.bean.SettingsGroup;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.local.DishSetting;
import com.selnetra.data.local.datasource.LocalDishSettingDataSource;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.ui.base.JDDDActivity;

import java.util.List;

public class SettingLoadItemActivity extends JDDDActivity implements View.OnClickListener {

    private RelativeLayout m_BGLayout;
    private Button m_BackBtn;
    private boolean m_IsEditMode;
    private SettingListAdapter m_SettingListAdapter;
    private List<SettingsGroup<String, DishSetting>> m_SettingsGroups;
    /**
     * Index shared between the click handlers and the confirm dialogs; it is set just before each
     * dialog opens and read again when the dialog is confirmed.
     */
    private int m_SelectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_load);

        initData();
        initView();
    }

    /**
     * onResume and onPause only call the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initData() {
        // Loaded once; deletes change this list in place and write it back, so the file is not
        // reread.
        m_SettingsGroups = LocalDishSettingDataSource.loadDishSettings();
        m_IsEditMode = false;
    }

    private void initView() {
        m_BGLayout = findViewById(R.id.layout_setting_load);

        ListView listView = findViewById(R.id.lv_setting_load);
        m_SettingListAdapter = new SettingListAdapter();
        listView.setAdapter(m_SettingListAdapter);
        // A transparent selector means a tapped row shows no highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            m_SelectedItem = position;
            showConfirmLoadDialog();
        });

        m_BackBtn = findViewById(R.id.btn_back);
        m_BackBtn.setOnClickListener(this);

        findViewById(R.id.btn_edit).setOnClickListener(this);
        // Tapping the title scrolls the list back to the first row.
        findViewById(R.id.tv_setting_load_title).setOnClickListener(v -> listView.smoothScrollToPosition(0));

        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_setting_load), 13);
        }
        changeSkin();
        didInitializeView();
    }

    private void changeSkin() {
        // The background falls back to R.drawable.bg, and the back button image is loaded only
        // once the background layout is ready.
        UIUtils.loadSkinImage(m_BGLayout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        UIUtils.onViewReady(m_BGLayout, () -> {
            UIUtils.loadSkinImage(m_BackBtn, "local_btn_menu.png");
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks are handled only when UIUtils.allowClick() returns true.
        if (!UIUtils.allowClick()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.btn_edit) {
            // notifyDataSetChanged re-runs getView for the visible rows, so each delete button
            // follows the new mode.
            m_IsEditMode = !m_IsEditMode;
            m_SettingListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    private void showConfirmLoadDialog() {
        // An out-of-range index, such as -1 or the list size, shows a failure toast and opens no
        // dialog.
        if (m_SelectedItem < 0 || m_SelectedItem >= m_SettingsGroups.size()) {
            UIUtils.showToast(this, R.string.prompt_file_load_failure);
            return;
        }
        SettingsGroup<String, DishSetting> settingsGroup = m_SettingsGroups.get(m_SelectedItem);

        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(String.format(getResources().getString(R.string.prompt_file_load_confirm),
                settingsGroup.getName()));
        builder.setPositiveButton(getResources().getString(R.string.confirm),
                (dialog, which) -> {
                    // Overwrites the current dish settings with the group's map, then reloads
                    // DishInfoManager, before returning CODE_SETTING_UPDATED to the caller.
                    LocalDishSettingDataSource.saveDishSetting(settingsGroup.getSettingsMap());
                    DishInfoManager.getInstance().reload();
                    setResult(ConstantsValue.CODE_SETTING_UPDATED);
                    finish();
                    overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        UIUtils.decorateAlertDialog(builder.show(), true);
    }

    private void showConfirmDeleteDialog() {
        if (m_SelectedItem < 0 || m_SelectedItem >= m_SettingsGroups.size()) {
            UIUtils.showToast(this, R.string.prompt_file_delete_failure);
            return;
        }
        SettingsGroup<String, DishSetting> settingsGroup = m_SettingsGroups.get(m_SelectedItem);

        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(String.format(getResources().getString(R.string.prompt_file_delete_confirm),
                settingsGroup.getName()));
        builder.setPositiveButton(getResources().getString(R.string.confirm),
                (dialog, which) -> {
                    // remove(int) deletes by position, using the index stored when the delete
                    // button was tapped. The whole remaining list is then saved.
                    m_SettingsGroups.remove(m_SelectedItem);
                    LocalDishSettingDataSource.saveDishSettings(m_SettingsGroups);

                    m_SettingListAdapter.notifyDataSetChanged();
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);

        UIUtils.decorateAlertDialog(builder.show(), true);
    }

    /**
     * Inner class, so it reads the activity's m_SettingsGroups and m_IsEditMode directly.
     */
    class SettingListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_SettingsGroups.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and a new one is inflated only when none is passed
            // in.
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingLoadItemActivity.this).inflate(
                        R.layout.activity_setting_load_item, parent, false);
            }

            TextView fileName = convertView.findViewById(R.id.tv_filename);
            TextView createdTime = convertView.findViewById(R.id.tv_time);
            Button deleteBtn = convertView.findViewById(R.id.btn_delete);
            // The tag is reset on every bind, so a recycled delete button reports its current
            // row's position.
            deleteBtn.setTag(position);

            if (m_SettingsGroups == null) {
                return convertView;
            }

            if (position >= m_SettingsGroups.size()) {
                return convertView;
            }

            SettingsGroup<String, DishSetting> settingsGroup = m_SettingsGroups.get(position);
            // A null or empty name is shown as a single space.
            if (settingsGroup.getName() == null || settingsGroup.getName().isEmpty()) {
                fileName.setText(" ");
            } else {
                fileName.setText(settingsGroup.getName());
            }
            createdTime.setText(settingsGroup.getCreatedTime());

            if (m_IsEditMode) {
                deleteBtn.setVisibility(View.VISIBLE);
            } else {
                deleteBtn.setVisibility(View.INVISIBLE);
            }

            // The listener reads the tag when clicked. For example, tapping the delete button on
            // row 2 sets m_SelectedItem to 2 before the confirm dialog opens.
            deleteBtn.setOnClickListener(v -> {
                m_SelectedItem = (int) v.getTag();
                showConfirmDeleteDialog();
            });

            return convertView;
        }
    }
}
