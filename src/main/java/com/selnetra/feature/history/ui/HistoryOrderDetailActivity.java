/*
 * Shows one saved order from the history list and lets the user change its dishes, remark,
 * discount and table code, pay it, print it, merge it or delete it. Edits go to the working order
 * m_Order, while m_OrigOrder holds the last saved state that changes are compared against and that
 * delete works on. Every navigation or action button goes through performAction and
 * performNextAction. performNextAction first diffs the two orders with UpdatedOrderLog and, if
 * there are real changes, asks to save or discard before running the pending action. Save, payment
 * and delete call back from OrderManager and return to the UI thread, and printer outcomes arrive
 * through the PrinterListener callbacks. While the screen is in the foreground, a local broadcast
 * receiver closes it if another device changes the same order.
 */
package com.selnetra.feature.history.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.bean.log.DeletedOrderLog;
import com.selnetra.bean.log.UpdatedOrderLog;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.setting.ui.printer.SettingPrinterActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.OrderManager;
import com.selnetra.manager.PrinterManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.DiscountDialog;
import com.selnetra.ui.dialog.DishCustomAddPopupWindow;
import com.selnetra.ui.dialog.EditRemarkDialog;
import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.ui.dialog.PaymentDialog;
import com.selnetra.ui.dialog.SingleSelectDialog;
import com.selnetra.ui.dialog.TransactionRecordPopupWindow;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own click listener, dish popup listener and printer listener, so
 * PrinterManager calls come back to the callbacks near the end of the class.
 */
