/*
 * Shows the change history of one order. initData reads the order from the launching intent, loads
 * its change logs from DBManager and numbers the logs that touched dishes. A left list
 * (OrderChangeLogListAdapter) shows one row per log, and tapping a row sets m_SelectedIndex.
 * updateView then fills the detail pane with the action, time, table, discount, remarks and the
 * dish list (ItemListAdapter) for that log. The print button goes through a password check and a
 * printer picker, then calls PrinterManager with this activity as listener, whose callbacks end
 * the loading state. While resumed, a local broadcast receiver watches for a new-order event on
 * this same order and offers to return to the history page.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.bean.JDDD_Order;
import com.selnetra.bean.KWObj;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.bean.log.OrderChangeLog;
import com.selnetra.db.DBManager;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.PrinterManager;
import com.selnetra.ui.dialog.SingleSelectDialog;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the back and print buttons, and as the PrinterManager
 * listener that receives the outcome of a print started in printOrder.
 */
public class OrderChangeLogActivity extends JDDDActivity implements View.OnClickListener, PrinterManager.PrinterListener {
    // widget
    private Button m_BackBtn;
    private ListView m_ListViewOrderLog;
    private ListView m_ListViewOrderItem;
    private ViewGroup m_LayoutItemList;
    private TextView m_TextViewAction;
    private TextView m_TextViewDateTime;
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
    private Button m_ButtonPrint;

    // data
    private JDDD_Order m_Order;
    /**
     * Loaded once in initData and never reloaded. updateView and both adapters read it, always
     * indexed through m_SelectedIndex for the detail side.
     */
    private List<OrderChangeLog> m_OrderChangeLogs;

    // list data adapter
    private OrderChangeLogListAdapter m_ListViewOrderAdapter;
    private ItemListAdapter m_ItemListAdapter;

    /**
     * Index into m_OrderChangeLogs of the log shown in the detail pane and highlighted in the left
     * list. It starts at 0 and changes only when a row is tapped; ItemListAdapter range-checks it
     * before use.
     */
    int m_SelectedIndex;

