/*
 * Checks that order batches left in the data cache directory by the older app format are imported
 * into the database when the app starts activated. The test writes two list files,
 * to_sync_file.txt and synced_file.txt, each naming batch files, then starts the app through
 * OrderingStart and polls until the orders appear. Orders from the to-sync list come in unsynced;
 * orders from the synced list come in synced and paid. A second start with one more batch named in
 * the synced list must add that order alone, so batches already read are not stored twice.
 */
package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnetra.constant.ConstantsValue;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class OrderImportTest {

    /** Each start (outside test mode) copies the old order batches listed in DataCache/ into the database; none twice. */
    @Test
    public void oldOrderFilesAreImportedAtStart() {
        // Resets the shared statics before any file is written, so this test does not see the
        // database or cart state of an earlier test in the same JVM.
        OrderingStart.freshProcess();
        write("to_sync_file.txt", "[{'fileName':'a.txt'}]");
        write("synced_file.txt", "[{'fileName':'b.txt'}]");
        write("a.txt", batch("pad1001", "K1", 0, 27, line(101, 2, 12, "[{'kw_id':'2','kw_name':'Spicy','price':0,'hot':1}]") + "," + line(201, 1, 3, "[]")));
        // Batch pad1002 is paid with a total of 10, so batch() sets its pay amount to 1 * 10 = 10;
        // its one line is 2 x 5 = 10.
        write("b.txt", batch("pad1002", "K2", 1, 10, line(202, 2, 5, "[]")));
        OrderingStart.activatedMain();
        // The import can finish after the start returns, so the test runs the main looper until
        // both orders are stored, for at most 10 s.
        OrderingStart.await(() -> OrderingStart.orders().size() == 2);

        JDDD_Order unsynced = DBManager.getInstance().getOrder("pad1001");
        // Prices print with two decimals, so the batch's total of 27 reads back as "27.00".
        assertEquals("K1 27.00", unsynced.getTableCode() + " " + unsynced.getTotalPrice());
        assertFalse(unsynced.isSync());
        JDDD_Dish rice = unsynced.getDishList().get(0);
        assertEquals("2 Spicy", rice.getCount() + " " + rice.getTasteList().get(0).getName());
        JDDD_Order synced = DBManager.getInstance().getOrder("pad1002");
        assertTrue(synced.isSync() && synced.isPaid());
        assertEquals("10.00", synced.getPayAmount().toString());

        // The next start reads the same files again, and a newer batch listed last.
        write("synced_file.txt", "[{'fileName':'b.txt'},{'fileName':'c.txt'}]");
        write("c.txt", batch("pad1003", "K3", 1, 3, line(201, 1, 3, "[]")));
        OrderingStart.activatedMain();
        // Wait for the new order first. A count of three, not five, then shows that a.txt and
        // b.txt were not imported again.
        OrderingStart.await(() -> DBManager.getInstance().getOrder("pad1003") != null);
        assertEquals(3, OrderingStart.orders().size());
    }

    /** One batch file of the older version (Order_subs / Order_sub / OrderDish_sub fields). */
    private static String batch(String id, String table, int paid, int total, String lines) {
        // m_PayAmount is paid * total, which is 0 for an unpaid batch and the full total for a
        // paid one.
        return "{'m_StringAccount':'shop','m_StringUDID':'pad1','data':[{'m_DishOrderNO':'" + id + "','m_StringUDID':'pad1',"
                + "'m_TableNumber':'" + table + "','m_TimeForAdd':'2015-01-01 12:00:00','m_StringRemark':'','m_IsPaid':" + paid
                + ",'m_PayAmount':" + paid * total + ",'m_PayType':1,'m_PayTypeName':'','m_PayTime':'','m_DiscountPrice':-1,"
                + "'m_TotalPrice':" + total + ",'m_DishListArray':[" + lines + "]}]}";
    }

    private static String line(int id, int count, double price, String tastes) {
        // The category number is the dish id divided by 100 in integer arithmetic: 101 gives "1"
        // and 202 gives "2". The tastes argument is put in as a raw JSON array.
        return "{'m_StringCatNO':'" + id / 100 + "','m_StringId':'" + id + "','m_StringName':'Dish " + id + "','m_StringImage':'',"
                + "'m_Number':" + count + ",'m_Price':" + price + ",'m_ArrayKouwei':" + tastes + "}";
    }

    /**
     * Every single quote becomes a double quote, so names and values written here must contain no
     * apostrophes. An IOException is rethrown as an AssertionError, which fails the test.
     */
    private static void write(String name, String json) {
        File dir = new File(ConstantsValue.DATA_CACHE_SAVE_PATH);
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, name))) {
            out.write(json.replace('\'', '"'));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
