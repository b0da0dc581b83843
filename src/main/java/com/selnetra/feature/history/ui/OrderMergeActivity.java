/*
 * Lets the user pick another order to merge into the order passed in the starting intent, then
 * saves the merge and returns to the history screen. A background thread reads the mergeable count
 * and a page of editable orders from DBManager. The main-thread Handler then drops the current
 * order and paid orders before handing the page to the adapter. The adapter reports the database
 * count rather than the loaded size, so drawing a row past the loaded list starts the next page
 * load. While the screen is resumed, a local broadcast receiver watches for a new-order event on
 * this order's database id and sends the user back.
 */
package com.selnetra.feature.history.ui;

import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.bean.log.MergedOrderLog;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.OrderManager;
import com.selnetra.manager.PrinterManager;
import com.selnetra.ui.base.JDDDActivity;

import java.util.List;

public class OrderMergeActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Both codes are posted by the loader threads to m_Handler, which applies the loaded page on
     * the main thread.
     */
    private static final int INIT_DATA_SUCCESS = 30; // 初始化订单历史数据成功
    private static final int LOAD_DATA_SUCCESS = 31; // 加载下一页订单数据成功
    /**
     * The same size is used for each database read and for turning a row position into a page
     * index in getView.
     */
    private static final int NUM_ORDERS_PER_PAGE = 200; // 每页订单数

    private RelativeLayout m_BGLayout;
    private Button m_BackBtn; // 返回按钮

    private Dialog m_DialogLoading; // 加载对话框
    private ListView m_OrderListView; // 订单列表
    private OrderListAdapter m_OrderListAdapter; // 订单列表适配器
    private List<JDDD_Order> m_OrderList; // 订单列表
    /**
     * The loader threads write this field and m_Handler reads it after the message arrives, so
     * each load replaces whatever page the previous load left here.
     */
    private List<JDDD_Order> m_TmpOrderList; // 临时加载的一页订单
    private JDDD_Order m_Order; // 订单信息
    /**
     * The adapter reports this as its row count, so it can exceed m_OrderList.size() until later
     * pages arrive.
     */
    private int m_NumOrders; // 可合并的订单数
    private int m_TmpNumberOrders; // 可合并的订单数（临时）
    private boolean m_IsLoadingMoreData; // 是否正在加载更多订单
    /**
     * Set by the row click and read only when the user taps the confirm button.
     */
    private int m_SelectedItem; // 用户选中的项
    private MyBroadcastReceiver m_Receiver;

    private final Handler m_Handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_DATA_SUCCESS: // 初始化成功
                    hideLoadingDialog();
                    m_OrderListView.setVisibility(View.VISIBLE);
                    m_OrderListView.setSelector(new ColorDrawable(0));
                    // Filtering runs here, on the main thread, before the page becomes the list
                    // the adapter reads.
                    normalizeOrderList(m_TmpOrderList);
                    m_OrderList = m_TmpOrderList;
                    // The list and the count are replaced together so getCount and getView agree;
                    // until this runs m_NumOrders is 0 and the list shows no rows.
                    m_NumOrders = m_TmpNumberOrders;

                    m_OrderListAdapter.notifyDataSetChanged();
                    break;
                case LOAD_DATA_SUCCESS: // 加载数据成功
                    normalizeOrderList(m_TmpOrderList);
                    // A later page is only appended; the row count stays as set by the first load.
                    m_OrderList.addAll(m_TmpOrderList);
                    m_OrderListAdapter.notifyDataSetChanged();
                    // Clearing the flag lets the next row past the loaded list request another
                    // page.
                    m_IsLoadingMoreData = false;
                    break;
                default:
                    break;
            }
            return false;
        }
    });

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
        // The receiver is registered here and unregistered in onPause, so it only fires while this
        // screen is in front; each resume builds a new receiver.
        registerBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).unregisterReceiver(m_Receiver);
        super.onPause();
    }

    private void initData() {
        Intent intent = getIntent();
        JDDD_Order order = (JDDD_Order) intent.getSerializableExtra("order");
        // m_Order is built from the "order" extra and is the order the merge writes into.
        m_Order = new JDDD_Order(order);
    }

    private void initView() {
        m_BGLayout = findViewById(R.id.layout_order_merge);

        // 订单历史列表
        m_OrderListView = (ListView) findViewById(R.id.lv_order_merge);
        m_OrderListAdapter = new OrderListAdapter();
        m_OrderListView.setAdapter(m_OrderListAdapter);
        m_OrderListView.setOnItemClickListener((AdapterView<?> parent, View clickedView, int position, long id) -> {
            showConfirmMergeDialog();
            // The dialog's confirm button reads m_SelectedItem only when tapped, so recording the
            // position after showing the dialog still works.
            m_SelectedItem = position;
        });

        m_BackBtn = (Button) findViewById(R.id.btn_back);
        m_BackBtn.setOnClickListener(this);

        // 点击标题滚动到列表顶部
        View logo = findViewById(R.id.tv_order_merge_title);
        logo.setOnClickListener(v -> m_OrderListView.smoothScrollToPosition(0));

        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_order_merge), 13);
        }

        // Loading starts after the adapter is attached, so the first-page message always has an
        // adapter to notify.
        reloadOrderList();
        changeSkin();

        super.didInitializeView();
    }

    private void changeSkin() {
        UIUtils.loadSkinImage(m_BGLayout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        UIUtils.onViewReady(m_BGLayout, () -> UIUtils.loadSkinImage(m_BackBtn, "local_btn_menu.png"));
    }

    @Override
    public void onClick(View v) {
        if (!UIUtils.allowClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_back: // 返回按钮
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused with a toast when CommonUtils.hasSDCard reports no card.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    private void showLoadingDialog() {
        // The dialog is built lazily and hideLoadingDialog drops it, so each show after a hide
        // builds a new one.
        if (m_DialogLoading == null) {
            m_DialogLoading = UIUtils.createLoadingDialog(this);
        }
        DialogManager.show(m_DialogLoading);
        // Only the first-page message makes the list visible again.
        m_OrderListView.setVisibility(View.INVISIBLE);
    }

    private void hideLoadingDialog() {
        if (m_DialogLoading == null) {
            return;
        }

        DialogManager.dismiss(m_DialogLoading);
        m_DialogLoading = null;
    }

    // 重新加载历史订单信息
    private void reloadOrderList() {
        showLoadingDialog();

        new Thread() {
            @Override
            public void run() {
                DBManager dbMgr = DBManager.getInstance();
                // One is subtracted for the current order and the result is clamped at 0, so a
                // count of 1 gives no rows and 0 never turns into -1.
                m_TmpNumberOrders = dbMgr.getNumMergeableOrder() - 1;
                if (m_TmpNumberOrders < 0) {
                    m_TmpNumberOrders = 0;
                }

                // The first read starts at index 0.
                m_TmpOrderList = dbMgr.getEditableOrderList(0, NUM_ORDERS_PER_PAGE);
                m_Handler.sendEmptyMessage(INIT_DATA_SUCCESS);
                super.run();
            }
        }.start();
    }

    // 加载更多历史订单信息
    private void loadMoreOrder(final int startPageIdx) {
        m_IsLoadingMoreData = true;
        new Thread() {
            @Override
            public void run() {
                DBManager dbMgr = DBManager.getInstance();
                m_TmpOrderList = dbMgr.getEditableOrderList(startPageIdx, NUM_ORDERS_PER_PAGE);
                m_Handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                super.run();
            }
        }.start();
    }

    // 去除当前订单以及已支付订单
    private void normalizeOrderList(List<JDDD_Order> orderList) {
        // Stepping i back after a removal keeps the next order from being skipped: removing index
        // 3 moves the old index 4 into slot 3, which is checked next.
        for (int i = 0; i < orderList.size(); i++) {
            JDDD_Order orderTmp = orderList.get(i);
            if (orderTmp.getDatabaseID() == m_Order.getDatabaseID() || orderTmp.isPaid()) {
                orderList.remove(i);
                i--;
            }
        }
    }

    private void showConfirmMergeDialog() {
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(getResources().getString(R.string.tip_order_merge));
        builder.setPositiveButton(getResources().getString(R.string.button_confirm_merge), (dialog, which) -> {
            // 保存订单数据
            if (m_SelectedItem >= m_OrderList.size()) {
                return;
            }
            final JDDD_Order orderB = m_OrderList.get(m_SelectedItem);
            // orderS keeps the order's state before the merge, for the log and for restoring
            // m_Order if saving fails.
            final JDDD_Order orderS = new JDDD_Order(m_Order);
            boolean isSuccess = OrderManager.mergeOrder(m_Order, orderB);
            if (!isSuccess) {
                UIUtils.showConfirmDialog(OrderMergeActivity.this, getString(R.string.err_merge_failure));
                return;
            }

            MergedOrderLog log = new MergedOrderLog(m_Order, orderS, orderB);

            showLoadingDialog();
            OrderManager.saveMergedOrder(m_Order, orderS, orderB, log, (status) -> {
                // The save result is handled through runOnUiThread because it touches dialogs and
                // starts activities.
                runOnUiThread(() -> {
                    hideLoadingDialog();

                    // Both error statuses put m_Order back to orderS and keep the user on this
                    // screen; any other status counts as success.
                    if (status.intValue() == OrderManager.UPDATE_ORDER_RESULT_ERROR) {
                        m_Order = orderS;
                        UIUtils.showConfirmDialog(OrderMergeActivity.this, getString(R.string.prompt_update_order_failure));
                        return;
                    }

                    if (status.intValue() == OrderManager.UPDATE_ORDER_RESULT_ERROR_ORDER_MODIFIED) {
                        // 订单已被修改
                        m_Order = orderS;
                        UIUtils.showConfirmDialog(OrderMergeActivity.this, getString(R.string.prompt_order_modified));
                        return;
                    }

                    // 打印订单
                    if (AppInfoManager.getInstance().isPrintingMode()) {
                        PrinterManager.getInstance().printOrder(m_Order, log, OrderMergeActivity.this, null);
                    }

                    // On success the history screen is brought back with CLEAR_TOP, the merged
                    // order as modified and orderB as deleted, and this screen is closed.
                    Intent intent = new Intent(this, HistoryOrderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.putExtra("isModified", true);
                    intent.putExtra("isDeleted", true);
                    intent.putExtra("orderModified", m_Order);
                    intent.putExtra("orderDeleted", orderB);
                    startActivityForResult(intent, -1, OrderMergeActivity.this);
                    finish();
                });
            });
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        AlertDialog dialog = builder.show();
        UIUtils.decorateAlertDialog(dialog, true);
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        // The receiver only listens for the new-order action.
        filter.addAction("event.network.newOrder");

        m_Receiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).registerReceiver(m_Receiver, filter);
    }

    class OrderListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The database count is returned, not the loaded size, so rows past the loaded list
            // act as triggers for the next page.
            return m_NumOrders;
        }

        @Override
        public Object getItem(int position) {
            // Item lookups are not used; clicks and the merge work from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field below is set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(OrderMergeActivity.this).inflate(R.layout.activity_order_merge_item, parent, false);
            }

            TextView tabNoText = (TextView) convertView.findViewById(R.id.tv_tab_no);
            TextView totalPriceText = (TextView) convertView.findViewById(R.id.tv_total_price);
            TextView timeText = (TextView) convertView.findViewById(R.id.tv_time);
            TextView discountPriceText = (TextView) convertView.findViewById(R.id.tv_discount_price);

            if (m_OrderList == null) {
                return convertView;
            }

            if (position >= m_OrderList.size() && position < m_NumOrders) {
                if (!m_IsLoadingMoreData) {
                    // The page number is the row divided by the page size. For example, row 450
                    // divided by 200 gives page 2.
                    // The order itself is taken out of the list, so rows sit one before their
                    // database place once it is passed: + 1 keeps row 199 from asking page 0 again.
                    int startPageIdx = (position + 1) / NUM_ORDERS_PER_PAGE;
                    loadMoreOrder(startPageIdx);
                }
                // The row stays blank while its page loads; notifyDataSetChanged in the load
                // handler redraws it.
                return convertView;
            }

            JDDD_Order order = m_OrderList.get(position);

            // 桌号
            if (order.getTableCode() == null || order.getTableCode().isEmpty()) {
                tabNoText.setText(" ");
            } else {
                tabNoText.setText(order.getTableCode());
            }

            Money totalPrice = order.getTotalPrice();
            Money discountPrice = order.getDiscountPrice();

            // With no discount, the total is shown plain and the discount field is cleared.
            // Otherwise the total is struck through and the discount price is shown.
            if (order.getDiscountPrice() == null) {
                // 无折扣
                totalPriceText.setText(StrUtils.getPriceString(totalPrice, true));
                // setFlags replaces every paint flag, which clears a strike-through left on a
                // recycled view by a discounted row.
                totalPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);

                UIUtils.shrinkCurrencySymbol(totalPriceText);

                discountPriceText.setText("");
            } else {
                // 有折扣优惠
                totalPriceText.setText(StrUtils.getPriceString(totalPrice, true));
                totalPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

                UIUtils.shrinkTextView(totalPriceText);

                discountPriceText.setText(StrUtils.getPriceString(discountPrice, true));

                UIUtils.shrinkCurrencySymbol(discountPriceText);
            }

            // 设置下单时间
            timeText.setText(order.getOrderTime());
            return convertView;
        }
    }

    // 接收订单变更广播
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("event.network.newOrder")) {
                // An id of 0 is treated as missing, since it is the default when the extra is
                // absent.
                int orderDbId = intent.getIntExtra("extra.newOrderDBId", 0);
                if (orderDbId == 0) {
                    return;
                }

                // Only a change to the order being merged sends the user back.
                if (orderDbId != m_Order.getDatabaseID()) {
                    return;
                }
                // 订单已被修改
                UIUtils.showConfirmDialog(OrderMergeActivity.this, getString(R.string.prompt_order_modified), (dialog1, which1) -> {
                    final Intent intent1 = new Intent(OrderMergeActivity.this, HistoryOrderActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Nothing was merged here, so both flags are false and the current order fills
                    // both extras.
                    intent1.putExtra("isModified", false);
                    intent1.putExtra("isDeleted",  false);
                    intent1.putExtra("orderModified", m_Order);
                    intent1.putExtra("orderDeleted", m_Order);
                    startActivityForResult(intent1, -1, OrderMergeActivity.this);
                    finish();
                });
            }
        }
    }
}
