/*
 * Shows the dishes held by ShoppingCartManager as an editable list and turns them into a submitted
 * order. Rows change dish counts and editable prices on the dish objects in m_Order, recompute the
 * totals and write the list back to ShoppingCartManager. Commit runs doCommit, which checks the
 * cart and table code, fills in the order fields, may merge into the table's existing order
 * through prepareAddOnOrder, then calls submitOrder. submitOrder sends the order remotely, saves
 * it, or prints and then saves, depending on settings and system mode. saveOrder runs on a worker
 * thread and returns to the UI thread, and every failure path calls onFinishSubmit to drop payment
 * info and re-enable the commit button.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.bean.JDDD_Dish;
import com.selnetra.bean.JDDD_Order;
import com.selnetra.bean.log.AddOnOrderLog;
import com.selnetra.bean.log.OrderChangeLog;
import com.selnetra.http.request.SubmitOrderRequest;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.OrderInfoManager;
import com.selnetra.manager.PrinterManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SurchargeManager;
import com.selnetra.ui.dialog.DiscountDialog;
import com.selnetra.ui.dialog.DishCustomAddPopupWindow;
import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.ui.dialog.PaymentDialog;
import com.selnetra.ui.dialog.RemarksEditDialog;
import com.selnetra.ui.filter.MoneyInputFilter;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener, as the receiver of edited dishes from the customization popup,
 * and as the listener for printer and remote-submit results.
 */
public class ShoppingCartActivity extends JDDDActivity implements View.OnClickListener, DishCustomAddPopupWindow.OnAddDishListener, PrinterManager.PrinterListener, SubmitOrderRequest.SubmitOrderListener {
    private Button m_BtnTableNum;
    private TextView m_TextViewTitle;
    private TextView m_TextViewPrice;
    private TextView m_TextViewPriceOrg;
    private ImageView m_ImageViewNoOrder;
    private Button m_BtnCommit;
    private Button m_BtnEdit;
    /**
     * Position of the row whose update button opened the customization popup; onAddDish replaces
     * the cart entry at this index.
     */
    private int m_IndexOfArray;

    private Dialog m_DialogLoading;
    /**
     * Shown while a price or count EditText in the list has focus. IME "done" requests focus on
     * it, which takes focus off the editor and so commits the edit.
     */
    private LinearLayout m_BlockActionLayout;
    /**
     * Directory prefix joined to each dish's thumbnail file name in getView.
     */
    private String m_Dir;

    private boolean m_IsEditMode = false;
    private JDDD_Order m_Order;
    /**
     * Copy of the table's existing order with the new dishes merged in; when non-null, saveOrder
     * updates that order instead of inserting m_Order.
     */
    private JDDD_Order m_MergedOrder;
    /**
     * Existing order for the submitted table code, fetched only when add-on ordering is on and
     * submission is local.
     */
    private JDDD_Order m_OrigOrder;
    /**
     * Records the old, new and merged orders of an add-on; it gets a print sequence number in
     * doPrintOrder and is passed to updateOrder.
     */
    private OrderChangeLog m_OrderChangeLog;
    private ShoppingCartAdapter m_ShoppingCartAdapter;
    /**
     * Set when the payment dialog is confirmed and cleared by onFinishSubmit. While it is
     * non-null, the order is marked paid and no add-on merge is prepared.
     */
    private JDDD_Order m_PaymentInfo;
    /**
     * Remark typed by the user; the default remark is put in front of it only when the order is
     * committed.
     */
    private String m_StrRemark = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because initView reads m_Order for the price display
        // and the list adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoppingcart);
        initData();
        initView();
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
     * Builds the working order from the cart's dish list and the configured surcharges, then
     * computes its total.
     */
    private void initData() {
        EasyOrder app = EasyOrder.getInstance();
        m_Dir = app.getItemRscDir();

        m_Order = new JDDD_Order();
        List<JDDD_Dish> dishes = ShoppingCartManager
                .getInstance().getCart();

        m_Order.setDishList(dishes);
        m_Order.updateTotalPrice();

        m_Order.setSurchargeList(SurchargeManager.getInstance().getSurchargeList());

        // No add-on merge exists until doCommit prepares one.
        m_OrigOrder = null;
        m_MergedOrder = null;
        m_OrderChangeLog = null;
    }

