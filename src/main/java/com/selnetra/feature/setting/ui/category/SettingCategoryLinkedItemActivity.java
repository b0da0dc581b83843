/*
 * Edits the ordered list of dish ids linked to one category, whose id comes from the "categoryId"
 * extra. Three lists share the activity's state: the other categories (the edited one is removed
 * from the list), the dishes of the highlighted category, and the linked dishes with delete, up
 * and down buttons. m_LinkedItemList is the working list, and m_IsItemLinkedList holds one flag
 * per shown dish telling whether that dish is linked. Every edit sets m_IsModified. On back, a
 * modified list is written into the category held by DishInfoManager and into the stored settings
 * map, and the screen finishes with CODE_SETTING_LINKED_ITEM.
 */
package com.selnetra.feature.setting.ui.category;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.selnetra.JDDD.R;
import com.selnetra.bean.CategorySettingObj;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CollectionUtils;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.ui.base.JDDDActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingCategoryLinkedItemActivity extends JDDDActivity implements View.OnClickListener {
    /**
     * The category being edited, found by id in initData; it stays null if no category has that
     * id.
     */
    private JDDD_Category m_ModifyingCategory;
    /**
     * Working list of linked dish ids, built from the category's linked set; it is written back
     * only on back press, and only when m_IsModified is set.
     */
    private ArrayList<Integer> m_LinkedItemList;
    /**
     * Set by every add, delete or move click, and read once in onBackPressed.
     */
    private boolean m_IsModified = false;

    private int m_CategoryId;
    /**
     * Position in m_CategoryList of the highlighted category; -1 when no other category exists.
     */
    int m_CurrentCategoryIdx;
    private List<JDDD_Category> m_CategoryList;
    private List<JDDD_Dish> m_ItemList;
    /**
     * Parallel to m_ItemList: entry i is true when dish i is in m_LinkedItemList; rebuilt by
     * reloadCategory.
     */
    private List<Boolean> m_IsItemLinkedList;
    private CategoryListAdapter m_CategoryAdapter;
    private ItemListAdapter m_ItemAdapter;
    private LinkedItemListAdapter m_LinkedItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_category_linked_item);

        // The lists are filled before initView creates and attaches the adapters that read them.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initData() {
        // A missing extra gives -1, and initData returns with the lists still null; the adapters'
        // null checks then report zero rows.
        m_CategoryId = getIntent().getIntExtra("categoryId", -1);
        if (m_CategoryId == -1) return;

        m_CategoryList = DishInfoManager.getInstance().getCategoryList();
        for (JDDD_Category category : m_CategoryList) {
            if (category.getId() == m_CategoryId) {
                m_ModifyingCategory = category;
                m_LinkedItemList = CollectionUtils.linkedSetToArray(category.getLinkedDishList());

                // Removes the edited category so its own dishes are not offered as links; the
                // break right after the removal stops the for-each loop, which would otherwise
                // fail with ConcurrentModificationException on the next step.
                m_CategoryList.remove(category);
                break;
            }
        }

        m_CurrentCategoryIdx = -1;
        // The first remaining category is highlighted and its dishes loaded.
        if (!m_CategoryList.isEmpty()) {
            m_CurrentCategoryIdx = 0;
            reloadCategory(m_CategoryList.get(m_CurrentCategoryIdx).getId());
        }
    }

    /**
     * Each dish is checked against every linked id, so the work grows as dishes times linked ids.
     */
    private void reloadCategory(int categoryId) {
        m_ItemList = DishInfoManager.getInstance().getDishList(categoryId, true);
        m_IsItemLinkedList = new ArrayList<>(m_ItemList.size());

        for (JDDD_Dish item : m_ItemList) {
            boolean linked = false;
            for (int id : m_LinkedItemList) {
                if (item.getID() == id) {
                    linked = true;
                    break;
                }
            }
            m_IsItemLinkedList.add(linked);
        }
    }

    private void initView() {
        ListView listViewCategories = findViewById(R.id.lv_category);
        OverScrollDecoratorHelper.setUpOverScroll(listViewCategories);
        listViewCategories.setAdapter(m_CategoryAdapter = new CategoryListAdapter());

        ListView listViewItems = findViewById(R.id.lv_item);
        OverScrollDecoratorHelper.setUpOverScroll(listViewItems);
        listViewItems.setAdapter(m_ItemAdapter = new ItemListAdapter());

        ListView listViewLinkedItems = findViewById(R.id.lv_linked_item);
        OverScrollDecoratorHelper.setUpOverScroll(listViewLinkedItems);
        listViewLinkedItems.setAdapter(m_LinkedItemAdapter = new LinkedItemListAdapter());

        findViewById(R.id.btn_back).setOnClickListener(this);

        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_category), 9);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_top_bar_right), 4);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_linked_item), 12);
        }
        super.didInitializeView();
    }

    @Override
    public void onClick(View v) {
        if (!UIUtils.allowClick()) {
            return;
        }

        if (v.getId() == R.id.btn_back)
            onBackPressed();
    }

    /**
     * Swaps two positions in the linked order; for example, [5, 8, 9] with (1, 0) becomes [8, 5,
     * 9]. Only the linked list is redrawn, because the link flags do not change.
     */
    private void swapLinkedItem(int idx1, int idx2) {
        int item1, item2;
        item1 = m_LinkedItemList.get(idx1);
        item2 = m_LinkedItemList.get(idx2);

        m_LinkedItemList.set(idx1, item2);
        m_LinkedItemList.set(idx2, item1);

        m_LinkedItemAdapter.notifyDataSetChanged();
    }

    /**
     * The flag is cleared only when the dish belongs to the category shown now; a linked dish from
     * another category is simply removed from the list.
     */
    private void deleteLinkedItem(int idx) {
        int itemId = m_LinkedItemList.get(idx);

        int vectorIdx = -1, count = 0;
        for (JDDD_Dish item : m_ItemList) {
            if (item.getID() == itemId) {
                vectorIdx = count;
                break;
            }
            count++;
        }

        if (vectorIdx != -1)
            m_IsItemLinkedList.set(vectorIdx, false);

        // remove(int) on this ArrayList<Integer> removes by position, not by the id value.
        m_LinkedItemList.remove(idx);

        m_ItemAdapter.notifyDataSetChanged();
        m_LinkedItemAdapter.notifyDataSetChanged();
    }

    /**
     * An id already in the list is ignored, so each dish appears at most once; a new id is added
     * at the end.
     */
    private void addLinkedItem(int itemId) {
        for (int id : m_LinkedItemList) {
            if (id == itemId) return;
        }

        m_LinkedItemList.add(itemId);

        m_LinkedItemAdapter.notifyDataSetChanged();
        m_ItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        if (m_IsModified) {
            // The new links are set on the category fetched again from DishInfoManager by id.
            JDDD_Category category = DishInfoManager.getInstance().getCategory(m_ModifyingCategory.getId());
            category.setLinkedDishList(CollectionUtils.arrayToLinkedSet(m_LinkedItemList));
            CategorySettingObj obj = new CategorySettingObj(category);

            // Other categories' entries in the stored map are kept; only this category's entry is
            // replaced, and a missing map starts empty.
            Map<Integer, CategorySettingObj> categorySettingsMap = FileUtils.loadCategorySettingObjMap();
            if (categorySettingsMap == null) categorySettingsMap = new HashMap<>();
            categorySettingsMap.put(m_CategoryId, obj);

            FileUtils.saveCategorySettingObjMap(categorySettingsMap);
        }

        // The result code is sent whether or not anything changed.
        setResult(ConstantsValue.CODE_SETTING_LINKED_ITEM);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    public class ItemListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (m_ItemList == null) return 0;
            return m_ItemList.size();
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
        public View getView(int position, View itemView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (itemView == null) {
                viewHolder = new ViewHolder();
                itemView = LayoutInflater.from(SettingCategoryLinkedItemActivity.this).inflate(R.layout.popup_lv_item_pull_down_menu, parent, false);
                viewHolder.btnItem = itemView.findViewById(R.id.btn_category_title);
                viewHolder.btnItem.setBackgroundResource(R.color.bg_color_secondary);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) itemView.getTag();
            }

            JDDD_Dish item = m_ItemList.get(position);
            String itemName = item.getName();
            viewHolder.btnItem.setText(itemName);

            // A click on a dish that is already linked still sets its flag and m_IsModified,
            // though the list itself stays unchanged.
            viewHolder.btnItem.setOnClickListener((v) -> {
                addLinkedItem(item.getID());
                m_IsItemLinkedList.set(position, true);
                m_IsModified = true;
            });

            Drawable drawableMenu = null;
            // The arrow marks dishes not yet linked; passing null clears the arrow from a reused
            // row that showed it before.
            if (!m_IsItemLinkedList.get(position)) {
                drawableMenu = AppCompatResources.getDrawable(SettingCategoryLinkedItemActivity.this, R.drawable.arrow_menu);
            }
            viewHolder.btnItem.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableMenu, null);

            return itemView;
        }

        class ViewHolder {
            Button btnItem;
        }
    }

    public class CategoryListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (m_CategoryList == null) return 0;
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
        public View getView(int position, View itemView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (itemView == null) {
                viewHolder = new ViewHolder();
                itemView = LayoutInflater.from(SettingCategoryLinkedItemActivity.this).inflate(R.layout.popup_lv_item_pull_down_menu, parent, false);
                viewHolder.btnCategory = itemView.findViewById(R.id.btn_category_title);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) itemView.getTag();
            }

            JDDD_Category category = m_CategoryList.get(position);
            String name = category.getName();
            viewHolder.btnCategory.setText(name);

            // Selecting a category reloads its dishes and redraws both lists, so the highlight
            // moves to the clicked row.
            viewHolder.btnCategory.setOnClickListener((v) -> {
                m_CurrentCategoryIdx = position;
                reloadCategory(category.getId());
                m_ItemAdapter.notifyDataSetChanged();
                m_CategoryAdapter.notifyDataSetChanged();
            });
            // Both branches set the background, because reused rows keep the colour of their
            // earlier position.
            if (position == m_CurrentCategoryIdx) {
                viewHolder.btnCategory.setBackgroundResource(R.color.bg_color_secondary);
            } else {
                viewHolder.btnCategory.setBackgroundResource(R.color.transparent);
            }

            return itemView;
        }

        class ViewHolder {
            Button btnCategory;
        }
    }

    public class LinkedItemListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (m_LinkedItemList == null) return 0;
            return m_LinkedItemList.size();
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
        public View getView(int position, View itemView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (itemView == null) {
                viewHolder = new ViewHolder();
                itemView = LayoutInflater.from(SettingCategoryLinkedItemActivity.this).inflate(R.layout.lv_item_linked_item, parent, false);
                viewHolder.tvName = itemView.findViewById(R.id.tv_item_name);
                viewHolder.btnDelete = itemView.findViewById(R.id.btn_delete);
                viewHolder.btnUp = itemView.findViewById(R.id.btn_up);
                viewHolder.btnDown = itemView.findViewById(R.id.btn_down);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) itemView.getTag();
            }

            int itemId = m_LinkedItemList.get(position);
            String itemName = DishInfoManager.getInstance().getDish(itemId).getName();
            viewHolder.tvName.setText(itemName);

            // Each listener captures this binding's position; every notifyDataSetChanged rebinds
            // the rows, so positions stay current after deletes and swaps.
            viewHolder.btnDelete.setOnClickListener((v) -> {
                deleteLinkedItem(position);
                m_IsModified = true;
            });
            viewHolder.btnUp.setOnClickListener((v) -> {
                swapLinkedItem(position, position - 1);
                m_IsModified = true;
            });
            viewHolder.btnDown.setOnClickListener((v) -> {
                swapLinkedItem(position, position + 1);
                m_IsModified = true;
            });

            // The first row cannot move up and the last row cannot move down, which keeps the swap
            // indices inside the list.
            UIUtils.setButtonEnabled(viewHolder.btnUp, position != 0);
            UIUtils.setButtonEnabled(viewHolder.btnDown, position < m_LinkedItemList.size() - 1);

            return itemView;
        }

        class ViewHolder {
            TextView tvName;
            Button btnDelete;
            Button btnUp;
            Button btnDown;
        }
    }
}
