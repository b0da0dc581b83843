/*
 * Shows the current cart as an order on which the user can change counts, editable prices, tastes,
 * the remark, a discount and the table number before submitting it. initData builds m_Order from
 * the ShoppingCartManager cart and the surcharge list, and initView wires the buttons and the
 * ShoppingCartAdapter rows, which edit m_Order and write the list back to the cart manager. A
 * commit runs doCommit, which checks and fills in the order, then a password step, then
 * submitOrder. submitOrder goes to a local-server thread, a remote SubmitOrderRequest, or, by
 * system mode, straight to saveOrder or through printing. The printer and remote callbacks lead
 * back to saveOrder, and success ends in backToMainPage. m_PaymentInfo, the add-on merge fields
 * and m_IsOrderSaved are shared across these steps, and onFinishSubmit resets the commit state on
 * the failure paths.
 */
package com.selnetra.feature.dishList.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.util.Log;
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
import com.selnetra.bean.log.AddOnOrderLog;
import com.selnetra.bean.log.OrderChangeLog;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.http.request.SubmitOrderRequest;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.OrderManager;
import com.selnetra.manager.PrinterManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SurchargeManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.DiscountDialog;
import com.selnetra.ui.dialog.DishCustomAddPopupWindow;
import com.selnetra.ui.dialog.EditRemarkDialog;
import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.ui.dialog.PaymentDialog;
import com.selnetra.ui.widget.filter.MoneyInputFilter;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements the taste popup, printer and remote-submit listener interfaces itself, so those
 * components call straight back into this activity's submit flow.
 */
public class ShoppingCartActivity extends JDDDActivity implements View.OnClickListener, DishCustomAddPopupWindow.OnAddDishListener, PrinterManager.PrinterListener, SubmitOrderRequest.SubmitOrderListener {
    private Button m_BtnTableNum;
    private Button m_BtnCommit;
    private Button m_BtnEdit;
    private TextView m_TextViewPrice;
    private TextView m_TextViewPriceOrg;
    private LinearLayout m_BlockActionLayout;
    private ImageView m_ImageViewNoOrder;
    private ShoppingCartAdapter m_ShoppingCartAdapter;
    /**
     * Read by the adapter on every getView to choose between plain text and editors, and to show
     * or hide the delete button.
     */
    private boolean m_IsEditMode = false;
    private JDDD_Order m_Order;
    /**
     * Payment chosen in PaymentDialog. While it is non-null the order is submitted as paid and
     * submitOrder skips both the local-server path and add-on merging. onFinishSubmit sets it back
     * to null.
     */
    private JDDD_Order m_PaymentInfo;
    /**
     * Set by prepareAddOnOrder when an open order already exists for the table. saveOrder then
     * updates this merged copy instead of saving m_Order as a new order.
     */
    private JDDD_Order m_MergedOrder;
    private JDDD_Order m_OrigOrder;
    /**
     * Change log for an add-on. It comes from prepareAddOnOrder or from the local server's reply
     * and is passed to printing and to updateOrder.
     */
    private OrderChangeLog m_OrderChangeLog;
    private Dialog m_DialogLoading;
    /**
     * Set once the local server has accepted the order, so the later saveOrder skips writing and
     * doPrintOrder keeps the sequence number the server supplied.
     */
    private boolean m_IsOrderSaved = false;
    /**
     * Row position whose taste popup is open. onAddDish uses it to replace that cart entry.
     */
    private int m_IndexOfArray;
    private String m_Dir;

    /**
     * Free-text remark from the remark dialog. addDefaultRemark puts the configured default in
     * front of it only at commit time.
     */
    private String m_StrRemark = "";

    private final boolean m_DefaultSkin = AppInfoManager.getInstance().isDefaultButtonSkinVisible();
    private final int m_ThemeColor = UIUtils.getLightThemeColor();
    /**
     * Chosen from the theme color so that text on tinted buttons contrasts with the tint.
     */
    private final int m_ButtonTextColor = UIUtils.getTextColorForBackgroundColor(m_ThemeColor);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
     * Resets the add-on fields so that no merge is assumed until prepareAddOnOrder finds an
     * existing order for the table.
     */
    private void initData() {
        m_Dir = EasyOrder.getInstance().getItemRscDir();
        m_Order = new JDDD_Order();

        List<JDDD_Dish> cart = ShoppingCartManager.getInstance().getCart();
        m_Order.setDishList(cart);
        // Totals are computed from the dish list before the surcharges are attached.
        m_Order.updateTotalPrice();
        m_Order.setSurchargeList(SurchargeManager.getInstance().getSurchargeList());

        m_OrigOrder = null;
        m_MergedOrder = null;
        m_OrderChangeLog = null;
    }

    /**
     * The pay button appears only when payment is on, pay-on-submit is off and cart payment is on.
     * When pay-on-submit is on, the commit button opens the payment dialog instead. INVISIBLE
     * keeps the button's layout space.
     */
    private void initPaymentView() {
        Button btnPay = findViewById(R.id.btn_pay);
        ViewCompat.setBackgroundTintList(btnPay, ColorStateList.valueOf(m_ThemeColor));
        btnPay.setTextColor(m_ButtonTextColor);
        if (!CommonUtils.isPaymentEnabled() || CommonUtils.isPayWhenSubmitEnabled() || !CommonUtils.isShoppingCartPayEnabled()) {
            btnPay.setVisibility(View.INVISIBLE);
        } else {
            btnPay.setVisibility(View.VISIBLE);
            btnPay.setOnClickListener(v -> showPaymentDialog());
        }
    }

