package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.PaymentMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartPaymentTest {

    /**
     * O12: paying at the cart offers cash, Alipay, WeChat and a custom method; Alipay shows the skin's QR image;
     * cash takes the amount tendered and shows the change; the order is saved as paid.
     */
    @Test
    public void payByCashWithChangeAfterLookingAtQr() {
        CommonUtils.setPaymentEnabled(true);
        CommonUtils.setShoppingCartPayEnabled(true);
        MainActivity main = OrderingStart.activatedMain("alipay_qr.jpg");
        AppInfoManager.getInstance().setCurrentSystemMode(0);
        PaymentMethodManager.getInstance().addPaymentMethod("Voucher");
        CommonUtils.setSaveLastTableNum(true);
        CommonUtils.saveLastTableNum("E5");
        OrderingStart.addDish(103, 1);
        OrderingStart.addDish(202, 1);
        ShoppingCartActivity cart = OrderingStart.openCart(main);

        OrderingStart.click(cart.findViewById(R.id.btn_pay));
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.btn_pay_method).performClick();
        ListView methods = pay.findViewById(R.id.lv_pay_method);
        assertEquals(Arrays.asList(cart.getString(R.string.payment_cash), cart.getString(R.string.payment_alipay),
                cart.getString(R.string.payment_wechat), "Voucher"), names(methods));
        methods.performItemClick(null, 1, 1);
        pay.findViewById(R.id.btn_confirm).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.layout_qr_code).getVisibility());
        assertNotNull(((ImageView) pay.findViewById(R.id.iv_pay_item_content)).getDrawable());

        pay.findViewById(R.id.btn_qr_code_back).performClick();
        pay.findViewById(R.id.btn_pay_method).performClick();
        methods.performItemClick(null, 0, 0);
        pay.findViewById(R.id.btn_pay_amt).performClick();
        AlertDialog tendered = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) tendered.findViewById(R.id.edtText_input)).setText("50");
        OrderingStart.confirm(tendered);
        assertEquals(StrUtils.getPriceString(Money.of("27.00"), true, true), ((TextView) pay.findViewById(R.id.tv_change)).getText().toString());

        AlertDialog done = OrderingStart.awaitAlert(() -> pay.findViewById(R.id.btn_confirm).performClick());
        assertEquals(cart.getString(R.string.commit_success), OrderingStart.message(done));
        JDDD_Order order = OrderingStart.orders().get(0);
        assertTrue(order.isPaid());
        assertEquals(1, order.getPayType());
        assertEquals("50.00", order.getPayAmount().toString());
        assertEquals("23.00", order.getTxnPrice().toString());
    }

    private static List<String> names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.kind_name)).getText().toString());
        }
        return names;
    }
}
