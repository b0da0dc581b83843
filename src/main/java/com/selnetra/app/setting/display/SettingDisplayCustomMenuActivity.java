/*
 * Lists every category from DishInfoManager and lets the user set, per category, whether it
 * overrides the global display settings, whether descriptions are shown, which display mode it
 * uses, and open a separate menu-size screen. The adapter's row listeners change the JDDD_Category
 * objects in m_CategoryList directly and clear m_IsSaved. save() then writes a map built from all
 * categories through FileUtils and calls DishInfoManager.reload(). save() runs when the activity
 * stops, when back is pressed, and before the menu-size screen is opened. initView must run before
 * initData, which uses the list view and layout that initView looks up.
 */
package com.selnetra.app.setting.display;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.app.EasyOrder;
import com.selnetra.app.common.JDDDActivity;
import com.selnetra.app.common.dialog.SingleSelectDialog;
import com.selnetra.bean.CategoryDisplaySettingObj;
import com.selnetra.bean.JDDD_Category;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingDisplayCustomMenuActivity extends JDDDActivity implements View.OnClickListener {


    private ListView m_ListView;

    private LinearLayout m_Layout;
    private List<JDDD_Category> m_CategoryList;
    /**
     * Maps each category id to its index in m_CategoryList; it is filled in initData, and if two
     * categories share an id the later index is kept.
     */
    private final SparseIntArray CategoryIdxMap = new SparseIntArray();

    CategorySettingsAdapter m_CategorySettingsAdapter;

    /**
     * Resource directory prefix; it is joined directly with each category's image name to form the
     * thumbnail path.
     */
    private String m_Dir;

    /**
     * Starts true so save() writes nothing until a row listener has changed a category.
     */
    private boolean m_IsSaved = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_custom_display_mode_menu);

        // Order matters: initData sets the adapter on m_ListView, and changeSkin uses m_Layout,
        // both of which are assigned in initView.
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
        // Tapping the title scrolls the list back to its first row.
        findViewById(R.id.tv_category_settings_title).setOnClickListener(v -> m_ListView.smoothScrollToPosition(0));

        UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
        UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 5);
        UIUtils.fitsWindowSize(findViewById(R.id.lv_category_settings), 8);
    }


    @SuppressWarnings("unchecked")
    private void initData() {
        // The adapter edits the category objects held in this list, and save() reads them back
        // from the same list.
        m_CategoryList = DishInfoManager.getInstance().getCategoryList();

        JDDD_Category category;
        for (int i = 0; i < m_CategoryList.size(); ++i) {
            category = m_CategoryList.get(i);
            CategoryIdxMap.put(category.getId(), i);
        }
        m_Dir = EasyOrder.getInstance().getItemRscDir();

        // A transparent selector means tapped rows show no highlight.
        m_ListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        m_ListView.setAdapter(m_CategorySettingsAdapter = new CategorySettingsAdapter());

        changeSkin();
    }

    private void changeSkin() {
        int defW = 800;
        int defH = 600;

        String bgImgPath = "local_caidanditu_1.png";
        UIUtils.loadSkinImage(m_Layout, bgImgPath, defW, defH, R.drawable.bg);

        // 首次布局完成后移除监听
        m_Layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // API 16 and later use removeOnGlobalLayoutListener; older versions only have
                // removeGlobalOnLayoutListener. Either way, the listener does nothing except
                // remove itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    m_Layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_Layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * onStop also fires when the menu-size screen opens. save() has already run at that point, so
     * m_IsSaved is true and this call writes nothing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // 停止Activity时，保存未保存的分类设置
        save();
    }


    @Override
    public void onClick(View view) {
        // allowClick filters out rapid repeated taps before the back button is handled.
        if (!UIUtils.allowClick())
            return;

        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Without an SD card, back shows a toast and the activity stays open. The edits are saved
        // later, when onStop calls save().
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        // 退出Activity前，保存未保存的分类设置
        save();

        super.onBackPressed();
        this.overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }


    /**
     * 保存分类菜单设置
     */
    @SuppressWarnings("unchecked")
    private void save() {
        // The map holds one entry per category, keyed by id, and covers every category, not only
        // the changed ones.
        if (!m_IsSaved) {
            HashMap<Integer, CategoryDisplaySettingObj> map = new HashMap<>();
            CategoryDisplaySettingObj obj;
            for (JDDD_Category category : m_CategoryList) {
                obj = new CategoryDisplaySettingObj(category);
                map.put(category.getId(), obj);
            }

            // With an empty category list nothing is written and m_IsSaved stays false.
            if (map.size() == 0) {
                return;
            }

            FileUtils.saveCategoryDisplaySettingObjMap(map);
            m_IsSaved = true;

            // The reload happens after the file is written, so it reads the settings that were
            // just saved.
            DishInfoManager.getInstance().reload();

        }
    }


    /**
     * Builds one row per category. getItem and getItemId return fixed placeholders; each row keeps
     * its widgets and its bound category in a ViewHolder stored as the view tag.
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
            ViewHolder holder;

            // No recycled view is available, so a row is inflated and its widgets are cached in a
            // new holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingDisplayCustomMenuActivity.this).inflate(R.layout.activity_set_custom_display_mode_menu_item, parent, false);

                holder = new ViewHolder();
                holder.ivCategory = convertView.findViewById(R.id.iv_item);
                holder.tvCategory = convertView.findViewById(R.id.tv_item_name);
                holder.cbCustomized = convertView.findViewById(R.id.cb_customized_display_mode);
                holder.cbDisplayDesc = convertView.findViewById(R.id.cb_display_desc);
                holder.btnDisplayMode = convertView.findViewById(R.id.btn_display_mode);
                holder.btnMenuSize = convertView.findViewById(R.id.btn_menu_size);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            JDDD_Category category = m_CategoryList.get(position);
            if (category == null)
                return convertView;
            // 相同则不加载
            if (holder.categoryData != null && holder.categoryData.getId() == category.getId()) {
                return convertView;
            }

            // When a row is rebound to another category, this field changes. The listeners below
            // read it when they fire, so they always act on the category the row currently shows.
            holder.categoryData = category;

            FileUtils.loadThumbnailImage(holder.ivCategory, m_Dir + holder.categoryData.getImageName());
            // 设置菜单名称
            holder.tvCategory.setText(holder.categoryData.getName());
            // 是否启用分类个性化显示
            boolean enable = holder.categoryData.getMenuDisplayMode() != ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS;
            holder.cbCustomized.setChecked(enable);
            updateView(holder, enable);

            // The isPressed check ignores the setChecked calls made while binding. Checking the
            // box copies the current global mode into the category as its starting value;
            // unchecking resets it to the global marker.
            holder.cbCustomized.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        holder.categoryData.setMenuDisplayMode(CommonUtils.getMenuDisplayMode());
                    } else {
                        holder.categoryData.setMenuDisplayMode(ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS);
                    }
                    m_IsSaved = false;
                    updateView(holder, isChecked);
                }
            });

            // The global description setting is passed in as the value used when the category has
            // no choice of its own.
            holder.cbDisplayDesc.setChecked(category.isDisplayMenuDesc(CommonUtils.isDishDescDisplayed()));
            holder.cbDisplayDesc.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (buttonView.isPressed()) {
                    holder.categoryData.setDisplayMenuDesc(isChecked);
                    m_IsSaved = false;
                }
            });

            holder.btnDisplayMode.setOnClickListener(v -> {
                // The category's mode, or the global mode if it has none, is preselected in the
                // dialog.
                int menuDisplayMode = holder.categoryData.getMenuDisplayMode(CommonUtils.getMenuDisplayMode());
                ArrayList<SingleSelectDialog.ListRowData> data = new ArrayList<>();
                // Each row's id is the mode id later passed to updateDisplayMode. The rows appear
                // in the order 0, 1, 4, 2, 3, 5, and getDisplayName maps the same ids to the same
                // strings.
                data.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_default), 0));
                data.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_list), 1));
                data.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_concise), 4));
                data.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_denser), 2));
                data.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_denser_1), 3));
                data.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_denser_2), 5));

                SingleSelectDialog dialog = new SingleSelectDialog(SettingDisplayCustomMenuActivity.this, menuDisplayMode, data);
                dialog.setCompleteListener(_v -> {
                    SingleSelectDialog.ListRowData selectedRowData = dialog.getSelectedRowData();
                    updateDisplayMode(holder, selectedRowData.m_Id);
                    // The flag is cleared even when the same mode is picked again;
                    // updateDisplayMode then returns early, and save() rewrites unchanged values.
                    m_IsSaved = false;
                });
                dialog.show();
            });
            holder.btnMenuSize.setOnClickListener(v -> {
                // Saving first lets the menu-size screen start from the stored settings for this
                // category. It receives the category id, with isUseDefault set to false.
                save();
                Intent intent = new Intent(SettingDisplayCustomMenuActivity.this,SettingDisplayMenuSizeActivity.class);
                intent.putExtra("isUseDefault",false);
                intent.putExtra("categoryId",holder.categoryData.getId());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
            });
            return convertView;
        }


        private class ViewHolder {
            JDDD_Category categoryData;
            private ImageView ivCategory;
            private TextView tvCategory;
            private CheckBox cbCustomized;
            private CheckBox cbDisplayDesc;
            private Button btnDisplayMode;
            private Button btnMenuSize;
        }

        /*****************************
         * 更新界面显示
         *
         * @param holder       ViewHolder
         * @param enableCustom 是否启用分类个性化显示
         *****************************/
        private void updateView(ViewHolder holder, boolean enableCustom) {
            // While the override is off, the description box and the mode button are disabled and
            // dimmed to half alpha, and the button shows the global mode's name. While it is on,
            // the button shows the category's mode, falling back to the global mode.
            if (!enableCustom) {
                holder.cbDisplayDesc.setEnabled(false);
                holder.cbDisplayDesc.setAlpha(0.5f);

                holder.btnDisplayMode.setEnabled(false);
                holder.btnDisplayMode.setAlpha(0.5f);
                int menuDisplayMode = CommonUtils.getMenuDisplayMode();
                holder.btnDisplayMode.setText(getDisplayName(menuDisplayMode));

            } else {
                holder.cbDisplayDesc.setEnabled(true);
                holder.cbDisplayDesc.setAlpha(1f);

                holder.btnDisplayMode.setEnabled(true);
                holder.btnDisplayMode.setAlpha(1f);
                int menuDisplayMode = holder.categoryData.getMenuDisplayMode(CommonUtils.getMenuDisplayMode());
                holder.btnDisplayMode.setText(getDisplayName(menuDisplayMode));
            }
        }

        /**
         * 更新菜单显示模式
         */
        private void updateDisplayMode(ViewHolder holder, int modeId) {
            // Re-selecting the current mode changes neither the category nor the label.
            if (holder.categoryData.getMenuDisplayMode() == modeId) {
                return;
            }
            holder.categoryData.setMenuDisplayMode(modeId);
            holder.btnDisplayMode.setText(getDisplayName(modeId));
        }

        /**
         * 根据显示模式，返回显示名称
         */
        private String getDisplayName(int modeId) {
            String name;

            // Any id other than 1 to 5, including 0 and the global marker, gets the default label.
            switch (modeId) {
                case 1:
                    name = getString(R.string.menu_display_mode_list);
                    break;
                case 2:
                    name = getString(R.string.menu_display_mode_denser);
                    break;
                case 3:
                    name = getString(R.string.menu_display_mode_denser_1);
                    break;
                case 5:
                    name = getString(R.string.menu_display_mode_denser_2);
                    break;
                case 4:
                    name = getString(R.string.menu_display_mode_concise);
                    break;
                default:
                    name = getString(R.string.menu_display_mode_default);
                    break;

            }
            return name;
        }
    }
}