    /**
     * Runs the same checks as doCommit before any money is taken: the cart must not be empty,
     * every editable-price dish must have an assigned price, and a table number must be set.
     */
    private void showPaymentDialog() {
        if (m_Order.getDishList().isEmpty()) {
            UIUtils.showToast(this, R.string.no_dishes);
            return;
        }
        for (JDDD_Dish dish : m_Order.getDishList()) {
            if (dish.getSelectedDish().isEditablePrice() && !ShoppingCartManager.getInstance().isPriceAssigned(dish.getSelectedDish().getID())) {
                UIUtils.showToast(this, R.string.prompt_unconfirmed_prices);
                return;
            }
        }
        String strTableCode = m_BtnTableNum.getText().toString().trim();
        if (strTableCode.isEmpty()) {
            if (CommonUtils.isFixedTableNum()) {
                // Passing this method as the callback re-runs every check once a table has been
                // picked. Cancelling the chooser simply stops.
                showTableSelectDialog(this::showPaymentDialog);
            } else {
                UIUtils.showToast(this, getString(R.string.please_input_tab_no));
            }
            return;
        }
        Money price = m_Order.getTxnPrice();

        PaymentDialog paymentDialog = new PaymentDialog(this, price);
        paymentDialog.setCancelListener(v -> paymentDialog.dismiss());
        // Stores the payment before doCommit(true), which copies it onto the order and submits
        // without the password prompt.
        paymentDialog.setOKListener(v -> {
            m_PaymentInfo = paymentDialog.getPaymentInfo();
            doCommit(true);
            paymentDialog.dismiss();
        });
        paymentDialog.show();
    }

    private void initRemarksView() {
        Button btnRemarks = findViewById(R.id.btn_remarks);
        ViewCompat.setBackgroundTintList(btnRemarks, ColorStateList.valueOf(m_ThemeColor));
        btnRemarks.setTextColor(m_ButtonTextColor);
        btnRemarks.setOnClickListener(v -> {
            if (m_Order.getDishList().isEmpty()) {
                UIUtils.showToast(this, R.string.no_dishes);
                return;
            }
            EditRemarkDialog editRemarkDialog = new EditRemarkDialog(this);
            editRemarkDialog.setInputContent(m_StrRemark);
            editRemarkDialog.setCancelListener(v1 -> editRemarkDialog.dismiss());
            editRemarkDialog.setOKListener(v1 -> {
                m_StrRemark = editRemarkDialog.getInputContent();
                editRemarkDialog.dismiss();
            });
            editRemarkDialog.show();
        });
    }

    /**
     * Puts the configured default remark in front of the user's remark, unless the remark already
     * starts with it. For example, default "No ice" with remark "Extra sauce" gives "No ice\nExtra
     * sauce", an empty remark gives "No ice", and "No ice\nExtra sauce" stays as it is, so
     * repeated commits don't stack it. An empty default returns the remark unchanged.
     */
    private String addDefaultRemark(String strRemark) {
        String defaultRemarks = CommonUtils.getDefaultRemarks();
        if (!defaultRemarks.isEmpty() && !strRemark.startsWith(defaultRemarks)) {
            if (strRemark.isEmpty()) {
                strRemark = defaultRemarks;
            } else {
                strRemark = defaultRemarks + "\n" + strRemark;
            }
        }
        return strRemark;
    }

    private void initDiscountView() {
        Button btnDiscount = findViewById(R.id.btn_discount);
        ViewCompat.setBackgroundTintList(btnDiscount, ColorStateList.valueOf(m_ThemeColor));
        btnDiscount.setTextColor(m_ButtonTextColor);
        // The button is hidden when discounts are off or orders go to a remote server. The click
        // listener below is attached either way.
        if (!CommonUtils.isDiscountFunctionEnabled() || CommonUtils.isRemoteSubmitEnabled()) {
            btnDiscount.setVisibility(View.INVISIBLE);
        } else {
            btnDiscount.setVisibility(View.VISIBLE);
        }
        btnDiscount.setOnClickListener(v -> {
            if (m_Order.getDishList().isEmpty()) {
                UIUtils.showToast(this, R.string.no_dishes);
                return;
            }
            // The discount dialog opens only through the discount password step.
            showCheckSecurityCodeDialog(CommonUtils.PW_PROTECTION.PW_PROTECTION_DISCOUNT, this::showDiscountDialog);
        });
    }

    /**
     * Hands the dialog the undiscounted dish total and the current transaction amount with the
     * surcharges subtracted.
     */
    private void showDiscountDialog() {
        Money totalPrice = m_Order.getTotalPrice();
        Money txnPrice = m_Order.getTxnPrice().subtract(m_Order.getSurchargeTotal());
        DiscountDialog discountDialog = new DiscountDialog(this, totalPrice, txnPrice);
        discountDialog.setCancelListener(v -> discountDialog.dismiss());
        discountDialog.setOKListener(v -> {
            Money discountPrice = discountDialog.getDiscountPrice();
            // A different price is stored and shown in red, with the struck-through original made
            // visible. That original still holds the undiscounted text set by the last
            // updateTextViewPrice. Choosing the full total instead stores -1.0 and redraws the
            // plain total.
            if (!Money.isEqual(discountPrice, totalPrice)) {
                m_Order.setDiscountPrice(discountPrice);
                m_TextViewPrice.setText(StrUtils.getPriceString(m_Order.getTxnPrice(), false));
                m_TextViewPrice.setTextColor(Color.RED);
                UIUtils.shrinkCurrencySymbol(m_TextViewPrice);
                m_TextViewPriceOrg.setVisibility(View.VISIBLE);
                updateTextViewSurcharge();
                focusTextViewPrice();
            } else {
                m_Order.setDiscountPrice(Double.valueOf(-1.0));
                updateTextViewPrice();
            }
            m_TextViewPrice.invalidate();
            discountDialog.dismiss();
        });
        discountDialog.show();
    }

