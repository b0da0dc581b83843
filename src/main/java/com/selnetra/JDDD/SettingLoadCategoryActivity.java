/*
 * Shows the saved category-setting groups in a list and lets the user apply, delete, reorder or
 * mark each one. Tapping a row stores its index in m_SelectedItem and opens a load dialog.
 * Confirming writes that group's map as the active category settings, reloads DishInfoManager and
 * finishes with result code 33. The edit button toggles delete buttons on every row. Up/down
 * buttons swap neighbouring groups, and the selectable checkbox flips a flag on its group. Each
 * change to m_SettingsGroups writes the whole list back through FileUtils and refreshes the
 * adapter, so the file and the screen stay in step.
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.bean.CategorySettingObj;
import com.selnetra.bean.SettingsGroup;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.List;

/**
 *  读取类别设置
 */
public class SettingLoadCategoryActivity extends JDDDActivity implements View.OnClickListener {

    // 背景
    private RelativeLayout m_BGLayout;
    // 返回按钮
    private Button m_BackBtn;
    // 标题
    private TextView m_TitleTextView;

    /**
     * Saved groups, each mapping Integer keys to CategorySettingObj; row positions are indices
     * into this list, and swap, delete and checkbox changes edit it in place before saving.
     */
    private List<SettingsGroup<Integer, CategorySettingObj>> m_SettingsGroups;
    private SettingListAdapter m_SettingListAdapter;

    /**
     * Index the next dialog acts on. A row tap or a delete button sets it just before its dialog
     * opens, and both dialogs re-check it against the list size.
     */
    private int m_SelectedItem;

    /**
     * While true, rows show their delete button; it starts false and the edit button flips it.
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
     * Runs before initView so the adapter created there already has a list to count.
     */
    private void initData() {
        m_SettingsGroups = FileUtils.loadCategorySettings();
        m_IsEditMode = false;
    }