    /**
     * The cart-level pay button appears only when payment is on, pay-on-submit is off and cart
     * payment is on. With pay-on-submit on, the commit button opens the payment dialog instead
     * (see onClick).
     */
    private void initPaymentView() {
        View layoutBtnPay = findViewById(R.id.btn_pay);
        if (CommonUtils.isPaymentEnabled() && !CommonUtils.isPayWhenSubmitEnabled() && CommonUtils.isShoppingCartPayEnabled()) {
            layoutBtnPay.setVisibility(View.VISIBLE);
            layoutBtnPay.setOnClickListener(v -> showPaymentDialog());
        } else {
            layoutBtnPay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Applies the same checks as doCommit (non-empty cart, confirmed prices, table code) before
     * any amount is taken.
     */
    private void showPaymentDialog() {
        if (m_Order.getDishList().isEmpty()) {
            UIUtils.showToast(this, (R.string.no_dishes));
            return;
        }

        for (JDDD_Dish orderedDish : m_Order.getDishList()) {
            // A dish with an editable price counts as unconfirmed until a price has been entered
            // for its selected dish ID in the price editor.
            if (orderedDish.getSelectedDish().isEditablePrice()
                    && !ShoppingCartManager.getInstance().isPriceAssigned(orderedDish.getSelectedDish().getID())) {
                UIUtils.showToast(this, (R.string.prompt_unconfirmed_prices));
                return;
            }
        }

        String tableCode = m_BtnTableNum.getText().toString().trim();
        if (tableCode.equals("")) {
            if (CommonUtils.isFixedTableNum()) {
                // With fixed tables, the user picks one and this method runs again through the
                // callback, so the flow goes on to payment.
                showTableSelectDialog(this::showPaymentDialog);
            } else {
                UIUtils.showToast(this, getString(R.string.please_input_tab_no));
            }
            return;
        }

        float totalPrice = m_Order.getTxnPrice();
        PaymentDialog paymentDialog = new PaymentDialog(this, totalPrice);
        paymentDialog.setCancelListener(v -> paymentDialog.dismiss());
        // Confirming stores the payment details and commits with the security check skipped;
        // because m_PaymentInfo is now set, doCommit marks the order paid and skips the add-on
        // merge.
        paymentDialog.setOKListener(v -> {
            m_PaymentInfo = paymentDialog.getPaymentInfo();
            doCommit(true);
            paymentDialog.dismiss();
        });
        paymentDialog.show();
    }

    /**
     * Edits only change m_StrRemark; nothing is applied to the order until doCommit.
     */
    private void initRemarksView() {
        Button btnRemarks = findViewById(R.id.btn_remarks);
        btnRemarks.setOnClickListener(v -> {
            if (m_Order.getDishList().isEmpty()) {
                UIUtils.showToast(this, R.string.no_dishes);
                return;
            }

            RemarksEditDialog dialog = new RemarksEditDialog(this);
            dialog.setInputContent(m_StrRemark);
            dialog.setCancelListener(v1 -> dialog.dismiss());
            dialog.setOKListener(v1 -> {
                m_StrRemark = dialog.getInputContent();
                dialog.dismiss();
            });
            dialog.show();
        });
    }

    /**
     * Returns the remark unchanged when no default remark is set or the remark already begins with
     * it. Otherwise the default goes first, for example "No ice" and "Extra cup" give "No
     * ice\nExtra cup". An empty remark gives the default alone.
     */
    private String addDefaultRemark(String remarks) {
        String defaultRemarks = CommonUtils.getDefaultRemarks();
        if (defaultRemarks.isEmpty()) return remarks;
        if (remarks.startsWith(defaultRemarks)) return remarks;

        remarks = remarks.isEmpty() ? defaultRemarks : defaultRemarks + "\n" + remarks;
        return remarks;
    }

    private void initDiscountView() {
        View btnDiscount = findViewById(R.id.btn_discount);
        // Discounts are offered only for local submission.
        if (CommonUtils.isDiscountFunctionEnabled() && !CommonUtils.isRemoteSubmitEnabled()) {
            btnDiscount.setVisibility(View.VISIBLE);
        } else {
            btnDiscount.setVisibility(View.INVISIBLE);
        }

        btnDiscount.setOnClickListener(v -> {
            if (m_Order.getDishList().isEmpty()) {
                UIUtils.showToast(this, R.string.no_dishes);
                return;
            }

            // The discount dialog is handed as the callback to the discount password check.
            showCheckSecurityCodeDialog(CommonUtils.PW_PROTECTION.PW_PROTECTION_DISCOUNT, this::showDiscountDialog);
        });
    }

    /**
     * The dialog gets the order total and the dish-only amount, which is the transaction price
     * minus the surcharge total.
     */
    private void showDiscountDialog() {
        float totalPrice = m_Order.getTotalPrice();
        float dishPriceTotal = m_Order.getTxnPrice() - m_Order.getSurchargeTotal();
        DiscountDialog dlg = new DiscountDialog(this, totalPrice, dishPriceTotal);
        dlg.setCancelListener(v -> dlg.dismiss());
        dlg.setOKListener(v -> {
            float discountPrice = dlg.getDiscountPrice();
            // Choosing the same price as the total counts as no discount. -1 clears the discount,
            // and updateTextViewPrice restores the plain black price.
            if (discountPrice != totalPrice) {
                m_Order.setDiscountPrice(discountPrice);
                // The discounted price is shown in red. The struck-through view still holds the
                // pre-discount price set by updateTextViewPrice, so making it visible shows the
                // old price beside the new one.
                m_TextViewPrice.setText(StrUtils.getPriceString(m_Order.getTxnPrice(), false));
                m_TextViewPrice.setTextColor(Color.RED);
                UIUtils.shrinkCurrencySymbol(m_TextViewPrice);

                m_TextViewPriceOrg.setVisibility(View.VISIBLE);
                updateTextViewSurcharge();
            } else {
                m_Order.setDiscountPrice(-1);
                updateTextViewPrice();
            }
            m_TextViewPrice.invalidate();
            dlg.dismiss();
        });
        dlg.show();
    }

    private void initView() {
        initPaymentView();
        initRemarksView();
        initDiscountView();

        m_DialogLoading = UIUtils.createLoadingDialog(this);

        m_BtnTableNum = findViewById(R.id.btn_table_num);
        m_TextViewTitle = findViewById(R.id.tv_shopping_cart_title);
        m_BtnCommit = findViewById(R.id.btn_commit);
        m_BtnCommit.setOnClickListener(this);
        m_BtnEdit = findViewById(R.id.btn_edit);
        m_TextViewPrice = findViewById(R.id.tv_total_price);
        m_TextViewPriceOrg = findViewById(R.id.tv_total_price_org);
        // Strike-through marks the original price when a discount is shown.
        m_TextViewPriceOrg.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        m_ImageViewNoOrder = findViewById(R.id.iv_no_order);
        m_BlockActionLayout = findViewById(R.id.layout_block_action);

        View btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        m_BtnTableNum.setOnClickListener(this);
        m_BtnEdit.setOnClickListener(this);

        if (CommonUtils.isHideTotalEnabled()) {
            findViewById(R.id.layout_total_price).setVisibility(View.INVISIBLE);
        }

        // For free-text table codes the last saved code is simply restored; the fixed-table branch
        // below may replace it.
        if (CommonUtils.isSaveLastTableNum()) {
            m_BtnTableNum.setText(CommonUtils.getLastTableNum());
        }

        // With fixed tables, the saved table is kept only if it is still in the loaded table list;
        // otherwise the button is cleared.
        if (CommonUtils.isFixedTableNum()) {
            //加载桌台信息
            List<String> tables = FileUtils.loadDefaultTables();
            if (CommonUtils.isSaveLastTableNum()) {
                String lastTable = CommonUtils.getLastTableNum();
                if (lastTable.length() > 0) {
                    boolean found = false;
                    for (String table : tables) {
                        if (table.equals(lastTable)) {
                            m_BtnTableNum.setText(table);
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        m_BtnTableNum.setText("");
                    }
                } else {
                    m_BtnTableNum.setText("");
                }
            } else {
                m_BtnTableNum.setText("");
            }

            // With exactly one table it is always preselected and the button is locked, which
            // overrides any saved value.
            if (tables.size() == 1) {
                m_BtnTableNum.setText(tables.get(0));
                m_BtnTableNum.setClickable(false);
            }
        }

        // The empty-cart image is set here only once; onDeleteItem shows it again when the last
        // row is removed.
        if (m_Order.getDishList().isEmpty()) {
            m_ImageViewNoOrder.setVisibility(View.VISIBLE);
        }
        updateTextViewPrice();

        ListView listView = findViewById(R.id.lv_shopping_cart);
        m_ShoppingCartAdapter = new ShoppingCartAdapter();
        listView.setAdapter(m_ShoppingCartAdapter);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Lets the EditTexts inside rows take focus.
        listView.setItemsCanFocus(true);
        OverScrollDecoratorHelper.setUpOverScroll(listView);

        changeSkin();
        m_TextViewTitle.setOnClickListener(v -> listView.smoothScrollToPosition(0));

    }

    /**
     * Waits for the first layout pass before loading skin images. The listener removes itself on
     * its first call so it runs once, using the older removal method below API 16.
     */
    private void changeSkin() {
        m_TextViewTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    m_TextViewTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_TextViewTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                UIUtils.loadSkinImage(m_TextViewTitle, "local_title.png");
                UIUtils.loadSkinImage(m_BtnCommit, "local_btn_tijiao_ch.png");
                UIUtils.loadSkinImage(m_BtnEdit, "local_btn_edit.png");
            }
        });
    }

