/*
 * Shows stored orders in a ListView whose adapter reports the database total and fetches more
 * pages from getView when a row past the loaded list is drawn. Each filter change (date preset,
 * custom range, table-code search, pay state) updates m_FilterType, m_PayStateFilter or the date
 * strings. The reload methods then query DBManager on a new thread and hand the results to
 * m_Handler, which puts them into the list fields on the UI thread. Statistics go through the same
 * hand-off in startLoadStat and updateStatView. A local broadcast receiver and the detail screen's
 * result keep loaded rows in step with later changes.
 */
package com.selnetra.feature.history.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.OrderManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.TransactionRecordPopupWindow;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Order history screen. It lists stored orders in pages, filters them by date range, table-code
 * search or pay state, and can show order count, turnover and average turnover for the current
 * date filter. Order-list fields are only changed on the UI thread. Background threads fill the
 * m_Tmp fields or the message itself and then post it to m_Handler.
 */
public class HistoryOrderActivity extends JDDDActivity implements
		android.view.View.OnClickListener {
	/**
	 * Message codes for m_Handler: first page and count ready, one more page ready, statistics
	 * ready.
	 */
	private final static int INIT_DATA_SUCCESS = 0x1e;
	private final static int LOAD_DATA_SUCCESS = 0x1f;
	private final static int LOAD_STAT_SUCCESS = 0x20;
	/**
	 * Page size for each database query, and also the divisor that turns a row position into the
	 * page index passed to loadMoreOrder; for example row 450 asks for page 2.
	 */
	private final static int NUM_ORDERS_PER_PAGE = 200;
	/**
	 * UI pay-state choices. getDBPayState maps them to the values the queries take, so UNPAID here
	 * (2) becomes -1 there.
	 */
	private final static int PAY_STATE_FILTER_ALL = 0;
	private final static int PAY_STATE_FILTER_UNPAID = 2;
	private final static int PAY_STATE_FILTER_PAID = 1;
	/**
	 * Date filter kinds stored in m_FilterType; getStartDate and getEndDate turn each into query
	 * bounds. FILTER_SEARCH marks a table-code search, which gets no date bounds.
	 */
	private final static int FILTER_DATE_ALL = 0;
	private final static int FILTER_DATE_TODAY = 1;
	private final static int FILTER_DATE_YESTERDAY = 2;
	private final static int FILTER_DATE_LAST_7_DAYS = 3;
	private final static int FILTER_DATE_LAST_14_DAYS = 4;
	private final static int FILTER_DATE_LAST_30_DAYS = 5;
	private final static int FILTER_DATE_USER_DEFINE = 6;
	private final static int FILTER_SEARCH = 7;
	private RelativeLayout m_OrderHistoryLayout;
	private ImageView m_ImageViewBG;
	private Button m_MenuBtn;
	private TextView m_TitleTextView;
	private ListView m_OrderListView;
	/**
	 * Orders loaded so far, in query order. It can hold fewer rows than m_OrderCount until later
	 * pages arrive, and it is null until the first load completes.
	 */
	private List<JDDD_Order> m_OrderList;
	/**
	 * Total matching rows as the database reports them. This is the adapter's count, so the list
	 * can scroll past what is loaded.
	 */
	private int m_OrderCount;
	private OrderListAdapter m_OrderListAdapter;
	private Dialog m_DialogLoading;
	private MyBroadcastReceiver m_Receiver;
	/**
	 * Set while a page request is running so that repeated getView calls for unloaded rows start
	 * only one loadMoreOrder. The handler clears it on INIT and LOAD results.
	 */
	private boolean m_IsLoadingMoreData;
	private boolean m_SearchEnabled; // 搜索框有关
	private RelativeLayout m_SearchLayout;
	private EditText m_EditTextSearch; // 搜索框有关end
	private InputMethodManager m_InputMethodManager;
	private View m_FilterLayout;
	private TextView m_DateStartBtn;
	private TextView m_DateEndBtn;
	private Button m_BtnDateFilter; // 筛选框有关end
	private View m_CountLayout;

	private TextView m_QuantityTextView;
	private TextView m_TurnOverTextView;
	private TextView m_AveTurnOverTextView; // 统计有关end

	/**
	 * When true, each row's append checkbox stays disabled even after its state has loaded.
	 */
	private boolean m_IsViewOnly;
	private Button m_BtnPayState;
	private int m_PayStateFilter = PAY_STATE_FILTER_ALL;

	/**
	 * Kept so that a pay-state change or a later page load can repeat the same search keyword.
	 */
	private String m_SearchingTableCode; // 搜索时使用的Table Code
	/**
	 * Written by the reload threads and read by the handler on INIT_DATA_SUCCESS; that message is
	 * the only sign that both fields are filled.
	 */
	private int m_TmpOrderCount;
	private List<JDDD_Order> m_TmpOrderList;
	/**
	 * Divisor for average turnover. 0 makes updateStatView show "-" instead of an average.
	 */
	private int m_CountDays = 0; // 经营统计使用的参数，天数，0为全部日期
	/**
	 * Written by the statistics thread before it sends LOAD_STAT_SUCCESS.
	 */
	private int m_StatOrderCount = 0;
	private Money m_StatOrderTurnover = Money.zero();
	private Thread m_LoadStatThread = null;
	/**
	 * Set when startLoadStat is called while a query is running. The handler then starts a fresh
	 * query instead of showing the older result.
	 */
	private boolean m_StatReloadPending = false;
	/**
	 * Incremented on each full reload. Page requests carry the value they started with, and a page
	 * whose value no longer matches belongs to an older filter and is dropped.
	 */
	private int m_LoadGeneration = 0;
	private final int m_ThemeColor = UIUtils.getLightThemeColor();
	
	private int m_FilterType = FILTER_DATE_ALL; // 日期查询条件
	private String m_DateStart;
	private String m_DateEnd;

	/**
	 * Created while the activity is being built, so handleMessage runs on that thread. It is the
	 * only place where background results reach the list fields.
	 */
	private final Handler m_Handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA_SUCCESS:
				hideLoadingDialog();
				m_OrderListView.setVisibility(View.VISIBLE);
				m_OrderListView.setSelector(new ColorDrawable(0));
				// The list and count are replaced together before the notify, so getCount and
				// getView never pair a count from one query with rows from another.
				m_OrderList = m_TmpOrderList;
				m_OrderCount = m_TmpOrderCount;
				m_LoadGeneration++;
				m_IsLoadingMoreData = false;
				m_OrderListAdapter.notifyDataSetChanged();
				break;
			case LOAD_DATA_SUCCESS:
				// This page was requested before the latest full reload, so merging it would mix
				// two filters.
				if (msg.arg1 != m_LoadGeneration) {
					break;
				}
				addNonDuplicatedOrder(m_OrderList, (List<JDDD_Order>) msg.obj);
				m_IsLoadingMoreData = false;
				m_OrderListAdapter.notifyDataSetChanged();
				break;
			case LOAD_STAT_SUCCESS:
				// A newer request came in while this query ran, so this result may not match the
				// current filter; it is rerun instead of shown. m_LoadStatThread is cleared first
				// so startLoadStat does not queue the request again.
				if (m_StatReloadPending) {
					m_StatReloadPending = false;
					m_LoadStatThread = null;
					startLoadStat();
					break;
				}
				updateStatView(m_StatOrderCount, m_StatOrderTurnover);
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_history);

		// initData must come first because initView reads m_SearchEnabled.
		initData();
		initView();
		registerBroadcastReceiver();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made in onCreate.
		LocalBroadcastManager.getInstance(EasyOrder.getInstance())
				.unregisterReceiver(m_Receiver);
		super.onDestroy();
	}

	@Override
	public void onActivityResultCallback(int requestCode, int resultCode,
			Intent data) {
		// Results come from the detail screen opened by a row's details button. A modified order
		// replaces the loaded copy with the same ID. A deleted order is removed and the count
		// drops by one, so the adapter count stays in line with the list.
		if (resultCode == RESULT_OK) {
			boolean isModified = data.getBooleanExtra("isModified", false);
			boolean isDeleted = data.getBooleanExtra("isDeleted", false);
			JDDD_Order order = (JDDD_Order) data
					.getSerializableExtra("orderModified");
			JDDD_Order DeletedOrder = (JDDD_Order) data
					.getSerializableExtra("orderDeleted");

			if (isDeleted || isModified) {
				if (isModified && order != null) {
					updateOrder(order);
				}

				if (isDeleted && DeletedOrder != null) {
					Iterator<JDDD_Order> iter = m_OrderList.iterator();
					while (iter.hasNext()) {
						JDDD_Order tempOrder = iter.next();
						if (tempOrder.getID().equals(DeletedOrder.getID())) {
							// The list is changed directly while an iterator is open; the break
							// right after keeps the iterator from being used again.
							m_OrderList.remove(tempOrder);
							m_OrderCount--;
							break;
						}
					}
				}
				m_OrderListAdapter.notifyDataSetChanged();
				// Statistics are refreshed only while the panel is open, since the changed or
				// deleted order can alter the totals.
				if (isStatVisible()) {
					startLoadStat();
				}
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

	private void initData() {
		m_SearchEnabled = CommonUtils.isOrderHistorySearchEnabled();
		m_IsViewOnly = CommonUtils.isOrderHistoryViewOnlyEnabled();
	}

	private void initView() {
		// 初始化与其它界面相同的参数
		m_OrderHistoryLayout = (RelativeLayout) findViewById(R.id.layout_order_history);
		m_ImageViewBG = (ImageView) findViewById(R.id.iv_bg);
		Button searchViewBtn = (Button) findViewById(R.id.btn_search_view);
		m_MenuBtn = (Button) findViewById(R.id.btn_back);
		m_TitleTextView = (TextView) findViewById(R.id.tv_order_history_title);

		// 初始化列表页
		m_OrderListView = (ListView) findViewById(R.id.lv_order_history);
		// The adapter must be set before reloadOrderList below, so that the INIT handler has an
		// adapter to notify.
		m_OrderListView.setAdapter(m_OrderListAdapter = new OrderListAdapter());
		OverScrollDecoratorHelper.setUpOverScroll(m_OrderListView);
		// 初始化底部按钮
		Button searchBtn = (Button) findViewById(R.id.btn_search);
		Button clearBtn = (Button) findViewById(R.id.btn_clear);
		Button statViewBtn = (Button) findViewById(R.id.btn_stat_view); // 经营统计
		Button hotSaleViewBtn = (Button) findViewById(R.id.btn_hot_sale_view); // 热销商品
		// 初始化筛选框与统计页
		m_FilterLayout = findViewById(R.id.layout_filter);
		m_CountLayout = findViewById(R.id.layout_count_bottom);

		m_DateStartBtn = (TextView) findViewById(R.id.date_start_btn);
		m_DateEndBtn = (TextView) findViewById(R.id.date_end_btn);
		Button dateRangeBtn = (Button) findViewById(R.id.btn_date_range);

		m_QuantityTextView = (TextView) findViewById(R.id.tv_order_quantity);
		m_TurnOverTextView = (TextView) findViewById(R.id.tv_turnover);
		m_AveTurnOverTextView = (TextView) findViewById(R.id.tv_average_turnover);
		
		searchViewBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		m_MenuBtn.setOnClickListener(this);
		
		// 搜索框
		m_SearchLayout = (RelativeLayout) findViewById(R.id.layout_order_search);
		m_InputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		m_EditTextSearch = (EditText) findViewById(R.id.et_search);
		// The keyboard's search action takes the same path as the search button.
		m_EditTextSearch.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchOrders();
				return true;
			}
			return false;
		});
		
		// This reload runs before m_BtnDateFilter is looked up further down. It works because
		// m_FilterType starts as FILTER_DATE_ALL, so updateFilterType returns before it touches
		// the button.
		reloadOrderList();
		changeSkin();
		
		searchViewBtn.setVisibility(m_SearchEnabled ? View.VISIBLE : View.GONE);
		
		if (CommonUtils.isHideReportEnabled()) {
			statViewBtn.setVisibility(View.GONE);
			hotSaleViewBtn.setVisibility(View.GONE);
		}
		statViewBtn.setOnClickListener(this);
		hotSaleViewBtn.setOnClickListener(this);
		dateRangeBtn.setOnClickListener(this);
		m_DateStartBtn.setOnClickListener(this);
		m_DateEndBtn.setOnClickListener(this);
		m_BtnDateFilter = findViewById(R.id.btn_date_filter);
		m_BtnDateFilter.setOnClickListener(v -> showDateFilter(m_BtnDateFilter));
		m_QuantityTextView.setText("-");
		m_TurnOverTextView.setText("-");
		m_AveTurnOverTextView.setText("-");
		
		m_TitleTextView.setOnClickListener(v -> m_OrderListView.smoothScrollToPosition(0));
		
		m_BtnPayState = findViewById(R.id.btn_pay_state);
		m_BtnPayState.setOnClickListener(v -> showPayStateFilter(m_BtnPayState));
		// The pay-state filter is shown only when payment is enabled.
		m_BtnPayState.setVisibility(!CommonUtils.isPaymentEnabled() ? View.GONE : View.VISIBLE);
		
		// Window-size fitting is skipped when the base class's m_IsViewInitialized flag is already
		// set.
		if (!m_IsViewInitialized) {
			UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
			UIUtils.fitsWindowSize(findViewById(R.id.layout_order_search), 5);
			UIUtils.fitsWindowSize(findViewById(R.id.layout_filter), 5);
			UIUtils.fitsWindowSize(findViewById(R.id.lv_order_history), 13);
			UIUtils.fitsWindowSize(findViewById(R.id.layout_count_bottom), 13);
		}
		super.didInitializeView();
	}

	private void changeSkin() {
		if (CommonUtils.stretchBGImageEnabled()) {
			m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		UIUtils.loadSkinImage(m_ImageViewBG, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
		// The menu button skin loads only once onViewReady reports the layout is ready.
		UIUtils.onViewReady(m_OrderHistoryLayout, () -> {
			UIUtils.loadSkinImage(m_MenuBtn, "local_btn_menu.png");
		});
	}

	public void onClick(View view) {
		// Every click goes through UIUtils.allowClick first, and the click is dropped when it
		// returns false.
		if (!UIUtils.allowClick()) {
			return;
		}
		if (view.getId() == R.id.btn_search_view) {
			// Closing the search bar restores the unfiltered list. Opening it closes the
			// statistics panel, and hideStatistics also reloads the full list.
			if (m_SearchLayout.isShown()) {
				hideKeyboard();
				if (m_SearchLayout.getVisibility() == View.VISIBLE) {
					m_SearchLayout.setVisibility(View.GONE);
					reloadOrderList();
				}
			} else {
				m_SearchLayout.setVisibility(View.VISIBLE);
				if (m_FilterLayout.getVisibility() == View.VISIBLE) {
					hideStatistics();
				}
				m_TitleTextView.setText(R.string.history_order);
			}
		} else if (view.getId() == R.id.btn_search) {
			searchOrders();
		} else if (view.getId() == R.id.btn_clear) {
			m_EditTextSearch.setText("");
		} else if (view.getId() == R.id.btn_back) {
			onBackPressed();
		} else if (view.getId() == R.id.btn_stat_view) {
			hideKeyboard();
			// This button toggles the statistics panel. Opening it starts a query for the current
			// filter, and the search bar is closed in both cases.
			if (isStatVisible()) {
				hideStatistics();
				m_TitleTextView.setText(R.string.history_order);
			} else {
				showStatistics();
				startLoadStat();
				m_TitleTextView.setText(R.string.data_count);
			}
			if (m_SearchLayout.getVisibility() == View.VISIBLE) {
				m_SearchLayout.setVisibility(View.GONE);
			}
		} else if (view.getId() == R.id.btn_hot_sale_view) {
			startActivity(new Intent(this, HotSaleItemActivity.class));
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		} else if (view.getId() == R.id.btn_date_range) {
			// A custom range needs both dates picked, and the start must not be after the end.
			if (m_DateStart == null || m_DateStart.isEmpty() || m_DateEnd == null || m_DateEnd.isEmpty()) {
				UIUtils.showToast(this, getResources().getString(R.string.select_date));
			} else {
				if (DateUtils.compareDate(m_DateStart, m_DateEnd) > 0) {
					UIUtils.showToast(this, getResources().getString(R.string.date_limit));
				} else {
					// m_FilterType is set here directly so that a later updateFilterType call for
					// a matching preset passes its same-type check. updateFilterType(USER_DEFINE)
					// itself only sets the label to "-".
					m_FilterType = FILTER_DATE_USER_DEFINE;
					updateFilterType(FILTER_DATE_USER_DEFINE);
					// A one-day result is treated as today, so getDayDiff counts both ends. A
					// range that starts and ends today gives 1 and selects the today preset; a
					// 7-day range ending today selects the last-7-days preset.
					m_CountDays = DateUtils.getDayDiff(m_DateStart, m_DateEnd);
					String currentDate = DateUtils.getNowDateTimeStr();
					if (m_DateEnd.equals(currentDate)) {
						if (m_CountDays == 1) {
							updateFilterType(FILTER_DATE_TODAY);
						} else if (m_CountDays == 7) {
							updateFilterType(FILTER_DATE_LAST_7_DAYS);
						} else if (m_CountDays == 14) {
							updateFilterType(FILTER_DATE_LAST_14_DAYS);
						} else if (m_CountDays == 30) {
							updateFilterType(FILTER_DATE_LAST_30_DAYS);
						}
					} else if (DateUtils.getDayDiff(m_DateStart, currentDate) == 2) {
						// A one-day range whose start gives a day count of 2 up to today is shown
						// as the yesterday preset.
						if (m_CountDays == 1) {
							updateFilterType(FILTER_DATE_YESTERDAY);
						}
					}
					// The bounds come from getStartDate and getEndDate, so custom ranges get the
					// same end-date shift as the presets.
					reloadOrderList(getStartDate(), getEndDate());
					startLoadStat();
				}
			}
		} else if (view.getId() == R.id.date_start_btn) {
			showDateStartPicker();
		} else if (view.getId() == R.id.date_end_btn) {
			showDateEndPicker();
		}
	}

	/**
	 * Sets m_FilterType, m_CountDays and the filter button label for a preset. Picking the preset
	 * that is already active returns at once and leaves m_CountDays unchanged. Any other value,
	 * such as FILTER_DATE_USER_DEFINE, only sets the label to "-" and leaves m_FilterType as it
	 * was.
	 */
	private void updateFilterType(int filterType) {
		switch (filterType) {
		case FILTER_DATE_ALL:
			if (m_FilterType == FILTER_DATE_ALL) {
				return;
			}
			m_FilterType = FILTER_DATE_ALL;
			m_CountDays = 0;
			m_BtnDateFilter.setText(R.string.date_hint_all);
			break;
		case FILTER_DATE_TODAY:
			if (m_FilterType == FILTER_DATE_TODAY) {
				return;
			}
			m_FilterType = FILTER_DATE_TODAY;
			m_CountDays = 1;
			m_BtnDateFilter.setText(R.string.date_hint_today);
			break;
		case FILTER_DATE_YESTERDAY:
			if (m_FilterType == FILTER_DATE_YESTERDAY) {
				return;
			}
			m_FilterType = FILTER_DATE_YESTERDAY;
			m_CountDays = 1;
			m_BtnDateFilter.setText(R.string.date_hint_yesterday);
			break;
		case FILTER_DATE_LAST_7_DAYS:
			if (m_FilterType == FILTER_DATE_LAST_7_DAYS) {
				return;
			}
			m_FilterType = FILTER_DATE_LAST_7_DAYS;
			m_CountDays = 7;
			m_BtnDateFilter.setText(R.string.date_hint_last_7_days);
			break;
		case FILTER_DATE_LAST_14_DAYS:
			if (m_FilterType == FILTER_DATE_LAST_14_DAYS) {
				return;
			}
			m_FilterType = FILTER_DATE_LAST_14_DAYS;
			m_CountDays = 14;
			m_BtnDateFilter.setText(R.string.date_hint_last_14_days);
			break;
		case FILTER_DATE_LAST_30_DAYS:
			if (m_FilterType == FILTER_DATE_LAST_30_DAYS) {
				return;
			}
			m_FilterType = FILTER_DATE_LAST_30_DAYS;
			m_CountDays = 30;
			m_BtnDateFilter.setText(R.string.date_hint_last_30_days);
			break;
		default:
			m_BtnDateFilter.setText("-");
			return;
		}

	}

	/**
	 * The filter layout stands for the whole statistics panel, since showStatistics and
	 * hideStatistics always switch both layouts together. INVISIBLE counts as shown.
	 */
	private boolean isStatVisible() {
		return m_FilterLayout.getVisibility() != View.GONE;
	}

	private void showStatistics() {
		m_FilterLayout.setVisibility(View.VISIBLE);
		m_CountLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Closing statistics also drops any date filter, because the full list is reloaded.
	 */
	private void hideStatistics() {
		m_FilterLayout.setVisibility(View.GONE);
		m_CountLayout.setVisibility(View.GONE);
		reloadOrderList();
	}

	/**
	 * Blank or whitespace-only input shows a hint and does nothing more. The untrimmed text is
	 * what gets stored and searched.
	 */
	private void searchOrders() {
		String keyword = m_EditTextSearch.getText().toString();
		if (keyword.trim().isEmpty()) {
			UIUtils.showToast(HistoryOrderActivity.this, R.string.input_tab_no);
			return;
		}
		hideKeyboard();
		m_FilterType = FILTER_SEARCH;
		m_SearchingTableCode = keyword;
		reloadOrderList(keyword);
	}

	/**
	 * The picker opens on the current start date, or on today if there is none. Picking only
	 * updates m_DateStart and its label; nothing reloads until the range button is pressed.
	 */
	private void showDateStartPicker() {
		Calendar calenddar = Calendar.getInstance();
		if (!StrUtils.isEmptyStr(m_DateStart)) {
			calenddar.setTime(DateUtils.getDate(m_DateStart));
		}
		// Calendar months are zero-based, as DatePickerDialog expects, so the month is passed
		// through unchanged.
		int year = calenddar.get(Calendar.YEAR);
		int month = calenddar.get(Calendar.MONTH);
		int day = calenddar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				(view, year1, month1, day1) -> {
					Calendar newCalenddar = Calendar.getInstance();
					newCalenddar.set(year1, month1, day1);
					m_DateStart = DateUtils.getDateStr(newCalenddar);
					m_DateStartBtn.setText(m_DateStart);
				}, year, month, day
		);

		try {
			// Dates after now cannot be picked. If the platform lacks these methods, the
			// NoSuchMethodError is logged and no dialog appears.
			datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
			datePickerDialog.show();
		} catch (NoSuchMethodError e) {
			Log.d("NoSuchMethodError", e.getMessage());
		}
	}

	/**
	 * Works like the start picker, but for m_DateEnd.
	 */
	private void showDateEndPicker() {
		Calendar calenddar = Calendar.getInstance();
		if (!StrUtils.isEmptyStr(m_DateEnd)) {
			calenddar.setTime(DateUtils.getDate(m_DateEnd));
		}
		int year = calenddar.get(Calendar.YEAR);
		int month = calenddar.get(Calendar.MONTH);
		int day = calenddar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				(view, year1, month1, day1) -> {
					Calendar newCalenddar = Calendar.getInstance();
					newCalenddar.set(year1, month1, day1);
					m_DateEnd = DateUtils.getDateStr(newCalenddar);
					m_DateEndBtn.setText(m_DateEnd);
				}, year, month, day
		);

		try {
			datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
			datePickerDialog.show();
		} catch (NoSuchMethodError e) {
			Log.d("NoSuchMethodError", e.getMessage());
		}
	}

	/**
	 * Only one statistics query runs at a time. A request made while one is running is queued
	 * once and run after it finishes. The thread reads the filter when it starts.
	 */
	private void startLoadStat() {
		if (m_LoadStatThread != null && m_LoadStatThread.isAlive()) {
			m_StatReloadPending = true;
			return;
		}
		// The dates and pay state are read here, on the worker thread, when the query starts.
		m_LoadStatThread = new Thread(() -> {
			// 业绩统计
			String startDate = getStartDate();
			String endDate = getEndDate();
			DBManager dbManager = DBManager.getInstance();
			m_StatOrderCount = dbManager.getNumOrders(startDate, endDate, getDBPayState());
			m_StatOrderTurnover = Money.of(dbManager.getTurnover(startDate, endDate, getDBPayState()));
			// The results go through fields rather than the message, so the handler shows whatever
			// this thread wrote last.
			m_Handler.sendEmptyMessage(LOAD_STAT_SUCCESS);
		});
		m_LoadStatThread.start();
	}
	
	/**
	 * The average divides turnover by m_CountDays as it is when the result is shown: 700 over the
	 * last 7 days shows 100. With FILTER_DATE_ALL, m_CountDays is 0 and the average shows "-".
	 */
	private void updateStatView(int statOrderCount, Money turnover) {
		m_QuantityTextView.setText(String.valueOf(statOrderCount));
		m_TurnOverTextView.setText(StrUtils.getPriceString(turnover, false));
		UIUtils.shrinkCurrencySymbol(m_TurnOverTextView);
		Money average = m_CountDays > 0 ? turnover.divide(m_CountDays) : null;
		if (average == null) {
			m_AveTurnOverTextView.setText("-");
		} else {
			m_AveTurnOverTextView.setText(StrUtils.getPriceString(average, false));
			UIUtils.shrinkCurrencySymbol(m_AveTurnOverTextView);
		}
	}

	/**
	 * Any touch that reaches the activity hides the keyboard.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideKeyboard();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// Leaving the screen is refused while no SD card is present.
		if (!CommonUtils.hasSDCard()) {
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}
		hideKeyboard();
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_enter_from_left,
				R.anim.anim_exit_2_right);
	}

	/**
	 * Returns the start bound as a date string. Offsets count back from today: yesterday uses 1,
	 * and the last 7 days uses 6, so today is the seventh day. Null for all dates and for
	 * searches, so no start date is passed.
	 */
	private String getStartDate() {
		String dateString;
		switch (m_FilterType) {
		case FILTER_DATE_TODAY:
			dateString = DateUtils.getNowDateTimeStr();
			break;
		case FILTER_DATE_YESTERDAY:
			dateString = DateUtils.getNowDateTimeStr();
			dateString = DateUtils.getDateWithOffset(dateString, 1);
			break;
		case FILTER_DATE_LAST_7_DAYS:
			dateString = DateUtils.getNowDateTimeStr();
			dateString = DateUtils.getDateWithOffset(dateString, 6);
			return dateString;
		case FILTER_DATE_LAST_14_DAYS:
			dateString = DateUtils.getNowDateTimeStr();
			dateString = DateUtils.getDateWithOffset(dateString, 13);
			return dateString;
		case FILTER_DATE_LAST_30_DAYS:
			dateString = DateUtils.getNowDateTimeStr();
			dateString = DateUtils.getDateWithOffset(dateString, 29);
			return dateString;
		case FILTER_DATE_USER_DEFINE:
			return m_DateStart;
		case FILTER_DATE_ALL:
		case FILTER_SEARCH:
		default:
			return null;
		}
		return dateString;
	}

	/**
	 * The end bound is one day past the last chosen day, because offset -1 goes the other way from
	 * the offsets in getStartDate. The yesterday case pairs start=yesterday with end=today, so
	 * each range stops before its end bound; today therefore ends at tomorrow. Custom ranges
	 * follow the same rule, starting from m_DateEnd.
	 */
	private String getEndDate() {
		String dateString;
		switch (m_FilterType) {
		case FILTER_DATE_TODAY:
		case FILTER_DATE_LAST_7_DAYS:
		case FILTER_DATE_LAST_14_DAYS:
		case FILTER_DATE_LAST_30_DAYS:
			dateString = DateUtils.getNowDateTimeStr();
			dateString = DateUtils.getDateWithOffset(dateString, -1);
			return dateString;
		case FILTER_DATE_YESTERDAY:
			return DateUtils.getNowDateTimeStr();
		case FILTER_DATE_USER_DEFINE:
			dateString = DateUtils.getDateWithOffset(m_DateEnd, -1);
			return dateString;
		case FILTER_DATE_ALL:
		case FILTER_SEARCH:
		default:
			return null;
		}
	}

	/**
	 * Copies the preset's dates into m_DateStart, m_DateEnd and their labels, so the date pickers
	 * open on them and the range button reuses them. ALL sets both to empty strings, which the
	 * range button rejects as not picked. Custom ranges and searches leave them alone.
	 */
	private void updateDateSelection() {
		String currentDate = DateUtils.getNowDateTimeStr();
		switch (m_FilterType) {
		case FILTER_DATE_ALL:
			m_DateStart = "";
			m_DateEnd = "";
			m_DateStartBtn.setText(m_DateStart);
			m_DateEndBtn.setText(m_DateEnd);
			break;
		case FILTER_DATE_TODAY:
			m_DateStart = currentDate;
			m_DateEnd = currentDate;
			m_DateStartBtn.setText(m_DateStart);
			m_DateEndBtn.setText(m_DateEnd);
			break;
		case FILTER_DATE_YESTERDAY:
			String date = DateUtils.getDateWithOffset(currentDate, 1);
			m_DateStart = date;
			m_DateEnd = date;
			m_DateStartBtn.setText(date);
			m_DateEndBtn.setText(date);
			break;
		case FILTER_DATE_LAST_7_DAYS:
			m_DateStart = DateUtils.getDateWithOffset(currentDate, 6);
			m_DateEnd = currentDate;
			m_DateStartBtn.setText(m_DateStart);
			m_DateEndBtn.setText(m_DateEnd);
			break;
		case FILTER_DATE_LAST_14_DAYS:
			m_DateStart = DateUtils.getDateWithOffset(currentDate, 13);
			m_DateEnd = currentDate;
			m_DateStartBtn.setText(m_DateStart);
			m_DateEndBtn.setText(m_DateEnd);
			break;
		case FILTER_DATE_LAST_30_DAYS:
			m_DateStart = DateUtils.getDateWithOffset(currentDate, 29);
			m_DateEnd = currentDate;
			m_DateStartBtn.setText(m_DateStart);
			m_DateEndBtn.setText(m_DateEnd);
			break;
		case FILTER_DATE_USER_DEFINE:
		case FILTER_SEARCH:
		default:
			return;
		}
	}

	/**
	 * Data Initialization
	 */
	
	private void showLoadingDialog() {
		showLoadingDialog(true);
	}
	
	/**
	 * Passing false keeps the list visible, as row actions do. The dialog is created on first use
	 * and reused until hideLoadingDialog drops it.
	 */
	private void showLoadingDialog(boolean hideList) {
		if (m_DialogLoading == null) {
			m_DialogLoading = UIUtils.createLoadingDialog(this);
		}
		DialogManager.show(m_DialogLoading);
		if (hideList) {
			m_OrderListView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void hideLoadingDialog() {
		if (m_DialogLoading == null) {
			return;
		}
		DialogManager.dismiss(m_DialogLoading);
		// Dropping the reference makes the next showLoadingDialog build a new dialog.
		m_DialogLoading = null;
	}

	/**
	 * 由默认的初始加载或者清空条件调用
	 */
	private void reloadOrderList() {
		// Clears the search so that later pages use the date path. updateFilterType also resets
		// m_CountDays to 0 and the label, unless the filter is already ALL. m_DateStart and
		// m_DateEnd keep their values.
		m_SearchingTableCode = null;
		updateFilterType(FILTER_DATE_ALL);
		reloadOrderList(null, null);
	}
	
	/**
	 * Fetches the count and first page for the given bounds. The dates are fixed when this is
	 * called, but the pay state is read when the thread runs. The list stays hidden behind the
	 * loading dialog until INIT_DATA_SUCCESS.
	 */
	private void reloadOrderList(String startDate, String endDate) {
		showLoadingDialog();
		new Thread() {
			public void run() {
				DBManager dbManager = DBManager.getInstance();
				m_TmpOrderCount = dbManager.getNumOrders(startDate, endDate,
						getDBPayState());
				m_TmpOrderList = dbManager.getOrderList(0, NUM_ORDERS_PER_PAGE,
						getDBPayState(), startDate, endDate);
				m_Handler.sendEmptyMessage(INIT_DATA_SUCCESS);
				super.run();
			}
		}.start();
	}

	/**
	 * Keyword version of the reload, using the table-code queries.
	 */
	private void reloadOrderList(String keyword) {
		showLoadingDialog();
		new Thread() {
			public void run() {
				DBManager dbManager = DBManager.getInstance();
				m_TmpOrderCount = dbManager.getNumOrders(keyword, getDBPayState());
				m_TmpOrderList = dbManager.getOrderList(0, NUM_ORDERS_PER_PAGE, keyword,
						getDBPayState());
				m_Handler.sendEmptyMessage(INIT_DATA_SUCCESS);
				super.run();
			}
		}.start();
	}

	/**
	 * Fetches one more page. The generation is recorded now so the handler can drop the page if a
	 * full reload finished in the meantime. Unlike a full reload, the page travels in the message
	 * itself.
	 */
	private void loadMoreOrder(final int startPageIdx, final String startDate,
			final String endDate) {
		m_IsLoadingMoreData = true;
		final int generation = m_LoadGeneration;
		new Thread() {
			public void run() {
				DBManager dbManager = DBManager.getInstance();
				List<JDDD_Order> page = dbManager.getOrderList(startPageIdx,
						NUM_ORDERS_PER_PAGE, getDBPayState(), startDate, endDate);
				m_Handler.sendMessage(m_Handler.obtainMessage(LOAD_DATA_SUCCESS, generation, 0, page));
				super.run();
			}
		}.start();
	}

	private void loadMoreOrder(final int startPageIdx, final String keyword) {
		m_IsLoadingMoreData = true;
		final int generation = m_LoadGeneration;
		new Thread() {
			public void run() {
				DBManager dbManager = DBManager.getInstance();
				List<JDDD_Order> page = dbManager.getOrderList(startPageIdx, NUM_ORDERS_PER_PAGE,
						keyword, getDBPayState());
				m_Handler.sendMessage(m_Handler.obtainMessage(LOAD_DATA_SUCCESS, generation, 0, page));
				super.run();
			}
		}.start();
	}

	/**
	 * Merges a fetched page into the loaded list. It finds the first loaded order with the same
	 * database ID as the page's first order, removes it and every order after it, then appends the
	 * page. Example: loaded IDs 10,9,8,7 and a page starting 8,7,6 give 10,9,8,7,6, so rows pushed
	 * down by orders added at the top are not shown twice. With no match, the whole page is
	 * appended.
	 */
	private void addNonDuplicatedOrder(List<JDDD_Order> list1,
			List<JDDD_Order> list2) {
		boolean removed = false;
		JDDD_Order overlapOrder = list2.get(0);
		for (Iterator<JDDD_Order> iter = list1.iterator(); iter.hasNext();) {
			JDDD_Order order = iter.next();
			// Once the overlap is found, every later loaded order is dropped too, since the page
			// replaces that tail.
			if (removed) {
				iter.remove();
			} else if (order.getDatabaseID() == overlapOrder.getDatabaseID()) {
				iter.remove();
				removed = true;
			}
		}
		list1.addAll(list2);
	}
	
	/**
	 * Listens only for new-order events on the app's local broadcasts.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("event.network.newOrder");
		m_Receiver = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(EasyOrder.getInstance())
				.registerReceiver(m_Receiver, intentFilter);
	}

	/**
	 * Replaces the loaded order whose getID equals the new one and keeps its position. Returns
	 * false when none matches, so the caller can insert it.
	 */
	private boolean updateOrder(JDDD_Order orderNew) {
		for (JDDD_Order orderOld : m_OrderList) {
			if (orderOld.getID().equals(orderNew.getID())) {
				int pos = m_OrderList.indexOf(orderOld);
				m_OrderList.set(pos, orderNew);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * utils
	 */
	private void showDateFilter(View view) {
		// Only presets are listed; a custom range is set with the date buttons. Picking the active
		// preset still reloads, because the callback runs updateDateSelection and the reload
		// whatever updateFilterType did.
		List<UIUtils.DropdownItem> items = new ArrayList<>();
		items.add(new UIUtils.DropdownItem(getString(R.string.date_hint_all), FILTER_DATE_ALL));
		items.add(new UIUtils.DropdownItem(getString(R.string.date_hint_today), FILTER_DATE_TODAY));
		items.add(new UIUtils.DropdownItem(getString(R.string.date_hint_yesterday), FILTER_DATE_YESTERDAY));
		items.add(new UIUtils.DropdownItem(getString(R.string.date_hint_last_7_days), FILTER_DATE_LAST_7_DAYS));
		items.add(new UIUtils.DropdownItem(getString(R.string.date_hint_last_14_days), FILTER_DATE_LAST_14_DAYS));
		items.add(new UIUtils.DropdownItem(getString(R.string.date_hint_last_30_days), FILTER_DATE_LAST_30_DAYS));
		
		UIUtils.showDropdownPopup(this, view, items, m_FilterType, (type, label) -> {
			updateFilterType(type);
			updateDateSelection();
			reloadOrderList(getStartDate(), getEndDate());
			startLoadStat();
		});
	}
	
	private void showPayStateFilter(View view) {
		List<UIUtils.DropdownItem> items = new ArrayList<>();
		items.add(new UIUtils.DropdownItem(getString(R.string.all), PAY_STATE_FILTER_ALL));
		items.add(new UIUtils.DropdownItem(getString(R.string.payment_is_paid), PAY_STATE_FILTER_PAID));
		items.add(new UIUtils.DropdownItem(getString(R.string.payment_unpaid), PAY_STATE_FILTER_UNPAID));
		
		// The label is set before the same-choice check. A change reloads through the search path
		// while searching, and through the date path otherwise.
		UIUtils.showDropdownPopup(this, view, items, m_PayStateFilter, (type, label) -> {
			m_BtnPayState.setText(label);
			if (m_PayStateFilter == type) {
				return;
			}
			m_PayStateFilter = type;
			if (m_FilterType == FILTER_SEARCH) {
				reloadOrderList(m_SearchingTableCode);
			} else {
				reloadOrderList(getStartDate(), getEndDate());
			}
			if (isStatVisible()) {
				startLoadStat();
			}
		});
	}

	/**
	 * Runs only when some view has focus and that view has a window token. Focusable-in-touch-mode
	 * is turned off around clearFocus so focus does not land straight back on the search field.
	 */
	private void hideKeyboard() {
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			m_InputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			m_EditTextSearch.setFocusableInTouchMode(false);
			m_EditTextSearch.clearFocus();
			m_EditTextSearch.setFocusableInTouchMode(true);
		}
	}

	// 数据库中的支付状态：1 已支付，-1 未支付，0 全部
	private int getDBPayState() {
		switch (m_PayStateFilter) {
		case PAY_STATE_FILTER_PAID:
			return 1;
		case PAY_STATE_FILTER_UNPAID:
			return -1;
		case PAY_STATE_FILTER_ALL:
		default:
			return 0;
		}
	}
	
	/** 
	 * Inner Class
	 */
	
	class OrderListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports the database total rather than the loaded size, so scrolling reaches rows
			// not yet fetched and getView asks for them.
			return m_OrderCount;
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
			View view = null;
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater
						.from(HistoryOrderActivity.this);
				view = layoutInflater.inflate(
						R.layout.activity_history_order_item, parent, false);
			} else {
				view = convertView;
			}

			TextView tableCodeText = (TextView) view
					.findViewById(R.id.tv_tab_no);
			TextView totalPriceText = (TextView) view
					.findViewById(R.id.tv_total_price);
			TextView timeText = (TextView) view.findViewById(R.id.tv_time);
			Button detailsButton = (Button) view.findViewById(R.id.btn_details);
			// When totals are hidden, a blank spacer takes the place of the price block.
			if (CommonUtils.isHideTotalEnabled()) {
				view.findViewById(R.id.layout_total_price).setVisibility(View.GONE);
				view.findViewById(R.id.view_blank).setVisibility(View.VISIBLE);
			}
			TextView discountPriceText = (TextView) view
					.findViewById(R.id.tv_discount_price);
			Button remarkButton = (Button) view
					.findViewById(R.id.btn_remarks);
			ImageView ivRemarksIndicator = (ImageView) view
					.findViewById(R.id.iv_remarks_indicator);
			ImageView ivOnLock = (ImageView) view.findViewById(R.id.iv_on_lock);
			ImageView ivUnread = (ImageView) view.findViewById(R.id.iv_unread);
			
			/* 支付状态 Start */
			Button btnPaid = view.findViewById(R.id.btn_paid);
			TextView tvUnpaid = view.findViewById(R.id.tv_unpaid);
			View layoutPayState = view.findViewById(R.id.layout_pay_state);

			/* 追单相关 Start */
			View layout_on_appending = view.findViewById(R.id.layout_order_add_on_state);
			TextView tv_on_appending = (TextView) view.findViewById(R.id.tv_order_add_on_state);
			CheckBox cb_on_appending = (CheckBox) view.findViewById(R.id.cb_order_add_on_state);
			
			// Before the first load finishes there is nothing to bind.
			if (m_OrderList == null) {
				return view;
			}

			// A row between the loaded size and the total starts one page load, chosen by
			// position: with 200 per page, row 230 asks for page 1. The row is returned unbound,
			// and the handler's notifyDataSetChanged redraws it once the page arrives.
			if(position >= m_OrderList.size() && position < m_OrderCount) {
				if (!m_IsLoadingMoreData) {
					int startPageIdx = position / NUM_ORDERS_PER_PAGE;
					if (m_FilterType == FILTER_SEARCH) {
						loadMoreOrder(startPageIdx, m_SearchingTableCode);
					} else { // 默认
						loadMoreOrder(startPageIdx, getStartDate(), getEndDate());
					}
				}
				return view;
			}

			final JDDD_Order order = m_OrderList.get(position);
			// The tag records which order this recycled row now shows, so the append check below
			// can tell whether the row was rebound.
			cb_on_appending.setTag(order);

			// The unread icon takes precedence over the synced lock icon.
			if (order.isUnread()) {
				ivUnread.setVisibility(View.VISIBLE);
				ivOnLock.setVisibility(View.INVISIBLE);
			} else if (order.isSync()) {
				ivUnread.setVisibility(View.INVISIBLE);
				ivOnLock.setVisibility(View.VISIBLE);
			} else {
				ivUnread.setVisibility(View.INVISIBLE);
				ivOnLock.setVisibility(View.INVISIBLE);
			}

			String tableCodeStr = order.getTableCode();
			if (tableCodeStr == null || tableCodeStr.isEmpty()) {
				tableCodeText.setText(" ");
			} else {
				tableCodeText.setText(tableCodeStr);
				tableCodeText.setTextColor(m_ThemeColor);
			}
			// Opening the change log clears the unread mark first, even when the SD card check
			// then stops the navigation.
			tableCodeText.setOnClickListener(v -> {
				updateUnreadState(order, ivUnread);
				if (!CommonUtils.hasSDCard()) {
					UIUtils.showToast(HistoryOrderActivity.this, R.string.no_sdcard);
					return;
				}
				Intent intent = new Intent(HistoryOrderActivity.this, OrderChangeLogActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
			});
			
			Money totalQua = order.getTxnPrice();
			Money discountQua = order.getDiscountPrice();
			if (discountQua == null) {
				totalPriceText.setText(StrUtils.getPriceString(totalQua, false));
				totalPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				UIUtils.shrinkCurrencySymbol(totalPriceText);
				
				discountPriceText.setText("");
				discountPriceText.setVisibility(View.GONE);
			} else {
				// The discount is cleared for a moment to read the total before discount, then
				// restored. The code treats getTxnPrice with a discount set as the discounted
				// price and shows it in the second field, with the original total struck through.
				order.setDiscountPrice((Money) null);
				Money originTotalQua = order.getTxnPrice();
				order.setDiscountPrice(discountQua);

				totalPriceText.setText(StrUtils.getPriceString(originTotalQua, false));
				totalPriceText.getPaint().setFlags(
						Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
				UIUtils.shrinkTextView(totalPriceText);
				
				discountPriceText.setText(StrUtils.getPriceString(totalQua, false));
				discountPriceText.setVisibility(View.VISIBLE);
				UIUtils.shrinkCurrencySymbol(discountPriceText);
			}
			
			// Reset first, because the row may be recycled from an order in a different state.
			layoutPayState.setVisibility(View.GONE);
			if (CommonUtils.isPaymentEnabled()) {
				layoutPayState.setVisibility(View.VISIBLE);
				
				btnPaid.setVisibility(View.GONE);
				tvUnpaid.setVisibility(View.GONE);
				
				if (order.isPaid()) {
					btnPaid.setVisibility(View.VISIBLE);
				} else {
					tvUnpaid.setVisibility(View.VISIBLE);
				}
			}
			btnPaid.setOnClickListener(v -> {
				TransactionRecordPopupWindow transactionRecordPopupWindow = new TransactionRecordPopupWindow(HistoryOrderActivity.this, order, null);
				transactionRecordPopupWindow.show(v);
			});

			/* 在当前界面设置追单中属性 */
			if (!CommonUtils.isAddOnOrderEnabled()) {
				// The append control is hidden while the feature is off. For synced or paid orders
				// it is GONE when payment is on and INVISIBLE otherwise. Other orders show it in
				// place of the pay state.
				layout_on_appending.setVisibility(View.GONE);
			} else if (order.isSync() || order.isPaid()) {
				if (CommonUtils.isPaymentEnabled()) {
					layout_on_appending.setVisibility(View.GONE);
				} else {
					layout_on_appending.setVisibility(View.INVISIBLE);
				}
			} else {
				layout_on_appending.setVisibility(View.VISIBLE);
				layoutPayState.setVisibility(View.GONE);
				// Stays disabled until the background check below reports the current state.
				UIUtils.setButtonEnabled(cb_on_appending, false);
				cb_on_appending.setOnCheckedChangeListener((buttonView, isChecked) -> {
					// isPressed limits this to user taps, since the setChecked calls in the result
					// callback and in the background check also fire this listener.
					if (buttonView.isPressed()) {
						showLoadingDialog(false);
						// The result is handled through runOnUiThread. A general failure puts the
						// box back to its previous state, and an occupied table forces it
						// unchecked.
						OrderManager.setOrderAppendable(order, isChecked, resultCode -> runOnUiThread(() -> {
							hideLoadingDialog();
							if (resultCode == OrderManager.UPDATE_ORDER_RESULT_ERROR) {
								UIUtils.showConfirmDialog(HistoryOrderActivity.this, getString(R.string.prompt_update_order_failure));
								cb_on_appending.setChecked(!isChecked);
							} else if (resultCode == OrderManager.UPDATE_ORDER_RESULT_ERROR_TABLE_OCCUPIED) {
								UIUtils.showConfirmDialog(HistoryOrderActivity.this, getString(R.string.prompt_table_in_use));
								cb_on_appending.setChecked(false);
							} else {
								if (isChecked) {
									tv_on_appending.setText(R.string.history_order_active);
								} else {
									tv_on_appending.setText(R.string.history_order_idle);
								}
							}
						}));
					}
				});

				// Both database checks run off the UI thread. The order counts as active only if
				// it can be activated and is active.
				new Thread(() -> {
					boolean canActivePendingOrder = DBManager.getInstance().canActiveAppendOrder(order.getDatabaseID(), order.getTableCode());
					boolean isPendingOrderActive = canActivePendingOrder ? DBManager.getInstance().isOrderActive(order.getDatabaseID(), order.getTableCode()) : false;
					boolean isActive = canActivePendingOrder && isPendingOrderActive;
					runOnUiThread(() -> {
						// The row was rebound to another order while the query ran, so this result
						// no longer applies to it.
						if (cb_on_appending.getTag() != order) {
							return;
						}
						UIUtils.setButtonEnabled(cb_on_appending, !m_IsViewOnly);
						cb_on_appending.setChecked(isActive);
						if (isActive) {
							tv_on_appending.setText(R.string.history_order_active);
						} else {
							tv_on_appending.setText(R.string.history_order_idle);
						}
					});
				}).start();
			}

			// Both the remark dialog and the indicator depend on whether the remark is non-empty.
			final boolean hasRemark = !StrUtils.isEmptyStr(order.getRemark());
			remarkButton.setOnClickListener(v -> {
				Dialog remarkDialog = hasRemark ? UIUtils.createAlertDialogBuilder(HistoryOrderActivity.this)
						.setTitle(getResources().getString(R.string.remark))
						.setMessage(order.getRemark())
						.create()
						: UIUtils.createAlertDialogBuilder(HistoryOrderActivity.this)
						.setTitle(getResources().getString(R.string.no_remark))
						.setMessage(getResources().getString(R.string.no_remark1))
						.create();
				DialogManager.show(remarkDialog);
			});
			
			if (hasRemark) {
				ivRemarksIndicator.setVisibility(View.VISIBLE);
			} else {
				ivRemarksIndicator.setVisibility(View.INVISIBLE);
			}

			timeText.setText(order.getOrderTime());
			
			detailsButton.setOnClickListener(v -> {
				updateUnreadState(order, ivUnread);
				if (!CommonUtils.hasSDCard()) {
					UIUtils.showToast(HistoryOrderActivity.this, R.string.no_sdcard);
					return;	
				}
				Intent intent = new Intent(HistoryOrderActivity.this, HistoryOrderDetailActivity.class);
				intent.putExtra("order", order);
				// Uses request code 1 with this activity as the callback target; the result comes
				// back through onActivityResultCallback.
				startActivityForResult(intent, 1, HistoryOrderActivity.this);
				overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
			});
			
			return view;
		}
		
		/**
		 * Marks an unread order as read in storage and in memory, and hides the row's unread icon;
		 * an order already read is left alone.
		 */
		private void updateUnreadState(final JDDD_Order order, ImageView ivUnread) {
			if (order.isUnread()) {
				OrderManager.updateOrderDataAfterRead(order.getID());
				order.setUnread(false);
				ivUnread.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Receives new-order broadcasts and merges each order into the loaded list on the fly.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String broadcastAction = intent.getAction();
			if (broadcastAction.equals("event.network.newOrder")) {
				// 0 is the default when the extra is missing, and such broadcasts are ignored.
				int orderDBId = intent.getIntExtra("extra.newOrderDBId", 0);
				if (orderDBId == 0) {
					return;
				}

				final JDDD_Order order = OrderManager.getOrder(orderDBId);
				if (order == null) {
					return;
				}

				// The order is marked unread before it is merged, so its row shows the unread
				// icon.
				order.setUnread(true);
				// Nothing is loaded yet, so there is no list to update.
				if (m_OrderList == null) {
					return;
				}

				// An order that is already loaded is replaced in place and keeps its row. A new
				// one goes to the top, and the count grows by one.
				if (!updateOrder(order)) {
					m_OrderList.add(0, order); // 插入位置
					m_OrderCount++;
				}

				m_OrderListAdapter.notifyDataSetChanged();
			}
		}
	}
}