public class HistoryOrderDetailActivity extends JDDDActivity implements View.OnClickListener, DishCustomAddPopupWindow.OnAddDishListener,
        PrinterManager.PrinterListener {
    private DishListAdapter m_Adapter;
    /**
     * Directory prefix for dish thumbnails; getView appends each dish's thumbnail name to it.
     */
    private String m_Dir;
    /**
     * Working order that every edit changes in place; it replaces m_OrigOrder as the baseline only
     * after a save or payment commit succeeds.
     */
    private JDDD_Order m_Order;
    /**
     * Dish list taken from m_Order; the adapter changes it directly and onModified writes it back
     * into m_Order.
     */
    private List<JDDD_Dish> m_DishList;
    /**
     * Set by any edit and cleared after a save, a discard or a payment commit; performNextAction
     * checks it before running a pending action.
     */
    private boolean m_IsModified = false;
    private boolean m_IsDeleted = false;
    /**
     * Set once any save or payment commit succeeds, and returned to the caller as "isModified"
     * even if later edits are discarded.
     */
    private boolean m_HasModified = false;
    /**
     * Action waiting to run; it stays set while the save/discard dialog is open so that the action
     * can resume after either choice.
     */
    private NextAction m_NextAction;

    private TextView m_TextViewPrice;
    private TextView m_TextViewPriceOrg;
    private Button m_BtnOrderMerge;
    private Button m_BtnPrint;
    private Button m_BtnTableNum;
    private LinearLayout m_BlockActionLayout;
    private Button m_BtnPay;
    /**
     * Baseline of the last saved state, used for the change diff, for the update call and as the
     * order that delete removes.
     */
    JDDD_Order m_OrigOrder;
    /**
     * Built by verifyOrderModified and read by doUpdateOrder, so a save must follow a diff that
     * has just run.
     */
    UpdatedOrderLog m_OrderChangeLog;
    private Dialog m_DialogLoading;
    private MyBroadcastReceiver m_Receiver;
    /**
     * Paid version of the order, held between the payment dialog and the save result; it is
     * cleared on both outcomes of the save.
     */
    private JDDD_Order m_PaidOrder;
    /**
     * When true, onPrinterInactive skips the go-to-settings prompt; the automatic receipt after
     * payment sets it, and manual prints clear it.
     */
    private boolean m_IgnorePrinterInactive = false;
    private boolean m_IsViewOnly;
    /**
     * True when the local server and add-on orders are both enabled; a table change then goes
     * through performAction so a pending save prompt can run first.
     */
    private boolean m_IsExternallyModifiable;

    private final int m_ThemeColor = UIUtils.getLightThemeColor();
    private final int m_ButtonTextColor = UIUtils.getTextColorForBackgroundColor(m_ThemeColor);

    private Button m_DelAll;
    /**
     * Toggled by the edit button; the adapter shows the count stepper and delete buttons only
     * while this is true and the order is editable.
     */
    private boolean m_EditMode;

    private enum NextAction {
        NULL, QUIT, PRINT, PAY, TO_LOG_VIEW, TO_MERGE_VIEW, CHANGE_TABLE, DID_CHANGE_TABLE
    }

    /**
     * The order of calls matters: initData must fill m_Order before the init methods below read it
     * to decide what is visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initData();
        initView();
        initPaymentView();
        initRemarksView();
        initDiscountView();
        initEditBtn();
        initDelAllBtn();
    }

    /**
     * Runs before any view setup, because all later visibility checks read m_Order and the
     * view-only flag.
     */
    private void initData() {
        m_NextAction = NextAction.NULL;
        m_Dir = EasyOrder.getInstance().getItemRscDir();
        Intent dataIntent = getIntent();
        JDDD_Order order = (JDDD_Order) dataIntent.getSerializableExtra("order");
        // m_Order is built from the order passed in the intent, and m_OrigOrder is built from
        // m_Order before any edits happen, so the two start out equal.
        m_Order = new JDDD_Order(order);
        m_DishList = m_Order.getDishList();
        m_OrigOrder = new JDDD_Order(m_Order);
        m_OrderChangeLog = null;
        m_IsViewOnly = CommonUtils.isOrderHistoryViewOnlyEnabled();
        m_IsExternallyModifiable = CommonUtils.isLocalServerEnabled() && CommonUtils.isAddOnOrderEnabled();
    }

    private void initView() {
        m_DialogLoading = UIUtils.createLoadingDialog(this);

        ListView lv = findViewById(R.id.order_dish_lv);
        // A transparent selector keeps rows from highlighting when tapped; the row buttons handle
        // their own clicks.
        lv.setSelector(new ColorDrawable(0));
        m_Adapter = new DishListAdapter();
        lv.setAdapter(m_Adapter);
        lv.setItemsCanFocus(true);
        OverScrollDecoratorHelper.setUpOverScroll(lv);
        m_TextViewPrice = findViewById(R.id.tv_total_price);
        m_TextViewPriceOrg = findViewById(R.id.tv_total_price_org);
        // The original price is shown struck through beside the discounted price.
        m_TextViewPriceOrg.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        Button btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        m_BtnOrderMerge = findViewById(R.id.btn_merge);
        m_BtnOrderMerge.setOnClickListener(this);

        m_BtnPrint = findViewById(R.id.btn_print);
        m_BtnPrint.setOnClickListener(this);
        m_BtnTableNum = findViewById(R.id.btn_table_num);
        m_BtnTableNum.setOnClickListener(this);
        m_BtnTableNum.setTextColor(m_ThemeColor);
        m_BlockActionLayout = findViewById(R.id.layout_block_action);

        findViewById(R.id.btn_log).setOnClickListener(this);

        if (CommonUtils.isHideTotalEnabled()) {
            findViewById(R.id.layout_total_price).setVisibility(View.INVISIBLE);
        }
        updateTableCodeView();
        updateMergeOrderButton();
        updateTextViewPrice();

        // Printing is offered only in printing mode, not in view-only mode and not with remote
        // submit.
        if (m_IsViewOnly || !AppInfoManager.getInstance().isPrintingMode() || CommonUtils.isRemoteSubmitEnabled()) {
            m_BtnPrint.setVisibility(View.GONE);
        } else {
            m_BtnPrint.setVisibility(View.VISIBLE);
        }

        loadThemeColor(m_BtnOrderMerge);
        loadThemeColor(m_BtnPrint);

        View tvTitle = findViewById(R.id.tv_order_detail_title);
        // Tapping the title scrolls the dish list back to the first row.
        tvTitle.setOnClickListener(v -> lv.smoothScrollToPosition(0));

        // Window-size fitting runs only on the first view setup; didInitializeView then tells the
        // base class that setup is done.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_header), 5);
            UIUtils.fitsWindowSize(findViewById(R.id.order_dish_lv), 5);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_bottom_info_bar), 5);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_bottom_action_bar), 13);
        }

        super.didInitializeView();
    }

    /**
     * Shows the transaction price, and when a discount exists it also shows the undiscounted
     * price. For the second price it removes the discount, reads getTxnPrice, then puts the same
     * discount back, so the order ends with its discount unchanged. If the restore were left out,
     * the order would lose its discount.
     */
    private void updateTextViewPrice() {
        String txt = StrUtils.getPriceString(m_Order.getTxnPrice(), false);
        m_TextViewPrice.setText(txt);
        UIUtils.shrinkCurrencySymbol(m_TextViewPrice);
        Money discountPrice = m_Order.getDiscountPrice();
        if (discountPrice == null) {
            m_TextViewPrice.setTextColor(getResources().getColor(R.color.black_text));
            m_TextViewPriceOrg.setVisibility(View.GONE);
        } else {
            m_TextViewPrice.setTextColor(getResources().getColor(R.color.red_top_text));
            m_Order.setDiscountPrice((Money) null);
            txt = StrUtils.getPriceString(m_Order.getTxnPrice());
            m_Order.setDiscountPrice(discountPrice);
            m_TextViewPriceOrg.setText(txt);
            m_TextViewPriceOrg.setVisibility(View.VISIBLE);
        }
        updateTextViewSurcharge();
        focusTextViewPrice();
    }

    /**
     * The scroll is posted so that it runs after the new price text has been laid out; this keeps
     * the right end of a long amount in view.
     */
    private void focusTextViewPrice() {
        HorizontalScrollView sv = findViewById(R.id.sv_total_price);
        sv.post(() -> sv.fullScroll(HorizontalScrollView.FOCUS_RIGHT));
    }

    /**
     * With no surcharges the row is hidden. With exactly one, its name becomes the title and the
     * tooltip icon is hidden. With two or more, tapping the row shows a tooltip that lists each
     * surcharge price.
     */
    private void updateTextViewSurcharge() {
        int surchargeCount = m_Order.getSurchargeList().size();
        ViewGroup surchargeLayout = findViewById(R.id.layout_surcharge);
        if (surchargeCount == 0) {
            surchargeLayout.setVisibility(View.GONE);
            return;
        }
        String txt = StrUtils.getPriceString(m_Order.getSurchargeTotal(), false);
        TextView tv = findViewById(R.id.tv_surcharge);
        tv.setText(txt);

        UIUtils.shrinkCurrencySymbol(tv);
        if (surchargeCount == 1) {
            TextView tvSCTitle = findViewById(R.id.tv_surcharge_title);
            tvSCTitle.setText(m_Order.getSurchargeList().get(0).getName() + ":");
            findViewById(R.id.iv_tooltip).setVisibility(View.GONE);
        } else {
            List<UIUtils.PriceTag> strList = m_Order.getSurchargePriceTagList();
            surchargeLayout.setOnClickListener(v -> UIUtils.showTooltip(HistoryOrderDetailActivity.this,
                    tv, strList, false));
        }
    }

    /**
     * Merging is offered only for editable orders outside view-only mode and remote-submit mode.
     */
    private void updateMergeOrderButton() {
        if (m_IsViewOnly || !m_Order.isEditable() || CommonUtils.isRemoteSubmitEnabled()) {
            m_BtnOrderMerge.setVisibility(View.GONE);
        } else {
            m_BtnOrderMerge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Editable orders show the table code on a button that starts a table change; other orders
     * show it as plain text.
     */
    private void updateTableCodeView() {
        TextView tvTableNum = findViewById(R.id.tv_table_num);
        if (m_IsViewOnly || !m_Order.isEditable()) {
            m_BtnTableNum.setVisibility(View.GONE);
            tvTableNum.setVisibility(View.VISIBLE);
            tvTableNum.setText(m_Order.getTableCode());
        } else {
            tvTableNum.setVisibility(View.GONE);
            m_BtnTableNum.setVisibility(View.VISIBLE);
            m_BtnTableNum.setText(m_Order.getTableCode());
        }
    }

    /**
     * The button is shown first and then hidden again if payment is not available; otherwise
     * updatePaymentView sets its label and action.
     */
    private void initPaymentView() {
        m_BtnPay = findViewById(R.id.btn_pay);

        loadThemeColor(m_BtnPay);
        m_BtnPay.setVisibility(View.VISIBLE);
        if (m_IsViewOnly || !CommonUtils.isPaymentEnabled() || CommonUtils.isRemoteSubmitEnabled()) {
            m_BtnPay.setVisibility(View.GONE);
            return;
        }
        updatePaymentView();
    }

    /**
     * Unpaid orders open the payment flow through performAction, so unsaved edits are offered for
     * saving first. Paid orders show the transaction record instead, and it gets a reprint
     * listener only in printing mode without remote submit.
     */
    private void updatePaymentView() {
        if (!m_Order.isPaid()) {
            m_BtnPay.setText(getString(R.string.button_payment));
            m_BtnPay.setOnClickListener(view -> performAction(NextAction.PAY));
        } else {
            m_BtnPay.setText(getString(R.string.payment_is_paid));
            m_BtnPay.setOnClickListener(view -> {
                View.OnClickListener listener = null;
                if (AppInfoManager.getInstance().isPrintingMode() && !CommonUtils.isRemoteSubmitEnabled()) {
                    listener = v -> {
                        // The reprint uses the current order as the paid order and clears the
                        // ignore flag, so an inactive printer does produce the settings prompt
                        // here.
                        m_PaidOrder = m_Order;
                        m_IgnorePrinterInactive = false;
                        doPrintPaidOrder();
                    };
                }
                new TransactionRecordPopupWindow(this, m_Order, listener)
                        .show(view);
            });
        }
    }

    /**
     * The paid copy is built from m_Order plus the dialog's payment fields, with the current time
     * as pay time. m_Order itself stays unpaid until doCommitPaidOrder saves the copy.
     */
    private void showPaymentDialog() {
        Money payment = m_Order.getTxnPrice();
        PaymentDialog paymentDialog = new PaymentDialog(this, payment);
        paymentDialog.setCancelListener((v) -> paymentDialog.dismiss());
        paymentDialog.setOKListener(v -> {
            paymentDialog.dismiss();
            JDDD_Order params = paymentDialog.getPaymentInfo();
            String now = DateUtils.getTime(Calendar.getInstance().getTime());
            m_PaidOrder = new JDDD_Order(m_Order);
            m_PaidOrder.setPaid(true);
            m_PaidOrder.setPayTime(now);
            m_PaidOrder.setPayType(params.getPayType());
            m_PaidOrder.setPayTypeName(params.getPayTypeName());
            m_PaidOrder.setPayAmount(params.getPayAmount());
            doCommitPaidOrder();
        });
        paymentDialog.show();
    }

    /**
     * The dialog always opens with the current remark, but editing is disabled for view-only or
     * non-editable orders, and OK then only closes it.
     */
    private void initRemarksView() {
        Button btnRemarks = findViewById(R.id.btn_remarks);
        loadThemeColor(btnRemarks);
        btnRemarks.setOnClickListener(v -> {
            EditRemarkDialog remarkDialog = new EditRemarkDialog(HistoryOrderDetailActivity.this);
            remarkDialog.setInputContent(m_Order.getRemark());
            if (m_IsViewOnly || !m_Order.isEditable()) {
                remarkDialog.disableEdit();
            }
            remarkDialog.setCancelListener(v1 -> remarkDialog.dismiss());
            remarkDialog.setOKListener(v1 -> {
                if (!m_IsViewOnly && m_Order.isEditable()) {
                    String remarks = remarkDialog.getInputContent();
                    // An unchanged remark does not mark the order as modified, so closing with OK
                    // causes no save prompt later.
                    if (!m_Order.getRemark().equals(remarks)) {
                        m_Order.setRemark(remarks);
                        m_IsModified = true;
                        updateRemarkIndicator();
                    }
                }
                remarkDialog.dismiss();
            });
            remarkDialog.show();
        });
        updateRemarkIndicator();
    }

    private void updateRemarkIndicator() {
        ImageView imageView = findViewById(R.id.iv_remarks_indicator);
        if (StrUtils.isEmptyStr(m_Order.getRemark())) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-editable order shows a toast; otherwise the discount dialog opens only after the
     * discount password check.
     */
    private void initDiscountView() {
        Button btnDiscount = findViewById(R.id.btn_discount);
        loadThemeColor(btnDiscount);
        btnDiscount.setOnClickListener(view -> {
            if (!m_Order.isEditable()) {
                UIUtils.showToast(HistoryOrderDetailActivity.this, getResources().getString(R.string.order_can_not_change));
                return;
            }
            checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_DISCOUNT, this::showDiscountDialog);
        });
        updateDiscountView();
    }

    /**
     * The dialog gets the total price and the transaction price without surcharges. For example, a
     * transaction price of 110 with a surcharge total of 10 gives 100. A discount equal to the
     * total price is not stored; in that case the double overload gets -1, as onModified uses
     * after dish changes.
     */
    private void showDiscountDialog() {
        Money totalPrice = m_Order.getTotalPrice();
        Money originalPrice = m_Order.getTxnPrice().subtract(m_Order.getSurchargeTotal());
        DiscountDialog discountDialog = new DiscountDialog(this, totalPrice, originalPrice);
        discountDialog.setCancelListener((v) -> discountDialog.dismiss());
        discountDialog.setOKListener(v -> {
            Money discount = discountDialog.getDiscountPrice();
            if (!Money.isEqual(discount, totalPrice)) {
                m_Order.setDiscountPrice(discount);
            } else {
                m_Order.setDiscountPrice((double) -1);
            }
            updateTextViewPrice();
            m_IsModified = true;
            discountDialog.dismiss();
        });
        discountDialog.show();
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout.
     */
    private void updateDiscountView() {
        Button btnDiscount = findViewById(R.id.btn_discount);
        if (m_IsViewOnly ||
                !CommonUtils.isDiscountFunctionEnabled() ||
                !m_Order.isEditable()) {
            btnDiscount.setVisibility(View.INVISIBLE);
        } else {
            btnDiscount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tap flips edit mode, shows or hides delete-all, and redraws every row so the stepper
     * controls appear or disappear.
     */
    private void initEditBtn() {
        Button btnEdit = findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(view -> {
            if (m_EditMode) {
                m_EditMode = false;
                m_DelAll.setVisibility(View.GONE);
            } else {
                m_EditMode = true;
                m_DelAll.setVisibility(View.VISIBLE);
            }
            m_Adapter.notifyDataSetChanged();
            focusTextViewPrice();
        });
        btnEdit.setVisibility(m_IsViewOnly ? View.GONE : View.VISIBLE);
    }

    /**
     * Delete-all asks for confirmation; the delete itself then passes through a password check in
     * doDeleteOrder.
     */
    private void initDelAllBtn() {
        m_DelAll = findViewById(R.id.btn_del_all);
        m_DelAll.setOnClickListener(v -> showConfirmDeleteDialog());
    }

    /**
     * Tints the button background with the theme colour and uses the text colour chosen for
     * contrast with it.
     */
    private void loadThemeColor(Button btn) {
        ViewCompat.setBackgroundTintList(btn, ColorStateList.valueOf(m_ThemeColor));
        btn.setTextColor(m_ButtonTextColor);
    }

    /**
     * The receiver is registered on each resume and removed on each pause, so change notices are
     * handled only while this screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).unregisterReceiver(m_Receiver);
        super.onPause();
    }

    @Override
    public void onAddDish(JDDD_Dish dish) {
    }

    /**
     * Clicks that UIUtils.allowClick rejects are ignored. Print and table change need a password
     * first; merge and log do not.
     */
    @Override
    public void onClick(View v) {
        if (!UIUtils.allowClick()) {
            return;
        }

        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_print) {
            checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_PRINT_ORDER, () -> performAction(NextAction.PRINT));
        } else if (v.getId() == R.id.btn_table_num) {
            checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_CHANGE_TABLE_NUM, () -> performAction(NextAction.CHANGE_TABLE));
        } else if (v.getId() == R.id.btn_merge) {
            performAction(NextAction.TO_MERGE_VIEW);
        } else if (v.getId() == R.id.btn_log) {
            performAction(NextAction.TO_LOG_VIEW);
        }
    }

    /**
     * The action is stored before it runs so that performNextAction can resume it after the
     * save/discard dialog.
     */
    private void performAction(NextAction action) {
        m_NextAction = action;
        performNextAction();
    }

    /**
     * Stores with a fixed table list choose from it; other stores type a table code.
     */
    private void changeTable() {
        if (CommonUtils.isFixedTableNum()) {
            showTableSelectDialog();
        } else {
            showInputTableCodeDialog();
        }
    }

    /**
     * The merge and log screens receive the working order, including edits that were not saved.
     */
    private void toMergeView() {
        Intent intent = new Intent(this, OrderMergeActivity.class);
        intent.putExtra("order", m_Order);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void toOrderChangeLogView() {
        Intent intent = new Intent(this, OrderChangeLogActivity.class);
        intent.putExtra("order", m_Order);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * The print button stays unclickable until a printer callback enables it again; clearing the
     * ignore flag means an inactive printer does bring up the settings prompt.
     */
    private void doPrintOrder(int printerID) {
        m_BtnPrint.setClickable(false);
        DialogManager.show(m_DialogLoading);
        m_IgnorePrinterInactive = false;
        PrinterManager printerManager = PrinterManager.getInstance();
        printerManager.printOrder(m_Order, this, this, printerID);
    }

    private void doPrintPaidOrder() {
        DialogManager.show(m_DialogLoading);
        PrinterManager printerManager = PrinterManager.getInstance();
        printerManager.printOrderForCashier(m_PaidOrder, this, this);
    }

    /**
     * With no active printers the user is sent to the printer settings. Otherwise the first row is
     * "all" with id -1, and each active printer follows with its own id. The selected row's id
     * goes straight to doPrintOrder, so choosing "all" passes -1.
     */
    private void showPrinterSelectDialog() {
        List<PrinterSetting> printerSets = PrinterSetting.getActivePrinters();
        if (printerSets.isEmpty()) {
            showGoToPrinterSettingDialog();
            return;
        }

        ArrayList<SingleSelectDialog.ListRowData> printerData = new ArrayList<>();
        final String allStr = getResources().getString(R.string.all);
        printerData.add(new SingleSelectDialog.ListRowData(allStr, -1));
        for (PrinterSetting data : printerSets) {
            if (!data.isActive()) {
                continue;
            }
            printerData.add(new SingleSelectDialog.ListRowData(data.getPrinterName(), data.getPrinterID()));
        }

        SingleSelectDialog printerSelectDialog = new SingleSelectDialog(this, -2, printerData);
        printerSelectDialog.setCompleteListener((v) -> {
            SingleSelectDialog.ListRowData selectedData = printerSelectDialog.getSelectedRowData();
            doPrintOrder(selectedData.m_Id);
        });
        printerSelectDialog.show();
    }

    /**
     * Back goes through the QUIT action, so unsaved changes are offered for saving before leaving.
     */
    @Override
    public void onBackPressed() {
        performAction(NextAction.QUIT);
    }

    /**
     * Without an SD card it shows a toast and stays on the screen. Otherwise it releases the
     * printer listener and returns the modified and deleted flags with the order to the caller.
     */
    private void quitActivity() {
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        PrinterManager printerManager = PrinterManager.getInstance();
        printerManager.freeListener(this);

        Intent intent = new Intent();
        intent.putExtra("isModified", m_HasModified);
        intent.putExtra("isDeleted", m_IsDeleted);
        intent.putExtra("orderModified", m_Order);
        intent.putExtra("orderDeleted", m_Order);
        setResult(RESULT_OK, intent);
        super.onBackPressed();

        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * "Save" calls doUpdateOrder, which runs the pending action only if saving succeeds. "Don't
     * save" rebuilds m_Order from the baseline, refreshes every view that shows it and clears
     * m_IsModified, so the pending action then runs without asking again.
     */
    private void showConfirmModifyDialog() {
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(getResources().getString(R.string.tip_modify_order))
                .setPositiveButton(getResources().getString(R.string.file_save), (dialog, which) -> doUpdateOrder())
                .setNegativeButton(getResources().getString(R.string.file_not_save), (dialog, which) -> {
                    m_IsModified = false;
                    m_Order = new JDDD_Order(m_OrigOrder);
                    m_DishList = m_Order.getDishList();
                    m_Adapter.notifyDataSetChanged();
                    updateTextViewPrice();
                    updateTextViewSurcharge();
                    updateRemarkIndicator();
                    updateTableCodeView();
                    performNextAction();
                });
        AlertDialog dialog = builder.show();
        UIUtils.decorateAlertDialog(dialog, true);
    }

    /**
     * Each failure result shows its own message and returns; m_IsModified stays set, so the next
     * action asks again. On success a change slip is printed only in printing mode when dishes
     * changed. Then the baseline is replaced and the pending action runs.
     */
    private void doUpdateOrder() {
        DialogManager.show(m_DialogLoading);
        OrderManager.updateOrderChanges(m_Order, m_OrderChangeLog, m_OrigOrder, result -> runOnUiThread(() -> {
            DialogManager.dismiss(m_DialogLoading);
            if (result == OrderManager.UPDATE_ORDER_RESULT_ERROR) {
                UIUtils.showConfirmDialog(HistoryOrderDetailActivity.this, getString(R.string.prompt_update_order_failure));
                return;
            } else if (result == OrderManager.UPDATE_ORDER_RESULT_ERROR_ORDER_MODIFIED) {
                UIUtils.showConfirmDialog(HistoryOrderDetailActivity.this, getString(R.string.prompt_order_modified));
                return;
            } else if (result == OrderManager.UPDATE_ORDER_RESULT_ERROR_TABLE_OCCUPIED) {
                UIUtils.showConfirmDialog(HistoryOrderDetailActivity.this, getString(R.string.prompt_table_in_use));
                return;
            }

            m_IsModified = false;
            m_HasModified = true;

            if (AppInfoManager.getInstance().isPrintingMode() && m_OrderChangeLog.isDishUpdated()) {
                PrinterManager printerManager = PrinterManager.getInstance();
                printerManager.printOrder(m_Order, m_OrderChangeLog, HistoryOrderDetailActivity.this, null);
            }
            m_OrigOrder = new JDDD_Order(m_Order);

            performNextAction();
        }));
    }

    /**
     * Confirming starts the first phase of doDeleteOrder.
     */
    private void showConfirmDeleteDialog() {
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(getResources().getString(R.string.tip_delete_order))
                .setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> doDeleteOrder(false))
                .setNegativeButton(getResources().getString(R.string.cancel), null);
        AlertDialog dialog = builder.show();
        UIUtils.decorateAlertDialog(dialog, true);
    }

    /**
     * It runs in two phases. With confirm false it only asks for a password, using the paid-order
     * protection when the order is paid and that check is not skipped. The password callback then
     * calls it again with true, and the second phase deletes the saved baseline order. A
     * successful delete prints a deletion slip in printing mode and leaves the screen with the
     * deleted flag set.
     */
    private void doDeleteOrder(boolean confirm) {
        if (!confirm) {
            if (m_Order.isPaid() && !AppInfoManager.ignorePasswordCheck(CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_PAID_ORDER)) {
                checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_PAID_ORDER, () -> doDeleteOrder(true));
            } else {
                checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_ORDER, () -> doDeleteOrder(true));
            }
            return;
        }

        DialogManager.show(m_DialogLoading);
        OrderManager.deleteOrder(m_OrigOrder, success -> runOnUiThread(() -> {
            DialogManager.dismiss(m_DialogLoading);
            if (!success) {
                UIUtils.showConfirmDialog(HistoryOrderDetailActivity.this, getString(R.string.prompt_file_delete_failure));
                return;
            }
            if (AppInfoManager.getInstance().isPrintingMode()) {
                DeletedOrderLog orderChangeLog = new DeletedOrderLog(m_OrigOrder);
                PrinterManager printerManager = PrinterManager.getInstance();
                printerManager.printOrder(m_OrigOrder, orderChangeLog, HistoryOrderDetailActivity.this, null);
            }

            m_IsDeleted = true;
            quitActivity();
        }));
    }

    /**
     * An empty entry or an entry equal to the current code changes nothing. With external
     * modification the button text is refreshed through performAction so that a save prompt can
     * come first; otherwise the button is updated at once.
     */
    private void showInputTableCodeDialog() {
        if (!m_Order.isEditable()) {
            return;
        }
        InputDialog inputDialog = new InputDialog(HistoryOrderDetailActivity.this, getString(R.string.please_input_tab_no),
                false);
        inputDialog.setOKListener((dialogInterface, i) -> {
            final String txt = inputDialog.getInputContent();
            if (txt.isEmpty() || txt.equals(m_Order.getTableCode())) {
                return;
            }
            m_Order.setTableCode(txt);
            m_IsModified = true;
            if (m_IsExternallyModifiable) {
                performAction(NextAction.DID_CHANGE_TABLE);
            } else {
                m_BtnTableNum.setText(txt);
            }
        });
        inputDialog.setCancelListener((dialogInterface, i) -> {
            // ignore
        });
        inputDialog.show();
    }

    /**
     * Picking the table already shown on the button is ignored. Otherwise the order takes the new
     * code and is marked modified, the same way as with typed input.
     */
    private void showTableSelectDialog() {
        final String[] availableTables = AppInfoManager.getSelectableTables().toArray(new String[]{});
        AlertDialog tableSelectDialog = UIUtils.createAlertDialogBuilder(this)
                .setTitle(getResources().getString(R.string.prompt_select_table))
                .setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i) -> {
                    // empty listener
                })
                .setItems(availableTables, (dialogInterface, i) -> {
                    if (m_BtnTableNum.getText().toString().equals(availableTables[i])) {
                        return;
                    }
                    m_Order.setTableCode(availableTables[i]);
                    m_IsModified = true;
                    if (m_IsExternallyModifiable) {
                        performAction(NextAction.DID_CHANGE_TABLE);
                    } else {
                        m_BtnTableNum.setText(availableTables[i]);
                    }
                })
                .create();
        tableSelectDialog.show();
        UIUtils.decorateAlertDialog(tableSelectDialog);
    }

    /**
     * Binds each dish row to m_DishList by position; its edits change the list directly and then
     * call onModified.
     */
    class DishListAdapter extends BaseAdapter {
        /**
         * Position of the row whose count field most recently lost focus; getView inflates a new
         * view for that position instead of reusing convertView. It starts at -1, so no row is
         * treated this way at first.
         */
        int m_LastFocusedPos = -1;

        @Override
        public int getCount() {
            // A null list is treated as empty.
            if (m_DishList != null) {
                return m_DishList.size();
            } else {
                return 0;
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

        /**
         * Recycled views are reused except for the last-focused row. Listeners are bound again on
         * every call because a recycled view may belong to another position. The row then fills in
         * its number, thumbnail, name, prices, count and tastes.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = null;
            if (convertView != null && position == m_LastFocusedPos) {
                v = LayoutInflater.from(HistoryOrderDetailActivity.this).inflate(R.layout.activity_order_detail_item,
                        parent, false);
            } else {
                v = (null != convertView) ? convertView
                        : LayoutInflater.from(HistoryOrderDetailActivity.this).inflate(R.layout.activity_order_detail_item,
                        parent, false);
            }
            TextView tvDishNo = v.findViewById(R.id.tv_serial_num);
            ImageView imgDish = v.findViewById(R.id.order_item_imageview);
            TextView tvDishName = v.findViewById(R.id.order_name_text);
            TextView tvDishPrice = v.findViewById(R.id.order_price_text);
            TextView tvCount = v.findViewById(R.id.tv_item_count);
            EditText etCount = v.findViewById(R.id.et_item_count);
            TextView tvTaste = v.findViewById(R.id.order_taste_tv);
            TextView tvDishTotal = v.findViewById(R.id.order_total_tv);
            Button btnDelete = v.findViewById(R.id.cell_delete_btn);
            Button btnDetail = v.findViewById(R.id.cell_info_btn);
            Button btnIncrement = v.findViewById(R.id.btn_increment);
            Button btnDecrement = v.findViewById(R.id.btn_decrement);

            final JDDD_Dish dish = m_DishList.get(position);

            if (m_EditMode && m_Order.isEditable()) {
                btnDelete.setVisibility(View.VISIBLE);
                btnIncrement.setVisibility(View.VISIBLE);
                btnDecrement.setVisibility(View.VISIBLE);
                etCount.setVisibility(View.VISIBLE);
                tvCount.setVisibility(View.INVISIBLE);
            } else {
                btnDelete.setVisibility(View.INVISIBLE);
                btnIncrement.setVisibility(View.INVISIBLE);
                btnDecrement.setVisibility(View.INVISIBLE);
                etCount.setVisibility(View.INVISIBLE);
                tvCount.setVisibility(View.VISIBLE);
            }

            btnDelete.setOnClickListener(view -> onClickButtonDelete(position));
            btnIncrement.setOnClickListener(view -> onClickButtonIncrement(position));
            btnDecrement.setOnClickListener(view -> onClickButtonDecrement(position));
            btnDetail.setOnClickListener(view -> new DishCustomAddPopupWindow(HistoryOrderDetailActivity.this, HistoryOrderDetailActivity.this, dish, false, true).show());

            // Losing focus commits the typed count and makes the field unfocusable again, so only
            // a tap can focus it later. While the field has focus, the blocking layout is visible.
            etCount.setOnFocusChangeListener((view, isFocused) -> {
                if (!isFocused) {
                    onFinishEditingCount(etCount, position);
                    m_LastFocusedPos = position;
                    etCount.setFocusable(false);
                    etCount.setFocusableInTouchMode(false);
                    m_BlockActionLayout.setVisibility(View.INVISIBLE);
                } else {
                    m_BlockActionLayout.setVisibility(View.VISIBLE);
                }
            });
            etCount.setOnClickListener(view -> onClickEditText(etCount));
            etCount.setOnEditorActionListener((view, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Moving focus to the blocking layout makes the count field lose focus, and
                    // that commits the count.
                    m_BlockActionLayout.requestFocus();
                }
                return false;
            });
            // Row numbers start at 1 for display.
            tvDishNo.setText(String.valueOf(position + 1));
            String imgPath = m_Dir + dish.getThumbnailName();
            UIUtils.loadThumbnailImage(imgDish, imgPath);
            tvDishName.setText(dish.getFullName());
            String priceStr = StrUtils.getPriceString(dish.getSubtotalPrice(), false);
            tvDishPrice.setText(priceStr);
            UIUtils.shrinkCurrencySymbol(tvDishPrice);
            tvCount.setText(String.valueOf(dish.getCount()));
            // Clearing the field and then appending leaves the cursor after the count.
            etCount.setText("");
            etCount.append(String.valueOf(dish.getCount()));
            if (dish.getTasteList() == null || dish.getTasteList().isEmpty()) {
                tvTaste.setText("");
            } else {
                // The list's text form is shown without its outer brackets; for example "[Spicy,
                // Large]" becomes "Spicy, Large".
                String tasteInfo = dish.getTasteList().toString();
                tvTaste.setText(tasteInfo.substring(1, tasteInfo.length() - 1));
            }
            tvDishTotal.setText(StrUtils.getPriceString(dish.getTotalPrice(), false));
            UIUtils.shrinkCurrencySymbol(tvDishTotal);
            // When dish prices are hidden in settings, both price fields show a dash.
            if (!CommonUtils.isDishPriceDisplayed()) {
                final String noData = "-";
                tvDishPrice.setText(noData);
                tvDishTotal.setText(noData);
            }
            return v;
        }

        private void onClickButtonDelete(int position) {
            onDeleteItem(position);
        }

        /**
         * Removing the last dish would leave an empty order, so the delete-order confirmation is
         * shown instead.
         */
        private void onDeleteItem(int position) {
            if (m_DishList.size() == 1) {
                showConfirmDeleteDialog();
                return;
            }
            m_DishList.remove(position);
            onModified();
        }

        /**
         * Going below 1 removes the row, or asks to delete the whole order if it is the only dish.
         */
        private void onClickButtonDecrement(int position) {
            int count = m_DishList.get(position).getCount() - 1;
            if (count == 0) {
                onDeleteItem(position);
                return;
            }
            m_DishList.get(position).setCount(count);
            onModified();
        }

        /**
         * Counts stop at 9999; a tap at 9999 does nothing.
         */
        private void onClickButtonIncrement(int position) {
            int count = m_DishList.get(position).getCount() + 1;
            if (count > 9999) {
                return;
            }
            m_DishList.get(position).setCount(count);
            onModified();
        }

        /**
         * Empty text keeps the current count, and the value is clamped to 1 through 9999. For
         * example, "0" becomes 1 and "12000" becomes 9999. When the result equals the current
         * count, the list is only redrawn so the field shows the stored value again.
         */
        private void onFinishEditingCount(EditText et, int position) {
            hideKeyboard(et);

            String txt = et.getText().toString();
            JDDD_Dish dish = m_DishList.get(position);
            int count = dish.getCount();
            if (!StrUtils.isEmptyStr(txt)) {
                count = Integer.parseInt(txt);
            }
            if (count < 1) {
                count = 1;
            } else if (count > 9999) {
                count = 9999;
            }
            if (dish.getCount() == count) {
                notifyDataSetChanged();
                return;
            }
            dish.setCount(count);
            onModified();
        }

        /**
         * The field becomes focusable only at this point, then takes focus and opens the keyboard.
         */
        private void onClickEditText(EditText et) {
            et.setFocusable(true);
            et.setFocusableInTouchMode(true);
            et.requestFocus();
            showKeyboard(et);
        }

        /**
         * Every dish change writes the list back, recalculates the total and drops any discount,
         * because the discount was set against the old total. The price views and rows are then
         * redrawn.
         */
        private void onModified() {
            m_Order.setDishList(m_DishList);
            m_Order.updateTotalPrice();
            m_Order.setDiscountPrice((double) -1);
            updateTextViewPrice();
            m_IsModified = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing if the input method service is unavailable.
     */
    private void showKeyboard(EditText et) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.showSoftInput(et, 0);
    }

    /**
     * Hides the keyboard only when the input method is active.
     */
    private void hideKeyboard(EditText et) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    /**
     * Each printer callback closes the loading dialog and enables the print button again. A
     * connection failure also writes the detailed message, when there is one, to the printer error
     * log.
     */
    @Override
    public void onPrinterConnectFailure(String msg, String detailedMsg) {
        DialogManager.dismiss(m_DialogLoading);
        m_BtnPrint.setClickable(true);
        UIUtils.showConfirmDialog(this, msg);
        if (detailedMsg != null) {
            ErrorLogManager.logPrinterError(getResources().getString(R.string.conn_err)
                    + "\n" + detailedMsg);
        }
    }

    @Override
    public void onPrinterPrintSuccess() {
        DialogManager.dismiss(m_DialogLoading);
        m_BtnPrint.setClickable(true);
        UIUtils.showToast(this, R.string.print_succeed);
    }

    /**
     * After an automatic receipt print the ignore flag is set, so an inactive printer does not
     * interrupt the payment success flow with a settings prompt.
     */
    @Override
    public void onPrinterInactive() {
        DialogManager.dismiss(m_DialogLoading);
        m_BtnPrint.setClickable(true);
        if (m_IgnorePrinterInactive) {
            return;
        }
        showGoToPrinterSettingDialog();
    }

    /**
     * Opens printer settings with the order-detail request code.
     */
    private void showGoToPrinterSettingDialog() {
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(getResources().getString(R.string.tip_printer))
                .setPositiveButton(getResources().getString(R.string.tip_printer_to_setting),
                        (dialog, which) -> {
                            Intent intentSetting = new Intent(HistoryOrderDetailActivity.this,
                                    SettingPrinterActivity.class);
                            startActivityForResult(intentSetting, ConstantsValue.CODE_FROM_ORDER_DETAIL
                                    , HistoryOrderDetailActivity.this);
                        })
                .setNegativeButton(getResources().getString(R.string.cancel), null);
        AlertDialog dialog = builder.show();
        UIUtils.decorateAlertDialog(dialog);
    }

    /**
     * Nothing happens without a pending paid order, and in any system mode other than 0 or 2 it
     * returns without saving. A failed save shows a message and discards the paid copy, leaving
     * m_Order unpaid. On success the paid order becomes both the working order and the baseline,
     * and a receipt is printed in printing mode. The views that depend on paid or editable state
     * are then refreshed.
     */
    private void doCommitPaidOrder() {
        if (m_PaidOrder == null) {
            return;
        }
        int mode = AppInfoManager.getInstance().getCurrentSystemMode();
        if (mode != 2 && mode != 0) {
            return;
        }
        DialogManager.show(m_DialogLoading);
        // save the paid order
        OrderManager.savePaidOrder(m_PaidOrder, m_OrigOrder, success -> runOnUiThread(() -> {
            DialogManager.dismiss(m_DialogLoading);
            if (!success) {
                UIUtils.showConfirmDialog(HistoryOrderDetailActivity.this, getString(R.string.prompt_submit_failure));
                m_PaidOrder = null;
                return;
            }
            if (AppInfoManager.getInstance().isPrintingMode()) {
                m_IgnorePrinterInactive = true;
                doPrintPaidOrder();
            }
            m_Order = m_PaidOrder;
            m_OrigOrder = new JDDD_Order(m_Order);
            m_IsModified = false;
            m_HasModified = true;
            m_PaidOrder = null;
            updatePaymentView();
            updateMergeOrderButton();
            updateTableCodeView();
            updateDiscountView();
            m_Adapter.notifyDataSetChanged();
            UIUtils.showToast(HistoryOrderDetailActivity.this, R.string.commit_success);
        }));
    }

    /**
     * If m_IsModified is set but the diff finds no real change, the action runs without a prompt.
     * This happens, for example, after a count is raised and then lowered again. When a real
     * change is found, the dialog runs first and m_NextAction stays pending until after it.
     */
    private void performNextAction() {
        if (m_IsModified && verifyOrderModified()) {
            showConfirmModifyDialog();
            return;
        }
        switch (m_NextAction) {
            case QUIT:
                quitActivity();
                break;
            case PRINT:
                showPrinterSelectDialog();
                break;
            case TO_MERGE_VIEW:
                toMergeView();
                break;
            case TO_LOG_VIEW:
                toOrderChangeLogView();
                break;
            case PAY:
                showPaymentDialog();
                break;
            case CHANGE_TABLE:
                changeTable();
                break;
            case DID_CHANGE_TABLE:
                updateTableCodeView();
                break;
            default:
                break;
        }
    }

    /**
     * Non-editable orders always count as unchanged. Otherwise the change log is built here as a
     * side effect, and doUpdateOrder relies on it.
     */
    private boolean verifyOrderModified() {
        if (!m_Order.isEditable()) {
            return false;
        }

        m_OrderChangeLog = new UpdatedOrderLog(m_Order, m_OrigOrder);
        return m_OrderChangeLog.isModified();
    }

    /**
     * A new receiver is created on each registration, and onPause removes it through m_Receiver.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("event.network.newOrder");
        LocalBroadcastManager.getInstance(EasyOrder.getInstance())
                .registerReceiver(m_Receiver = new MyBroadcastReceiver(), filter);
    }

    /**
     * Passes the protection type and the action to run on to the application object.
     */
    private void checkPassword(CommonUtils.PW_PROTECTION protection, Runnable runnable) {
        EasyOrder.getInstance().checkPassword(protection, runnable);
    }

    /**
     * Releases the dish thumbnail cache entries tied to this activity.
     */
    @Override
    protected void onDestroy() {
        LruCacheManager.getInstance().releaseCache(LruCacheManager.CACHE_DISH_THUMBNAIL, this);
        super.onDestroy();
    }

    /**
     * Reacts only to the new-order event for this order's database id; an id of 0 or another
     * order's id is ignored. After the user confirms the notice, it opens the history list with
     * CLEAR_TOP and unmodified flags, releases the printer listener and finishes, so unsaved edits
     * here are dropped.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("event.network.newOrder")) {
                int newOrderDBID = intent.getIntExtra("extra.newOrderDBId", 0);
                if (newOrderDBID == 0) {
                    // error
                    return;
                }
                if (newOrderDBID != m_Order.getDatabaseID()) {
                    return;
                }
                // this order was changed elsewhere: alert and return to the order list
                UIUtils.showConfirmDialog(HistoryOrderDetailActivity.this,
                        HistoryOrderDetailActivity.this.getString(R.string.prompt_order_modified), (dialog, which) -> {
                            Intent intentOrder = new Intent(HistoryOrderDetailActivity.this,
                                    HistoryOrderActivity.class);
                            intentOrder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentOrder.putExtra("isModified", false);
                            intentOrder.putExtra("isDeleted", false);
                            intentOrder.putExtra("orderModified", m_Order);
                            intentOrder.putExtra("orderDeleted", m_Order);
                            startActivityForResult(intentOrder, -1,
                                    HistoryOrderDetailActivity.this);
                            PrinterManager.getInstance().freeListener(HistoryOrderDetailActivity.this);
                            HistoryOrderDetailActivity.this.finish();
                        });
            }
        }
    }
}
