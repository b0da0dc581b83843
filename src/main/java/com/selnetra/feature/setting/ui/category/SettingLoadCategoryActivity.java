/*
 * Lists saved groups of category settings and lets the user load, delete, reorder, mark
 * selectable, or set the supported languages of each group. Tapping a row stores its index in
 * m_SelectedItem and asks for confirmation. Loading writes that group's map over the current
 * category settings file, calls DishInfoManager.reload() and finishes with CODE_SETTING_UPDATED.
 * Every other edit changes m_SettingsGroups in place, writes the whole list back at once with
 * saveCategorySettings, and where rows change refreshes the adapter. The adapter reads
 * m_SettingsGroups directly and keeps each row's position in its button tags, so the handlers act
 * on the index that was current when the row was last bound.
 */
package com.selnetra.feature.setting.ui.category;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.selnetra.JDDD.R;
import com.selnetra.bean.CategorySettingObj;
import com.selnetra.bean.SettingsGroup;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.LanguageUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.MultiSelectDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingLoadCategoryActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * The background layout and the back button are the two views whose images changeSkin loads.
     */
    private RelativeLayout m_BGLayout;
    private Button m_BackBtn;

    private SettingListAdapter m_SettingListAdapter;

    /**
     * The list order is the display order; swapSetting renumbers seq to match it, and each change
     * is written back whole.
     */
    private List<SettingsGroup<Integer,CategorySettingObj>> m_SettingsGroups;
    /**
     * Only controls whether getView shows the delete buttons; it does not change the data.
     */
    private boolean m_IsEditMode;

    /**
     * Index shared by the row tap, the delete button and the two confirmation dialogs; both
     * dialogs check its range before use.
     */
    private int m_SelectedItem;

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

    private void initData() {
        m_SettingsGroups = FileUtils.loadCategorySettings();
        m_IsEditMode = false;
    }

    private void initView() {
        m_BGLayout = (RelativeLayout)findViewById(R.id.layout_setting_load);

        ListView listView = (ListView)findViewById(R.id.lv_setting_load);
        m_SettingListAdapter = new SettingListAdapter();
        listView.setAdapter(m_SettingListAdapter);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去除点击时蓝色背景
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            // 点击对应条目, 加载相关设置
            m_SelectedItem = position;
            showConfirmLoadDialog();
        });

        m_BackBtn = (Button)findViewById(R.id.btn_back);
        m_BackBtn.setOnClickListener(this);

        Button editBtn = (Button)findViewById(R.id.btn_edit);
        editBtn.setOnClickListener(this);

        TextView tvTitle = (TextView)findViewById(R.id.tv_setting_load_title);
        // Tapping the title scrolls the list back to the first row.
        tvTitle.setOnClickListener(v -> listView.smoothScrollToPosition(0));

        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_setting_load), 13);
        }
        changeSkin();
        super.didInitializeView();
    }

    private void changeSkin() {
        UIUtils.loadSkinImage(m_BGLayout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        // The back button image is loaded only in the callback passed to onViewReady, after the
        // background image has been requested.
        UIUtils.onViewReady(m_BGLayout, () -> {
            UIUtils.loadSkinImage(m_BackBtn, "local_btn_menu.png");
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_back) {
            onBackPressed();
        } else if (viewId == R.id.btn_edit) {
            // Flipping the mode only redraws the rows, and getView then shows or hides each delete
            // button.
            m_IsEditMode = !m_IsEditMode;
            m_SettingListAdapter.notifyDataSetChanged();
        }
    }

    private void showMultiSelectDialog(final int position) {
        // The group keeps a mask of unsupported languages, so each row starts checked when its
        // language is not in that mask.
        long unsupportedLanguageMask = m_SettingsGroups.get(position).getUnsupportedLanguageMask();
        ArrayList<MultiSelectDialog.ListRowData> listData = new ArrayList<>();
        // Each row's id is the language's value, and the listener maps it back with fromValue.
        listData.add(new MultiSelectDialog.ListRowData(LanguageUtils.LanguageType.CHINESE_SIMP.getDescription(), LanguageUtils.LanguageType.CHINESE_SIMP.getValue(),
                LanguageUtils.LanguageType.isLanguageSupported(unsupportedLanguageMask, LanguageUtils.LanguageType.CHINESE_SIMP)));
        listData.add(new MultiSelectDialog.ListRowData(LanguageUtils.LanguageType.CHINESE_TRAD.getDescription(), LanguageUtils.LanguageType.CHINESE_TRAD.getValue(),
                LanguageUtils.LanguageType.isLanguageSupported(unsupportedLanguageMask, LanguageUtils.LanguageType.CHINESE_TRAD)));
        listData.add(new MultiSelectDialog.ListRowData(LanguageUtils.LanguageType.ENGLISH.getDescription(), LanguageUtils.LanguageType.ENGLISH.getValue(),
                LanguageUtils.LanguageType.isLanguageSupported(unsupportedLanguageMask, LanguageUtils.LanguageType.ENGLISH)));
        listData.add(new MultiSelectDialog.ListRowData(LanguageUtils.LanguageType.JAPANESE.getDescription(), LanguageUtils.LanguageType.JAPANESE.getValue(),
                LanguageUtils.LanguageType.isLanguageSupported(unsupportedLanguageMask, LanguageUtils.LanguageType.JAPANESE)));

        MultiSelectDialog multiSelectDialog = new MultiSelectDialog(this, listData,
                getResources().getString(R.string.prompt_supported_language_title));
        multiSelectDialog.setItemStateChangedListener((listRowData, isSelected) -> {
            LanguageUtils.LanguageType changedLanguage = LanguageUtils.LanguageType.fromValue(listRowData.m_Id);
            // An id that matches no language is ignored, and nothing is saved.
            if (changedLanguage == null) return;

            // The mask is read again on every change, so several toggles in one dialog add up. For
            // example, unchecking English and then Japanese leaves both in the mask.
            long oriMask = m_SettingsGroups.get(position).getUnsupportedLanguageMask();
            long newMask;
            // Checked means supported, so checking removes the language from the unsupported mask
            // and unchecking adds it.
            if (isSelected) {
                newMask = LanguageUtils.removeUnsupportedLanguage(oriMask, changedLanguage);
            } else {
                newMask = LanguageUtils.addUnsupportedLanguage(oriMask, changedLanguage);
            }
            m_SettingsGroups.get(position).setUnsupportedLanguageMask(newMask);
            FileUtils.saveCategorySettings(m_SettingsGroups);
        });
        multiSelectDialog.show();
    }

    private void swapSetting(int pos1, int pos2) {
        // A target outside the list does nothing. This covers up on the first row (pos - 1 = -1)
        // and down on the last row.
        if (pos1 < 0 || pos1 >= m_SettingsGroups.size() || pos2 < 0 || pos2 >= m_SettingsGroups.size()) return;
        SettingsGroup<Integer, CategorySettingObj> setting = m_SettingsGroups.get(pos1);
        m_SettingsGroups.set(pos1, m_SettingsGroups.get(pos2));
        m_SettingsGroups.set(pos2, setting);
        // After the swap, seq is renumbered from 1 in list order. For example, swapping rows 0 and
        // 1 of three gives B=1, A=2, C=3.
        int i = 1;
        for (SettingsGroup<Integer, CategorySettingObj> settingsGroup : m_SettingsGroups) {
            settingsGroup.setSeq(i++);
        }
        FileUtils.saveCategorySettings(m_SettingsGroups);
        // Rebinding gives the swapped rows new tags, labels and enabled states.
        m_SettingListAdapter.notifyDataSetChanged();
    }
    @Override
    public void onBackPressed() {
        // Without an SD card the back press shows a toast and the screen stays open.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    private void showConfirmLoadDialog() {
        if (m_SelectedItem < 0 || m_SelectedItem >= m_SettingsGroups.size()) {
            UIUtils.showToast(this, R.string.prompt_file_load_failure);
            return;
        }

        final SettingsGroup<Integer, CategorySettingObj> settingsGroup = m_SettingsGroups.get(m_SelectedItem);
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);

        String message = String.format(
                getResources().getString(R.string.prompt_file_load_confirm), settingsGroup.getName());
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.confirm), (dlgInterface, i) -> {

            // The chosen group's map replaces the whole category settings file, and reload() is
            // called only after that write.
            Map<Integer, CategorySettingObj> newSettingsMap = settingsGroup.getSettingsMap();
            FileUtils.saveCategorySettingObjMap(newSettingsMap);
            DishInfoManager.getInstance().reload();

            // The caller receives CODE_SETTING_UPDATED as the result code.
            setResult(ConstantsValue.CODE_SETTING_UPDATED);
            finish();
            overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        AlertDialog dialog = builder.show();
        UIUtils.decorateAlertDialog(dialog, true);
    }

    private void showConfirmDeleteDialog() {
        if (m_SelectedItem < 0 || m_SelectedItem >= m_SettingsGroups.size()) {
            UIUtils.showToast(this, R.string.prompt_file_delete_failure);
            return;
        }

        final SettingsGroup<Integer, CategorySettingObj> settingsGroup = m_SettingsGroups.get(m_SelectedItem);
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        String message = String.format(
                getResources().getString(R.string.prompt_file_delete_confirm), settingsGroup.getName());
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.confirm), (dlgInterface, i) -> {
            // m_SelectedItem is an int, so this removes by index, using the value the field holds
            // when Confirm is pressed.
            m_SettingsGroups.remove(m_SelectedItem);
            FileUtils.saveCategorySettings(m_SettingsGroups);
            // Rebinding renumbers the position tags of the rows below the removed one.
            m_SettingListAdapter.notifyDataSetChanged();
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        AlertDialog dialog = builder.show();
        UIUtils.decorateAlertDialog(dialog, true);
    }

    class SettingListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_SettingsGroups.size();
        }

        @Override
        public Object getItem(int position) {
            // Both return placeholders; the item click listener uses only the position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the listeners and states of the row it last showed, so
            // everything below is set again on each binding.
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingLoadCategoryActivity.this).inflate(R.layout.activity_setting_load_item, parent, false);
            }

            TextView tv_filename = (TextView)convertView.findViewById(R.id.tv_filename);
            TextView tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            convertView.findViewById(R.id.layout_menu_selectable).setVisibility(View.VISIBLE);
            CheckBox cb_selectable = (CheckBox)convertView.findViewById(R.id.cb_menu_selectable);
            Button btn_delete = (Button)convertView.findViewById(R.id.btn_delete);
            // Each button's tag holds the position it was bound at, and its click handler reads
            // the index back from the tag.
            btn_delete.setTag(position);
            Button btn_up = (Button)convertView.findViewById(R.id.btn_up);
            btn_up.setVisibility(View.VISIBLE);
            btn_up.setTag(position);
            Button btn_down = (Button)convertView.findViewById(R.id.btn_down);
            btn_down.setVisibility(View.VISIBLE);
            btn_down.setTag(position);
            Button btn_language = (Button)convertView.findViewById(R.id.btn_language);
            btn_language.setVisibility(View.VISIBLE);
            btn_language.setTag(position);
            if (m_SettingsGroups == null) {
                return convertView;
            }
            if (position >= m_SettingsGroups.size()) {
                return convertView;
            }
            final SettingsGroup<Integer, CategorySettingObj> settingsGroup =  m_SettingsGroups.get(position);
            // A null or empty name shows a single space.
            if (settingsGroup.getName() == null || settingsGroup.getName().isEmpty()) {
                tv_filename.setText(" ");
            } else {
                tv_filename.setText(settingsGroup.getName());
            }
            tv_time.setText(settingsGroup.getCreatedTime());
            if(m_IsEditMode) {
                btn_delete.setVisibility(View.VISIBLE);
            } else {
                btn_delete.setVisibility(View.INVISIBLE);
            }
            btn_delete.setOnClickListener(v -> {
                // 确认后删除对应条目
                m_SelectedItem = (int)v.getTag();
                showConfirmDeleteDialog();
            });

            cb_selectable.setChecked(settingsGroup.isSelectable());
            // setChecked above can fire the listener left by this view's previous row; the
            // isPressed check stops that from changing or saving any group.
            cb_selectable.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (cb_selectable.isPressed()) {
                    settingsGroup.setSelectable(isChecked);
                    FileUtils.saveCategorySettings(m_SettingsGroups);
                }
            });

            // Enabled again first, because a recycled view may have been disabled as the first row
            // earlier.
            btn_up.setClickable(true);
            UIUtils.setButtonEnabled(btn_up, true);
            if (position == 0) {  // 第一条无上升功能
                btn_up.setClickable(false);
                UIUtils.setButtonEnabled(btn_up, false);
            }
            btn_up.setOnClickListener(v -> {
                int pos = (int)v.getTag();
                swapSetting(pos, pos - 1);
            });

            btn_down.setClickable(true);
            UIUtils.setButtonEnabled(btn_down, true);
            // Down is disabled on the last row, so a single-row list has both arrows disabled.
            if (position >= m_SettingsGroups.size() - 1) {  // 最后一条无下降功能
                btn_down.setClickable(false);
                UIUtils.setButtonEnabled(btn_down, false);
            }
            btn_down.setOnClickListener(v -> {
                int pos = (int)v.getTag();
                swapSetting(pos, pos + 1);
            });

            ViewCompat.setBackgroundTintList(btn_language, ColorStateList.valueOf(getResources().getColor(R.color.dark_gray)));
            btn_language.setOnClickListener(v -> {
                // 弹出选择框
                int pos = (int)v.getTag();
                showMultiSelectDialog(pos);
            });

            return convertView;
        }
    }
}
