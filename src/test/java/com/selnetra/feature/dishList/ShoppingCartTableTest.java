package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.manager.AppInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTableTest {

    /**
     * O9: the table is typed in free mode (and remembered), or picked from the selectable tables in fixed-table
     * mode; a submit without a table asks for one, then goes on.
     */
    @Test
    public void tableIsTypedOrPickedFromList() {
        MainActivity main = OrderingStart.freeTestMain();
        AppInfoManager.getInstance().setCurrentSystemMode(0);
        CommonUtils.setSaveLastTableNum(true);
        OrderingStart.addDish(101, 1);
        ShoppingCartActivity cart = OrderingStart.openCart(main);
        Button table = cart.findViewById(R.id.btn_table_num);
        OrderingStart.click(table);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.edtText_input)).setText("12");
        OrderingStart.confirm(input);
        assertEquals("12", table.getText().toString());
        assertEquals("12", CommonUtils.getLastTableNum());

        CommonUtils.setFixedTableNum(true);
        FileUtils.saveDefaultTables(new ArrayList<>(Arrays.asList("T1", "T2", "T3")));
        FileUtils.saveDefaultTableStateList(new ArrayList<>(Arrays.asList(true, false, true)));
        cart = OrderingStart.openCart(main);
        assertEquals("", ((Button) cart.findViewById(R.id.btn_table_num)).getText().toString());
        OrderingStart.click(cart.findViewById(R.id.btn_commit));
        AlertDialog tables = ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = new ArrayList<>();
        for (CharSequence item : shadowOf(tables).getItems()) {
            items.add(item.toString());
        }
        assertEquals(Arrays.asList("T1", "T3"), items);
        AlertDialog done = OrderingStart.awaitAlert(() -> shadowOf(tables).clickOnItem(1));
        assertEquals(cart.getString(R.string.commit_success), OrderingStart.message(done));
        assertEquals("T3", OrderingStart.orders().get(0).getTableCode());
    }
}
