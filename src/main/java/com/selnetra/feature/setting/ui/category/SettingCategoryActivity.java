/*
 * Shows every category from DishInfoManager in a list where each row toggles the multi-selectable
 * and visible flags directly on the shared JDDD_Category objects, and can open a per-category
 * detail screen. Each toggle clears m_IsSaved. save() then writes only the categories that differ
 * from a default CategorySettingObj, and it runs on stop, on back and before the detail screen
 * opens. The save button stores a full snapshot of all categories as a named group in a list of
 * groups, and asks before replacing a group of the same name. The load button opens another
 * screen, and on a matching result the category list is fetched again and redrawn.
 */
package com.selnetra.feature.setting.ui.category;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.bean.CategorySettingObj;
import com.selnetra.bean.SettingsGroup;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.InputDialog;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingCategoryActivity extends JDDDActivity implements View.OnClickListener {
    /**
     * Maps a category id to its position in m_CategoryList, filled once in initData; for example,
     * category id 12 at index 0 is stored as 12 -> 0.
     */
    private final SparseIntArray CategoryIdxMap = new SparseIntArray();
    CategorySettingsAdapter m_CategorySettingsAdapter;
    private ListView m_ListView;
    private List<JDDD_Category> m_CategoryList;
    private LinearLayout m_Layout;
    private String m_Dir;
    /**
     * True while no toggle is pending; setMultiSelectable and setVisible clear it and save() sets
     * it again, so save() does nothing when no toggle changed.
     */
    private boolean m_IsSaved = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_category);

        initView();

        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        // Only results from screens started with CODE_FROM_CATEGORY_SETTING (load and more
        // settings) are handled, and only the two result codes below refresh the list; any other
        // code leaves it as is.
        if (ConstantsValue.CODE_FROM_CATEGORY_SETTING == requestCode) {
            if (ConstantsValue.CODE_SETTING_UPDATED == resultCode || ConstantsValue.CODE_SETTING_CATEGORY_MORE == resultCode) {
                m_CategoryList = DishInfoManager.getInstance().getCategoryList();
                m_CategorySettingsAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        m_Layout = findViewById(R.id.layout_category_settings);

        m_ListView = findViewById(R.id.lv_category_settings);
        OverScrollDecoratorHelper.setUpOverScroll(m_ListView);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_load).setOnClickListener(this);

        findViewById(R.id.tv_category_settings_title).setOnClickListener((v) -> m_ListView.smoothScrollToPosition(0));

        // Window-fitting sizes are applied only while the base-class flag is unset;
        // didInitializeView is called afterwards.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_list_header), 5);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_category_settings), 13);
        }
        super.didInitializeView();
    }

    /**
     * Must run after initView, because it sets the adapter and selector on m_ListView, which
     * initView looks up.
     */
    private void initData() {
        m_CategoryList = DishInfoManager.getInstance().getCategoryList();
        for (int i = 0; i < m_CategoryList.size(); i++) {
            JDDD_Category category = m_CategoryList.get(i);
            CategoryIdxMap.put(category.getId(), i);
        }
        m_Dir = EasyOrder.getInstance().getItemRscDir();

        m_ListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        m_ListView.setAdapter(m_CategorySettingsAdapter = new CategorySettingsAdapter());

        changeSkin();
    }

    private void changeSkin() {
        int skinID = R.drawable.bg;
        UIUtils.loadSkinImage(this.m_Layout, "local_caidanditu_1.png", 800, 600, skinID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Writes pending toggles whenever the screen stops; this is cheap when m_IsSaved is
        // already true.
        save();
    }

    @Override
    public void onClick(View v) {
        // Clicks that UIUtils.allowClick rejects are dropped before any button is handled.
        if (!UIUtils.allowClick()) {
            return;
        }

        if (v.getId() == R.id.btn_back)
            onBackPressed();
        else if (v.getId() == R.id.btn_save)
            onClickButtonSave();
        else if (v.getId() == R.id.btn_load)
            onClickButtonLoad();
    }

    private void onClickButtonSave() {
        InputDialog dialog = new InputDialog(this, getString(R.string.prompt_file_save_title), false);
        dialog.setOKListener((d, which) -> {
            String input = dialog.getInputContent();
            // An empty name is rejected with a toast, and nothing is written.
            if (input.isEmpty()) {
                UIUtils.showToast(this, R.string.prompt_file_save_error);
            } else {
                saveSetting(input, false);
            }
        });
        dialog.setCancelListener((d, which) -> {
        });
        dialog.show();
    }

    private void onClickButtonLoad() {
        Intent intent = new Intent(SettingCategoryActivity.this, SettingLoadCategoryActivity.class);
        startActivityForResult(intent, ConstantsValue.CODE_FROM_CATEGORY_SETTING, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void onClickButtonMoreSettings(int categoryId) {
        // Pending toggles are written to the settings file before the detail screen starts.
        save();
        Intent intent = new Intent(SettingCategoryActivity.this, SettingCategoryMoreActivity.class);
        intent.putExtra("categoryId", categoryId);
        startActivityForResult(intent, ConstantsValue.CODE_FROM_CATEGORY_SETTING, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    @Override
    public void onBackPressed() {
        // Without an SD card, back is blocked with a toast: nothing is saved and the screen stays
        // open.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        save();
        setResult(ConstantsValue.CODE_SETTING_CATEGORY);
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * An unknown id does nothing and leaves m_IsSaved unchanged, and so does setVisible.
     */
    private void setMultiSelectable(int categoryId, boolean multiSelectable) {
        JDDD_Category category = getCategory(categoryId);
        if (category == null) return;

        category.setMultiSelectable(multiSelectable);
        m_IsSaved = false;
    }

    private void setVisible(int categoryId, boolean visible) {
        JDDD_Category category = getCategory(categoryId);
        if (category == null) return;

        // The checkbox shows visibility, but the category stores the inverse as hidden.
        category.setHidden(!visible);
        m_IsSaved = false;
    }

    private JDDD_Category getCategory(int categoryId) {
        // A missing id gives -1; the range check also rejects an index that is past the end of the
        // current list.
        int idx = CategoryIdxMap.get(categoryId, -1);
        if (idx < 0 || idx >= m_CategoryList.size())
            return null;

        return m_CategoryList.get(idx);
    }

    /**
     * If every category equals the default, an empty map is still passed to FileUtils.
     */
    private void save() {
        if (m_IsSaved)
            return;

        // Only categories whose settings differ from the defaults are stored
        HashMap<Integer, CategorySettingObj> categorySettingsMap = new HashMap<>();
        CategorySettingObj defaultSetting = new CategorySettingObj();
        for (JDDD_Category c : m_CategoryList) {
            CategorySettingObj obj = new CategorySettingObj(c);
            if (defaultSetting.equals(obj)) continue;

            categorySettingsMap.put(c.getId(), obj);
        }

        FileUtils.saveCategorySettingObjMap(categorySettingsMap);
        m_IsSaved = true;
    }

    /**
     * Called first with overwrite false; after the user confirms a replace, it calls itself again
     * with overwrite true.
     */
    private void saveSetting(String fileName, boolean overwrite) {
        List<SettingsGroup<Integer, CategorySettingObj>> categorySettings = FileUtils.loadCategorySettings();

        SettingsGroup existingFile = null;
        // Names are compared exactly, and only the first group with that name is used.
        for (SettingsGroup settingsGroup : categorySettings) {
            if (fileName.equals(settingsGroup.getName())) {
                existingFile = settingsGroup;
                break;
            }
        }

        // If the name already exists, a confirm dialog is shown and this call returns; the confirm
        // button re-enters with overwrite true, which skips this branch and reloads the group list
        // from file.
        if (existingFile != null && !overwrite) {
            AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
            builder.setMessage(R.string.prompt_file_overwrite_title);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            });
            builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
                saveSetting(fileName, true);
            });
            AlertDialog dialog = builder.show();
            UIUtils.decorateAlertDialog(dialog, true);
            return;
        }

        String time = DateUtils.getTime(Calendar.getInstance().getTime());
        Map<Integer, CategorySettingObj> categorySettingsMap = new HashMap<>();
        // Unlike save(), this snapshot keeps every category, including those equal to the
        // defaults.
        for (JDDD_Category category : m_CategoryList) {
            CategorySettingObj obj = new CategorySettingObj(category);
            categorySettingsMap.put(category.getId(), obj);
        }
        // The map is empty only when there are no categories; then nothing is written and no toast
        // appears.
        if (categorySettingsMap.isEmpty()) {
            return;
        }

        SettingsGroup settingsGroup = new SettingsGroup<>();
        settingsGroup.setSettingsMap(categorySettingsMap);
        settingsGroup.setName(fileName);
        settingsGroup.setCreatedTime(time);
        // A replaced group keeps the sequence of the old group of the same name. A new name gets
        // the next sequence after the current list.
        settingsGroup.setSeq(existingFile != null ? existingFile.getSeq() : categorySettings.size() + 1);

        // Removing the old group before adding the new one keeps a single group per name; for
        // example, with three groups a new name gets seq 4.
        if (existingFile != null) {
            categorySettings.remove(existingFile);
        }
        categorySettings.add(settingsGroup);
        // The order comes from SettingsGroup's own comparison.
        Collections.sort(categorySettings);
        boolean isSuccess = FileUtils.saveCategorySettings(categorySettings);
        if (isSuccess) {
            UIUtils.showToast(this, R.string.prompt_file_save_success);
        } else {
            UIUtils.showToast(this, R.string.prompt_file_save_failure);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases this activity's entry in the dish thumbnail cache before destruction.
        LruCacheManager.getInstance().releaseCache(LruCacheManager.CACHE_DISH_THUMBNAIL, this);
        super.onDestroy();
    }

    /**
     * Builds one row per category; each call inflates a new view, and its listeners capture that
     * row's category.
     */
    class CategorySettingsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_CategoryList.size();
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
            View itemView = LayoutInflater.from(SettingCategoryActivity.this).inflate(R.layout.activity_setting_category_item, parent, false);
            ImageView ivItem = itemView.findViewById(R.id.iv_item);
            TextView tvName = itemView.findViewById(R.id.tv_item_name);
            CheckBox buttonCheckBox = itemView.findViewById(R.id.cb_multi_selectable);
            CheckBox checkBoxVisible = itemView.findViewById(R.id.cb_visible);
            JDDD_Category category = m_CategoryList.get(position);
            UIUtils.loadThumbnailImage(ivItem, m_Dir + category.getImageName());

            tvName.setText(category.getName());
            buttonCheckBox.setChecked(category.isMultiSelectable());
            buttonCheckBox.setOnCheckedChangeListener((button, bl) -> {
                // Only presses by the user are applied; checked changes made in code do not pass
                // isPressed, so they neither change the category nor clear m_IsSaved.
                if (button.isPressed()) {
                    setMultiSelectable(category.getId(), bl);
                }
            });
            checkBoxVisible.setChecked(!category.isHidden());
            checkBoxVisible.setOnCheckedChangeListener((button, bl) -> {
                if (button.isPressed()) {
                    setVisible(category.getId(), bl);
                }
            });

            // The more-settings area of a row opens the detail screen for that row's category id.
            itemView.findViewById(R.id.layout_more_settings).setOnClickListener((v) -> onClickButtonMoreSettings(category.getId()));

            return itemView;
        }
    }
}