    /**
     * A new receiver is created on every onResume, and onPause unregisters whichever instance was
     * created last.
     */
    private MyBroadcastReceiver m_Receiver;
    /**
     * Shown in printOrder and dismissed by each of the three PrinterListener callbacks.
     */
    private Dialog m_DialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_change_log);

        // initData must run before initView, because initView ends in updateView, which reads
        // m_OrderChangeLogs and m_SelectedIndex.
        initData();
        initView();
        listener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the new-order broadcast is only handled while
        // this screen is in the foreground.
        registerBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).unregisterReceiver(m_Receiver);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    // Init data
    private void initData() {
        Intent intent = getIntent();
        // The launching intent must carry a JDDD_Order under "order". Its getID() is used directly
        // to query the logs.
        JDDD_Order order = (JDDD_Order) intent.getSerializableExtra("order");

        // m_Order is kept for the broadcast receiver, which compares its database ID and passes it
        // back to HistoryOrderActivity.
        m_Order = new JDDD_Order(order);
        m_OrderChangeLogs = DBManager.getInstance().getOrderChangeLogList(order.getID());

        // Walks the list from last to first and gives consecutive sequence numbers from 0 only to
        // logs with dish changes. For example, with four logs where indices 0, 2 and 3 changed
        // dishes, index 3 gets 0, index 2 gets 1 and index 0 gets 2, while index 1 keeps its own
        // seq.
        int dishLogSeq = 0;
        for (int i = m_OrderChangeLogs.size() - 1; i >= 0; --i) {
            if (m_OrderChangeLogs.get(i).isDishUpdated()) {
                m_OrderChangeLogs.get(i).setSeq(dishLogSeq++);
            }
        }
        // The first log in the list is selected on entry.
        m_SelectedIndex = 0;
    }

    // Init view
    private void initView() {
        m_BackBtn = (Button) findViewById(R.id.btn_back);
        m_ListViewOrderLog = (ListView)findViewById(R.id.lv_order_change_log);
        m_ListViewOrderAdapter = new OrderChangeLogListAdapter();
        m_ListViewOrderLog.setAdapter(m_ListViewOrderAdapter);

        m_LayoutItemList = (ViewGroup)findViewById(R.id.layout_item_list);
        m_ListViewOrderItem = (ListView)findViewById(R.id.lv_item_list);
        m_ItemListAdapter = new ItemListAdapter();
        m_ListViewOrderItem.setAdapter(m_ItemListAdapter);

        m_TextViewAction = (TextView)findViewById(R.id.tv_action);
        m_TextViewDateTime = (TextView)findViewById(R.id.tv_date_time);
        m_LayoutTableNum = (ViewGroup)findViewById(R.id.layout_table_num);
        m_LayoutTableNumOrig = (ViewGroup)findViewById(R.id.layout_table_num_orig);
        m_LayoutDiscount = (ViewGroup)findViewById(R.id.layout_discount_price);
        m_LayoutDiscountOrig = (ViewGroup)findViewById(R.id.layout_discount_price_orig);
        m_LayoutRemarks = (ViewGroup)findViewById(R.id.layout_remarks);
        m_LayoutRemarksOrig = (ViewGroup)findViewById(R.id.layout_remarks_orig);
        m_TextViewTableNum = (TextView)findViewById(R.id.tv_table_num);
        m_TextViewTableNumOrig = (TextView)findViewById(R.id.tv_table_num_orig);
        m_TextViewDiscount = (TextView)findViewById(R.id.tv_discount_price);
        m_TextViewDiscountOrig = (TextView)findViewById(R.id.tv_discount_price_orig);
        m_TextViewRemarks = (TextView)findViewById(R.id.tv_remarks);
        m_TextViewRemarksOrig = (TextView)findViewById(R.id.tv_remarks_orig);
        m_ButtonPrint = (Button)findViewById(R.id.btn_print);

        m_DialogLoading = UIUtils.createLoadingDialog(this);

        updateView();
    }

    /**
     * Rebuilds the detail pane for the selected log. Every section is first hidden and the texts
     * cleared, so nothing from the previous selection stays visible. Each section is then revealed
     * only when the log's action and values call for it.
     */
    private void updateView() {
        m_TextViewAction.setText("");
        m_TextViewDateTime.setText("");

        m_ButtonPrint.setVisibility(View.INVISIBLE);

        m_LayoutItemList.setVisibility(View.GONE);
        m_LayoutTableNum.setVisibility(View.GONE);
        m_LayoutTableNumOrig.setVisibility(View.GONE);
        m_LayoutDiscount.setVisibility(View.GONE);
        m_LayoutDiscountOrig.setVisibility(View.GONE);
        m_LayoutRemarks.setVisibility(View.GONE);
        m_LayoutRemarksOrig.setVisibility(View.GONE);

        // With no logs the pane stays blank and the print button stays invisible.
        if (m_OrderChangeLogs == null || m_OrderChangeLogs.size() == 0) {
            return;
        }

        OrderChangeLog log = m_OrderChangeLogs.get(m_SelectedIndex);
        m_TextViewAction.setText(getLogName(log));
        m_TextViewAction.setTextColor(getLogColor(log));
        m_TextViewDateTime.setText(log.getLocalLogTime());

        // Only UPDATE logs show the "orig" rows, so before and after values appear side by side.
        if (log.getAction() == OrderChangeLog.LogAction.UPDATE) {
            m_LayoutTableNumOrig.setVisibility(View.VISIBLE);
            m_LayoutDiscountOrig.setVisibility(View.VISIBLE);
            m_LayoutRemarksOrig.setVisibility(View.VISIBLE);
        }

        // Update item list
        if (log.getDishList().size() > 0) {
            m_LayoutItemList.setVisibility(View.VISIBLE);
        }
        m_ItemListAdapter.notifyDataSetChanged();

        // table number, discount price, remarks
        if (log.getAction() == OrderChangeLog.LogAction.CREATE || log.getAction() == OrderChangeLog.LogAction.UPDATE) {
            if (!log.getRemarks().equals(log.getOrigRemarks())) {
                m_LayoutRemarks.setVisibility(View.VISIBLE);
            }
            if (!log.getTableId().equals(log.getOrigTableId())) {
                m_LayoutTableNum.setVisibility(View.VISIBLE);
            }
            if (!CommonUtils.isEqualValue(log.getDiscountPrice(), log.getOrigDiscountPrice())) {
                m_LayoutDiscount.setVisibility(View.VISIBLE);
            }
        } else {
            if (log.getRemarks().length() > 0) {
                m_LayoutRemarks.setVisibility(View.VISIBLE);
            }
            if (log.getDiscountPrice() >= 0) {
                m_LayoutDiscount.setVisibility(View.VISIBLE);
            }
        }

        // Texts are filled regardless of visibility; the visibility set above decides what the
        // user sees.
        m_TextViewTableNum.setText(log.getTableId());
        m_TextViewTableNumOrig.setText(log.getOrigTableId());
        m_TextViewRemarks.setText(log.getRemarks());
        m_TextViewRemarksOrig.setText(log.getOrigRemarks());
        // A negative discount price is rendered as "-" rather than formatted as a price, and the
        // same rule applies to the original price below.
        if (log.getDiscountPrice() < 0) {
            m_TextViewDiscount.setText("-");
        } else {
            m_TextViewDiscount.setText(StrUtils.getPriceString(log.getDiscountPrice()));
        }

        if (log.getOrigDiscountPrice() < 0) {
            m_TextViewDiscountOrig.setText("-");
        } else {
            m_TextViewDiscountOrig.setText(StrUtils.getPriceString(log.getOrigDiscountPrice()));
        }

        m_ButtonPrint.setVisibility(canPrint(log) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns false whenever print mode is off. Otherwise APPEND and MERGE logs are always
     * printable, UPDATE logs only when they changed dishes, and CREATE and any other action never.
     */
    private boolean canPrint(OrderChangeLog log) {
        if (!CommonUtils.isPrintMode()) {
            return false;
        }

        if (log.getAction() == OrderChangeLog.LogAction.APPEND || log.getAction() == OrderChangeLog.LogAction.MERGE) {
            return true;
        } else if (log.getAction() == OrderChangeLog.LogAction.UPDATE && log.isDishUpdated()) {
            return true;
        }
        return false;
    }

    /**
     * Event listener
     */
    private void listener() {
        m_BackBtn.setOnClickListener(this);

        m_ButtonPrint.setOnClickListener(this);
    }

    /**
     * Click listener
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (view.getId() == R.id.btn_print) {
            // print after password check
            showPasswordInputDialog(this::showPrinterSelectDialog);
        }
    }

    private void showPasswordInputDialog(Runnable runnable) {
        CommonUtils.PW_PROTECTION scenario = CommonUtils.PW_PROTECTION.PW_PROTECTION_PRINT_ORDER;
        EasyOrder.getInstance().checkPassword(scenario, runnable);
    }

    /**
     * With no active printers it offers the printer settings screen instead. Otherwise the first
     * row is "all" with id -1, followed by each active printer whose isOn() is true. The chosen
     * row's m_Id goes straight to printOrder, so -1 reaches PrinterManager when "all" is picked.
     */
    private void showPrinterSelectDialog() {
        List<PrinterSetting> printerSettingList = PrinterSetting.getActivePrinters();
        if (printerSettingList.size() == 0) {
            showGoToPrinterSettingDialog();
            return;
        }

        ArrayList<SingleSelectDialog.ListRowData> items = new ArrayList<>();
        items.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.all), -1));
        for (PrinterSetting printer : printerSettingList) {
            // getActivePrinters can still return printers that are switched off; those are left
            // out of the choices.
            if (!printer.isOn()) continue;

            items.add(new SingleSelectDialog.ListRowData(printer.getPrinterName(), printer.getPrinterID()));
        }
        final SingleSelectDialog dlg = new SingleSelectDialog(this, -2, items);
        dlg.setCompleteListener(view -> {
            int selPrinterID = dlg.getSelectedRowData().m_Id;
            printOrder(selPrinterID);
        });
        dlg.show();
    }

    private void showGoToPrinterSettingDialog() {
        final AlertDialog.Builder dialog = UIUtils.createAlertDialogBuilder(this);
        dialog.setMessage(getResources().getString(R.string.tip_printer))
                .setPositiveButton(getResources().getString(R.string.tip_printer_to_setting), (dialog1, which) -> {
                    Intent i = new Intent(this, SettingPrinterActivity.class);
                    // Request code 13; onActivityResult adds no handling, so returning from
                    // settings does not reopen the picker.
                    startActivityForResult(i, 13);
                }).setNegativeButton(getResources().getString(R.string.cancel), null);
        UIUtils.decorateAlertDialog(dialog.show());
    }

    /**
     * Shows the loading dialog and makes the print button unclickable until one of the
     * PrinterListener callbacks restores it, which blocks repeated taps. The log printed is
     * whichever is selected at the moment of the call, and the activity is passed both as context
     * and as listener.
     */
    private void printOrder(int selPrinterId) {
        DialogManager.show(m_DialogLoading);
        m_ButtonPrint.setClickable(false);
        OrderChangeLog log = m_OrderChangeLogs.get(m_SelectedIndex);
        PrinterManager.getInstance().printOrder(null, log, this, this, selPrinterId);
    }

    /**
     * Back button pressed event
     */
    @Override
    public void onBackPressed() {
        // Leaving the screen requires hasSDCard(); without it only a toast appears and the
        // activity stays open.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        // Detaches this activity from PrinterManager before finishing, so a print still in
        // progress does not report back to a closed screen.
        PrinterManager.getInstance().freeListener(this);

        // The caller receives result code 13.
        setResult(13);

        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * Used by both the list rows and the detail header, so the two always show the same label. An
     * action outside the four cases yields an empty string.
     */
    public String getLogName(OrderChangeLog log) {
        switch (log.getAction()) {
            case CREATE:
                return getResources().getString(R.string.order_change_log_new_order);
            case UPDATE:
                return getResources().getString(R.string.order_change_log_modified_order);
            case APPEND:
                return getResources().getString(R.string.order_change_log_addon_order);
            case MERGE:
                return getResources().getString(R.string.order_change_log_merged_order);
        }
        return "";
    }

    /**
     * Colour counterpart of getLogName, falling back to black for any other action.
     */
    public int getLogColor(OrderChangeLog log) {
        switch (log.getAction()) {
            case CREATE:
                return getResources().getColor(R.color.system_blue);
            case UPDATE:
                return getResources().getColor(R.color.system_pink);
            case APPEND:
                return getResources().getColor(R.color.system_purple);
            case MERGE:
                return getResources().getColor(R.color.system_teal);
        }
        return getResources().getColor(R.color.black);
    }

    /**
     * Set order change log list adapter
     */
    private class OrderChangeLogListAdapter extends BaseAdapter {

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Null observers are ignored instead of being passed to BaseAdapter.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public int getCount() {
            if (m_OrderChangeLogs == null) {
                return 0;
            } else {
                return m_OrderChangeLogs.size();
            }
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
            if (convertView == null) {
                convertView = LayoutInflater.from(OrderChangeLogActivity.this).inflate(
                        R.layout.lv_item_order_change_log, parent, false);
            }

            TextView textViewAction = (TextView)convertView.findViewById(R.id.tv_action);
            TextView textViewDateTime = (TextView)convertView.findViewById(R.id.tv_date_time);
            if (m_OrderChangeLogs == null) {
                return convertView;
            }

            if (position >= m_OrderChangeLogs.size() || position < 0) {
                return convertView;
            }

            OrderChangeLog log = m_OrderChangeLogs.get(position);
            // The selected row gets a translucent gray background, and every other row is
            // explicitly reset to white because recycled views may carry the old highlight.
            if (position == m_SelectedIndex) {
                convertView.setBackgroundColor(getResources().getColor(R.color.light_gray_translucent));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
            }
            textViewAction.setText(getLogName(log));
            textViewAction.setTextColor(getLogColor(log));
            textViewDateTime.setText(log.getLocalLogTime());

            // Tapping a row stores its position, redraws the list so the highlight moves, and
            // refreshes the detail pane.
            convertView.setOnClickListener(view -> {
                m_SelectedIndex = position;
                m_ListViewOrderAdapter.notifyDataSetChanged();
                updateView();
            });

            return convertView;
        }
    }

    /**
     * Feeds the dish list of the detail pane from the currently selected log rather than from its
     * own data. It returns zero rows when there are no logs or the index is out of range.
     */
    private class ItemListAdapter extends BaseAdapter {

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public int getCount() {
            if (m_OrderChangeLogs == null || m_OrderChangeLogs.size() == 0) {
                return 0;
            } else if (m_SelectedIndex >= m_OrderChangeLogs.size() || m_SelectedIndex < 0) {
                return 0;
            }
            return m_OrderChangeLogs.get(m_SelectedIndex).getDishList().size();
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
            if (convertView == null) {
                convertView = LayoutInflater.from(OrderChangeLogActivity.this).inflate(
                        R.layout.lv_item_order_change_log_dish, parent, false);
            }

            TextView textViewName = (TextView)convertView.findViewById(R.id.tv_item_name);
            TextView textViewPrice = (TextView)convertView.findViewById(R.id.tv_item_price);
            TextView textViewQuantity = (TextView)convertView.findViewById(R.id.tv_item_quantity);
            if (m_OrderChangeLogs == null) {
                return convertView;
            }

            if (m_SelectedIndex >= m_OrderChangeLogs.size() || m_SelectedIndex < 0) {
                return convertView;
            }

            OrderChangeLog log = m_OrderChangeLogs.get(m_SelectedIndex);
            if (position >= log.getDishList().size() || position < 0) {
                return convertView;
            }

            OrderChangeLog.Dish dish = log.getDishList().get(position);
            // Tastes go on a second line separated by "; ". For a dish with tastes A, B and C the
            // text becomes the name, a line break, then "A; B; C". Comparing tastePos with
            // tasteTotal keeps a separator off the last taste.
            StringBuilder dishNameText = new StringBuilder(dish.getName());
            if (dish.getTasteList().size() > 0) {
                dishNameText.append("\n");

                int tastePos = 0;
                int tasteTotal = dish.getTasteList().size();
                for (KWObj taste : dish.getTasteList()) {
                    ++tastePos;
                    dishNameText.append(taste.kw_name);
                    if (tastePos != tasteTotal) {
                        dishNameText.append("; ");
                    }
                }
            }
            textViewName.setText(dishNameText.toString());
            // When dish prices are not to be displayed, the price column shows "-".
            if (CommonUtils.isDishPriceDisplayed()) {
                textViewPrice.setText(StrUtils.getPriceString(dish.getPrice()));
            } else {
                textViewPrice.setText("-");
            }

            StringBuilder quantityText = new StringBuilder();
            // A count of zero is shown as the cancelled label instead of the number.
            if (dish.getCount() == 0) {
                quantityText.append(getResources().getString(R.string.order_change_log_item_cancelled));
            } else {
                quantityText.append(dish.getCount());
            }

            // The variation is appended in parentheses. Negative values turn red and supply their
            // own minus sign, while zero and positive values are black with a "+" prefix. For
            // example, count 2 with variation -1 gives "2 (-1)", count 3 with variation 2 gives "3
            // (+2)", and count 0 with variation -2 gives the cancelled label followed by " (-2)".
            if (dish.getVariation() < 0) {
                textViewQuantity.setTextColor(getResources().getColor(R.color.red_top_text));
                quantityText.append(" (");
            } else {
                textViewQuantity.setTextColor(getResources().getColor(R.color.black_text));
                quantityText.append(" (+");
            }
            quantityText.append(dish.getVariation()).append(")");
            textViewQuantity.setText(quantityText.toString());

            return convertView;
        }
    }
    
    /**
     * Broadcast
     */
    private void registerBroadcastReceiver() {
        // Only the new-order network event is listened for.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("event.network.newOrder");

        m_Receiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).registerReceiver(m_Receiver, intentFilter);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals("event.network.newOrder")) {
                // 0 is both the default for a missing extra and a value that is skipped, so
                // broadcasts without an order ID do nothing.
                int serverOrderID = intent.getIntExtra("event.obj.newOrder", 0);
                if (serverOrderID == 0) {
                    return;
                }

                // Events for other orders are ignored; only a match with this order's database ID
                // prompts the user.
                if (serverOrderID != m_Order.getDatabaseID()) {
                    return;
                }

                // Show alert
                UIUtils.showConfirmDialog(OrderChangeLogActivity.this, getString(R.string.prompt_order_modified), (dialog, which) -> {
                    // jump to history order page
                    Intent back = new Intent(OrderChangeLogActivity.this, HistoryOrderActivity.class);
                    // CLEAR_TOP brings back an existing HistoryOrderActivity below this one rather
                    // than stacking a new one. Both flags are false, and m_Order is sent under
                    // both the modified and deleted keys. With a negative request code no result
                    // comes back to this activity, which finishes right away.
                    back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    back.putExtra("isModified", false);
                    back.putExtra("isDeleted", false);
                    back.putExtra("orderModified", m_Order);
                    back.putExtra("orderDeleted", m_Order);
                    startActivityForResult(back, -1);

                    finish();
                });
            }
        }
    }

    @Override
    public void onPrinterConnectFailure(String ip) {
        DialogManager.dismiss(m_DialogLoading);
        m_ButtonPrint.setClickable(true);
        UIUtils.showConfirmDialog(this, getResources().getString(R.string.conn_err) + "（IP：" + ip + "）");
    }

    @Override
    public void onPrinterPrintSuccess() {
        DialogManager.dismiss(m_DialogLoading);
        m_ButtonPrint.setClickable(true);
        UIUtils.showToast(this, R.string.print_succeed);
    }

    @Override
    public void onPrinterInactive() {
        DialogManager.dismiss(m_DialogLoading);
        m_ButtonPrint.setClickable(true);
    }
}
