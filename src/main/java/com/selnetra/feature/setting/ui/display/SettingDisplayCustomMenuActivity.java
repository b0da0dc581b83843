/*
 * Lets the user give each dish category its own menu display mode and description setting in place
 * of the global ones, and opens a per-category menu size screen. onCreate builds the views, and
 * initData binds DishInfoManager's category list to a ListView through CategorySettingsAdapter.
 * Each row edits its JDDD_Category directly and clears m_IsSaved. save() writes every category as
 * a CategoryDisplaySettingObj through FileUtils, reloads DishInfoManager and rebuilds the adapter
 * over the reloaded list. Saving runs on back navigation, in onStop and just before the size
 * screen is started.
 */
package com.selnetra.feature.setting.ui.display;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.bean.CategoryDisplaySettingObj;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.SingleSelectDialog;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows hold the JDDD_Category objects from m_CategoryList; until save() runs, those objects are
 * the only place where row edits exist.
 */
public class SettingDisplayCustomMenuActivity extends JDDDActivity implements View.OnClickListener {
    private final SparseIntArray CategoryIdxMap = new SparseIntArray();
    CategorySettingsAdapter m_CategorySettingsAdapter;
    private List<JDDD_Category> m_CategoryList;
    private ListView m_ListView;
    /**
     * Directory prefix that is joined with each category's image name to build the thumbnail path.
     */
    private String m_Dir;
    /**
     * Starts true; every row edit sets it false, and only a finished write in save() sets it true
     * again, which turns repeated save() calls into no-ops.
     */
    private boolean m_IsSaved = true;
    private LinearLayout m_Layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_custom_display_mode_menu);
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
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {

        m_Layout = findViewById(R.id.layout_category_settings);

        m_ListView = findViewById(R.id.lv_category_settings);
        OverScrollDecoratorHelper.setUpOverScroll(m_ListView);

        findViewById(R.id.btn_back).setOnClickListener(this);

        findViewById(R.id.tv_category_settings_title).setOnClickListener(v -> {
            m_ListView.smoothScrollToPosition(0);
        });

        // The window-size fitting runs only while the base class flag m_IsViewInitialized is
        // false; didInitializeView is then reported to the base class.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 5);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_category_settings), 8);
        }
        super.didInitializeView();
    }

    private void initData() {
        m_CategoryList = DishInfoManager.getInstance().getCategoryList();
        for (int i = 0; i < m_CategoryList.size(); i++) {
            JDDD_Category category = m_CategoryList.get(i);
            CategoryIdxMap.put(category.getId(), i);
        }
        m_Dir = EasyOrder.getInstance().getItemRscDir();
        m_ListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        m_CategorySettingsAdapter = new CategorySettingsAdapter();
        m_ListView.setAdapter(m_CategorySettingsAdapter);

        changeSkin();
    }

    private void changeSkin() {
        UIUtils.loadSkinImage(m_Layout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop runs whenever the screen stops being visible, so edits are written even when the
        // back button is not used; if an earlier save already ran, m_IsSaved is true and this does
        // nothing.
        save();
    }

    //=========================================================================
    // ClickListener
    //=========================================================================
    @Override
    public void onClick(View v) {
        if (!UIUtils.allowClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // With no SD card a toast is shown and the back press returns before saving, so the
        // activity stays open.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        save();
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    private void save() {
        // Every category is written, not only the edited ones; entries are keyed by id, so a
        // repeated id keeps the last category's settings.
        if (!m_IsSaved) {
            HashMap<Integer, CategoryDisplaySettingObj> settingMap = new HashMap<>();
            for (JDDD_Category category : m_CategoryList) {
                CategoryDisplaySettingObj settings = new CategoryDisplaySettingObj(category);
                settingMap.put(category.getId(), settings);
            }

            // An empty list writes nothing, leaves m_IsSaved false and keeps the current adapter.
            if (settingMap.size() == 0) {
                return;
            }
            FileUtils.saveCategoryDisplaySettingObjMap(settingMap);
            m_IsSaved = true;
            DishInfoManager.getInstance().reload();
            // The reload makes new category objects (the ones the size screen edits): rebind to them.
            m_CategoryList = DishInfoManager.getInstance().getCategoryList();
            // A fresh adapter is set instead of notifying the old one, so the rows are built again
            // from the new list and none of them keeps a category object from before the reload.
            m_ListView.setAdapter(m_CategorySettingsAdapter = new CategorySettingsAdapter());
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the thumbnails that this activity put in the dish thumbnail cache, before the
        // base teardown.
        LruCacheManager.getInstance().releaseCache(LruCacheManager.CACHE_DISH_THUMBNAIL, this);
        super.onDestroy();
    }

    //=========================================================================
    // Adapter
    //=========================================================================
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
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingDisplayCustomMenuActivity.this).inflate(R.layout.activity_set_custom_display_mode_menu_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ivCategory = convertView.findViewById(R.id.iv_item);
                viewHolder.tvCategory = convertView.findViewById(R.id.tv_item_name);
                viewHolder.cbCustomized = convertView.findViewById(R.id.cb_customized_display_mode);
                viewHolder.cbDisplayDesc = convertView.findViewById(R.id.cb_display_desc);
                viewHolder.btnDisplayMode = convertView.findViewById(R.id.btn_display_mode);
                viewHolder.btnMenuSize = convertView.findViewById(R.id.btn_menu_size);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            JDDD_Category categoryData = m_CategoryList.get(position);
            if (categoryData == null) {
                return convertView;
            }
            // A recycled row that already shows a category with the same id is returned unchanged,
            // keeping its content and listeners from the earlier bind.
            if ((viewHolder.categoryData == null) || (viewHolder.categoryData.getId() != categoryData.getId())) {
                viewHolder.categoryData = categoryData;
            } else {
                return convertView;
            }

            UIUtils.loadThumbnailImage(viewHolder.ivCategory, m_Dir + viewHolder.categoryData.getImageName());
            viewHolder.tvCategory.setText(viewHolder.categoryData.getName());
            // Customized means that the category's menu mode is anything other than
            // DISPLAY_MODE_GLOBAL_SETTINGS.
            boolean isCustomized = viewHolder.categoryData.getMenuDisplayMode() == ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS ? false : true;
            viewHolder.cbCustomized.setChecked(isCustomized);

            updateView(viewHolder, isCustomized);

            // The listener is attached after setChecked and acts only on a pressed checkbox, so
            // binding never writes data or clears m_IsSaved; this also holds off a listener left
            // from a recycled row's earlier bind. Checking copies in the global menu mode, and
            // unchecking restores DISPLAY_MODE_GLOBAL_SETTINGS.
            viewHolder.cbCustomized.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        viewHolder.categoryData.setMenuDisplayMode(CommonUtils.getMenuDisplayMode());
                    } else {
                        viewHolder.categoryData.setMenuDisplayMode(ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS);
                    }
                    m_IsSaved = false;
                    updateView(viewHolder, isChecked);
                }
            });

            // Shows the category's description setting, with CommonUtils.isDishDescDisplayed()
            // passed as the fallback. The new listener is set only after this call, and any old
            // listener on a recycled row is held off by its isPressed check.
            viewHolder.cbDisplayDesc.setChecked(categoryData.isDisplayMenuDesc(CommonUtils.isDishDescDisplayed()));
            viewHolder.cbDisplayDesc.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (buttonView.isPressed()) {
                    viewHolder.categoryData.setDisplayMenuDesc(isChecked);
                    m_IsSaved = false;
                }
            });

            viewHolder.btnDisplayMode.setOnClickListener(view -> {
                // The dialog opens on the category's menu mode, with the global menu mode passed
                // in as the fallback.
                int displayMode = viewHolder.categoryData.getMenuDisplayMode(CommonUtils.getMenuDisplayMode());
                ArrayList<SingleSelectDialog.ListRowData> list = new ArrayList<>();
                // Row ids are the same DISH_MENU_DISPLAY_MODE constants that getDisplayName
                // switches on, so a chosen row's id maps back to that row's label.
                list.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_default), ConstantsValue.DISH_MENU_DISPLAY_MODE_DEFAULT));
                list.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_list), ConstantsValue.DISH_MENU_DISPLAY_MODE_LIST));
                list.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_concise), ConstantsValue.DISH_MENU_DISPLAY_MODE_CONCISE));
                list.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_denser), ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER));
                list.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_denser_1), ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER_1));
                list.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_denser_2), ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER_2));
                SingleSelectDialog dialog = new SingleSelectDialog(SettingDisplayCustomMenuActivity.this, displayMode, list);
                dialog.setCompleteListener(view1 -> {
                    // m_IsSaved is cleared even when updateDisplayMode returns early because the
                    // mode is unchanged.
                    updateDisplayMode(viewHolder, dialog.getSelectedRowData().m_Id);
                    m_IsSaved = false;
                });
                dialog.show();
            });

            viewHolder.btnMenuSize.setOnClickListener(view -> {
                // Pending edits are written first, and that write also reloads the categories and
                // replaces the adapter. Only the category id, not the object, is handed to the
                // size screen, together with isUseDefault set to false.
                save();

                Intent intent = new Intent(SettingDisplayCustomMenuActivity.this, SettingDisplayMenuSizeActivity.class);
                intent.putExtra("isUseDefault", false);
                intent.putExtra("categoryId", viewHolder.categoryData.getId());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
            });
            return convertView;
        }

        /**
         * Uncustomized rows disable and half-fade both the description box and the mode button,
         * and show the global menu mode. Customized rows enable both at full opacity and show the
         * category's own mode, with the global mode as the fallback.
         */
        private void updateView(ViewHolder viewHolder, boolean isCustomized) {
            if (!isCustomized) {
                viewHolder.cbDisplayDesc.setEnabled(false);
                viewHolder.cbDisplayDesc.setAlpha(0.5f);
                viewHolder.btnDisplayMode.setEnabled(false);
                viewHolder.btnDisplayMode.setAlpha(0.5f);
                int mode = CommonUtils.getMenuDisplayMode();
                viewHolder.btnDisplayMode.setText(getDisplayName(mode));
            } else {
                viewHolder.cbDisplayDesc.setEnabled(true);
                viewHolder.cbDisplayDesc.setAlpha(1f);
                viewHolder.btnDisplayMode.setEnabled(true);
                viewHolder.btnDisplayMode.setAlpha(1f);
                int mode = viewHolder.categoryData.getMenuDisplayMode(CommonUtils.getMenuDisplayMode());
                viewHolder.btnDisplayMode.setText(getDisplayName(mode));
            }
        }

        private void updateDisplayMode(ViewHolder viewHolder, int displayMode) {
            // Picking the current mode again changes nothing on the category or the button.
            if (viewHolder.categoryData.getMenuDisplayMode() == displayMode) {
                return;
            }
            viewHolder.categoryData.setMenuDisplayMode(displayMode);
            String text = getDisplayName(displayMode);
            viewHolder.btnDisplayMode.setText(text);
        }

        /**
         * Maps a menu mode to its label: each named DISH_MENU_DISPLAY_MODE constant has its own
         * case, and any other value falls to the default label.
         */
        private String getDisplayName(int mode) {
            String text;
            switch (mode) {
                case ConstantsValue.DISH_MENU_DISPLAY_MODE_LIST:
                    text = getString(R.string.menu_display_mode_list);
                    break;
                case ConstantsValue.DISH_MENU_DISPLAY_MODE_CONCISE:
                    text = getString(R.string.menu_display_mode_concise);
                    break;
                case ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER:
                    text = getString(R.string.menu_display_mode_denser);
                    break;
                case ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER_1:
                    text = getString(R.string.menu_display_mode_denser_1);
                    break;
                case ConstantsValue.DISH_MENU_DISPLAY_MODE_DENSER_2:
                    text = getString(R.string.menu_display_mode_denser_2);
                    break;
                default:
                    text = getString(R.string.menu_display_mode_default);
                    break;
            }
            return text;
        }

        /**
         * Holds one row's child views plus the category it was last bound to, which getView
         * compares by id to skip rebinding.
         */
        private class ViewHolder {
            JDDD_Category categoryData;
            private ImageView ivCategory;
            private TextView tvCategory;
            private CheckBox cbCustomized;
            private CheckBox cbDisplayDesc;
            private Button btnDisplayMode;
            private Button btnMenuSize;
        }
    }
}
