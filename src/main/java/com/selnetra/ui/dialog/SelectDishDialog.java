/*
 * Lets the user pick a dish, grouped by category, in a two-pane list dialog. Construction first
 * loads the categories from DishInfoManager and the dishes of the first category, then builds the
 * views, so the adapters find their data ready. Tapping a category reloads the dish pane and
 * refreshes both panes. Tapping a dish opens a confirmation, and only confirming stores its id and
 * dismisses. Callers read the result through getSelectedDishId and can react to closing through
 * the dismiss listener.
 */
package com.selnetra.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.manager.DishInfoManager;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.List;

public class SelectDishDialog extends CustomDialogBase {

    private View m_MainView;
    /**
     * Id of the confirmed dish. It stays 0 until the user confirms a dish in
     * showConfirmCopyDialog.
     */
    private int m_SelectedDishId;

    private List<JDDD_Category> m_CategoryList;
    private CategoryListAdapter m_CategoryAdapter;
    /**
     * Position in m_CategoryList of the highlighted category, or -1 when there are no categories.
     */
    int m_CurrentCategoryIdx;

    private List<JDDD_Dish> m_ItemList;
    private ItemListAdapter m_ItemAdapter;
    /**
     * Id passed to the constructor. reloadCategory drops the dish with this id from each list it
     * loads, so that dish is never offered.
     */
    int m_ItemId;

    private DialogInterface.OnDismissListener m_Listener;

    public SelectDishDialog(Context context, int itemId) {
        super(context);
        m_ItemId = itemId;
        // initData must run before createDialog, because initView builds adapters that read
        // m_CategoryList and m_ItemList.
        initData();
        createDialog();
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        m_Listener = listener;
    }

    private void initData() {
        m_CategoryList = DishInfoManager.getInstance().getCategoryList();
        m_SelectedDishId = 0;

        // With no categories, the index stays -1 and m_ItemList stays null, which the item adapter
        // reports as zero rows.
        m_CurrentCategoryIdx = -1;
        if(!m_CategoryList.isEmpty()) {
            m_CurrentCategoryIdx = 0;
            reloadCategory(m_CategoryList.get(0).getId());
        }
    }

    private void reloadCategory(int categoryId) {

        m_ItemList = DishInfoManager.getInstance().getDishList(categoryId, true);

        // Only the first dish with a matching id is removed. The break right after remove is
        // required, since continuing a for-each loop after removing from the list makes the
        // standard collection iterators throw ConcurrentModificationException.
        for (JDDD_Dish dish : m_ItemList) {
            if (dish.getID() == m_ItemId) {
                m_ItemList.remove(dish);
                break;
            }
        }
    }

    @Override
    protected void createDialog() {
        m_Dialog = new DialogWithNoStatusBar(m_Context);
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        m_Dialog.setContentView(m_MainView);
    }

    @Override
    protected void onDismissDialog() {
        if(m_Listener != null) {
            // The wrapped Dialog, not this object, is handed to the listener.
            m_Listener.onDismiss(m_Dialog);
        }
    }

    private void initView() {
        if (m_MainView == null) {
            m_MainView = LayoutInflater.from(m_Context).inflate(R.layout.dialog_select_dish, null);
        }

        TextView tvTitle = (TextView) m_MainView.findViewById(R.id.tv_title);
        tvTitle.setText(m_Context.getResources().getString(R.string.prompt_copy_taste_group_title));

        Button btnBack = (Button) m_MainView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> dismiss());

        ListView lvCategory = (ListView) m_MainView.findViewById(R.id.lv_category);
        OverScrollDecoratorHelper.setUpOverScroll(lvCategory);
        m_CategoryAdapter = new CategoryListAdapter();
        lvCategory.setAdapter(m_CategoryAdapter);

