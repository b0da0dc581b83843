package com.selnetra.feature.setting.item;

import static com.selnetra.feature.setting.SettingsFlow.back;
import static com.selnetra.feature.setting.SettingsFlow.click;
import static com.selnetra.feature.setting.SettingsFlow.dishRow;
import static com.selnetra.feature.setting.SettingsFlow.freeTestMain;
import static com.selnetra.feature.setting.SettingsFlow.open;
import static com.selnetra.feature.setting.SettingsFlow.openDishList;
import static com.selnetra.feature.setting.SettingsFlow.openHub;
import static com.selnetra.feature.setting.SettingsFlow.tap;
import static com.selnetra.feature.setting.SettingsFlow.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.JDDD.R;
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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class SettingDishActivityTest {

    /** S13: a new description and supply price for Beef noodles, Fried rice sold out: the menu shows them and drops Fried rice from the cart. */
    @Test
    public void soldOutPriceAndDescription() {
        MainActivity main = freeTestMain();
        ShoppingCartManager.getInstance().orderDish(new JDDD_Dish(DishInfoManager.getInstance().getDish(101)));
        SettingActivity hub = openHub(main);
        SettingDishActivity items = click(hub, R.id.btn_item_settings, SettingDishActivity.class);
        ListView list = items.findViewById(R.id.dish_supply_set_lv);
        System.out.println("DBG children " + list.getChildCount() + " h=" + list.getHeight());

        tap(list.getChildAt(1).findViewById(R.id.layout_more_settings));
        SettingDishMoreActivity more = open(items, SettingDishMoreActivity.class);
        tap(more.findViewById(R.id.btn_display_desc_settings));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtText_content)).setText("Slow-cooked beef");
        tap(dialog.findViewById(R.id.btn_back));
        back(items, more);

        tick(list.getChildAt(0).findViewById(R.id.cb_dish_available));
        tick(list.getChildAt(1).findViewById(R.id.supply_price_set_checkbox));
        ((EditText) list.getChildAt(1).findViewById(R.id.supply_price_edit)).setText("13.5");
        back(hub, items);
        back(main, hub);
        assertEquals(0, ShoppingCartManager.getInstance().getOrderDishesCount());

        DishListActivity dishes = openDishList(main, 0);
        View rice = dishRow(dishes, "Fried rice");
        assertFalse(rice.findViewById(R.id.btn_add).isEnabled());
        assertEquals(View.VISIBLE, rice.findViewById(R.id.no_supply_iv).getVisibility());
        View beef = dishRow(dishes, "Beef noodles");
        assertTrue(beef.findViewById(R.id.btn_add).isEnabled());
        assertEquals("￥13.5", ((TextView) beef.findViewById(R.id.dish_price_tv)).getText().toString());
        assertEquals("Slow-cooked beef", ((TextView) beef.findViewById(R.id.tv_dish_desc)).getText().toString());
    }
}
