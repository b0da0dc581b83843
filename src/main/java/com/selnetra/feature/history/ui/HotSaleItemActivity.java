/*
 * Shows a ranked list of best-selling dishes that can be narrowed to a date range. Setup in
 * onCreate builds the views and loads the unfiltered list; a preset from the dropdown or a start
 * and end picked by hand then sets m_FilterType and m_DateStart/m_DateEnd. getStartDate and
 * getEndDate turn those into the query bounds. reloadDishList queries DBManager on a worker thread
 * and hands the result back through m_Handler, where OrderListAdapter renders it with rank badges
 * and thumbnails.
 */
package com.selnetra.feature.history.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.ui.base.JDDDActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen state lives in m_FilterType plus the two date strings; the filter button label and the
 * date buttons are kept in step with them by updateFilterType and updateDateSelection.
 */
public class HotSaleItemActivity extends JDDDActivity implements View.OnClickListener {
    /**
     * The values 0 to 5 double as the dropdown item values, so the value a popup selection returns
     * can be passed straight to updateFilterType.
     */
    private static final int FILTER_DATE_ALL = 0;
    private static final int FILTER_DATE_TODAY = 1;
    private static final int FILTER_DATE_YESTERDAY = 2;
    private static final int FILTER_DATE_LAST_7_DAYS = 3;
    private static final int FILTER_DATE_LAST_14_DAYS = 4;
    private static final int FILTER_DATE_LAST_30_DAYS = 5;
    /**
     * Never offered in the dropdown; only the date range button sets it, when the picked range
     * matches no preset.
     */
    private static final int FILTER_DATE_USER_DEFINE = 6;

    private Dialog m_DialogLoading;
    private ImageView m_ImageViewBG;
    private Button m_MenuBtn, m_DateStartBtn, m_DateEndBtn, m_BtnDateFilter;
    private OrderListAdapter m_OrderListAdapter;
    private List<JDDD_Dish> m_DishList;
    /**
     * Created while the activity is built, so posted work runs on the thread that builds the
     * activity, where views may be touched.
     */
    private final Handler m_Handler = new Handler();
    /**
     * Date strings in the format DateUtils produces; null or empty means no date chosen yet, and
     * the range button refuses to apply until both are set.
     */
    private String m_DateStart, m_DateEnd;

