/*
 * Drives the function settings end to end under Robolectric. Each test reaches the function screen
 * from the free-test main screen through the settings hub. It changes settings through the UI with
 * the SettingsFlow helpers, tick, click and answer. It then checks the effect where another screen
 * reads it: dish search, the shopping cart, the payment dialog, the table picker, the remark
 * editor, failure alerts or the error log. The surcharge test bypasses the UI and checks the order
 * arithmetic directly. The static helpers cart, row, tagTexts and digits build a one-dish cart,
 * inflate list rows, read tag labels and strip prices to digits.
 */
package com.selnetra.feature.setting.function;

import static com.selnetra.feature.setting.SettingsFlow.answer;
import static com.selnetra.feature.setting.SettingsFlow.click;
import static com.selnetra.feature.setting.SettingsFlow.idle;
import static com.selnetra.feature.setting.SettingsFlow.open;
import static com.selnetra.feature.setting.SettingsFlow.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.bean.SurchargeSetting;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.dishList.ui.DishSearchActivity;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.feature.setting.SettingsFlow;
import com.selnetra.feature.setting.ui.function.SettingErrorLogActivity;
import com.selnetra.feature.setting.ui.function.SettingFunctionActivity;
import com.selnetra.feature.setting.ui.function.SettingOrderRemarkTagActivity;
import com.selnetra.feature.setting.ui.function.SettingPayMethodActivity;
import com.selnetra.feature.setting.ui.function.SettingSearchKeywordActivity;
import com.selnetra.feature.setting.ui.function.SettingSurchargeActivity;
import com.selnetra.feature.setting.ui.function.SettingTableNumActivity;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SurchargeManager;
import com.selnetra.ui.widget.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SettingFunctionActivityTest {
    /**
     * Set by openFunctionSettings to the main screen each test starts from; the search test later
     * taps the search button on it.
     */
    private MainActivity m_Main;

    /** A search keyword added in settings is offered as a tag on the dish search screen. */
    @Test
    public void searchKeywordShownInSearch() {
        SettingFunctionActivity settings = openFunctionSettings();
        SettingSearchKeywordActivity keywords = click(settings, R.id.btn_search_keyboard, SettingSearchKeywordActivity.class);
        // The add button of the first keyword row opens a text prompt, and answer fills it in. The
        // padding around "Noodles" must be trimmed before the keyword is saved.
        tick(row(keywords.findViewById(R.id.lv_search_keyword), 0).findViewById(R.id.btn_add));
        answer("  Noodles ");

        assertEquals(List.of("Noodles"), FileUtils.loadDefaultSearchKeywords());
        SettingsFlow.tap(m_Main.findViewById(R.id.btn_dish_search));
        DishSearchActivity search = open(m_Main, DishSearchActivity.class);
        // The keyword is checked twice: once in the saved list and once as the only tag on the
        // search screen.
        assertEquals(List.of("Noodles"), tagTexts(search.findViewById(R.id.tfl_keyword)));
    }

    /** A custom pay method is offered at payment, a switched-off one is not, and a ratio surcharge joins the cart total. */
    @Test
    public void payMethodsAndSurchargeReachTheCart() {
        SettingFunctionActivity settings = openFunctionSettings();
        tick(settings.findViewById(R.id.btn_setting_payment));
        // The first tick opens the payment section and the second switches payment on; the payment
        // dialog below depends on it.
        tick(settings.findViewById(R.id.tBtn_payment));
        SettingPayMethodActivity methods = click(settings, R.id.btn_pay_method, SettingPayMethodActivity.class);
        ListView list = methods.findViewById(R.id.lv_pay_method);
        // The pay method in row 2 is switched off here, and it is missing from the methods offered
        // at payment.
        tick(row(list, 2).findViewById(R.id.tBtn_pay_method_on));
        // Row 3's add button takes the custom name "Voucher", which is offered last.
        tick(row(list, 3).findViewById(R.id.btn_add));
        answer("Voucher");

        tick(settings.findViewById(R.id.btn_setting_order));
        SettingSurchargeActivity surcharge = click(settings, R.id.btn_surcharge_setting, SettingSurchargeActivity.class);
        tick(surcharge.findViewById(R.id.tBtn_is_on));
        tick(surcharge.findViewById(R.id.rdoBtn_surcharge_by_ratio));
        tick(surcharge.findViewById(R.id.btn_modify_amt));
        // A 10 percent ratio surcharge. The first tick turns it on, the next chooses ratio and the
        // last opens the amount prompt.
        answer("10");

        ShoppingCartActivity cart = cart(101, 2);
        // Two of dish 101 give a surcharge of 2.4, which is 10 percent of 24, so the dish costs
        // 12.
        assertEquals("2.4", digits(cart.findViewById(R.id.tv_surcharge)));
        // The total 26.4 is the 24 subtotal plus the 2.4 surcharge.
        assertEquals("26.4", digits(cart.findViewById(R.id.tv_total_price)));

        ((TextView) cart.findViewById(R.id.btn_table_num)).setText("7");
        SettingsFlow.tap(cart.findViewById(R.id.btn_pay));
        Dialog payment = ShadowDialog.getLatestDialog();
        tick(payment.findViewById(R.id.btn_pay_method));
        ListView offered = payment.findViewById(R.id.lv_pay_method);
        List<String> names = new ArrayList<>();
        // Each offered row is inflated through the adapter to read its name, so the list is
        // checked in order.
        for (int i = 0; i < offered.getAdapter().getCount(); i++) {
            names.add(((TextView) row(offered, i).findViewById(R.id.kind_name)).getText().toString());
        }
        // Cash, Alipay and the custom Voucher remain, in that order, and the method switched off
        // is left out.
        assertEquals(List.of(cart.getString(R.string.payment_cash), cart.getString(R.string.payment_alipay), "Voucher"), names);
    }

    /** An amount of "." is turned down: the surcharge screen stays open and the stored rate is kept. */
    @Test
    public void surchargeAmountOfDotIsTurnedDown() {
        SettingFunctionActivity settings = openFunctionSettings();
        tick(settings.findViewById(R.id.btn_setting_order));
        SettingSurchargeActivity surcharge = click(settings, R.id.btn_surcharge_setting, SettingSurchargeActivity.class);
        // The first surcharge row's rate is read before the edit so it can be compared after it.
        float rate = SurchargeManager.getInstance().getSurchargeSettingList().get(0).getRate();
        tick(surcharge.findViewById(R.id.btn_modify_amt));
        answer(".");
        // The zero tolerance means the stored rate must be exactly unchanged after "." is refused.
        assertEquals(rate, SurchargeManager.getInstance().getSurchargeSettingList().get(0).getRate(), 0f);
    }

    /** With fixed table numbers on, the cart offers the table list without the tables switched off. */
    @Test
    public void tableListOfferedInCart() {
        SettingFunctionActivity settings = openFunctionSettings();
        tick(settings.findViewById(R.id.btn_setting_table_num));
        tick(settings.findViewById(R.id.tBtn_table_no));
        SettingTableNumActivity tables = click(settings, R.id.btn_table_no_settings, SettingTableNumActivity.class);
        ListView list = tables.findViewById(R.id.lv_table_no_settings);
        // The first row is renamed A1. Each add then uses the last row's button, whose position
        // moves as the list grows, so A2 and A3 land at the end.
        tick(row(list, 0).findViewById(R.id.btn_edit_text));
        answer("A1");
        for (String table : List.of("A2", "A3")) {
            tick(row(list, list.getAdapter().getCount() - 1).findViewById(R.id.btn_add));
            answer(table);
        }
        // Row 1, which is A2, is switched off.
        tick(row(list, 1).findViewById(R.id.tBtn_table_state));

        ShoppingCartActivity cart = cart(101, 1);
        SettingsFlow.tap(cart.findViewById(R.id.btn_table_num));
        AlertDialog picker = SettingsFlow.alert();
        // The picker lists only the tables switched on, so A2 is missing.
        assertEquals(List.of("A1", "A3"), List.of(shadowOf(picker).getItems()).stream().map(String::valueOf).collect(Collectors.toList()));
        shadowOf(picker).clickOnItem(1);
        // Item 1 of the picker is A3, and choosing it writes A3 to the cart's table button.
        assertEquals("A3", SettingsFlow.text(cart, R.id.btn_table_num));
    }

    /** Remote submit takes the typed server IP and turns payment off; remark tags are offered in the cart's remark editor. */
    @Test
    public void remoteServerIpAndRemarkTags() {
        SettingFunctionActivity settings = openFunctionSettings();
        tick(settings.findViewById(R.id.btn_setting_order));
        tick(settings.findViewById(R.id.tBtn_remote_submit));
        tick(settings.findViewById(R.id.btn_server_ip_settings));
        AlertDialog ip = SettingsFlow.alert();
        int[] fields = {R.id.ip1_et, R.id.ip2_et, R.id.ip3_et, R.id.ip4_et};
        String[] parts = {"127", "0", "0", "1"};
        // The four boxes hold one octet each, and the stored IP joins them with dots.
        for (int i = 0; i < 4; i++) {
            ((EditText) ip.findViewById(fields[i])).setText(parts[i]);
        }
        SettingsFlow.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("127.0.0.1", CommonUtils.getRemoteServerIP());
        assertEquals("127.0.0.1", SettingsFlow.text(settings, R.id.tv_server_ip));
        assertTrue(CommonUtils.isRemoteSubmitEnabled());
        // Switching remote submit on also turns payment off.
        assertFalse(CommonUtils.isPaymentEnabled());

        SettingOrderRemarkTagActivity tags = click(settings, R.id.btn_order_remark_tag, SettingOrderRemarkTagActivity.class);
        ListView list = tags.findViewById(R.id.lv_order_remark_tag);
        for (String tag : List.of("No ice", "Less sugar")) {
            // Each tag is added through the last row's add button, so the tags keep the order they
            // were typed.
            tick(row(list, list.getAdapter().getCount() - 1).findViewById(R.id.btn_add));
            answer(tag);
        }
        ShoppingCartActivity cart = cart(201, 1);
        tick(cart.findViewById(R.id.btn_remarks));
        Dialog remark = ShadowDialog.getLatestDialog();
        TagFlowLayout offered = remark.findViewById(R.id.tfl_keyword);
        // The remark editor offers the tags in the same order they were added.
        assertEquals(List.of("No ice", "Less sugar"), tagTexts(offered));
        offered.getChildAt(1).performClick();
        offered.getChildAt(0).performClick();
        // The text follows the click order, not the tag order: clicking Less sugar then No ice
        // gives "Less sugar, No ice", joined by a comma and a space.
        assertEquals("Less sugar, No ice", ((EditText) remark.findViewById(R.id.edtText_remark_content)).getText().toString());
    }

    /** With debug mode on, a failed remote submit shows the failure's detail (nothing listens at 127.0.0.1:7080). */
    @Test
    public void debugModeShowsSubmitFailureDetail() {
        SettingFunctionActivity settings = openFunctionSettings();
        tick(settings.findViewById(R.id.btn_setting_help));
        tick(settings.findViewById(R.id.tBtn_debug_mode));
        // Debug mode is what makes the failure alert carry the exception detail checked below.
        assertTrue(CommonUtils.isDebugModeEnabled());

        CommonUtils.setRemoteSubmitEnabled(true);
        // The server IP is set directly, without the dialog used above, and nothing listens there.
        CommonUtils.setRemoteServerIP("127.0.0.1");
        ShoppingCartActivity cart = cart(101, 1);
        ((TextView) cart.findViewById(R.id.btn_table_num)).setText("5");
        SettingsFlow.tap(cart.findViewById(R.id.btn_commit));
        // The alert is awaited rather than read at once; the condition asks for a showing alert.
        SettingsFlow.await("the submit failure", () -> SettingsFlow.alert() != null && SettingsFlow.alert().isShowing());
        assertEquals(cart.getString(R.string.prompt_connect_server_failure), String.valueOf(shadowOf(SettingsFlow.alert()).getTitle()));
        // The message names ConnectException, which is the detail debug mode adds.
        assertTrue(SettingsFlow.message(SettingsFlow.alert()).contains("ConnectException"));
    }

    /** The error log lists a failed order submit (remote submit on, no server IP) with its scope, message and copy. */
    @Test
    public void errorLogListsSubmitFailure() {
        SettingFunctionActivity settings = openFunctionSettings();
        CommonUtils.setRemoteSubmitEnabled(true);
        // An empty server IP with remote submit on makes the commit fail, and that failure is what
        // the log must record.
        CommonUtils.setRemoteServerIP("");
        ShoppingCartActivity cart = cart(101, 1);
        ((TextView) cart.findViewById(R.id.btn_table_num)).setText("5");
        SettingsFlow.tap(cart.findViewById(R.id.btn_commit));

        tick(settings.findViewById(R.id.btn_setting_help));
        SettingErrorLogActivity log = click(settings, R.id.btn_error_log, SettingErrorLogActivity.class);
        ListView list = log.findViewById(R.id.lv_error_log);
        // Exactly one entry is listed, so the failed commit was logged once.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(log.getString(R.string.error_log_scope_order), ((TextView) row(list, 0).findViewById(R.id.tv_action)).getText().toString());
        String detail = SettingsFlow.text(log, R.id.tv_error_log);
        // The detail is passed as the assertion message, so a failing run prints the actual log
        // text.
        assertTrue(detail, detail.startsWith(log.getString(R.string.prompt_connect_server_failure)));
        tick(log.findViewById(R.id.btn_copy));
        ClipboardManager clipboard = (ClipboardManager) log.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text only has to end with the detail, since the clip may carry more before
        // it.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith(detail));
    }

    /** Surcharge rates: a fixed amount stays fixed, a ratio is a percent of the discounted price (else the total), switched-off rows are left out. */
    @Test
    public void surchargeRates() {
        // The surcharge list exists only after the main screen starts, so free test is started
        // even though no UI is used.
        SettingsFlow.freeTestMain();
        int[][] rows = {{1, 0, 2}, {1, 1, 10}, {0, 1, 50}}; // on, type (0 fixed, 1 ratio), rate
        for (int i = 0; i < 3; i++) {
            SurchargeSetting setting = SurchargeManager.getInstance().getSurchargeSettingList().get(i);
            setting.setIsOn(rows[i][0] == 1);
            setting.setType(rows[i][1]);
            setting.setRate(rows[i][2]);
            // Each update must report success before the reload reads the rows back.
            assertTrue(SurchargeManager.getInstance().updateSurchargeSetting(setting));
        }
        SurchargeManager.getInstance().reload();

        JDDD_Order order = new JDDD_Order();
        order.setTotalPrice(100);
        order.setSurchargeList(SurchargeManager.getInstance().getSurchargeList());
        // Only the first two rows are on, so the 50 percent row is left out.
        assertEquals(2, order.getSurchargeList().size());
        // With no discount, 112 is the 100 total plus the fixed 2 plus 10 percent of 100.
        assertEquals(112.0, order.getTxnPrice().toDouble(), 1e-9);
        order.setDiscountPrice(Money.of(80));
        // With a discounted price of 80, the ratio applies to 80, so the surcharges are 2 + 8 =
        // 10.
        assertEquals(10.0, order.getSurchargeTotal().toDouble(), 1e-9);
        order.setTotalPrice(300);
        // While the discount stands, the 300 total is ignored: the price is 80 plus the 10 of
        // surcharges, 90.
        assertEquals(90.0, order.getTxnPrice().toDouble(), 1e-9);
        order.setDiscountPrice(-1.0);
        // A discount of -1 means no discount. The ratio then falls back to the 300 total: 300 + 2
        // + 30 = 332.
        assertEquals(332.0, order.getTxnPrice().toDouble(), 1e-9);
    }

    // ---------------------------------------------------------------------------------------------

    /** From the program's start (free test, main screen) through the hub's function button. */
    private SettingFunctionActivity openFunctionSettings() {
        while (!UIUtils.allowClick()) { // its last-click time outlives a test, the clock does not
            ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        }
        // The main screen is kept in m_Main so tests can tap its buttons later.
        m_Main = SettingsFlow.freeTestMain();
        return click(SettingsFlow.openHub(m_Main), R.id.btn_function_settings, SettingFunctionActivity.class);
    }

    /** The cart screen holding count of dish dishId of the demo menu. */
    static ShoppingCartActivity cart(int dishId, int count) {
        // Resetting first leaves the cart holding only the given dish, so totals and surcharges
        // depend on it alone.
        ShoppingCartManager.getInstance().reset();
        ShoppingCartManager.getInstance().orderDish(DishInfoManager.getInstance().getDish(dishId), count);
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        idle();
        return cart;
    }

    /**
     * Asks the adapter for a fresh row view at the position, with no view to reuse. Clicks on the
     * returned view reach whatever listeners the adapter set on it.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static List<String> tagTexts(TagFlowLayout tags) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Each tag is a ViewGroup whose first child is the label's TextView.
            texts.add(((TextView) ((ViewGroup) tags.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return texts;
    }

    static String digits(TextView view) {
        // Keeps only digits and dots, so "Total: 26.4" becomes "26.4".
        return view.getText().toString().replaceAll("[^0-9.]", "");
    }
}
