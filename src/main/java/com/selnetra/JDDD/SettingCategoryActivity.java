/*
 * Shows every dish category with checkboxes for multi-select and visibility, edited in place on
 * the objects from DishInfoManager. Any checkbox change marks the screen as unsaved. save() then
 * writes the settings that differ from the defaults when the screen stops, when back is pressed,
 * or before the per-category settings screen opens. The save button stores a named snapshot of all
 * categories in a list of setting groups. The load button and the per-category screen both use
 * request code 9, and results 33 or 45 cause the category list to be fetched again.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.bean.CategorySettingObj;
import com.selnetra.bean.JDDD_Category;
import com.selnetra.bean.SettingsGroup;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingCategoryActivity extends JDDDActivity implements View.OnClickListener {
    private LinearLayout m_Layout;
    private TextView m_TitleTextView;
    private ListView m_ListView;

    private String m_Dir;
    private List<JDDD_Category> m_CategoryList;
    /**
     * Maps each category ID to its index in m_CategoryList. It is filled once in initData and used
     * by getCategory to find the object a checkbox belongs to.
     */
    private final SparseIntArray CategoryIdxMap = new SparseIntArray();

    CategorySettingsAdapter m_CategorySettingsAdapter;
    /**
     * False after any checkbox change and true again after save() writes; save() does nothing
     * while it is true.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-fetches the category list only when a screen started with request code 9 returns
        // result 33 or 45; other results leave the list as it is.
        if ((9 == requestCode)
                && ((33 == resultCode
                || 45 == resultCode))) {
            m_CategoryList = DishInfoManager.getInstance().getCategoryList();
            m_CategorySettingsAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        m_Layout = findViewById(R.id.layout_category_settings);
        m_TitleTextView = findViewById(R.id.tv_category_settings_title);
        m_ListView = findViewById(R.id.lv_category_settings);
        OverScrollDecoratorHelper.setUpOverScroll(m_ListView);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_load).setOnClickListener(this);
        m_TitleTextView.setOnClickListener(v -> m_ListView.smoothScrollToPosition(0));
    }

    private void initData() {
        m_CategoryList = DishInfoManager.getInstance().getCategoryList();
        for (int i = 0; i < m_CategoryList.size(); ++i) {
            JDDD_Category category = m_CategoryList.get(i);
            // Index i is stored under the category's ID, so a later ID lookup gives its position
            // in this list.
            CategoryIdxMap.put(category.getId(), i);
        }
        m_Dir = EasyOrder.getInstance().getItemRscDir();
        m_ListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        m_ListView.setAdapter(m_CategorySettingsAdapter = new CategorySettingsAdapter());
        changeSkin();
    }

    private void changeSkin() {
        UIUtils.loadSkinImage(m_Layout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        m_Layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    m_Layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_Layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                UIUtils.loadSkinImage(m_TitleTextView, "local_title.png");
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Writing on stop persists checkbox changes however the user leaves the screen.
        save();
    }

    @Override
    public void onClick(View v) {
        if (!UIUtils.allowClick())
            return;
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_save) {
            onClickButtonSave();
        } else if (v.getId() == R.id.btn_load) {
            onClickButtonLoad();
        }
    }

    private void onClickButtonSave() {
        InputDialog dialog = new InputDialog(this,
                getString(R.string.prompt_file_save_title), false);
        dialog.setOKListener((dialog1, which) -> {
            String name = dialog.getInputContent();
            // An empty name is refused with a toast, and nothing is saved.
            if (name.isEmpty()) {
                UIUtils.showToast(this, R.string.prompt_file_save_error);
                return;
            }
            saveSetting(name, false);
        });
        dialog.setCancelListener((dialog1, which) -> {
        });
        dialog.show();
    }

    private void onClickButtonLoad() {
        Intent intent = new Intent(this, SettingLoadCategoryActivity.class);
        startActivityForResult(intent, 9);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void onClickButtonMoreSettings(int categoryId) {
        // Pending checkbox changes are written before the per-category settings screen opens.
        save();
        Intent intent = new Intent(SettingCategoryActivity.this,
                SettingCategoryMoreActivity.class);
        intent.putExtra("categoryId", categoryId);
        startActivityForResult(intent, 9);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    @Override
    public void onBackPressed() {
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        save();
        // Result 26 is set before the back navigation finishes, so the caller receives it.
        setResult(26);
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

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
            // A fresh row is inflated on every call, so checkbox listeners from an earlier binding
            // are never carried over.
            View itemViewLayout = LayoutInflater.from(SettingCategoryActivity.this)
                    .inflate(R.layout.activity_setting_category_item, parent, false);

            ImageView ivFood = itemViewLayout.findViewById(R.id.iv_item);
            TextView tvCategoryName = itemViewLayout.findViewById(R.id.tv_item_name);
            CheckBox cbMultiSelectable = itemViewLayout.findViewById(R.id.cb_multi_selectable);
            CheckBox cbVisible = itemViewLayout.findViewById(R.id.cb_visible);

            JDDD_Category category = m_CategoryList.get(position);
            FileUtils.loadThumbnailImage(ivFood, m_Dir + category.getImageName());
            tvCategoryName.setText(category.getName());

            // Setting the checked state while binding also fires the listener; the isPressed check
            // lets only a user tap change the category.
            cbMultiSelectable.setChecked(category.isMultiSelectable());
            cbMultiSelectable.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (buttonView.isPressed())
                    setMultiSelectable(category.getId(), isChecked);
            });

            // The checkbox shows visibility, the inverse of the category's hidden flag.
            cbVisible.setChecked(!category.isHidden());
            cbVisible.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (buttonView.isPressed())
                    setVisible(category.getId(), isChecked);
            });

            View layoutMoreSettings = itemViewLayout.findViewById(R.id.layout_more_settings);
            layoutMoreSettings.setOnClickListener(v -> {
                onClickButtonMoreSettings(category.getId());
            });

            return itemViewLayout;
        }
    }

    private void setMultiSelectable(int categoryId, boolean checked) {
        JDDD_Category category = getCategory(categoryId);
        if (category == null)
            return;
        category.setMultiSelectable(checked);
        m_IsSaved = false;
    }

    private void setVisible(int categoryId, boolean checked) {
        JDDD_Category category = getCategory(categoryId);
        if (category == null)
            return;
        category.setHidden(!checked);
        m_IsSaved = false;
    }

    private JDDD_Category getCategory(int categoryId) {
        // Returns null for an ID that is not in the map (looked up as -1) or for an index outside
        // the current list.
        int idx = CategoryIdxMap.get(categoryId, -1);
        if (idx < 0 || idx >= m_CategoryList.size()) {
            return null;
        }
        return m_CategoryList.get(idx);
    }

    /**
     * Writes a map from category ID to settings that holds only categories whose settings differ
     * from a default CategorySettingObj. If every category matches the default, an empty map is
     * written.
     */
    private void save() {
        if (!m_IsSaved) {
            HashMap<Integer, CategorySettingObj> settingsMap = new HashMap<>();
            final CategorySettingObj defaultSetting = new CategorySettingObj();
            for (JDDD_Category category : m_CategoryList) {
                CategorySettingObj setting = new CategorySettingObj(category); // 以当前的设置作为要保存的数据
                if (defaultSetting.equals(setting))
                    continue;
                settingsMap.put(category.getId(), setting);
            }
            FileUtils.saveCategorySettingObjMap(settingsMap);
            m_IsSaved = true;
        }
    }

    /**
     * Saves all categories as one named group. If a group with that name exists and overWrite is
     * false, the user is asked first, and the confirm button calls this method again with
     * overWrite true. An empty category list saves nothing and shows no toast.
     */
    private void saveSetting(String name, boolean overWrite) {
        List<SettingsGroup> settingsGroupList = FileUtils.loadCategorySettings();
        SettingsGroup<CategorySettingObj> similarSettings = null;
        for (SettingsGroup<CategorySettingObj> settingsGroup : settingsGroupList) {
            if (name.equals(settingsGroup.getName())) {
                similarSettings = settingsGroup;
                break;
            }
        }
        // Cancelling the prompt leaves the stored groups unchanged.
        if (similarSettings != null && !overWrite) {
            AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
            builder.setMessage(R.string.prompt_file_overwrite_title);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                // nothing to do
            });
            builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
                saveSetting(name, true);
            });
            UIUtils.decorateAlertDialog(builder.show(), true);
            return;
        }

        String createdTime = DateUtils.getTime(Calendar.getInstance().getTime());
        Map<Integer, CategorySettingObj> settingsMap = new HashMap<>();
        for (JDDD_Category category : m_CategoryList) {
            CategorySettingObj setting = new CategorySettingObj(category);
            settingsMap.put(Integer.valueOf(category.getId()), setting);
        }
        if (settingsMap.size() == 0)
            return;
        SettingsGroup<CategorySettingObj> cate = new SettingsGroup<>();
        cate.setSettingsMap(settingsMap);
        cate.setName(name);
        cate.setCreatedTime(createdTime);
        // The sequence number is taken before a same-named group is removed. All groups are
        // numbered again after sorting.
        cate.setSeq(settingsGroupList.size() + 1);
        // Replacing a group keeps the count the same, e.g. three stored groups with one replaced
        // still give three. Sorting by SettingsGroup's natural order and renumbering then sets the
        // sequence numbers to 1 through 3.
        if (similarSettings != null) {
            settingsGroupList.remove(similarSettings);
        }
        settingsGroupList.add(cate);
        Collections.sort(settingsGroupList);
        for (int i = 0; i < settingsGroupList.size(); ++i) {
            settingsGroupList.get(i).setSeq(i + 1);
        }
        // A toast reports whether the write succeeded.
        if (FileUtils.saveCategorySettings(settingsGroupList)) {
            UIUtils.showToast(this, R.string.prompt_file_save_success);
        } else {
            UIUtils.showToast(this, R.string.prompt_file_save_failure);
        }
    }
}
