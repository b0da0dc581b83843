/*
 * Drives the security settings screen along the app's own navigation path: a free-test main
 * screen, then the settings hub, then the security screen. It then checks which actions ask for a
 * password. Each test starts from freeTestMain, which moves the clock on and empties the storage
 * folder first. Codes and passwords are set directly on the AppInfoManager singleton. answer types
 * into the latest alert dialog's input field, so every answer has to come right after the tap that
 * raised that dialog.
 */
package com.selnetra.feature.setting;

import static com.selnetra.feature.setting.SettingsFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.CommonUtils.PW_PROTECTION;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.history.ui.HistoryOrderActivity;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.feature.setting.ui.SettingSecurityActivity;
import com.selnetra.manager.AppInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingSecurityActivityTest {

    /** The security screen turns the settings password off and the history password on; the main screen follows. */
    @Test
    public void passwordToggles() {
        MainActivity main = freeTestMain();
        SettingActivity hub = openHub(main);
        // After a fresh free test the settings password starts on and the history password starts
        // off; the two ticks below flip both.
        SettingSecurityActivity security = click(hub, R.id.btn_security_settings, SettingSecurityActivity.class);
        assertTrue(checked(security, R.id.tBtn_pw_setting));
        assertFalse(checked(security, R.id.tBtn_pw_history));
        // tick presses the view around the click because these toggles only react to pressed
        // changes; a plain performClick would leave both settings as they were.
        tick(security.findViewById(R.id.tBtn_pw_setting));
        tick(security.findViewById(R.id.tBtn_pw_history));
        // back hands each closed screen's result to its parent, as the system would, before the
        // next step uses that parent.
        back(hub, security);
        back(main, hub);

        // a registered tablet with its security code
        AppInfoManager.getInstance().setTestMode(false);
        AppInfoManager.getInstance().setSecurityCode("2468");
        // The hub opens with no prompt because the settings password was turned off above; if a
        // password dialog came first, no activity would start and openHub's class check would
        // fail.
        openHub(main);
        tap(main.findViewById(R.id.btn_history));
        // The history password, now on, raises the password dialog, and answering it with the
        // security code lets HistoryOrderActivity start.
        assertEquals(main.getString(R.string.input_pwd), message(alert()));
        answer("2468");
        assertEquals(HistoryOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Rules: history deletion and its two toggles take the admin password, not the security code; an empty password asks nothing. */
    @Test
    public void passwordPerAction() {
        MainActivity main = freeTestMain();
        // With test mode off, the settings button asks for the security code before the hub
        // starts, so the hub is opened with open after answer rather than with openHub.
        AppInfoManager.getInstance().setTestMode(false);
        AppInfoManager.getInstance().setSecurityCode("2468");
        AppInfoManager.getInstance().setAdminPassword("9999");
        tap(main.findViewById(R.id.btn_settings));
        answer("2468");
        SettingActivity hub = open(main, SettingActivity.class);

        // Clearing orders asks for confirmation and then a password: the security code brings the
        // try-again toast, and the admin password deletes.
        tap(hub.findViewById(R.id.btn_clear_orders));
        press(AlertDialog.BUTTON_POSITIVE);
        answer("2468");
        assertEquals(hub.getString(R.string.input_pwd_again), toast());
        tap(hub.findViewById(R.id.btn_clear_orders));
        press(AlertDialog.BUTTON_POSITIVE);
        answer("9999");
        assertEquals(hub.getString(R.string.prompt_delete_succeeded), message(alert()));

        // Each tick of the delete-history toggle raises a password dialog; after each answer the
        // asserts check that the toggle view and the stored flag agree.
        SettingSecurityActivity security = click(hub, R.id.btn_security_settings, SettingSecurityActivity.class);
        tick(security.findViewById(R.id.tBtn_pw_delete_history_order));
        answer("2468");
        assertTrue(checked(security, R.id.tBtn_pw_delete_history_order));
        assertTrue(CommonUtils.isPasswordOn(PW_PROTECTION.PW_PROTECTION_DELETE_HISTORY_ORDER));
        tick(security.findViewById(R.id.tBtn_pw_delete_history_order));
        answer("9999");
        assertFalse(checked(security, R.id.tBtn_pw_delete_history_order));
        assertFalse(CommonUtils.isPasswordOn(PW_PROTECTION.PW_PROTECTION_DELETE_HISTORY_ORDER));
        back(hub, security);

        // With deletion protection now off, the confirmation leads straight to success; comparing
        // with the dialog held beforehand proves a new alert was shown and the earlier success
        // message is not being read again.
        AlertDialog before = alert();
        tap(hub.findViewById(R.id.btn_clear_orders));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(hub.getString(R.string.prompt_delete_succeeded), message(alert()));
        assertFalse(before == alert());

        back(main, hub);
        // An empty security code must skip the settings prompt, so openHub has to start the hub
        // directly or its class check fails.
        AppInfoManager.getInstance().setSecurityCode("");
        openHub(main);
    }
}
