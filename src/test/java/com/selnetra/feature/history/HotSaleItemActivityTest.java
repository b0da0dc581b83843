/*
 * Checks the hot-sale ranking screen opened from the order history. Orders are placed through
 * HistoryTestSupport, the ranking opens from the history screen, and each date filter is applied
 * in turn. After each filter the test waits for the list to reload, then compares the rows that
 * ranking reads back.
 */
package com.selnetra.feature.history;

import static com.selnetra.feature.history.HistoryOrderActivityTest.*;
import static com.selnetra.feature.history.HistoryTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.*;

import com.selnetra.JDDD.R;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.history.ui.HistoryOrderActivity;
import com.selnetra.feature.history.ui.HotSaleItemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class HotSaleItemActivityTest {

    /**
     * Reads only the rows the ListView has laid out as children, which is all of them for three
     * dishes; each row becomes rank, dish name and quantity joined by spaces.
     */
    private static List<String> ranking(HotSaleItemActivity hotSale) {
        ListView list = hotSale.findViewById(R.id.lv_order_history);
        List<String> ranks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ranks.add(text(row, R.id.sort_tv) + " " + text(row, R.id.dish_name_tv) + " " + text(row, R.id.quantity_tv));
        }
        return ranks;
    }

    /** The hot-sale screen ranks dishes by the counts sold: all dates, today, a custom range (shown as "-"). */
    @Test
    public void hotSaleCountsByDate() {
        MainActivity main = startFreeTest();
        // Dish 102 (Beef noodles) three times, dated by at(3, 12, 0, 0) rather than now, so the
        // today filter drops it while the custom range below keeps it.
        placeOrder(at(3, 12, 0, 0), "H1", 102, 3);
        placeOrder("H2", 101, 1, 201, 2);
        // Together with H2: dish 101 (Fried rice) sells 1 + 1 = 2 and dish 201 (Green tea) sells 2
        // + 3 = 5, both dated now.
        placeOrder("H3", 101, 1, 201, 3);
        HistoryOrderActivity history = openHistory(main);
        click(history.findViewById(R.id.btn_hot_sale_view));
        HotSaleItemActivity hotSale = open(history, HotSaleItemActivity.class);

        // The list fills when loading posts back to the main looper, so wait on the row count
        // before comparing.
        await(() -> ranking(hotSale).size() == 3);
        assertEquals(List.of("No.1 Green tea 5", "No.2 Beef noodles 3", "No.3 Fried rice 2"), ranking(hotSale));

        pick(hotSale.findViewById(R.id.btn_date_filter), hotSale.getString(R.string.date_hint_today));
        await(() -> ranking(hotSale).size() == 2);
        assertEquals(List.of("No.1 Green tea 5", "No.2 Fried rice 2"), ranking(hotSale));

        // The range runs from at(4, ...) to at(1, ...), which holds only the H1 order, so just
        // Beef noodles 3 remains and the filter button shows "-".
        click(hotSale.findViewById(R.id.date_start_btn));
        setDate(at(4, 12, 0, 0).getTime());
        click(hotSale.findViewById(R.id.date_end_btn));
        setDate(at(1, 12, 0, 0).getTime());
        click(hotSale.findViewById(R.id.btn_date_range));
        await(() -> ranking(hotSale).size() == 1);
        assertEquals(List.of("No.1 Beef noodles 3"), ranking(hotSale));
        assertEquals("-", ((Button) hotSale.findViewById(R.id.btn_date_filter)).getText().toString());
    }
}
