package com.selnetra.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.gson.Gson;
import com.selnetra.feature.launch.Waits;
import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.http.request.SubmitOrderRequest;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.OrderManager;
import com.selnetra.manager.PrinterManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import escpos.LanPrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class LocalOrderServerTest {

    @Before
    public void setUp() {
        // Mounts storage and gives the media player a sound it can open, before any setting is
        // written.
        Peers.prepare();
        // Behind the gate: the state a granted local-server licence leaves.
        CommonUtils.setLocalServerEnabled(true, "2099-12-31 00:00:00");
        // The client role of the same app points at this tablet.
        CommonUtils.setRemoteSubmitEnabled(true);
        // The client and the server share one process and one set of settings, so the client posts
        // to the same tablet's server.
        CommonUtils.setRemoteServerIP(Peers.HOST);
    }

    /** An order submitted by a client tablet is saved, raises the new-order alert and is printed. */
    @Test
    public void clientOrderIsSavedAlertedAndPrinted() throws Exception {
        // These switches, together with printer slot 1 below, must be set before start(), so the
        // server reads them when it handles the order and raises the alert and the automatic
        // ticket.
        CommonUtils.setLockScreenForNewOrdersEnabled(true);
        AppInfoManager.getInstance().setCurrentSystemMode(2);
        CommonUtils.setAutoPrintEnabled(true);
        PrinterSetting slot = CommonUtils.getPrinterSetting(1);
        slot.setPrinterIP(Peers.HOST);
        slot.setOn(true);
        try (LanPrinterStandIn printer = new LanPrinterStandIn(PrinterManager.PRINTER_PORT)) {
            Peers.start();
            // start() only launches the server, so the submit must wait until the port accepts a
            // connection, or it fails to connect.
            Peers.awaitListening(Peers.SERVER_PORT);

            JDDD_Order order = order("T1", 101, 2);
            // Blocks until one of the listener's callbacks has filled the answer; a failure gives
            // "failed" plus the message and detail.
            String[] answer = submit(order);

            assertEquals("ok", answer[0]);
            JDDD_Order saved = DBManager.getInstance().getOrder(order.getID());
            assertNotNull(saved);
            assertEquals("T1", saved.getTableCode());
            assertEquals(2, saved.getDishList().get(0).getCount());
            assertTrue(saved.isUnread());
            // On success the client's message is the order time the server saved, so the two must
            // match.
            assertEquals(saved.getOrderTime(), answer[1]);

            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(alert.isShowing());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.prompt_new_order),
                    shadowOf(alert).getTitle().toString());

            // The ticket arrives in pieces on another thread; ESC i, the cut command, marks its
            // end, so the checks below see the whole ticket.
            Waits.until("ticket cut", () -> printer.receivedText(StandardCharsets.UTF_8).endsWith("\u001bi"));
            String ticket = printer.receivedText(StandardCharsets.UTF_8);
            assertTrue(ticket, ticket.contains("Fried rice"));
            assertTrue(ticket.contains("T1"));
        }
    }

    /** Rules: the controller's refusal codes (405, 401, 400, 402 repeated, 403 merge failure) and the add-on merge. */
    @Test
    public void refusalCodesAndMerge() throws Exception {
        CommonUtils.setAddOnOrderEnabled(true);
        CommonUtils.setOrderDefaultAddOnEnabled(true);
        Peers.start();
        Peers.awaitListening(Peers.SERVER_PORT);

        // Three bodies are refused with 401: text that is not JSON, item 101's id swapped for 999,
        // and an empty table code.
        assertEquals(401, code(Peers.post("/", "not an order")));
        assertEquals(401, code(Peers.post("/", json(order("T2", 101, 1)).replace("\"item_id\":101", "\"item_id\":999"))));
        assertEquals(401, code(Peers.post("/", json(order("", 101, 1)))));

        DishInfoManager.getInstance().getDish(102).setMaxQuantityPerOrder(2);
        // With the limit set to 2 per order, a count of 3 is refused with 400.
        assertEquals(400, code(Peers.post("/", json(order("T2", 102, 3)))));

        JDDD_Order first = order("T2", 101, 1);
        assertEquals(200, code(Peers.post("/", json(first))));
        // Posting the same order ID a second time is a repeat, answered with 402.
        assertEquals(402, code(Peers.post("/", json(first))));

        JDDD_Order addOn = order("T2", 101, 2);
        assertEquals(200, code(Peers.post("/", json(addOn))));
        assertEquals(402, code(Peers.post("/", json(addOn))));
        // With add-on on, the second order for table T2 merges into the first: 1 + 2 gives a count
        // of 3 on the first order's dish.
        assertEquals(3, DBManager.getInstance().getOrder(first.getID()).getDishList().get(0).getCount());

        JDDD_Order otherPrice = order("T2", 101, 1);
        otherPrice.getDishList().get(0).setPrice(Money.of(9.0));
        // Same table and dish but a price of 9.0 cannot be merged, so the server answers 403.
        assertEquals(403, code(Peers.post("/", json(otherPrice))));

        // A licence date in the past closes the gate: the next order gets 405, and the server then
        // logs that it has stopped.
        CommonUtils.setLocalServerEnabled(true, "2000-01-01 00:00:00");
        assertEquals(405, code(Peers.post("/", json(order("T3", 101, 1)))));
        Peers.awaitServerStopped();
    }

    private static JDDD_Order order(String table, int dishId, int count) {
        JDDD_Dish dish = new JDDD_Dish(DishInfoManager.getInstance().getDish(dishId));
        dish.setCount(count);
        List<JDDD_Dish> dishes = new ArrayList<>();
        dishes.add(dish);
        JDDD_Order order = new JDDD_Order();
        order.setDishList(dishes);
        // Each call gives the order a new ID and serial from the current time.
        OrderManager.createOrderId(order, Calendar.getInstance().getTime());
        CommonUtils.setOrderSerialNum(order.getSerialNum());
        order.setTableCode(table);
        order.updateTotalPrice();
        return order;
    }

    /** The body SubmitOrderRequest sends for the order, as another tablet posts it. */
    private static String json(JDDD_Order order) throws Exception {
        // getWebOrder is private, so reflection calls it to build exactly the object the client
        // serialises with Gson.
        Method method = SubmitOrderRequest.class.getDeclaredMethod("getWebOrder", JDDD_Order.class);
        method.setAccessible(true);
        // The listener is null because only the body is built here; nothing is sent.
        return new Gson().toJson(method.invoke(new SubmitOrderRequest(RuntimeEnvironment.getApplication(), null), order));
    }

    private static int code(String answer) throws Exception {
        // Every answer from the controller is JSON carrying result_code, including refusals;
        // Peers.post throws if the HTTP status is an error.
        return new JSONObject(answer).getInt("result_code");
    }

    /** Submits through the client's own request; returns {"ok"|"failed", message}. */
    private static String[] submit(JDDD_Order order) {
        // A final array lets the anonymous listener hand back its result; answer[0] stays null
        // until a callback runs.
        String[] answer = new String[2];
        SubmitOrderRequest.SubmitOrderListener listener = new SubmitOrderRequest.SubmitOrderListener() {
            @Override
            public void onSubmitOrderSuccess(String msg) {
                answer[0] = "ok";
                answer[1] = msg;
            }

            @Override
            public void onSubmitOrderFailure(String msg, String detail) {
                answer[0] = "failed";
                answer[1] = msg + " " + detail;
            }
        };
        new SubmitOrderRequest(RuntimeEnvironment.getApplication(), listener).submitOrder(order);
        Waits.until("submit answer", () -> answer[0] != null);
        return answer;
    }
}
