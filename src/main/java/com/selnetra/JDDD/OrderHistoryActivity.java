/*
 * Shows a paged, filterable list of stored orders with turnover statistics for a chosen date
 * range, and lets the user search by table code. Each reload shows a loading dialog, queries
 * DBManager on a new thread into the m_Tmp fields, then posts INIT_DATA_SUCCESS so the main-thread
 * handler swaps those results into m_OrderList and m_NumOrders and recomputes the statistics. The
 * adapter reports the full stored count, so scrolling past the loaded rows starts loadMoreOrder,
 * whose page is merged in by addNonDuplicatedOrder. m_FilterType picks which query family (date
 * range or table code) both reloads and later pages use. Edits returned from the detail screen and
 * new-order broadcasts patch the loaded list in place.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.bean.JDDD_Order;
import com.selnetra.db.DBManager;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.OrderInfoManager;
import com.selnetra.ui.dialog.TransactionRecordPopupWindow;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class OrderHistoryActivity extends JDDDActivity implements View.OnClickListener {
    /**
     * Orders currently shown; may hold fewer entries than m_NumOrders, because rows past its end
     * are fetched page by page on demand.
     */
    private List<JDDD_Order> m_OrderList;
    /**
     * Written by the reload threads and only copied into m_OrderList by the INIT_DATA_SUCCESS
     * handler, so the adapter never sees a half-finished query.
     */
    private List<JDDD_Order> m_TmpOrderList;

    private OrderListAdapter m_OrderListAdapter;
    private RelativeLayout m_SearchLayout;

    private TextView m_TitleTextView;
    private ListView m_OrderListView;
    private Button m_SearchViewButton, m_MenuBtn, m_SearchButton, m_StatViewButton, m_HotSaleViewButton, m_FilterBtn;
    private TextView m_DateStartTextView, m_DateEndTextView, m_QuantityTextView, m_TurnOverTextView, m_AveTurnOverTextView;
    private RadioGroup m_FilterGroup;
    private View m_FilterLayout, m_CountLayout;

    private RelativeLayout m_OrderHistoryLayout;

    private DatePickerDialog m_DateStartDialog, m_DateEndDialog;
    private InputMethodManager imm;
    /**
     * m_SearchingTableCode is kept so later pages of a table-code search reuse the same query;
     * m_DateStart and m_DateEnd hold the picker results as DateUtils strings.
     */
    private String m_SearchingTableCode, m_DateStart, m_DateEnd;

    // Flags
    private int m_TmpNumberOrders, m_CountDays = 0, m_FilterType = FILTER_DATE_ALL, m_NumOrders;
    /**
     * Set before a page thread starts and cleared when its page arrives, so repeated getView calls
     * for unloaded rows start only one load at a time.
     */
    private boolean m_IsLoadingMoreData;

    // Broadcast
    private MyBroadcastReceiver m_Receiver;

    private Dialog m_DialogLoading;

    private static final int FILTER_SEARCH = 5;
    private static final int NUM_ORDERS_PER_PAGE = 200;
    private static final int FILTER_DATE_ALL = 0;
    private static final int FILTER_DATE_TODAY = 1;
    private static final int FILTER_DATE_LAST_7_DAYS = 2;
    private static final int FILTER_DATE_LAST_30_DAYS = 3;
    private static final int FILTER_DATE_USER_DEFINE = 4;
    private static final int INIT_DATA_SUCCESS = 30;
    private static final int LOAD_DATA_SUCCESS = 31;
    private static final int VIEW_HEIGHT_DATE_FILTER_IN_DP = 140;
    private static final int DEFAULT_LIST_PENDING_TOP_IN_DP = 20;
    private static final int ANIM_DURATION = 300;

    /**
     * Handler(Callback) binds to the looper of the thread building the activity, so the worker
     * threads' messages are handled on the UI thread where views and the adapter may be touched.
     */
    private final Handler m_Handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_SUCCESS:
                    // The message object is the page list posted by loadMoreOrder.
                    addNonDuplicatedOrder(m_OrderList, (List<JDDD_Order>) msg.obj);
                    m_OrderListAdapter.notifyDataSetChanged();
                    m_IsLoadingMoreData = false;
                    break;
                case INIT_DATA_SUCCESS:
                    m_DialogLoading.dismiss();
                    m_OrderListView.setVisibility(View.VISIBLE);
                    // A fully transparent selector removes the default highlight drawn on pressed
                    // rows.
                    m_OrderListView.setSelector(new ColorDrawable(0x00000000));
                    // The swap happens here, after the worker finished writing both m_Tmp fields,
                    // so the list and its count change together.
                    m_OrderList = m_TmpOrderList;
                    m_NumOrders = m_TmpNumberOrders;
                    m_OrderListAdapter.notifyDataSetChanged();
                    // Runs only after the reload, by which time the radio-button or date-filter
                    // handler has already set m_CountDays for the new range.
                    countTurnover();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        initView();
        initDateStartPicker();
        initDateEndPicker();
        registerBroadcastReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive from the OrderDetailActivity started by a row's details button with
        // request code 1.
        if (resultCode == RESULT_OK) {
            boolean isModified = data.getBooleanExtra("isModified", false);
            boolean isDeleted = data.getBooleanExtra("isDeleted", false);

            JDDD_Order modifiedOrder = (JDDD_Order) data.getSerializableExtra("orderModified");
            JDDD_Order deletedOrder = (JDDD_Order) data.getSerializableExtra("orderDeleted");
            if (isDeleted || isModified) {
                if (isModified && modifiedOrder != null) {
                    // Orders are matched by getID; only the first match is replaced.
                    for (JDDD_Order order : m_OrderList) {
                        if (order.getID().equals(modifiedOrder.getID())) {
                            int idx = m_OrderList.indexOf(order);
                            m_OrderList.set(idx, modifiedOrder);
                            break;
                        }
                    }
                }

                if (isDeleted && deletedOrder != null) {
                    for (JDDD_Order order : m_OrderList) {
                        if (order.getID().equals(deletedOrder.getID())) {
                            // Removing inside the for-each is safe only because the break right
                            // after it stops the iteration before the iterator would throw
                            // ConcurrentModificationException.
                            m_OrderList.remove(order);
                            // Keeps the adapter count in line with the list so the removed row
                            // does not reappear as an unloaded placeholder.
                            m_NumOrders--;
                            break;
                        }
                    }
                }
                m_OrderListAdapter.notifyDataSetChanged();
            }
        }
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
        // Initial view references
        m_OrderHistoryLayout = (RelativeLayout) findViewById(R.id.layout_order_history);
        m_SearchViewButton = (Button) findViewById(R.id.btn_search_view);
        m_MenuBtn = (Button) findViewById(R.id.btn_back);
        m_TitleTextView = (TextView) findViewById(R.id.tv_order_history_title);
        m_OrderListView = (ListView) findViewById(R.id.lv_order_history);
        // The adapter must exist before reloadOrderList below, because the INIT_DATA_SUCCESS
        // handler calls notifyDataSetChanged on it.
        m_OrderListView.setAdapter(m_OrderListAdapter = new OrderListAdapter());
        m_SearchButton = (Button) findViewById(R.id.btn_search);

        m_StatViewButton = (Button) findViewById(R.id.btn_stat_view);
        m_HotSaleViewButton = (Button) findViewById(R.id.btn_hot_sale_view);
        m_FilterLayout = findViewById(R.id.layout_filter);
        m_CountLayout = findViewById(R.id.layout_count_bottom);
        m_FilterGroup = (RadioGroup) findViewById(R.id.rdoGrp_filter);
        m_DateStartTextView = (TextView) findViewById(R.id.tv_date_start);
        m_DateEndTextView = (TextView) findViewById(R.id.tv_date_end);
        m_FilterBtn = (Button) findViewById(R.id.btn_date_filter);

        m_QuantityTextView = (TextView) findViewById(R.id.tv_order_quantity);
        m_TurnOverTextView = (TextView) findViewById(R.id.tv_turnover);
        m_AveTurnOverTextView = (TextView) findViewById(R.id.tv_average_turnover);

        m_SearchViewButton.setOnClickListener(this);
        m_SearchButton.setOnClickListener(this);
        m_MenuBtn.setOnClickListener(this);
        m_SearchLayout = (RelativeLayout) findViewById(R.id.layout_order_search);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The first load always starts with all dates and no table code.
        reloadOrderList();

        changeSkin();

        // With report hiding on, the statistics and hot-sale entry points are removed, so the
        // filter layout cannot be opened.
        if (CommonUtils.isHideReportEnabled()) {
            m_StatViewButton.setVisibility(View.GONE);
            m_HotSaleViewButton.setVisibility(View.GONE);
        }

        m_StatViewButton.setOnClickListener(this);
        m_HotSaleViewButton.setOnClickListener(this);
        m_FilterBtn.setOnClickListener(this);
        m_DateStartTextView.setOnClickListener(this);
        m_DateEndTextView.setOnClickListener(this);

        // Each branch reloads only when the filter actually changes; reloadOrderList is
        // asynchronous, so setting m_CountDays after it still happens before countTurnover runs. A
        // checkedId of -1 from clearCheck matches no branch and does nothing.
        m_FilterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbtn_date_all) {
                    // Switching back to all dates passes null bounds from getStartDate and
                    // getEndDate, the same as the initial load.
                    if (m_FilterType != FILTER_DATE_ALL) {
                        m_FilterType = FILTER_DATE_ALL;
                        reloadOrderList(getStartDate(), getEndDate());
                        m_CountDays = 0;
                    }
                } else if (checkedId == R.id.rbtn_date_today) {
                    if (m_FilterType != FILTER_DATE_TODAY) {
                        m_FilterType = FILTER_DATE_TODAY;
                        reloadOrderList(getStartDate(), getEndDate());
                        m_CountDays = 1;
                    }
                } else if (checkedId == R.id.rbtn_date_last7) {
                    if (m_FilterType != FILTER_DATE_LAST_7_DAYS) {
                        m_FilterType = FILTER_DATE_LAST_7_DAYS;
                        reloadOrderList(getStartDate(), getEndDate());
                        m_CountDays = 7;
                    }
                } else if (checkedId == R.id.rbtn_date_last30) {
                    if (m_FilterType != FILTER_DATE_LAST_30_DAYS) {
                        m_FilterType = FILTER_DATE_LAST_30_DAYS;
                        reloadOrderList(getStartDate(), getEndDate());
                        m_CountDays = 30;
                    }
                }
            }
        });
    }

    private void changeSkin() {
        // A color of 0 means no skin color was set, so the title keeps its layout color.
        if (EasyOrder.getInstance().m_Color != 0)
            m_TitleTextView.setTextColor(EasyOrder.getInstance().m_Color);
        UIUtils.loadSkinImage(m_OrderHistoryLayout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        // The title and menu skin images are applied after the first layout pass, when those views
        // have their sizes.
        m_OrderHistoryLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call so the skin images load only once;
                // the older method name is used below API 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    m_OrderHistoryLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    m_OrderHistoryLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                UIUtils.loadSkinImage(m_TitleTextView, "local_title.png");
                UIUtils.loadSkinImage(m_MenuBtn, "local_btn_menu.png");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The search button toggles the search bar; closing it hides the keyboard and reloads all
        // orders, dropping any table-code filter.
        if (v.getId() == R.id.btn_search_view) {
            if (m_SearchLayout.isShown()) {
                if (getCurrentFocus() != null
                        && getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (m_SearchLayout.getVisibility() == View.VISIBLE) {
                    m_SearchLayout.setVisibility(View.GONE);
                    reloadOrderList();
                }
            } else {
                m_SearchLayout.setVisibility(View.VISIBLE);
                // Search and statistics share the space above the list, so opening search closes
                // the statistics panel, which also reloads all orders.
                if (m_FilterLayout.getVisibility() == View.VISIBLE)
                    hideStatistics();
                m_TitleTextView.setText(R.string.history_order);
            }
        } else if (v.getId() == R.id.btn_search) {
            searchOrders();
        } else if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_stat_view) {
            // Toggles the statistics panel and closes the search bar so only one panel is open at
            // a time.
            if (m_FilterLayout.getVisibility() == View.GONE)
                showStatistics();
            else
                hideStatistics();

            if (m_SearchLayout.getVisibility() == View.VISIBLE)
                m_SearchLayout.setVisibility(View.GONE);
            m_TitleTextView.setText(R.string.data_count);
            // Selecting "all" reloads only when another filter was active; otherwise the handler
            // skips because m_FilterType is already FILTER_DATE_ALL.
            m_FilterGroup.check(R.id.rbtn_date_all);
        } else if (v.getId() == R.id.btn_hot_sale_view) {
            startActivity(new Intent(OrderHistoryActivity.this,
                    HotSaleItemActivity.class));
            overridePendingTransition(R.anim.anim_enter_from_right,
                    R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_date_filter) {
            // user defined
            if (m_DateStart == null || m_DateStart.equals("")
                    || m_DateEnd == null || m_DateEnd.equals("")) {
                UIUtils.showToast(this, getResources().getString(R.string.select_date));
                return;
            }

            // A start date later than the end date is refused; equal dates are accepted.
            if (DateUtils.compareDate(m_DateStart, m_DateEnd) > 0) {
                UIUtils.showToast(this, getResources().getString(R.string.date_limit));
                return;
            }

            // Clearing the preset radio buttons fires the change listener with -1, which is
            // ignored, so the user-defined type set next is not overwritten.
            m_FilterGroup.clearCheck();
            m_FilterType = FILTER_DATE_USER_DEFINE;
            reloadOrderList(getStartDate(), getEndDate());

            try {
                // The day count for averages comes from DateUtils; if parsing fails the average
                // falls back to "-" through m_CountDays 0.
                m_CountDays = DateUtils.daysBetween(m_DateStart, m_DateEnd);
            } catch (ParseException e) {
                e.printStackTrace();
                m_CountDays = 0;
            }
        } else if (v.getId() == R.id.tv_date_start) {
            m_DateStartDialog.show();
        } else if (v.getId() == R.id.tv_date_end) {
            m_DateEndDialog.show();
        }
    }

    private void showStatistics() {
        m_FilterLayout.setVisibility(View.VISIBLE);
        m_CountLayout.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        animationSet.setDuration(ANIM_DURATION);
        animationSet.addAnimation(alphaAnimation);
        m_FilterLayout.setAnimation(animationSet);
        m_CountLayout.setAnimation(animationSet);
        animationSet.setFillAfter(true);
        // Top padding grows to 20 dp plus the 140 dp filter height so the first row sits below the
        // panel; at density 2.0 that is 160 dp, or 320 px.
        int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_LIST_PENDING_TOP_IN_DP + VIEW_HEIGHT_DATE_FILTER_IN_DP, getResources()
                        .getDisplayMetrics());
        m_OrderListView.setPadding(m_OrderListView.getPaddingLeft(), topPadding,
                m_OrderListView.getPaddingRight(), m_OrderListView.getPaddingBottom());
        // The 10 ms delay lets the new padding take effect before the list scrolls back by the 140
        // dp panel height (280 px at density 2.0), keeping the first row in view.
        m_OrderListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int scrollPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        VIEW_HEIGHT_DATE_FILTER_IN_DP, getResources().getDisplayMetrics());
                m_OrderListView.smoothScrollBy(-scrollPx, ANIM_DURATION);
            }
        }, 10);
    }

    private void hideStatistics() {
        m_FilterLayout.setVisibility(View.GONE);
        m_CountLayout.setVisibility(View.GONE);
        // Views are set to GONE before the fade, so the alpha animation may not be seen;
        // fill-after is false so nothing stays faded.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        animationSet.setDuration(ANIM_DURATION);
        animationSet.addAnimation(alphaAnimation);
        m_FilterLayout.setAnimation(animationSet);
        m_CountLayout.setAnimation(animationSet);
        animationSet.setFillAfter(false);

        // Padding goes back to the 20 dp default used when no panel is open.
        int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_LIST_PENDING_TOP_IN_DP, getResources().getDisplayMetrics());
        m_OrderListView.setPadding(m_OrderListView.getPaddingLeft(), topPadding,
                m_OrderListView.getPaddingRight(), m_OrderListView.getPaddingBottom());

        // Closing statistics always returns to the unfiltered list and resets the filter type.
        reloadOrderList();
    }

    private void searchOrders() {
        String tabNo = ((EditText) findViewById(R.id.edtTxt_search)).getText()
                .toString();
        // Only blank input is rejected; the untrimmed text is what gets searched and kept for
        // paging.
        if (tabNo.trim().equals("")) {
            UIUtils.showToast(this, R.string.input_tab_no);
            return;
        } else {
            // FILTER_SEARCH makes the adapter page with the table-code query instead of date
            // bounds.
            m_FilterType = FILTER_SEARCH;
            m_SearchingTableCode = tabNo;
            reloadOrderList(tabNo);
        }
    }

    private void initDateStartPicker() {
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The picked day becomes a DateUtils string kept in m_DateStart; nothing reloads until the
        // date filter button is pressed.
        m_DateStartDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                c.set(year, monthOfYear, dayOfMonth);
                m_DateStart = DateUtils.getDate(c);
                m_DateStartTextView.setText(m_DateStart);
            }

        }, mYear, mMonth, mDay);
        // The latest selectable date is the moment the picker was built; the NoSuchMethodError
        // catch keeps the dialog working, without that limit, on platforms lacking setMaxDate.
        try {
            m_DateStartDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    private void initDateEndPicker() {
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Same setup as the start picker, writing m_DateEnd instead.
        m_DateEndDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                c.set(year, monthOfYear, dayOfMonth);
                m_DateEnd = DateUtils.getDate(c);
                m_DateEndTextView.setText(m_DateEnd);
            }
        }, mYear, mMonth, mDay);
        try {
            m_DateEndDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    private void countTurnover() {
        String startDate = getStartDate();
        String endDate = getEndDate();
        // The statistics queries get a flag that is true when sync-all is off; the list queries do
        // not take this flag.
        boolean isNotSyncAll = !CommonUtils.isSyncAllEnabled();
        DBManager dbMng = DBManager.getInstance();
        int quantity = dbMng.getNumOrders(startDate, endDate, isNotSyncAll);
        float turnOver = dbMng.getTurnover(startDate, endDate, isNotSyncAll);
        // -1 marks "no day count" and is shown as "-". Example: turnover 700 over 7 days gives
        // 100, formatted by ".00" as "100.00" and shown after the currency symbol.
        float averageTurnover = m_CountDays != 0 ? turnOver / m_CountDays : -1;
        String currency = CommonUtils.getCurrencySymbol();

        DecimalFormat df = new java.text.DecimalFormat(".00");
        // Total turnover is formatted by StrUtils.normalizePrice, while the average uses the local
        // DecimalFormat.
        String turnoverString = currency + StrUtils.normalizePrice(turnOver);
        String avgString = df.format(averageTurnover);
        m_QuantityTextView.setText(String.valueOf(quantity));
        m_TurnOverTextView.setText(turnoverString);
        
        avgString = currency + avgString;
        // Exact float comparison works here because -1 and 0 are only produced directly, by the -1
        // fallback or by a zero turnover divided by a day count.
        if(averageTurnover == -1) {
        	avgString = "-";
        } else if(averageTurnover == 0) {
        	avgString = currency + "0";
        }
        
        m_AveTurnOverTextView.setText(avgString);   
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity hides the soft keyboard before normal handling
        // continues.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen is blocked with a toast while no SD card is present.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left,
                R.anim.anim_exit_2_right);
    }

    /**
     * Preset ranges are counted back from today with offsets 6 and 29, one less than the day
     * counts 7 and 30 set for averages; all-dates and search fall through to null.
     */
    private String getStartDate() {
        String today = DateUtils.getNowStr();
        switch (m_FilterType) {
            case FILTER_DATE_TODAY:
                return today;
            case FILTER_DATE_LAST_7_DAYS:
                return DateUtils.getBeforeDate(today, 6);
            case FILTER_DATE_LAST_30_DAYS:
                return DateUtils.getBeforeDate(today, 29);
            case FILTER_DATE_USER_DEFINE:
                return m_DateStart;
        }

        return null;
    }

    /**
     * Every range end, including the user-defined one, is the chosen end date passed through
     * getBeforeDate with -1, the same helper the start uses with positive offsets; all-dates and
     * search get null.
     */
    private String getEndDate() {
        String today = DateUtils.getNowStr();
        switch (m_FilterType) {
            case FILTER_DATE_TODAY:
            case FILTER_DATE_LAST_7_DAYS:
            case FILTER_DATE_LAST_30_DAYS:
                return DateUtils.getBeforeDate(today, -1);
            case FILTER_DATE_USER_DEFINE:
                return DateUtils.getBeforeDate(m_DateEnd, -1);
        }
        return null;
    }

    /**
     * The list is hidden while loading so stale rows are not shown; INIT_DATA_SUCCESS dismisses
     * the dialog and shows the list again.
     */
    private void showLoadingDialog() {
        m_DialogLoading = UIUtils.createLoadingDialog(this);
        m_DialogLoading.show();
        m_OrderListView.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets search and filter state, then loads the first page of all orders.
     */
    private void reloadOrderList() {
        m_SearchingTableCode = null;
        m_FilterType = FILTER_DATE_ALL;
        reloadOrderList(null, null);
    }

    private void reloadOrderList(final String startDate, final String endDate) {
        showLoadingDialog();
        new Thread() {
            public void run() {
                DBManager dbMng = DBManager.getInstance();
                // Count and first page are read from the same bounds; the count becomes the
                // adapter size and the page the first rows.
                m_TmpNumberOrders = dbMng.getNumOrders(startDate, endDate);
                m_TmpOrderList = dbMng.getOrderList(0, NUM_ORDERS_PER_PAGE, startDate, endDate);
                // super.run is called after posting, so the message is not held back by it.
                m_Handler.sendEmptyMessage(INIT_DATA_SUCCESS);
                super.run();
            }
        }.start();
    }

    /**
     * Table-code variant of the reload; count and first page both use tabNo.
     */
    private void reloadOrderList(final String tabNo) {
        showLoadingDialog();
        new Thread() {
            public void run() {
                DBManager dbMng = DBManager.getInstance();
                m_TmpNumberOrders = dbMng.getNumOrders(tabNo);
                m_TmpOrderList = dbMng.getOrderList(0, NUM_ORDERS_PER_PAGE, tabNo);
                m_Handler.sendEmptyMessage(INIT_DATA_SUCCESS);
                super.run();
            }
        }.start();
    }

    /**
     * Fetches one page for a date range on a worker thread and posts it as LOAD_DATA_SUCCESS; the
     * loading flag is set first on the calling thread.
     */
    private void loadMoreOrder(final int startIndex, final String startDate, final String endDate) {
        m_IsLoadingMoreData = true;
        new Thread() {
            public void run() {
                DBManager dbMng = DBManager.getInstance();
                List<JDDD_Order> page = dbMng.getOrderList(startIndex, NUM_ORDERS_PER_PAGE, startDate, endDate);
                m_Handler.obtainMessage(LOAD_DATA_SUCCESS, page).sendToTarget();
                super.run();
            }
        }.start();
    }

    /**
     * Table-code variant of loadMoreOrder, used while m_FilterType is FILTER_SEARCH.
     */
    private void loadMoreOrder(final int startIndex, final String tableCode) {
        m_IsLoadingMoreData = true;
        new Thread() {
            public void run() {
                DBManager dbMng = DBManager.getInstance();
                List<JDDD_Order> page = dbMng.getOrderList(startIndex, NUM_ORDERS_PER_PAGE, tableCode);
                m_Handler.obtainMessage(LOAD_DATA_SUCCESS, page).sendToTarget();
                super.run();
            }
        }.start();
    }

    // Drops the destination orders from the first one of the loaded page onwards, then appends the page
    private void addNonDuplicatedOrder(List<JDDD_Order> destOrderList, List<JDDD_Order> sourceOrderList) {
        boolean isFound = false;
        // Orders are matched by getDatabaseID against the page's first element. Example: with 200
        // loaded orders and a page starting at the one in position 150, positions 150 to 199 are
        // dropped and the page is appended after position 149; when no match is found nothing is
        // dropped.
        JDDD_Order order = sourceOrderList.get(0);
        Iterator<JDDD_Order> iterator = destOrderList.iterator();
        while (iterator.hasNext()) {
            JDDD_Order destOrder = iterator.next();
            if (isFound) {
                iterator.remove();
            } else {
                if (destOrder.getDatabaseID() == order.getDatabaseID()) {
                    isFound = true;
                    iterator.remove();
                }
            }
        }
        destOrderList.addAll(sourceOrderList);
    }

    /**
     * Row source for the order list; its size is the stored count rather than the loaded list
     * size, which is what drives paging from getView.
     */
    class OrderListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returning the total count lets the list scroll over rows not yet loaded.
            return m_NumOrders;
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
            if (convertView == null) {
                convertView = LayoutInflater.from(OrderHistoryActivity.this).inflate(R.layout.activity_order_history_item, parent, false);
            }

            TextView tursotab_no = (TextView) convertView.findViewById(R.id.tv_tab_no);
            TextView total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
            TextView timesDetail = (TextView) convertView.findViewById(R.id.tv_time);
            Button detailsButton = (Button) convertView.findViewById(R.id.btn_details);
            // With totals hidden, the price area is swapped for a blank spacer; recycled rows keep
            // this state.
            if(CommonUtils.isHideTotalEnabled()) {
            	convertView.findViewById(R.id.sv_total_price).setVisibility(View.GONE);
            	convertView.findViewById(R.id.view_blank).setVisibility(View.VISIBLE);
            }
            
            TextView discountPrice = (TextView) convertView.findViewById(R.id.tv_discount_price);
            Button remark = (Button) convertView.findViewById(R.id.btn_remarks);
            final ImageView ivOnLock = (ImageView) convertView.findViewById(R.id.iv_on_lock);
            final ImageView ivUnread = (ImageView) convertView.findViewById(R.id.iv_unread);
            Button payBtn = (Button) convertView.findViewById(R.id.btn_paid);
            TextView txtUnpaid = (TextView) convertView.findViewById(R.id.tv_unpaid);

            // Before the first reload finishes m_OrderList is null, so inflated rows are returned
            // empty.
            if (m_OrderList == null) return convertView;
            // Rows beyond the loaded list stay empty and start the next page load. The value
            // passed as start index is position divided by the page size, so position 450 gives 2.
            if (position >= m_OrderList.size() && position < m_NumOrders) {
                if (!m_IsLoadingMoreData) {
                    int startIndex = position / NUM_ORDERS_PER_PAGE;
                    if (m_FilterType == FILTER_SEARCH) {
                        loadMoreOrder(startIndex, m_SearchingTableCode);
                    } else {
                        loadMoreOrder(startIndex, getStartDate(), getEndDate());
                    }
                }
                return convertView;
            }
            final JDDD_Order order = m_OrderList.get(position);
            ivUnread.setVisibility(View.INVISIBLE);
            ivOnLock.setVisibility(View.INVISIBLE);

            // The unread marker takes precedence; the lock marker shows only for read orders that
            // are synced.
            if (order.isUnread()) {
                ivUnread.setVisibility(View.VISIBLE);
            } else {
                if (order.isSync()) {
                    ivOnLock.setVisibility(View.VISIBLE);
                }
            }

            if (order.getTableCode() != null && !order.getTableCode().equals("")) {
                tursotab_no.setText(order.getTableCode());
            } else {
                // A single space keeps the row's text view from showing old text when the table
                // code is empty.
                tursotab_no.setText(" ");
            }

            float txnPrice = order.getTxnPrice(); // including discount price
            float dPrice = order.getDiscountPrice();

            // A negative discount means no discount: one price is shown and the discount view is
            // hidden. The two branches set different paint flag values (1 vs 17) on the total
            // price.
            if (dPrice < 0) {
                total_price.setText(StrUtils.getPriceString(txnPrice, true));
                total_price.getPaint().setFlags(1);
                discountPrice.setText("");
                discountPrice.setVisibility(View.GONE);
            } else {
                // Clearing the discount makes getTxnPrice give the undiscounted price; it is put
                // back at once because the same order object stays in m_OrderList and is sent to
                // the detail screen.
                order.setDiscountPrice(-1);
                float orderRealPrice = order.getTxnPrice(); // without discount price
                order.setDiscountPrice(dPrice);
                total_price.setText(StrUtils.getPriceString(orderRealPrice, true));
                total_price.getPaint().setFlags(17);
                discountPrice.setText(StrUtils.getPriceString(txnPrice, true));
                discountPrice.setVisibility(View.VISIBLE);
            }

            // Payment views are reset before being set, because recycled rows may carry the
            // previous order's state.
            payBtn.setVisibility(View.GONE);
            txtUnpaid.setVisibility(View.GONE);
            if (CommonUtils.isPaymentEnabled()) {
                if (order.isPaid()) {
                    payBtn.setVisibility(View.VISIBLE);
                } else {
                    txtUnpaid.setVisibility(View.VISIBLE);
                }
            }

            payBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new TransactionRecordPopupWindow(OrderHistoryActivity.this, order, null).show(v);
                }
            });

            remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or empty remark shows the no-remark dialog instead.
                    if (!"".equals(order.getRemark()) && order.getRemark() != null) {
                        new AlertDialog.Builder(OrderHistoryActivity.this).setTitle(
                                getResources().getString(R.string.remark)).setMessage(
                                order.getRemark()).show();
                    } else {
                        new AlertDialog.Builder(OrderHistoryActivity.this).setTitle(
                                getResources().getString(R.string.no_remark)).setMessage(
                                getResources().getString(R.string.no_remark1)).show();
                    }
                }
            });

            timesDetail.setText(order.getOrderTime());
            detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening an unread order marks it read through OrderInfoManager and on the
                    // object, and hides the marker without waiting for a refresh.
                    if (order.isUnread()) {
                        OrderInfoManager.updateOrderDataAfterRead(order.getID());
                        order.setUnread(false);
                        ivUnread.setVisibility(View.INVISIBLE);
                    }

                    if (!CommonUtils.hasSDCard()) {
                        UIUtils.showToast(OrderHistoryActivity.this, R.string.no_sdcard);
                        return;
                    }

                    Intent intent = new Intent(OrderHistoryActivity.this, OrderDetailActivity.class);
                    intent.putExtra("order", order);
                    // Request code 1 routes the returned changes to onActivityResult, which
                    // patches or removes the order by ID.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.anim_enter_from_right,
                            R.anim.anim_exit_2_left);
                }
            });
            return convertView;
        }
    }

    /**
     * Registered on the application-wide LocalBroadcastManager in onCreate and unregistered in
     * onDestroy, so the receiver lives as long as the activity.
     */
    private void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("network.event.newOrder");
        m_Receiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).registerReceiver(m_Receiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).unregisterReceiver(m_Receiver);
        super.onDestroy();
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("network.event.newOrder")) {
                // 0 is the default when the extra is missing and is treated as "no order".
                int orderID = intent.getIntExtra("newOrder", 0);
                if (orderID == 0) return;

                JDDD_Order order = OrderInfoManager.getOrder(orderID);
                if (order == null) return;

                // New orders go to the top of the list, and the count grows with them so the
                // adapter size stays equal to list size plus unloaded rows.
                m_OrderList.add(0, order);
                m_NumOrders++;
                m_OrderListAdapter.notifyDataSetChanged();
            }
        }
    }
}
