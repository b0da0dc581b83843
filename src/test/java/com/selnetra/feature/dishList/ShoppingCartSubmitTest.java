package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.ShoppingCartManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartSubmitTest {

    /** O13: in browse mode the cart is saved to the database, then the cart is cleared and the main screen returns. */
    @Test
    public void browseModeSavesOrder() {
        MainActivity main = OrderingStart.freeTestMain();
        AppInfoManager.getInstance().setCurrentSystemMode(0);
        CommonUtils.setSaveLastTableNum(true);
        CommonUtils.saveLastTableNum("A1");
        OrderingStart.addDish(101, 2);
        OrderingStart.addDish(201, 1);
        ShoppingCartActivity cart = OrderingStart.openCart(main);

        AlertDialog done = OrderingStart.commit(cart);
        assertEquals(cart.getString(R.string.commit_success), OrderingStart.message(done));
        List<JDDD_Order> orders = OrderingStart.orders();
        assertEquals(1, orders.size());
        JDDD_Order order = orders.get(0);
        assertEquals("A1", order.getTableCode());
        assertEquals("27.00", order.getTxnPrice().toString());
        assertEquals(2, order.getDishList().size());

        OrderingStart.confirm(done);
        assertEquals(0, ShoppingCartManager.getInstance().getOrderDishesCount());
        assertEquals(MainActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }
}
