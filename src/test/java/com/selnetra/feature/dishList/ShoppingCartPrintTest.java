package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.manager.AppInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import escpos.LanPrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartPrintTest {

    /** O13: in print mode the ticket goes to the LAN printer (stand-in on 127.0.0.1:9100), then the order is saved. */
    @Test
    public void printModePrintsTicketThenSaves() throws Exception {
        try (LanPrinterStandIn printer = new LanPrinterStandIn(9100)) {
            MainActivity main = OrderingStart.freeTestMain();
            assertTrue(AppInfoManager.getInstance().isPrintingMode());
            PrinterSetting slot = CommonUtils.getPrinterSetting(1);
            slot.setOn(true);
            slot.setPrinterIP("127.0.0.1");
            slot.save();
            CommonUtils.setSaveLastTableNum(true);
            CommonUtils.saveLastTableNum("B2");
            OrderingStart.addDish(102, 1);
            ShoppingCartActivity cart = OrderingStart.openCart(main);

            AlertDialog done = OrderingStart.commit(cart);
            assertEquals(cart.getString(R.string.commit_success), OrderingStart.message(done));
            String ticket = printer.receivedText(StandardCharsets.ISO_8859_1);
            assertTrue(ticket, ticket.contains("Beef noodles"));
            assertTrue(ticket, ticket.contains("B2"));
            assertEquals("B2", OrderingStart.orders().get(0).getTableCode());
        }
    }
}