    private int m_FilterType = FILTER_DATE_ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_sale);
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

    private void initView() {
        m_DialogLoading = UIUtils.createLoadingDialog(this);
        m_ImageViewBG = findViewById(R.id.iv_bg);
        m_MenuBtn = findViewById(R.id.btn_back);
        ListView mListView = findViewById(R.id.lv_order_history);
        OverScrollDecoratorHelper.setUpOverScroll(mListView);
        // Tapping the title scrolls the list back to the first row.
        findViewById(R.id.tv_order_history_title).setOnClickListener((v) -> mListView.smoothScrollToPosition(0));
        m_BtnDateFilter = findViewById(R.id.btn_date_filter);
        m_DateStartBtn = findViewById(R.id.date_start_btn);
        m_DateEndBtn = findViewById(R.id.date_end_btn);
        Button btnDateGroup = findViewById(R.id.btn_date_range);

        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setAdapter(m_OrderListAdapter = new OrderListAdapter());

        m_MenuBtn.setOnClickListener(this);
        changeSkin();
        btnDateGroup.setOnClickListener(this);
        m_DateStartBtn.setOnClickListener(this);
        m_DateEndBtn.setOnClickListener(this);
        m_BtnDateFilter.setOnClickListener((v) -> showDateFilter(m_BtnDateFilter));

        // First load passes no dates, so the query covers all dates, matching the initial
        // FILTER_DATE_ALL.
        reloadDishList();
        // Window-size fitting is done only on the first view setup, flagged by the base class
        // field that didInitializeView below sets.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_filter), 5);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_order_history), 13);
        }
        super.didInitializeView();
    }

    /**
     * Lists the six presets; choosing one updates the type and label, reloads using dates derived
     * from the new type, then writes those dates into the start and end buttons.
     */
    private void showDateFilter(View anchor) {
        List<UIUtils.DropdownItem> items = new ArrayList<>();
        items.add(new UIUtils.DropdownItem(getString(R.string.date_hint_all), FILTER_DATE_ALL));
        items.add(new UIUtils.DropdownItem(getString(R.string.date_hint_today), FILTER_DATE_TODAY));
        items.add(new UIUtils.DropdownItem(getString(R.string.date_hint_yesterday), FILTER_DATE_YESTERDAY));
        items.add(new UIUtils.DropdownItem(getString(R.string.date_hint_last_7_days), FILTER_DATE_LAST_7_DAYS));
        items.add(new UIUtils.DropdownItem(getString(R.string.date_hint_last_14_days), FILTER_DATE_LAST_14_DAYS));
        items.add(new UIUtils.DropdownItem(getString(R.string.date_hint_last_30_days), FILTER_DATE_LAST_30_DAYS));
        // m_FilterType is passed as the current value so the popup can mark the active preset.
        UIUtils.showDropdownPopup(this, anchor, items, m_FilterType, (value, text) -> {
            updateFilterType(value);
            reloadDishList(getStartDate(), getEndDate());
            updateDateSelection();
        });
    }

    /**
     * Sets m_FilterType and the filter button label for a preset, but only when the type actually
     * changes; calling it with the current type does nothing.
     */
    private void updateFilterType(int filterType) {
        switch (filterType) {
            case FILTER_DATE_ALL:
                if (m_FilterType != FILTER_DATE_ALL) {
                    m_FilterType = FILTER_DATE_ALL;
                    m_BtnDateFilter.setText(R.string.date_hint_all);
                }
                break;
            case FILTER_DATE_TODAY:
                if (m_FilterType != FILTER_DATE_TODAY) {
                    m_FilterType = FILTER_DATE_TODAY;
                    m_BtnDateFilter.setText(R.string.date_hint_today);
                }
                break;
            case FILTER_DATE_YESTERDAY:
                if (m_FilterType != FILTER_DATE_YESTERDAY) {
                    m_FilterType = FILTER_DATE_YESTERDAY;
                    m_BtnDateFilter.setText(R.string.date_hint_yesterday);
                }
                break;
            case FILTER_DATE_LAST_7_DAYS:
                if (m_FilterType != FILTER_DATE_LAST_7_DAYS) {
                    m_FilterType = FILTER_DATE_LAST_7_DAYS;
                    m_BtnDateFilter.setText(R.string.date_hint_last_7_days);
                }
                break;
            case FILTER_DATE_LAST_14_DAYS:
                if (m_FilterType != FILTER_DATE_LAST_14_DAYS) {
                    m_FilterType = FILTER_DATE_LAST_14_DAYS;
                    m_BtnDateFilter.setText(R.string.date_hint_last_14_days);
                }
                break;
            case FILTER_DATE_LAST_30_DAYS:
                if (m_FilterType != FILTER_DATE_LAST_30_DAYS) {
                    m_FilterType = FILTER_DATE_LAST_30_DAYS;
                    m_BtnDateFilter.setText(R.string.date_hint_last_30_days);
                }
                break;
            // Any other value, including FILTER_DATE_USER_DEFINE, shows a dash and leaves
            // m_FilterType as it was, which is why the range handler assigns the type itself
            // first.
            default:
                m_BtnDateFilter.setText("-");
        }

    }

    /**
     * Stretches or crops the background according to the stretch setting, then loads the skin
     * image into it with a fixed 800 by 600 size and a drawable resource passed as well.
     */
    private void changeSkin() {
        if (CommonUtils.stretchBGImageEnabled()) {
            m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        UIUtils.loadSkinImage(m_ImageViewBG, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
    }

    @Override
    public void onClick(View v) {
        // UIUtils.allowClick gates every button here; when it refuses, the tap is dropped.
        if (!UIUtils.allowClick()) {
            return;
        }
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_date_range) {
            // The range button applies the hand-picked dates, showing a toast instead if either is
            // missing or the start falls after the end.
            if (m_DateStart != null && !m_DateStart.isEmpty()
                    && m_DateEnd != null && !m_DateEnd.isEmpty()) {
                if (DateUtils.compareDate(m_DateStart, m_DateEnd) > 0) {
                    UIUtils.showToast(HotSaleItemActivity.this, R.string.date_limit);
                    return;
                }
                // must be set before updateFilterType, which skips a type equal to the current one
                m_FilterType = FILTER_DATE_USER_DEFINE;
                updateFilterType(FILTER_DATE_USER_DEFINE);
                // The day count here is inclusive, as the checks below use it: start and end on
                // the same day gives 1, a week ending today gives 7.
                int dayDiff = DateUtils.getDayDiff(m_DateStart, m_DateEnd);
                String todayStr = DateUtils.getNowDateTimeStr();
                // If the range ends today and its length equals a preset, the label and type
                // switch to that preset, e.g. a start six days back with end today gives 7 and
                // selects the 7-day preset.
                if (m_DateEnd.equals(todayStr)) {
                    if (dayDiff == 1) {
                        updateFilterType(FILTER_DATE_TODAY);
                    } else if (dayDiff == 7) {
                        updateFilterType(FILTER_DATE_LAST_7_DAYS);
                    } else if (dayDiff == 14) {
                        updateFilterType(FILTER_DATE_LAST_14_DAYS);
                    } else if (dayDiff == 30) {
                        updateFilterType(FILTER_DATE_LAST_30_DAYS);
                    }
                } else if (DateUtils.getDayDiff(m_DateStart, todayStr) == 2 && dayDiff == 1) {
                    updateFilterType(FILTER_DATE_YESTERDAY);
                }
                // Bounds come from the type just settled on, so a matched preset queries the same
                // dates it would from the dropdown.
                reloadDishList(getStartDate(), getEndDate());
            } else {
                UIUtils.showToast(HotSaleItemActivity.this, R.string.select_date);
            }
        } else if (v.getId() == R.id.date_start_btn) {
            showDateStartPicker();
        } else if (v.getId() == R.id.date_end_btn) {
            showDateEndPicker();
        }
    }

    /**
     * Opens a date dialog preset to the current start, or to today when none is set; the picked
     * date is only stored and shown, not validated until the range button is pressed.
     */
    private void showDateStartPicker() {
        Calendar calendar = Calendar.getInstance();
        if (!StrUtils.isEmptyStr(m_DateStart)) {
            calendar.setTime(DateUtils.getDate(m_DateStart));
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, y, m, d) -> {
            Calendar cal = Calendar.getInstance();
            cal.set(y, m, d);
            m_DateStart = DateUtils.getDateStr(cal);
            m_DateStartBtn.setText(m_DateStart);
        }, year, month, day);
        try {
            // Dates after now cannot be picked; if setMaxDate throws NoSuchMethodError the error
            // is logged and the dialog is never shown.
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            datePickerDialog.show();
        } catch (NoSuchMethodError e) {
            Log.d("NoSuchMethodError", e.getMessage());
        }
    }

    /**
     * Same as showDateStartPicker but for the end date.
     */
    private void showDateEndPicker() {
        Calendar calendar = Calendar.getInstance();
        if (!StrUtils.isEmptyStr(m_DateEnd)) {
            calendar.setTime(DateUtils.getDate(m_DateEnd));
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, y, m, d) -> {
            Calendar cal = Calendar.getInstance();
            cal.set(y, m, d);
            m_DateEnd = DateUtils.getDateStr(cal);
            m_DateEndBtn.setText(m_DateEnd);
        }, year, month, day);
        try {
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            datePickerDialog.show();
        } catch (NoSuchMethodError e) {
            Log.d("NoSuchMethodError", e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen is blocked with a toast while CommonUtils reports no SD card.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * Load the hot-sale dish list from the db and show it.
     */
    private void reloadDishList() {
        reloadDishList(null, null);
    }

    /**
     * Shows the loading dialog, runs the hot-sale query off the UI thread, then on the handler
     * thread dismisses the dialog, swaps in the new list and refreshes the adapter; null bounds
     * leave that side of the range open.
     */
    private void reloadDishList(final String dateStart, final String dateEnd) {
        DialogManager.show(m_DialogLoading);
        new Thread(() -> {
            // The query is limited to local data unless the sync-all setting is on.
            boolean onlyLocal = !CommonUtils.isSyncAllEnabled();
            final List<JDDD_Dish> dishList = DBManager.getInstance().getHotSaleDishList(dateStart, dateEnd, onlyLocal);
            m_Handler.post(() -> {
                DialogManager.dismiss(m_DialogLoading);
                // m_DishList is only replaced on the handler's thread, so the adapter never sees
                // it change in the middle of a layout pass; if two reloads overlap, whichever
                // finishes last sets the list.
                m_DishList = dishList;
                m_OrderListAdapter.notifyDataSetChanged();
            });
        }).start();
    }

    /**
     * Offsets count back from today as the presets use them: today uses 0, yesterday 1, the 7-day
     * preset 6, so the start is the first day included; FILTER_DATE_ALL returns null.
     */
    private String getStartDate() {
        String todayStr = DateUtils.getNowDateTimeStr();
        switch (m_FilterType) {
            case FILTER_DATE_TODAY:
                return todayStr;
            case FILTER_DATE_YESTERDAY:
                return DateUtils.getDateWithOffset(todayStr, 1);
            case FILTER_DATE_LAST_7_DAYS:
                return DateUtils.getDateWithOffset(todayStr, 6);
            case FILTER_DATE_LAST_14_DAYS:
                return DateUtils.getDateWithOffset(todayStr, 13);
            case FILTER_DATE_LAST_30_DAYS:
                return DateUtils.getDateWithOffset(todayStr, 29);
            case FILTER_DATE_USER_DEFINE:
                return m_DateStart;
        }
        return null;
    }

    /**
     * Each end is one day past the last day to include, e.g. the today preset queries from today
     * up to getDateWithOffset(today, -1), and yesterday ends at today.
     */
    private String getEndDate() {
        String todayStr = DateUtils.getNowDateTimeStr();
        switch (m_FilterType) {
            case FILTER_DATE_YESTERDAY:
                return DateUtils.getNowDateTimeStr();
            case FILTER_DATE_TODAY:
            case FILTER_DATE_LAST_7_DAYS:
            case FILTER_DATE_LAST_14_DAYS:
            case FILTER_DATE_LAST_30_DAYS:
                return DateUtils.getDateWithOffset(todayStr, -1);
            case FILTER_DATE_USER_DEFINE:
                // The hand-picked end is moved forward a day the same way so the chosen end day
                // itself is included.
                return DateUtils.getDateWithOffset(m_DateEnd, -1);
        }
        return null;
    }

    /**
     * Writes the dates of the active preset into the fields and buttons, so a later press of the
     * range button sends the same range; FILTER_DATE_ALL clears both to empty, and
     * FILTER_DATE_USER_DEFINE is left untouched.
     */
    private void updateDateSelection() {
        String todayStr = DateUtils.getNowDateTimeStr();
        switch (m_FilterType) {
            case FILTER_DATE_ALL:
                m_DateStart = m_DateEnd = "";
                m_DateStartBtn.setText(m_DateStart);
                m_DateEndBtn.setText(m_DateEnd);
                break;
            case FILTER_DATE_TODAY:
                m_DateStart = m_DateEnd = todayStr;
                m_DateStartBtn.setText(todayStr);
                m_DateEndBtn.setText(m_DateEnd);
                break;
            case FILTER_DATE_YESTERDAY:
                // Yesterday fills both start and end with the same day.
                m_DateStart = m_DateEnd = DateUtils.getDateWithOffset(todayStr, 1);
                m_DateStartBtn.setText(m_DateStart);
                m_DateEndBtn.setText(m_DateEnd);
                break;
            case FILTER_DATE_LAST_7_DAYS:
                m_DateStart = DateUtils.getDateWithOffset(todayStr, 6);
                m_DateEnd = todayStr;
                m_DateStartBtn.setText(m_DateStart);
                m_DateEndBtn.setText(m_DateEnd);
                break;
            case FILTER_DATE_LAST_14_DAYS:
                m_DateStart = DateUtils.getDateWithOffset(todayStr, 13);
                m_DateEnd = todayStr;
                m_DateStartBtn.setText(m_DateStart);
                m_DateEndBtn.setText(m_DateEnd);
                break;
            case FILTER_DATE_LAST_30_DAYS:
                m_DateStart = DateUtils.getDateWithOffset(todayStr, 29);
                m_DateEnd = todayStr;
                m_DateStartBtn.setText(m_DateStart);
                m_DateEndBtn.setText(m_DateEnd);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the dish thumbnail cache entries held for this activity before teardown.
        LruCacheManager.getInstance().releaseCache(LruCacheManager.CACHE_DISH_THUMBNAIL, HotSaleItemActivity.this);
        super.onDestroy();
    }

    /**
     * Renders m_DishList in list order, so the rank shown is simply the position the database
     * query returned.
     */
    class OrderListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter is safe before the first load finishes.
            if (m_DishList == null || m_DishList.isEmpty()) {
                return 0;
            }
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

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, which is why every view in the row is reset below rather than
            // only set when first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(HotSaleItemActivity.this).inflate(R.layout.activity_hot_sale_list_item, parent, false);
            }

            ImageView ivTop = convertView.findViewById(R.id.top_iv);
            TextView tvSort = convertView.findViewById(R.id.sort_tv);
            TextView tvDishName = convertView.findViewById(R.id.dish_name_tv);
            ImageView ivDish = convertView.findViewById(R.id.dish_iv);
            TextView tvQuantity = convertView.findViewById(R.id.quantity_tv);
            // Guard for a missing list; with getCount returning 0 for null this is not normally
            // reached.
            if (m_DishList == null) {
                return convertView;
            }
            JDDD_Dish menuItem = m_DishList.get(position);
            // Ranks are 1-based, e.g. position 0 shows "No.1".
            tvSort.setText("No." + (position + 1));
            tvDishName.setText(menuItem.getName());
            tvQuantity.setText(String.valueOf(menuItem.getCount()));
            // The first three rows get medal images; all others clear the image so a recycled row
            // does not keep an earlier medal.
            if (position == 0) {
                ivTop.setImageResource(R.drawable.top1);
            } else if (position == 1) {
                ivTop.setImageResource(R.drawable.top2);
            } else if (position == 2) {
                ivTop.setImageResource(R.drawable.top3);
            } else {
                ivTop.setImageDrawable(null);
            }
            // The thumbnail path is the item resource directory from EasyOrder joined directly
            // with the dish's thumbnail name.
            UIUtils.loadThumbnailImage(ivDish, EasyOrder.getInstance().getItemRscDir() + menuItem.getThumbnailName());
            return convertView;
        }
    }
}
