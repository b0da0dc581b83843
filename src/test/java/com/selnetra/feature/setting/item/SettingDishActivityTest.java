/*
 * Tests dish item settings on a fixed landscape tablet screen. SettingDishActivity lists dishes
 * with sold-out and supply-price controls per row, and each row's more link opens
 * SettingDishMoreActivity for the display description. Changes are checked where they land: the
 * cart, the dish-list rows and the stored dish-setting map. openMore and describe wrap the
 * navigation to the More page and the description dialog.
 */
package com.selnetra.feature.setting.item;

import static com.selnetra.feature.setting.SettingsFlow.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.data.local.datasource.LocalDishSettingDataSource;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.feature.dishList.ui.DishListActivity;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.feature.setting.ui.item.SettingDishActivity;
import com.selnetra.feature.setting.ui.item.SettingDishMoreActivity;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ShoppingCartManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * ListView.getChildAt returns only laid-out rows, so the fixed screen size decides which rows the
 * tests can reach.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class SettingDishActivityTest {

    /** A new description and supply price for Beef noodles, Fried rice sold out: the menu shows them and drops Fried rice from the cart. */
    @Test
    public void soldOutPriceAndDescription() {
        MainActivity main = freeTestMain();
        // Fried rice (101) goes into the cart before it is marked sold out.
        ShoppingCartManager.getInstance().orderDish(new JDDD_Dish(DishInfoManager.getInstance().getDish(101)));
        SettingActivity hub = openHub(main);
        SettingDishActivity items = click(hub, R.id.btn_item_settings, SettingDishActivity.class);
        ListView list = items.findViewById(R.id.dish_supply_set_lv);

        // Row 1 is Beef noodles, whose description is checked on the dish list.
        SettingDishMoreActivity more = openMore(items, 1);
        describe(more, "Slow-cooked beef");
        back(items, more);

        // Row 0 is Fried rice; this tick marks it sold out.
        tick(list.getChildAt(0).findViewById(R.id.cb_dish_available));
        tick(list.getChildAt(1).findViewById(R.id.supply_price_set_checkbox));
        ((EditText) list.getChildAt(1).findViewById(R.id.supply_price_edit)).setText("13.5");
        back(hub, items);
        back(main, hub);
        // Returning through the hub empties the cart, because the only dish in it is now sold out.
        assertEquals(0, ShoppingCartManager.getInstance().getOrderDishesCount());

        DishListActivity dishes = openDishList(main, 0);
        View rice = dishRow(dishes, "Fried rice");
        assertFalse(rice.findViewById(R.id.btn_add).isEnabled());
        assertEquals(View.VISIBLE, rice.findViewById(R.id.no_supply_iv).getVisibility());
        View beef = dishRow(dishes, "Beef noodles");
        assertTrue(beef.findViewById(R.id.btn_add).isEnabled());
        // The supply price comes first, then the regular price.
        assertEquals("￥13.5 ￥15.5", ((TextView) beef.findViewById(R.id.dish_price_tv)).getText().toString());
        assertEquals("Slow-cooked beef", ((TextView) beef.findViewById(R.id.tv_dish_desc)).getText().toString());
    }

    /** Rules: in More, closing the description dialog unchanged keeps the override; the dish's own text removes it. */
    @Test
    public void descriptionOverride() {
        SettingActivity hub = openHub(freeTestMain());
        SettingDishActivity items = click(hub, R.id.btn_item_settings, SettingDishActivity.class);
        SettingDishMoreActivity more = openMore(items, 1);
        describe(more, "Slow-cooked beef");
        back(items, more);

        more = openMore(items, 1);
        // Closing the dialog unchanged must keep the override typed earlier.
        describe(more, null);
        assertEquals("Slow-cooked beef", text(more, R.id.tv_display_desc));
        describe(more, "Noodle soup with beef");
        // Typing the dish's own text clears the override, so the label falls back to the string
        // resource named here.
        assertEquals(more.getString(R.string.setting_no_server_ip), text(more, R.id.tv_display_desc));
        back(items, more);
        // The cleared override is stored as an empty string under key "102".
        assertEquals("", LocalDishSettingDataSource.loadDishSettingMap().get("102").m_DisplayDesc);
    }

    private static SettingDishMoreActivity openMore(SettingDishActivity items, int row) {
        ListView list = items.findViewById(R.id.dish_supply_set_lv);
        // The row's more-settings layout opens the More page, and open returns the activity that
        // was started.
        tap(list.getChildAt(row).findViewById(R.id.layout_more_settings));
        return open(items, SettingDishMoreActivity.class);
    }

    /** Opens the description dialog, types {@code text} (null: leaves it as it is) and closes it. */
    private static void describe(SettingDishMoreActivity more, String text) {
        tap(more.findViewById(R.id.btn_display_desc_settings));
        // The latest dialog is the one the tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.edtText_content)).setText(text);
        }
        tap(dialog.findViewById(R.id.btn_back));
    }
}
