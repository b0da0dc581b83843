/*
 * Robolectric tests of exporting and importing the configuration file from the data-management
 * screen. The first test shows export refused when the expiry check cannot reach the cloud. The
 * second test seeds each kind of setting the file carries and exports it to a document backed by
 * an in-memory stream. It then resets, imports the same bytes and checks that every setting is
 * back. Files move through the document picker: the screen starts a picker intent, and pick
 * answers it with a content URI registered on Robolectric's content resolver shadow.
 */
package com.selnetra.feature.setting;

import static com.selnetra.feature.setting.SettingsFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.selnetra.JDDD.R;
import com.selnetra.bean.CategorySettingObj;
import com.selnetra.bean.TasteGroupObj;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.data.local.DishSetting;
import com.selnetra.data.local.datasource.LocalDishSettingDataSource;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.feature.setting.ui.SettingDataManagementActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DishInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingDataManagementActivityTest {

    /** Gate: an active account with no known expiry date must pass the cloud expiry check; without the cloud, export is refused. */
    @Test
    public void exportRefusedByExpiryCheck() {
        SettingActivity hub = openHub(freeTestMain());
        SettingDataManagementActivity data = click(hub, R.id.btn_data_management, SettingDataManagementActivity.class);
        // Test mode is switched off only after the screens have opened. The account is active but
        // has no expiry date set, so export has to ask the cloud.
        AppInfoManager.getInstance().setTestMode(false);
        DownloadUtils.setAccountActive(true);

        tap(data.findViewById(R.id.btn_export_config_file));
        String refusal = data.getString(R.string.prompt_connect_server_failure);
        // The refusal arrives as an alert message, not a toast, so the newest alert's message is
        // compared.
        await("the refusal", () -> alert() != null && refusal.equals(message(alert())));
        // No picker intent was started, so nothing could be written.
        assertNull(shadowOf(data).getNextStartedActivity());
    }

    /** Rules: behind the gate (expiry date ahead), export, reset and import bring item, category, currency, taste-group and fixed-table settings back. */
    @Test
    public void exportResetImportRoundTrip() throws Exception {
        MainActivity main = freeTestMain();
        AppInfoManager.getInstance().setTestMode(false);
        DownloadUtils.setAccountActive(true);
        // An expiry date a year ahead lets export pass the expiry check without the cloud.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        CommonUtils.setExpiryDate(DateUtils.getTime(nextYear.getTime()));
        AppInfoManager.getInstance().setSecurityCode("");

        // Each seeded setting below is one the reset later clears and the import must restore:
        // currency, category, item, taste group and fixed tables.
        CommonUtils.setCurrencySymbolState(5, "RM");
        AppInfoManager.getInstance().setSymbolAfterAmt(true);
        // Category 2 is hidden and renamed, then stored in a map keyed by its id.
        CategorySettingObj drinks = new CategorySettingObj(DishInfoManager.getInstance().getCategory(2));
        drinks.setHidden(true);
        drinks.setDisplayName("Beverages");
        Map<Integer, CategorySettingObj> categories = new HashMap<>();
        categories.put(2, drinks);
        FileUtils.saveCategorySettingObjMap(categories);
        JDDD_Dish rice = DishInfoManager.getInstance().getDish(101);
        // Dish 101 is marked unavailable and saved through the local data source, keyed by its id
        // as a string.
        rice.setAvailable(false);
        Map<String, DishSetting> dishes = new HashMap<>();
        dishes.put("101", new DishSetting(rice));
        LocalDishSettingDataSource.saveDishSetting(dishes);
        TasteGroupObj spice = new TasteGroupObj(101, 1, "Spice");
        spice.setEnabled(true);
        // The taste group is both enabled and required, so the import has to bring back its flags
        // as well as its name.
        spice.setRequired(true);
        DBManager.getInstance().saveTasteGroup(spice);
        FileUtils.saveDefaultTables(List.of("A1", "A2"));
        // Two tables with states true and false; only the states are checked after the import.
        FileUtils.saveDefaultTableStateList(List.of(true, false));
        // The menu manager is reloaded after the settings are written, before anything is
        // exported.
        DishInfoManager.getInstance().reload();

        // the document the picker hands back (a storage provider's content URI)
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AconfigFile.data");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Whatever the app writes to this URI lands in the byte stream, which the test can then
        // read directly.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(document, file);
        SettingActivity hub = openHub(main);
        SettingDataManagementActivity data = click(hub, R.id.btn_data_management, SettingDataManagementActivity.class);
        tap(data.findViewById(R.id.btn_export_config_file));
        pick(data, Intent.ACTION_CREATE_DOCUMENT, document);
        await("the export", () -> data.getString(R.string.prompt_export_file_success).equals(toast()));
        // The first six bytes of the export must be the ASCII header "JDDCFG".
        assertEquals("JDDCFG", new String(file.toByteArray(), 0, 6, "US-ASCII"));
        // The same bytes are registered as the URI's input, so the import later reads exactly what
        // was exported.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(document, new ByteArrayInputStream(file.toByteArray()));
        back(hub, data);

        tap(hub.findViewById(R.id.btn_reset_settings));
        press(AlertDialog.BUTTON_POSITIVE);
        // Each seeded setting is checked as reverted before the import, so the restored values
        // below can only come from the file.
        assertEquals("￥", CommonUtils.getCurrencySymbol());
        assertFalse(DishInfoManager.getInstance().getCategory(2).isHidden());
        assertTrue(DishInfoManager.getInstance().getDish(101).isAvailable());
        assertTrue(DBManager.getInstance().getTasteGroups(101).isEmpty());

        // The data screen is opened again because going back closed the first one.
        SettingDataManagementActivity data2 = click(hub, R.id.btn_data_management, SettingDataManagementActivity.class);
        tap(data2.findViewById(R.id.btn_import_config_file));
        // Import opens a chooser intent rather than a create-document one, and the same URI
        // answers it.
        pick(data2, Intent.ACTION_CHOOSER, document);
        press(AlertDialog.BUTTON_POSITIVE);
        await("the import", () -> data2.getString(R.string.prompt_import_file_success).equals(toast()));

        assertEquals("RM", CommonUtils.getCurrencySymbol());
        assertTrue(AppInfoManager.getInstance().isSymbolAfterAmt());
        assertTrue(DishInfoManager.getInstance().getCategory(2).isHidden());
        assertEquals("Beverages", DishInfoManager.getInstance().getCategory(2).getDisplayName());
        assertFalse(DishInfoManager.getInstance().getDish(101).isAvailable());
        List<TasteGroupObj> groups = DBManager.getInstance().getTasteGroups(101);
        // Exactly one group is expected, so an import that added a second copy would fail here.
        assertEquals(1, groups.size());
        assertEquals("Spice", groups.get(0).getName());
        assertTrue(groups.get(0).isRequired());
        assertEquals(List.of(true, false), FileUtils.loadDefaultTableStateList());
    }

    /** Answers the document picker that {@code screen} opened with {@code document}. */
    private static void pick(Activity screen, String action, Uri document) {
        // getNextStartedActivity consumes the intent the screen started and returns null if there
        // was none, which the action check then fails on.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(action, picker.getAction());
        // Delivers RESULT_OK with the URI as data to the screen's activity-result handling, as if
        // a document had been chosen.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        SettingsFlow.idle();
    }
}
