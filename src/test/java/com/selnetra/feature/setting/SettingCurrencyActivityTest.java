/*
 * Walks from the main screen through the settings hub to the currency screen using the
 * SettingsFlow helpers. It picks a currency symbol, then a custom one placed after the amount, and
 * checks the result in the formatter, the hub and a dish row.
 */
package com.selnetra.feature.setting;

import static com.selnetra.feature.setting.SettingsFlow.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.feature.dishList.ui.DishListActivity;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.feature.setting.ui.SettingCurrencyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingCurrencyActivityTest {

    /** A custom currency symbol placed after the amount shows in the hub and in the dish prices. */
    @Test
    public void currencySymbolShownInPrices() {
        MainActivity main = freeTestMain();
        SettingActivity hub = openHub(main);
        SettingCurrencyActivity currency = click(hub, R.id.btn_currency_settings, SettingCurrencyActivity.class);
        tap(currency.findViewById(R.id.rdoBtn_currency_symbol_2));
        // Symbol option 2 puts "$" before the amount with a space, and the whole price 3.0 prints
        // without decimals.
        assertEquals("$ 3", StrUtils.getPriceString(3.0));
        tap(currency.findViewById(R.id.rdoBtn_currency_symbol_6));
        // Option 6 takes the symbol as typed text, answered here with "RM".
        answer("RM");
        tap(currency.findViewById(R.id.rdoBtn_symbol_after_amt));
        back(hub, currency);
        assertEquals("RM", text(hub, R.id.tv_currency_symbol));
        back(main, hub);

        DishListActivity list = openDishList(main, 0);
        // Fried rice at 12 renders as "12RM": after the amount, with no space.
        assertEquals("12RM", ((TextView) dishRow(list, "Fried rice").findViewById(R.id.dish_price_tv)).getText().toString());
    }
}
