package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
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
import com.selnetra.core.utils.StrUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.domain.model.JDDD_Surcharge;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.SurchargeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartDiscountTest {

    /**
     * O11: a discount confirmed at 100 % is no discount; a percentage sets the final price, shown in red over the
     * struck-through original, and the 10 % surcharge follows the discounted price into the saved order.
     */
    @Test
    public void percentageDiscountWithSurchargeFollowing() {
        MainActivity main = OrderingStart.freeTestMain();
        AppInfoManager.getInstance().setCurrentSystemMode(0);
        SurchargeSetting service = new SurchargeSetting();
        service.setId(1);
        service.setIsOn(true);
        service.setName("Service");
        service.setType(SurchargeSetting.SURCHARGE_TYPE_RATIO);
        service.setRate(10);
        SurchargeManager.getInstance().updateSurchargeSetting(service);
        CommonUtils.setDiscountFunctionEnabled(true);
        CommonUtils.setSaveLastTableNum(true);
        CommonUtils.saveLastTableNum("G7");
        OrderingStart.addDish(101, 2);
        OrderingStart.addDish(201, 2);
        ShoppingCartActivity cart = OrderingStart.openCart(main);
        TextView price = cart.findViewById(R.id.tv_total_price);
        assertEquals(StrUtils.getPriceString(Money.of("33.00"), false), price.getText().toString());

        discount(cart, "100");
        assertEquals(View.GONE, cart.findViewById(R.id.tv_total_price_org).getVisibility());
        discount(cart, "80");
        assertEquals(StrUtils.getPriceString(Money.of("26.40"), false), price.getText().toString());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.tv_total_price_org).getVisibility());
        assertEquals(StrUtils.getPriceString(Money.of("2.40"), false), ((TextView) cart.findViewById(R.id.tv_surcharge)).getText().toString());

        AlertDialog done = OrderingStart.commit(cart);
        assertEquals(cart.getString(R.string.commit_success), OrderingStart.message(done));
        JDDD_Order order = OrderingStart.orders().get(0);
        assertEquals("30.00", order.getTotalPrice().toString());
        assertEquals("24.00", order.getDiscountPrice().toString());
        assertEquals("26.40", order.getTxnPrice().toString());
    }

    /**
     * O11 rules: ratio surcharges are a percentage of the discount price (else of the total), fixed ones stay;
     * clearing the discount brings the total back; an edit of the discount rewrites the stored surcharge rows.
     */
    @Test
    public void discountAndSurchargeArithmetic() {
        JDDD_Dish dish = new JDDD_Dish();
        dish.setID(101);
        dish.setName("Fried rice");
        dish.setPrice(Money.of(12.0));
        dish.setCount(2);
        dish.setTasteList(new ArrayList<>());
        JDDD_Surcharge fixed = new JDDD_Surcharge();
        fixed.setName("Box");
        fixed.setAmount(1.5);
        JDDD_Surcharge ratio = new JDDD_Surcharge();
        ratio.setName("Service");
        ratio.setRatio(12.5f);
        JDDD_Order order = new JDDD_Order();
        order.setID("DISC-1");
        order.setTableCode("H8");
        order.setOrderTime(com.selnetra.core.utils.DateUtils.getTime());
        order.setDishList(Arrays.asList(dish));
        order.updateTotalPrice();
        order.setSurchargeList(Arrays.asList(fixed, ratio));
        assertEquals("24.00", order.getTotalPrice().toString());
        assertEquals("3.00", order.getSurchargeList().get(1).getAmount().toString());
        assertEquals("28.50", order.getTxnPrice().toString());

        order.setDiscountPrice(Money.of(24.0).multiply(0.875));
        assertEquals("21.00", order.getDiscountPrice().toString());
        assertEquals("2.63", order.getSurchargeList().get(1).getAmount().toString());
        assertEquals("25.13", order.getTxnPrice().toString());
        order.setDiscountPrice(Double.valueOf(-1.0));
        assertNull(order.getDiscountPrice());
        assertEquals("28.50", order.getTxnPrice().toString());

        assertTrue(DBManager.getInstance().insertOrder(order, true));
        JDDD_Order stored = DBManager.getInstance().getOrder(order.getDatabaseID());
        JDDD_Order edited = new JDDD_Order(stored);
        edited.setDiscountPrice(Money.of(16.0));
        assertTrue(DBManager.getInstance().updateOrder(edited, new UpdatedOrderLog(edited, stored)));
        assertEquals(Arrays.asList("1.5", "2.0"), storedSurchargeAmounts(order.getDatabaseID()));
        assertEquals("19.50", DBManager.getInstance().getOrder(order.getDatabaseID()).getTxnPrice().toString());
    }

    /** Opens the discount dialog, types the percentage, leaves the field (as Done does) and confirms. */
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

    /** The surcharge rows the order has in the database (not recomputed on reading). */
    private static List<String> storedSurchargeAmounts(int orderId) {
        List<String> amounts = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(EasyOrder.getInstance().getDatabasePath("jddd.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT amt FROM tb_order_surcharge WHERE is_deleted = 0 AND order_id = ? ORDER BY id", new String[] {String.valueOf(orderId)})) {
            while (cursor.moveToNext()) {
                amounts.add(String.valueOf(cursor.getDouble(0)));
            }
        } finally {
            db.close();
        }
        return amounts;
    }
}
