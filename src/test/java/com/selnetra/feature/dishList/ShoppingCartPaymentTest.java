/*
 * Drives cart payment and the home screen's QR pay through Robolectric, reading dialogs, popups
 * and list adapters straight off the views. Each test first sets the switches it needs through
 * CommonUtils, then builds the main screen with OrderingStart (given the skin's QR image file
 * names) and opens the cart through ShoppingCartSubmitTest.cart. The payment-method test works on
 * the PaymentMethodManager singleton alone, with no screen. latestPopup reads the newest
 * PopupWindow that Robolectric tracked, so each lookup must follow the click that opened that
 * popup.
 */
package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selnetra.JDDD.R;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.domain.model.PaymentMethod;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.manager.PaymentMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartPaymentTest {

    /**
     * Paying at the cart offers cash, Alipay, WeChat and a custom method; Alipay shows the skin's QR image;
     * cash takes the amount tendered and shows the change; the order is saved as paid.
     */
    @Test
    public void payByCashWithChangeAfterLookingAtQr() {
        // Payment and cart payment are switched on before any screen is built; the cart's btn_pay
        // clicked below depends on them.
        CommonUtils.setPaymentEnabled(true);
        CommonUtils.setShoppingCartPayEnabled(true);
        MainActivity main = OrderingStart.activatedMain("alipay_qr.jpg");
        PaymentMethodManager.getInstance().addPaymentMethod("Voucher");
        // Dish ids and counts come in pairs: one curry (103) and one of 202, on table E5, for the
        // 23.00 total asserted at the end.
        ShoppingCartActivity cart = ShoppingCartSubmitTest.cart(main, "E5", 103, 1, 202, 1);

        OrderingStart.click(cart.findViewById(R.id.btn_pay));
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.btn_pay_method).performClick();
        ListView methods = pay.findViewById(R.id.lv_pay_method);
        // Four entries: the three built-in methods plus "Voucher", added above, which sits last at
        // position 3.
        assertEquals(4, methods.getAdapter().getCount());
        assertEquals("Voucher", ((PaymentMethod) methods.getAdapter().getItem(3)).getName());
        // Position 1 is Alipay, so confirming shows its QR layout instead of finishing the
        // payment.
        methods.performItemClick(null, 1, 1);
        pay.findViewById(R.id.btn_confirm).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.layout_qr_code).getVisibility());
        assertNotNull(((ImageView) pay.findViewById(R.id.iv_pay_item_content)).getDrawable());

        // The QR back button returns to the method list, and position 0 (cash) is chosen for the
        // real payment.
        pay.findViewById(R.id.btn_qr_code_back).performClick();
        pay.findViewById(R.id.btn_pay_method).performClick();
        methods.performItemClick(null, 0, 0);
        // The amount button opens an input alert; the tendered figure typed there sets the change.
        pay.findViewById(R.id.btn_pay_amt).performClick();
        AlertDialog tendered = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) tendered.findViewById(R.id.edtText_input)).setText("50");
        OrderingStart.confirm(tendered);
        // The change is 50 tendered minus the 23.00 total, so 27.00, formatted by StrUtils as the
        // screen formats it.
        assertEquals(StrUtils.getPriceString(Money.of(27.0), true, true), ((TextView) pay.findViewById(R.id.tv_change)).getText().toString());

        // awaitAlert wraps the confirm click because saving ends in an alert; only after it is the
        // order in the database.
        OrderingStart.awaitAlert(() -> pay.findViewById(R.id.btn_confirm).performClick());
        JDDD_Order order = OrderingStart.orders().get(0);
        assertTrue(order.isPaid());
        // Pay type, tendered amount and transaction price are joined into one string so a single
        // assert checks all three.
        assertEquals("1 50.00 23.00", order.getPayType() + " " + order.getPayAmount() + " " + order.getTxnPrice());
    }

    /** A payment method added after the list was reordered goes to the end of the list. */
    @Test
    public void methodAddedAfterReorderGoesLast() {
        PaymentMethodManager methods = PaymentMethodManager.getInstance();
        methods.addPaymentMethod("Voucher");
        methods.addPaymentMethod("Gift");
        // Index 0 is swapped with the last index, so the list order differs from insertion order
        // before "Card" is added.
        methods.swap(0, methods.getPaymentMethodList().size() - 1);   // cash to the end
        methods.addPaymentMethod("Card");
        List<PaymentMethod> list = methods.getPaymentMethodList();
        // "Card" must be last even after the swap, so a new method is appended to the current
        // list, not placed by insertion rank.
        assertEquals("Card", list.get(list.size() - 1).getName());
    }

    /** With QR pay on and both QR images in the skin, the home pay button offers both; Alipay shows its image. */
    @Test
    public void homePayButtonShowsChosenQrImage() {
        CommonUtils.setQRCodePayEnabled(true);
        // Both QR images are supplied, so the chooser offers WeChat as well as Alipay.
        MainActivity main = OrderingStart.activatedMain("alipay_qr.jpg", "weixin_qr.jpg");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_pay).getVisibility());
        main.findViewById(R.id.btn_pay).performClick();
        // idle runs the pending looper work so the chooser popup exists before latestPopup reads
        // it.
        OrderingStart.idle();
        View chooser = latestPopup().getContentView();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.layout_wechat).getVisibility());
        chooser.findViewById(R.id.layout_alipay).performClick();
        OrderingStart.idle();

        // The Alipay click opened a newer popup, so latestPopup now returns the detail popup, not
        // the chooser.
        PopupWindow detail = latestPopup();
        assertTrue(detail.isShowing());
        assertEquals(main.getString(R.string.btn_alipay), ((TextView) detail.getContentView().findViewById(R.id.tv_pay_detail_name)).getText().toString());
        ViewPager pager = detail.getContentView().findViewById(R.id.vp_pay_detail_content);
        // The detail pager holds two pages; the current one must be the Alipay page, with its icon
        // and a loaded image.
        assertEquals(2, pager.getAdapter().getCount());
        View page = pager.getChildAt(pager.getCurrentItem());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_alipay_icon).getVisibility());
        assertNotNull(((ImageView) page.findViewById(R.id.iv_pay_item_content)).getDrawable());
    }

    /**
     * Returns the last PopupWindow shown anywhere in the application, as tracked by Robolectric's
     * shadow, whatever opened it.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
