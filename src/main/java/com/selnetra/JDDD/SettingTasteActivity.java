/*
 * Shows the dishes of a chosen category and lets the user switch each taste (KWObj) on or off for
 * one selected dish, writing every change through DBManager and mirroring bulk changes into
 * DishInfoManager. The activity keeps shared state: the category filter (m_SelectedType), the dish
 * list it produces (m_DishList), the selected dish index, and a per-taste boolean list aligned
 * with m_TasteList. Choosing a category or dish rebuilds that boolean list from the database and
 * refreshes both adapters and the header button. Bulk operations run on a worker thread behind a
 * loading dialog and then post the same refresh back to the UI thread.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnetra.bean.JDDD_Category;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.bean.KWObj;
import com.selnetra.db.DBManager;
import com.selnetra.manager.DebugManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 1，设置口味界面，并对菜品的口味可选状态进行设置。
 */

public class SettingTasteActivity extends JDDDActivity {
    private Button m_BtnDishType;   // 菜品分类按钮
    /**
     * Zero means every dish; a value n greater than zero selects m_CategoryList entry n - 1,
     * because the popup list puts an extra "all" row at position 0.
     */
    private int m_SelectedType = 0; // 当前选中的菜品类型
    /**
     * Reassigned every time the category popup is opened, since initDishTypeMenu inflates a fresh
     * popup layout.
     */
    private ListView m_ListViewCategory;

    private DishListAdapter m_DishListAdapter;
    /**
     * Index into m_DishList; updateDishList resets it to 0 whenever the list is rebuilt, so it
     * never points past a shorter new list.
     */
    private int m_SelectedDish = 0; // 当前选中的菜品
    private DishTasteAdapter m_DishTasteAdapter;

    private Dialog m_DialogLoading;

    private DishInfoManager m_DishInfoManager;
    private List<JDDD_Category> m_CategoryList; // 菜品分类列表
    private List<JDDD_Dish> m_DishList;
    private List<KWObj> m_TasteList;    // 全部口味列表
    /**
     * Parallel to m_TasteList: entry i tells whether taste i is enabled for the selected dish, so
     * both lists must keep the same length and order.
     */
    private List<Boolean> m_TasteSelectability; // 口味可选状态

    private LinearLayout m_BackgroundLayout;
    private TextView m_TextViewTitle;

    private Button m_ButtonOpenAll;
    private Button m_ButtonCloseAll; // 全部关闭
    private Button m_ButtonTaste;
    private Button m_ButtonTasteGroup;

    /**
     * Recomputed by updateTasteButton; onTasteButtonPressed reads it to decide whether the toggle
     * opens or closes all tastes.
     */
    private boolean m_IsAllTasteOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initData, because initData ends in
        // updateTasteSelectability, which looks up tv_item_name.
        setContentView(R.layout.activity_setting_taste);

