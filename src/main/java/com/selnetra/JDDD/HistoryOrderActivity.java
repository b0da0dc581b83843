/*
 * Shows the stored order history as a paged list, with a statistics panel for filtering by date
 * and a search by table code. Each reload runs on a worker thread that asks DBManager for the
 * total count and the first page and posts both to m_Handler. The adapter reports that total as
 * its row count, so drawing a row past the loaded list starts a further page load tagged with
 * m_ReloadCount. The filter state (m_FilterType, the picked dates and the search code) feeds
 * getStartDate and getEndDate, which both the queries and countTurnover use. Returns from the
 * detail screen and new-order broadcasts patch m_OrderList and m_NumOrders in place, without a
 * reload.
 */
package com.selnetra.JDDD;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.widget.CheckBox;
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
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.OrderInfoManager;
import com.selnetra.ui.dialog.TransactionRecordPopupWindow;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class HistoryOrderActivity extends JDDDActivity implements View.OnClickListener {
	/**
	 * Message codes for m_Handler: a full replacement of the list versus one more page appended to
	 * it.
	 */
	private static final int INIT_DATA_SUCCESS = 30;
	private static final int LOAD_DATA_SUCCESS = 31;
	/**
	 * Serves as the size of the first load, the size of each later page, and the divisor that maps
	 * a row position to a page index in getView.
	 */
	private static final int NUM_ORDERS_PER_PAGE = 200;
	/**
	 * Top padding of the list while the statistics panel is hidden; showStatistics adds the panel
	 * height to it.
	 */
	private static final int DEFAULT_LIST_PENDING_TOP_IN_DP = 20;
	private static final int VIEW_HEIGHT_DATE_FILTER_IN_DP = 140;
	private static final int ANIM_DURATION = 300;
	
	/**
	 * filter options
	 */
	private static final int FILTER_DATE_ALL = 0;
	private static final int FILTER_DATE_TODAY = 1;
	private static final int FILTER_DATE_LAST_7_DAYS = 2;
	private static final int FILTER_DATE_LAST_30_DAYS = 3;
	private static final int FILTER_DATE_USER_DEFINE = 4;
	private static final int FILTER_SEARCH = 5;
	
	/**
	 * Bottom bar that holds the order count, the turnover and the average; it is shown and hidden
	 * together with m_FilterLayout.
	 */
	private View m_CountLayout;
	private RadioGroup m_FilterGroup;
	private ListView m_OrderListView;
	
	private Button m_MenuBtn;
	private Button m_StatViewButton;
	private Button m_HotSaleViewButton;
	
	private Button m_SearchViewButton;
	private Button m_SearchButton;
	private RelativeLayout m_SearchLayout;
	private View m_FilterLayout;
	
	private RelativeLayout m_OrderHistoryLayout;
	private ImageView m_ImageViewBG;
	private TextView m_TitleTextView;
	
	private TextView m_DateStartBtn;
	private TextView m_DateEndBtn;
	private DatePickerDialog m_DateStartDialog;
	private DatePickerDialog m_DateEndDialog;
	private Button m_FilterBtn;
	
	private TextView m_QuantityTextView;
	private TextView m_TurnOverTextView;
	private TextView m_AveTurnOverTextView;
	
	private List<JDDD_Order> m_OrderList;
	private OrderListAdapter m_OrderListAdapter;
	private Dialog m_DialogLoading;
	/**
	 * Total number of orders for the current filter, taken from the database. It can exceed
	 * m_OrderList.size() until every page has loaded, and local inserts and deletes adjust it.
	 */
	private int m_NumOrders;
	/**
	 * Set when a page load starts and cleared when a page or a full reload arrives, so getView
	 * starts at most one page load at a time.
	 */
	private boolean m_IsLoadingMoreData;
	
	/**
	 * Dates chosen in the pickers, formatted by DateUtils.getDate. Both stay null until the user
	 * picks one, which the filter button checks.
	 */
	private String m_DateStart;
	private String m_DateEnd;
	/**
	 * Divisor for the average turnover. It is 0 for the all-dates and search views, which
	 * countTurnover shows as "-".
	 */
	private int m_CountDays = 0;
	/**
	 * Set around programmatic RadioGroup.check calls so the listener does not start a reload.
	 */
	private boolean m_IgnoreCheckedChange = false;
	private int m_FilterType = FILTER_DATE_ALL;
	private String m_SearchingTableCode;
	private MyBroadcastReceiver m_Receiver;
	private InputMethodManager imm;
	
	private List<JDDD_Order> m_TmpOrderList;
	private int m_TmpNumberOrders;
	/**
	 * Incremented on every full reload. Page loads capture it when they start, so a page that
	 * arrives afterwards can be recognised as stale.
	 */
	private int m_ReloadCount;
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so both
	 * messages are handled there. Worker threads pass their results in the message.
	 * INIT_DATA_SUCCESS replaces the list and count with them.
	 * LOAD_DATA_SUCCESS merges a further page and leaves the count as it was. A page requested
	 * before the list was last replaced is dropped.
	 */
	private final Handler m_Handler = new Handler(new Handler.Callback() {
		// The cast of msg.obj is unchecked because Message carries it as Object; the workers
		// always put a List<JDDD_Order> there.
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA_SUCCESS:
				// The loading dialog and the invisible list were set up by showLoadingDialog
				// before the worker started.
				DialogManager.dismiss(m_DialogLoading);
				m_OrderListView.setVisibility(View.VISIBLE);
				m_OrderListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				
				m_OrderList = (List<JDDD_Order>) msg.obj;
				m_NumOrders = msg.arg1;
				// Example: a page load started while the count was 2 carries 2 in arg1. Once this
				// reload raises the count to 3, that page fails the check below.
				m_ReloadCount++;
				// Cleared here as well because a page load that was still running is now stale.
				// Its result will be dropped without clearing the flag, which would otherwise
				// block further paging.
				m_IsLoadingMoreData = false;
				m_OrderListAdapter.notifyDataSetChanged();
				
				// Statistics are recomputed only after a full reload, when m_FilterType and
				// m_CountDays have settled for the new filter.
				countTurnover();
				break;
				
			case LOAD_DATA_SUCCESS:
				if (msg.arg1 == m_ReloadCount) {
					addNonDuplicatedOrder(m_OrderList, (List<JDDD_Order>) msg.obj);
					m_OrderListAdapter.notifyDataSetChanged();
					m_IsLoadingMoreData = false;
				}
				break;
			}
			
			// Returning false lets Handler.handleMessage run too; the base Handler does nothing
			// there.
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
	protected void onDestroy() {
		// Unregisters the receiver that registerBroadcastReceiver added in onCreate, so broadcasts
		// stop reaching this destroyed activity.
		LocalBroadcastManager.getInstance(EasyOrder.getInstance()).unregisterReceiver(m_Receiver);
		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The detail screen started from the details button reports back through these extras.
			// Both flags false means nothing changed.
			boolean isModified = data.getBooleanExtra("isModified", false);
			boolean isDeleted = data.getBooleanExtra("isDeleted", false);
			JDDD_Order orderModified = (JDDD_Order) data.getSerializableExtra("orderModified");
			JDDD_Order orderDeleted = (JDDD_Order) data.getSerializableExtra("orderDeleted");
			
			if (!isDeleted && !isModified) {
				return;
			}
			
			if (isModified && orderModified != null) {
				updateOrder(orderModified);
			}
			
			if (isDeleted && orderDeleted != null) {
				for (JDDD_Order order : m_OrderList) {
					if (order.getID().equals(orderDeleted.getID())) {
						// Removing during a for-each is followed at once by break, so the iterator
						// is never advanced after the structural change.
						m_OrderList.remove(order);
						// Keeps the adapter's row count in step with the list, since getCount
						// returns m_NumOrders rather than the list size.
						--m_NumOrders;
						break;
					}
				}
			}
			
			m_OrderListAdapter.notifyDataSetChanged();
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

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void initView() {
		m_OrderHistoryLayout = (RelativeLayout) findViewById(R.id.layout_order_history);
		m_ImageViewBG = (ImageView) findViewById(R.id.iv_bg);
		m_SearchViewButton = (Button) findViewById(R.id.btn_search_view);
		m_MenuBtn = (Button) findViewById(R.id.btn_back);
		m_TitleTextView = (TextView) findViewById(R.id.tv_order_history_title);
		
		m_OrderListView = (ListView) findViewById(R.id.lv_order_history);
		// The list is set up before reloadOrderList so the adapter exists when the first
		// INIT_DATA_SUCCESS arrives.
		OverScrollDecoratorHelper.setUpOverScroll(m_OrderListView);
		m_OrderListAdapter = new OrderListAdapter();
		m_OrderListView.setAdapter(m_OrderListAdapter);
		
		m_SearchButton = (Button) findViewById(R.id.btn_search);
		m_StatViewButton = (Button) findViewById(R.id.btn_stat_view);
		m_HotSaleViewButton = (Button) findViewById(R.id.btn_hot_sale_view);
		m_FilterLayout = findViewById(R.id.layout_filter);
		m_CountLayout = findViewById(R.id.layout_count_bottom);
		m_FilterGroup = (RadioGroup) findViewById(R.id.rdoGrp_filter);
		m_DateStartBtn = (TextView) findViewById(R.id.date_start_btn);
		m_DateEndBtn = (TextView) findViewById(R.id.date_end_btn);
		m_FilterBtn = (Button) findViewById(R.id.btn_date_filter);
		m_QuantityTextView = (TextView) findViewById(R.id.tv_order_quantity);
		m_TurnOverTextView = (TextView) findViewById(R.id.tv_turnover);
		m_AveTurnOverTextView = (TextView) findViewById(R.id.tv_average_turnover);
		
		m_SearchViewButton.setOnClickListener(this);
		m_SearchButton.setOnClickListener(this);
		m_MenuBtn.setOnClickListener(this);
		m_SearchLayout = (RelativeLayout) findViewById(R.id.layout_order_search);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// Starts the unfiltered load; the listeners are attached afterwards, but results come back
		// through the handler only later.
		reloadOrderList();
		
		changeSkin();
		
		if (CommonUtils.isHideReportEnabled()) {
			m_StatViewButton.setVisibility(View.GONE);
			m_HotSaleViewButton.setVisibility(View.GONE);
		}

		m_StatViewButton.setOnClickListener(this);
		m_HotSaleViewButton.setOnClickListener(this);
		m_FilterBtn.setOnClickListener(this);
		m_DateStartBtn.setOnClickListener(this);
		m_DateEndBtn.setOnClickListener(this);
		m_FilterGroup.setOnCheckedChangeListener((group, checkedId) -> {
			// Without this guard, the stat button's check(R.id.rbtn_date_all) would start a second
			// reload.
			if (m_IgnoreCheckedChange) {
				return;
			}
			
			if (checkedId == R.id.rbtn_date_all) {
				// Reloads only when the choice actually changes the filter. m_FilterType must be
				// set first because getStartDate and getEndDate read it.
				if (m_FilterType != FILTER_DATE_ALL) {
					m_FilterType = FILTER_DATE_ALL;
					reloadOrderList(getStartDate(), getEndDate());
					// Set after reloadOrderList returns, which is still before countTurnover runs:
					// that happens in the handler on this same main thread, after the listener
					// finishes.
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
		});
		
		// Tapping the title scrolls the list back to its first row.
		m_TitleTextView.setOnClickListener(view -> m_OrderListView.smoothScrollToPosition(0));
	}
	
	@SuppressLint("NewApi")
	private void changeSkin() {
		if (CommonUtils.stretchBGImageEnabled()) {
			m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
        	m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
		
		UIUtils.loadSkinImage(m_ImageViewBG, "local_caidanditu_1.png", 800, 600,
				R.drawable.bg);
		
		// Runs once after the first layout pass, then removes itself so later layouts do not
		// reload the title and menu images.
		m_OrderHistoryLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// removeOnGlobalLayoutListener exists only from API 16; older platforms
						// need the deprecated removeGlobalOnLayoutListener.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							m_OrderHistoryLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						 } else {
							 m_OrderHistoryLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						 }

						UIUtils.loadSkinImage(m_TitleTextView, "local_title.png");
						UIUtils.loadSkinImage(m_MenuBtn, "local_btn_menu.png");
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		// Throttles clicks through UIUtils.allowClick before any button is handled.
		if (!UIUtils.allowClick()) {
			return;
		}
		
		if (v.getId() == R.id.btn_search_view) {
			// isShown also requires every ancestor to be visible, so the explicit VISIBLE check
			// below still guards the reload.
			if (m_SearchLayout.isShown()) {
				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
				if (m_SearchLayout.getVisibility() == View.VISIBLE) {
					m_SearchLayout.setVisibility(View.GONE);
					// Closing the search drops the table-code filter and reloads all orders.
					reloadOrderList();
				}
			} else {
				m_SearchLayout.setVisibility(View.VISIBLE);
				
				if (m_FilterLayout.getVisibility() == View.VISIBLE) {
					hideStatistics();
				}
				
				m_TitleTextView.setText(R.string.history_order);
			}
			
		} else if (v.getId() == R.id.btn_search) {
			searchOrders();
			
		} else if (v.getId() == R.id.btn_back) {
			onBackPressed();
			
		} else if (v.getId() == R.id.btn_stat_view) {
			if (m_FilterLayout.getVisibility() == View.GONE) {
				showStatistics();
			} else {
				hideStatistics();
			}
			
			if (m_SearchLayout.getVisibility() == View.VISIBLE) {
				m_SearchLayout.setVisibility(View.GONE);
			}
			
			m_TitleTextView.setText(R.string.data_count);
			// The radio button is reset to "all" without starting a reload. The list keeps its
			// current contents until a filter is chosen.
			m_IgnoreCheckedChange = true;
			m_FilterGroup.check(R.id.rbtn_date_all);
			m_IgnoreCheckedChange = false;
		} else if (v.getId() == R.id.btn_hot_sale_view) {
			startActivity(new Intent(this, HotSaleItemActivity.class));
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		} else if (v.getId() == R.id.btn_date_filter) {
			if (m_DateStart == null || m_DateStart.equals("") ||
					m_DateEnd == null || m_DateEnd.equals("")) {
				UIUtils.showToast(HistoryOrderActivity.this,
						getResources().getString(R.string.select_date));
				return;
			}
			
			// A start date later than the end date is rejected with a toast.
			if (DateUtils.compareDate(m_DateStart, m_DateEnd) > 0) {
				UIUtils.showToast(HistoryOrderActivity.this,
						getResources().getString(R.string.date_limit));
				return;
			}
			
			// Clearing the radio buttons fires the listener with no matching id, so no branch runs
			// and no extra reload happens.
			m_FilterGroup.clearCheck();
			m_FilterType = FILTER_DATE_USER_DEFINE;
			reloadOrderList(getStartDate(), getEndDate());
			
			try {
				// On a parse failure the divisor becomes 0, which shows the average as "-".
				m_CountDays = DateUtils.daysBetween(m_DateStart, m_DateEnd);
			} catch (ParseException e) {
				e.printStackTrace();
				m_CountDays = 0;
			}
		} else if (v.getId() == R.id.date_start_btn) {
			DialogManager.show(m_DateStartDialog);
		} else if (v.getId() == R.id.date_end_btn) {
			DialogManager.show(m_DateEndDialog);
		}
	}

	@SuppressLint("Recycle")
	private void showStatistics() {
		m_FilterLayout.setVisibility(View.VISIBLE);
		m_CountLayout.setVisibility(View.VISIBLE);

		// The same AnimationSet fades in both the filter panel and the count bar.
		AnimationSet animSet = new AnimationSet(true);
		AlphaAnimation alphaAnim = new AlphaAnimation(0.1F, 1.0F);
		animSet.setDuration(ANIM_DURATION);
		animSet.addAnimation(alphaAnim);
		m_FilterLayout.setAnimation(animSet);
		m_CountLayout.setAnimation(animSet);
		animSet.setFillAfter(true);
		
		// Example: at density 2.0, the panel's 140 dp plus 20 dp gives 320 px of top padding, so
		// the first rows sit below the panel.
		int viewHeightPx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, VIEW_HEIGHT_DATE_FILTER_IN_DP + DEFAULT_LIST_PENDING_TOP_IN_DP,
				getResources().getDisplayMetrics());
		m_OrderListView.setPadding(m_OrderListView.getPaddingLeft(),
				viewHeightPx, m_OrderListView.getPaddingRight(),
				m_OrderListView.getPaddingBottom());
		
		// After 10 ms the list scrolls by minus the 140 dp panel height (280 px at density 2.0),
		// over the same 300 ms as the fade.
		m_OrderListView.postDelayed(() -> {
			int scrollDistancePx = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, VIEW_HEIGHT_DATE_FILTER_IN_DP,
					getResources().getDisplayMetrics());
			m_OrderListView.smoothScrollBy(-scrollDistancePx, ANIM_DURATION);
		}, 10);
	}

	@SuppressLint("Recycle")
	private void hideStatistics() {
		m_FilterLayout.setVisibility(View.GONE);
		m_CountLayout.setVisibility(View.GONE);

		AnimationSet animSet = new AnimationSet(true);
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0F, 0.0F);
		animSet.setDuration(ANIM_DURATION);
		animSet.addAnimation(alphaAnim);
		m_FilterLayout.setAnimation(animSet);
		m_CountLayout.setAnimation(animSet);
		animSet.setFillAfter(false);
		
		// Restores the 20 dp default padding, which removes the room made for the panel.
		int viewHeightPx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, DEFAULT_LIST_PENDING_TOP_IN_DP,
				getResources().getDisplayMetrics());
		m_OrderListView.setPadding(m_OrderListView.getPaddingLeft(),
				viewHeightPx, m_OrderListView.getPaddingRight(),
				m_OrderListView.getPaddingBottom());
		
		// Hiding the panel also resets the date filter and reloads every order.
		reloadOrderList();
	}
	
	private void searchOrders() {
		String tableCode = ((EditText) findViewById(R.id.et_search)).getText().toString();
		
		// A blank or whitespace-only code is rejected. A non-blank code is stored and queried
		// exactly as typed, including its spaces.
		if (tableCode.trim().equals("")) {
			UIUtils.showToast(HistoryOrderActivity.this, R.string.input_tab_no);
			return;
		}
		
		m_FilterType = FILTER_SEARCH;
		// Kept so getView can request further pages of the same search.
		m_SearchingTableCode = tableCode;
		reloadOrderList(tableCode);
	}
	
	private void initDateStartPicker() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// The picker's month is zero-based, like Calendar's, so it passes straight into
		// calendar1.set.
		m_DateStartDialog = new DatePickerDialog(this, (view, year1, month1, dayOfMonth) -> {
			final Calendar calendar1 = Calendar.getInstance();
			calendar1.set(year1, month1, dayOfMonth);
			m_DateStart = DateUtils.getDate(calendar1);
			m_DateStartBtn.setText(m_DateStart);
		}, year, month, day);
		
		try {
			// Blocks future dates. The catch covers platforms where DatePicker lacks setMaxDate.
			m_DateStartDialog.getDatePicker().setMaxDate(calendar
					.getTimeInMillis());
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
	}
	
	private void initDateEndPicker() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		m_DateEndDialog = new DatePickerDialog(this, (view, year1, month1, dayOfMonth) -> {
			final Calendar calendar1 = Calendar.getInstance();
			calendar1.set(year1, month1, dayOfMonth);
			m_DateEnd = DateUtils.getDate(calendar1);
			m_DateEndBtn.setText(m_DateEnd);
		}, year, month, day);
		
		try {
			m_DateEndDialog.getDatePicker().setMaxDate(calendar
					.getTimeInMillis());
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
	}
	
	private void countTurnover() {
		String dateStart = getStartDate();
		String dateEnd = getEndDate();
		// Unless sync-all is enabled, the statistics count only declared orders. The list itself
		// is loaded without this restriction.
		boolean onlyCountDeclaredOrders = !CommonUtils.isSyncAllEnabled();
		
		DBManager dbManager = DBManager.getInstance();
		int orderCount = dbManager.getNumOrders(dateStart, dateEnd,
				onlyCountDeclaredOrders);
		float turnOver = dbManager.getTurnover(dateStart, dateEnd,
				onlyCountDeclaredOrders);
		// The value -1 marks "no day count" and is turned into "-" below. Example: turnover 350
		// over 7 days gives 50, formatted as "50.00".
		float averageTurnover = m_CountDays != 0 ? (turnOver / m_CountDays) : -1;
		String moneySymbol = CommonUtils.getCurrencySymbol();
		// The pattern ".00" has no integer digit, so 0.5 would format as ".50". An exact zero
		// would format as ".00", which is why zero is handled separately below.
		String averageTurnOverStr = new DecimalFormat(".00").format(averageTurnover);
		
		m_QuantityTextView.setText(String.valueOf(orderCount));
		
		String turnoverValue = moneySymbol + StrUtils.normalizePrice(turnOver);
		m_TurnOverTextView.setText(turnoverValue);
		UIUtils.shrinkCurrencySymbol(m_TurnOverTextView);
		
		String averageTurnoverValue = moneySymbol + averageTurnOverStr;
		
		if (averageTurnover == -1) {
			averageTurnoverValue = "-";
		} else if (averageTurnover == 0) {
			averageTurnoverValue = moneySymbol + "0";
		}
		
		m_AveTurnOverTextView.setText(averageTurnoverValue);
		UIUtils.shrinkCurrencySymbol(m_AveTurnOverTextView);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only by touches that no child view consumed. These close the soft keyboard
		// opened by the search field.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// to dismiss the keyboard
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onBackPressed() {
		// Leaving the screen is refused while CommonUtils.hasSDCard reports no card.
		if (!CommonUtils.hasSDCard()) {
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}
		
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}

	/**
	 * Returns the lower date bound for the current filter, or null for no bound. The all-dates and
	 * search filters return null, so during a search the statistics cover every date regardless of
	 * the table code.
	 */
	private String getStartDate() {
		String result = null;
		String currentDate = DateUtils.getNowStr();
		
		switch (m_FilterType) {
		case FILTER_DATE_ALL:
			result = null;
			break;
			
		case FILTER_DATE_TODAY:
			result = currentDate;
			break;
			
		case FILTER_DATE_LAST_7_DAYS:
			// An offset of 6, not 7, because today counts as one of the seven days. The 30-day
			// range uses 29 for the same reason.
			result = DateUtils.getBeforeDate(currentDate, 6);
			break;
			
		case FILTER_DATE_LAST_30_DAYS:
			result = DateUtils.getBeforeDate(currentDate, 29);
			break;
			
		case FILTER_DATE_USER_DEFINE:
			result = m_DateStart;
			break;

		case FILTER_SEARCH:
			result = null;
			break;

		default:
			break;
		}
		
		return result;
	}

	/**
	 * Returns the upper date bound. Every dated filter passes -1, the opposite sign to the start
	 * offsets, applied to today or to the picked end date.
	 */
	private String getEndDate() {
		String result = null;
		String currentDate = DateUtils.getNowStr();
		switch (m_FilterType) {
		case FILTER_DATE_ALL:
			result = null;
			break;
			
		case FILTER_DATE_TODAY:
			result = DateUtils.getBeforeDate(currentDate, -1);
			break;
			
		case FILTER_DATE_LAST_7_DAYS:
			result = DateUtils.getBeforeDate(currentDate, -1);
			break;
			
		case FILTER_DATE_LAST_30_DAYS:
			result = DateUtils.getBeforeDate(currentDate, -1);
			break;
			
		case FILTER_DATE_USER_DEFINE:
			// m_DateEnd is non-null here: the filter button returns early when no end date was
			// picked.
			result = DateUtils.getBeforeDate(m_DateEnd, -1);
			break;

		case FILTER_SEARCH:
			result = null;
			break;

		default:
			break;
		}
		
		return result;
	}
	
	private void showLoadingDialog() {
		// A new dialog is created on each reload and stored so the handler can dismiss it; the
		// list stays invisible until then.
		m_DialogLoading = UIUtils.createLoadingDialog(HistoryOrderActivity.this);
		DialogManager.show(m_DialogLoading);
		m_OrderListView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Resets all filter state to "all dates" before loading, so getStartDate, getEndDate and
	 * countTurnover agree with the unfiltered list.
	 */
	private void reloadOrderList() {
		// -- reset data before reload the order list
		m_SearchingTableCode = null;
		m_FilterType = FILTER_DATE_ALL;
		m_CountDays = 0;
		reloadOrderList(null, null);
	}
	
	private void reloadOrderList(final String dateStart,
			final String dateEnd) {
		showLoadingDialog();
		
		new Thread() {

			@Override
			public void run() {
				DBManager dbManager = DBManager.getInstance();
				// The count and the first page come from two separate queries on this worker
				// thread. The count becomes the adapter's row count, and the page fills the first
				// rows.
				final int numOrders = dbManager
						.getNumOrders(dateStart, dateEnd);
				final List<JDDD_Order> orders = dbManager.getOrderList(0,
						NUM_ORDERS_PER_PAGE, dateStart, dateEnd);
				
				// arg1 carries the total count, which the handler stores in m_NumOrders.
				m_Handler.obtainMessage(INIT_DATA_SUCCESS, numOrders, 0, orders).sendToTarget();
				
				super.run();
			}

		}.start();
	}
	
	/**
	 * Search counterpart of the dated reload: the same two queries keyed by table code, with the
	 * result delivered as INIT_DATA_SUCCESS.
	 */
	private void reloadOrderList(final String tableCode) {
		showLoadingDialog();
		
		new Thread() {

			@Override
			public void run() {
				DBManager dbManager = DBManager.getInstance();
				final int numOrders = dbManager
						.getNumOrders(tableCode);
				final List<JDDD_Order> orders = dbManager.getOrderList(0,
						NUM_ORDERS_PER_PAGE, tableCode);
				
				m_Handler.obtainMessage(INIT_DATA_SUCCESS, numOrders, 0, orders).sendToTarget();
				
				super.run();
			}

		}.start();
	}
	
	private void loadMoreOrder(final int startPageIdx,
			final String dateStart, final String dateEnd) {
		// Set on the main thread before the worker starts, so later getView calls in the same pass
		// do not start a second load.
		m_IsLoadingMoreData = true;
		// Captured now, so a reload that happens before this page arrives makes the handler drop
		// it.
		final int reloadCount = m_ReloadCount;
		
		new Thread() {

			@Override
			public void run() {
				DBManager dbManager = DBManager.getInstance();
				final List<JDDD_Order> orders = dbManager.getOrderList(startPageIdx,
						NUM_ORDERS_PER_PAGE, dateStart, dateEnd);
				
				// arg1 carries the captured reload count rather than an order count; m_NumOrders
				// is left as it was.
				m_Handler.obtainMessage(LOAD_DATA_SUCCESS, reloadCount, 0, orders).sendToTarget();
				
				super.run();
			}

		}.start();
	}
	
	private void loadMoreOrder(final int startPageIdx,
			final String tableCode) {
		m_IsLoadingMoreData = true;
		final int reloadCount = m_ReloadCount;
		
		new Thread() {

			@Override
			public void run() {
				DBManager dbManager = DBManager.getInstance();
				final List<JDDD_Order> orders = dbManager.getOrderList(startPageIdx,
						NUM_ORDERS_PER_PAGE, tableCode);
				
				m_Handler.obtainMessage(LOAD_DATA_SUCCESS, reloadCount, 0, orders).sendToTarget();
				
				super.run();
			}

		}.start();
	}
	
	/**
	 * Merges a page into the loaded list. It looks for the first loaded order whose database ID
	 * matches the page's first order, removes that order and every order after it, then appends
	 * the whole page. Example: loaded [a,b,c,d] plus page [c,d,e] gives [a,b] then [a,b,c,d,e].
	 * Without a match the page is simply appended. The page must hold at least one order, since
	 * its first element is read.
	 */
	private void addNonDuplicatedOrder(List<JDDD_Order> validOrders, List<JDDD_Order> orders) {
		boolean isIdentical = false;
		
		JDDD_Order tmpOrder = orders.get(0);
		for (Iterator<JDDD_Order> it = validOrders.iterator(); it.hasNext();) {
			JDDD_Order order = it.next();
			
			if (isIdentical) {
				it.remove();
				continue;
			}
			
			if (order.getDatabaseID() == tmpOrder.getDatabaseID()) {
				it.remove();
				isIdentical = true;
			}
		}
		
		validOrders.addAll(orders);
	}
	
	class OrderListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports the database total rather than the list size. Rows not yet loaded are drawn
			// blank and trigger loading of their page.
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			
			if (view == null) {
				// Inflated with parent but not attached, as ListView requires; recycled views keep
				// the state of an earlier row, which the resets below undo.
				view = LayoutInflater.from(HistoryOrderActivity.this).inflate(
						R.layout.activity_history_order_item, parent, false);
			}
			
			TextView tableCodeTextView = (TextView) view.findViewById(R.id.tv_tab_no);
			TextView priceTextView = (TextView) view.findViewById(R.id.tv_total_price);
			TextView timeTextView = (TextView) view.findViewById(R.id.tv_time);
			Button detailsButton = (Button) view.findViewById(R.id.btn_details);
			
			if (CommonUtils.isHideTotalEnabled()) {
				view.findViewById(R.id.sv_total_price).setVisibility(View.GONE);
				view.findViewById(R.id.view_blank).setVisibility(View.VISIBLE);
			}
			
			TextView discountPriceTextView = (TextView) view.findViewById(R.id.tv_discount_price);
			Button remarksButton = (Button) view.findViewById(R.id.btn_remarks);
			ImageView remarksState = (ImageView) view.findViewById(R.id.iv_remarks_indicator);
			ImageView lockIcon = (ImageView) view.findViewById(R.id.iv_on_lock);
			ImageView unreadIcon = (ImageView) view.findViewById(R.id.iv_unread);
			
			Button paidButton = (Button) view.findViewById(R.id.btn_paid);
			TextView unpaidTextView = (TextView) view.findViewById(R.id.tv_unpaid);
			View paymentStateLayout = view.findViewById(R.id.layout_pay_state);
			
			View addOnStateLayout = view.findViewById(R.id.layout_order_add_on_state);
			TextView addOnStateTextView = (TextView) view.findViewById(R.id.tv_order_add_on_state);
			CheckBox addOnStateCheckBox = (CheckBox) view.findViewById(R.id.cb_order_add_on_state);
			
			// Before the first INIT_DATA_SUCCESS there is no list, so every row stays blank.
			if (m_OrderList == null) {
				return view;
			}
			
			if (position >= m_OrderList.size() && position < m_NumOrders) {
				if (!m_IsLoadingMoreData) {
					// Example: row 450 maps to page 2 (450 / 200). The index goes into the same
					// getOrderList argument that the first load fills with 0.
					int pageIdx = position / NUM_ORDERS_PER_PAGE;
					if (m_FilterType == FILTER_SEARCH) {
						loadMoreOrder(pageIdx, m_SearchingTableCode);
					} else {
						loadMoreOrder(pageIdx, getStartDate(), getEndDate());
					}
				}
			} else {
				final JDDD_Order order = m_OrderList.get(position);
				
				// Both icons are reset first because the view may be recycled. At most one is then
				// shown, and unread takes precedence over synced.
				unreadIcon.setVisibility(View.INVISIBLE);
				lockIcon.setVisibility(View.INVISIBLE);
				if (order.isUnread()) {
					unreadIcon.setVisibility(View.VISIBLE);
				} else if (order.isSync()) {
					lockIcon.setVisibility(View.VISIBLE);
				}
				
				if (order.getTableCode() != null && !order.getTableCode().equals("")) {
					tableCodeTextView.setText(order.getTableCode());
				} else {
					tableCodeTextView.setText(" ");
				}

				tableCodeTextView.setOnClickListener(view1 -> {
                    updateUnreadState(order, unreadIcon);

                    if (!CommonUtils.hasSDCard()) {
                        UIUtils.showToast(HistoryOrderActivity.this, R.string.no_sdcard);
                        return;
                    }

                    Intent intent = new Intent(HistoryOrderActivity.this, OrderChangeLogActivity.class);
                    intent.putExtra("order", order);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
                });
				
				float initialPrice = order.getTxnPrice();
				float discountPrice = order.getDiscountPrice();
				// A negative discount price means no discount applies.
				if (discountPrice < 0) {
					priceTextView.setText(StrUtils.getPriceString(initialPrice, true));
					// setFlags replaces all paint flags, which removes any strike-through left
					// from a recycled discounted row.
					priceTextView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
					// set not applying discount
					discountPriceTextView.setText("");
					discountPriceTextView.setVisibility(View.GONE);
				} else {
					// getTxnPrice is read again with the discount cleared to -1, and the original
					// discount is then restored, so the order object ends unchanged. This second
					// reading is struck through; the first one, taken with the discount in place,
					// goes in the discount text view.
					order.setDiscountPrice(-1f);
					float priceToBePaid = order.getTxnPrice();
					order.setDiscountPrice(discountPrice);
					priceTextView.setText(StrUtils.getPriceString(priceToBePaid, true));
					// The two flags are distinct bits, so adding them equals OR-ing them.
					priceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG + Paint.ANTI_ALIAS_FLAG);
					discountPriceTextView.setText(StrUtils.getPriceString(initialPrice, true));
					discountPriceTextView.setVisibility(View.VISIBLE);
				}
				
				// Payment state starts hidden so a recycled row does not keep the state of an
				// earlier order.
				paymentStateLayout.setVisibility(View.GONE);
				if (CommonUtils.isPaymentEnabled()) {
					paymentStateLayout.setVisibility(View.VISIBLE);
					paidButton.setVisibility(View.GONE);
					unpaidTextView.setVisibility(View.GONE);
					
					if (order.isPaid()) {
						paidButton.setVisibility(View.VISIBLE);
					} else {
						unpaidTextView.setVisibility(View.VISIBLE);
					}
				}
				
				paidButton.setOnClickListener(v -> new TransactionRecordPopupWindow(
                        HistoryOrderActivity.this, order, null).show(v));
				
				if (!CommonUtils.isAddOnOrderEnabled()) {
					addOnStateLayout.setVisibility(View.GONE);
				} else if (!order.isSync() && !order.isPaid()) {
					addOnStateLayout.setVisibility(View.VISIBLE);
					paymentStateLayout.setVisibility(View.GONE);
					addOnStateCheckBox.setEnabled(false);
					
					addOnStateCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        // only react to changes made by the user
                        if (buttonView.isPressed()) {
                            if (isChecked && !DBManager
                                    .getInstance()
                                    .canActiveAppendOrder(order.getDatabaseID(),
                                            order.getTableCode())) {
                                UIUtils.showConfirmDialog(HistoryOrderActivity.this,
                                        getString(R.string.prompt_table_in_use));
                                // The table is in use elsewhere, so the box is unchecked again.
                                // That setChecked does not re-enter this branch because the view
                                // is not pressed.
                                addOnStateCheckBox.setChecked(false);

                                return;
                            }

                            if (!DBManager.getInstance().setOrderAppendable(
                                    order.getDatabaseID(), order.getTableCode(),
                                    isChecked)) {
                                UIUtils.showConfirmDialog(
                                        HistoryOrderActivity.this,
                                        getString(R.string.prompt_file_save_failure));
                                // Saving failed, so the box goes back to its previous state.
                                addOnStateCheckBox.setChecked(!isChecked);
                                return;

                            } else {
                                if (isChecked) {
                                    addOnStateTextView.setText(R.string.history_order_active);

                                } else {
                                    addOnStateTextView.setText(R.string.history_order_idle);
                                }
                            }
                        }
                    });
					
					// Both database checks run off the main thread. The order counts as active
					// only when appending is allowed and the order is active.
					new Thread(() -> {
						boolean isCheckboxEnabled = DBManager
							.getInstance()
							.canActiveAppendOrder(
								order.getDatabaseID(),
								order.getTableCode());

						boolean isOrderActive = false;
						if (isCheckboxEnabled) {
							isOrderActive = DBManager.getInstance()
								.isOrderActive(
									order.getDatabaseID(),
									order.getTableCode());
						}
						
						final boolean isTableActive = isCheckboxEnabled && isOrderActive;
						
						// The result goes back to the main thread, which enables the box and sets
						// its state without triggering the user-only listener.
						runOnUiThread(() -> {
							addOnStateCheckBox.setEnabled(true);
							addOnStateCheckBox.setChecked(isTableActive);

							if (isTableActive) {
								addOnStateTextView.setText(R.string.history_order_active);

							} else {
								addOnStateTextView.setText(R.string.history_order_idle);
							}
						});
					}).start();
				} else if (CommonUtils.isPaymentEnabled()) {
					addOnStateLayout.setVisibility(View.GONE);
				} else {
					// INVISIBLE keeps the add-on column's space when there is no payment column to
					// fill it.
					addOnStateLayout.setVisibility(View.INVISIBLE);
				}

				
				// Computed once per bind and captured by the remark listener, which picks the
				// dialog content from it.
				final boolean isRemarkExist = !StrUtils.isEmptyStr(order.getRemark());
				
				remarksButton.setOnClickListener(v -> {
                    DialogManager.show((isRemarkExist ? UIUtils
                            .createAlertDialogBuilder(HistoryOrderActivity.this)
                            .setTitle(
                                    getResources().getString(
                                            R.string.remark))
                            .setMessage(order.getRemark())
                            : UIUtils
                            .createAlertDialogBuilder(HistoryOrderActivity.this)
                            .setTitle(
                                    getResources().getString(
                                            R.string.no_remark))
                            .setMessage(
                                    getResources().getString(
                                            R.string.no_remark1)))
                            .create());
                });
				
				if (isRemarkExist) {
					remarksState.setVisibility(View.VISIBLE);
				} else {
					remarksState.setVisibility(View.INVISIBLE);
				}
				
				timeTextView.setText(order.getOrderTime());
				detailsButton.setOnClickListener(v -> {
                    updateUnreadState(order, unreadIcon);

                    if (!CommonUtils.hasSDCard()) {
                        UIUtils.showToast(HistoryOrderActivity.this, R.string.no_sdcard);
                        return;
                    }

                    Intent intent = new Intent(HistoryOrderActivity.this, HistoryOrderDetailActivity.class);
                    intent.putExtra("order", order);
                    // Request code 1; the result comes back through onActivityResult, which
                    // applies edits and deletions to the list.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
                });
			}
			
			return view;
		}
		
		/**
		 * Used by both the table-code and details taps. It persists the read state through
		 * OrderInfoManager and also updates the in-memory order and the icon, so the row stays
		 * correct without a reload.
		 */
		private void updateUnreadState(JDDD_Order order, ImageView unreadIcon) {
			if (order.isUnread()) {
				OrderInfoManager.updateOrderDataAfterRead(order.getID());
				order.setUnread(false);
				unreadIcon.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("event.network.newOrder")) {
				// A missing extra defaults to 0, which is treated as "no order".
				int orderID = intent.getIntExtra("event.obj.newOrder", 0);
				
				if (orderID == 0) {
					return;
				}
				
				JDDD_Order newOrder = OrderInfoManager.getOrder(orderID);
				// The order is dropped if it cannot be loaded, or if the first page has not
				// arrived yet.
				if (newOrder == null || m_OrderList == null) {
					return;
				}
				
				newOrder.setUnread(true);
				// An order already in the list is replaced in place; otherwise it is added at the
				// top and counted, so the total stays in step with the rows.
				boolean isModifiedOrder = updateOrder(newOrder);
				
				if (!isModifiedOrder) {
					m_OrderList.add(0, newOrder);
					++m_NumOrders;
				}
				
				m_OrderListAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Replaces the first loaded order with the same ID, matched with equals, and returns true. set
	 * does not change the list's size, and the method returns straight away. It returns false when
	 * the order is not loaded.
	 */
	private boolean updateOrder(JDDD_Order newOrder) {
		for (JDDD_Order order : m_OrderList) {
			if (order.getID().equals(newOrder.getID())) {
				int idx = m_OrderList.indexOf(order);
				m_OrderList.set(idx, newOrder);
				return true;
			}
		}
		
		return false;
	}
	
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Matches the action that MyBroadcastReceiver.onReceive checks for. Registration goes
		// through the application context's LocalBroadcastManager, so only in-process broadcasts
		// arrive.
		intentFilter.addAction("event.network.newOrder");
		m_Receiver = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(EasyOrder.getInstance()).registerReceiver(m_Receiver,
				intentFilter);
	}
	
}
