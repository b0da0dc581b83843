/*
 * Lists every category from DishInfoManager so that each one can follow the global item display
 * mode or use its own mode. Row edits are written straight into the shared JDDD_Category objects,
 * and m_IsSaved is cleared to record the change. save(), reached from the back press or onStop,
 * turns each category into a CategoryDisplaySettingObj keyed by id. It writes that map through
 * FileUtils and then reloads DishInfoManager so the new modes take effect.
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

public class SettingDisplayCustomItemActivity extends JDDDActivity implements View.OnClickListener {
    /**
     * Maps each category id to its position in m_CategoryList and is filled once in initData.
     */
    private final SparseIntArray CategoryIdxMap = new SparseIntArray();
    private ListView m_ListView;
    CategorySettingsAdapter m_CategorySettingsAdapter;
    private List<JDDD_Category> m_CategoryList;
    private LinearLayout m_Layout;
    private String m_Dir;
    /**
     * This is a dirty flag. It starts true so that leaving without edits writes nothing, and it is
     * cleared by every checkbox or mode change.
     */
    private boolean m_IsSaved = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_custom_display_mode_detail);
        // initView must run before initData, because initData uses m_ListView and m_Layout.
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
        m_Layout =findViewById(R.id.layout_category_settings);
        m_ListView = findViewById(R.id.lv_category_settings);
        OverScrollDecoratorHelper.setUpOverScroll(m_ListView);
        findViewById(R.id.btn_back).setOnClickListener(this);
        //返回顶部
        ((TextView)findViewById(R.id.tv_category_settings_title)).setOnClickListener(view -> m_ListView.smoothScrollToPosition(0));

        UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
        UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 5);
        UIUtils.fitsWindowSize(findViewById(R.id.lv_category_settings), 8);
    }

    private void initData() {
        // The rows edit these same category objects, so save() sees the changes without copying
        // them back.
        m_CategoryList = DishInfoManager.getInstance().getCategoryList();
        for (int i=0; i<m_CategoryList.size();i++){
            JDDD_Category category  = m_CategoryList.get(i);
            CategoryIdxMap.put(category.getId(),i) ;
        }
        m_Dir = EasyOrder.getInstance().getItemRscDir();
        m_ListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        m_ListView.setAdapter(m_CategorySettingsAdapter = new CategorySettingsAdapter());

        changeSkin();
    }

    /**
     * Loads the background image into m_Layout, falling back to R.drawable.bg. The layout listener
     * removes itself on the first pass and does nothing else, and the API-level check picks the
     * removal method that exists on that platform.
     */
    private void changeSkin() {
        UIUtils.loadSkinImage(m_Layout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        ViewTreeObserver vto = m_Layout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    m_Layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_Layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Saving here keeps the edits when the activity is left without pressing back. After a back
     * press, m_IsSaved is already true, so this call writes nothing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        save();
    }
    @Override
    public void onClick(View view) {
        // allowClick throttles repeated taps so that a double tap does not run the back handling
        // twice.
        if (!UIUtils.allowClick()) {
            return;
        }
        if(view.getId()==R.id.btn_back){
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Without an SD card the back press is swallowed after a toast: nothing is saved and the
        // activity stays open.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this,R.string.no_sdcard);
            return;
        }

        save();

        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left,R.anim.anim_exit_2_right);
    }
    /**
     * If the category list is empty, the method returns before writing, so m_IsSaved stays false.
     * The reload after the write makes DishInfoManager pick up the new per-category settings.
     */
    private void save (){
        if (!m_IsSaved){
            HashMap<Integer, CategoryDisplaySettingObj> categorySettingsList = new HashMap<>();
            for(JDDD_Category category: m_CategoryList){
                CategoryDisplaySettingObj settings = new CategoryDisplaySettingObj(category);
                categorySettingsList.put(category.getId(),settings);
            }
            if (categorySettingsList.size()==0){
                return;
            }
            FileUtils.saveCategoryDisplaySettingObjMap(categorySettingsList);

            m_IsSaved = true;
            DishInfoManager.getInstance().reload();
        }
    }
    /**
     * The adapter reads m_CategoryList directly. getItem and getItemId return placeholders because
     * nothing shown here uses them.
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

            // Uses the view-holder pattern: the row is inflated once, and recycled rows reuse the
            // child views cached in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingDisplayCustomItemActivity.this).inflate(R.layout.activity_set_custom_display_mode_detail_item, parent, false);

                holder = new ViewHolder();
                holder.ivCategory = convertView.findViewById(R.id.iv_item);
                holder.tvCategory = convertView.findViewById(R.id.tv_item_name);

                holder.cbCustomized = convertView.findViewById(R.id.cb_customized_display_mode);
                holder.btnDisplayMode =  convertView.findViewById(R.id.btn_display_mode);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final JDDD_Category category = m_CategoryList.get(position);
            if(category==null) return convertView;

            // If a recycled row already shows this same category, the method returns early and
            // keeps the existing bindings and listeners. This avoids reloading the thumbnail on
            // every scroll.
            if(holder.categoryData!=null &&  holder.categoryData.getId()==category.getId()){
                return convertView;
            }

            holder.categoryData = category;
            FileUtils.loadThumbnailImage(holder.ivCategory,m_Dir+holder.categoryData.getImageName());
            holder.tvCategory.setText(holder.categoryData.getName());

            // A category counts as customised whenever its mode differs from the
            // DISPLAY_MODE_GLOBAL_SETTINGS marker.
            boolean isCustomized = holder.categoryData.getItemDisplayMode() != ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS;
            holder.cbCustomized.setChecked(isCustomized);
            updateView(holder, isCustomized);

            // A final copy is needed for lambda capture. The listeners are replaced on every
            // rebind, so they always act on the category now held by the holder.
            ViewHolder finalHolder = holder;
            //自定义切换
            finalHolder.cbCustomized.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // setChecked on the recycled checkbox fires this listener as well; the isPressed
                // check keeps rebinding from changing a category.
                if (buttonView.isPressed()){
                    if (isChecked) {
                        // Checking the box seeds the category with the current global mode, so the
                        // visible choice does not change until the user picks another mode.
                        // Unchecking restores the global marker.
                        finalHolder.categoryData.setItemDisplayMode(CommonUtils.getItemDisplayMode());
                    } else {
                        finalHolder.categoryData.setItemDisplayMode(ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS);
                    }
                    m_IsSaved = false;
                    updateView(finalHolder,isChecked);
                }

            });

            // 设置展示方式
            holder.btnDisplayMode.setOnClickListener(v -> {
                // The category's current mode, read with the global mode passed in, is preselected
                // in the dialog.
                int oldDisplayMode = finalHolder.categoryData.getItemDisplayMode(CommonUtils.getItemDisplayMode());
                ArrayList<SingleSelectDialog.ListRowData> listData = new ArrayList<>();
                // These ids must match getDisplayName: 0 is default, 2 is left-right and 1 is
                // up-down.
                listData.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.item_display_default), 0));
                listData.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.item_display_left_right), 2));
                listData.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.item_display_up_down), 1));
                SingleSelectDialog dialog = new SingleSelectDialog(SettingDisplayCustomItemActivity.this, oldDisplayMode, listData);
                // m_IsSaved is cleared even when the same mode is picked again, in which case
                // updateDisplayMode returns without a change.
                dialog.setCompleteListener(v1 -> {
                    updateDisplayMode(finalHolder, dialog.getSelectedRowData().m_Id);
                    m_IsSaved = false;
                });
                dialog.show();

            });

            return convertView;
        }

        /**
         * A non-customised row is disabled, drawn at half opacity, and shows the global mode's
         * name. A customised row is enabled and shows the category's own mode.
         */
        private void updateView(ViewHolder holder, boolean isCustomized){
            if (!isCustomized){
                holder.btnDisplayMode.setEnabled(false);
                holder.btnDisplayMode.setAlpha(0.5f);
                holder.btnDisplayMode.setText(getDisplayName(CommonUtils.getItemDisplayMode()));
            } else {
                holder.btnDisplayMode.setEnabled(true);
                holder.btnDisplayMode.setAlpha(1.0f);
                holder.btnDisplayMode.setText(getDisplayName(holder.categoryData.getItemDisplayMode()));
            }

        };
        /**
         * The early return skips rewriting the mode and the button text when the choice is
         * unchanged.
         */
        private void updateDisplayMode(ViewHolder holder, int displayMode){
            if (holder.categoryData.getItemDisplayMode() == displayMode){
                return;
            }
            holder.categoryData.setItemDisplayMode(displayMode);
            holder.btnDisplayMode.setText(getDisplayName(displayMode));
        };

        /**
         * For example, mode 2 shows the left-right text. Any value other than 1 or 2, including 0
         * and the global marker, shows the default text.
         */
        private String getDisplayName(int displayMode){
            switch (displayMode){
                case 1:
                    return getString(R.string.item_display_up_down);
                case 2:
                    return getString(R.string.item_display_left_right);

                default:
                    return getString(R.string.item_display_default);
            }
        };
        /**
         * categoryData records which category the row is bound to; getView compares it to decide
         * whether rebinding is needed.
         */
        private class ViewHolder {
            JDDD_Category categoryData;
            private ImageView ivCategory;
            private TextView tvCategory;
            private CheckBox cbCustomized;
            private Button btnDisplayMode;
        }
    }
}
