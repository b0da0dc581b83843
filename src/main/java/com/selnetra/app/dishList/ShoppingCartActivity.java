/*
 * Shows the shopping cart as an editable list, lets the user set the table number, remarks,
 * discount and payment, and submits the cart as an order. Dish rows are edited in place through
 * ShoppingCartAdapter, and every row change recomputes m_Order's totals, refreshes the price bar
 * and writes the list back to ShoppingCartManager. Submission runs doCommit to validate and fill
 * in the order, then an optional password check, then submitOrder. submitOrder takes one of three
 * routes: the local server on a worker thread, a remote SubmitOrderRequest, or saving and printing
 * on this device chosen by system mode. Printer and request callbacks re-enter saveOrder, with
 * m_IsOrderSaved, m_MergedOrder and m_OrderChangeLog carrying state between these steps, and
 * onFinishSubmit is the shared exit that re-enables the commit button.
 */
package com.selnetra.app.dishList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.JDDD.R;
import com.selnetra.app.EasyOrder;
import com.selnetra.app.common.JDDDActivity;
import com.selnetra.app.common.dialog.DiscountDialog;
import com.selnetra.app.common.dialog.DishCustomAddPopupWindow;
import com.selnetra.app.common.dialog.EditRemarkDialog;
import com.selnetra.app.common.dialog.InputDialog;
import com.selnetra.app.common.dialog.PaymentDialog;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.bean.JDDD_Order;
import com.selnetra.bean.JDDD_Surcharge;
import com.selnetra.bean.log.AddOnOrderLog;
import com.selnetra.bean.log.OrderChangeLog;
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
import com.selnetra.ui.filter.MoneyInputFilter;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements the popup, printer and submit-request listener interfaces so those components call
 * back into this activity; the printer and request callbacks drive the later steps of submission.
 */