        initData();
        // Runs after initData so the adapters created here already have m_DishList, m_TasteList
        // and m_TasteSelectability to read.
        initView();
    }

    void initView() {
        m_BackgroundLayout = (LinearLayout) findViewById(R.id.layout_background);
        m_TextViewTitle = (TextView) findViewById(R.id.tv_title);

        m_ButtonOpenAll = (Button) findViewById(R.id.btn_open_all_taste);
        m_ButtonOpenAll.setOnClickListener(v -> onOpenAllButtonPressed());

        m_ButtonCloseAll = (Button) findViewById(R.id.btn_close_all_taste);
        m_ButtonCloseAll.setOnClickListener(v -> onCloseAllButtonPressed());

        m_ButtonTaste = (Button) findViewById(R.id.btn_taste);
        m_ButtonTaste.setOnClickListener(v -> onTasteButtonPressed());

        m_ButtonTasteGroup = (Button) findViewById(R.id.btn_taste_group);
        m_ButtonTasteGroup.setOnClickListener(v -> onTasteGroupButtonPressed());


        ListView itemListView = (ListView) findViewById(R.id.lv_item_dish);
        OverScrollDecoratorHelper.setUpOverScroll(itemListView);
        m_DishListAdapter = new DishListAdapter();
        itemListView.setAdapter(m_DishListAdapter);

        ListView tasteListView = (ListView) findViewById(R.id.lv_item_taste);
        OverScrollDecoratorHelper.setUpOverScroll(tasteListView);
        m_DishTasteAdapter = new DishTasteAdapter();
        tasteListView.setAdapter(m_DishTasteAdapter);

        //返回按钮事件
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> onBackPressed());

        m_BtnDishType = (Button) findViewById(R.id.kind_btn); // 菜品分类按钮
        m_BtnDishType.setOnClickListener(v -> initDishTypeMenu());  // 菜品分类菜单;

        // Created once and reused by both background operations, which show it before starting
        // their thread and dismiss it on the UI thread.
        m_DialogLoading = UIUtils.createLoadingDialog(this, true);

        updateSkin();
        // Called again because the first call, made from initData, returned early while
        // m_ButtonTaste was still null.
        updateTasteButton();
    }

    void updateSkin() {
        UIUtils.loadSkinImage(m_BackgroundLayout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        // The title image is deferred until the background has been laid out once.
        m_BackgroundLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            // The listener removes itself first, so the title image is loaded only
                            // on the first layout pass and not on every later one.
                            m_BackgroundLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            // 过时的方法，API >= 16已经不再使用。
                            m_BackgroundLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        UIUtils.loadSkinImage(m_TextViewTitle, "local_title.png");
                    }
                });
    }

    /**
     * 初始化数据
     */
    void initData() {
        m_DishInfoManager = DishInfoManager.getInstance();
        // Only categories that contain dishes are kept, so each popup row after "all" leads to a
        // dish list.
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
        // Without external storage the screen stays open and only a toast is shown; no result is
        // set.
        if(!CommonUtils.hasSDCard()){
            UIUtils.showToast(SettingTasteActivity.this,R.string.no_sdcard);
            return ;
        }
        setResult(25);
        super.onBackPressed();
        this.overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * 初始化右边栏菜品种类列表
     */
    private void initDishTypeMenu() {
        // 300 dp is converted to pixels for the current screen density before it is used as the
        // popup width.
        int menuWidth = UIUtils.dip2px(SettingTasteActivity.this, 300);
        View view = View.inflate(SettingTasteActivity.this, R.layout.popup_right_category_list, null);
        m_ListViewCategory = (ListView) view.findViewById(R.id.dish_kind_list);
        // Must run before the popup is shown, because it attaches the adapter and item click
        // handler to the list just inflated.
        initDishTypeData();

        final PopupWindow window = new PopupWindow(view, menuWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup takes key and touch focus; together with the background drawable set
        // next, this lets a touch outside the popup close it.
        window.setFocusable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.PopupWindowAnimStyleRightIn);
        PopupWindowManager.showAtLocation(window, m_BtnDishType, Gravity.END, 0, 0);
        UIUtils.dimBackground(window);

        Button btnBreak = view.findViewById(R.id.dish_kind_break);  // 返回按钮ID
        btnBreak.setOnClickListener(v -> PopupWindowManager.dismiss(window));
    }

    /**
     * 初始化右边栏菜品种类数据
     */
    private void initDishTypeData() {

        BaseAdapter typeAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // One extra row for "all"; with three categories the list shows four rows.
                return m_CategoryList.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                // Position 0 is the "all" row and has no category; other positions are shifted by
                // one, so position 2 returns m_CategoryList.get(1).
                return position == 0 ? null : m_CategoryList.get(position - 1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(SettingTasteActivity.this).inflate(R.layout.popup_lv_item_right_category_list, parent, false);
                }
                TextView textViewName = convertView.findViewById(R.id.kind_name);
                ImageView ivKindState = (ImageView) convertView.findViewById(R.id.kind_state);
                if (position == 0) {
                    textViewName.setText(SettingTasteActivity.this.getResources().getString(R.string.all));
                } else {
                    JDDD_Category cat = m_CategoryList.get(position - 1);
                    textViewName.setText(cat.getName());
                }
                // Marks the current filter; m_SelectedType uses the same shifted numbering as the
                // rows, so row 0 is marked when every dish is shown.
                if (position == m_SelectedType) {
                    ivKindState.setVisibility(View.VISIBLE);
                } else
                    ivKindState.setVisibility(View.GONE);
                return convertView;
            }

        };
        m_ListViewCategory.setAdapter(typeAdapter);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_right_in_fast);
        LayoutAnimationController controller = new LayoutAnimationController(anim);
        m_ListViewCategory.setLayoutAnimation(controller);

        // A tap stores the row position directly as the filter, then rebuilds the dish list and
        // refreshes the popup, dish and taste lists.
        m_ListViewCategory.setOnItemClickListener((parent, view, position, id) -> {
            m_SelectedType = position;  // 位置0是全部 ，
            typeAdapter.notifyDataSetChanged();
            // Also resets the selected dish to the first one and reloads its taste states before
            // the adapters are notified.
            updateDishList();
            m_DishListAdapter.notifyDataSetChanged();
            m_DishTasteAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Rebuilds m_DishList from m_SelectedType, then selects the first dish and reloads its taste
     * states; called from initData and from the category popup.
     */
    private void updateDishList() {
        if (m_SelectedType == 0) {
            // 显示全部菜品
            m_DishList = m_DishInfoManager.getDishList(true);
        } else {
	        // Example: m_SelectedType 3 reads m_CategoryList.get(2) and loads only that category's
	        // dishes.
	        JDDD_Category cat = m_CategoryList.get(m_SelectedType - 1);
            int categoryId = cat.getId();
            m_DishList = m_DishInfoManager.getDishList(categoryId, true);
        }
        m_SelectedDish = 0;
        updateTasteSelectability();
    }

    /**
     * 更新口味可选状态，当点击了菜品别表中的某个菜品时被调用
     */
    private void updateTasteSelectability() {
        // The list object is kept and cleared rather than replaced, so code holding a reference to
        // it keeps seeing current states.
        if (m_TasteSelectability == null) {
            m_TasteSelectability = new ArrayList<>();
        } else {
            m_TasteSelectability.clear();
        }

        // Reads the enabled taste ids for the selected dish from the database; all later states
        // come from this query, not from DishInfoManager.
        int dishID = m_DishList.get(m_SelectedDish).getID();
        DBManager sqlManager = DBManager.getInstance();
        List<Integer> dishSelectability = sqlManager.getDishSelectabilityList(dishID);

        for (KWObj tasteObj : m_TasteList) {
            // 检查全部口味列表中的每个口味是否在查询出来的可选口味中，
            // 如果在，则这个口味是可选的，反之不可选
            boolean selectable = false;

            // Linear search: a taste is enabled only when its kw_id, parsed as an integer, appears
            // in the query result; absent ids count as disabled.
            for (Integer selectability : dishSelectability) {
                // Example: query result [2, 5] with tastes whose kw_id values are "1", "2", "5"
                // gives states [false, true, true].
                if (selectability == Integer.parseInt(tasteObj.kw_id)) {
                    selectable = true;
                    break;
                }
            }
            // One entry is added per taste in m_TasteList order, which keeps the list parallel to
            // the taste adapter rows.
            m_TasteSelectability.add(selectable);
        }

        String dishText = SettingTasteActivity.this.getResources().getString(R.string.setting_dish_name);
        String dishName = dishText + ": " + m_DishList.get(m_SelectedDish).getName();
        TextView tvItemName = (TextView) findViewById(R.id.tv_item_name);
        tvItemName.setText(dishName);

        // The header button depends on these states, so it is refreshed each time they are
        // rebuilt.
        updateTasteButton();
    }

    /**
     * Sets m_IsAllTasteOpened and the toggle button's label and colour from the current states of
     * the selected dish.
     */
    private void updateTasteButton() {
        // initData reaches this method before initView has looked up the button, so it returns
        // early then.
        if (m_ButtonTaste == null)
            return;

        m_IsAllTasteOpened = true;

        // Any single disabled taste makes the flag false; an empty state list leaves it true.
        for (boolean selectability : m_TasteSelectability) {
            if (!selectability) {
                m_IsAllTasteOpened = false;
                break;
            }
        }

        String tasteButtonText;
        int tasteButtonTextColor;
        // Example: states [true, true, false] give false, so the button offers "open all" in
        // green; all true offers "close all" in red.
        if (m_IsAllTasteOpened) {
            tasteButtonText = SettingTasteActivity.this.getResources().getString(R.string.btn_close_all);
            tasteButtonTextColor = this.getResources().getColor(R.color.red_top_text);
        } else {
            tasteButtonText = SettingTasteActivity.this.getResources().getString(R.string.btn_open_all);
            tasteButtonTextColor = this.getResources().getColor(R.color.green_top_text);
        }
        m_ButtonTaste.setText(tasteButtonText);
        m_ButtonTaste.setTextColor(tasteButtonTextColor);
    }

    /**
     * Asks for confirmation, then enables every taste for every dish in the current filtered list,
     * not only for the selected dish.
     */
    private void onOpenAllButtonPressed() {
        AlertDialog.Builder dialog = UIUtils.createAlertDialogBuilder(this);
		String message = getResources().getString(R.string.tip_open_all_taste);
        dialog.setMessage(message);
        dialog.setPositiveButton(getResources().getString(R.string.confirm),
                (dialog1, which) -> setAllTasteOn(true));
        dialog.setNegativeButton(this.getResources().getString(R.string.cancel), null);
        UIUtils.decorateAlertDialog(dialog.show());
    }

    /**
     * Same confirmation flow as onOpenAllButtonPressed, but disables every taste for every dish in
     * the current filtered list.
     */
    private void onCloseAllButtonPressed() {
        AlertDialog.Builder dialog = UIUtils.createAlertDialogBuilder(this);
		String message = getResources().getString(R.string.tip_close_all_taste);
        dialog.setMessage(message);
        dialog.setPositiveButton(getResources().getString(R.string.confirm),
                (dialog1, which) -> setAllTasteOn(false));
        dialog.setNegativeButton(this.getResources().getString(R.string.cancel), null);
        UIUtils.decorateAlertDialog(dialog.show());
    }

    /**
     * Toggles all tastes of the selected dish only: if all are on it turns them off, otherwise it
     * turns them all on.
     */
    private void onTasteButtonPressed() {
        m_DialogLoading.show();
        new Thread(() -> {
            // Runs off the UI thread because it issues one database update per taste.
            setAllTasteOn(m_DishList.get(m_SelectedDish).getID(), !m_IsAllTasteOpened);

            // The states are reloaded from the database after the writes, so the checkboxes show
            // what was stored.
            SettingTasteActivity.this.runOnUiThread(() -> {
                DialogManager.dismiss(m_DialogLoading);
                updateTasteSelectability();
                m_DishTasteAdapter.notifyDataSetChanged();
            });
        }).start();
    }

    private void onTasteGroupButtonPressed() {
        Intent intent = new Intent(this, SettingTasteGroupActivity.class);
        // The selected dish's id is passed as the "dishId" extra for the group screen.
        intent.putExtra("dishId", m_DishList.get(m_SelectedDish).getID());
        startActivityForResult(intent, 25);
        this.overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * Bulk version for all dishes in m_DishList: builds every dish and taste row first, then
     * writes them in a single batch call.
     */
    private void setAllTasteOn(boolean selectable) {
        m_DialogLoading.show();
        new Thread(() -> {
            DebugManager.getInstance().startLogTime("setAllTasteOn");
            // 构造批量更新的DishTasteSelectability列表
            ArrayList<DBManager.DishTasteSelectability> list = new ArrayList<>();

            // Example: 10 dishes and 5 tastes produce 50 entries in list before the one database
            // call.
            for (JDDD_Dish dish : m_DishList) {
                setAllTasteOn(list, dish.getID(), selectable);
            }
            // 批量更新数据库中的dish_taste_selectability表
            DBManager.getInstance().updateDishTasteSelectable(list);
            DebugManager.getInstance().endLogTime("setAllTasteOn");

            // UI refresh is posted back to the main thread, since views and adapters may not be
            // touched from the worker thread.
            SettingTasteActivity.this.runOnUiThread(() -> {
                DialogManager.dismiss(m_DialogLoading);
                updateTasteSelectability();
                m_DishTasteAdapter.notifyDataSetChanged();
            });
        }).start();
    }

    /**
     * Adds one row per taste for dishId to list without touching the database, and updates
     * DishInfoManager's state for that dish at once.
     */
    private void setAllTasteOn(List<DBManager.DishTasteSelectability> list, int dishId, boolean selectable) {
        for (KWObj tasteObj : m_TasteList) {
            DBManager.DishTasteSelectability dishTasteSelectability = new DBManager.DishTasteSelectability(dishId,
                    Integer.parseInt(tasteObj.kw_id), selectable ? 1 : 0);

            list.add(dishTasteSelectability);
        }

        m_DishInfoManager.setDishTasteSelectable(dishId, selectable);
    }

    /**
     * Single-dish version that writes each taste to the database immediately, one update per
     * taste, then updates DishInfoManager.
     */
    private void setAllTasteOn(int dishId, boolean selectable) {
        DBManager sqlManager = DBManager.getInstance();

        for (KWObj tasteObj : m_TasteList) {
            sqlManager.updateDishTasteSelectable(dishId, tasteObj.kw_id, selectable ? 1 : 0);
        }

        m_DishInfoManager.setDishTasteSelectable(dishId, selectable);
    }

    private class DishTasteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows m_TasteList; a null or empty list yields no rows.
            if (m_TasteList == null || m_TasteList.size() == 0)
                return 0;
            return m_TasteList.size();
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
            DishTasteAdapter.ViewHolder viewHolder;
            View view;

            // Rows are recycled through the ViewHolder stored as the view's tag, so the three
            // child views are looked up only once per inflated row.
            if (convertView == null) {
                viewHolder = new DishTasteAdapter.ViewHolder();
                view = LayoutInflater.from(SettingTasteActivity.this).inflate(R.layout.activity_setting_taste_item, parent, false);
                viewHolder.m_TasteNameTextView = (TextView) view.findViewById(R.id.tv_taste_name);
                viewHolder.m_TastePriceTextView = (TextView) view.findViewById(R.id.tv_taste_price);
                viewHolder.m_CheckBox = (CheckBox) view.findViewById(R.id.cb_taste_on);

                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (DishTasteAdapter.ViewHolder) view.getTag();
            }

            KWObj tasteObj = m_TasteList.get(position);
            String tasteName = tasteObj.kw_name;
            // The price is formatted by StrUtils.normalizePrice before display.
            String price = StrUtils.normalizePrice(tasteObj.price, true);

            viewHolder.m_TasteNameTextView.setText(tasteName);
            viewHolder.m_TastePriceTextView.setText(price);

            // A new listener is set on every bind, so a recycled row's checkbox always writes to
            // the taste at its current position.
            viewHolder.m_CheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Calls to setChecked while binding do not count as pressed, so only a real user
                // tap reaches the database write below.
                if (!buttonView.isPressed())    // 如果点击的不是Check Box，不响应这个事件。
                    return;
                // m_TasteSelectability的选中状态和传入的State一致，不响应设置。
                if (isChecked == m_TasteSelectability.get(position)) {
                    return;
                }
                // Memory is updated before the database so later binds of this row show the new
                // state without a reload.
                m_TasteSelectability.set(position, isChecked);
                DBManager sqlManager = DBManager.getInstance();
                // Writes only this one taste for the selected dish; DishInfoManager is not updated
                // on this path, unlike the bulk operations.
                sqlManager.updateDishTasteSelectable(m_DishList.get(m_SelectedDish).getID(),
                        tasteObj.kw_id, isChecked ? 1 : 0);
                // A single change can complete or break the all-on state, so the header toggle is
                // recalculated.
                updateTasteButton();
            });

            // The listener was attached before this call, and its pressed check keeps this
            // programmatic change from writing to the database.
            boolean isSelectable = m_TasteSelectability.get(position);

            viewHolder.m_CheckBox.setChecked(isSelectable);

            return view;
        }

        private class ViewHolder {
            TextView m_TasteNameTextView;
            TextView m_TastePriceTextView;
            CheckBox m_CheckBox;    // 口味是否可选的CheckBox
        }
    }


    /**
     * Lists the dishes of the current filter; tapping a name selects that dish and reloads the
     * taste panel.
     */
    private class DishListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (m_DishList == null || m_DishList.size() == 0)
                return 0;
            return m_DishList.size();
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
            JDDD_Dish dishObj = m_DishList.get(position);

            String dishName = dishObj.getName();
            ViewHolder viewHolder = null;

            // A recycled row is reused only when it last showed a dish with the same name;
            // otherwise a new row is inflated.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();

                if (!viewHolder.m_DishName.equals(dishName)) {
                    // Dish 不一样，重新创建
                    viewHolder = null;
                }
            }
            // Covers both a missing convertView and a mismatched dish name, storing the new name
            // in the holder for the next comparison.
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(SettingTasteActivity.this).inflate(R.layout.popup_lv_item_pull_down_menu, parent, false);
                viewHolder.m_TextView = (TextView) convertView.findViewById(R.id.btn_category_title);  // 菜品名字
                viewHolder.m_DishName = dishName;
                convertView.setTag(viewHolder);
            }
            viewHolder.m_TextView.setText(dishName);
            // The click is handled on the TextView, not through the ListView, and captures
            // position so the tapped row becomes the selected dish.
            viewHolder.m_TextView.setOnClickListener(v -> {
                m_SelectedDish = position;
                updateTasteSelectability();
                m_DishTasteAdapter.notifyDataSetChanged();
                // The dish list is refreshed too, to move the highlight to the new selection.
                m_DishListAdapter.notifyDataSetChanged();
            });

            // Colours are reset on every bind so a recycled row that was highlighted does not keep
            // the selection colours.
            viewHolder.m_TextView.setTextColor(SettingTasteActivity.this.getResources().getColor(R.color.black));
            viewHolder.m_TextView.setBackgroundColor(SettingTasteActivity.this.getResources().getColor(R.color.white));
            // Only the row whose position matches m_SelectedDish gets white text on blue.
            if (m_SelectedDish == position) {
                viewHolder.m_TextView.setTextColor(SettingTasteActivity.this.getResources().getColor(R.color.white));
                viewHolder.m_TextView.setBackgroundColor(SettingTasteActivity.this.getResources().getColor(R.color.blue));
            }

            return convertView;
        }

        private class ViewHolder {
            /**
             * Name of the dish last bound to this row, compared in getView to decide whether the
             * row can be reused.
             */
            String m_DishName;
            TextView m_TextView;    // 菜品名字
        }
    }
}