    /**
     * The payment, remark and discount buttons are set up first. m_TextViewPrice and the others
     * must be found before updateTextViewPrice runs below.
     */
    private void initView() {
        initPaymentView();
        initRemarksView();
        initDiscountView();
        m_BtnTableNum = findViewById(R.id.btn_table_num);
        m_BtnTableNum.setTextColor(m_ThemeColor);
        m_BtnCommit = findViewById(R.id.btn_commit);
        m_BtnCommit.setOnClickListener(this);
        m_BtnEdit = findViewById(R.id.btn_edit);

        m_TextViewPrice = findViewById(R.id.tv_total_price);
        m_TextViewPriceOrg = findViewById(R.id.tv_total_price_org);
        m_TextViewPriceOrg.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        m_ImageViewNoOrder = findViewById(R.id.iv_no_order);
        m_BlockActionLayout = findViewById(R.id.layout_block_action);

        findViewById(R.id.btn_back).setOnClickListener(this);
        m_BtnTableNum.setOnClickListener(this);
        m_BtnEdit.setOnClickListener(this);

        if (CommonUtils.isHideTotalEnabled()) {
            findViewById(R.id.layout_total_price).setVisibility(View.INVISIBLE);
        }

        // The saved last table pre-fills the button. With fixed tables the value is checked again
        // below.
        if (CommonUtils.isSaveLastTableNum()) {
            m_BtnTableNum.setText(CommonUtils.getLastTableNum());
        }

        // With a fixed table list, a saved value is kept only if it is still one of the selectable
        // tables, and otherwise the button is cleared.
        if (CommonUtils.isFixedTableNum()) {
            List<String> tableCodes = AppInfoManager.getSelectableTables();
            if (CommonUtils.isSaveLastTableNum()) {
                String lastTableNum = CommonUtils.getLastTableNum();
                if (!lastTableNum.isEmpty()) {
                    boolean found = false;
                    for (String tableCode : tableCodes) {
                        if (tableCode.equals(lastTableNum)) {
                            m_BtnTableNum.setText(tableCode);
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

            // When exactly one table exists it is always used. For example, tables ["A1"] show A1,
            // and the button stops responding and is dimmed to half opacity.
            if (tableCodes.size() == 1) {
                m_BtnTableNum.setText(tableCodes.get(0));
                m_BtnTableNum.setClickable(false);
                m_BtnTableNum.getBackground().setAlpha(128);
            }
        }

        // The empty-cart image is shown here and again in onDeleteItem when the last row is
        // removed.
        if (m_Order.getDishList().isEmpty()) {
            m_ImageViewNoOrder.setVisibility(View.VISIBLE);
        }

        updateTextViewPrice();

        ListView listView = findViewById(R.id.lv_shopping_cart);
        m_ShoppingCartAdapter = new ShoppingCartAdapter();
        listView.setAdapter(m_ShoppingCartAdapter);
        // A transparent selector stops tapped rows from highlighting. setItemsCanFocus lets the
        // price and count editors inside rows take focus.
        listView.setSelector(new ColorDrawable(0));
        listView.setItemsCanFocus(true);

        OverScrollDecoratorHelper.setUpOverScroll(listView);

        changeSkin();

        // Tapping the title scrolls the list back to the first dish.
        findViewById(R.id.tv_shopping_cart_title).setOnClickListener(v -> listView.smoothScrollToPosition(0));

        // The window-size fitting runs only while the base activity reports the view as not yet
        // initialized. didInitializeView then marks it as done.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_header), 5);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_shopping_cart), 5);
            UIUtils.fitsWindowSize(findViewById(R.id.iv_no_order), 5);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_bottom_info_bar), 5);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_bottom_action_bar), 13);
        }

