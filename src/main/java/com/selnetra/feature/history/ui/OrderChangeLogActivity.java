/*
 * Shows the change history of one order as a two-pane screen: a list of change log entries on one
 * side, and the details of the selected entry on the other. The details cover the action, the
 * time, the changed dishes and the before/after values of table, discount and remarks. The order
 * comes in through the launching intent, and its logs are loaded from the database once in
 * initData. m_SelectedIndex is the state both adapters and updateView read, so a row tap changes
 * it and then refreshes both panes. Printing runs asynchronously through PrinterManager, which
 * reports back through the PrinterListener callbacks. A local broadcast receiver, live only
 * between onResume and onPause, closes the screen if the same order is changed elsewhere.
 */
package com.selnetra.feature.history.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.bean.log.OrderChangeLog;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.domain.model.JDDD_Taste;
import com.selnetra.feature.setting.ui.printer.SettingPrinterActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.manager.PrinterManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.SingleSelectDialog;

import java.util.ArrayList;
import java.util.List;

public class OrderChangeLogActivity extends JDDDActivity implements View.OnClickListener, PrinterManager.PrinterListener {

    /**
     * Copy of the order passed in by the caller; it is used only to match incoming broadcasts by
     * database ID and to pass back to the history screen.
     */
    private JDDD_Order m_Order;

    private List<OrderChangeLog> m_OrderChangeLogs;
    private OrderChangeLogListAdapter m_ListViewOrderAdapter;
    private ItemListAdapter m_ItemListAdapter;
    /**
     * Index into m_OrderChangeLogs of the entry shown in the detail pane; starts at 0, so the
     * first log is selected on open.
     */
    int m_SelectedIndex;

    private Button m_BackBtn;
    private Button m_ButtonPrint;
    private TextView m_TextViewAction;
    private TextView m_TextViewDateTime;
    private ViewGroup m_LayoutItemList;
    private ViewGroup m_LayoutTableNum;
    private ViewGroup m_LayoutTableNumOrig;
    private ViewGroup m_LayoutDiscount;
    private ViewGroup m_LayoutDiscountOrig;
    private ViewGroup m_LayoutRemarks;
    private ViewGroup m_LayoutRemarksOrig;
    private TextView m_TextViewTableNum;
    private TextView m_TextViewTableNumOrig;
    private TextView m_TextViewDiscount;
    private TextView m_TextViewDiscountOrig;
    private TextView m_TextViewRemarks;
    private TextView m_TextViewRemarksOrig;
    /**
     * Replaced with a fresh instance on every onResume, so onPause must unregister the current one
     * before the next registration overwrites the reference.
     */
    private MyBroadcastReceiver m_Receiver;

