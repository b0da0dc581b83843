/*
 * Shows stored orders as a list filled a page at a time from the database, narrowed by a date
 * range or a table-code search and then by pay state, beside a statistics panel of order count,
 * turnover and daily average. Each reload bumps a generation number and runs a worker thread whose
 * first page and total return through m_Handler as INIT_DATA_SUCCESS, after which filterOrderList
 * rebuilds the pay-state view and refreshes the adapter. Rows past the loaded pages make the
 * adapter call loadMoreOrder, and that page is merged only if the generation still matches.
 * New-order broadcasts and detail-screen results edit m_OrderList in place on the main thread.
 */
package com.selnetra.app.history;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.JDDD.R;
import com.selnetra.app.EasyOrder;
import com.selnetra.app.common.JDDDActivity;
import com.selnetra.app.common.dialog.TransactionRecordPopupWindow;
import com.selnetra.bean.JDDD_Order;
import com.selnetra.db.DBManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.OrderInfoManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * The activity is its own click listener for the navigation, search, statistics and date buttons,
 * while the date radio group, the pay-state popup and the list rows use lambdas; the list reads
 * m_FilteredOrderList through the inner OrderListAdapter.
 */
public class HistoryOrderActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * List top padding in dp while the statistics panel is hidden; showStatistics adds
     * VIEW_HEIGHT_DATE_FILTER_IN_DP to it, so the list leaves 160 dp above its rows while the
     * panel shows.
     */
    private static final int DEFAULT_LIST_PENDING_TOP_IN_DP = 20;
    private static final int VIEW_HEIGHT_DATE_FILTER_IN_DP  = 140;
    /**
     * Message codes for m_Handler: INIT_DATA_SUCCESS carries a fresh first page, LOAD_DATA_SUCCESS
     * a further page, and LOAD_STAT_SUCCESS (below) says the statistics fields have been set.
     */
    private static final int INIT_DATA_SUCCESS              = 30;
    private static final int LOAD_DATA_SUCCESS              = 31;
    private static final int ANIM_DURATION                  = 300;
    /**
     * Rows per database page; the adapter also divides a row index by it to get the page number
     * passed to loadMoreOrder, so position 450 maps to page 2.
     */
    private static final int NUM_ORDERS_PER_PAGE            = 200;

    /**
     * Values of m_FilterType. The three presets and FILTER_DATE_USER_DEFINE give a date range
     * through getStartDate and getEndDate, FILTER_DATE_ALL and FILTER_SEARCH give null bounds, and
     * FILTER_SEARCH makes paging use m_SearchingTableCode instead.
     */
    private static final int FILTER_DATE_ALL                = 0;
    private static final int FILTER_DATE_TODAY              = 1;
    private static final int FILTER_DATE_LAST_7_DAYS        = 2;
    private static final int FILTER_DATE_LAST_30_DAYS       = 3;
    private static final int FILTER_DATE_USER_DEFINE        = 4;
    private static final int FILTER_SEARCH                  = 5;

    private static final int LOAD_STAT_SUCCESS              = 32;

    /**
     * Values of m_PayStateFilter, applied in memory by filterOrderList on top of the database
     * query; PAID keeps orders whose isPaid() is true and UNPAID keeps the rest.
     */
    private static final int PAY_STATE_FILTER_ALL           = 0;
    private static final int PAY_STATE_FILTER_PAID          = 1;
    private static final int PAY_STATE_FILTER_UNPAID        = 2;

    /**
     * Orders loaded so far for the current query, page after page in database order, with orders
     * from broadcasts put at the front; null until the first INIT_DATA_SUCCESS arrives.
     */
    private List<JDDD_Order> m_OrderList;
    private OrderListAdapter m_OrderListAdapter;
    private ListView m_OrderListView;
    private Dialog m_DialogLoading;
    private InputMethodManager imm;

    /** View 显示访问 */
    private RelativeLayout m_OrderHistoryLayout;
    private RelativeLayout m_SearchLayout;

    /**
     * Database total for the current query, not the number loaded; broadcasts add to it and
     * deletions from the detail screen subtract from it, so the adapter can count rows that are
     * not loaded yet.
     */
    private int m_OrderCount;
    private int m_TmpOrderCount;
    private List<JDDD_Order> m_TmpOrderList;
    /**
     * Orders of m_OrderList that pass m_PayStateFilter, rebuilt by filterOrderList; the same list
     * object is reused after the first build.
     */
    private List<JDDD_Order> m_FilteredOrderList;
    private int m_FilteredOrderCount;
    /**
     * Built in the constructor, so its callback runs on the thread that creates the activity, the
     * same thread as clicks and local broadcasts; worker threads hand their results to it instead
     * of touching the list fields.
     */
    private final Handler m_Handler;
    private MyBroadcastReceiver m_Receiver;
    /**
     * True from a loadMoreOrder call until LOAD_DATA_SUCCESS is handled, so the adapter asks for
     * at most one further page at a time.
     */
    private boolean m_IsLoadingMoreData;
    /**
     * Raised by each reloadOrderList; loadMoreOrder captures it and LOAD_DATA_SUCCESS merges a
     * page only while the captured value still matches, so a page of an old query is not merged
     * into a new one.
     */
    private int m_LoadGeneration;

    private Button m_BtnPayState;
    /**
     * Pay-state filter chosen through m_BtnPayState; it is not reset by reloads, so a new query is
     * filtered the same way.
     */
    private int m_PayStateFilter = PAY_STATE_FILTER_ALL;

    /** 以下View 显示/访问 */

    // 导航区
    /** 背景图片 */
    private ImageView m_ImageViewBG;
    /** 菜单按钮 */
    private Button m_MenuBtn;
    // 查询表单区
    private RadioGroup m_FilterGroup;
    private View m_FilterLayout;
    private View m_CountLayout;
    /**
     * Number of days the average divides by: 0 for all orders (the average then shows a dash), 1,
     * 7 or 30 for the presets, or the DateUtils.getDayDiff result for a custom range.
     */
    private int m_CountDays = 0;
    /**
     * Latest statistics, written on the main thread by the runnable the stat worker posts and read
     * when LOAD_STAT_SUCCESS is handled.
     */
    private int m_StatOrderCount = 0;
    private float m_StatOrderTurnover = 0f;
    /**
     * Last statistics worker and the range it was started for; startLoadStat compares them to skip
     * a second thread for the same range and to discard results of a range that is no longer
     * current.
     */
    private Thread m_LoadStatThread = null;
    private String m_StatDateStart = null;
    private String m_StatDateEnd = null;
    /** 日期 */
    private TextView m_DateStartBtn;
    private TextView m_DateEndBtn;

    private TextView m_QuantityTextView;
    private TextView m_TurnOverTextView;
    private TextView m_AveTurnOverTextView;
    private TextView m_TitleTextView;
    /**
     * Set around programmatic changes to m_FilterGroup so the checked-change listener returns
     * early instead of starting another reload.
     */
    private boolean m_IgnoreCheckedChange = false;
    private final int m_ThemeColor;

    /**
     * Current query kind; it decides the date bounds from getStartDate/getEndDate and whether
     * further pages are read by table code.
     */
    private int m_FilterType = FILTER_DATE_ALL;
    /**
     * Dates shown on the two date buttons and used for a custom range: empty strings after
     * choosing all, the preset's dates after a preset, or the values picked in the date dialogs.
     */
    private String m_DateStart;
    private String m_DateEnd;
    /**
     * Table code of the running search, passed again when further search pages load;
     * reloadOrderList() clears it.
     */
    private String m_SearchingTableCode;

    /**
     * The theme color and the handler are set here because both fields are final.
     */
    public HistoryOrderActivity() {

        m_ThemeColor = UIUtils.getLightThemeColor();

        m_Handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case INIT_DATA_SUCCESS:
                        // A fresh first page replaces the whole list: the loading dialog goes away
                        // and the list, hidden by showLoadingDialog, is shown again.
                        DialogManager.dismiss(m_DialogLoading );
                        m_OrderListView.setVisibility(View.VISIBLE);
                        m_OrderListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

                        // The worker thread sent its first page as msg.obj and the total as
                        // msg.arg1. The list holds at most one page of 200 orders,
                        // while the count is the database total for the same filter.
                        m_OrderList = (List<JDDD_Order>) msg.obj;
                        m_OrderCount = msg.arg1;

                        // Rebuilds the pay-state view and the adapter count from the new page and
                        // total.
                        filterOrderList();

                        break;
                    case LOAD_DATA_SUCCESS:
                        // msg.obj holds one further page, merged only if no reload started since.
                        if (msg.arg1 == m_LoadGeneration) {
                            addNonDuplicatedOrder(m_OrderList, (List<JDDD_Order>) msg.obj);
                        }

                        // Runs even when a stale page was dropped; refreshing the adapter lets
                        // rows past the loaded ones request again once the flag below is cleared.
                        filterOrderList();

                        // 解除加载数据flag
                        m_IsLoadingMoreData = false;
                        break;
                    case LOAD_STAT_SUCCESS:
                        // The counters were stored by the runnable the stat worker posted, just
                        // before this message was sent.
                        updateStatView(m_StatOrderCount, m_StatOrderTurnover);
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_history);

        // The receiver is registered after initView; until the first page arrives m_OrderList is
        // null and new-order broadcasts are ignored.
        initView();
        registerBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {

        // Unregisters from the same LocalBroadcastManager instance, obtained from the application
        // object, that registerBroadcastReceiver used.
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).unregisterReceiver(m_Receiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResultCallback(final int requestCode, final int resultCode, final Intent data ) {
        if(resultCode == RESULT_OK) {
            // The flags say what happened; a flag whose order extra is missing is skipped by the
            // null checks below.
            final boolean isModified = data.getBooleanExtra("isModified", false );
            final boolean isDeleted = data.getBooleanExtra("isDeleted", false );
            final JDDD_Order orderModified = (JDDD_Order) data.getSerializableExtra( "orderModified" );
            final JDDD_Order orderDeleted = (JDDD_Order)data.getSerializableExtra( "orderDeleted" );

            if(isDeleted || isModified ) {
                if(isModified && orderModified != null ) {
                    updateOrder(orderModified );
                }
                if(isDeleted && orderDeleted != null ) {
                    // Stops at the first ID match; the break right after remove() ends the loop
                    // before the iterator is used again on the changed list.
                    for (final JDDD_Order order : m_OrderList) {
                        if (order.getID().equals(orderDeleted.getID())) {
                            m_OrderList.remove(order);
                            // Keeps the adapter count in step: one order fewer in the total means
                            // one row fewer.
                            m_OrderCount--;
                            break;
                        }
                    }
                }
                filterOrderList();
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

    /**
     * Binds views, wires listeners, starts the first unfiltered load and applies the skin; the
     * adapter is set before that load because its handler message calls notifyDataSetChanged on
     * it.
     */
    private void initView() {

        /** 1、设置布局隐藏项 */

        m_OrderHistoryLayout = findViewById(R.id.layout_order_history);
        m_ImageViewBG = findViewById(R.id.iv_bg);

        // 导航区
        Button btnSearchView = findViewById(R.id.btn_search_view);
        m_MenuBtn = findViewById(R.id.btn_back);
        m_TitleTextView = findViewById(R.id.tv_order_history_title);
        m_OrderListView = findViewById(R.id.lv_order_history);
        // The adapter is created once here; filterOrderList notifies it after every change to the
        // lists.
        m_OrderListView.setAdapter(m_OrderListAdapter = new OrderListAdapter());
        OverScrollDecoratorHelper.setUpOverScroll(m_OrderListView);

        // 查询表单区
        Button btnSearch = findViewById(R.id.btn_search);
        Button btnClear = findViewById(R.id.btn_clear);

        // 数据统计区
        Button btnStatView = findViewById(R.id.btn_stat_view);
        Button btnHotSaleView = findViewById(R.id.btn_hot_sale_view);
        m_FilterLayout = findViewById(R.id.layout_filter);
        m_CountLayout = findViewById(R.id.layout_count_bottom);
        // 日期单选按钮组
        m_FilterGroup = findViewById(R.id.rdoGrp_filter);
        // 开始日期，结束日期
        m_DateStartBtn = findViewById(R.id.date_start_btn);
        m_DateEndBtn = findViewById(R.id.date_end_btn);
        Button btnDateFilter = findViewById(R.id.btn_date_filter);

        // 报表数值
        m_QuantityTextView = findViewById(R.id.tv_order_quantity);
        m_TurnOverTextView = findViewById(R.id.tv_turnover);
        m_AveTurnOverTextView = findViewById(R.id.tv_average_turnover);

        /** 2、设置按钮等监听器 */

        // 搜索区域
        btnSearchView.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnClear.setOnClickListener(this);

        // 导航区
        m_MenuBtn.setOnClickListener(this);

        // 搜索区域
        m_SearchLayout = findViewById(R.id.layout_order_search);

        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        /** 3、加载订单数据并绑定Adapter */
        reloadOrderList();

        /** 4、加载自定义数据(图标/文字/颜色) */
        changeSkin();

        // 数据统计区，设置数据统计是否允许查看
        if (CommonUtils.isHideReportEnabled()) {
            // With reports hidden both the statistics and hot-sale buttons are removed; their
            // listeners are still set below.
            btnStatView.setVisibility(View.GONE);
            btnHotSaleView.setVisibility(View.GONE);
        }

        btnStatView.setOnClickListener(this);
        btnHotSaleView.setOnClickListener(this);
        btnDateFilter.setOnClickListener(this);

        // 查询日期（开始）
        m_DateStartBtn.setOnClickListener(this);

        // 查询日期（结束）
        m_DateEndBtn.setOnClickListener(this);

        // 日期筛选
        m_FilterGroup.setOnCheckedChangeListener((group, checkedId) -> {

            // 因点击统计按钮或其他事件需要【全部】时，不必重新加载数据
            if (m_IgnoreCheckedChange) {
                return;
            }

            // Only the three presets and All reload from here; a custom range is applied by the
            // date filter button instead.
            if (checkedId == R.id.rdoBtn_date_all) { // 全部

                updateFilterType(FILTER_DATE_ALL);

            } else if (checkedId == R.id.rdoBtn_date_today) { // 当天

                updateFilterType(FILTER_DATE_TODAY);

            } else if (checkedId == R.id.rdoBtn_date_last7) { //最近7天

                updateFilterType(FILTER_DATE_LAST_7_DAYS);

            } else if (checkedId == R.id.rdoBtn_date_last30) { // 最近30天

                updateFilterType(FILTER_DATE_LAST_30_DAYS);

            } else {
                // Any other id, including -1 from clearCheck(), changes nothing here.
                return;
            }

            // Order matters: updateFilterType has set m_FilterType, updateDateSelection fills the
            // date buttons from it, and getStartDate/getEndDate read it for the query and the
            // statistics.
            updateDateSelection();

            reloadOrderList(getStartDate(), getEndDate());
            startLoadStat();

        });

        // 初始设置报表数值
        m_QuantityTextView.setText("-");
        m_TurnOverTextView.setText("-");
        m_AveTurnOverTextView.setText("-");

        // Tapping the title scrolls the list back to its first row.
        m_TitleTextView.setOnClickListener(view -> m_OrderListView.smoothScrollToPosition(0));

        m_BtnPayState = findViewById(R.id.btn_pay_state);
        m_BtnPayState.setOnClickListener(view -> showPayStateFilter(m_BtnPayState));
        // The pay-state filter is offered only when payments are enabled, the same setting that
        // shows the paid labels in the rows.
        m_BtnPayState.setVisibility(CommonUtils.isPaymentEnabled() ? View.VISIBLE : View.GONE);

        UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
        UIUtils.fitsWindowSize(findViewById(R.id.layout_order_search), 5);
        UIUtils.fitsWindowSize(findViewById(R.id.lv_order_history ), 13);
        UIUtils.fitsWindowSize(findViewById(R.id.layout_count_bottom ), 13);
    }

    /** ******************************* 以下方法用于加载自定义图标相关 ******************************* */

    private void changeSkin() {

        // 背景图片
        if (CommonUtils.stretchBGImageEnabled()) {
            // FIT_XY stretches the background to the view exactly; CENTER_CROP keeps its aspect
            // ratio and trims the edges.
            m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        UIUtils.loadSkinImage(m_ImageViewBG, "local_caidanditu_1.png", 800, 600,
                R.drawable.bg);
        // Loads the menu button skin once, after the first layout pass; the listener removes
        // itself so later layouts don't load it again.
        m_OrderHistoryLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16; older releases only
                        // have removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            m_OrderHistoryLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            m_OrderHistoryLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        // 菜单按钮
                        UIUtils.loadSkinImage(m_MenuBtn, "local_btn_menu.png");
                    }
                });

    }

    /** ******************************* 监听器部分 ******************************* */
    @Override
    public void onClick(View view) {

        // Every button handled here is gated by UIUtils.allowClick; a rejected click does nothing.
        if (!UIUtils.allowClick()) {
            return;
        }

        // 导航区
        if (view.getId() == R.id.btn_search_view) {

            // 展示搜索框
            if (!m_SearchLayout.isShown()) {

                // 显示搜索布局
                m_SearchLayout.setVisibility(View.VISIBLE);

                // 隐藏候数据统计表单布局
                if (m_FilterLayout.getVisibility() == View.VISIBLE) {
                    // Hiding the statistics panel also reloads all orders, since hideStatistics
                    // calls reloadOrderList().
                    hideStatistics();
                }

                // 设置标题
                m_TitleTextView.setText(R.string.history_order);

            } else { // 隐藏搜索框

                // 隐藏键盘
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    // Closing the search first drops the keyboard if a focused view still has a
                    // window.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // 隐藏搜索布局
                if (m_SearchLayout.getVisibility() == View.VISIBLE) {
                    // Leaving search goes back to the unfiltered list; reloadOrderList() also
                    // clears the search code and the filter type.
                    m_SearchLayout.setVisibility(View.GONE);

                    // 重新加载全部信息
                    reloadOrderList();
                }
            }

        } else if (view.getId() == R.id.btn_search) {
            searchOrders();
        } else if (view.getId() == R.id.btn_clear) {
            ((EditText) findViewById(R.id.et_search)).setText("");

        } else if (view.getId() == R.id.btn_back) { // 返回

            onBackPressed();

        } else if (view.getId() == R.id.btn_stat_view) { // 数据统计

            // The filter panel's visibility is the toggle state of the statistics view.
            if (m_FilterLayout.getVisibility() == View.GONE) {

                showStatistics();

                // 更新数据
                startLoadStat();

                m_TitleTextView.setText(R.string.data_count);

            } else {

                // 隐藏候数据统计表单布局
                hideStatistics();

                m_TitleTextView.setText(R.string.history_order);
            }

            // Statistics and search are not shown together, so opening or closing statistics hides
            // the search bar.
            if (m_SearchLayout.getVisibility() == View.VISIBLE) {
                m_SearchLayout.setVisibility(View.GONE);
            }

            // 统计按钮点击后，重置【全部】选项
            m_IgnoreCheckedChange = true;
            // Checks All with the listener muted so no reload starts; m_FilterType itself is not
            // changed by this.
            m_FilterGroup.check(R.id.rdoBtn_date_all);
            m_IgnoreCheckedChange = false;

        } else if (view.getId() == R.id.btn_hot_sale_view) { // 热销商品

            startActivity(new Intent(
                    HistoryOrderActivity.this, HotSaleItemActivity.class));
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);

        } else if (view.getId() == R.id.btn_date_filter) {

            // A custom range needs both dates; the empty strings left by All count as missing.
            if (m_DateStart == null || m_DateStart.isEmpty() || m_DateEnd == null || m_DateEnd.isEmpty()) {

                UIUtils.showToast(this,getResources().getString(R.string.select_date));
                return;

            } else if (DateUtils.compareDate(m_DateStart,m_DateEnd) > 0) {

                // A start later than the end, a compareDate result above zero, is refused with a
                // toast.
                UIUtils.showToast(this,getResources().getString(R.string.date_limit));
                return;
            } else {

                // m_FilterType becomes custom first, so updateFilterType below can't return early
                // for a preset that was selected before, and clearCheck() runs muted so the group
                // shows no preset unless one matches.
                m_FilterType = FILTER_DATE_USER_DEFINE;
                m_IgnoreCheckedChange = true;
                m_FilterGroup.clearCheck();
                // 实际查询日期天数
                m_CountDays = DateUtils.getDayDiff(m_DateStart, m_DateEnd);
                // A range ending on today's date becomes the matching preset when getDayDiff gives
                // 1, 7 or 30, checking Today, Last 7 or Last 30 and rebuilding the bounds from
                // today; any other count stays custom with m_CountDays as computed.
                if (m_DateEnd.equals(DateUtils.getNowDateTimeStr())) {
                    if (m_CountDays == 1) { // 选择的是今天
                        updateFilterType(FILTER_DATE_TODAY);
                        m_FilterGroup.check(R.id.rdoBtn_date_today);
                    } else if (m_CountDays == 7) {
                        updateFilterType(FILTER_DATE_LAST_7_DAYS);
                        m_FilterGroup.check(R.id.rdoBtn_date_last7);
                    } else if (m_CountDays == 30) {
                        updateFilterType(FILTER_DATE_LAST_30_DAYS);
                        m_FilterGroup.check(R.id.rdoBtn_date_last30);
                    }
                }
                m_IgnoreCheckedChange = false;
                // Both the reload and the statistics read the bounds for the final m_FilterType.
                reloadOrderList(getStartDate(), getEndDate());
                startLoadStat();
            }

        } else if (view.getId() == R.id.date_start_btn) {
            showDateStartPicker();

        } else if (view.getId() == R.id.date_end_btn) {
            showDateEndPicker();

        }
    }

    // 更新过滤条件

    private void updateFilterType (int targetFilterType) {
        // Switches to a date preset and sets the day count used for the average; asking for the
        // current preset again returns without change, and other values (custom, search) reach
        // default and change nothing.
        switch (targetFilterType) {
            case FILTER_DATE_ALL:
                if (m_FilterType == FILTER_DATE_ALL) {
                    return;
                }

                m_FilterType = FILTER_DATE_ALL;
                m_CountDays = 0;
                break;

            case FILTER_DATE_TODAY:
                if (m_FilterType == FILTER_DATE_TODAY) {
                    return;
                }
                m_FilterType = FILTER_DATE_TODAY;
                m_CountDays = 1;
                break;

            case FILTER_DATE_LAST_7_DAYS:
                if (m_FilterType == FILTER_DATE_LAST_7_DAYS) {
                    return;
                }
                m_FilterType = FILTER_DATE_LAST_7_DAYS;
                m_CountDays = 7;
                break;

            case FILTER_DATE_LAST_30_DAYS:
                if (m_FilterType == FILTER_DATE_LAST_30_DAYS) {
                    return;
                }
                m_FilterType = FILTER_DATE_LAST_30_DAYS;
                m_CountDays = 30;
                break;

            default:
                break;
        }

    }

    /** 显示查询表单布局 */
    private void showStatistics() {

        // Makes room for the panel by raising the list's top padding to 160 dp, then 10 ms later
        // scrolls the list by minus the 140 dp panel height over the 300 ms fade. At a density of
        // 2.0 that is 320 px of padding and a 280 px scroll.
        m_FilterLayout.setVisibility(View.VISIBLE);
        m_CountLayout.setVisibility(View.VISIBLE);

        // 透明度动画
        AnimationSet moveAnim = new AnimationSet(true);
        AlphaAnimation alphaAnim = new AlphaAnimation(0.1f, 1.0f);

        moveAnim.setDuration(ANIM_DURATION);
        moveAnim.addAnimation(alphaAnim);

        m_FilterLayout.setAnimation(moveAnim);
        m_CountLayout.setAnimation(moveAnim);
        moveAnim.setFillAfter(true);

        int init_margin_top =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (float) (DEFAULT_LIST_PENDING_TOP_IN_DP + VIEW_HEIGHT_DATE_FILTER_IN_DP),
                        this.getResources().getDisplayMetrics());

        m_OrderListView.setPadding(
                m_OrderListView.getPaddingLeft(), init_margin_top,
                m_OrderListView.getPaddingRight(), m_OrderListView.getPaddingBottom());
        m_OrderListView.postDelayed(() -> {

            int margin_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    (float) HistoryOrderActivity.VIEW_HEIGHT_DATE_FILTER_IN_DP,
                    HistoryOrderActivity.this.getResources().getDisplayMetrics());

            m_OrderListView.smoothScrollBy(-margin_top, HistoryOrderActivity.ANIM_DURATION);

        }, 10);
    }

    /** 隐藏查询表单布局 */
    private void hideStatistics() {

        // 隐藏查询表单布局
        m_FilterLayout.setVisibility(View.GONE);
        // Hides both panels, sets the list padding back to 20 dp and reloads all orders, which
        // also resets m_FilterType to all.
        m_CountLayout.setVisibility(View.GONE);

        // 透明度动画，隐藏
        AnimationSet moveAnim = new AnimationSet(true);
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);

        moveAnim.setDuration(ANIM_DURATION);
        moveAnim.addAnimation(alphaAnim);

        m_FilterLayout.setAnimation(moveAnim);
        m_CountLayout.setAnimation(moveAnim);

        moveAnim.setFillAfter(false);

        int pending_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_LIST_PENDING_TOP_IN_DP,this.getResources().getDisplayMetrics());

        m_OrderListView.setPadding(m_OrderListView.getPaddingLeft(), pending_top,
                m_OrderListView.getPaddingRight(), m_OrderListView.getPaddingBottom());
        reloadOrderList();
    }

    private void searchOrders() {
        // Runs a table-code search with the text as typed; only text that is empty after trim() is
        // refused, so surrounding spaces reach the query.
        final String searchStr = ((EditText) findViewById(R.id.et_search)).getText().toString();

        if (searchStr.trim().isEmpty()) {//如果该字符串为空字符，但不是nul
            UIUtils.showToast(this, R.string.input_tab_no);
            return;
        }
        // FILTER_SEARCH makes getStartDate/getEndDate return null and makes paging reuse
        // m_SearchingTableCode.
        m_FilterType = FILTER_SEARCH;
        m_SearchingTableCode = searchStr;
        reloadOrderList(searchStr);
    }

    /** 显示开始日期 DatePicker 窗口 */

    private void showDateStartPicker() {

        // Opens the picker at the last chosen start date, or today when none is set; m_DateStart
        // changes only when a date is picked, and the range takes effect only on the date filter
        // button.
        Calendar lastChoiceTime = Calendar.getInstance();
        // 预先设置上次选择的时间
        if (!StrUtils.isEmptyStr(m_DateStart)) {
            lastChoiceTime.setTime(DateUtils.getDate(m_DateStart));
        }

        int year = lastChoiceTime.get(Calendar.YEAR);
        int monthOfYear = lastChoiceTime.get(Calendar.MONTH);
        int dayOfMonth = lastChoiceTime.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(HistoryOrderActivity.this,
                (view, year1, monthOfYear1, dayOfMonth1) -> {
                    Calendar c = Calendar.getInstance();
                    // Calendar months and the picker's months are both zero-based, so they pass
                    // through unchanged; the time of day stays that of the moment of picking.
                    c.set(year1, monthOfYear1, dayOfMonth1);
                    m_DateStart = DateUtils.getDateStr(c);
                    m_DateStartBtn.setText(m_DateStart);
                }, year, monthOfYear, dayOfMonth);
        // setMaxDate keeps future dates out. Because show() is inside the same try, a platform
        // without setMaxDate logs the error and shows no dialog.
        try {
            // 设置所选的最大日期为当前日期
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            datePickerDialog.show();
        } catch (NoSuchMethodError e) {
            Log.d("NoSuchMethodError", e.getMessage());
        }
    }

    /** 显示结束日期 DatePicker 窗口 */

    private void showDateEndPicker() {

        // Same as showDateStartPicker, but for m_DateEnd and its button.
        Calendar lastChoiceTime = Calendar.getInstance();
        // 预先设置上次选择的时间
        if (!StrUtils.isEmptyStr(m_DateEnd)) {

            lastChoiceTime.setTime(DateUtils.getDate(m_DateEnd));
        }

        int year = lastChoiceTime.get(Calendar.YEAR);
        int monthOfYear = lastChoiceTime.get(Calendar.MONTH);
        int dayOfMonth = lastChoiceTime.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(HistoryOrderActivity.this,
                (view, year1, monthOfYear1, dayOfMonth1) -> {
                    Calendar c = Calendar.getInstance();
                    c.set(year1, monthOfYear1, dayOfMonth1);
                    m_DateEnd = DateUtils.getDateStr(c);
                    m_DateEndBtn.setText(m_DateEnd);
                }, year, monthOfYear, dayOfMonth);

        try {
            // 设置所选择的最大日期为当前日期
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            datePickerDialog.show();
        } catch (NoSuchMethodError e) {
            Log.d("NoSuchMethodError", e.getMessage());
        }
    }

    /**
     * Loads the order count and turnover for the current bounds on a worker thread and shows them
     * through LOAD_STAT_SUCCESS. A call for the same range while the last worker still runs
     * returns at once; a call for another range starts a new worker, and the older worker's
     * results are dropped by the range check in its posted runnable.
     */
    private void startLoadStat() {
        final String dateStart = getStartDate();
        final String dateEnd = getEndDate();
        // 若已开启相同日期范围的线程，防止重复开启
        if (m_LoadStatThread != null && m_LoadStatThread.isAlive()
                && TextUtils.equals(dateStart, m_StatDateStart) && TextUtils.equals(dateEnd, m_StatDateEnd)) {
            return;
        }
        // Recorded before the thread starts, so the posted check compares against the latest
        // request.
        m_StatDateStart = dateStart;
        m_StatDateEnd = dateEnd;

        m_LoadStatThread = new Thread(() -> {
            boolean isPartial = !CommonUtils.isSyncAllEnabled();
            DBManager dbManager = DBManager.getInstance();
            // The results are stored on the UI thread, only while their range is still the
            // latest requested one, and read by the handler after LOAD_STAT_SUCCESS. isPartial is
            // true when sync-all is disabled and is passed to both queries alike.
            final int orderCount = dbManager.getNumOrders(dateStart, dateEnd, isPartial);
            final float turnover = dbManager.getTurnover(dateStart, dateEnd, isPartial);
            m_Handler.post(() -> {
                if (TextUtils.equals(dateStart, m_StatDateStart) && TextUtils.equals(dateEnd, m_StatDateEnd)) {
                    m_StatOrderCount = orderCount;
                    m_StatOrderTurnover = turnover;
                    m_Handler.sendEmptyMessage(LOAD_STAT_SUCCESS);
                }
            });
        });
        m_LoadStatThread.start();
    }

    /**
     * Shows the count, the turnover and the average per day, turnover divided by m_CountDays: 700
     * over a 7-day preset gives 100, while 0 days, the all-orders case, leaves -1 and shows a
     * dash.
     */
    private void updateStatView(int orderCount, float turnOver) {

        m_QuantityTextView.setText(String.valueOf(orderCount));
        m_TurnOverTextView.setText(StrUtils.getPriceString(turnOver, false));
        UIUtils.shrinkCurrencySymbol(m_TurnOverTextView);

        float avgTurnOver = -1;

        if (m_CountDays > 0) {
            avgTurnOver = turnOver / m_CountDays;
        }

        if (avgTurnOver == -1) {
            m_AveTurnOverTextView.setText("-");
        } else {
            m_AveTurnOverTextView.setText(StrUtils.getPriceString
                    (avgTurnOver, false));
            UIUtils.shrinkCurrencySymbol(m_AveTurnOverTextView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 按下时隐藏软键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch reaching the activity drops the soft keyboard if a focused view has a window
            // token.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen needs the SD card check to pass; otherwise a toast shows and the
        // screen stays.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /*
     *  日期相关处理
     */

    private String getStartDate() {

        // Start bound for the current filter: today's date moved back by 6 days for the 7-day
        // preset and by 29 for the 30-day one, today itself for Today, m_DateStart for a custom
        // range, and null for all and search.
        String res = null;

        String currentDate = DateUtils.getNowDateTimeStr();

        switch (m_FilterType) {
            case FILTER_DATE_LAST_7_DAYS:
                res = DateUtils.getBeforeDate(currentDate, 6);
                return res;
            case FILTER_DATE_LAST_30_DAYS:
                res = DateUtils.getBeforeDate(currentDate, 29);
                return res;
            case FILTER_DATE_TODAY:
                return currentDate;
            case FILTER_DATE_USER_DEFINE:
                res = m_DateStart;
                return res;
            case FILTER_DATE_ALL:
            case FILTER_SEARCH:
            default:
                return res;
        }
    }

    /**
     * End bound for the current filter: getBeforeDate with -1 applied to today for the presets and
     * to m_DateEnd for a custom range; null for all and search, matching the null start.
     */
    private String getEndDate() {

        String res = null;

        switch (m_FilterType) {
            case FILTER_DATE_LAST_7_DAYS:
            case FILTER_DATE_LAST_30_DAYS:
            case FILTER_DATE_TODAY:
                res = DateUtils.getBeforeDate(DateUtils.getNowDateTimeStr(), -1);
                return res;
            case FILTER_DATE_USER_DEFINE:
                res = DateUtils.getBeforeDate(m_DateEnd, -1);
                return res;
            case FILTER_DATE_ALL:
            case FILTER_SEARCH:
            default:
                return res;
        }
    }

    /**
     * Copies the preset's dates into m_DateStart/m_DateEnd and the two date buttons, so a later
     * custom range starts from what the preset showed; unlike getEndDate, the stored end is the
     * date itself without the -1 offset.
     */
    private void updateDateSelection () {
        final String currentDate = DateUtils.getNowDateTimeStr();
        switch (m_FilterType) {
            case FILTER_DATE_LAST_7_DAYS:
                m_DateStart = DateUtils.getBeforeDate(currentDate, 6);
                m_DateEnd = currentDate;
                m_DateStartBtn.setText(m_DateStart);
                m_DateEndBtn.setText(m_DateEnd);
                break;
            case FILTER_DATE_LAST_30_DAYS:
                m_DateStart = DateUtils.getBeforeDate(currentDate, 29);
                m_DateEnd = currentDate;
                m_DateStartBtn.setText(m_DateStart);
                m_DateEndBtn.setText(m_DateEnd);
                break;
            case FILTER_DATE_TODAY:
                m_DateStart = currentDate;
                m_DateEnd = currentDate;
                m_DateStartBtn.setText(currentDate);
                m_DateEndBtn.setText(m_DateEnd);
                break;
            case FILTER_DATE_ALL:
                m_DateStart = "";
                m_DateEnd = "";
                m_DateStartBtn.setText("");
                m_DateEndBtn.setText(m_DateEnd);
            // FILTER_DATE_ALL runs on into these labels after clearing, and they only break; a
            // custom range keeps the dates the user picked.
            default:
            case FILTER_DATE_USER_DEFINE:
                // 根据初次加载的日期确定
                break;

            case FILTER_SEARCH:
                // not mapped to a date range filter
                break;
        }

    }

    private void showLoadingDialog() {

        // Each call creates a new dialog into m_DialogLoading, and INIT_DATA_SUCCESS dismisses the
        // one stored last; the list stays hidden until then.
        m_DialogLoading = UIUtils.createLoadingDialog(HistoryOrderActivity.this);
        DialogManager.show(m_DialogLoading);
        m_OrderListView.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads every order with no filter: clears the search code, sets the filter to all and zeroes
     * the day count before the unbounded query; the radio group and date buttons are left as they
     * were.
     */
    private void reloadOrderList() {
        m_SearchingTableCode = null;
        m_FilterType = FILTER_DATE_ALL;
        m_CountDays = 0;
        reloadOrderList(null,null);
    }

    /**
     * Starts a fresh date-range query: shows the loading dialog, bumps m_LoadGeneration so pages
     * of the old query are dropped, and on a worker thread reads the total and the first page of
     * NUM_ORDERS_PER_PAGE rows; null bounds are passed for all orders.
     */
    private void reloadOrderList(final String startDate, final String endDate) {

        showLoadingDialog();
        m_LoadGeneration++;

        new Thread() {
            @Override
            public void run() {
                final int count = DBManager.getInstance().getNumOrders(startDate,endDate);
                final List<JDDD_Order> list = DBManager.getInstance().getOrderList(0, NUM_ORDERS_PER_PAGE, startDate, endDate);
                // The total goes in arg1 and the page in obj; arg2 is unused.
                m_Handler.obtainMessage(INIT_DATA_SUCCESS, count, 0, list).sendToTarget();

                super.run();
            }

        }.start();
    }

    /**
     * Same as the date version, but counts and pages orders by table code.
     */
    private void reloadOrderList(final String tableCode) {
        showLoadingDialog();
        m_LoadGeneration++;
        new Thread() {
            @Override
            public void run() {
                final int count = DBManager.getInstance().getNumOrders(tableCode);
                final List<JDDD_Order> list = DBManager.getInstance().getOrderList(0, NUM_ORDERS_PER_PAGE, tableCode);
                m_Handler.obtainMessage(INIT_DATA_SUCCESS, count, 0, list).sendToTarget();
                super.run();
            }
        }.start();
    }

    /** 加载更多订单 */

    private void loadMoreOrder(final int startPageIdx, final String startDate, final String endDate) {

        // 设置加载数据flag
        m_IsLoadingMoreData = true;
        // Captures the generation so LOAD_DATA_SUCCESS can tell whether a reload started while
        // this page was read.
        final int generation = m_LoadGeneration;

        new Thread() {
            @Override
            public void run() {
                // Reads one page with the same bounds as the query that loaded the list.
                final List<JDDD_Order> page = DBManager.getInstance().getOrderList(startPageIdx, NUM_ORDERS_PER_PAGE, startDate, endDate);
                m_Handler.obtainMessage(LOAD_DATA_SUCCESS, generation, 0, page).sendToTarget();

                super.run();
            }

        }.start();
    }

    /**
     * Search counterpart of the date loadMoreOrder, paging by table code with the same flag and
     * generation handling.
     */
    private void loadMoreOrder(final int startPageIdx, final String tableCode) {
        // 设置加载数据flag
        m_IsLoadingMoreData = true;
        final int generation = m_LoadGeneration;

        new Thread() {
            @Override
            public void run() {
                final List<JDDD_Order> page = DBManager.getInstance().getOrderList(startPageIdx, NUM_ORDERS_PER_PAGE, tableCode);
                m_Handler.obtainMessage(LOAD_DATA_SUCCESS, generation, 0, page).sendToTarget();
                super.run();
            }
        }.start();
    }

    /** 添加不重复订单 */

    private void addNonDuplicatedOrder(final List<JDDD_Order> orderList,
                                       final List<JDDD_Order> newOrderList) {
        // Merges a further page while dropping overlap: finds the first order whose database ID
        // equals that of the page's first order, removes it and every order after it, then appends
        // the whole page. If the list holds A, B, C, D and the page starts with C, then C and D go
        // and the page follows B; with no match the page is just appended. newOrderList needs at
        // least one element, as its first is read unconditionally.
        boolean isSplitStart = false;
        JDDD_Order topNewOrder = newOrderList.get(0);
        for (final Iterator<JDDD_Order> iterator = orderList.iterator(); iterator.hasNext();) {
            JDDD_Order order = iterator.next();
            if (isSplitStart) {
                iterator.remove();
                continue;
            }
            if (order.getDatabaseID() == topNewOrder.getDatabaseID()) {
                iterator.remove();
                isSplitStart = true;
            }
        }
        orderList.addAll(newOrderList);

    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the new-order action is handled, which is also the only action registered.
            if (intent.getAction().equals("event.network.newOrder")) {

                int order_id = intent.getIntExtra("event.obj.newOrder", 0);

                // An ID of 0, which is also the default when the extra is missing, is ignored.
                if (order_id == 0) {
                    return;
                }

                final JDDD_Order order = OrderInfoManager.getOrder(order_id);

                if (order == null) {
                    return;
                }

                if (m_OrderList == null) {
                    return;
                }

                // Marks the order unread so its row shows the unread indicator until it is opened.
                order.setUnread(true);

                // A known order is replaced in place. An unknown one goes to the top, and the
                // total grows by one.
                if (!updateOrder(order)) {
                    m_OrderList.add(0, order);
                    m_OrderCount++;
                }

                filterOrderList();
            }
        }
    }

    /**
     * Replaces the order with the same getID() in place and returns true, or returns false when
     * none matches; the receiver uses false to insert the order instead.
     */
    private boolean updateOrder(final JDDD_Order newOrder) {

        for (final JDDD_Order order : m_OrderList) {

            if (order.getID().equals(newOrder.getID())) {
                final int index = m_OrderList.indexOf(order);
                m_OrderList.set(index, newOrder);
                return true;
            }
        }
        return false;
    }

    /** 注册订单广播 */
    private void registerBroadcastReceiver() {
        // Listens only for the new-order action on the app-wide LocalBroadcastManager; onDestroy
        // removes the receiver.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("event.network.newOrder");
        m_Receiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).registerReceiver(m_Receiver, mFilter);
    }

    /**
     * 下拉框
     */

    private void showPayStateFilter(final View parent) {
        // Shows a 180 dp wide dropdown under the pay-state button with All, Paid and Unpaid; each
        // choice refilters the loaded orders, closes the popup and sets the button's label.
        final View popupLayout = View.inflate(this, R.layout.popup_pay_state_filter, null);
        final int width = UIUtils.dp2px(this, 180);
        final PopupWindow popupWindow = new PopupWindow(popupLayout, width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        PopupWindowManager.showAsDropDown(popupWindow, parent, 0, 0 );
        UIUtils.dimBackground(popupWindow);

        popupLayout.findViewById(R.id.btn_all).setOnClickListener(
                v -> {
                    filterOrderList(PAY_STATE_FILTER_ALL);
                    PopupWindowManager.dismiss(popupWindow);
                    m_BtnPayState.setText(getString(R.string.all));
                }
        );

        popupLayout.findViewById(R.id.btn_paid).setOnClickListener(
                v -> {
                    filterOrderList(PAY_STATE_FILTER_PAID);
                    PopupWindowManager.dismiss(popupWindow);
                    m_BtnPayState.setText(getString(R.string.payment_paid));
                }
        );

        popupLayout.findViewById(R.id.btn_unpaid).setOnClickListener(
                v -> {
                    filterOrderList(PAY_STATE_FILTER_UNPAID);
                    PopupWindowManager.dismiss(popupWindow);
                    m_BtnPayState.setText(getString(R.string.payment_unpaid));
                }
        );
    }

    /**
     * Applies a new pay-state filter; choosing the current one again skips the rebuild.
     */
    private void filterOrderList (final int payStateFilter) {
        if (m_PayStateFilter == payStateFilter) {
            return;
        }
        m_PayStateFilter = payStateFilter;
        filterOrderList();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void filterOrderList () {
        // Rebuilds m_FilteredOrderList from m_OrderList under m_PayStateFilter and derives the
        // adapter count; m_OrderList must already be loaded.
        if (m_FilteredOrderList == null) {
            m_FilteredOrderList = new ArrayList<>();
        } else {
            m_FilteredOrderList.clear();
        }

        if (m_PayStateFilter == PAY_STATE_FILTER_ALL) {
            m_FilteredOrderList.addAll(m_OrderList);
        } else {
            for (final JDDD_Order order : m_OrderList) {
                if (m_PayStateFilter == PAY_STATE_FILTER_PAID) {
                    if (order.isPaid()) {
                        m_FilteredOrderList.add(order);
                    }
                } else { // unpaid
                    if (!order.isPaid()) {
                        m_FilteredOrderList.add(order);
                    }
                }
            }
        }
        // The count is the database total minus the loaded orders the filter dropped, so unloaded
        // rows still count. With 450 in total, 200 loaded and 120 of those paid, the paid view
        // counts 450 - (200 - 120) = 370: 120 bound rows and 250 that request more data.
        m_FilteredOrderCount = m_OrderCount - (m_OrderList.size() -
                m_FilteredOrderList.size());
        m_OrderListAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over m_FilteredOrderList whose count, m_FilteredOrderCount, can exceed the loaded
     * rows; getView for such a row returns an unbound row and asks for the next page.
     */
    class OrderListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_FilteredOrderCount;
        }

        @Override
        public Object getItem(int position) {
            // Items and IDs are not used by this list; rows read m_FilteredOrderList directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            // A recycled view keeps what the previous row set, which is why the indicators and
            // labels below are reset before each is set.
            if (convertView == null) {
                view = LayoutInflater.from(HistoryOrderActivity.this).inflate(
                        R.layout.activity_history_order_item, parent, false);
            } else {
                view = convertView;
            }

            View layoutPayState;
            View layoutOrderAddOnState;
            TextView tvAddOnState;
            CheckBox cbAddOnState;

            /* 控件初始化 */
            final TextView tvAbbrNo = view.findViewById(R.id.tv_tab_no);
            TextView tvPriceTotal = view.findViewById(R.id.tv_total_price);
            TextView tvTime = view.findViewById(R.id.tv_time);
            Button btnDetails = view.findViewById(R.id.btn_details);
            // With totals hidden, the price line gives way to a blank spacer.
            if (CommonUtils.isHideTotalEnabled()) {
                view.findViewById(R.id.layout_total_price).setVisibility(View.GONE); // 总计可见行
                view.findViewById(R.id.view_blank).setVisibility(View.VISIBLE); // 占位可见行
            }
            TextView tvPriceDiscountedTotal = view.findViewById(R.id.tv_discount_price); // 总计折扣后
            Button btnRemarks = view.findViewById(R.id.btn_remarks);
            ImageView imRemarksIndicator = view.findViewById(R.id.iv_remarks_indicator);
            ImageView ivOnLock = view.findViewById(R.id.iv_on_lock);
            ImageView ivUnread = view.findViewById(R.id.iv_unread); // 未读指示
            Button layoutPaid = view.findViewById(R.id.btn_paid); // 已付款
            TextView layoutUnpaid = view.findViewById(R.id.tv_unpaid); // 未付款

            // 支付状态
            layoutPayState = view.findViewById(R.id.layout_pay_state);

            // 追单状态
            layoutOrderAddOnState = view.findViewById(R.id.layout_order_add_on_state);
            tvAddOnState = view.findViewById(R.id.tv_order_add_on_state);
            cbAddOnState = view.findViewById(R.id.cb_order_add_on_state);

            // Before the first load there is nothing to bind, so the row stays as inflated or
            // recycled.
            if (m_FilteredOrderList == null) {
                return view;
            }

            // A row past the loaded orders but within the count asks for the next page, at most
            // once while a load runs.
            if (position >= m_FilteredOrderList.size()) {

                if (position < m_FilteredOrderCount) {
                    // With no pay filter the row position gives the page, so position 200 asks for
                    // page 1; with a filter, positions don't line up with database rows, so the
                    // page follows the number loaded, and 400 loaded asks for page 2.
                    if (!m_IsLoadingMoreData) {
                        // 读取更多
                        int startPageIdx = (m_PayStateFilter == PAY_STATE_FILTER_ALL ?
                                position : m_OrderList.size()) / NUM_ORDERS_PER_PAGE;
                        if (m_FilterType == FILTER_SEARCH) {
                            loadMoreOrder(startPageIdx, m_SearchingTableCode);
                        } else {
                            loadMoreOrder(startPageIdx, getStartDate(), getEndDate());
                        }
                    }
                }

                // Such a row is returned without data; the notifyDataSetChanged after the page
                // arrives binds it.
                return view;
            }

            final JDDD_Order order = m_FilteredOrderList.get(position);

            // 未读未同步标识控制
            ivOnLock.setVisibility(View.INVISIBLE);
            // Unread takes precedence over the synced lock icon; both start hidden because the
            // view may be recycled.
            ivUnread.setVisibility(View.INVISIBLE);
            if (order.isUnread()) {
                ivUnread.setVisibility(View.VISIBLE);
            } else if (order.isSync()) {
                ivOnLock.setVisibility(View.VISIBLE);
            }

            // 将餐牌显示成主题色
            if (order.getTableCode() == null || order.getTableCode().isEmpty()) {
                // Rows without a table code show a blank; the theme color is applied only to rows
                // with a code.
                tvAbbrNo.setText(" ");
            } else {
                tvAbbrNo.setText(order.getTableCode());
                tvAbbrNo.setTextColor(m_ThemeColor);
            }

            // Tapping the table code marks the order read, then opens its change log if the SD
            // card check passes.
            tvAbbrNo.setOnClickListener(v -> {
                updateUnreadState(order, ivUnread);

                if (!CommonUtils.hasSDCard()) {
                    UIUtils.showToast(HistoryOrderActivity.this, R.string.no_sdcard);
                    return;
                }

                Intent intent = new Intent(
                        HistoryOrderActivity.this,
                        OrderChangeLogActivity.class);

                intent.putExtra("order", order);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
            });

            // A discount price below zero means no discount: the total is shown alone, without
            // strike-through.
            float total = order.getTxnPrice();
            float discountedTotalPrice = order.getDiscountPrice();

            // 显示无折扣时的总金额
            if (discountedTotalPrice < 0) {
                tvPriceTotal.setText(StrUtils.getPriceString(total, false));
                tvPriceTotal.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                UIUtils.shrinkCurrencySymbol(tvPriceTotal);

                // 折扣后金额显示与否
                tvPriceDiscountedTotal.setText("");
                tvPriceDiscountedTotal.setVisibility(View.GONE);
            } else {
                // With a discount, the struck-through price is getTxnPrice read while the discount
                // price is set to -1, the value that means no discount above; the discount is then
                // put back, and the getTxnPrice value read before is shown as the discounted
                // total.
                order.setDiscountPrice(-1);

                // 显示无折扣时的总金额
                float priceTotalBeforeDiscounted = order.getTxnPrice();
                order.setDiscountPrice(discountedTotalPrice);

                tvPriceTotal.setText(StrUtils.getPriceString(priceTotalBeforeDiscounted, false));
                tvPriceTotal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                UIUtils.shrinkTextView(tvPriceTotal);

                // 显示折扣后金额
                tvPriceDiscountedTotal.setText(StrUtils.getPriceString(total, false));
                tvPriceDiscountedTotal.setVisibility(View.VISIBLE);
                UIUtils.shrinkCurrencySymbol(tvPriceDiscountedTotal);
            }

            // 付款状态标签
            layoutPayState.setVisibility(View.GONE); // 默认不显示
            // 同步支付信息
            if (CommonUtils.isPaymentEnabled()) {
                // With payments on, each row shows exactly one of the paid button and the unpaid
                // label.
                layoutPayState.setVisibility(View.VISIBLE); // 显示付款状态
                layoutPaid.setVisibility(View.GONE);
                layoutUnpaid.setVisibility(View.GONE); // 无支付状态
                if (order.isPaid()) {
                    layoutPaid.setVisibility(View.VISIBLE); // 已付款
                } else {
                    layoutUnpaid.setVisibility(View.VISIBLE); // 未付款
                }
            }
            // The paid button opens the transaction record popup for this order; it is only
            // visible with payments on and the order paid.
            layoutPaid.setOnClickListener(v -> {
                new TransactionRecordPopupWindow(
                        HistoryOrderActivity.this,
                        order,
                        null).show(v);
            });

            // 追单状态
            if (!CommonUtils.isAddOnOrderEnabled()) {
                layoutOrderAddOnState.setVisibility(View.GONE); // 不支持开启追单状态
            } else if (!order.isSync() && !order.isPaid()){ // 不支持即时同步
                // Unsynced unpaid orders show the add-on switch in place of the pay label; the box
                // stays disabled until the background check below has set its state.
                layoutOrderAddOnState.setVisibility(View.VISIBLE);
                layoutPayState.setVisibility(View.GONE);
                cbAddOnState.setEnabled(false);
                cbAddOnState.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // 过滤非用户操作
                    if (buttonView.isPressed()) {
                        // Acts only on presses, so the setChecked calls made by this code don't
                        // write to the database; turning on is refused when canActiveAppendOrder
                        // reports false for this table code.
                        if (isChecked && !DBManager.getInstance().
                                canActiveAppendOrder(order.getDatabaseID(), order.getTableCode())) { // 激活追单，餐牌已占用追单资格
                            UIUtils.showConfirmDialog(HistoryOrderActivity.this, getString(R.string.prompt_table_in_use));
                            cbAddOnState.setChecked(false);
                        } else {
                            // setOrderAppendable returning false means the save failed, and the
                            // box flips back to its earlier state.
                            if (!DBManager.getInstance().setOrderAppendable(order.getDatabaseID(), order.getTableCode(), isChecked)) {
                                UIUtils.showConfirmDialog(HistoryOrderActivity.this, getString(R.string.prompt_file_save_failure));
                                cbAddOnState.setChecked(!isChecked);
                            } else {
                                if (isChecked) {
                                    tvAddOnState.setText(R.string.history_order_active);
                                } else {
                                    tvAddOnState.setText(R.string.history_order_idle);
                                }
                            }
                        }
                    }
                });
                // The tag marks the order this row now shows; the worker's result is applied only
                // while the tag is still that order, since the row may have been recycled
                // meanwhile.
                cbAddOnState.setTag(order);
                // The database checks run off the main thread; the box ends up checked only when
                // the order may take add-on and is currently active.
                new Thread(() -> {
                    boolean canActivateOrderAppend = DBManager.getInstance().
                            canActiveAppendOrder(order.getDatabaseID(), order.getTableCode());
                    boolean isOrderActive = canActivateOrderAppend ?
                            DBManager.getInstance().isOrderActive(order.getDatabaseID(),
                                    order.getTableCode()) : false;
                    final boolean checked = canActivateOrderAppend && isOrderActive;
                    HistoryOrderActivity.this.runOnUiThread(() -> {
                        if (cbAddOnState.getTag() != order) {
                            return;
                        }
                        cbAddOnState.setEnabled(true);
                        cbAddOnState.setChecked(checked);
                        if (checked) {
                            tvAddOnState.setText(R.string.history_order_active);
                        } else {
                            tvAddOnState.setText(R.string.history_order_idle);
                        }
                    });
                }).start();
            } else if (CommonUtils.isPaymentEnabled()) { // 支持即时同步，不可追单
                // Synced or paid orders hide the switch: GONE when payments are on, INVISIBLE
                // otherwise, which keeps its space in the row.
                layoutOrderAddOnState.setVisibility(View.GONE);
            } else {
                layoutOrderAddOnState.setVisibility(View.INVISIBLE);
            }

            // 备注内容
            boolean remarkEmpty = !StrUtils.isEmptyStr(order.getRemark());
            // remarkEmpty holds true when the order has a remark; it picks between the remark
            // dialog and the no-remark dialog and decides the remark indicator below.
            btnRemarks.setOnClickListener(v -> {
                Dialog alert = (remarkEmpty ?
                        UIUtils.createAlertDialogBuilder(HistoryOrderActivity.this)
                                .setTitle(getResources().getString(
                                        R.string.remark))
                                .setMessage(order.getRemark())
                        :
                        UIUtils.createAlertDialogBuilder(HistoryOrderActivity.this)
                                .setTitle(getResources().getString(
                                        R.string.no_remark))
                                .setMessage(getResources().getString(
                                        R.string.no_remark1))
                ).create();
                DialogManager.show(alert);
            });

            if (remarkEmpty) { // 若备注不为空，显示备注指示
                imRemarksIndicator.setVisibility(View.VISIBLE);
            } else {
                imRemarksIndicator.setVisibility(View.INVISIBLE);
            }

            tvTime.setText(order.getOrderTime());
            // Details marks the order read and opens the detail screen through
            // startActivityForResult with this activity passed in; modified and deleted orders
            // return through onActivityResultCallback.
            btnDetails.setOnClickListener(v -> {
                updateUnreadState(order, ivUnread);

                if (!CommonUtils.hasSDCard()) {
                    UIUtils.showToast(HistoryOrderActivity.this, R.string.no_sdcard);
                    return;
                }

                Intent i = new Intent(HistoryOrderActivity.this,
                        HistoryOrderDetailActivity.class);
                i.putExtra("order", order);

                startActivityForResult(i, 1, HistoryOrderActivity.this);
                overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
            });

            return view;
        }

        /**
         * Clears the unread mark once: stores the read state through OrderInfoManager, updates the
         * object and hides the icon; orders already read are left alone.
         */
        private void updateUnreadState(final JDDD_Order order, final ImageView ivUnread) {
            if (order.isUnread()) {
                OrderInfoManager.updateOrderDataAfterRead(order.getID());
                order.setUnread(false);
                ivUnread.setVisibility(View.INVISIBLE);
            }
        }
    }

}