    /**
     * Free-text table code entry; the code is saved for next time when that setting is on, and
     * cancel changes nothing.
     */
    private void showInputTableCodeDialog() {
        InputDialog inputDialog = new InputDialog(this, getString(R.string.please_input_tab_no), false);
        inputDialog.setOKListener((dialog, which) -> {
            String strTableNum = inputDialog.getInputContent();
            m_BtnTableNum.setText(strTableNum);
            if (CommonUtils.isSaveLastTableNum()) {
                CommonUtils.saveLastTableNum(strTableNum);
            }
        });
        inputDialog.setCancelListener((dialog, which) -> {
        });
        inputDialog.show();
    }

    /**
     * Lists the fixed tables. Picking one sets the button, saves it if enabled and then runs the
     * callback; onClick passes null, so there it only sets the table.
     */
    private void showTableSelectDialog(Runnable onSelectCallback) {
        List<String> tables = FileUtils.loadDefaultTables();
        final String[] items = tables.toArray(new String[0]);
        DialogInterface.OnClickListener onCancel = (dialog, which) -> {
        };
        DialogInterface.OnClickListener onSelected = (dialog, which) -> {
            m_BtnTableNum.setText(items[which]);
            if (CommonUtils.isSaveLastTableNum()) {
                CommonUtils.saveLastTableNum(items[which]);
            }

            if (onSelectCallback != null) {
                onSelectCallback.run();
            }
        };
        AlertDialog builder = UIUtils
                .createAlertDialogBuilder(this)
                .setTitle(
                        getResources().getString(
                                R.string.prompt_select_table))
                .setNegativeButton(
                        getResources().getString((R.string.cancel)),
                        onCancel)
                .setItems(items, onSelected).create();
        builder.show();
        // Decorated after show(), once the dialog's views have been created.
        UIUtils.decorateAlertDialog(builder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 22 for request code 2 starts printing the current order.
        if (2 == requestCode && 22 == resultCode) {
            doPrintOrder();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Returns early whenever UIUtils.allowClick() refuses the click.
        if (!UIUtils.allowClick()) {
            return;
        }

        if (v.getId() == R.id.btn_table_num) {
            if (CommonUtils.isFixedTableNum()) {
                showTableSelectDialog(null);
            } else {
                showInputTableCodeDialog();
            }
        } else if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_edit) {
            // Edit mode can be toggled only while the cart has dishes.
            if (!m_Order.getDishList().isEmpty()) {
                toggleDisplayMode();
            }
        } else if (v.getId() == R.id.btn_commit) {
            // Pay-on-submit with local submission goes through the payment dialog, whose OK
            // commits. Otherwise the commit button is disabled until onFinishSubmit or leaving the
            // screen.
            if ((CommonUtils.isPaymentEnabled() && CommonUtils.isPayWhenSubmitEnabled()) && !CommonUtils.isRemoteSubmitEnabled()) {
                showPaymentDialog();
            } else {
                m_BtnCommit.setClickable(false);
                doCommit();
            }
        }
    }

    private void doCommit() {
        doCommit(false);
    }

    /**
     * Every early exit calls onFinishSubmit so the commit button works again and stale payment
     * info is dropped.
     */
    private void doCommit(boolean skipSecurityCheck) {
        if (m_Order.getDishList().isEmpty()) {
            UIUtils.showToast(this, (R.string.no_dishes));
            onFinishSubmit();
            return;
        }

        //提交前判断所点菜品的价格状态
        for (JDDD_Dish orderedDish : m_Order.getDishList()) {
            if (orderedDish.getSelectedDish().isEditablePrice() && !ShoppingCartManager.getInstance().isPriceAssigned(orderedDish.getSelectedDish().getID())) {
                UIUtils.showToast(this, (R.string.prompt_unconfirmed_prices));
                onFinishSubmit();
                return;
            }
        }

        String tableCode = m_BtnTableNum.getText().toString();
        if (tableCode.trim().equals("")) {
            if (CommonUtils.isFixedTableNum()) {
                // After a table is picked, the commit is retried with the same security-check
                // flag; onFinishSubmit below still runs first, so the button stays usable while
                // the picker is open.
                showTableSelectDialog(() -> doCommit(skipSecurityCheck));
            } else {
                UIUtils.showToast(this, getString(R.string.please_input_tab_no));
            }
            onFinishSubmit();
            return;
        }

        //修改折扣价
        for (JDDD_Dish orderedDish : m_Order.getDishList()) {
            // Each dish with a discount price (anything other than -1) has that price written into
            // its price before submission.
            if (orderedDish.getDiscountPrice() != -1) orderedDish.setPrice(orderedDish.getDiscountPrice());
        }

        Date submitTime = Calendar.getInstance().getTime();
        String orderTime = DateUtils.getTime(submitTime);
        if (m_Order == null) {
            m_Order = new JDDD_Order();
        }

        // The order ID is derived from the submission time.
        OrderInfoManager.createOrderId(m_Order, submitTime);

        List<JDDD_Dish> dishList = OrderInfoManager.normalizeSubmittedDishList(m_Order.getDishList());
        m_Order.setDishList(dishList);
        m_Order.setOrderTime(orderTime);
        m_Order.setTableCode(tableCode);
        m_Order.setRemark(addDefaultRemark(m_StrRemark));
        // Payment details come from the payment dialog, and the pay time equals the order time.
        if (m_PaymentInfo != null) {
            m_Order.setPaid(true);
            m_Order.setPayTime(orderTime);
            m_Order.setPayType(m_PaymentInfo.getPayType());
            m_Order.setPayTypeName(m_PaymentInfo.getPayTypeName());
            m_Order.setPayAmount(m_PaymentInfo.getPayAmount());
        }

        // Clears any merge left from an earlier attempt so the checks below start fresh.
        m_OrigOrder = null;
        m_MergedOrder = null;
        m_OrderChangeLog = null;
        // Only unpaid orders are merged into an existing table order.
        if (m_PaymentInfo == null) {//未付款
            if (!prepareAddOnOrder()) {
                UIUtils.showToast(this, R.string.err_merge_failure);
                onFinishSubmit();
                return;
            }
        }

        // The payment path has already gone through the payment dialog, so it skips the password
        // check.
        if (skipSecurityCheck) {
            submitOrder();
        } else {
            showCheckSecurityCodeDialog(CommonUtils.PW_PROTECTION.PW_PROTECTION_PLACE_ORDER, this::submitOrder);
        }
    }


    /**
     * Returns false only when a merge fails, and then clears the merge state. With no existing
     * order for the table, or with add-on ordering off or remote submission on, it returns true
     * with m_MergedOrder left null, so saveOrder inserts a new order.
     */
    private boolean prepareAddOnOrder() {
        if (CommonUtils.isAddOnOrderEnabled() && !CommonUtils.isRemoteSubmitEnabled()) {
            //检查是否存在原始订单，如果存在做好准备
            m_OrigOrder = OrderInfoManager.getOrder(m_Order.getTableCode());
            if (m_OrigOrder != null) {
                m_MergedOrder = new JDDD_Order(m_OrigOrder);
                if (!m_MergedOrder.merge(m_Order)) {
                    m_OrigOrder = null;
                    m_MergedOrder = null;
                    return false;
                }
                // The change log keeps the merged, original and newly added orders for printing
                // and for updateOrder.
                m_OrderChangeLog = new AddOnOrderLog(m_MergedOrder, m_OrigOrder, m_Order);
            }
        }
        return true;
    }

    private void submitOrder() {
        // Remote submission reports back through onSubmitOrderSuccess or onSubmitOrderFailure.
        if (CommonUtils.isRemoteSubmitEnabled()) {
            showLoadingDialog();
            new SubmitOrderRequest(this, this).submitOrder(m_Order);
        } else {
            // System mode 0 saves directly; mode 2 prints first, and the printer callbacks then
            // save.
            switch (AppInfoManager.getInstance().getCurrentSystemMode()) {
                case 0:
                    saveOrder();
                    break;
                case 2:
                    doPrintOrder();
                    break;
            }
        }
    }


    private void doPrintOrder() {
        showLoadingDialog();
        if (m_OrderChangeLog != null) {
            // Sequence number is the count of change logs already stored for this order number
            // plus one, for example 2 existing logs give 3.
            m_OrderChangeLog.setSeq(OrderInfoManager.countDishUpdatedLog(m_OrderChangeLog.getOrderNum()) + 1);
        }

        // This activity is passed as the printer listener, so the outcome arrives in
        // onPrinterConnectFailure, onPrinterPrintSuccess or onPrinterInactive.
        PrinterManager.getInstance().printOrder(m_Order, m_OrderChangeLog, this, this);
    }

    private void saveOrder() {
        showLoadingDialog();
        // The save runs on a worker thread, and the result is posted back with runOnUiThread
        // before any UI is touched.
        new Thread(() -> {
            boolean success;
            // With no merge, the order is inserted as a new order and its serial number is
            // recorded.
            if (m_MergedOrder == null) {
                success = OrderInfoManager.saveOrder(m_Order);
                if (success) {
                    CommonUtils.setOrderSerialNum(m_Order.getSerialNum());
                }
                //设置为点餐订单，可以追加餐品
                if (success && !m_Order.isPaid() && !m_Order.isSync() && CommonUtils.isAddOnOrderEnabled() && CommonUtils.isOrderDefaultAddOnEnabled()) {
                    OrderInfoManager.setOrderAppendable(m_Order.getDatabaseID(), m_Order.getTableCode(), true);
                }
            } else {
                // A merged order updates the existing order and stores the change log.
                success = OrderInfoManager.updateOrder(m_MergedOrder, m_OrderChangeLog);
            }

            // Copied into an effectively final variable so the UI-thread lambda can capture it.
            boolean finalSuccess = success;
            runOnUiThread(() -> {
                if (finalSuccess) {
                    onSaveOrderSuccess();
                } else {
                    onSaveOrderFailure();
                }
            });
        }).start();
    }

    /**
     * Clears the cart and releases the printer listener. After the user confirms, it goes back
     * with CLEAR_TOP to the dish list at position 0 or to the main screen and finishes this
     * activity, so the commit button is not re-enabled here.
     */
    private void onSaveOrderSuccess() {
        dismissLoadingDialog();
        ShoppingCartManager.getInstance().reset();
        freePrinterManager();

        DialogInterface.OnClickListener listener = (dialog, which) -> {
            Intent intent;
            if (CommonUtils.isSubmitOrderForceSelectMenuEnabled()) {
                AppInfoManager.getInstance().setForceSelectMenu(true);
            }

            if (CommonUtils.isSkipMainPage()) {
                intent = new Intent(ShoppingCartActivity.this, DishListActivity.class);
                intent.putExtra("position", 0);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivityForResult(intent, -1);
            this.finish();
            this.overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
        };
        UIUtils.showConfirmDialog(this,
                getString(R.string.commit_success), listener);

    }

    /**
     * Hides the loading dialog, reports the failure and re-enables the commit button.
     */
    private void onSaveOrderFailure() {
        dismissLoadingDialog();
        UIUtils.showConfirmDialog(this, getString(R.string.prompt_submit_failure));
        onFinishSubmit();
    }

    /**
     * With no surcharges the row is hidden. With one, its name becomes the title and the tooltip
     * icon is hidden. With several, tapping the row shows a tooltip of their price tags.
     */
    private void updateTextViewSurcharge() {
        int surchargeNum = m_Order.getSurchargeList().size();
        LinearLayout layout = findViewById(R.id.layout_surcharge);
        if (surchargeNum == 0) {
            layout.setVisibility(View.GONE);
        } else {
            String strSurchargeTotal = StrUtils.getPriceString(m_Order.getSurchargeTotal(), false);
            TextView tvSurcharge = findViewById(R.id.tv_surcharge);
            tvSurcharge.setText(strSurchargeTotal);
            UIUtils.shrinkCurrencySymbol(tvSurcharge);
            if (surchargeNum == 1) {
                ((TextView)findViewById(R.id.tv_surcharge_title)).setText(m_Order.getSurchargeList().get(0).getName() + ":");
                findViewById(R.id.iv_tooltip).setVisibility(View.GONE);
            } else {
                List list = m_Order.getSurchargePriceTagList();
                layout.setOnClickListener(v -> {
                    UIUtils.showTooltip(this, tvSurcharge, list, false);
                });
            }
        }
    }

    /**
     * Returns the display to the undiscounted state: both price views get the same text, the
     * struck-through one is hidden and the colour goes back to black.
     */
    private void updateTextViewPrice() {
        String strPrice = StrUtils.getPriceString(m_Order.getTxnPrice(), false);
        m_TextViewPrice.setText(strPrice);
        m_TextViewPriceOrg.setText(strPrice);
        m_TextViewPriceOrg.setVisibility(View.GONE);
        m_TextViewPrice.setTextColor(getResources().getColor(R.color.black_text));
        UIUtils.shrinkCurrencySymbol(m_TextViewPrice);
        updateTextViewSurcharge();
    }

    /**
     * Edit mode is read by getView to show editors and delete buttons, so the list is redrawn
     * after toggling it.
     */
    private void toggleDisplayMode() {
        m_IsEditMode = !m_IsEditMode;
        m_ShoppingCartAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused while no SD card is present.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        freePrinterManager();
        // Result code 2 tells the caller that the user returned from the cart.
        setResult(2);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * Replaces the entry chosen through the update button, reloads the list from the manager and
     * refreshes the totals and rows.
     */
    @Override
    public void onAddDish(JDDD_Dish dish) {
        ShoppingCartManager.getInstance().updateOrderedDish(dish, m_IndexOfArray);
        List<JDDD_Dish> dishes = ShoppingCartManager.getInstance().getCart();
        m_Order.setDishList(dishes);
        m_Order.updateTotalPrice();
        m_ShoppingCartAdapter.update();
        updateTextViewPrice();
    }

    private void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.showSoftInput(editText, 0);
        }
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method manager exists and is active.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }


    @Override
    public void onPrinterConnectFailure(String ip) {
        dismissLoadingDialog();
        onFinishSubmit();
        UIUtils.showConfirmDialog(
                this,
                getResources().getString(R.string.conn_err)
                        + "（IP：" + ip + "）");
    }

    @Override
    public void onPrinterPrintSuccess() {
        saveOrder();
    }

    @Override
    public void onPrinterInactive() {
        saveOrder();
    }

    private void freePrinterManager() {
        PrinterManager.getInstance().freeListener(this);
    }

    @Override
    public void onSubmitOrderSuccess(String orderTime) {
        dismissLoadingDialog();
        m_BtnCommit.setClickable(true);
        m_Order.setOrderTime(orderTime);
        m_Order.setSync(true);
        saveOrder();
    }

    @Override
    public void onSubmitOrderFailure(String msg, String url) {
        dismissLoadingDialog();
        onFinishSubmit();

        // Debug mode also shows the request URL in the failure dialog.
        if (CommonUtils.isDebugModeEnabled()) {
            UIUtils.showConfirmDialog(
                    this,
                    msg, url);
        } else {
            UIUtils.showConfirmDialog(
                    this,
                    msg);
        }
    }

    public void showLoadingDialog() {
        DialogManager.show(m_DialogLoading);
    }

    public void dismissLoadingDialog() {
        DialogManager.dismiss(m_DialogLoading);
    }

    private void showCheckSecurityCodeDialog(CommonUtils.PW_PROTECTION pwType, Runnable callback) {
        // Hands the callback to the application's password check for the given protection type.
        EasyOrder.getInstance().checkPassword(pwType, callback);
    }

    /**
     * Shared reset for failed or abandoned submits: drops payment info and re-enables commit.
     */
    private void onFinishSubmit() {
        m_PaymentInfo = null;
        m_BtnCommit.setClickable(true );
    }

    /**
     * Returns true, and broadcasts the max-quantity event, when adding addCnt would take the dish
     * above its submit limit. A limit of 0 or less means no limit. Example: limit 5, 4 ordered:
     * adding 1 gives 5, which is allowed; adding 2 gives 6, which is refused.
     */
    private boolean isExceeded(int dishId, int addCnt) {
        int cntOrdered = m_Order.getDishCount(dishId);
        cntOrdered += addCnt;
        JDDD_Dish dish = DishInfoManager.getInstance().getDish(dishId);
        if (dish.getMaxSubmitQuantity() <= 0 || cntOrdered <= dish.getMaxSubmitQuantity()) {
            return false;
        }

        Intent intent = new Intent("event.exceed.maxQuantity");
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).sendBroadcast(intent);
        return true;
    }