        super.didInitializeView();
    }

    /**
     * Deferred until the cart layout is ready. With the default skin the commit button is tinted,
     * and otherwise it gets a skin image and its text is cleared.
     */
    private void changeSkin() {
        UIUtils.onViewReady(findViewById(R.id.layout_shopping_cart), () -> {
            UIUtils.loadSkinImage(m_BtnEdit, "local_btn_edit.png");
            if (m_DefaultSkin) {
                ViewCompat.setBackgroundTintList(m_BtnCommit, ColorStateList.valueOf(m_ThemeColor));
                m_BtnCommit.setTextColor(m_ButtonTextColor);
            } else {
                UIUtils.loadSkinImage(m_BtnCommit, "local_btn_tijiao_ch.png", R.drawable.btn_commit);
                m_BtnCommit.setText("");
            }
        });
    }

    /**
     * Fixed tables open a chooser with no follow-up step, and free tables open a text input.
     */
    private void changeTableCode() {
        if (CommonUtils.isFixedTableNum()) {
            showTableSelectDialog(null);
        } else {
            showInputTableCodeDialog();
        }
    }

    /**
     * Whatever is typed, including an empty string, goes on the button and, if enabled, is saved
     * as the last table. doCommit later rejects a blank value. Cancel leaves the button unchanged.
     */
    private void showInputTableCodeDialog() {
        InputDialog inputDialog = new InputDialog(this, getString(R.string.please_input_tab_no), false);
        inputDialog.setOKListener((dialog, which) -> {
            String strTableCode = inputDialog.getInputContent();
            m_BtnTableNum.setText(strTableCode);
            if (CommonUtils.isSaveLastTableNum()) {
                CommonUtils.saveLastTableNum(strTableCode);
            }
        });
        inputDialog.setCancelListener((dialog, which) -> {
        });
        inputDialog.show();
    }

    /**
     * Picking an entry sets the button, saves it when enabled and then runs the callback, which
     * doCommit and showPaymentDialog use to resume. Cancel never runs the callback.
     */
    private void showTableSelectDialog(Runnable callback) {
        List<String> tableCodes = AppInfoManager.getSelectableTables();
        final String[] tabCodes = tableCodes.toArray(new String[0]);

        AlertDialog dialog = UIUtils.createAlertDialogBuilder(this)
                .setTitle(getResources().getString(R.string.prompt_select_table))
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog1, which) -> {
                })
                .setItems(tabCodes, (dialog12, which) -> {
                    m_BtnTableNum.setText(tabCodes[which]);
                    if (CommonUtils.isSaveLastTableNum()) {
                        CommonUtils.saveLastTableNum(tabCodes[which]);
                    }
                    if (callback != null) {
                        callback.run();
                    }
                })
                .create();
        dialog.show();
        UIUtils.decorateAlertDialog(dialog);
    }

    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        // Coming back from the print settings screen with the settings result tries printing
        // again.
        if (ConstantsValue.CODE_FROM_SHOPPING_CART == requestCode && ConstantsValue.CODE_SETTING_PRINT == resultCode) {
            doPrintOrder();
        }
    }

    @Override
    public void onClick(View view) {
        // allowClick throttles rapid taps so that one tap cannot start two actions.
        if (!UIUtils.allowClick()) {
            return;
        }

        if (view.getId() == R.id.btn_table_num) {
            // Changing the table goes through its own password step.
            showCheckSecurityCodeDialog(CommonUtils.PW_PROTECTION.PW_PROTECTION_CHANGE_TABLE_NUM, this::changeTableCode);
        } else if (view.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (view.getId() == R.id.btn_edit) {
            if (!m_Order.getDishList().isEmpty()) {
                toggleDisplayMode();
            }
        } else if (view.getId() == R.id.btn_commit) {
            // When payment happens at submit time and the order is not sent to a remote server,
            // commit goes through the payment dialog. Otherwise the button is disabled at once so
            // a second tap cannot submit twice.
            if (CommonUtils.isPaymentEnabled() && CommonUtils.isPayWhenSubmitEnabled() && !CommonUtils.isRemoteSubmitEnabled()) {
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
     * fromPayment is true only when called from the payment dialog. Each early return calls
     * onFinishSubmit to re-enable commit and drop the payment.
     */
    private void doCommit(boolean fromPayment) {

        if (m_Order.getDishList().isEmpty()) {
            UIUtils.showConfirmDialog(this, getString(R.string.no_dishes));
            onFinishSubmit();
            return;
        }

        for (JDDD_Dish dish : m_Order.getDishList()) {
            if (dish.getSelectedDish().isEditablePrice() && !ShoppingCartManager.getInstance().isPriceAssigned(dish.getSelectedDish().getID())) {
                UIUtils.showToast(this, R.string.prompt_unconfirmed_prices);
                onFinishSubmit();
                return;
            }
        }

        String strTableCode = m_BtnTableNum.getText().toString();
        if (strTableCode.trim().isEmpty()) {
            if (CommonUtils.isFixedTableNum()) {
                // After a table is picked, doCommit runs again with the same fromPayment value.
                showTableSelectDialog(() -> doCommit(fromPayment));
            } else {
                UIUtils.showConfirmDialog(this, getString(R.string.please_input_tab_no));
            }
            onFinishSubmit();
            return;
        }

        // Per-dish discount prices are written into the price, so the submitted order carries the
        // discounted amounts.
        for (JDDD_Dish dish : m_Order.getDishList()) {
            if (dish.getDiscountPrice() != null) {
                dish.setPrice(dish.getDiscountPrice());
            }
        }

        // One Date feeds both the order id and the order time string, so the two always match.
        Date now = Calendar.getInstance().getTime();
        String currentTime = DateUtils.getTime(now);
        if (m_Order == null) {
            m_Order = new JDDD_Order();
        }
        OrderManager.createOrderId(m_Order, now);

        // The normalized list replaces the order's list before the remaining fields are set.
        List<JDDD_Dish> dishList = OrderManager.normalizeSubmittedDishList(m_Order.getDishList());
        m_Order.setDishList(dishList);

        m_Order.setOrderTime(currentTime);
        m_Order.setTableCode(strTableCode);
        m_Order.setRemark(addDefaultRemark(m_StrRemark));

        // A payment marks the order paid, with its pay time equal to the order time.
        if (m_PaymentInfo != null) {
            m_Order.setPaid(true);
            m_Order.setPayTime(currentTime);
            m_Order.setPayType(m_PaymentInfo.getPayType());
            m_Order.setPayTypeName(m_PaymentInfo.getPayTypeName());
            m_Order.setPayAmount(m_PaymentInfo.getPayAmount());
        }

        // The payment path submits at once. Otherwise commit is re-enabled before the place-order
        // password step, and submitOrder disables it again when it runs.
        if (fromPayment) {
            submitOrder();
            return;
        }

        m_BtnCommit.setClickable(true);
        showCheckSecurityCodeDialog(CommonUtils.PW_PROTECTION.PW_PROTECTION_PLACE_ORDER, this::submitOrder);
    }

    /**
     * Returns false only when merging or validation fails, and true when add-on is off, when
     * orders go remote, or when no order exists for the table. In those cases m_Order is later
     * saved as a new order.
     */
    private boolean prepareAddOnOrder() {
        if (CommonUtils.isAddOnOrderEnabled() && !CommonUtils.isRemoteSubmitEnabled()) {
            m_OrigOrder = OrderManager.getOrder(m_Order.getTableCode());
            if (m_OrigOrder == null) {
                return true;
            }

            // The merge runs on a copy, so m_OrigOrder keeps the pre-merge state for the change
            // log. errorCount receives the number of mismatches for the error log.
            m_MergedOrder = new JDDD_Order(m_OrigOrder);
            AtomicInteger errorCount = new AtomicInteger();
            if (!m_MergedOrder.merge(m_Order, errorCount)) {
                m_OrigOrder = null;
                m_MergedOrder = null;
                UIUtils.showConfirmDialog(this, getString(R.string.err_merge_failure), AppInfoManager.getString(R.string.prompt_item_different_info));
                ErrorLogManager.logOrderError(AppInfoManager.constructItemMergeErrMsg(AppInfoManager.getString(R.string.err_merge_failure) + "\n" + AppInfoManager.getString(R.string.prompt_item_different_info), errorCount.get()));
                return false;
            }

            // 验证新订单数据是否有修改过
            StringBuilder errMsg = new StringBuilder();
            if (!OrderManager.validateOrder(m_MergedOrder, m_Order.getDishList(), errMsg)) {
                UIUtils.showConfirmDialog(this, getString(R.string.prompt_submit_failure), errMsg.toString());
                return false;
            }

            // The log records the merged result, the original and the added items. It is used for
            // printing and is passed to updateOrder.
            m_OrderChangeLog = new AddOnOrderLog(m_MergedOrder, m_OrigOrder, m_Order);
        }

        return true;
    }

    /**
     * Clears any merge state left from an earlier failed attempt before choosing a path.
     */
    private void submitOrder() {
        m_BtnCommit.setClickable(false);
        m_IsOrderSaved = false;
        m_OrigOrder = null;
        m_MergedOrder = null;
        m_OrderChangeLog = null;
        if (m_PaymentInfo == null && CommonUtils.isLocalServerEnabled()) {
            showLoadingDialog();
            // The local-server call runs off the UI thread. Its outputs come back through the
            // AtomicReferences and StringBuilder filled by OrderManager.submitOrder, and they are
            // read inside runOnUiThread.
            new Thread(() -> {
                StringBuilder extMsg = new StringBuilder();
                AtomicReference<OrderChangeLog> orderChangeLog = new AtomicReference<>();
                AtomicReference<JDDD_Order> mergedOrder = new AtomicReference<>();
                int err = OrderManager.submitOrder(m_Order, mergedOrder, orderChangeLog, extMsg, OrderManager.OrderSource.ORDER_SOURCE_LOCAL);
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    if (err != OrderManager.SUBMIT_ORDER_RESULT_SUCCESS) {
                        onSaveOrderFailure(extMsg.toString());
                    } else {
                        m_IsOrderSaved = true;
                        CommonUtils.setOrderSerialNum(m_Order.getSerialNum());
                        if (AppInfoManager.getInstance().isPrintingMode()) {
                            // In printing mode the merged order and change log from the server
                            // replace m_Order for printing. The new dialog is stored in
                            // m_DialogLoading, so doPrintOrder's showLoadingDialog shows this
                            // printing message. The later saveOrder sees m_IsOrderSaved and only
                            // reports success.
                            m_DialogLoading = UIUtils.createLoadingDialog(this, getString(R.string.prompt_submit_succeeded_start_printing));
                            m_Order = mergedOrder.get();
                            m_OrderChangeLog = orderChangeLog.get();
                            doPrintOrder();
                        } else {
                            onSaveOrderSuccess();
                        }
                    }
                });
            }).start();
            return;
        }

        // Paid orders skip add-on preparation, so they are never merged here.
        if (m_PaymentInfo == null && !prepareAddOnOrder()) {
            onFinishSubmit();
            return;
        }

        if (CommonUtils.isRemoteSubmitEnabled()) {
            showLoadingDialog();
            // The result arrives through onSubmitOrderSuccess or onSubmitOrderFailure.
            new SubmitOrderRequest(this, this).submitOrder(m_Order);
        } else {
            // Mode 0 saves directly. Mode 2 prints first, and the printer callbacks then call
            // saveOrder.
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
        // For an add-on not yet saved, the log's sequence is the number of existing update logs
        // for that order plus one, so with two earlier logs it becomes 3.
        if (m_OrderChangeLog != null && !m_IsOrderSaved) {
            int seq = OrderManager.countDishUpdatedLog(m_OrderChangeLog.getOrderNum()) + 1;
            m_OrderChangeLog.setSeq(seq);
        }
        PrinterManager printerManager = PrinterManager.getInstance();
        // The result comes back through onPrinterPrintSuccess, onPrinterInactive or
        // onPrinterConnectFailure.
        printerManager.printOrder(m_Order, m_OrderChangeLog, this, this);
    }

    /**
     * Writing happens on a worker thread, and the result is reported on the UI thread.
     */
    private void saveOrder() {
        if (m_IsOrderSaved) {
            onSaveOrderSuccess();
        } else {
            showLoadingDialog();
            new Thread(() -> {
                boolean res;
                // Without a merge the order is saved as new. With one, the merged order is updated
                // together with its change log.
                if (m_MergedOrder == null) {
                    res = OrderManager.saveOrder(m_Order);
                    if (res) {
                        CommonUtils.setOrderSerialNum(m_Order.getSerialNum());
                    }
                    // An unpaid, unsynced new order is marked appendable for its table when both
                    // add-on settings are on, so a later cart for that table can merge into it.
                    if (res && !m_Order.isPaid() && !m_Order.isSync() && CommonUtils.isAddOnOrderEnabled() && CommonUtils.isOrderDefaultAddOnEnabled()) {
                        OrderManager.setOrderAppendable(m_Order.getDatabaseID(), m_Order.getTableCode(), true);
                    }
                } else {
                    res = OrderManager.updateOrder(m_MergedOrder, m_OrderChangeLog);
                }
                if (res) {
                    // The cooldown uses the id of whichever order was actually written.
                    JDDD_Order order = m_MergedOrder == null ? m_Order : m_MergedOrder;
                    OrderManager.updateCooldownTime(m_Order, order.getID());
                }
                runOnUiThread(() -> {
                    if (res) {
                        onSaveOrderSuccess();
                    } else {
                        onSaveOrderFailure("");
                    }
                });
            }).start();
        }
    }

    private void onSaveOrderSuccess() {
        dismissLoadingDialog();
        // Confirming the success dialog is the only step that leaves the screen.
        UIUtils.showConfirmDialog(this, getString(R.string.commit_success), (dialog1, which) -> backToMainPage());
    }

    /**
     * Empties the cart and detaches the printer listener before leaving. The dish list opens at
     * position 0 when the main page is skipped, and CLEAR_TOP drops the screens above the target.
     */
    private void backToMainPage() {
        ShoppingCartManager.getInstance().reset();
        freePrinterManager();
        if (CommonUtils.isSubmitOrderForceSelectMenuEnabled()) {
            AppInfoManager.getInstance().setForceSelectMenu(true);
        }

        Intent intent;
        if (CommonUtils.isSkipMainPage()) {
            intent = new Intent(this, DishListActivity.class);
            intent.putExtra("position", 0);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, -1, this);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * The cart is kept, and commit is re-enabled so the user can retry.
     */
    private void onSaveOrderFailure(String extMsg) {
        dismissLoadingDialog();
        UIUtils.showConfirmDialog(this, getString(R.string.prompt_submit_failure), extMsg);
        onFinishSubmit();
    }

    /**
     * Hides the surcharge row when there are no surcharges. One surcharge titles the row with its
     * name, for example "Service:", and hides the tooltip icon. Several keep the layout's own
     * title and show the price tags in a tooltip on tap.
     */
    private void updateTextViewSurcharge() {
        int numOfSurcharge = m_Order.getSurchargeList().size();
        ViewGroup surchargeLayout = findViewById(R.id.layout_surcharge);
        if (numOfSurcharge == 0) {
            surchargeLayout.setVisibility(View.GONE);
            return;
        }
        String str = StrUtils.getPriceString(m_Order.getSurchargeTotal(), false);
        TextView tvSurcharge = findViewById(R.id.tv_surcharge);
        tvSurcharge.setText(str);
        UIUtils.shrinkCurrencySymbol(tvSurcharge);
        if (numOfSurcharge == 1) {
            TextView tvSurchargeTitle = findViewById(R.id.tv_surcharge_title);
            tvSurchargeTitle.setText(m_Order.getSurchargeList().get(0).getName() + ":");
            findViewById(R.id.iv_tooltip).setVisibility(View.GONE);
        } else {
            List priceTags = m_Order.getSurchargePriceTagList();
            surchargeLayout.setOnClickListener(v -> UIUtils.showTooltip(this, tvSurcharge, priceTags, false));
        }
    }

    /**
     * Restores the undiscounted look: the same text in both price views, the original hidden and
     * black text. It is called after every cart change.
     */
    private void updateTextViewPrice() {
        String str = StrUtils.getPriceString(m_Order.getTxnPrice(), false);
        m_TextViewPrice.setText(str);
        m_TextViewPriceOrg.setText(str);
        m_TextViewPriceOrg.setVisibility(View.GONE);
        m_TextViewPrice.setTextColor(getResources().getColor(R.color.black_text));
        UIUtils.shrinkCurrencySymbol(m_TextViewPrice);
        updateTextViewSurcharge();
        focusTextViewPrice();
    }

    private void focusTextViewPrice() {
        HorizontalScrollView priceScrollView = findViewById(R.id.sv_total_price);
        // Posted so the scroll happens after the new text is laid out. Scrolling right keeps the
        // end of a long amount visible.
        priceScrollView.post(() -> priceScrollView.fullScroll(View.FOCUS_RIGHT));
    }

    private void toggleDisplayMode() {
        m_IsEditMode = !m_IsEditMode;
        // Redrawing the rows applies the new mode to every visible row.
        m_ShoppingCartAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused while no SD card is present.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this,R.string.no_sdcard);
            return;
        }
        freePrinterManager();
        // The result code tells the caller that the user came back from the cart.
        this.setResult(ConstantsValue.CODE_FROM_SHOPPING_CART);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * Receives the dish edited in the taste popup. It replaces the entry at m_IndexOfArray, then
     * re-reads the cart and refreshes the rows and totals.
     */
    @Override
    public void onAddDish(JDDD_Dish dish) {
        ShoppingCartManager.getInstance().updateOrderedDish(dish, m_IndexOfArray);
        List<JDDD_Dish> cart = ShoppingCartManager.getInstance().getCart();
        m_Order.setDishList(cart);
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
        // Hiding is tried only when the input method is active.
        if (null != imm && imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Rows are read live from m_Order's dish list on each call, so the adapter keeps no copy of
     * its own. m_LastFocusedPos starts at -1, which matches no row.
     */
    public class ShoppingCartAdapter extends BaseAdapter {
        int m_LastFocusedPos = -1;

        @Override
        public int getCount() {
            return m_Order.getDishList().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void update() {
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The row that last lost focus is always re-inflated
            View view;
            // Any other recycled row is reused as it is, because all of its text, visibility and
            // listeners are set again below.
            if (null == convertView || position == m_LastFocusedPos) {
                view = LayoutInflater.from(ShoppingCartActivity.this).inflate(R.layout.activity_shoppingcart_item,
                        parent, false);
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
            TextView tvSubTotal = view.findViewById(R.id.tv_subtotal);

            List<JDDD_Dish> dishNameList = m_Order.getDishList();
            if (null == dishNameList || dishNameList.isEmpty()) {
                return view;
            }

            JDDD_Dish dish = m_Order.getDishList().get(position);
            JDDD_Dish recentSelectedDish;
            // When a sub-dish is selected, the name and price flags come from that sub-dish, while
            // the thumbnail, count and totals come from the parent dish.
            if (dish.hasSubDishes() && dish.isSubDishSelected()) {
                int subDishIdx = dish.getSelectedSubDishIdx();
                recentSelectedDish = dish.getSubDish(subDishIdx);
            } else {
                recentSelectedDish = dish;
            }

            tvSerialNum.setText(String.valueOf(position+1));
            UIUtils.loadThumbnailImage(ivItem, m_Dir + dish.getThumbnailName());
            tvItemName.setText(StrUtils.removeStringExtraSpace(recentSelectedDish.getFullName()));

            if (CommonUtils.isDishPriceDisplayed()) {
                Money subtotalPrice = dish.getSubtotalPrice();
                // The price turns red for a fixed-price dish that carries a discount price.
                if (recentSelectedDish.getDiscountPrice() != null && !recentSelectedDish.isEditablePrice()) {
                    tvItemPrice.setTextColor(Color.RED);
                } else {
                    tvItemPrice.setTextColor(Color.BLACK);
                }
                // An editable price that has not been entered shows the placeholder name, and the
                // price is forced to zero so totals leave it out until a value is entered.
                if (recentSelectedDish.isEditablePrice() && !ShoppingCartManager.getInstance().isPriceAssigned(recentSelectedDish.getID())) {
                    tvItemPrice.setText(recentSelectedDish.getEditablePriceName());
                    recentSelectedDish.setPrice(Money.zero());
                } else {
                    String sum = StrUtils.getPriceString(subtotalPrice, false);
                    tvItemPrice.setText(sum);
                }
                String total = StrUtils.getPriceString(dish.getTotalPrice(), false);
                tvSubTotal.setText(total);
                UIUtils.shrinkCurrencySymbol(tvItemPrice);
                UIUtils.shrinkCurrencySymbol(tvSubTotal);
            } else {
                tvItemPrice.setTextColor(Color.BLACK);
                tvItemPrice.setText("-");
                tvSubTotal.setText("-");
            }

            // The price editor appears only for editable-price dishes in edit mode.
            if (recentSelectedDish.isEditablePrice() && m_IsEditMode) {
                etItemPrice.setVisibility(View.VISIBLE);
            } else {
                etItemPrice.setVisibility(View.INVISIBLE);
            }

            etItemPrice.setFilters(new InputFilter[] { new MoneyInputFilter() });
            // Losing focus records the row for re-inflation, commits the price and makes the
            // editor unfocusable again, so it can only regain focus by a tap through
            // onClickEditText. The blocking layout is visible only while a field is being edited.
            etItemPrice.setOnFocusChangeListener((v,hasFocus) -> {
                if (!hasFocus) {
                    m_LastFocusedPos = position;
                    onFinishEditingPrice(etItemPrice, tvItemPrice, position);
                    etItemPrice.setFocusable(false);
                    etItemPrice.setFocusableInTouchMode(false);

                    m_BlockActionLayout.setVisibility(View.INVISIBLE);
                } else {
                    tvItemPrice.setVisibility(View.INVISIBLE);
                    // A previously assigned price is filled in with the cursor at its end.
                    // Otherwise the field starts empty.
                    if (ShoppingCartManager.getInstance().isPriceAssigned(dish.getSelectedDish().getID())) {
                        etItemPrice.setText(StrUtils.normalizePrice(ShoppingCartManager.getInstance().getTempPrice(dish.getSelectedDish().getID())));
                        int pos = etItemPrice.length();
                        Editable etext = etItemPrice.getText();
                        Selection.setSelection(etext, pos);
                    } else {
                        etItemPrice.setText("");
                    }
                    m_BlockActionLayout.setVisibility(View.VISIBLE);
                }

            });
            etItemPrice.setOnClickListener(v -> onClickEditText(etItemPrice));

            // Done moves focus to the blocking layout, which makes the editor lose focus and
            // commit. Returning false keeps the keyboard's default handling.
            etItemPrice.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    m_BlockActionLayout.requestFocus();
                }
                return false;
            });

            String countStr = "" + dish.getCount();
            tvItemCount.setText(countStr);
            // Clearing and then appending leaves the cursor after the count.
            etItemCount.setText("");
            etItemCount.append(countStr);
            if (m_IsEditMode) {
                etItemCount.setVisibility(View.VISIBLE);
                tvItemCount.setVisibility(View.INVISIBLE);
            } else {
                etItemCount.setVisibility(View.INVISIBLE);
                tvItemCount.setVisibility(View.VISIBLE);
            }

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

            etItemCount.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    m_BlockActionLayout.requestFocus();
                }
                return false;
            });

            List<?> tastes = dish.getTasteList();
            if (tastes != null && !tastes.isEmpty()) {
                // Strips the brackets that List.toString adds, so [Spicy, No onion] becomes
                // "Spicy, No onion".
                String sTatses = tastes.toString();
                tvTaste.setText(sTatses.substring(1, sTatses.length() - 1));
            } else {
                tvTaste.setText("");
            }

            Button btnDecrement = view.findViewById(R.id.btn_decrement);

            btnDecrement.setOnClickListener(v -> {
                int count = dish.getCount();
                count--;
                // A count of 1 going down removes the row instead of storing zero.
                if (count == 0) {
                    onDeleteItem(position);
                } else {
                    dish.setCount(count);
                    onUpdateDishOrdered();
                }
            });

            Button btnIncrement = view.findViewById(R.id.btn_increment);
            btnIncrement.setOnClickListener(v -> {
                int count = dish.getCount();
                count++;
                // Counts are capped at 9999, and the per-dish limits are checked for one more unit
                // across the whole order.
                if (count > 9999) {
                    return;
                }
                if (isExceeded(dish.getID(), 1)) {
                    return;
                }
                dish.setCount(count);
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
            // The edit button is hidden only when the dish has no sub-dishes and there are either
            // no tastes or taste selection is off.
            if (!dish.hasSubDishes() && (DishInfoManager.getInstance().getTasteList().isEmpty() || !CommonUtils.isTasteSelectable())) {
                btnUpdate.setVisibility(View.INVISIBLE);
            } else {
                btnUpdate.setVisibility(View.VISIBLE);
            }
            btnUpdate.setOnClickListener(v -> {
                // The position is stored so onAddDish knows which cart entry the popup result
                // replaces.
                m_IndexOfArray = position;
                DishCustomAddPopupWindow selectPopup = new DishCustomAddPopupWindow(ShoppingCartActivity.this, ShoppingCartActivity.this, dish, true);
                selectPopup.show();
            });

            return view;
        }

        /**
         * An empty field clears the stored price and applies zero. Text that cannot be parsed is
         * logged and stored as zero.
         */
        private void onFinishEditingPrice(EditText etPrice, TextView tvPrice, int position) {
            tvPrice.setVisibility(View.VISIBLE);
            hideKeyboard(etPrice);
            String str = etPrice.getText().toString();
            JDDD_Dish dish = m_Order.getDishList().get(position).getSelectedDish();
            Money price = Money.zero();
            if (str.isEmpty()) {
                ShoppingCartManager.getInstance().setTempPrice(null, dish.getID());
            } else {
                try {
                    price = Money.of(str);
                } catch (NumberFormatException e) {
                    Log.e("MoneyParser", "Failed to parse price: " + str + ", error: " + e.getMessage());
                }
                ShoppingCartManager.getInstance().setTempPrice(price, dish.getID());
            }
            // The price goes to every row whose selected dish has the same id. For example, "12.5"
            // entered on one row of a dish updates all rows of that dish.
            for (JDDD_Dish item : m_Order.getDishList()) {
                if (item.getSelectedDish().getID() == dish.getID()) {
                    item.getSelectedDish().setPrice(price);
                }
            }
            onUpdateDishOrdered();
        }

        /**
         * An empty field keeps the current count. Values are clamped to 1..9999, so "0" becomes 1
         * and "12000" becomes 9999.
         */
        private void onFinishEditingCount(EditText etCount, int position) {
            hideKeyboard(etCount);
            String str = etCount.getText().toString();
            JDDD_Dish dish = m_Order.getDishList().get(position);

            int count = dish.getCount();
            if (!StrUtils.isEmptyStr(str)) {
                count = Integer.parseInt(str);
            }

            if (count < 1) {
                count = 1;
            } else if (count > 9999) {
                count = 9999;
            }

            // An unchanged count only redraws, which restores the editor text.
            if (dish.getCount() == count) {
                notifyDataSetChanged();
                return;
            }

            // Only increases are checked against the limits. Going from 3 to 10 checks an
            // increment of 7, and a refusal redraws the old count.
            int diff = count - dish.getCount();
            if (diff > 0 && isExceeded(dish.getID(), diff)) {
                notifyDataSetChanged();
                return;
            }

            dish.setCount(count);
            onUpdateDishOrdered();
        }

        /**
         * The editor becomes focusable only when tapped.
         */
        private void onClickEditText(EditText editText) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            showKeyboard(editText);
        }

        private void onUpdateDishOrdered() {
            m_Order.updateTotalPrice();
            // Any discount is dropped because it no longer matches the changed totals. The list is
            // written back to the cart manager so the edits are still there after leaving this
            // screen.
            m_Order.setDiscountPrice((Money) null);
            updateTextViewPrice();
            ShoppingCartManager.getInstance().setCart(m_Order.getDishList());
            notifyDataSetChanged();
        }

        private void onDeleteItem(int position) {
            List<JDDD_Dish> dishList = m_Order.getDishList();
            // Positions outside the list, such as one from an outdated row, are ignored.
            if (null != dishList && !dishList.isEmpty() && position >= 0 && position < dishList.size()) {

                dishList.remove(position);

                if (dishList.isEmpty()) {
                    m_ImageViewNoOrder.setVisibility(View.VISIBLE);
                }
                onUpdateDishOrdered();
            }
        }
    }

    /**
     * Re-enables commit. If the order was already saved by the local server, confirming logs the
     * reason when one is given and leaves the screen. Otherwise the user stays on the cart to
     * retry.
     */
    @Override
    public void onPrinterConnectFailure(String msg, String errReason) {
        dismissLoadingDialog();
        onFinishSubmit();
        UIUtils.showConfirmDialog(this, msg, (dialog, which) -> {
            if (m_IsOrderSaved) {
                if (errReason != null) {
                    ErrorLogManager.logPrinterError(getResources().getString(R.string.conn_err) + "\n" + errReason);
                }
                backToMainPage();
            }
        });
    }

    /**
     * A successful print proceeds to saving.
     */
    @Override
    public void onPrinterPrintSuccess() {
        saveOrder();
    }

    /**
     * With the printer inactive, the order is saved without printing.
     */
    @Override
    public void onPrinterInactive() {
        saveOrder();
    }

    private void freePrinterManager() {
        PrinterManager.getInstance().freeListener(this);
    }

    /**
     * The server's time replaces the local order time. Marking the order synced keeps saveOrder
     * from flagging it appendable.
     */
    @Override
    public void onSubmitOrderSuccess(String time) {
        dismissLoadingDialog();
        m_BtnCommit.setClickable(true);
        m_Order.setOrderTime(time);
        m_Order.setSync(true);
        saveOrder();
    }

    @Override
    public void onSubmitOrderFailure(String msg, String extMsg) {
        dismissLoadingDialog();
        onFinishSubmit();
        // The extra detail is shown only in debug mode.
        if (CommonUtils.isDebugModeEnabled()) {
            UIUtils.showConfirmDialog(this, msg, extMsg);
        } else {
            UIUtils.showConfirmDialog(this, msg);
        }
    }

    /**
     * Created lazily. An existing dialog, such as the printing one built in submitOrder, is
     * reused.
     */
    public void showLoadingDialog() {
        if (m_DialogLoading == null) {
            m_DialogLoading = UIUtils.createLoadingDialog(this);
        }
        DialogManager.show(m_DialogLoading);
    }

    public void dismissLoadingDialog() {
        DialogManager.dismiss(m_DialogLoading);
        // Cleared so the next show creates a new dialog.
        m_DialogLoading = null;
    }

    private void showCheckSecurityCodeDialog(CommonUtils.PW_PROTECTION pwProtection, Runnable callback) {
        // Hands the protection type and the follow-up step to checkPassword.
        EasyOrder.getInstance().checkPassword(pwProtection ,callback);
    }

    /**
     * Shared failure exit: the payment is discarded and commit can be pressed again.
     */
    private void onFinishSubmit() {
        m_PaymentInfo = null;
        m_BtnCommit.setClickable(true);
    }

    /**
     * The projected amount is the order's current count for this dish id plus the increment, and
     * each limit applies only when it is above zero. For example, with 4 ordered and an increment
     * of 1, a per-order maximum of 5 passes, while a maximum of 4 broadcasts the per-order event
     * and returns true. If both limits are exceeded, only the per-order event is sent.
     */
    private boolean isExceeded(int dishId, int increment) {
        boolean b = false;
        int count = m_Order.getDishCount(dishId);
        int v = count + increment;
        JDDD_Dish dish = DishInfoManager.getInstance().getDish(dishId);
        Intent intent = null;
        if (dish.getMaxSubmitQuantity() > 0 && v > dish.getMaxSubmitQuantity()) {
            intent = new Intent("event.exceed.add2CartLimit");
        }
        if (dish.getMaxQuantityPerOrder() > 0 && v > dish.getMaxQuantityPerOrder()) {
            intent = new Intent("event.exceed.maxQuantityPerOrder");
        }
        if (intent != null) {
            LocalBroadcastManager.getInstance(EasyOrder.getInstance()).sendBroadcast(intent);
            b = true;
        }
        return b;
    }

    @Override
    protected void onDestroy() {
        // Releases the thumbnail cache held for this activity before the base class tears down.
        LruCacheManager.getInstance().releaseCache(LruCacheManager.CACHE_DISH_THUMBNAIL, this);
        super.onDestroy();
    }
}