    private void initView() {
        m_BGLayout = (RelativeLayout) findViewById(R.id.layout_setting_load);
        // 标题
        m_TitleTextView = (TextView) findViewById(R.id.tv_setting_load_title);
        ListView m_FileListView = (ListView) findViewById(R.id.lv_setting_load);
        m_SettingListAdapter = new SettingListAdapter();
        m_FileListView.setAdapter(m_SettingListAdapter);
        // A fully transparent selector suppresses the list's default press highlight.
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
        // The title and back-button skins are applied once, after the first layout pass; the
        // listener removes itself on that first callback, using the removal method that matches
        // the API level.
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
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (view.getId() == R.id.btn_edit) {
            // The refresh makes every visible row re-run getView and pick up the new delete-button
            // visibility.
            m_IsEditMode = !m_IsEditMode;
            m_SettingListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 交换两个设置的顺序
     *
     * @param originPos 位置A
     * @param destPos   位置B
     */
    private void swapSetting(int originPos, int destPos) {
        // Out-of-range targets are ignored, e.g. moving row 0 up gives destPos -1 and nothing
        // changes.
        if (originPos < 0 || originPos >= m_SettingsGroups.size()
                || destPos < 0 || destPos >= m_SettingsGroups.size()) {
            return;
        }
        // 执行交换操作
        SettingsGroup tempSettings = m_SettingsGroups.get(originPos);
        m_SettingsGroups.set(originPos, m_SettingsGroups.get(destPos));
        m_SettingsGroups.set(destPos, tempSettings);

        // 将交换的位置变化存储到文件
        int seq = 1;
        // Renumbers seq from 1 in list order so the saved order matches the screen: swapping rows
        // 1 and 2 of A,B,C gives A,C,B with seq 1,2,3.
        for (SettingsGroup item : m_SettingsGroups) {
            item.setSeq(seq++);
        }
        FileUtils.saveCategorySettings(m_SettingsGroups);
        m_SettingListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen is refused with a toast while CommonUtils.hasSDCard() reports false.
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
        // Guards an index that no longer fits the list and shows a load-failure toast instead of a
        // dialog.
        if (m_SelectedItem < 0 || m_SelectedItem >= m_SettingsGroups.size()) {
            UIUtils.showToast(this, R.string.prompt_file_load_failure);
            return;
        }
        SettingsGroup<Integer, CategorySettingObj> settingsGroup =
                m_SettingsGroups.get(m_SelectedItem);
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(String.format(
                getResources().getString(R.string.prompt_file_load_confirm), settingsGroup.getName()));
        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
            // The group's map is saved before the reload so DishInfoManager reads the newly
            // written settings.
            FileUtils.saveCategorySettingObjMap(settingsGroup.getSettingsMap());
            DishInfoManager.getInstance().reload();

            // Returns result code 33 to the caller, then closes with the same slide animation used
            // for back.
            setResult(33);
            finish();
            overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);

        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        // show() creates and displays the dialog, and the returned dialog is then decorated.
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
            // Removes by index and saves the rest; seq values are not renumbered here.
            m_SettingsGroups.remove(m_SelectedItem);
            FileUtils.saveCategorySettings(m_SettingsGroups);
            m_SettingListAdapter.notifyDataSetChanged();
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        UIUtils.decorateAlertDialog(builder.show(), true);
    }

    /**
     * Builds one row per entry of m_SettingsGroups by position; getItem and getItemId are not used
     * for lookups.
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
            // Rows are recycled, so every visibility, enabled state and listener below is set
            // again on each call instead of trusting the recycled row.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(SettingLoadCategoryActivity.this);
                convertView = inflater.inflate(R.layout.activity_setting_load_item, parent, false);
            }
            TextView mNameTextView = (TextView) convertView.findViewById(R.id.tv_filename);
            TextView mTimeTextView = (TextView) convertView.findViewById(R.id.tv_time);

            convertView.findViewById(R.id.layout_menu_selectable).setVisibility(View.VISIBLE);
            CheckBox mSelectableCheckBox = (CheckBox) convertView.findViewById(R.id.cb_menu_selectable);

            Button mDeleteBtn = (Button) convertView.findViewById(R.id.btn_delete);
            // Each button carries its row index as a tag, and its click listener reads the
            // position back from the tag.
            mDeleteBtn.setTag(position);

            Button mUpMoveBtn = (Button) convertView.findViewById(R.id.btn_up);
            mUpMoveBtn.setVisibility(View.VISIBLE);
            mUpMoveBtn.setTag(position);

            Button mDownMoveBtn = (Button) convertView.findViewById(R.id.btn_down);
            mDownMoveBtn.setVisibility(View.VISIBLE);
            mDownMoveBtn.setTag(position);

            SettingsGroup settingsGroup;
            // With no list or a stale position, the row is returned with whatever content it last
            // held.
            if (null == m_SettingsGroups) {
                return convertView;
            }
            if (position >= m_SettingsGroups.size()) {
                return convertView;
            }
            settingsGroup = m_SettingsGroups.get(position);

            // A null or empty name is shown as a single space.
            if (null == settingsGroup.getName() || settingsGroup.getName().equals("")) {
                mNameTextView.setText(" ");
            } else {
                mNameTextView.setText(settingsGroup.getName());
            }
            String createdTime = settingsGroup.getCreatedTime();
            mTimeTextView.setText(createdTime);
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
            // setChecked here can fire the listener left on a recycled row, still bound to its old
            // group.
            mSelectableCheckBox.setChecked(settingsGroup.isSelectable());
            mSelectableCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Only a touch by the user passes isPressed, so the programmatic setChecked above
                // never saves or changes a group.
                if (buttonView.isPressed()) {
                    settingsGroup.setSelectable(isChecked);
                    FileUtils.saveCategorySettings(m_SettingsGroups);
                }
            });

            // 首个设置不可上移
            mUpMoveBtn.setClickable(true);
            // Both clickability and enabled look are reset first, because a recycled row may have
            // been row 0.
            UIUtils.setButtonEnabled(mUpMoveBtn, true);
            if (position == 0) {
                mUpMoveBtn.setClickable(false);
                UIUtils.setButtonEnabled(mUpMoveBtn, false);
            }
            mUpMoveBtn.setOnClickListener(v -> {
                int pos = (Integer) v.getTag();
                swapSetting(pos, pos - 1);
            });

            // 末个设置不可下移
            mDownMoveBtn.setClickable(true);
            UIUtils.setButtonEnabled(mDownMoveBtn, true);
            // For a list of 5, rows 0 to 3 can move down and row 4 cannot.
            if (position >= m_SettingsGroups.size() - 1) {
                mDownMoveBtn.setClickable(false);
                UIUtils.setButtonEnabled(mDownMoveBtn, false);
            }
            mDownMoveBtn.setOnClickListener(v -> {
                int pos = (Integer) v.getTag();
                swapSetting(pos, pos + 1);
            });
            return convertView;
        }
    }

}
