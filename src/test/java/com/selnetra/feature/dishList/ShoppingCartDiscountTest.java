/*
 * Tests the cart discount and its effect on surcharges. The first test drives the cart screen: it
 * sets a 10 % ratio surcharge, applies discounts through the discount dialog, then commits and
 * reads the saved order. The second test works on JDDD_Order directly: a fixed surcharge stays put
 * while a ratio surcharge is recomputed from the discount price, or from the total when there is
 * no discount. It then stores the order through DBManager, edits its discount, and reads the
 * surcharge rows with raw SQL, because loading an order recomputes ratio amounts.
 */
package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.bean.SurchargeSetting;
import com.selnetra.bean.log.UpdatedOrderLog;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.domain.model.JDDD_Surcharge;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.manager.SurchargeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartDiscountTest {

    /**
     * Confirmed at 100 % there is no discount; 80 % sets the final price, shown in red over the struck-through
     * total, and the 10 % surcharge follows the discounted price into the saved order.
     */
    @Test
    public void percentageDiscountWithSurchargeFollowing() {
        MainActivity main = OrderingStart.freeTestMain();
        SurchargeSetting service = new SurchargeSetting();
        service.setId(1);
        service.setIsOn(true);
        service.setName("Service");
        service.setType(SurchargeSetting.SURCHARGE_TYPE_RATIO);
        service.setRate(10);
        SurchargeManager.getInstance().updateSurchargeSetting(service);
        CommonUtils.setDiscountFunctionEnabled(true);
        // The cart holds 101 x 2 and 201 x 2 for table G7. The saved order shows their total is
        // 30.
        ShoppingCartActivity cart = ShoppingCartSubmitTest.cart(main, "G7", 101, 2, 201, 2);
        TextView price = cart.findViewById(R.id.tv_total_price);
        // Before any discount the price is 30 + 10 % of 30 = 33.
        assertEquals(StrUtils.getPriceString(Money.of(33.0), false), price.getText().toString());

        // A 100 % rate means no discount, so the struck-through original total stays hidden.
        discount(cart, "100");
        assertEquals(View.GONE, cart.findViewById(R.id.tv_total_price_org).getVisibility());
        discount(cart, "80");
        // At 80 %: 30 * 0.8 = 24, the surcharge is 10 % of 24 = 2.4, and the final price is 24 +
        // 2.4 = 26.4.
        assertEquals(StrUtils.getPriceString(Money.of(26.4), false), price.getText().toString());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.tv_total_price_org).getVisibility());
        assertEquals(StrUtils.getPriceString(Money.of(2.4), false), ((TextView) cart.findViewById(R.id.tv_surcharge)).getText().toString());

        OrderingStart.commit(cart);
        JDDD_Order order = OrderingStart.orders().get(0);
        // The saved order keeps the undiscounted total of 30 beside the discount price of 24 and
        // the transaction price of 26.40.
        assertEquals("30.00 24.00 26.40", order.getTotalPrice() + " " + order.getDiscountPrice() + " " + order.getTxnPrice());
    }

    /**
     * Rules: ratio surcharges are a percentage of the discount price (else of the total), fixed ones stay; no
     * discount brings the total back; an edit of a stored order's discount rewrites its surcharge rows.
     */
    @Test
    public void discountAndSurchargeArithmetic() {
        JDDD_Dish dish = new JDDD_Dish();
        dish.setID(101);
        dish.setName("Fried rice");
        dish.setPrice(Money.of(12.0));
        dish.setCount(2);
        JDDD_Surcharge fixed = new JDDD_Surcharge();
        fixed.setAmount(1.5);
        JDDD_Surcharge ratio = new JDDD_Surcharge();
        ratio.setRatio(12.5f);
        JDDD_Order order = new JDDD_Order();
        order.setID("DISC-1");
        order.setTableCode("H8");
        order.setOrderTime(DateUtils.getTime());
        order.setDishList(List.of(dish));
        // The total comes from the dish line, 2 x 12 = 24. The surcharge list is set after that.
        order.updateTotalPrice();
        order.setSurchargeList(List.of(fixed, ratio));
        // The ratio surcharge is 12.5 % of 24 = 3, so the transaction price is 24 + 1.5 + 3 =
        // 28.50.
        assertEquals("24.00 3.00 28.50", order.getTotalPrice() + " " + ratio(order) + " " + order.getTxnPrice());
        // 24 * 0.875 = 21. The ratio surcharge becomes 12.5 % of 21 = 2.625, shown as 2.63, and
        // the transaction price is 21 + 1.5 + 2.625 = 25.125, shown as 25.13.
        order.setDiscountPrice(Money.of(24.0).multiply(0.875));
        assertEquals("21.00 2.63 25.13", order.getDiscountPrice() + " " + ratio(order) + " " + order.getTxnPrice());
        // Setting -1 clears the discount. The ratio surcharge falls back to the total, and the
        // transaction price returns to 28.50.
        order.setDiscountPrice(Double.valueOf(-1.0));
        assertNull(order.getDiscountPrice());
        assertEquals("28.50", order.getTxnPrice().toString());

        // The order so far lived only in memory. The database singleton is reset here, before the
        // first insert.
        OrderingStart.freshProcess();
        assertTrue(DBManager.getInstance().insertOrder(order, true));
        // The order is fetched by the database id that the insert filled in, and the copy taken
        // from it is used as the edit's old state in the change log.
        JDDD_Order stored = DBManager.getInstance().getOrder(order.getDatabaseID());
        JDDD_Order edited = new JDDD_Order(stored);
        edited.setDiscountPrice(Money.of(16.0));
        assertTrue(DBManager.getInstance().updateOrder(edited, new UpdatedOrderLog(edited, stored)));
        // At a discount of 16 the ratio row is rewritten to 12.5 % of 16 = 2.0, and the fixed row
        // stays at 1.5.
        assertEquals("[1.5, 2.0]", storedSurcharges(order.getDatabaseID()));
    }

    private static String ratio(JDDD_Order order) {
        // Index 1 is the ratio surcharge, because it was added to the list after the fixed one.
        return order.getSurchargeList().get(1).getAmount().toString();
    }

    /** Opens the discount dialog, types the percentage, leaves the field (Done) and confirms. */
    private static void discount(ShoppingCartActivity cart, String percent) {
        OrderingStart.click(cart.findViewById(R.id.btn_discount));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText rate = dialog.findViewById(R.id.et_discount_rate);
        rate.requestFocus();
        rate.setText(percent);
        rate.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialog.findViewById(R.id.btn_confirm).performClick();
        OrderingStart.idle();
    }

    /** The order's surcharge rows as stored (reading an order recomputes ratio amounts). */
    private static String storedSurcharges(int orderId) {
        List<Double> amounts = new ArrayList<>();
        // Opens the app's jddd.db read-only and directly, skipping DBManager, so the amounts are
        // the stored ones. Only rows not marked deleted are read, in id order, and the database is
        // closed even if the query fails.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(EasyOrder.getInstance().getDatabasePath("jddd.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor rows = db.rawQuery("SELECT amt FROM tb_order_surcharge WHERE is_deleted = 0 AND order_id = " + orderId + " ORDER BY id", null)) {
            while (rows.moveToNext()) {
                amounts.add(rows.getDouble(0));
            }
        } finally {
            db.close();
        }
        return amounts.toString();
    }
}
