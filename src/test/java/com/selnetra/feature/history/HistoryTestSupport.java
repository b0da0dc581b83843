package com.selnetra.feature.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.google.gson.Gson;
import com.selnetra.JDDD.R;
import com.selnetra.TestDevice;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.launch.ui.StartPageActivity;
import com.selnetra.http.bean.WebOrder;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.OrderManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SurchargeManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

/** The way into the history screens: the program's start, the ordering save path, the screens it opens. */
final class HistoryTestSupport {
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    private HistoryTestSupport() {
    }

    /** Starts the app from the launcher, takes the free test (demo menu) and opens the main screen from the logo. */
    static MainActivity startFreeTest() {
        CONTROLLERS.clear();
        TestDevice.prepare();
        // a tablet has a notification sound the player can open (played when an order comes in)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        StartPageActivity start = TestDevice.freeTest();
        idle();
        // the database outlives a test (DBManager is a static singleton): start each from no orders
        DBManager.getInstance().clearOrders();
        start.findViewById(R.id.logo_iv).performClick();
        return open(start, MainActivity.class);
    }

    /** Builds the activity that {@code from} just started, with the intent it was started with. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** The user comes back to this screen (the one above it closed): it pauses and resumes as on a device. */
    static void returnTo(Activity activity) {
        CONTROLLERS.get(activity).pause().resume();
        idle();
    }

    /** Pairs of dish id and count, each added to the cart as the menu's quick add does. */
    static void fillCart(int... dishAndCount) {
        ShoppingCartManager.getInstance().reset();
        for (int i = 0; i < dishAndCount.length; i += 2) {
            ShoppingCartManager.getInstance().orderDish(DishInfoManager.getInstance().getDish(dishAndCount[i]), dishAndCount[i + 1]);
        }
    }

    /**
     * Submits the cart as the cart screen does: its order (totals, surcharges, id, time, table, remark,
     * discount, payment) handed to OrderManager.submitOrder.
     */
    static JDDD_Order placeCart(Date time, String table, String remark, Money discount, boolean paid) {
        JDDD_Order order = new JDDD_Order();
        order.setDishList(ShoppingCartManager.getInstance().getCart());
        order.updateTotalPrice();
        order.setSurchargeList(SurchargeManager.getInstance().getSurchargeList());
        if (discount != null) {
            order.setDiscountPrice(discount);
        }
        OrderManager.createOrderId(order, time);
        order.setDishList(OrderManager.normalizeSubmittedDishList(order.getDishList()));
        order.setOrderTime(DateUtils.getTime(time));
        order.setTableCode(table);
        order.setRemark(remark);
        if (paid) {
            order.setPaid(true);
            order.setPayTime(DateUtils.getTime(time));
            order.setPayType(1);
            order.setPayTypeName("Cash");
            order.setPayAmount(order.getTxnPrice());
        }
        assertEquals(200, OrderManager.submitOrder(order, new StringBuilder(), OrderManager.OrderSource.ORDER_SOURCE_LOCAL));
        CommonUtils.setOrderSerialNum(order.getSerialNum());
        ShoppingCartManager.getInstance().reset();
        return order;
    }

    static JDDD_Order placeOrder(Date time, String table, int... dishAndCount) {
        fillCart(dishAndCount);
        return placeCart(time, table, "", null, false);
    }

    static JDDD_Order placeOrder(String table, int... dishAndCount) {
        return placeOrder(new Date(), table, dishAndCount);
    }

    /** An order paid at the cart in cash (the cart sets the payment before it submits). */
    static JDDD_Order placePaidOrder(String table, int... dishAndCount) {
        fillCart(dishAndCount);
        return placeCart(new Date(), table, "", null, true);
    }

    /**
     * An order from another tablet as the local order server takes it (RemoteSubmitController): the
     * posted WebOrder JSON converted by OrderManager.toOrder and submitted as a network order.
     */
    static JDDD_Order receiveNetworkOrder(String orderId, String table, int dishId, int count) {
        return receiveNetworkOrder(orderId, table, dishId, count, DishInfoManager.getInstance().getDish(dishId).getPrice().toDouble());
    }

    /** One dish from another tablet, at the price that tablet sent. */
    static JDDD_Order receiveNetworkOrderAt(String orderId, String table, int dishId, double price) {
        return receiveNetworkOrder(orderId, table, dishId, 1, price);
    }

    private static JDDD_Order receiveNetworkOrder(String orderId, String table, int dishId, int count, double price) {
        String json = "{\"order_id\":\"" + orderId + "\",\"table_id\":\"" + table + "\",\"pad_id\":\"pad\",\"remarks\":\"\","
                + "\"total\":0,\"item_list\":{\"item\":[{\"item_id\":" + dishId + ",\"count\":" + count
                + ",\"item_price\":" + price
                + ",\"spec_list\":{\"spec_item\":[]}}]}}";
        JDDD_Order order = OrderManager.toOrder(new Gson().fromJson(json, WebOrder.class), new StringBuilder());
        assertEquals(200, OrderManager.submitOrder(order, new StringBuilder(), OrderManager.OrderSource.ORDER_SOURCE_NETWORK));
        idle();
        return order;
    }

    /** The order's lines as "dish id[tastes]xcount". */
    static String lines(JDDD_Order order) {
        List<String> lines = new ArrayList<>();
        for (JDDD_Dish dish : order.getDishList()) {
            lines.add(dish.getID() + dish.getTasteList().toString() + "x" + dish.getCount());
        }
        return lines.toString();
    }

    /** A tap past the app's 500 ms click debounce (UIUtils.allowClick), whose time outlives a test. */
    static void click(View view) {
        for (int i = 0; i < 3600 && !UIUtils.allowClick(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work on background threads posts back); fails after 5 s. */
    static void await(BooleanSupplier condition) {
        awaitUpTo(5, condition);
    }

    static void awaitUpTo(int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        for (idle(); !condition.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
