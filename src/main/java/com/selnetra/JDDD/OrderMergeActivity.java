/*
 * Lets the user pick a second order to merge into the order passed in the launching intent, then
 * returns to the order history screen. A worker thread reads a count of mergeable orders and pages
 * of editable orders from the database and stores them in staging fields. It then posts a message
 * to m_Handler, which moves that data into the adapter's fields on the UI thread. The adapter asks
 * for the next page when the list scrolls past the loaded rows. A local broadcast receiver, active
 * only between onResume and onPause, warns the user if the order being merged changes in the
 * meantime.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.bean.JDDD_Order;
import com.selnetra.bean.log.MergedOrderLog;
import com.selnetra.db.DBManager;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.OrderInfoManager;
import com.selnetra.manager.PrinterManager;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.List;

public class OrderMergeActivity extends JDDDActivity implements View.OnClickListener {
    /**
     * Page size for every database read; page indexes passed to getEditableOrderList count in
     * pages of this size.
     */
    private static final int NUM_ORDERS_PER_PAGE = 200;
    private static final int INIT_DATA_SUCCESS = 30;
    private static final int LOAD_DATA_SUCCESS = 31;

    private MyBroadcastReceiver m_Receiver;
    private RelativeLayout m_BGLayout;
    private Button m_BackBtn;
    private TextView m_TitleTextView;
    private ListView m_OrderListView;
    /**
     * Staging fields written by the worker threads and read only in m_Handler, so the adapter's
     * own fields change only on the UI thread.
     */
    private int m_TmpNumberOrders;

    private int m_SelectedItem;
    private List<JDDD_Order> m_TmpOrderList;
    private List<JDDD_Order> m_OrderList;
    /**
     * Row count reported by the adapter; it is the database total, not the size of m_OrderList, so
     * rows past the loaded data can trigger paging.
     */
    private int m_NumOrders;
    private JDDD_Order m_Order;
    private OrderListAdapter m_OrderListAdapter;
    /**
     * Set before a page load starts and cleared when it is merged in, so that several getView
     * calls for unloaded rows start only one load.
     */
    private boolean m_IsLoadingMoreData;
    private int m_NumPagesLoaded;
    private Dialog m_DialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_merge);
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so new-order broadcasts are handled only while
        // this screen is in the foreground.
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).unregisterReceiver(m_Receiver);
        super.onPause();
    }

    private void initData() {
        Intent intent = getIntent();
        // The order to merge into arrives as a serialized extra and is copied, so m_Order is this
        // screen's own instance.
        JDDD_Order orderCopy = (JDDD_Order) intent.getSerializableExtra("order");
        m_Order = new JDDD_Order(orderCopy);
    }

    private void initView() {
        m_BGLayout = findViewById(R.id.layout_order_merge);
        m_TitleTextView = findViewById(R.id.tv_order_merge_title);
        m_OrderListView = findViewById(R.id.lv_order_merge);
        m_OrderListView.setAdapter(m_OrderListAdapter = new OrderListAdapter());
        // Rows past the loaded data, or a tap before the first load finishes, are ignored; setting
        // m_SelectedItem after the dialog is shown still works, because it is read only when the
        // confirm button is pressed.
        m_OrderListView.setOnItemClickListener((parent, view, position, id) -> {
            if (m_OrderList == null || position >= m_OrderList.size())
                return;
            showConfirmMergeDialog();
            m_SelectedItem = position;
        });
        m_BackBtn = findViewById(R.id.btn_back);
        m_BackBtn.setOnClickListener(this);
        reloadOrderList();

        changeSkin();
    }

    private void changeSkin() {
        UIUtils.loadSkinImage(m_BGLayout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        // The background skin loads at once; the title and back button skins load on the first
        // layout pass, and the listener then removes itself so they load only once.
        m_BGLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    m_BGLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_BGLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                UIUtils.loadSkinImage(m_TitleTextView, "local_title.png");
                UIUtils.loadSkinImage(m_BackBtn, "local_btn_menu.png");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (!UIUtils.allowClick())
            return;
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked with a toast when CommonUtils reports no SD card.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    private void showLoadingDialog() {
        m_DialogLoading = UIUtils.createLoadingDialog(this);
        DialogManager.show(m_DialogLoading);
        m_OrderListView.setVisibility(View.INVISIBLE);
    }

    private void reloadOrderList() {
        showLoadingDialog();
        Thread thread = new Thread() {
            @Override
            public void run() {
                DBManager dbManager = DBManager.getInstance();
                // One less than the database's count of mergeable orders, floored at zero so the
                // adapter never reports a negative count; for example, a count of 1 gives 0 rows.
                m_TmpNumberOrders = dbManager.getNumMergeableOrder() - 1;
                if (m_TmpNumberOrders < 0)
                    m_TmpNumberOrders = 0;
                // Page 0 is read here; later pages come from loadMoreOrder.
                m_TmpOrderList = dbManager.getEditableOrderList(0, NUM_ORDERS_PER_PAGE);
                // Hands the staged data to the UI thread, where INIT_DATA_SUCCESS dismisses the
                // loading dialog and shows the list.
                m_Handler.sendEmptyMessage(INIT_DATA_SUCCESS);
                super.run();
            }
        };
        thread.start();
    }

    private void loadMoreOrder(final int pageIndex) {
        m_IsLoadingMoreData = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                DBManager dbManager = DBManager.getInstance();
                m_TmpOrderList = dbManager.getEditableOrderList(pageIndex,
                        NUM_ORDERS_PER_PAGE);
                m_Handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                super.run();
            }
        };
        thread.start();
    }

    /**
     * Drops the order being merged into and any paid order, in place; the index steps back after
     * each removal so the element that moved into slot i is checked too, e.g. removing slot 2 of
     * [a,b,c,d] makes d the new slot 2.
     */
    private void normalizeOrderList(List<JDDD_Order> orderList) {
        for (int i = 0; i < orderList.size(); i++) {
            JDDD_Order order = orderList.get(i);
            if (order.getDatabaseID() == m_Order.getDatabaseID() || order.isPaid()) {
                orderList.remove(i);
                --i;
            }
        }
    }

    private void showConfirmMergeDialog() {
        AlertDialog.Builder confirmDialog = UIUtils.createAlertDialogBuilder(this);
        String stringConfirm = getResources().getString(R.string.button_confirm_merge);
        String stringCancel = getResources().getString(R.string.cancel);
        confirmDialog.setMessage(getResources().getString(R.string.tip_order_merge));
        confirmDialog.setPositiveButton(stringConfirm,
                (dialog, which) -> {
                    // A copy of the target order is taken before mergeOrder runs; it is passed to
                    // mergeOrder and to the print log alongside the target and the selected order.
                    JDDD_Order oldOrder = m_Order;
                    JDDD_Order mergedOrder = m_OrderList.get(m_SelectedItem);
                    JDDD_Order copy = new JDDD_Order(oldOrder);
                    if (OrderInfoManager.mergeOrder(oldOrder, copy, mergedOrder)) {
                        // 打印
                        if (CommonUtils.isPrintMode()) {
                            // The log's sequence number is the count of dish-update logs already
                            // recorded for this order.
                            MergedOrderLog log = new MergedOrderLog(m_Order, copy, mergedOrder);
                            log.setSeq(OrderInfoManager.countDishUpdatedLog(m_Order.getID()));
                            PrinterManager.getInstance().printOrder(m_Order, log, this, null);
                        }
                        Intent intent = new Intent(this, HistoryOrderActivity.class);
                        // CLEAR_TOP returns to an existing history screen instead of stacking a
                        // new one; the extras tell it that oldOrder was changed and mergedOrder
                        // removed. A negative request code means no result comes back, and
                        // finish() closes this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("isModified", true);
                        intent.putExtra("isDeleted", true);
                        intent.putExtra("orderModified", oldOrder);
                        intent.putExtra("orderDeleted", mergedOrder);
                        startActivityForResult(intent, -1);
                        finish();
                    } else {
                        UIUtils.showToast(this, R.string.err_merge_failure);
                    }
                });
        confirmDialog.setNegativeButton(stringCancel, null);
        AlertDialog dialog = confirmDialog.show();
        UIUtils.decorateAlertDialog(dialog, true);
    }

    /**
     * Built during construction, so it runs on the main thread's looper; both cases filter the
     * staged page before the adapter sees it.
     */
    private final Handler m_Handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_DATA_SUCCESS://初始化数据成功
                    DialogManager.dismiss(m_DialogLoading);
                    m_OrderListView.setVisibility(View.VISIBLE);
                    m_OrderListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    normalizeOrderList(m_TmpOrderList);
                    m_OrderList = m_TmpOrderList;
                    m_NumOrders = m_TmpNumberOrders;
                    // The first page has been loaded, so the next page index to request is 1.
                    m_NumPagesLoaded = 1;
                    m_OrderListAdapter.notifyDataSetChanged();
                    break;
                case LOAD_DATA_SUCCESS://添加数据成功
                    normalizeOrderList(m_TmpOrderList);
                    // Appends the filtered page, so m_OrderList may hold fewer orders than
                    // m_NumOrders even after every page has loaded.
                    m_OrderList.addAll(m_TmpOrderList);
                    ++m_NumPagesLoaded;
                    m_OrderListAdapter.notifyDataSetChanged();
                    m_IsLoadingMoreData = false;
                    break;
            }
            return false;
        }
    });

    class OrderListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Uses the database count so the list can grow as pages arrive, instead of the size of
            // the loaded list.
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
                convertView = LayoutInflater.from(OrderMergeActivity.this)
                        .inflate(R.layout.activity_order_merge_item, parent, false);
            }
            TextView tvTabNo = (TextView) convertView.findViewById(R.id.tv_tab_no);
            TextView tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_total_price);
            TextView tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tvDiscountPrice = (TextView) convertView.findViewById(R.id.tv_discount_price);

            if (m_OrderList == null)
                return convertView;

            // A row that is counted but not loaded yet comes back with whatever views the recycled
            // row still shows, and it starts the load of page m_NumPagesLoaded unless a load is
            // already running; when the page arrives, notifyDataSetChanged redraws these rows.
            if (position >= m_OrderList.size()
                    && position < m_NumOrders) {
                if (!m_IsLoadingMoreData) {
                    // The next page is the one after the pages already loaded.
                    int pageIndex = m_NumPagesLoaded;
                    loadMoreOrder(pageIndex);
                }
                return convertView;
            }

            JDDD_Order order = m_OrderList.get(position);
            if (order.getTableCode() != null && !order.getTableCode().equals(""))
                tvTabNo.setText(order.getTableCode());
            else
                tvTabNo.setText(" ");
            float totalPrice = order.getTotalPrice();
            float discountPrice = order.getDiscountPrice();
            // A negative discount price means the order has no discount: the total shows plainly
            // and the discount field is cleared. Otherwise the total is struck through and the
            // discounted price is shown beside it.
            if (order.getDiscountPrice() < 0) {
                tvTotalPrice.setText(StrUtils.getPriceString(totalPrice, true));
                tvTotalPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                tvDiscountPrice.setText("");
            } else {
                tvTotalPrice.setText(StrUtils.getPriceString(totalPrice, true));
                tvTotalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                tvDiscountPrice.setText(StrUtils.getPriceString(discountPrice, true));
            }
            // The order time is split at the first space; the first part goes to the date field
            // and the second to the time field.
            String[] timeStr = order.getOrderTime().split(" ");
            tvDate.setText(timeStr[0]);
            tvTime.setText(timeStr[1]);

            return convertView;
        }
    }

    /**
     * Builds a new receiver on each resume, so m_Receiver always holds the instance that onPause
     * unregisters.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("event.network.newOrder");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(EasyOrder.getInstance());
        m_Receiver = new MyBroadcastReceiver();
        localBroadcastManager.registerReceiver(m_Receiver, intentFilter);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("event.network.newOrder")) {
                int databaseId = intent.getIntExtra("event.obj.newOrder", 0);
                // Only a broadcast whose non-zero database ID matches the order being merged
                // prompts the user; on confirm, the history screen is reopened with both flags
                // false, so it treats nothing as modified or deleted.
                if (databaseId == 0 || databaseId != m_Order.getDatabaseID())
                    return;
                UIUtils.showConfirmDialog(OrderMergeActivity.this,
                        getString(R.string.prompt_order_modified), (dialog, which) -> {
                            Intent it = new Intent(OrderMergeActivity.this, HistoryOrderActivity.class);
                            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            it.putExtra("isModified", false);
                            it.putExtra("isDeleted", false);
                            it.putExtra("orderModified", m_Order);
                            it.putExtra("orderDeleted", m_Order);
                            startActivityForResult(it, -1);
                            finish();
                        });
            }
        }
    }

}
