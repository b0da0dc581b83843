package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnetra.constant.ConstantsValue;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.manager.AppInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderImportTest {

    /** O17: at each start (outside test mode) the old order batches listed in DataCache/ are copied into the database; none twice. */
    @Test
    public void oldOrderFilesAreImportedAtStart() {
        OrderingStart.freshProcess();
        write("to_sync_file.txt", "[{\"fileName\":\"order_pad1_a.txt\"}]");
        write("synced_file.txt", "[{\"fileName\":\"order_pad1_b.txt\"}]");
        write("order_pad1_a.txt", batch(order("201501011200pad1001", "K1", 0, "[" + line("101", "Fried rice", 2, 12.0,
                "[{\"kw_id\":\"2\",\"kw_name\":\"Spicy\",\"price\":0.0,\"hot\":1}]") + "," + line("201", "Green tea", 1, 3.0, "[]") + "]")));
        write("order_pad1_b.txt", batch(order("201501011300pad1002", "K2", 1, "[" + line("202", "Orange juice", 2, 5.0, "[]") + "]")));

        OrderingStart.activatedMain();
        assertFalse(AppInfoManager.getInstance().isTestMode());
        OrderingStart.await(() -> OrderingStart.orders().size() == 2);

        JDDD_Order unsynced = DBManager.getInstance().getOrder("201501011200pad1001");
        assertEquals("K1", unsynced.getTableCode());
        assertFalse(unsynced.isSync());
        assertEquals("27.00", unsynced.getTotalPrice().toString());
        JDDD_Dish rice = unsynced.getDishList().get(0);
        assertEquals(2, rice.getCount());
        assertEquals("Spicy", rice.getTasteList().get(0).getName());
        JDDD_Order synced = DBManager.getInstance().getOrder("201501011300pad1002");
        assertTrue(synced.isSync());
        assertTrue(synced.isPaid());
        assertEquals("10.00", synced.getPayAmount().toString());

        // The next start reads the same files again (plus a newer batch listed last): nothing is stored twice.
        write("synced_file.txt", "[{\"fileName\":\"order_pad1_b.txt\"},{\"fileName\":\"order_pad1_c.txt\"}]");
        write("order_pad1_c.txt", batch(order("201501011400pad1003", "K3", 1, "[" + line("201", "Green tea", 1, 3.0, "[]") + "]")));
        OrderingStart.activatedMain();
        OrderingStart.await(() -> DBManager.getInstance().getOrder("201501011400pad1003") != null);
        assertEquals(3, OrderingStart.orders().size());
    }

    private static String batch(String order) {
        return "{\"m_StringAccount\":\"shop\",\"m_StringUDID\":\"pad1\",\"data\":[" + order + "]}";
    }

    private static String order(String id, String table, int paid, String lines) {
        return "{\"m_DishOrderNO\":\"" + id + "\",\"m_StringUDID\":\"pad1\",\"m_TableNumber\":\"" + table
                + "\",\"m_TimeForAdd\":\"2015-01-01 12:00:00\",\"m_StringRemark\":\"\",\"m_IsPaid\":" + paid
                + ",\"m_PayAmount\":" + (paid == 1 ? "10.0" : "0.0") + ",\"m_PayType\":1,\"m_PayTypeName\":\"\",\"m_PayTime\":\"\""
                + ",\"m_DiscountPrice\":-1.0,\"m_TotalPrice\":" + (paid == 1 ? "10.0" : "27.0") + ",\"m_DishListArray\":" + lines + "}";
    }

    private static String line(String id, String name, int count, double price, String tastes) {
        return "{\"m_StringCatNO\":\"" + id.charAt(0) + "\",\"m_StringId\":\"" + id + "\",\"m_StringName\":\"" + name
                + "\",\"m_StringImage\":\"\",\"m_Number\":" + count + ",\"m_Price\":" + price + ",\"m_ArrayKouwei\":" + tastes + "}";
    }

    private static void write(String name, String text) {
        File dir = new File(ConstantsValue.DATA_CACHE_SAVE_PATH);
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, name))) {
            out.write(text);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