public class ShoppingCartActivity extends JDDDActivity implements View.OnClickListener,
        DishCustomAddPopupWindow.OnAddDishListener, PrinterManager.PrinterListener, SubmitOrderRequest.SubmitOrderListener {

    /**
     * The cart being shown and submitted; initData builds it from ShoppingCartManager, and after a
     * local-server submit in printing mode it is replaced by the order returned through outOrder.
     */
    private JDDD_Order m_Order;
    private ShoppingCartAdapter m_ShoppingCartAdapter;
    private Button m_BtnTableNum;
    private Button m_BtnCommit;
    private Button m_BtnEdit;
    private LinearLayout m_BlockActionLayout;
    private ImageView m_ImageViewNoOrder;
    private TextView m_TextViewPrice;
    private TextView m_TextViewPriceOrg;

    /**
     * When true, rows show the count and price edit fields and the delete buttons; flipped by
     * toggleDisplayMode.
     */
    private boolean m_IsEditMode = false;

    /**
     * Resource folder prefixed to each dish's thumbnail name in getView.
     */
    private String m_Dir;
    /**
     * Row index of the dish being customised in DishCustomAddPopupWindow; onAddDish uses it to
     * replace that row.
     */
    private int m_IndexOfArray;

    /**
     * showLoadingDialog reuses this dialog while it is non-null, so submitOrder can assign a
     * dialog with the printing message here and have doPrintOrder show that one.
     */
    private Dialog m_DialogLoading;
    /**
     * Change log for an add-on order; it is printed with the order and passed to
     * OrderManager.updateOrder.
     */
    private OrderChangeLog m_OrderChangeLog;
    /**
     * Stored order for the same table, and a copy of it merged with m_Order; both are set by
     * prepareAddOnOrder, and a non-null m_MergedOrder makes saveOrder update the stored order
     * instead of inserting a new one.
     */
    private JDDD_Order m_OrigOrder;
    private JDDD_Order m_MergedOrder;

    /**
     * Result of PaymentDialog; when set, doCommit marks the order paid, and submitOrder skips the
     * local server route and the add-on merge.
     */
    private JDDD_Order m_PaymentInfo;
    /**
     * True once the local server has stored the order; saveOrder then only navigates away, and
     * doPrintOrder leaves the change log sequence alone.
     */
    private boolean m_IsOrderSaved = false;

    /**
     * Remark typed by the user, kept across openings of the remark dialog; the default remark is
     * added only at commit time.
     */
    private String m_StrRemark = "";

    /**
     * Skin and colour settings read once at construction and applied to the buttons in the init
     * methods and changeSkin; the button text colour is the one chosen to suit the theme colour as
     * background.
     */
    private final boolean m_DefaultSkin;
    private final int m_ThemeColor;
    private final int m_ButtonTextColor;

    public ShoppingCartActivity() {
        m_DefaultSkin = CommonUtils.defaultButtonSkinVisible();
        m_ThemeColor = UIUtils.getLightThemeColor();
        m_ButtonTextColor = UIUtils.getTextColorForBackgroundColor(m_ThemeColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shoppingcart);

        // initData must run before initView, which reads m_Order for the empty-cart image, the
        // prices and the adapter.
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
     * Builds a new order from the cart list and the configured surcharges and computes its totals;
     * the add-on merge state starts empty.
     */
    private void initData() {
        m_Dir = EasyOrder.getInstance().getItemRscDir();

        m_Order = new JDDD_Order();
        List<JDDD_Dish> dishList = ShoppingCartManager.getInstance().getCart();
        m_Order.setDishList(dishList);
        m_Order.updateTotalPrice();

        List<JDDD_Surcharge> surchargeList = SurchargeManager.getInstance().getSurchargeList();
        m_Order.setSurchargeList(surchargeList);

        m_OrigOrder = null;
        m_MergedOrder = null;
        m_OrderChangeLog = null;
    }

    /**
     * The pay button is shown only when payment is enabled, pay-on-submit is off and cart payment
     * is on; in every other case it is invisible but keeps its space, and no click listener is
     * attached.
     */
    private void initPaymentView() {
        Button button = (Button) findViewById(R.id.btn_pay);
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(m_ThemeColor));
        button.setTextColor(m_ButtonTextColor);

        if (!CommonUtils.isPaymentEnabled() || CommonUtils.isPayWhenSubmitEnabled()
                || !CommonUtils.isShoppingCartPayEnabled()) {
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(v -> showPaymentDialog());
        }
    }

    /**
     * Runs the same checks as doCommit before asking for payment: a non-empty cart, a confirmed
     * price for every editable-price dish, and a table number.
     */
    private void showPaymentDialog() {
        if (m_Order.getDishList().isEmpty()) {
            UIUtils.showToast(this, R.string.no_dishes);
            return;
        }
        for (JDDD_Dish item : m_Order.getDishList()) {
            if (item.getSelectedDish().isEditablePrice() &&
                    !ShoppingCartManager.getInstance().isPriceAssigned(item.getSelectedDish().getID())) {
                UIUtils.showToast(this, R.string.prompt_unconfirmed_prices);
                return;
            }
        }
        if (m_BtnTableNum.getText().toString().trim().isEmpty()) {
            if (CommonUtils.isFixedTableNum()) {
                // After a table is picked, the selection dialog calls this method again, so all
                // checks restart with the new table number.
                showTableSelectDialog(this::showPaymentDialog);
            } else {
                UIUtils.showToast(this, getString(R.string.please_input_tab_no));
            }
        } else {
            // Charges the transaction price; OK stores the dialog's payment info and commits with
            // isPaid true, which skips the place-order password check.
            float totalPrice = m_Order.getTxnPrice();
            PaymentDialog paymentDialog = new PaymentDialog(ShoppingCartActivity.this, totalPrice);
            paymentDialog.setCancelListener(v -> paymentDialog.dismiss());
            paymentDialog.setOKListener(v -> {
                m_PaymentInfo = paymentDialog.getPaymentInfo();
                doCommit(true);
                paymentDialog.dismiss();
            });
            paymentDialog.show();
        }
    }

    /**
     * The remark dialog opens with the current remark and stores the edited text only on OK; an
     * empty cart blocks it with a message.
     */
    private void initRemarksView() {
        Button button = (Button) findViewById(R.id.btn_remarks);
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(m_ThemeColor));
        button.setTextColor(m_ButtonTextColor);

        button.setOnClickListener(v -> {
            if (m_Order.getDishList().isEmpty()) {
                UIUtils.showToast(this, R.string.no_dishes);
                return;
            }

            EditRemarkDialog editRemarkDialog = new EditRemarkDialog(ShoppingCartActivity.this);
            editRemarkDialog.setInputContent(m_StrRemark);
            editRemarkDialog.setCancelListener(v1 -> editRemarkDialog.dismiss());
            editRemarkDialog.setOKListener(v12 -> {
                m_StrRemark = editRemarkDialog.getInputContent();
                editRemarkDialog.dismiss();
            });
            editRemarkDialog.show();
        });
    }

    /**
     * Puts the configured default remark on its own line before the user's remark, unless the
     * default is empty or the remark already starts with it, so repeated commits don't stack it.
     * With default "A": an empty remark becomes "A", "B" becomes "A", a line break, then "B", and
     * a remark already beginning with "A" is returned unchanged.
     */
    private String addDefaultRemark(String remark) {
        String defaultRemarks = CommonUtils.getDefaultRemarks();
        if (defaultRemarks.isEmpty() || remark.startsWith(defaultRemarks)) {
            return remark;
        }

        if (remark.isEmpty()) {
            remark = defaultRemarks;
        } else {
            remark = defaultRemarks + "\n" + remark;
        }
        return remark;
    }

    /**
     * Hidden when discounts are off or remote submission is on; the listener is attached either
     * way, and the dialog opens only after the discount password check.
     */
    private void initDiscountView() {
        Button button = (Button) findViewById(R.id.btn_discount);
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(m_ThemeColor));
        button.setTextColor(m_ButtonTextColor);

        if (!CommonUtils.isDiscountFunctionEnabled() || CommonUtils.isRemoteSubmitEnabled())
            button.setVisibility(View.INVISIBLE);
        else
            button.setVisibility(View.VISIBLE);

        button.setOnClickListener(v -> {
            if (m_Order.getDishList().isEmpty()) {
                UIUtils.showToast(this, R.string.no_dishes);
                return;
            }

            showCheckSecurityCodeDialog(CommonUtils.PW_PROTECTION.PW_PROTECTION_DISCOUNT, this::showDiscountDialog);
        });
    }

    /**
     * Passes the undiscounted total and the current transaction price without surcharges. If the
     * entered price differs from the total it becomes the order discount, the price turns red and
     * the struck-through original is shown; entering the total itself clears the discount and
     * restores the normal display.
     */
    private void showDiscountDialog() {
        float totalPrice = m_Order.getTotalPrice();
        float txnTotalPrice = m_Order.getTxnPrice() - m_Order.getSurchargeTotal();
        DiscountDialog discountDialog = new DiscountDialog(ShoppingCartActivity.this, totalPrice,
                txnTotalPrice);
        discountDialog.setCancelListener(v -> discountDialog.dismiss());
        discountDialog.setOKListener(v -> {
            float discountPrice = discountDialog.getDiscountPrice();
            if (discountPrice != totalPrice) {
                m_Order.setDiscountPrice(discountPrice);

                // m_TextViewPriceOrg keeps the text last set by updateTextViewPrice, so it shows
                // the price from before this discount.
                m_TextViewPrice.setText(StrUtils.getPriceString(m_Order.getTxnPrice(), false));
                m_TextViewPrice.setTextColor(Color.RED);
                UIUtils.shrinkCurrencySymbol(m_TextViewPrice);

                m_TextViewPriceOrg.setVisibility(View.VISIBLE);
                updateTextViewSurcharge();
                focusTextViewPrice();
            } else {
                // -1 is the value this class uses for no discount, as it does for dish discount
                // prices.
                m_Order.setDiscountPrice(-1);
                updateTextViewPrice();
            }
            m_TextViewPrice.invalidate();
            discountDialog.dismiss();
        });
        discountDialog.show();
    }

    private void initView() {
        initPaymentView();
        initRemarksView();
        initDiscountView();

        m_BtnTableNum = (Button) findViewById(R.id.btn_table_num);
        m_BtnTableNum.setTextColor(m_ThemeColor);

        m_BtnCommit = (Button) findViewById(R.id.btn_commit);
        m_BtnCommit.setOnClickListener(this);

        m_BtnEdit = (Button)findViewById(R.id.btn_edit);
        m_TextViewPrice = (TextView) findViewById(R.id.tv_total_price);
        m_TextViewPriceOrg = (TextView) findViewById(R.id.tv_total_price_org);
        // Strike-through marks the original price shown next to a discounted total.
        m_TextViewPriceOrg.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        m_ImageViewNoOrder = (ImageView) findViewById(R.id.iv_no_order);
        m_BlockActionLayout = (LinearLayout)findViewById(R.id.layout_block_action);

        findViewById(R.id.btn_back).setOnClickListener(this);
        m_BtnTableNum.setOnClickListener(this);
        m_BtnEdit.setOnClickListener(this);

        if (CommonUtils.isHideTotalEnabled()) {
            findViewById(R.id.layout_total_price).setVisibility(View.INVISIBLE);
        }
        if (CommonUtils.isSaveLastTableNum()) {
            m_BtnTableNum.setText(CommonUtils.getLastTableNum());
        }
        // With fixed tables, a saved table number survives only if it is still in the selectable
        // list; otherwise the field starts empty. Example: tables T1 and T2 with T3 saved leave
        // the field blank.
        if (CommonUtils.isFixedTableNum()) {
            List<String> arTables = AppInfoManager.getSelectableTables();

            if (CommonUtils.isSaveLastTableNum()) {
                String lastTableNum = CommonUtils.getLastTableNum();
                if (!lastTableNum.isEmpty()) {
                    boolean isSelected = false;
                    for (String item : arTables) {
                        if (item.equals(lastTableNum)) {
                            m_BtnTableNum.setText(item);
                            isSelected = true;
                            break;
                        }
                    }
                    if (!isSelected) {
                        m_BtnTableNum.setText("");
                    }
                } else {
                    m_BtnTableNum.setText("");
                }
            } else {
                m_BtnTableNum.setText("");
            }
            // A single selectable table is always used, and the button is made non-clickable so it
            // can't be changed.
            if (arTables.size() == 1) {
                m_BtnTableNum.setText(arTables.get(0));
                m_BtnTableNum.setClickable(false);
            }
        }

        // Shows the empty-cart image when the cart starts empty; onDeleteItem shows it when the
        // last row is removed.
        if (m_Order.getDishList().isEmpty()) {
            m_ImageViewNoOrder.setVisibility(View.VISIBLE);
        }

        updateTextViewPrice();

        ListView lvShoppingCart = (ListView) findViewById(R.id.lv_shopping_cart);
        m_ShoppingCartAdapter = new ShoppingCartAdapter();
        lvShoppingCart.setAdapter(m_ShoppingCartAdapter);
        //点击item按下变色，为了去除，设置透明色
        lvShoppingCart.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lvShoppingCart.setItemsCanFocus(true);
        OverScrollDecoratorHelper.setUpOverScroll(lvShoppingCart);

        changeSkin();

        // Tapping the title scrolls the list back to the first row.
        findViewById(R.id.tv_shopping_cart_title).setOnClickListener(v -> lvShoppingCart.smoothScrollToPosition(0));

        UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
        UIUtils.fitsWindowSize(findViewById(R.id.layout_header), 5);
        UIUtils.fitsWindowSize(findViewById(R.id.lv_shopping_cart), 5);
        UIUtils.fitsWindowSize(findViewById(R.id.iv_no_order), 5);
        UIUtils.fitsWindowSize(findViewById(R.id.layout_bottom_info_bar), 5);
        UIUtils.fitsWindowSize(findViewById(R.id.layout_bottom_action_bar), 13);
    }

    /**
     * Skin images are applied after the first layout pass, and the listener removes itself so this
     * runs once. The default skin tints the commit button with the theme colour; otherwise the
     * button gets a skin image and its text is cleared.
     */
    private void changeSkin() {
        final ViewGroup rootView = (ViewGroup) findViewById(R.id.layout_shopping_cart);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from Jelly Bean on; older versions need the
                // deprecated method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                UIUtils.loadSkinImage(m_BtnEdit, "local_btn_edit.png");

                if (m_DefaultSkin) {
                    ViewCompat.setBackgroundTintList(m_BtnCommit, ColorStateList.valueOf(m_ThemeColor));
                    m_BtnCommit.setTextColor(m_ButtonTextColor);
                } else {
                    UIUtils.loadSkinImage(m_BtnCommit, "local_btn_tijiao_ch.png", R.drawable.btn_commit);

                    m_BtnCommit.setText("");
                }
            }
        });
    }

    /**
     * Fixed tables are picked from a list with nothing run afterwards; otherwise the table number
     * is typed in.
     */
    private void changeTableCode() {
        if (CommonUtils.isFixedTableNum()) {
            showTableSelectDialog(null);
        } else {
            showInputTableCodeDialog();
        }
    }

    /**
     * Free-text table entry; the input is shown on the button and, when enabled, saved as the last
     * table number. Cancel changes nothing.
     */
    private void showInputTableCodeDialog() {
        InputDialog inputDialog = new InputDialog(this, getString(R.string.please_input_tab_no), false);
        inputDialog.setOKListener((dialog,which) -> {
            String inputContent = inputDialog.getInputContent();
            m_BtnTableNum.setText(inputContent);
            if (CommonUtils.isSaveLastTableNum()) {
                CommonUtils.saveLastTableNum(inputContent);
            }
        });
        inputDialog.setCancelListener((dialog,which) -> {});
        inputDialog.show();
    }

    /**
     * Lists the selectable tables. Picking one sets it, saves it when enabled and then runs
     * onSelected, which lets payment or commit resume where they stopped; Cancel leaves the table
     * as it was and skips onSelected.
     */
    private void showTableSelectDialog(Runnable onSelected) {
            String[] items = AppInfoManager.getSelectableTables().toArray(new String[0]);
            AlertDialog dialog = UIUtils.createAlertDialogBuilder(ShoppingCartActivity.this)
                    .setTitle(getResources().getString(R.string.prompt_select_table))
                    .setNegativeButton(getResources().getString(R.string.cancel), (dialog1, which) -> {})
                    .setItems(items, (dialog12, which) -> {
                        m_BtnTableNum.setText(items[which]);
                        if (CommonUtils.isSaveLastTableNum()) {
                            CommonUtils.saveLastTableNum(items[which]);
                        }

                        if (onSelected != null) {
                            onSelected.run();
                        }
                    })
                    .create();
            dialog.show();
            UIUtils.decorateAlertDialog(dialog);
    }

    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent intent) {
        // Only this request and result code pair is handled; any other combination is ignored.
        if (2 == requestCode) {
            if (22 == resultCode) {
                doPrintOrder();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first goes through UIUtils.allowClick and is dropped when it refuses.
        if (!UIUtils.allowClick())
            return;

        if (v.getId() == R.id.btn_table_num) {
            showCheckSecurityCodeDialog(CommonUtils.PW_PROTECTION.PW_PROTECTION_CHANGE_TABLE_NUM, this::changeTableCode);
        }
        else if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
        else if (v.getId() == R.id.btn_edit) {
            if (!m_Order.getDishList().isEmpty())
                toggleDisplayMode();
        }
        else if (v.getId() == R.id.btn_commit) {
            // With pay-on-submit active and no remote submission, commit goes through the payment
            // dialog. Otherwise the button is disabled before doCommit so a second tap can't start
            // another submit, and onFinishSubmit re-enables it.
            if (CommonUtils.isPaymentEnabled() && CommonUtils.isPayWhenSubmitEnabled()
                    && !CommonUtils.isRemoteSubmitEnabled()) {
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
     * Validates the cart and table number, then fills in the order fields. Each failed check calls
     * onFinishSubmit, which clears any payment info and re-enables the commit button. isPaid true
     * comes from the payment dialog and submits at once; false re-enables the button and submits
     * only through the place-order password check.
     */
    private void doCommit(boolean isPaid) {
        if (m_Order.getDishList().isEmpty()) {
            UIUtils.showConfirmDialog(this, getString(R.string.no_dishes));
            onFinishSubmit();
            return;
        }
        for (JDDD_Dish item : m_Order.getDishList()) {
            if (item.getSelectedDish().isEditablePrice() &&
                    !ShoppingCartManager.getInstance().isPriceAssigned(item.getSelectedDish().getID())) {
                UIUtils.showToast(this, R.string.prompt_unconfirmed_prices);
                onFinishSubmit();
                return;
            }
        }

        String strTabCode = m_BtnTableNum.getText().toString();
        if (strTabCode.trim().isEmpty()) {
            if (CommonUtils.isFixedTableNum()) {
                // The selected table restarts doCommit with the same isPaid value.
                showTableSelectDialog(() -> doCommit(isPaid));
            } else {
                UIUtils.showConfirmDialog(this, getString(R.string.please_input_tab_no));
            }
            onFinishSubmit();
            return;
        }

        //提交时，能打折就用折扣后，没打折就老老实实原价(有可能原价已被修改)
        for (JDDD_Dish dish : m_Order.getDishList()) {
            if (dish.getDiscountPrice() != -1) {
                dish.setPrice(dish.getDiscountPrice());
            }
        }

        Date orderDate = Calendar.getInstance().getTime();
        String orderTime = DateUtils.getTime(orderDate);
        if (m_Order == null)
            m_Order = new JDDD_Order();
        // The order id is derived from the same timestamp that gives the order time.
        OrderManager.createOrderId(m_Order, orderDate);

        // The normalized list replaces the cart list in m_Order before submission.
        List<JDDD_Dish> dishList = OrderManager.normalizeSubmittedDishList(m_Order.getDishList());
        m_Order.setDishList(dishList);

        m_Order.setOrderTime(orderTime);
        m_Order.setTableCode(strTabCode);

        String remark = addDefaultRemark(m_StrRemark);
        m_Order.setRemark(remark);

        // Payment details come from the payment dialog result, with the order time used as the
        // payment time.
        if (m_PaymentInfo != null) {
            m_Order.setPaid(true);
            m_Order.setPayTime(orderTime);
            m_Order.setPayType(m_PaymentInfo.getPayType());
            m_Order.setPayTypeName(m_PaymentInfo.getPayTypeName());
            m_Order.setPayAmount(m_PaymentInfo.getPayAmount());
        }

        if (isPaid) {
            submitOrder();
        } else {
            m_BtnCommit.setClickable(true);

            showCheckSecurityCodeDialog(CommonUtils.PW_PROTECTION.PW_PROTECTION_PLACE_ORDER, this::submitOrder);
        }
    }

    /**
     * Acts only with add-on ordering on and remote submission off, looking up the stored order for
     * the table. No stored order means a new order and true. Otherwise a copy of it is merged with
     * m_Order; on failure both fields are cleared, an error naming the item index is logged and
     * false is returned, and on success an AddOnOrderLog records the merged, original and added
     * orders.
     */
    private boolean prepareAddOnOrder() {
        if (CommonUtils.isAddOnOrderEnabled() && !CommonUtils.isRemoteSubmitEnabled()) {
            JDDD_Order original = OrderManager.getOrder(m_Order.getTableCode());
            m_OrigOrder = original;

            if (original == null) {
                return true;
            }

            m_MergedOrder = new JDDD_Order(original);
            AtomicInteger errIndex = new AtomicInteger();
            if (!m_MergedOrder.merge(m_Order, errIndex)) {
                m_OrigOrder = null;
                m_MergedOrder = null;
                String errMsg = AppInfoManager.getString(R.string.err_merge_failure) + "\n" +
                        AppInfoManager.getString(R.string.prompt_item_different_info);
                errMsg = AppInfoManager.constructItemMergeErrMsg(errMsg, errIndex.get());

                ErrorLogManager.logOrderError(errMsg);

                return false;
            }

            m_OrderChangeLog = new AddOnOrderLog(m_MergedOrder, m_OrigOrder, m_Order);
        }

        return true;
    }

    /**
     * Clears state from any earlier attempt, then picks a route. Unpaid orders with a local server
     * go to OrderManager.submitOrder. Otherwise unpaid orders first prepare the add-on merge, and
     * the order then goes to the remote request or is saved or printed according to the system
     * mode.
     */
    private void submitOrder() {
        m_BtnCommit.setClickable(false);
        m_IsOrderSaved = false;
        m_OrigOrder = null;
        m_MergedOrder = null;
        m_OrderChangeLog = null;

        if (m_PaymentInfo == null && CommonUtils.isLocalServerEnabled()) {
            showLoadingDialog();
            // OrderManager.submitOrder runs on a worker thread, and its result is handled through
            // runOnUiThread, since dialogs and views must be touched on the UI thread.
            new Thread(() -> {
                StringBuilder errMsg = new StringBuilder();
                AtomicReference<OrderChangeLog> outChangeLog = new AtomicReference<>();
                AtomicReference<JDDD_Order> outOrder = new AtomicReference<>();
                int resp = OrderManager.submitOrder(m_Order, outOrder, outChangeLog, errMsg,
                        OrderManager.OrderSource.ORDER_SOURCE_LOCAL);
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    // 200 is the only response treated as success. In printing mode the order and
                    // change log from outOrder and outChangeLog replace the local ones, and the
                    // loading dialog is replaced by one with the printing message, which
                    // doPrintOrder then shows.
                    if (resp == 200) {
                        m_IsOrderSaved = true;
                        CommonUtils.setOrderSerialNum(m_Order.getSerialNum());

                        if (AppInfoManager.getInstance().isPrintingMode()) {
                            m_DialogLoading = UIUtils.createLoadingDialog(this, getString(R.string.prompt_submit_succeeded_start_printing));
                            m_Order = outOrder.get();
                            m_OrderChangeLog = outChangeLog.get();
                            doPrintOrder();
                        } else {
                            onSaveOrderSuccess();
                        }
                    } else {
                        onSaveOrderFailure();
                    }
                });
            }).start();
        } else {
            // The add-on merge applies only to unpaid orders; a merge failure ends the submit with
            // an error dialog.
            if (m_PaymentInfo == null && !prepareAddOnOrder()) {
                UIUtils.showConfirmDialog(this, getString(R.string.err_merge_failure));
                onFinishSubmit();
                return;
            }

            // The remote request reports back through onSubmitOrderSuccess or
            // onSubmitOrderFailure.
            if (CommonUtils.isRemoteSubmitEnabled()) {
                showLoadingDialog();
                SubmitOrderRequest submitOrderRequest = new SubmitOrderRequest(this, this);
                submitOrderRequest.submitOrder(m_Order);
            } else {
                // Mode 0 saves directly; mode 2 prints first, and the printer callbacks then call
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
    }

    /**
     * Shows loading and hands the order and change log to PrinterManager with this activity as the
     * printer listener. For a change log not yet saved, its sequence is one more than the number
     * of logs stored for the order, for example two stored logs give sequence 3.
     */
    private void doPrintOrder() {
        showLoadingDialog();
        if (m_OrderChangeLog != null && !m_IsOrderSaved) {
            int cnt = OrderManager.countDishUpdatedLog(m_OrderChangeLog.getOrderNum());
            m_OrderChangeLog.setSeq(cnt + 1);
        }
        PrinterManager.getInstance().printOrder(m_Order, m_OrderChangeLog, this, this);
    }

    /**
     * A call after the local server has already stored the order only navigates back. Otherwise,
     * on a worker thread, a new order is inserted, or with a merged add-on order the stored order
     * is updated along with its change log. A new order that saves successfully and is unpaid and
     * not synced, with add-on and default add-on both enabled, is marked appendable for its table.
     */
    private void saveOrder() {
        if (m_IsOrderSaved) {
            backToMainPage();
            return;
        }

        showLoadingDialog();
        new Thread(() -> {
            boolean result;
            if (m_MergedOrder == null) {
                result = OrderManager.saveOrder(m_Order);
                if (result) {
                    CommonUtils.setOrderSerialNum(m_Order.getSerialNum());
                }
                if (result && !m_Order.isPaid() && !m_Order.isSync() && CommonUtils.isAddOnOrderEnabled() && CommonUtils.isOrderDefaultAddOnEnabled()) {
                    OrderManager.setOrderAppendable(m_Order.getDatabaseID(), m_Order.getTableCode(), true);
                }
            } else {
                result = OrderManager.updateOrder(m_MergedOrder, m_OrderChangeLog);
            }
            // The lambda needs an effectively final copy, since result is assigned in two
            // branches.
            boolean finalResult = result;
            runOnUiThread(() -> {
                if (finalResult) {
                    onSaveOrderSuccess();
                } else {
                    onSaveOrderFailure();
                }
            });
        }).start();
    }

    /**
     * The user must confirm the success dialog before the cart is cleared and the activity leaves.
     */
    private void onSaveOrderSuccess() {
        dismissLoadingDialog();
        UIUtils.showConfirmDialog(this, getString(R.string.commit_success), (dialog,which) -> {
            backToMainPage();
        });
    }

    /**
     * Empties the cart, drops the printer listener and opens either DishListActivity at position 0
     * or MainActivity, depending on the skip-main-page setting. FLAG_ACTIVITY_CLEAR_TOP brings
     * back an existing instance of the target activity and closes the activities above it.
     */
    private void backToMainPage() {
        ShoppingCartManager.getInstance().reset();
        freePrinterManager();
        Intent intent;
        if (CommonUtils.isSubmitOrderForceSelectMenuEnabled()) {
            AppInfoManager.getInstance().setForceSelectMenu(true);
        }
        if (CommonUtils.isSkipMainPage()) {
            intent = new Intent(ShoppingCartActivity.this, DishListActivity.class);
            intent.putExtra("position", 0);
        } else
            intent = new Intent(ShoppingCartActivity.this, MainActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, -1, this);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left,R.anim.anim_exit_2_right);
    }

    /**
     * Keeps the cart as it is so the user can retry; the commit button is re-enabled.
     */
    private void onSaveOrderFailure() {
        dismissLoadingDialog();
        UIUtils.showConfirmDialog(this, getString(R.string.prompt_submit_failure));
        onFinishSubmit();
    }

    /**
     * No surcharges hides the row. One surcharge shows its name as the label and hides the tooltip
     * icon; with several, the label stays and a tap shows each surcharge's price tag in a tooltip.
     */
    private void updateTextViewSurcharge() {
        int surchargeCnt = m_Order.getSurchargeList().size();
        ViewGroup layoutSurcharge = (ViewGroup)findViewById(R.id.layout_surcharge);
        if (surchargeCnt == 0) {
            layoutSurcharge.setVisibility(View.GONE);
        } else {
            float surchargeTotal = m_Order.getSurchargeTotal();
            String s = StrUtils.getPriceString(surchargeTotal, false);
            TextView tvSurcharge = (TextView)findViewById(R.id.tv_surcharge);
            tvSurcharge.setText(s);
            UIUtils.shrinkCurrencySymbol(tvSurcharge);
            if (surchargeCnt == 1) {
                s = m_Order.getSurchargeList().get(0).getName() + ":";
                ((TextView)findViewById(R.id.tv_surcharge_title)).setText(s);
                findViewById(R.id.iv_tooltip).setVisibility(View.GONE);
            } else {
                List<String> surchargePriceTagList = m_Order.getSurchargePriceTagList();
                layoutSurcharge.setOnClickListener(v -> UIUtils.showTooltip(ShoppingCartActivity.this, tvSurcharge, surchargePriceTagList, false));
            }
        }
    }

    /**
     * Shows the transaction price in black with the original-price view hidden, the display for an
     * order without a discount; it also refreshes the surcharges and scrolls the price into view.
     */
    private void updateTextViewPrice() {
        String s = StrUtils.getPriceString(m_Order.getTxnPrice(), false);
        m_TextViewPrice.setText(s);
        m_TextViewPriceOrg.setText(s);
        m_TextViewPriceOrg.setVisibility(View.GONE);
        m_TextViewPrice.setTextColor(getResources().getColor(R.color.black_text));
        UIUtils.shrinkCurrencySymbol(m_TextViewPrice);

        updateTextViewSurcharge();
        focusTextViewPrice();
    }

    /**
     * Posting waits until the new text is laid out, so fullScroll reaches the right end of a price
     * wider than the scroll view.
     */
    private void focusTextViewPrice() {
        final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.sv_total_price);
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_RIGHT));
    }

    /**
     * Rebinding all rows applies the new mode's visibility to the edit fields and delete buttons.
     */
    private void toggleDisplayMode() {
        m_IsEditMode = !m_IsEditMode;
        m_ShoppingCartAdapter.notifyDataSetChanged();
    }

    /**
     * Binds each dish in m_Order to a row and handles the row's buttons and edit fields; its edit
     * handlers change m_Order directly and end in onUpdateDishOrdered.
     */
    public class ShoppingCartAdapter extends BaseAdapter {
        /**
         * Row whose price or count field last lost focus; getView always inflates a new view for
         * this position instead of reusing convertView.
         */
        int m_LastFocusedPos = -1;

        public ShoppingCartAdapter() {
        }

        @Override
        public int getCount() {
            return m_Order.getDishList().size();
        }

        /**
         * Rows read their dishes from m_Order by position rather than through getItem.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void update() {
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null || position == m_LastFocusedPos)
                convertView = LayoutInflater.from(ShoppingCartActivity.this).inflate(R.layout.activity_shoppingcart_item, parent, false);

            TextView tvWaiterSerialNum = (TextView) convertView.findViewById(R.id.tv_serial_num);
            ImageView ivItem = (ImageView) convertView.findViewById(R.id.iv_item);
            TextView tvItemName = (TextView) convertView.findViewById(R.id.tv_item_name);
            TextView tvItemPrice = (TextView) convertView.findViewById(R.id.tv_item_price);
            EditText etItemPrice = (EditText) convertView.findViewById(R.id.et_item_price);
            TextView tvItemCount = (TextView) convertView.findViewById(R.id.tv_item_count);
            EditText etItemCount = (EditText) convertView.findViewById(R.id.et_item_count);
            TextView tvItemTaste = (TextView) convertView.findViewById(R.id.tv_taste);
            TextView tvSubtotal = (TextView) convertView.findViewById(R.id.tv_subtotal);
            List<JDDD_Dish> dishList = m_Order.getDishList();
            if (dishList == null || dishList.isEmpty()) {
                return convertView;
            }
            // A dish with a selected sub-dish shows that sub-dish's name and price settings, while
            // the count, subtotal and thumbnail still come from the parent dish.
            final JDDD_Dish dish = m_Order.getDishList().get(position);
            JDDD_Dish subDish = dish;
            if (dish.hasSubDishes() && dish.isSubDishSelected()) {
                subDish = dish.getSubDish(dish.getSelectedSubDishIdx());
            }
            tvWaiterSerialNum.setText(String.valueOf(position + 1));
            UIUtils.loadThumbnailImage(ivItem, m_Dir + dish.getThumbnailName());
            String name = StrUtils.removeStringExtraSpace(subDish.getFullName());
            tvItemName.setText(name);
            if (CommonUtils.isDishPriceDisplayed()) {
                float subPrice = dish.getSubtotalPrice();
                // Red marks a discounted price, except on editable-price dishes.
                if (subDish.getDiscountPrice() != -1 && !subDish.isEditablePrice()) {
                    tvItemPrice.setTextColor(Color.RED);
                } else {
                    tvItemPrice.setTextColor(Color.BLACK);
                }

                // An editable price that hasn't been confirmed shows its placeholder name instead
                // of an amount, and the sub-dish price is set to 0.
                if (subDish.isEditablePrice() && !ShoppingCartManager.getInstance().isPriceAssigned(subDish.getID())) {
                    tvItemPrice.setText(subDish.getEditablePriceName());
                    subDish.setPrice(0);
                } else
                    tvItemPrice.setText(StrUtils.getPriceString(subPrice, false));
                tvSubtotal.setText(StrUtils.getPriceString(dish.getTotalPrice(), false));
                UIUtils.shrinkCurrencySymbol(tvItemPrice);
                UIUtils.shrinkCurrencySymbol(tvSubtotal);
            } else {
                tvItemPrice.setTextColor(Color.BLACK);
                tvItemPrice.setText("-");
                tvSubtotal.setText("-");
            }

            // The price field appears only in edit mode, and only for editable-price dishes.
            if (subDish.isEditablePrice() && m_IsEditMode)
                etItemPrice.setVisibility(View.VISIBLE);
            else
                etItemPrice.setVisibility(View.INVISIBLE);

            etItemPrice.setFilters(new InputFilter[]{new MoneyInputFilter()});
            // Gaining focus hides the price label, fills in the confirmed temporary price with the
            // cursor at the end, and shows m_BlockActionLayout. Losing focus stores the price,
            // makes the field unfocusable again so only a tap re-enters it, and hides
            // m_BlockActionLayout.
            etItemPrice.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    m_LastFocusedPos = position;
                    onFinishEditingPrice(etItemPrice, tvItemPrice, position);
                    etItemPrice.setFocusable(false);
                    etItemPrice.setFocusableInTouchMode(false);
                    m_BlockActionLayout.setVisibility(View.INVISIBLE);
                }
                else {
                    tvItemPrice.setVisibility(View.INVISIBLE);

                    if (ShoppingCartManager.getInstance().isPriceAssigned(dish.getSelectedDish().getID())) {
                        etItemPrice.setText(StrUtils.normalizePrice(ShoppingCartManager.getInstance().getTempPrice(dish.getSelectedDish().getID())));
                        int len = etItemPrice.length();
                        Selection.setSelection(etItemPrice.getText(), len);
                    } else {
                        etItemPrice.setText("");
                    }

                    m_BlockActionLayout.setVisibility(View.VISIBLE);
                }
            });
            etItemPrice.setOnClickListener(v -> onClickEditText(etItemPrice));
            // Done on the keyboard moves focus to m_BlockActionLayout, which triggers the
            // focus-loss path above; returning false keeps the default action handling.
            etItemPrice.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    m_BlockActionLayout.requestFocus();
                }
                return false;
            });

            String strItemCount = "" + dish.getCount();
            tvItemCount.setText(strItemCount);
            // Clearing and then appending leaves the cursor after the number.
            etItemCount.setText("");
            etItemCount.append(strItemCount);
            if (m_IsEditMode) {
                etItemCount.setVisibility(View.VISIBLE);
                tvItemCount.setVisibility(View.INVISIBLE);
            }
            else {
                etItemCount.setVisibility(View.INVISIBLE);
                tvItemCount.setVisibility(View.VISIBLE);
            }

            // Same focus pattern as the price field; losing focus applies the typed count.
            etItemCount.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    m_LastFocusedPos = position;
                    onFinishEditingCount(etItemCount, position);
                    etItemCount.setFocusable(false);
                    etItemCount.setFocusableInTouchMode(false);
                    m_BlockActionLayout.setVisibility(View.INVISIBLE);
                }
                else
                    m_BlockActionLayout.setVisibility(View.VISIBLE);
            });
            etItemCount.setOnClickListener(v -> onClickEditText(etItemCount));
            etItemCount.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    m_BlockActionLayout.requestFocus();
                }
                return false;
            });

            // List toString wraps the items in brackets, and the substring drops them, so a list
            // of Mild and Hot shows as Mild, Hot.
            if (dish.getTasteList() != null && !dish.getTasteList().isEmpty()) {
                String strTaste = dish.getTasteList().toString();
                tvItemTaste.setText(strTaste.substring(1, strTaste.length() - 1));
            } else
                tvItemTaste.setText("");
            Button btnDecre = (Button) convertView.findViewById(R.id.btn_decrement);
            Button btnIncre = (Button) convertView.findViewById(R.id.btn_increment);
            // Decrementing a count of 1 removes the row instead of storing 0.
            btnDecre.setOnClickListener(v -> {
                int number = dish.getCount() - 1;
                if (number == 0){
                    onDeleteItem(position);
                }
                else{
                    dish.setCount(number);
                    onUpdateDishOrdered();
                }
            });
            // Increments stop at 9999 and at the dish's maximum submit quantity.
            btnIncre.setOnClickListener(v -> {
                int number = dish.getCount() + 1;
                if (number > 9999)
                    return;

                if (isExceeded(dish.getID(), 1)) {
                    return;
                }

                dish.setCount(number);
                onUpdateDishOrdered();
            });

            Button btnDelete = (Button) convertView.findViewById(R.id.button_delete);
            if (m_IsEditMode) {
                btnDelete.setVisibility(View.VISIBLE);
            }
            else {
                btnDelete.setVisibility(View.INVISIBLE);
            }
            btnDelete.setOnClickListener(v -> {
                onDeleteItem(position);
            });

            Button btnUpdate = (Button) convertView.findViewById(R.id.button_update);
            // The customise button is hidden only for dishes without sub-dishes when no tastes
            // exist or tastes can't be selected.
            if (!dish.hasSubDishes() && (DishInfoManager.getInstance().getTasteList().isEmpty() ||
                    !CommonUtils.isTasteSelectable())) {
                btnUpdate.setVisibility(View.INVISIBLE);
            } else {
                btnUpdate.setVisibility(View.VISIBLE);
            }
            // The row index is kept so onAddDish can put the customised dish back in the same
            // place.
            btnUpdate.setOnClickListener(v -> {
                m_IndexOfArray = position;
                new DishCustomAddPopupWindow(ShoppingCartActivity.this, ShoppingCartActivity.this,
                        dish, true).show();
            });


            return convertView;
        }

        /**
         * An empty field sets the temporary price to -1 and the price to 0; otherwise the parsed
         * amount is used for both. The price goes to every row whose selected dish has the same
         * ID, so rows ordering the same dish share one price.
         */
        private void onFinishEditingPrice(EditText etItemPrice, TextView tvItemPrice, int position) {
            tvItemPrice.setVisibility(View.VISIBLE);
            hideKeyboard(etItemPrice);

            String strPrice = etItemPrice.getText().toString();
            JDDD_Dish dish = m_Order.getDishList().get(position).getSelectedDish();
            float price = 0;
            if (strPrice.isEmpty()) {
                ShoppingCartManager.getInstance().setTempPrice(-1, dish.getID());
            } else {
                price = Float.parseFloat(strPrice);
                ShoppingCartManager.getInstance().setTempPrice(price, dish.getID());
            }

            for (JDDD_Dish item : m_Order.getDishList()) {
                if (item.getSelectedDish().getID() == dish.getID()) {
                    item.getSelectedDish().setPrice(price);
                }
            }

            onUpdateDishOrdered();
        }

        /**
         * An empty field keeps the current count, and the value is clamped to 1 through 9999, so 0
         * becomes 1 and 12000 becomes 9999. An unchanged count, or an increase past the maximum,
         * only rebinds the rows so the field shows the stored count again; decreases are never
         * checked against the maximum.
         */
        private void onFinishEditingCount(EditText etItemCount, int position) {
            hideKeyboard(etItemCount);

            String strCount = etItemCount.getText().toString();

            JDDD_Dish dish = m_Order.getDishList().get(position);
            int count = dish.getCount();
            if (!StrUtils.isEmptyStr(strCount)) {
                count = Integer.parseInt(strCount);
            }
            if (count < 1)
                count = 1;
            else if (count > 9999)
                count = 9999;

            if (dish.getCount() == count) {
                notifyDataSetChanged();
                return;
            }

            int diff = count - dish.getCount();
            // diff is the added quantity; going from 3 to 5 checks 2 more units against the limit.
            if (diff > 0 && isExceeded(dish.getID(), diff)) {
                notifyDataSetChanged();
                return;
            }

            dish.setCount(count);
            onUpdateDishOrdered();
        }

        /**
         * Fields become focusable only on tap, the counterpart of the focus-loss handlers that
         * turn focusability off.
         */
        private void onClickEditText(EditText editText) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            showKeyboard(editText);
        }

        /**
         * Shared end of every row change: recompute totals, refresh the price bar, store the list
         * back in ShoppingCartManager so the cart keeps the change, and rebind the rows.
         */
        private void onUpdateDishOrdered() {
            m_Order.updateTotalPrice();
            updateTextViewPrice();
            ShoppingCartManager.getInstance().setCart(m_Order.getDishList());
            notifyDataSetChanged();
        }

        /**
         * An empty list or an out-of-range position is ignored.
         */
        private void onDeleteItem(int position) {
            List<JDDD_Dish> dishList = m_Order.getDishList();
            if (dishList == null || dishList.isEmpty())
                return;
            if (position < 0 || position >= dishList.size())
                return;

            dishList.remove(position);
            if (dishList.isEmpty()) {
                m_ImageViewNoOrder.setVisibility(View.VISIBLE);
            }

            onUpdateDishOrdered();
        }
    }

    /**
     * Called when the customise popup confirms; the cart manager replaces the dish at
     * m_IndexOfArray, and the order takes the cart list again before totals and rows are
     * refreshed.
     */
    @Override
    public void onAddDish(JDDD_Dish dish) {
        ShoppingCartManager.getInstance().updateOrderedDish(dish, m_IndexOfArray);
        List<JDDD_Dish> dishList = ShoppingCartManager.getInstance().getCart();
        m_Order.setDishList(dishList);

        m_Order.updateTotalPrice();
        m_ShoppingCartAdapter.update();
        updateTextViewPrice();
    }

    private void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    /**
     * The keyboard is hidden only when the input method manager reports itself active.
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Without an SD card the back press is refused with a message. Otherwise the printer listener
     * is released and the activity finishes with result code 2.
     */
    @Override
    public void onBackPressed() {
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        freePrinterManager();
        setResult(2);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left,R.anim.anim_exit_2_right);
    }

    /**
     * Reports the printer address and re-enables commit. The error is logged and the activity left
     * after the dialog only when the order was already stored; otherwise the user stays on the
     * cart.
     */
    @Override
    public void onPrinterConnectFailure(String ipAddr, String errMsg) {
        dismissLoadingDialog();
        onFinishSubmit();

        String msg = getResources().getString(R.string.conn_err) + "（IP：" + ipAddr + "）";
        UIUtils.showConfirmDialog(this, msg, (dialog,which) -> {
            if (m_IsOrderSaved) {
                if (errMsg != null) {
                    String msg1 = getResources().getString(R.string.conn_err) + "\n" + errMsg;
                    ErrorLogManager.logPrinterError(msg1);
                }
                backToMainPage();
            }
        });
    }

    /**
     * A successful print and an inactive printer both continue to saveOrder.
     */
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

    /**
     * The returned uid is stored as the order time and the order is marked synced before it is
     * saved on this device; saveOrder doesn't mark a synced order appendable.
     */
    @Override
    public void onSubmitOrderSuccess(String uid) {
        dismissLoadingDialog();
        m_BtnCommit.setClickable(true);

        m_Order.setOrderTime(uid);
        m_Order.setSync(true);
        saveOrder();
    }

    /**
     * Debug mode adds the detailed error text to the dialog.
     */
    @Override
    public void onSubmitOrderFailure(String msg, String errMsg) {
        dismissLoadingDialog();
        onFinishSubmit();
        if (CommonUtils.isDebugModeEnabled()) {
            UIUtils.showConfirmDialog(ShoppingCartActivity.this, msg, errMsg);
        } else {
            UIUtils.showConfirmDialog(ShoppingCartActivity.this, msg);
        }
    }

    /**
     * A dialog already assigned to m_DialogLoading is shown as it is; otherwise a plain loading
     * dialog is created.
     */
    public void showLoadingDialog() {
        if (m_DialogLoading == null) {
            m_DialogLoading = UIUtils.createLoadingDialog(this);
        }

        DialogManager.show(m_DialogLoading);
    }

    /**
     * Clearing the field means the next showLoadingDialog builds a fresh plain dialog.
     */
    public void dismissLoadingDialog() {
        DialogManager.dismiss(m_DialogLoading);
        m_DialogLoading = null;
    }

    /**
     * Passes the protected action and its continuation to EasyOrder.checkPassword, which decides
     * when the continuation runs.
     */
    private void showCheckSecurityCodeDialog(CommonUtils.PW_PROTECTION type, Runnable callback) {
        EasyOrder.getInstance().checkPassword(type, callback);
    }

    /**
     * Shared exit after a failed or stopped submit; clearing the payment info makes the next
     * attempt unpaid unless payment is taken again.
     */
    private void onFinishSubmit() {
        m_PaymentInfo = null;
        m_BtnCommit.setClickable(true);
    }

    /**
     * Checks whether adding diff units of dish id would pass its maximum submit quantity, counting
     * every row with that id; a maximum of 0 or less means no limit. Example: maximum 5, 4 in the
     * cart and diff 2 give 6, so an exceed event is broadcast locally and true is returned.
     */
    private boolean isExceeded(int id, int diff) {
        int count = m_Order.getDishCount(id) + diff;
        JDDD_Dish dish = DishInfoManager.getInstance().getDish(id);
        if (dish.getMaxSubmitQuantity() > 0 && count > dish.getMaxSubmitQuantity()) {
            Intent intent = new Intent("event.exceed.maxQuantity");
            LocalBroadcastManager.getInstance(EasyOrder.getInstance()).sendBroadcast(intent);
            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        // The image cache is released before the activity is destroyed.
        LruCacheManager.getInstance().releaseCache(5, this);
        super.onDestroy();
    }
}
