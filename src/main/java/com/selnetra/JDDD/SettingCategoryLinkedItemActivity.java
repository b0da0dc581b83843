/*
 * Lets the user choose and order the dishes linked to one category, which arrives as the
 * "categoryId" extra. initData takes that category out of m_CategoryList, keeps its linked dish
 * IDs and loads the dishes of the first remaining category. Three adapters read the activity's
 * fields to draw the remaining categories, the selected category's dishes and the linked list.
 * Clicking a dish appends it to the linked list, and linked rows can be deleted or moved up and
 * down; each edit sets m_IsModified. On back, a modified list is given to the category and written
 * to the stored category settings map before the activity finishes.
 */
package com.selnetra.JDDD;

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

import com.selnetra.bean.CategorySettingObj;
import com.selnetra.bean.JDDD_Category;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sets dish linked to the category
 */
public class SettingCategoryLinkedItemActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Category being edited, read from the "categoryId" extra; -1 when the extra is missing, in
     * which case initData stops early and the lists stay null, which every adapter's getCount
     * treats as empty.
     */
    private int m_CategoryId;

    /**
     * Categories the user can browse for dishes; initData removes the edited category from it, so
     * that category is not listed.
     */
    private List<JDDD_Category> m_CategoryList;
    private CategoryListAdapter m_CategoryAdapter;
    /**
     * Index into m_CategoryList of the category whose dishes are shown and whose row is
     * highlighted; -1 when that list is empty.
     */
    int m_CurrentCategoryIdx;

    private List<JDDD_Dish> m_ItemList;
    private ItemListAdapter m_ItemAdapter;

    /**
     * IDs of the dishes linked to the edited category, in display order; onBackPressed hands this
     * same list object to the category.
     */
    private ArrayList<Integer> m_LinkedItemList;
    private LinkedItemListAdapter m_LinkedItemAdapter;
    /**
     * One flag per entry of m_ItemList at the same index, true when that dish's ID is in
     * m_LinkedItemList; rebuilt by reloadCategory and updated by dish clicks and deletes.
     */
    private List<Boolean> m_IsItemLinkedList;

    private JDDD_Category m_ModifyingCategory;
    /**
     * Set by any add, delete or move; only when it is true does onBackPressed write anything.
     */
    private boolean m_IsModified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_category_linked_item);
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

    /**
     * Initiates data
     */
    private void initData() {
        // get categoryID from intent
        m_CategoryId = getIntent().getIntExtra("categoryId", -1);
        // Returning here leaves every list and m_ModifyingCategory null, so the screen shows
        // nothing and, with no rows to click, onBackPressed skips the save.
        if (m_CategoryId == -1) {
            // unknown category
            return;
        }
        // get all categories
        m_CategoryList = DishInfoManager.getInstance().getCategoryList();
        for (JDDD_Category category : m_CategoryList) {
            if (category.getId() == m_CategoryId) {
                // current category is modifying category
                m_ModifyingCategory = category;
                // get the dish linked to the category
                m_LinkedItemList = category.getLinkedDishList();
                // A category with no links gets an empty list, so adds and the loop in
                // reloadCategory can work on it.
                if (m_LinkedItemList == null) {
                    // instance empty array list
                    m_LinkedItemList = new ArrayList<>();
                }
                // remove modifying category from the category list
                m_CategoryList.remove(category);
                // Leaving the loop right after remove is required: continuing a for-each over a
                // list that was just changed would throw ConcurrentModificationException.
                break;
            }
        }
        // With no other categories the index stays -1 and m_ItemList stays null; otherwise the
        // first category's dishes are shown by default.
        m_CurrentCategoryIdx = -1;
        if (m_CategoryList.size() > 0) {
            // reload the first category
            m_CurrentCategoryIdx = 0;
            reloadCategory(m_CategoryList.get(0).getId());
        }
    }

    /**
     * Reloads specified category.
     *
     * @param categoryId category Id
     */
    private void reloadCategory(int categoryId) {
        // get dish list of the category
        m_ItemList = DishInfoManager.getInstance().getDishList(categoryId, true);
        // The flags are added in the same order as m_ItemList, so index i of both lists refers to
        // the same dish. Example: linked IDs [7, 3] and dishes with IDs [3, 5, 7] give flags
        // [true, false, true].
        m_IsItemLinkedList = new ArrayList<>(m_ItemList.size());
        // check is the dish has been exists in linked list
        for (JDDD_Dish item : m_ItemList) {
            boolean isItemLinked = false;
            for (int linkedItemId : m_LinkedItemList) {
                if (item.getID() == linkedItemId) {
                    isItemLinked = true;
                    break;
                }
            }
            m_IsItemLinkedList.add(isItemLinked);
        }
    }

    /**
     * Initiates views
     */
    private void initView() {
        // category list
        ListView lv_Category = findViewById(R.id.lv_category);
        OverScrollDecoratorHelper.setUpOverScroll(lv_Category);
        m_CategoryAdapter = new CategoryListAdapter();
        lv_Category.setAdapter(m_CategoryAdapter);
        // dish list
        ListView lv_Item = findViewById(R.id.lv_item);
        OverScrollDecoratorHelper.setUpOverScroll(lv_Item);
        m_ItemAdapter = new ItemListAdapter();
        lv_Item.setAdapter(m_ItemAdapter);
        // category linked dish list
        ListView lv_Linked_Item = findViewById(R.id.lv_linked_item);
        OverScrollDecoratorHelper.setUpOverScroll(lv_Linked_Item);
        m_LinkedItemAdapter = new LinkedItemListAdapter();
        lv_Linked_Item.setAdapter(m_LinkedItemAdapter);

        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored whenever UIUtils.allowClick() returns false.
        if (!UIUtils.allowClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        }
    }

    /**
     * Swaps two linked item.
     *
     * @param position      currently position
     * @param newPosition   new position of the given item
     */
    private void swapLinkedItem(int position, int newPosition) {
        // swap two item
        int firstItemId = m_LinkedItemList.get(position);
        // Callers pass neighbouring positions, and the up and down buttons are disabled at the
        // ends, so newPosition stays in range. Example: [4, 9, 2] with swap(1, 0) becomes [9, 4,
        // 2].
        int secondItemId = m_LinkedItemList.get(newPosition);
        m_LinkedItemList.set(position, secondItemId);
        m_LinkedItemList.set(newPosition, firstItemId);
        m_LinkedItemAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes the linked item.
     *
     * @param position index
     */
    private void deleteLinkedItem(int position) {
        int deleteItemId = m_LinkedItemList.get(position);
        int index = -1;
        int tempIndex = 0;
        // The deleted dish is looked for among the dishes shown now; if found, its flag is cleared
        // so the dish list shows it as unlinked again. A dish from another category is not found,
        // index stays -1 and only the linked list changes.
        for (JDDD_Dish item : m_ItemList) {
            if (item.getID() == deleteItemId) {
                index = tempIndex;
                break;
            }
            tempIndex++;
        }
        if (index != -1) {
            m_IsItemLinkedList.set(index, false);
        }
        // position is an int, so ArrayList.remove(int) removes by index rather than searching for
        // an Integer value.
        m_LinkedItemList.remove(position);
        // Both lists are refreshed: the dish list for the cleared flag and the linked list for the
        // removed row.
        m_ItemAdapter.notifyDataSetChanged();
        m_LinkedItemAdapter.notifyDataSetChanged();
    }

    /**
     * Adds the new liked item.
     *
     * @param itemId  new dish ID
     */
    private void addLinkedItem(int itemId) {
        // A dish already linked is ignored, so this method never adds a duplicate ID.
        for (int id : m_LinkedItemList) {
            if (id == itemId) {
                // the specified dish ID has been linked
                return;
            }
        }
        // New links go to the end; the user reorders them with the up and down buttons.
        m_LinkedItemList.add(itemId);
        m_LinkedItemAdapter.notifyDataSetChanged();
        m_ItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Without external storage the activity refuses to close and keeps the edits in memory.
        if (!CommonUtils.hasSDCard()) {
            // no sdcard
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        if (m_IsModified) {
            // store the modified category
            JDDD_Category category = DishInfoManager.getInstance().getCategory(m_ModifyingCategory.getId());
            category.setLinkedDishList(m_LinkedItemList);
            // save to local
            CategorySettingObj categorySettingObj = new CategorySettingObj(category);
            Map<Integer, CategorySettingObj> categorySettingObjMap = FileUtils.loadCategorySettingObjMap();
            // When no stored map is loaded (null), a new one is started.
            if (categorySettingObjMap == null) {
                categorySettingObjMap = new HashMap<>();
            }
            categorySettingObjMap.put(m_CategoryId, categorySettingObj);
            FileUtils.saveCategorySettingObjMap(categorySettingObjMap);
        }
        // back to previous activity
        setResult(47);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * A custom adapter for dish list.
     */
    public class ItemListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // m_ItemList is null until a category has been loaded.
            return m_ItemList == null ? 0 : m_ItemList.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId return null and 0; getView reads the lists by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SettingCategoryLinkedItemActivity.this).inflate(R.layout.popup_lv_item_pull_down_menu, viewGroup, false);
                holder.btnItem = convertView.findViewById(R.id.btn_category_title);
                // The background is set only when a row is first inflated; recycled rows keep it.
                holder.btnItem.setBackgroundResource(R.color.bg_color_secondary);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            final JDDD_Dish item = m_ItemList.get(position);
            String itemName = item.getName();
            holder.btnItem.setText(itemName);
            // Clicking links the dish and sets its flag at this position, also when it was already
            // linked, and marks the screen as modified.
            holder.btnItem.setOnClickListener(v -> {
                addLinkedItem(item.getID());
                m_IsItemLinkedList.set(position, true);
                m_IsModified = true;
            });

            // The arrow is shown only for dishes not yet linked; passing null for linked rows also
            // clears an arrow left on a recycled view.
            Drawable drawable = null;
            if (!m_IsItemLinkedList.get(position)) {
                drawable = AppCompatResources.getDrawable(SettingCategoryLinkedItemActivity.this, R.drawable.arrow_menu);
            }
            holder.btnItem.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            return convertView;
        }

        /**
         * Item list view holder
         */
        class ViewHolder{

            Button btnItem;
        }
    }

    /**
     * A custom adapter for category list.
     */
    public class CategoryListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // m_CategoryList is null when initData returned early.
            return m_CategoryList == null ? 0 : m_CategoryList.size();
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
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SettingCategoryLinkedItemActivity.this).inflate(R.layout.popup_lv_item_pull_down_menu, viewGroup, false);
                holder.btnCategory = convertView.findViewById(R.id.btn_category_title);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            JDDD_Category category = m_CategoryList.get(position);
            String categoryName = category.getName();
            holder.btnCategory.setText(categoryName);
            // Selecting a category rebuilds m_ItemList and its flags, then refreshes the dish list
            // and this list so the highlight moves to the clicked row.
            holder.btnCategory.setOnClickListener(v -> {
                m_CurrentCategoryIdx = position;
                reloadCategory(category.getId());
                m_ItemAdapter.notifyDataSetChanged();
                m_CategoryAdapter.notifyDataSetChanged();
            });
            // Both branches set a background because a recycled row may still carry the highlight.
            if (position == m_CurrentCategoryIdx) {
                holder.btnCategory.setBackgroundResource(R.color.bg_color_secondary);
            }else{
                holder.btnCategory.setBackgroundResource(R.color.transparent);
            }
            return convertView;
        }

        /**
         * Category list view holder
         */
        class ViewHolder{

            Button btnCategory;
        }
    }

    /**
     * A custom adapter for category linked dishes.
     */
    public class LinkedItemListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // m_LinkedItemList is null when initData returned early or found no matching category.
            return m_LinkedItemList == null ? 0 : m_LinkedItemList.size();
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
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SettingCategoryLinkedItemActivity.this).inflate(R.layout.lv_item_linked_item, viewGroup, false);
                holder.tvName = convertView.findViewById(R.id.tv_item_name);
                holder.btnDelete = convertView.findViewById(R.id.btn_delete);
                holder.btnUp = convertView.findViewById(R.id.btn_up);
                holder.btnDown = convertView.findViewById(R.id.btn_down);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            int itemId = m_LinkedItemList.get(position);
            // The name comes from DishInfoManager by ID, so linked dishes of any category can be
            // shown.
            JDDD_Dish item = DishInfoManager.getInstance().getDish(itemId);
            holder.tvName.setText(item.getName());
            // delete
            holder.btnDelete.setOnClickListener(v -> {
                deleteLinkedItem(position);
                m_IsModified = true;
            });
            // move up
            holder.btnUp.setOnClickListener(v -> {
                swapLinkedItem(position, position - 1);
                m_IsModified = true;
            });
            // move down
            holder.btnDown.setOnClickListener(v -> {
                swapLinkedItem(position, position + 1);
                m_IsModified = true;
            });

            // The first row cannot move up and the last cannot move down, which keeps
            // swapLinkedItem's second index in range. Example: with 3 links, row 2 has down
            // disabled because 2 < 2 is false.
            UIUtils.setButtonEnabled(holder.btnUp, position != 0);
            UIUtils.setButtonEnabled(holder.btnDown, position < m_LinkedItemList.size() - 1);

            return convertView;
        }

        /**
         * Linked Item list view holder
         */
        class ViewHolder{

            TextView tvName;
            Button btnDelete;
            Button btnUp;
            Button btnDown;
        }
    }
}