    private Dialog m_DialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_change_log);
        // Data must be loaded before initView, because initView calls updateView, which reads
        // m_OrderChangeLogs and m_SelectedIndex.
        initData();
        initView();
        listener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so the receiver never fires
        // while the screen is in the background.
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).unregisterReceiver(m_Receiver);	//注销广播接收者
        super.onPause();
    }

    private void initData() {
        JDDD_Order order = (JDDD_Order) getIntent().getSerializableExtra("order");
        // The log query below uses the ID of the deserialized intent order, not of this copy.
        m_Order = new JDDD_Order(order);
        m_OrderChangeLogs = DBManager.getInstance().getOrderChangeLogList(order.getID());

        int index = 0;
        // Walks the list from its end and numbers only the entries with dish changes, starting at
        // 0. Example: with four logs where only positions 1 and 3 changed dishes, position 3 gets
        // seq 0 and position 1 gets seq 1, while the others keep their seq.
        for (int i = m_OrderChangeLogs.size()-1; i >= 0; i--) {
            if (m_OrderChangeLogs.get(i).isDishUpdated()) {
                m_OrderChangeLogs.get(i).setSeq(index);
                index++;
            }
        }

        m_SelectedIndex = 0;
    }

    private void initView() {
        m_BackBtn = (Button) findViewById(R.id.btn_back);
        ListView listViewOrder = (ListView) findViewById(R.id.lv_order_change_log);
        m_ListViewOrderAdapter = new OrderChangeLogListAdapter();
        listViewOrder.setAdapter(m_ListViewOrderAdapter);

        m_LayoutItemList = (ViewGroup) findViewById(R.id.layout_item_list);
        ListView listViewItem = (ListView) findViewById(R.id.lv_item_list);
        m_ItemListAdapter = new ItemListAdapter();
        listViewItem.setAdapter(m_ItemListAdapter);
        m_TextViewAction = (TextView) findViewById(R.id.tv_action);
        m_TextViewDateTime = (TextView) findViewById(R.id.tv_date_time);
        m_LayoutTableNum = (ViewGroup) findViewById(R.id.layout_table_num);
        m_LayoutTableNumOrig = (ViewGroup) findViewById(R.id.layout_table_num_orig);
        m_LayoutDiscount = (ViewGroup) findViewById(R.id.layout_discount_price);
        m_LayoutDiscountOrig = (ViewGroup) findViewById(R.id.layout_discount_price_orig);
        m_LayoutRemarks = (ViewGroup) findViewById(R.id.layout_remarks);
        m_LayoutRemarksOrig = (ViewGroup) findViewById(R.id.layout_remarks_orig);
        m_TextViewTableNum = (TextView) findViewById(R.id.tv_table_num);
        m_TextViewTableNumOrig = (TextView) findViewById(R.id.tv_table_num_orig);
        m_TextViewDiscount = (TextView) findViewById(R.id.tv_discount_price);
        m_TextViewDiscountOrig = (TextView) findViewById(R.id.tv_discount_price_orig);
        m_TextViewRemarks = (TextView) findViewById(R.id.tv_remarks);
        m_TextViewRemarksOrig = (TextView) findViewById(R.id.tv_remarks_orig);
        m_ButtonPrint = (Button) findViewById(R.id.btn_print);
        m_DialogLoading = UIUtils.createLoadingDialog(this);
        // Filling the views before the one-time size fitting means the first layout already holds
        // the selected entry.
        updateView();

        // The window-size fitting runs only on the first initialization, guarded by the base class
        // flag that didInitializeView sets.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_order_change_log), 9);
            UIUtils.fitsWindowSize(findViewById(R.id.sv_content), 12);
        }
        super.didInitializeView();
    }

    private void updateView() {
        // Every field is cleared and every optional row hidden first, so switching to another
        // entry never leaves rows visible from the previous one.
        m_TextViewAction.setText("");
        m_TextViewDateTime.setText("");
        // INVISIBLE rather than GONE keeps the button's space reserved, so the layout does not
        // shift between printable and non-printable entries.
        m_ButtonPrint.setVisibility(View.INVISIBLE);
        m_LayoutItemList.setVisibility(View.GONE);
        m_LayoutTableNum.setVisibility(View.GONE);
        m_LayoutTableNumOrig.setVisibility(View.GONE);
        m_LayoutDiscount.setVisibility(View.GONE);
        m_LayoutDiscountOrig.setVisibility(View.GONE);
        m_LayoutRemarks.setVisibility(View.GONE);
        m_LayoutRemarksOrig.setVisibility(View.GONE);

        if (m_OrderChangeLogs != null && !m_OrderChangeLogs.isEmpty()) {
            OrderChangeLog orderChangeLog = m_OrderChangeLogs.get(m_SelectedIndex);
            m_TextViewAction.setText(getLogName(orderChangeLog));
            m_TextViewAction.setTextColor(getLogColor(orderChangeLog));
            m_TextViewDateTime.setText(orderChangeLog.getLocalLogTime());

            // The "original value" rows appear only for UPDATE entries, the only action that has a
            // before state worth comparing.
            if (orderChangeLog.getAction() == OrderChangeLog.LogAction.UPDATE) {
                m_LayoutTableNumOrig.setVisibility(View.VISIBLE);
                m_LayoutDiscountOrig.setVisibility(View.VISIBLE);
                m_LayoutRemarksOrig.setVisibility(View.VISIBLE);
            }

            if (!orderChangeLog.getDishList().isEmpty()) {
                m_LayoutItemList.setVisibility(View.VISIBLE);
            }
            // The item list reads the selected entry straight from the activity fields, so it only
            // needs telling that its data changed.
            m_ItemListAdapter.notifyDataSetChanged();

            // For CREATE and UPDATE, a new value is shown only when it differs from the original
            // value. For example, remarks "no ice" against original "no ice" stay hidden, and any
            // change shows the row.
            if (orderChangeLog.getAction() == OrderChangeLog.LogAction.CREATE || orderChangeLog.getAction() == OrderChangeLog.LogAction.UPDATE) {
                if (!orderChangeLog.getRemarks().equals(orderChangeLog.getOrigRemarks())) {
                    m_LayoutRemarks.setVisibility(View.VISIBLE);
                }
                if (!orderChangeLog.getTableId().equals(orderChangeLog.getOrigTableId())) {
                    m_LayoutTableNum.setVisibility(View.VISIBLE);
                }
                // Money.isEqual does the discount comparison, while the plain fields above use
                // String.equals.
                if (!Money.isEqual(orderChangeLog.getDiscountPrice(), orderChangeLog.getOrigDiscountPrice())) {
                    m_LayoutDiscount.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (!orderChangeLog.getRemarks().isEmpty()) {
                    m_LayoutRemarks.setVisibility(View.VISIBLE);
                }
                if (orderChangeLog.getDiscountPrice() != null) {
                    m_LayoutDiscount.setVisibility(View.VISIBLE);
                }
            }
            m_TextViewTableNum.setText(orderChangeLog.getTableId());
            m_TextViewTableNumOrig.setText(orderChangeLog.getOrigTableId());
            m_TextViewRemarks.setText(orderChangeLog.getRemarks());
            m_TextViewRemarksOrig.setText(orderChangeLog.getOrigRemarks());
            // A missing discount is shown as "-" instead of a formatted price.
            if (orderChangeLog.getDiscountPrice() == null) {
                m_TextViewDiscount.setText("-");
            } else {
                m_TextViewDiscount.setText(StrUtils.getPriceString(orderChangeLog.getDiscountPrice()));
            }
            if (orderChangeLog.getOrigDiscountPrice() == null) {
                m_TextViewDiscountOrig.setText("-");
            } else {
                m_TextViewDiscountOrig.setText(StrUtils.getPriceString(orderChangeLog.getOrigDiscountPrice()));
            }

            m_ButtonPrint.setVisibility(canPrint(orderChangeLog) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Printing is allowed only in printing mode. In that mode APPEND and MERGE entries can always
     * print, UPDATE entries only if dishes changed, and CREATE entries never.
     */
    private boolean canPrint(OrderChangeLog orderChangeLog) {
        if (!AppInfoManager.getInstance().isPrintingMode()) {
            return false;
        }
        if (orderChangeLog.getAction() == OrderChangeLog.LogAction.APPEND || orderChangeLog.getAction() == OrderChangeLog.LogAction.MERGE) {
            return true;
        }
        if (orderChangeLog.getAction() == OrderChangeLog.LogAction.UPDATE && orderChangeLog.isDishUpdated()) {
            return true;
        }
        return false;
    }

    private void listener() {
        m_BackBtn.setOnClickListener(this);
        m_ButtonPrint.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
        else if (v.getId() == R.id.btn_print) {
            // The print button first asks for the print password; the printer choice appears only
            // after the check succeeds.
            showPasswordInputDialog(this::showPrinterSelectDialog);
        }
    }

    private void showPasswordInputDialog(Runnable onSuccess) {
        EasyOrder.getInstance().checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_PRINT_ORDER, onSuccess);
    }

    private void showPrinterSelectDialog() {
        // If there is no active printer, the user is offered a jump to printer settings instead of
        // an empty selection list.
        List<PrinterSetting> orders = PrinterSetting.getActivePrinters();
        if (orders.isEmpty()) {
            showGoToPrinterSettingDialog();
            return;
        }

        ArrayList<SingleSelectDialog.ListRowData> data = new ArrayList<>();
        // The first row, "All", carries ID -1. Every other row carries a printer's own ID, and
        // that ID is passed as-is to printOrder.
        data.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.all), -1));
        for (PrinterSetting printerSetting : orders) {
            if (!printerSetting.isActive()) {
                continue;
            }
            data.add(new SingleSelectDialog.ListRowData(printerSetting.getPrinterName(), printerSetting.getPrinterID()));
        }
        SingleSelectDialog printerSelectDialog = new SingleSelectDialog(this, RelativeLayout.LayoutParams.WRAP_CONTENT, data);
        printerSelectDialog.setCompleteListener((dialog) -> {
            int printerID = printerSelectDialog.getSelectedRowData().m_Id;
            printOrder(printerID);
        });
        printerSelectDialog.show();
    }

    private void showGoToPrinterSettingDialog() {
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(getResources().getString(R.string.tip_printer))
                .setPositiveButton(getResources().getString(R.string.tip_printer_to_setting), (dialog, id) ->
                        startActivityForResult(new Intent(OrderChangeLogActivity.this, SettingPrinterActivity.class),
                                ConstantsValue.CODE_ORDER_CHANGE_LOG, OrderChangeLogActivity.this))
                .setNegativeButton(getResources().getString(R.string.cancel), null);
        UIUtils.decorateAlertDialog(builder.show());
    }

    private void printOrder(int printerID) {
        DialogManager.show(m_DialogLoading);
        // The button stays unclickable until one of the printer callbacks below runs, which stops
        // a second print request while one is in flight.
        m_ButtonPrint.setClickable(false);
        OrderChangeLog orderChangeLog = m_OrderChangeLogs.get(m_SelectedIndex);
        // Prints the selected log entry with no order argument, and registers this activity as the
        // listener that gets the result callbacks.
        PrinterManager.getInstance().printOrder(null, orderChangeLog,
                this, OrderChangeLogActivity.this, printerID);
    }

    @Override
    public void onBackPressed(){
        // Leaving is blocked when CommonUtils.hasSDCard reports no card; only a toast is shown and
        // the screen stays open.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        // The printer listener is released before finishing, so a print that completes later does
        // not call back into a finished activity.
        PrinterManager.getInstance().freeListener(this);
        // CODE_ORDER_CHANGE_LOG is returned as the result code, the same constant used as the
        // request code when opening printer settings.
        setResult(ConstantsValue.CODE_ORDER_CHANGE_LOG);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * Maps each log action to its display label; any action not listed gives an empty string.
     */
    public String getLogName(OrderChangeLog orderChangeLog) {
        switch (orderChangeLog.getAction()) {
            case CREATE: return getResources().getString(R.string.order_change_log_new_order);
            case UPDATE: return getResources().getString(R.string.order_change_log_modified_order);
            case APPEND: return getResources().getString(R.string.order_change_log_addon_order);
            case MERGE: return getResources().getString(R.string.order_change_log_merged_order);
            default: return "";
        }
    }

    /**
     * Same mapping as getLogName, but for the label color, with black as the fallback.
     */
    public int getLogColor(OrderChangeLog orderChangeLog) {
        switch (orderChangeLog.getAction()) {
            case CREATE: return getResources().getColor(R.color.system_blue);
            case UPDATE: return getResources().getColor(R.color.system_pink);
            case APPEND: return getResources().getColor(R.color.system_purple);
            case MERGE: return getResources().getColor(R.color.system_teal);
            default: return getResources().getColor(R.color.black);
        }
    }

    /**
     * The loading dialog is closed and the button re-enabled before the message is shown; the
     * error log gets an entry only when a detail string is given.
     */
    @Override
    public void onPrinterConnectFailure(String msg, String err) {
        DialogManager.dismiss(m_DialogLoading);
        m_ButtonPrint.setClickable(true);
        UIUtils.showConfirmDialog(this, msg);
        if (err != null) {
            ErrorLogManager.logPrinterError(getResources().getString(R.string.conn_err) + "\n" + err);
        }
    }

    @Override
    public void onPrinterPrintSuccess() {
        DialogManager.dismiss(m_DialogLoading);
        m_ButtonPrint.setClickable(true);
        UIUtils.showToast(this, R.string.print_succeed);
    }

    /**
     * The loading state is cleared without any message to the user.
     */
    @Override
    public void onPrinterInactive() {
        DialogManager.dismiss(m_DialogLoading);
        m_ButtonPrint.setClickable(true);
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("event.network.newOrder");
        // A new receiver object is created on each registration; the assignment stores it so
        // onPause can unregister the same instance.
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).registerReceiver(m_Receiver = new MyBroadcastReceiver(), filter);  // 注册本地的广播接收器
    }

    /**
     * Lists the dishes of the selected log entry only, taken live from m_OrderChangeLogs and
     * m_SelectedIndex.
     */
    private class ItemListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // An empty list or an out-of-range selection gives zero rows instead of an index
            // exception.
            if (m_OrderChangeLogs == null || m_OrderChangeLogs.isEmpty() ||
                    m_SelectedIndex >= m_OrderChangeLogs.size() || m_SelectedIndex < 0) {
                return 0;
            }
            return m_OrderChangeLogs.get(m_SelectedIndex).getDishList().size();
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // A null observer is ignored rather than passed on to the base class.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View convertView_ = convertView;
            // Counts tastes within this one row, so the last taste can be written without a
            // trailing separator.
            int i = 0;
            if (convertView_ == null) {
                convertView_ = LayoutInflater.from(OrderChangeLogActivity.this).inflate(R.layout.lv_item_order_change_log_dish, parent, false);
            }
            TextView textViewName = (TextView) convertView_.findViewById(R.id.tv_item_name);
            TextView textViewPrice = (TextView) convertView_.findViewById(R.id.tv_item_price);
            TextView textViewCount = (TextView) convertView_.findViewById(R.id.tv_item_quantity);

            // Each guard returns the inflated but unfilled row if the selection or position no
            // longer matches the data.
            if (m_OrderChangeLogs == null) {
                return convertView_;
            }
            if (m_SelectedIndex >= m_OrderChangeLogs.size() || m_SelectedIndex < 0) {
                return convertView_;
            }
            OrderChangeLog orderChangeLog = m_OrderChangeLogs.get(m_SelectedIndex);
            if (position >= orderChangeLog.getDishList().size() || position < 0) {
                return convertView_;
            }
            OrderChangeLog.Dish dish = orderChangeLog.getDishList().get(position);

            StringBuilder itemName = new StringBuilder();
            itemName.append(StrUtils.removeStringExtraSpace(dish.getName()));
            // Tastes go on a second line, joined by "; ". Example: name "Noodles" with tastes
            // Spicy and Less salt gives "Noodles\nSpicy; Less salt".
            if (!dish.getTasteList().isEmpty()) {
                itemName.append("\n");
                int tasteCount =  dish.getTasteList().size();
                for (JDDD_Taste taste: dish.getTasteList()) {
                    i++;
                    itemName.append(taste.getName());
                    if (i != tasteCount) {
                        itemName.append("; ");
                    }
                }
            }
            textViewName.setText(itemName.toString());

            // The global display setting decides whether the real price is shown or a "-"
            // placeholder.
            if (CommonUtils.isDishPriceDisplayed())
                textViewPrice.setText(StrUtils.getPriceString(dish.getPrice()));
            else
                textViewPrice.setText("-");

            StringBuilder count = new StringBuilder();
            // A count of zero is shown as the "cancelled" text instead of the number 0.
            if (dish.getCount() == 0) {
                count.append(getResources().getString(R.string.order_change_log_item_cancelled));
            }
            else {
                count.append(dish.getCount());
            }
            // A negative variation turns the text red and adds no sign, because the number carries
            // its own minus. A count of 2 with variation -1 gives "2 (-1)", and 5 with variation 3
            // gives "5 (+3)"; a variation of 0 shows black as "(+0)".
            if (dish.getVariation() < 0) {
                textViewCount.setTextColor(getResources().getColor(R.color.red_top_text));
                count.append(" (");
            }
            else {
                textViewCount.setTextColor(getResources().getColor(R.color.black_text));
                count.append(" (+");
            }
            count.append(dish.getVariation()).append(")");
            textViewCount.setText(count.toString());
            return convertView_;
        }
    }

    /**
     * Lists every log entry with its action label and time, and marks the row at m_SelectedIndex.
     */
    private class OrderChangeLogListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (m_OrderChangeLogs == null) {
                return 0;
            }
            return m_OrderChangeLogs.size();
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View convertView_ = convertView;
            if (convertView_ == null) {
                convertView_ = LayoutInflater.from(OrderChangeLogActivity.this).inflate(R.layout.lv_item_order_change_log, parent, false);
            }
            TextView textViewAction = (TextView) convertView_.findViewById(R.id.tv_action);
            TextView textViewDateTime = (TextView) convertView_.findViewById(R.id.tv_date_time);

            if (m_OrderChangeLogs == null) {
                return convertView_;
            }
            if (position >= m_OrderChangeLogs.size() || position < 0) {
                return convertView_;
            }
            OrderChangeLog orderChangeLog = m_OrderChangeLogs.get(position);

            // The background is set on both branches because recycled row views may carry the
            // highlight of another position.
            if (position == m_SelectedIndex) {
                convertView_.setBackgroundColor(getResources().getColor(R.color.light_gray_translucent));
            }
            else {
                convertView_.setBackgroundColor(getResources().getColor(R.color.white));
            }
            textViewAction.setText(getLogName(orderChangeLog));
            textViewAction.setTextColor(getLogColor(orderChangeLog));
            textViewDateTime.setText(orderChangeLog.getLocalLogTime());

            // Tapping a row changes the shared selection, redraws this list to move the highlight,
            // then refreshes the detail pane and the dish list through updateView.
            convertView_.setOnClickListener((v) -> {
                m_SelectedIndex = position;
                m_ListViewOrderAdapter.notifyDataSetChanged();
                updateView();
            });
            return convertView_;
        }
    }

    // 广播接收器
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("event.network.newOrder")) {
                // 0 is the default for a missing extra, so such broadcasts are ignored, as are
                // broadcasts for other orders.
                int newOrderDBID = intent.getIntExtra("extra.newOrderDBId", 0);
                if (newOrderDBID == 0) {
                    return;
                }
                if (newOrderDBID != m_Order.getDatabaseID()) {
                    return;
                }
                // Closing the screen waits for the user to confirm the prompt that the order was
                // modified.
                UIUtils.showConfirmDialog(OrderChangeLogActivity.this,
                        getString(R.string.prompt_order_modified), (DialogInterface dialog, int id) -> {

                    Intent intent_history = new Intent(OrderChangeLogActivity.this, HistoryOrderActivity.class);
                    // CLEAR_TOP brings back an existing history screen on the stack rather than
                    // stacking a new one on top.
                    intent_history.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent_history.putExtra("isModified", false);  // 不命令历史订单页面显示变更后的信息
                    intent_history.putExtra("isDeleted", false);  // 不命令历史订单页面显示删除后的信息
                    // The current order copy is sent under both the modified and deleted keys,
                    // while the two false flags above ask the history screen not to show either
                    // state.
                    intent_history.putExtra("orderModified", m_Order);
                    intent_history.putExtra("orderDeleted", m_Order);
                    startActivityForResult(intent_history, -1, OrderChangeLogActivity.this);
                    // The printer listener is released before finish, as in onBackPressed, so no
                    // print callback reaches this closed screen.
                    PrinterManager.getInstance().freeListener(OrderChangeLogActivity.this);
                    finish();
                });
            }

        }
    }
}
