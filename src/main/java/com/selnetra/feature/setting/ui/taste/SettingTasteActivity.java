/*
 * Screen for choosing which tastes each dish may be ordered with. The dish list can be filtered by
 * category from a slide-in popup. Picking a dish recomputes m_TasteSelectability, a per-taste
 * on/off list kept index-for-index with m_TasteList, and the taste list and header button are
 * redrawn from it. Changes are written through DBManager one checkbox at a time, per dish in bulk,
 * or for every dish in the current filter. Bulk writes run on a worker thread behind the loading
 * dialog and refresh the views on the UI thread afterwards.
 */
package com.selnetra.feature.setting.ui.taste;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.SafeListUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Taste;
import com.selnetra.manager.DebugManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.ui.base.JDDDActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingTasteActivity extends JDDDActivity {
    private Dialog m_DialogLoading;
    private Button m_BtnDishType;
    private ViewGroup m_BackgroundLayout;
    private ListView m_ListViewCategory;
    private DishInfoManager m_DishInfoManager;
    private List<JDDD_Category> m_CategoryList;
    /**
     * Position in the category popup: 0 means all dishes, and n means m_CategoryList entry n-1.
     */
    private int m_SelectedType = 0;
    private List<JDDD_Dish> m_DishList;
    private List<JDDD_Taste> m_TasteList;
    /**
     * Parallel to m_TasteList: entry i says whether taste i is enabled for the selected dish. It
     * is left empty when no dish is selected.
     */
    private List<Boolean> m_TasteSelectability;
    private DishListAdapter m_DishListAdapter;
    private DishTasteAdapter m_DishTasteAdapter;
    private Button m_ButtonTaste;
    /**
     * Set by updateTasteButton. It decides whether the single-dish taste button turns every taste
     * off or on.
     */
    private boolean m_IsAllTasteOpened;
    /**
     * Index into m_DishList. updateDishList resets it to 0 whenever the list is reloaded.
     */
    private int m_SelectedDish = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_taste);
        // Data must load before the views. Because updateDishList already fills
        // m_TasteSelectability, the adapters created in initView have content on their first draw.
        initData();
        initView();
    }

    void initView() {
        m_BackgroundLayout = findViewById(R.id.layout_background);
        findViewById(R.id.btn_open_all_taste).setOnClickListener(v -> onOpenAllButtonPressed());
        findViewById(R.id.btn_close_all_taste).setOnClickListener(v -> onCloseAllButtonPressed());
        (m_ButtonTaste = findViewById(R.id.btn_taste)).setOnClickListener(v -> onTasteButtonPressed());
        findViewById(R.id.btn_taste_group).setOnClickListener(v -> onTasteGroupButtonPressed());
        ListView listView = findViewById(R.id.lv_item_dish);
        OverScrollDecoratorHelper.setUpOverScroll(listView);
        listView.setAdapter(m_DishListAdapter = new DishListAdapter());
        ListView listView2 = findViewById(R.id.lv_item_taste);
        OverScrollDecoratorHelper.setUpOverScroll(listView2);
        listView2.setAdapter(m_DishTasteAdapter = new DishTasteAdapter());
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(v -> onBackPressed());
        (m_BtnDishType = findViewById(R.id.kind_btn)).setOnClickListener(v -> initDishTypeMenu());
        m_DialogLoading = UIUtils.createLoadingDialog(this, true);
        updateSkin();
        // Needed here because the call made during initData returned early while m_ButtonTaste was
        // still null.
        updateTasteButton();
        // The window-size fitting is applied only while the inherited m_IsViewInitialized is
        // false, and didInitializeView is called last.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_item_dish), 9);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_bottom_bar_left), 9);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_top_bar_right), 4);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_content_right), 12);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_bottom_bar_right), 12);
        }
        super.didInitializeView();
    }

    void updateSkin() {
        UIUtils.loadSkinImage(m_BackgroundLayout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
    }

    void initData() {
        m_DishInfoManager = DishInfoManager.getInstance();
        m_CategoryList = m_DishInfoManager.getNonEmptyCategoryList();
        m_TasteList = m_DishInfoManager.getTasteList();
        updateDishList();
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
    public void onBackPressed() {
        // Without an SD card the user stays on this screen and only sees a toast.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(ConstantsValue.CODE_SETTING_TASTE);
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    private void initDishTypeMenu() {
        int popupWidth = UIUtils.dp2px(this, 300.0F);

        View contentView = View.inflate(this, R.layout.popup_right_category_list, null);

        // The popup's own navigation bar copies the top padding of this screen's bar, so its
        // header lines up with the same inset.
        int statusBarInset = findViewById(R.id.navigation_bar).getPaddingTop();
        View subNavigationBar = contentView.findViewById(R.id.navigation_bar);
        subNavigationBar.setPadding(subNavigationBar.getPaddingLeft(), statusBarInset, subNavigationBar.getPaddingRight(), subNavigationBar.getPaddingBottom());

        m_ListViewCategory = contentView.findViewById(R.id.dish_kind_list);
        initDishTypeData();

        // The popup is 300dp wide, full height, and anchored to the end edge beside the category
        // button.
        PopupWindow popupWindow = new PopupWindow(contentView, popupWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimStyleRightIn);
        PopupWindowManager.showAtLocation(popupWindow, m_BtnDishType, Gravity.END, 0, 0);
        UIUtils.hideNavigationBar(popupWindow.getContentView());
        UIUtils.dimBackground(popupWindow);

        Button btn_break = contentView.findViewById(R.id.dish_kind_break);
        btn_break.setOnClickListener(view -> PopupWindowManager.dismiss(popupWindow));
    }

    private void initDishTypeData() {
        // Row 0 is a synthetic "all" entry, so the count is one more than the category list. For
        // example, 4 categories give 5 rows, and row 3 shows m_CategoryList.get(2).
        BaseAdapter randomCategoryAdapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(SettingTasteActivity.this).inflate(R.layout.popup_lv_item_right_category_list, parent, false);
                }
                TextView tv_kind_name = convertView.findViewById(R.id.kind_name);
                ImageView iv_kind_state = convertView.findViewById(R.id.kind_state);

                // set name
                if (position == 0) {
                    tv_kind_name.setText(SettingTasteActivity.this.getResources().getString(R.string.all));
                } else {
                    tv_kind_name.setText(m_CategoryList.get(position - 1).getName());
                }
                // set state
                if (position == m_SelectedType) {
                    iv_kind_state.setVisibility(View.VISIBLE);
                } else {
                    iv_kind_state.setVisibility(View.INVISIBLE);
                }
                return convertView;
            }

            @Override
            public Object getItem(int position) {
                return position == 0 ? null : m_CategoryList.get(position - 1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return m_CategoryList.size() + 1;
            }
        };
        m_ListViewCategory.setAdapter(randomCategoryAdapter);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_right_in_fast);
        LayoutAnimationController controller = new LayoutAnimationController(anim);
        m_ListViewCategory.setLayoutAnimation(controller);

        // A selection reloads the dish list, which also resets the selected dish to 0. All three
        // adapters are then refreshed so the check mark, the dishes and the tastes stay
        // consistent.
        m_ListViewCategory.setOnItemClickListener((parent, view, position, id) -> {
            m_SelectedType = position;
            randomCategoryAdapter.notifyDataSetChanged();
            updateDishList();
            m_DishListAdapter.notifyDataSetChanged();
            m_DishTasteAdapter.notifyDataSetChanged();
        });
    }

    private void updateDishList() {
        if (m_SelectedType == 0) {
            m_DishList = m_DishInfoManager.getDishList(true);
        } else {
            // Shifted by one because position 0 is the "all" row.
            int categoryID = m_CategoryList.get(m_SelectedType - 1).getId();
            m_DishList = m_DishInfoManager.getDishList(categoryID, true);
        }
        // The old index may not exist in the new list, so the first dish is selected instead.
        m_SelectedDish = 0;
        updateTasteSelectability();
    }

    private void updateTasteSelectability() {
        // The same list instance is reused, and the taste adapter reads it directly.
        if (m_TasteSelectability == null) {
            m_TasteSelectability = new ArrayList<>();
        } else {
            m_TasteSelectability.clear();
        }

        JDDD_Dish dish = SafeListUtils.get(m_DishList, m_SelectedDish);
        // With no dish at this index, the list stays empty and the name label is blanked. The
        // taste adapter then reports 0 rows, and the taste button is not refreshed on this path.
        if (dish == null) {
            ((TextView) findViewById(R.id.tv_item_name)).setText("");
            return;
        }

        // update selected dish's taste
        List<Integer> dishTasteSelectable = DBManager.getInstance().getDishSelectabilityList(dish.getID());
        // Each taste is enabled only if its id, parsed as an int, appears in the dish's list from
        // DBManager. Taste ids must therefore be numeric strings, or parseInt throws. For example,
        // tastes with ids 1, 2, 3 and a stored list of [3, 1] give [true, false, true].
        for (JDDD_Taste taste : m_TasteList) {
            boolean selectable = false;
            for (int tasteID : dishTasteSelectable) {
                if (tasteID == Integer.parseInt(taste.getId())) {
                    selectable = true;
                    break;
                }
            }
            m_TasteSelectability.add(selectable);
        }

        // update taste dish name
        String dishName = getResources().getString(R.string.setting_dish_name) + ": " + StrUtils.removeStringExtraSpace(dish.getName());
        ((TextView) findViewById(R.id.tv_item_name)).setText(dishName);
        // Called only on the path where a dish exists. Before initView it is a no-op because
        // m_ButtonTaste is still null.
        updateTasteButton();
    }

    private void updateTasteButton() {
        if (m_ButtonTaste == null) {
            return;
        }
        // An empty selectability list counts as all opened, so the button then offers "close all".
        m_IsAllTasteOpened = true;
        for (Boolean isOn : m_TasteSelectability) {
            if (!isOn) {
                m_IsAllTasteOpened = false;
                break;
            }
        }
        if (m_IsAllTasteOpened) {
            m_ButtonTaste.setText(getResources().getString(R.string.btn_close_all));
            m_ButtonTaste.setTextColor(getResources().getColor(R.color.red_top_text));
        } else {
            m_ButtonTaste.setText(getResources().getString(R.string.btn_open_all));
            m_ButtonTaste.setTextColor(getResources().getColor(R.color.green_top_text));
        }
    }

    private void onOpenAllButtonPressed() {
        // Nothing happens with no dishes, so no confirmation is shown for an empty filter.
        if (m_DishList == null || m_DishList.isEmpty()) {
            return;
        }
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(getResources().getString(R.string.tip_open_all_taste));
        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
            setAllTasteOn(true);
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        UIUtils.decorateAlertDialog(builder.show());
    }

    private void onCloseAllButtonPressed() {
        if (m_DishList == null || m_DishList.isEmpty()) {
            return;
        }
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(getResources().getString(R.string.tip_close_all_taste));
        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
            setAllTasteOn(false);
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        UIUtils.decorateAlertDialog(builder.show());
    }

    private void onTasteButtonPressed() {
        // The button acts only on the selected dish. When all its tastes are on, it turns them all
        // off; otherwise it turns them all on.
        JDDD_Dish dish = SafeListUtils.get(m_DishList, m_SelectedDish);
        if (dish == null) {
            return;
        }
        m_DialogLoading.show();
        // The per-taste writes run off the UI thread. The dialog is dismissed and the
        // selectability rebuilt from DBManager only after all writes are done.
        new Thread(() -> {
            // Reads m_IsAllTasteOpened from the worker thread, using the value from the last
            // updateTasteButton.
            setAllTasteOn(dish.getID(), !m_IsAllTasteOpened);
            runOnUiThread(() -> {
                DialogManager.dismiss(m_DialogLoading);
                updateTasteSelectability();
                m_DishTasteAdapter.notifyDataSetChanged();
            });
        }).start();
    }

    private void onTasteGroupButtonPressed() {
        JDDD_Dish dish = SafeListUtils.get(m_DishList, m_SelectedDish);
        if (dish == null) {
            return;
        }
        // Passes the selected dish's id under the key "dishId" to the taste group screen.
        Intent intent = new Intent(this, SettingTasteGroupActivity.class);
        intent.putExtra("dishId", dish.getID());
        startActivityForResult(intent, ConstantsValue.CODE_SETTING_TASTE, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * Applies to every dish in the current m_DishList, so it covers only the selected category's
     * dishes and not the whole menu. All rows are collected first and then handed to DBManager in
     * one updateDishTasteSelectable call.
     */
    private void setAllTasteOn(boolean isSetOn) {
        m_DialogLoading.show();
        new Thread(() -> {
            DebugManager.getInstance().startLogTime("setAllTasteOn");
            List<DBManager.DishTasteSelectability> items = new ArrayList<>();
            // For example, 3 dishes and 5 tastes produce 15 rows in the batch.
            for (JDDD_Dish dish : m_DishList) {
                setAllTasteOn(items, dish.getID(), isSetOn);
            }
            DBManager.getInstance().updateDishTasteSelectable(items);
            DebugManager.getInstance().endLogTime("setAllTasteOn");

            runOnUiThread(() -> {
                DialogManager.dismiss(m_DialogLoading);
                // Rebuilt on the UI thread so the views reflect the newly written values for the
                // selected dish.
                updateTasteSelectability();
                m_DishTasteAdapter.notifyDataSetChanged();
            });
        }).start();
    }

    /**
     * Only adds rows to the batch list for one dish, with 1 for on and 0 for off. The write
     * happens later in the caller, but the dish's state in DishInfoManager is set right away.
     */
    private void setAllTasteOn(List<DBManager.DishTasteSelectability> items, int dishID, boolean isSetOn) {
        for (JDDD_Taste taste : m_TasteList) {
            items.add(new DBManager.DishTasteSelectability(dishID, Integer.parseInt(taste.getId()), isSetOn ? 1 : 0));
        }
        m_DishInfoManager.setDishTasteSelectable(dishID, isSetOn);
    }

    /**
     * Single-dish variant. It writes one DBManager update per taste instead of batching, then
     * updates DishInfoManager.
     */
    private void setAllTasteOn(int dishID, boolean isSetOn) {
        DBManager dbManager = DBManager.getInstance();
        for (JDDD_Taste taste : m_TasteList) {
            dbManager.updateDishTasteSelectable(dishID, taste.getId(), isSetOn ? 1 : 0);
        }
        m_DishInfoManager.setDishTasteSelectable(dishID, isSetOn);
    }

    private class DishListAdapter extends BaseAdapter {
        /**
         * m_DishName records which dish the row was built for, so getView can tell whether a
         * recycled row still matches.
         */
        private class ViewHolder {
            String m_DishName;
            TextView m_TextView;
        }

        @Override
        public int getCount() {
            // A null or empty list both report 0 rows, so getView is never asked for a position in
            // them.
            return m_DishList == null || m_DishList.isEmpty() ? 0 : m_DishList.size();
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
            String dishName = StrUtils.removeStringExtraSpace(m_DishList.get(position).getName());
            ViewHolder holder;
            boolean holderChanged = false;

            if (convertView == null) {
                holder = null;
                holderChanged = true;
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled row is reused only when it was built for the same dish name;
                // otherwise a fresh row and holder are inflated.
                holderChanged = !holder.m_DishName.equals(dishName);
            }
            if (holderChanged) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SettingTasteActivity.this).inflate(R.layout.popup_lv_item_pull_down_menu, parent, false);
                holder.m_TextView = convertView.findViewById(R.id.btn_category_title);
                holder.m_DishName = dishName;
                convertView.setTag(holder);
            }

            holder.m_TextView.setText(dishName);
            // The listener is reattached on every bind so it captures the current position instead
            // of the one from an earlier bind.
            holder.m_TextView.setOnClickListener(v -> {
                m_SelectedDish = position;
                updateTasteSelectability();
                m_DishTasteAdapter.notifyDataSetChanged();
                m_DishListAdapter.notifyDataSetChanged();
            });
            // Colours are reset first because recycled rows may still carry the highlight. Only
            // the selected index is then painted white on blue.
            holder.m_TextView.setTextColor(getResources().getColor(R.color.black));
            holder.m_TextView.setBackgroundColor(getResources().getColor(R.color.white));
            if (m_SelectedDish == position) {
                holder.m_TextView.setTextColor(getResources().getColor(R.color.white));
                holder.m_TextView.setBackgroundColor(getResources().getColor(R.color.blue));
            }
            return convertView;
        }
    }

    private class DishTasteAdapter extends BaseAdapter {
        private class ViewHolder {
            TextView m_TasteNameTextView;
            TextView m_TastePriceTextView;
            CheckBox m_CheckBox;
        }

        @Override
        public int getCount() {
            // Returns 0 when there are no tastes or no dish is selected, which keeps getView from
            // reading m_TasteSelectability out of range.
            return m_TasteList == null || m_TasteList.isEmpty() || m_TasteSelectability == null || m_TasteSelectability.isEmpty() ? 0 : m_TasteList.size();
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

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SettingTasteActivity.this).inflate(R.layout.activity_setting_taste_item, parent, false);
                holder.m_TasteNameTextView = convertView.findViewById(R.id.tv_taste_name);
                holder.m_TastePriceTextView = convertView.findViewById(R.id.tv_taste_price);
                holder.m_CheckBox = convertView.findViewById(R.id.cb_taste_on);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            JDDD_Taste taste = m_TasteList.get(position);
            String tasteName = taste.getName();
            String tasteCost = StrUtils.normalizePrice(taste.getPrice(), true);

            holder.m_TasteNameTextView.setText(tasteName);
            holder.m_TastePriceTextView.setText(tasteCost);
            // The listener is set before setChecked below. The isPressed check makes it ignore
            // that programmatic call and react only to a user tap.
            holder.m_CheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (!buttonView.isPressed()) {
                    return;
                }
                // If the state already matches, nothing is written.
                if (isChecked == m_TasteSelectability.get(position)) {
                    return;
                }
                JDDD_Dish dish = SafeListUtils.get(m_DishList, m_SelectedDish);
                if (dish == null) {
                    return;
                }
                // Memory and the database are updated together for this one taste, and then the
                // header button is recalculated to reflect whether all tastes are now on.
                m_TasteSelectability.set(position, isChecked);
                DBManager dbManager = DBManager.getInstance();
                String tasteID = taste.getId();
                dbManager.updateDishTasteSelectable(dish.getID(), tasteID, isChecked ? 1 : 0);
                updateTasteButton();
            });
            // Applied after the listener is set, on every bind, so recycled checkboxes show this
            // taste's state and not the previous row's.
            holder.m_CheckBox.setChecked(m_TasteSelectability.get(position));
            return convertView;
        }
    }
}
