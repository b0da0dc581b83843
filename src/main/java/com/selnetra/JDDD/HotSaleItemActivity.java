/*
 * Shows a ranked list of the best-selling dishes, filtered by a date range. A radio group or a
 * custom start/end pair sets m_FilterType. getStartDate and getEndDate turn that type into a pair
 * of date strings, which reloadDishList passes to DBManager on a worker thread. The result is
 * posted back through m_Handler, where m_DishList is replaced and OrderListAdapter redraws.
 * m_FilterType must be assigned before the range getters run, since both read it.
 */
package com.selnetra.JDDD;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.bean.JDDD_Dish;
import com.selnetra.db.DBManager;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.DialogManager;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.Calendar;
import java.util.List;

public class HotSaleItemActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Values for m_FilterType. getStartDate and getEndDate switch on them, and FILTER_DATE_ALL
     * yields null for both bounds.
     */
    private static final int FILTER_DATE_ALL = 0;
    private static final int FILTER_DATE_TODAY = 1;
    private static final int FILTER_DATE_LAST_7_DAYS = 2;
    private static final int FILTER_DATE_LAST_30_DAYS = 3;
    private static final int FILTER_DATE_USER_DEFINE = 4;

    /**
     * Created with no Looper argument while the activity is built on the main thread, so Runnables
     * posted from the query thread run on the UI thread.
     */
    private final Handler m_Handler = new Handler();

    private ImageView m_ImageViewBG;
    private RelativeLayout m_OrderListLayout;
    private TextView m_TitleTextView;
    private Button m_MenuBtn;
    private Button m_FilterBtn;
    private RadioGroup m_FilterGroup;

    private Button m_DateStartBtn;
    private Button m_DateEndBtn;

    private DatePickerDialog m_DateStartDialog;
    private DatePickerDialog m_DateEndDialog;
    /**
     * Date strings from DateUtils.getDate. They stay null until the user picks a date, and only
     * the custom filter reads them.
     */
    private String m_DateStart;
    private String m_DateEnd;

    /**
     * Starts as ALL to match the unfiltered load that initView issues with null bounds.
     */
    private int m_FilterType = FILTER_DATE_ALL;

    private OrderListAdapter m_OrderListAdapter;

    /**
     * Assigned only inside the Runnable posted by reloadDishList. It is null until the first query
     * returns, which the adapter treats as an empty list.
     */
    private List<JDDD_Dish> m_DishList;
    private Dialog m_DialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_sale);

        initView();
        initDateStartPicker();
        initDateEndPicker();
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
        m_OrderListLayout = (RelativeLayout) findViewById(R.id.layout_order_history);
        m_ImageViewBG = (ImageView) findViewById(R.id.iv_bg);
        m_MenuBtn = (Button) findViewById(R.id.btn_back);
        m_TitleTextView = (TextView) findViewById(R.id.tv_order_history_title);

        ListView lv = (ListView) findViewById(R.id.lv_order_history);
        OverScrollDecoratorHelper.setUpOverScroll(lv);
        // Tapping the title scrolls the list back to the first rank.
        m_TitleTextView.setOnClickListener(v -> lv
                .smoothScrollToPosition(0));

        m_FilterGroup = (RadioGroup) findViewById(R.id.rdoGrp_filter);
        m_DateStartBtn = (Button) findViewById(R.id.date_start_btn);
        m_DateEndBtn = (Button) findViewById(R.id.date_end_btn);
        m_FilterBtn = (Button) findViewById(R.id.btn_date_filter);

        lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        m_OrderListAdapter = new OrderListAdapter();
        lv.setAdapter(m_OrderListAdapter);

        m_MenuBtn.setOnClickListener(this);
        changeSkin();
        m_FilterBtn.setOnClickListener(this);
        m_DateStartBtn.setOnClickListener(this);
        m_DateEndBtn.setOnClickListener(this);

        // Each branch reloads only when the type actually changes, so tapping the already active
        // option does not query again. The type is stored before the reload because getStartDate
        // and getEndDate read it.
        m_FilterGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbtn_date_all) {
                if (m_FilterType != FILTER_DATE_ALL) {
                    m_FilterType = FILTER_DATE_ALL;
                    reloadDishList();
                }
            } else if (checkedId == R.id.rbtn_date_today) {
                if (m_FilterType != FILTER_DATE_TODAY) {
                    m_FilterType = FILTER_DATE_TODAY;
                    reloadDishList(getStartDate(), getEndDate());
                }
            } else if (checkedId == R.id.rbtn_date_last7) {
                if (m_FilterType != FILTER_DATE_LAST_7_DAYS) {
                    m_FilterType = FILTER_DATE_LAST_7_DAYS;
                    reloadDishList(getStartDate(), getEndDate());
                }
            } else if (checkedId == R.id.rbtn_date_last30) {
                if (m_FilterType != FILTER_DATE_LAST_30_DAYS) {
                    m_FilterType = FILTER_DATE_LAST_30_DAYS;
                    reloadDishList(getStartDate(), getEndDate());
                }
            }
        });

        // First query with null bounds, meaning all dates.
        reloadDishList();
    }

    private void changeSkin() {

        if (CommonUtils.stretchBGImageEnabled())
            m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
        else
            m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);

        UIUtils.loadSkinImage(m_ImageViewBG, "local_caidanditu_1.png", 800, 600, R.drawable.bg);

        // The listener removes itself on its first callback, so the title skin loads once, after
        // layout. removeOnGlobalLayoutListener exists only from Jelly Bean, so older platforms use
        // the older method name.
        m_OrderListLayout.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        m_OrderListLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        m_OrderListLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    UIUtils.loadSkinImage(m_TitleTextView, "local_title.png");
                }
            });
    }

    @Override
    public void onClick(View v) {
        if (!UIUtils.allowClick()) {
            return;
        }

        if (v.getId() == R.id.btn_back) {
            onBackPressed();

        } else if (v.getId() == R.id.btn_date_filter) {

            // Both dates must be chosen, and the start must not come after the end, before a
            // custom range is applied.
            if (m_DateStart == null || m_DateStart.equals("") || m_DateEnd == null || m_DateEnd.equals(""))
                UIUtils.showToast(this, R.string.select_date);
            else {
                if (DateUtils.compareDate(m_DateStart, m_DateEnd) > 0) {
                    UIUtils.showToast(this, R.string.date_limit);
                    return;
                }

                // check(0) unchecks the current radio button and fires the listener with an id
                // that none of its branches match, so it triggers no reload of its own. Because
                // the type then becomes USER_DEFINE, picking any radio option afterwards counts as
                // a change and reloads.
                m_FilterGroup.check(0);
                m_FilterType = FILTER_DATE_USER_DEFINE;
                reloadDishList(getStartDate(), getEndDate());
            }
        } else if (v.getId() == R.id.date_start_btn) {
            m_DateStartDialog.show();
        } else if (v.getId() == R.id.date_end_btn) {
            m_DateEndDialog.show();
        }

    }

    private void initDateStartPicker() {

        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // monthOfYear is zero-based just as Calendar expects, so it passes straight to cal.set.
        // The time of day stays at the current time.
        m_DateStartDialog = new DatePickerDialog(this, (view, year1, monthOfYear, dayOfMonth) -> {
            Calendar cal = Calendar.getInstance();
            cal.set(year1, monthOfYear, dayOfMonth);
            m_DateStart = DateUtils.getDate(cal);
            m_DateStartBtn.setText(m_DateStart);
        }, year, month, day);

        try {
            // The max date is the moment the picker was built, so future days cannot be chosen.
            // NoSuchMethodError is caught so the dialog is still created where setMaxDate is
            // absent.
            m_DateStartDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    private void initDateEndPicker() {

        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        m_DateEndDialog = new DatePickerDialog(this, (view, year1, monthOfYear, dayOfMonth) -> {
            Calendar cal = Calendar.getInstance();

            cal.set(year1, monthOfYear, dayOfMonth);
            m_DateEnd = DateUtils.getDate(cal);
            m_DateEndBtn.setText(m_DateEnd);
        }, year, month, day);

        try {
            // Same limit as the start picker. The end date also cannot pass the day the activity
            // was created.
            m_DateEndDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // Leaving the screen is refused while CommonUtils.hasSDCard reports no card. A toast is
        // shown instead.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * Renders m_DishList in list order, with ranks taken from the row position. getItem and
     * getItemId return placeholders and are not used for display.
     */
    class OrderListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list and an empty list both give zero rows.
            return (m_DishList == null || m_DishList.size() == 0) ? 0 : m_DishList.size();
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
            // Row views are recycled. Every field is rewritten below, including clearing topImg
            // for ranks below three, so a reused top-three row does not keep its medal.
            if (convertView == null) {
                convertView = LayoutInflater.from(HotSaleItemActivity.this)
                    .inflate(R.layout.activity_hot_sale_list_item, parent, false);
            }

            ImageView topImg = (ImageView) convertView.findViewById(R.id.top_iv);
            TextView sortText = (TextView) convertView.findViewById(R.id.sort_tv);
            TextView nameText = (TextView) convertView.findViewById(R.id.dish_name_tv);
            ImageView iconImg = (ImageView) convertView.findViewById(R.id.dish_iv);
            TextView countText = (TextView) convertView.findViewById(R.id.quantity_tv);

            if (m_DishList == null) {
                return convertView;
            }

            JDDD_Dish bean = m_DishList.get(position);

            // Ranks are one-based, so position 0 shows "No.1".
            sortText.setText("No." + (position + 1));
            nameText.setText(bean.getName());
            countText.setText(String.valueOf(bean.getCount()));

            if (position == 0) {
                topImg.setImageResource(R.drawable.top1);
            } else if (position == 1) {
                topImg.setImageResource(R.drawable.top2);
            } else if (position == 2) {
                topImg.setImageResource(R.drawable.top3);
            } else {
                topImg.setImageDrawable(null);
            }

            // The thumbnail path is the item resource directory followed by the dish's thumbnail
            // file name.
            FileUtils.loadThumbnailImage(iconImg, EasyOrder.getInstance().getItemRscDir() + bean.getThumbnailName());

            return convertView;
        }
    }

    private void reloadDishList() {
        reloadDishList(null, null);
    }

    /**
     * The loading dialog is shown on the calling thread, and the database query runs on a new
     * thread. onlineFirst is the inverse of the sync-all setting. Each call starts its own thread,
     * and the list posted last is the one displayed.
     */
    private void reloadDishList(String startDate, String endDate) {

        DialogManager.show(m_DialogLoading);

        new Thread(() -> {
            boolean onlineFirst = !CommonUtils.isSyncAllEnabled();
            List<JDDD_Dish> list = DBManager.getInstance().getHotSaleDishList(startDate, endDate, onlineFirst);

            m_Handler.post(() -> {
                DialogManager.dismiss(m_DialogLoading);

                m_DishList = list;
                m_OrderListAdapter.notifyDataSetChanged();
            });
        }).start();
    }

    /**
     * Start bound for the current filter. Offsets of 6 and 29 are passed to
     * DateUtils.getBeforeDate from today, with today counted as one of the days. For example, if
     * today is the 10th, the 7-day filter starts on the 4th, and the 4th through the 10th is 7
     * days.
     */
    private String getStartDate() {

        String strDateStart = DateUtils.getNowStr();

        switch (m_FilterType) {
            case FILTER_DATE_ALL:
                return null;
            case FILTER_DATE_TODAY:
                return strDateStart;
            case FILTER_DATE_LAST_7_DAYS:
                strDateStart = DateUtils.getBeforeDate(strDateStart, 6);
                return strDateStart;

            case FILTER_DATE_LAST_30_DAYS:
                strDateStart = DateUtils.getBeforeDate(strDateStart, 29);
                return strDateStart;

            case FILTER_DATE_USER_DEFINE:
                return m_DateStart;
        }

        // An unknown type falls back to null, the same as ALL.
        return null;
    }

    /**
     * End bound for the current filter. It passes -1, the opposite sign from the start offsets, so
     * the bound moves one day the other way. For preset filters it moves from today, and for
     * custom ranges from m_DateEnd. If today is the 10th, the preset end is the 11th.
     */
    private String getEndDate() {

        String strDateEnd = DateUtils.getNowStr();

        switch (m_FilterType) {
            case FILTER_DATE_ALL:
                return null;
            case FILTER_DATE_TODAY:
            case FILTER_DATE_LAST_7_DAYS:
            case FILTER_DATE_LAST_30_DAYS:
                strDateEnd = DateUtils.getBeforeDate(strDateEnd, -1);
                return strDateEnd;

            case FILTER_DATE_USER_DEFINE:
                strDateEnd = DateUtils.getBeforeDate(m_DateEnd, -1);
                return strDateEnd;
        }

        return null;
    }
}