    //菜品列表ListView自定义Adapter
    public class ShoppingCartAdapter extends BaseAdapter {
        /**
         * Position of the row whose editor last lost focus; getView inflates a fresh view for that
         * position instead of reusing convertView.
         */
        int m_LastFocusedPos = -1;

        @Override
        public int getCount() {
            // Rows map one-to-one onto m_Order's dish list.
            return m_Order.getDishList().size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read m_Order directly, so getItem and getItemId are not used for data.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void update() {
            notifyDataSetChanged();
        }

        /**
         * Each call rebinds every view and listener for the row. Listeners capture position and
         * orderedDish, so a recycled view always points at its current row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 复用convertView
            View view;
            if (convertView == null || position == m_LastFocusedPos) {
                view = LayoutInflater.from(ShoppingCartActivity.this).inflate(
                        R.layout.activity_shoppingcart_item, parent, false);
            } else {
                view = convertView;
            }

            TextView tvSerialNum = view.findViewById(R.id.tv_serial_num);
            ImageView ivItem = view.findViewById(R.id.iv_item);
            TextView tvItemName = view.findViewById(R.id.tv_item_name);

            TextView tvItemPrice = view.findViewById(R.id.tv_item_price);
            EditText etItemPrice = view.findViewById(R.id.et_item_price);
            TextView tvItemCount = view.findViewById(R.id.tv_item_count);
            EditText etItemCount = view.findViewById(R.id.et_item_count);
            TextView tvTaste = view.findViewById(R.id.tv_taste);
            TextView tvSubtotal = view.findViewById(R.id.tv_subtotal);

            List<JDDD_Dish> orderedDishList = m_Order.getDishList();
            // An empty list returns the view without filling it.
            if (orderedDishList == null || orderedDishList.size() == 0) {
                return view;
            }

            final JDDD_Dish orderedDish = m_Order.getDishList().get(position);
            JDDD_Dish selectedDish;
            // A dish with a selected sub-dish shows that sub-dish's name and price state.
            if (orderedDish.hasSubDishes() && orderedDish.isSubDishSelected()) {
                selectedDish = orderedDish.getSubDish(orderedDish.getSelectedSubDishIdx());
            } else {
                selectedDish = orderedDish;
            }

            tvSerialNum.setText(String.valueOf(position + 1));
            String url = m_Dir + orderedDish.getThumbnailName();
            FileUtils.loadThumbnailImage(ivItem, url);
            tvItemName.setText(selectedDish.getDisplayName());
            if (CommonUtils.isDishPriceDisplayed()) {
                float factPrice = orderedDish.getSubtotalPrice();
                // Red marks a discounted price, except on editable-price dishes.
                if (selectedDish.getDiscountPrice() != -1 && !selectedDish.isEditablePrice()) {
                    tvItemPrice.setTextColor(Color.RED);
                } else {
                    tvItemPrice.setTextColor(Color.BLACK);
                }

                // An editable price that has not been entered shows the placeholder name and sets
                // the price to 0, so it counts as zero until a price is entered.
                if (!selectedDish.isEditablePrice() || ShoppingCartManager.getInstance().isPriceAssigned(selectedDish.getID())) {
                    tvItemPrice.setText(StrUtils
                            .getPriceString(factPrice, false));
                } else {//未确认
                    tvItemPrice.setText(selectedDish.getEditablePriceName());
                    selectedDish.setPrice(0);
                }

                tvSubtotal
                        .setText(StrUtils
                                .getPriceString(orderedDish.getTotalPrice(), false));

                UIUtils.shrinkCurrencySymbol(tvItemPrice);
                UIUtils.shrinkCurrencySymbol(tvSubtotal);
            } else {
                tvItemPrice.setTextColor(Color.BLACK);
                tvItemPrice.setText("-");
                tvSubtotal.setText("-");
            }

            // The price editor appears only in edit mode and only for editable-price dishes.
            if (selectedDish.isEditablePrice() && m_IsEditMode) {
                etItemPrice.setVisibility(View.VISIBLE);
            } else {
                etItemPrice.setVisibility(View.INVISIBLE);
            }

            etItemPrice.setFilters(new InputFilter[]{new MoneyInputFilter()});
            // When focus is lost, the price is committed, and the editor becomes non-focusable so
            // it can regain focus only through onClickEditText. When focus is gained, the editor
            // is prefilled with the stored price with the cursor at the end, or left blank if no
            // price is stored.
            etItemPrice.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    m_LastFocusedPos = position;
                    onFinishEditingPrice(etItemPrice, tvItemPrice, position);
                    etItemPrice.setFocusable(false);
                    etItemPrice.setFocusableInTouchMode(false);
                    m_BlockActionLayout.setVisibility(View.INVISIBLE);
                } else {
                    //获得焦点时隐藏TextView
                    tvItemPrice.setVisibility(View.INVISIBLE);
                    if (ShoppingCartManager.getInstance().isPriceAssigned(orderedDish.getSelectedDish().getID())) {
                        etItemPrice.setText(StrUtils.normalizePrice(ShoppingCartManager.getInstance().getTempPrice(orderedDish.getSelectedDish().getID())));
                        int position1 = etItemPrice.length();
                        Selection.setSelection(etItemPrice.getText(), position1);
                    } else {
                        etItemPrice.setText("");
                    }
                    m_BlockActionLayout.setVisibility(View.VISIBLE);
                }
            });
            etItemPrice.setOnClickListener(v -> onClickEditText(etItemPrice));
            // Done moves focus to the blocking layout, which triggers the focus-loss handler
            // above. Returning false leaves the default IME handling in place.
            etItemPrice.setOnEditorActionListener((v, kp, event) -> {
                if (kp == EditorInfo.IME_ACTION_DONE) {
                    m_BlockActionLayout.requestFocus();
                }
                return false;
            });

            String strCount = "" + orderedDish.getCount();
            tvItemCount.setText(strCount);
            // Clearing and then appending leaves the cursor after the count.
            etItemCount.setText("");
            etItemCount.append(strCount);
            if (m_IsEditMode) {
                etItemCount.setVisibility(View.VISIBLE);
                tvItemCount.setVisibility(View.INVISIBLE);
            } else {
                etItemCount.setVisibility(View.INVISIBLE);
                tvItemCount.setVisibility(View.VISIBLE);
            }

            // Losing focus commits the count and makes the editor non-focusable again, like the
            // price editor.
            etItemCount.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    m_LastFocusedPos = position;
                    onFinishEditingCount(etItemCount, position);
                    etItemCount.setFocusable(false);
                    etItemCount.setFocusableInTouchMode(false);
                    m_BlockActionLayout.setVisibility(View.INVISIBLE);
                } else {
                    m_BlockActionLayout.setVisibility(View.VISIBLE);
                }
            });
            etItemCount.setOnClickListener(v -> onClickEditText(etItemCount));
            etItemCount.setOnEditorActionListener((v, kp, event) -> {
                if (kp == EditorInfo.IME_ACTION_DONE) {
                    m_BlockActionLayout.requestFocus();
                }
                return false;
            });

            if (orderedDish.getTasteList() != null
                    && orderedDish.getTasteList().size() != 0) {

                // The list's toString brackets are stripped, for example "[Spicy, No onion]"
                // becomes "Spicy, No onion".
                String strTaste = orderedDish.getTasteList().toString();
                strTaste = strTaste
                        .substring(1, strTaste.length() - 1);
                tvTaste.setText(strTaste);
            } else {
                tvTaste.setText("");
            }

            final Button btnDecrement = view.findViewById(R.id.btn_decrement);
            btnDecrement.setOnClickListener(v -> {
                // Going from 1 to 0 removes the row instead of storing a zero count.
                int cnt = orderedDish.getCount() - 1;
                if (cnt == 0) {
                    onDeleteItem(position);
                } else {
                    orderedDish.setCount(cnt);
                    onUpdateDishOrdered();
                }
            });

            final Button btnIncrement = view.findViewById(R.id.btn_increment);
            btnIncrement.setOnClickListener(v -> {
                int cnt = orderedDish.getCount() + 1;
                // Counts are capped at 9999, and the dish's max submit quantity is checked before
                // adding one.
                if (cnt > 9999) return;

                if (ShoppingCartActivity.this.isExceeded(orderedDish.getID(), 1)) return;
                orderedDish.setCount(cnt);
                onUpdateDishOrdered();
            });

            Button btnDelete = view.findViewById(R.id.button_delete);
            if (m_IsEditMode) {
                btnDelete.setVisibility(View.VISIBLE);
            } else {
                btnDelete.setVisibility(View.INVISIBLE);
            }
            btnDelete.setOnClickListener(v -> onDeleteItem(position));

            Button btnUpdate = view.findViewById(R.id.button_update);
            // The update button is hidden for a dish without sub-dishes when there are no tastes
            // or taste selection is off.
            if (!orderedDish.hasSubDishes()
                    && (DishInfoManager.getInstance().getTasteList().size() == 0 || !CommonUtils.isTasteSelectable())) {
                btnUpdate.setVisibility(View.INVISIBLE);
            } else {
                btnUpdate.setVisibility(View.VISIBLE);
            }

            btnUpdate.setOnClickListener(v -> {
                // The position is stored before the popup opens so onAddDish knows which entry to
                // replace.
                m_IndexOfArray = position;

                new DishCustomAddPopupWindow(
                        ShoppingCartActivity.this,
                        ShoppingCartActivity.this, orderedDish, true)
                        .show();
            });

            return view;
        }

        /**
         * Empty input stores a temp price of -1, which marks the price unassigned, and uses 0.
         * Otherwise the parsed value is stored. The price is applied to every cart entry whose
         * selected dish has the same ID, so two rows of one dish both change.
         */
        private void onFinishEditingPrice(EditText etItemPrice, TextView tvItemPrice, int position) {
            tvItemPrice.setVisibility(View.VISIBLE);
            hideKeyboard(etItemPrice);
            String tmpPrice = etItemPrice.getText().toString();
            JDDD_Dish selectedDish = m_Order.getDishList().get(position).getSelectedDish();
            float price;
            if (tmpPrice.isEmpty()) {
                ShoppingCartManager.getInstance().setTempPrice(-1, selectedDish.getID());
                price = 0;
            } else {
                price = Float.parseFloat(tmpPrice);
                ShoppingCartManager.getInstance().setTempPrice(price, selectedDish.getID());
            }

            for (JDDD_Dish orderedDish : m_Order.getDishList()) {
                if (orderedDish.getSelectedDish().getID() == selectedDish.getID())
                    orderedDish.getSelectedDish().setPrice(price);
            }
            onUpdateDishOrdered();
        }

        /**
         * Empty input keeps the current count, and values are clamped to 1..9999, for example "0"
         * gives 1 and "12000" gives 9999. An unchanged count only redraws the row to restore its
         * text. Only increases are checked against the max submit quantity.
         */
        private void onFinishEditingCount(EditText etItemCount, int position) {
            hideKeyboard(etItemCount);
            String tmpCount = etItemCount.getText().toString();
            JDDD_Dish dish = m_Order.getDishList().get(position);
            int count = dish.getCount();
            if (!StrUtils.isEmptyStr(tmpCount)) count = Integer.parseInt(tmpCount);

            if (count < 1) count = 1;
            else if (count > 9999) count = 9999;

            if (dish.getCount() == count) {
                notifyDataSetChanged();
                return;
            }

            int effect = count - dish.getCount();
            if (effect > 0 && isExceeded(dish.getID(), effect)) {
                notifyDataSetChanged();
                return;
            }
            dish.setCount(count);
            onUpdateDishOrdered();
        }

        /**
         * Makes the editor focusable only on tap, then focuses it and opens the keyboard.
         */
        private void onClickEditText(EditText editText) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            showKeyboard(editText);
        }

        /**
         * Recomputes totals, resets the price display, which also drops the discount styling,
         * writes the list back to the cart manager and redraws the rows.
         */
        private void onUpdateDishOrdered() {
            m_Order.updateTotalPrice();
            updateTextViewPrice();
            ShoppingCartManager.getInstance().setCart(m_Order.getDishList());
            notifyDataSetChanged();
        }

        private void onDeleteItem(int position) {
            // Removing by position shifts later rows up; the redraw that follows renumbers them.
            m_Order.getDishList().remove(position);
            if (m_Order.getDishList().size() == 0) {
                m_ImageViewNoOrder.setVisibility(View.VISIBLE);
            }
            onUpdateDishOrdered();
        }
    }
}