        ListView lvItem = (ListView) m_MainView.findViewById(R.id.lv_item);
        OverScrollDecoratorHelper.setUpOverScroll(lvItem);
        m_ItemAdapter = new ItemListAdapter();
        lvItem.setAdapter(m_ItemAdapter);
    }

    public class CategoryListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if(m_CategoryList == null) {
                return 0;
            }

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;

            if (convertView == null) {
                holder = new ViewHolder();

                // Both adapters inflate this same row layout and use its single button, whatever
                // pane they fill.
                view = LayoutInflater.from(m_Context).inflate(R.layout.popup_lv_item_pull_down_menu, parent, false);
                holder.btnCategory = (Button) view.findViewById(R.id.btn_category_title);
                holder.btnCategory.setTextSize(16.0f);
                view.setTag(holder);

            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            final JDDD_Category category = m_CategoryList.get(position);
            String categoryName = category.getName();
            holder.btnCategory.setText(categoryName);
            // The listener is set on every bind, because a recycled row still carries the handler
            // of its previous position. Example: tapping position 1 whose category id is 9 sets
            // m_CurrentCategoryIdx to 1 and loads the dishes of category 9.
            holder.btnCategory.setOnClickListener(v -> {
                m_CurrentCategoryIdx = position;

                reloadCategory(category.getId());

                // Both adapters are notified: the item pane shows the new dishes and the category
                // pane moves its highlight.
                m_ItemAdapter.notifyDataSetChanged();
                m_CategoryAdapter.notifyDataSetChanged();
            });
            // The background is set in both branches because a recycled row may still show the
            // highlight of the row it held before.
            if(position == m_CurrentCategoryIdx) {
                holder.btnCategory.setBackgroundResource(R.color.bg_color_secondary);
            } else {
                holder.btnCategory.setBackgroundResource(R.color.transparent);
            }
            return view;
        }

        class ViewHolder {
            Button btnCategory;
        }
    }

    public class ItemListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if(m_ItemList == null) {
                return 0;
            }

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;

            if (convertView == null) {
                holder = new ViewHolder();

                view = LayoutInflater.from(m_Context).inflate(R.layout.popup_lv_item_pull_down_menu, parent, false);
                holder.btnItem = (Button) view.findViewById(R.id.btn_category_title);
                holder.btnItem.setTextSize(16.0f);
                // Every dish row uses the same background, so it is set only once, when the row is
                // first inflated.
                holder.btnItem.setBackgroundResource(R.color.bg_color_secondary);
                view.setTag(holder);

            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            final JDDD_Dish dish = m_ItemList.get(position);
            String dishName = dish.getName();
            holder.btnItem.setText(dishName);
            holder.btnItem.setOnClickListener(v -> {
                // A dish tap only opens a confirmation; the dish is recorded only if the user
                // confirms.
                showConfirmCopyDialog(dish.getID(), dish.getName());
            });
            return view;
        }

        class ViewHolder {
            Button btnItem;
        }
    }

    public int getSelectedDishId() {
        return m_SelectedDishId;
    }

    private void showConfirmCopyDialog(int id, String name){

        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(m_Context);
        builder.setTitle(m_Context.getResources().getString(R.string.prompt_copy_taste_group_title));
        // The dish name is substituted into the resource format string, which must hold a matching
        // placeholder.
        builder.setMessage(String.format(m_Context.getResources().getString(R.string.prompt_copy_taste_group), name));
        builder.setPositiveButton(m_Context.getResources().getString(R.string.confirm), (dialogInterface, i) -> {
            m_SelectedDishId = id;
            // Storing the id before dismiss means any code run during the dismissal already sees
            // the new value.
            dismiss();
        });
        // A null negative listener just closes the confirmation and leaves the dish dialog open
        // for another choice.
        builder.setNegativeButton(m_Context.getResources().getString(R.string.cancel), null);
        UIUtils.decorateAlertDialog(builder.show(), true);
    }

    private static class DialogWithNoStatusBar extends Dialog {

        DialogWithNoStatusBar(Context context) {
            super(context, R.style.NoBorderDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
    }
}
