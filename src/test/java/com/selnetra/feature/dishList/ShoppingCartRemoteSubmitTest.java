package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.manager.ShoppingCartManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartRemoteSubmitTest {

    /**
     * The serving tablet is this app with a granted local-server licence: its AndServer starts on 127.0.0.1:7080 as
     * the app comes to the front. The submitting tablet's settings point at it.
     */
    private static MainActivity serverAndClient() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        CommonUtils.setLocalServerEnabled(true, "2099-12-31 0:0:0");
        MainActivity main = OrderingStart.freeTestMain();
        OrderingStart.await(ShoppingCartRemoteSubmitTest::listening);
        assertTrue(listening());
        CommonUtils.setRemoteSubmitEnabled(true);
        CommonUtils.setRemoteServerIP("127.0.0.1");
        return main;
    }

    /** A paid cart is posted to the other tablet's server; on its answer the order is saved here as synced. */
    @Test
    public void paidCartIsSubmittedToOtherTabletsServer() {
        MainActivity main = serverAndClient();
        CommonUtils.setPaymentEnabled(true);
        CommonUtils.setShoppingCartPayEnabled(true);
        ShoppingCartActivity cart = ShoppingCartSubmitTest.cart(main, "D4", 103, 2);
        OrderingStart.click(cart.findViewById(R.id.btn_pay));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The server stores it; the client's answer waits on the main looper, not run meanwhile.
        long end = System.currentTimeMillis() + 10000;
        while (OrderingStart.orders().isEmpty() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        JDDD_Order received = OrderingStart.orders().get(0);
        assertEquals("D4", received.getTableCode());
        assertEquals("36.00", received.getTotalPrice().toString());
        assertTrue(received.isUnread());

        // The two tablets share this test's database: the served copy leaves it, as it lives on the other tablet.
        AlertDialog done = OrderingStart.awaitAlert(() -> DBManager.getInstance().clearOrders());
        assertEquals(cart.getString(R.string.commit_success), OrderingStart.message(done));
        JDDD_Order saved = OrderingStart.orders().get(0);
        assertEquals(received.getID(), saved.getID());
        assertEquals(received.getOrderTime(), saved.getOrderTime());
        assertTrue(saved.isSync() && saved.isPaid());
    }

    /** Refusal: a server tablet without its licence answers 405 and stops; the cart keeps its dishes. */
    @Test
    public void serverWithoutLicenceRefuses() {
        MainActivity main = serverAndClient();
        CommonUtils.setLocalServerEnabled(false, "");
        ShoppingCartActivity cart = ShoppingCartSubmitTest.cart(main, "D5", 201, 1);
        int inCart = ShoppingCartManager.getInstance().getOrderDishesCount();

        AlertDialog refused = OrderingStart.commit(cart);
        assertEquals(cart.getString(R.string.prompt_submit_failure) + "(#405)", OrderingStart.message(refused));
        assertTrue(OrderingStart.orders().isEmpty());
        assertEquals(inCart, ShoppingCartManager.getInstance().getOrderDishesCount());
        assertFalse(listening());
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 7080), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
