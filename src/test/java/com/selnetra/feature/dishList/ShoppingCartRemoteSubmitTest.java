package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.ShoppingCartManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartRemoteSubmitTest {

    /**
     * O14: with remote submit on, a paid cart is posted to another tablet's order server (this app's own AndServer
     * on 127.0.0.1:7080); on its answer the order is saved here as synced, with the server's order time.
     */
    @Test
    public void paidCartIsSubmittedToOtherTabletsServer() {
        // The serving tablet: a granted local-server licence; its server starts as the app comes to the front.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        CommonUtils.setLocalServerEnabled(true, "2099-12-31 0:0:0");
        MainActivity main = OrderingStart.freeTestMain();
        awaitListening();
        // The submitting tablet's settings.
        AppInfoManager.getInstance().setCurrentSystemMode(0);
        CommonUtils.setRemoteSubmitEnabled(true);
        CommonUtils.setRemoteServerIP("127.0.0.1");
        CommonUtils.setPaymentEnabled(true);
        CommonUtils.setShoppingCartPayEnabled(true);
        CommonUtils.setSaveLastTableNum(true);
        CommonUtils.saveLastTableNum("D4");
        OrderingStart.addDish(103, 2);
        ShoppingCartActivity cart = OrderingStart.openCart(main);

        OrderingStart.click(cart.findViewById(R.id.btn_pay));
        Dialog payment = ShadowDialog.getLatestDialog();
        payment.findViewById(R.id.btn_confirm).performClick();
        // The serving tablet stores the order (the main looper, where the client's answer lands, is not run meanwhile).
        long end = System.currentTimeMillis() + 10000;
        while (OrderingStart.orders().isEmpty() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        List<JDDD_Order> served = OrderingStart.orders();
        assertEquals(1, served.size());
        JDDD_Order received = served.get(0);
        assertEquals("D4", received.getTableCode());
        assertEquals("36.00", received.getTotalPrice().toString());
        assertTrue(received.isUnread());
        // Both tablets share this test's database: the served copy goes, as it lives on the other tablet.
        AlertDialog done = OrderingStart.awaitAlert(() -> DBManager.getInstance().clearOrders());
        assertEquals(cart.getString(R.string.commit_success), OrderingStart.message(done));
        JDDD_Order saved = OrderingStart.orders().get(0);
        assertEquals(received.getID(), saved.getID());
        assertTrue(saved.isSync());
        assertTrue(saved.isPaid());
        assertEquals(received.getOrderTime(), saved.getOrderTime());
    }

    /** O14 refusal: a tablet whose local server is off answers 405; the cart shows the failure and keeps its dishes. */
    @Test
    public void serverWithoutLicenceRefusesSubmit() {
        CommonUtils.setLocalServerEnabled(true, "2099-12-31 0:0:0");
        MainActivity main = OrderingStart.freeTestMain();
        awaitListening();
        CommonUtils.setLocalServerEnabled(false, "");
        AppInfoManager.getInstance().setCurrentSystemMode(0);
        CommonUtils.setRemoteSubmitEnabled(true);
        CommonUtils.setRemoteServerIP("127.0.0.1");
        CommonUtils.setSaveLastTableNum(true);
        CommonUtils.saveLastTableNum("D5");
        OrderingStart.addDish(201, 1);
        ShoppingCartActivity cart = OrderingStart.openCart(main);

        int inCart = ShoppingCartManager.getInstance().getOrderDishesCount();
        AlertDialog refused = OrderingStart.commit(cart);
        assertEquals(cart.getString(R.string.prompt_submit_failure) + "(#405)", OrderingStart.message(refused));
        assertTrue(DBManager.getInstance().getOrderList(0, 0, "D5", 0).isEmpty());
        assertEquals(inCart, ShoppingCartManager.getInstance().getOrderDishesCount());
        assertFalse(isListening());
    }

    private static void awaitListening() {
        OrderingStart.await(ShoppingCartRemoteSubmitTest::isListening);
        assertTrue(isListening());
    }

    private static boolean isListening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 7080), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
