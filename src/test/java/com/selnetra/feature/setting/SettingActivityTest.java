package com.selnetra.feature.setting;

import static com.selnetra.feature.setting.SettingsFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.feature.setting.ui.SettingSystemInfoActivity;
import com.selnetra.feature.setting.ui.taste.SettingTasteActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DishInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** The settings button asks for the security code and refuses a wrong one; back returns 6 and the menu is rebuilt. */
    @Test
    public void enterHubBehindPasswordAndReturn() {
        MainActivity main = freeTestMain();
        // a registered tablet: no test mode, the security code its licence brought
        AppInfoManager.getInstance().setTestMode(false);
        AppInfoManager.getInstance().setSecurityCode("2468");

        tap(main.findViewById(R.id.btn_settings));
        answer("1357");
        assertEquals(main.getString(R.string.input_pwd_again), toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(main.findViewById(R.id.btn_settings));
        answer("2468");
        SettingActivity hub = open(main, SettingActivity.class);
        back(main, hub);
        assertEquals(6, shadowOf(hub).getResultCode());
        assertEquals(List.of("Mains", "Drinks"), homeCategories(main));
    }

    /** The cloud resource update is refused in free test, and elsewhere ends in the network failure (gate). */
    @Test
    public void cloudResourceUpdateIsRefused() {
        SettingActivity hub = openHub(freeTestMain());
        tap(hub.findViewById(R.id.btn_rsc_update));
        assertEquals(hub.getString(R.string.test_no_update), toast());

        AppInfoManager.getInstance().setTestMode(false);
        tap(hub.findViewById(R.id.btn_rsc_update));
        await("the refusal", () -> hub.getString(R.string.net_exception).equals(toast()));
        assertEquals(hub.getString(R.string.update), text(hub, R.id.btn_rsc_update));
        assertTrue(hub.findViewById(R.id.btn_rsc_update).isClickable());
        assertFalse(DownloadUtils.isDownloadingFile());
    }

    /** Reset brings the currency symbol and the taste switch back to their defaults. */
    @Test
    public void resetSettings() {
        MainActivity main = freeTestMain();
        CommonUtils.setCurrencySymbolState(5, "RM");
        CommonUtils.setTasteSelectable(true);
        SettingActivity hub = openHub(main);
        assertEquals("RM", text(hub, R.id.tv_currency_symbol));
        tap(hub.findViewById(R.id.btn_reset_settings));
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(hub.getString(R.string.reset_success), toast());
        assertEquals("￥", text(hub, R.id.tv_currency_symbol));
        assertFalse(CommonUtils.isTasteSelectable());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.btn_block_taste).getVisibility());
    }

    /** With system mode 2 the hub switches between print and browse mode; system mode 0 keeps browse. */
    @Test
    public void browseAndPrintMode() {
        MainActivity main = freeTestMain();
        SettingActivity hub = openHub(main);
        assertTrue(checked(hub, R.id.rdoBtn_print_mode));
        tap(hub.findViewById(R.id.rdoBtn_browse_mode));
        assertFalse(AppInfoManager.getInstance().isPrintingMode());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.tv_block_printer_setting).getVisibility());
        tap(hub.findViewById(R.id.rdoBtn_print_mode));
        assertTrue(AppInfoManager.getInstance().isPrintingMode());
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.tv_block_printer_setting).getVisibility());
        back(main, hub);

        // registered as a browse-only tablet
        AppInfoManager.getInstance().setSystemMode(0);
        AppInfoManager.getInstance().setCurrentSystemMode(0);
        hub = openHub(main);
        assertTrue(checked(hub, R.id.rdoBtn_browse_mode));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.tv_block_printer_mode).getVisibility());
        tap(hub.findViewById(R.id.rdoBtn_print_mode));
        assertFalse(AppInfoManager.getInstance().isPrintingMode());
    }

    /** The global taste switch: on, a dish offering tastes can no longer be added straight away. */
    @Test
    public void globalTasteSwitch() {
        MainActivity main = freeTestMain();
        SettingActivity hub = openHub(main);
        SettingTasteActivity tastes = click(hub, R.id.btn_taste_settings, SettingTasteActivity.class);
        tap(tastes.findViewById(R.id.btn_open_all_taste));
        press(AlertDialog.BUTTON_POSITIVE);
        await("tastes opened", () -> DishInfoManager.getInstance().getDish(101).isTasteSelectable());
        back(hub, tastes);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.btn_block_taste).getVisibility());
        tap(hub.findViewById(R.id.tBtn_taste));
        assertTrue(CommonUtils.isTasteSelectable());
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.btn_block_taste).getVisibility());
        assertFalse(DishInfoManager.getInstance().getDish(101).canDirectAdd());

        tap(hub.findViewById(R.id.tBtn_taste));
        assertFalse(CommonUtils.isTasteSelectable());
        assertTrue(DishInfoManager.getInstance().getDish(101).canDirectAdd());
    }

    /** System info shows the versions, the device token, the server settings and a ticking clock. */
    @Test
    public void systemInfo() {
        SettingActivity hub = openHub(freeTestMain());
        CommonUtils.setFileServerIP("127.0.0.1");
        SettingSystemInfoActivity info = click(hub, R.id.btn_system_info, SettingSystemInfoActivity.class);
        assertEquals("V1.0", text(info, R.id.tv_app_version));
        assertEquals(CommonUtils.getDeviceToken(), text(info, R.id.tv_device_id));
        assertEquals("127.0.0.1", text(info, R.id.tv_file_server_ip));
        assertEquals(info.getString(R.string.off), text(info, R.id.tv_file_server));
        assertEquals(info.getString(R.string.not_connected), text(info, R.id.tv_local_server_ip));
        await("the clock", () -> text(info, R.id.tv_current_time).startsWith("GMT"));
    }

    /** The app update check can't reach the maker's server: it ends in the network failure toast (gate). */
    @Test
    public void appUpdateCheckIsRefused() {
        SettingActivity hub = openHub(freeTestMain());
        tap(hub.findViewById(R.id.btn_update_app));
        await("the refusal", () -> hub.getString(R.string.net_exception).equals(toast()));
        assertFalse(alert() != null && alert().isShowing());
    }
}
