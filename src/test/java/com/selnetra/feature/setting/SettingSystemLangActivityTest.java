/*
 * Checks the system language screen end to end. Choosing a language raises a confirm dialog, and
 * confirming stores the choice through CommonUtils, applies the locale and restarts the app at the
 * start page. The restart is played out by building StartPageActivity from the intent the language
 * screen started, then going through the free-test dialog again to reach a new main screen.
 * localized reads each expected string resource in a given locale from the application, so
 * expected texts come from the resources and not from literals.
 */
package com.selnetra.feature.setting;

import static com.selnetra.feature.setting.SettingsFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.feature.launch.ui.StartPageActivity;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.feature.setting.ui.SettingSystemLangActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingSystemLangActivityTest {

    /** Cancel keeps the language; confirming Japanese stores it, applies the locale and restarts at the start page. */
    @Test
    public void systemLanguage() {
        MainActivity main = freeTestMain();
        SettingActivity hub = openHub(main);
        SettingSystemLangActivity lang = click(hub, R.id.btn_system_language, SettingSystemLangActivity.class);
        // A fresh free test stores 0, and the system default button starts checked.
        assertTrue(checked(lang, R.id.rdoBtn_system_default));
        tap(lang.findViewById(R.id.rdoBtn_english));
        // The negative button cancels: the stored value stays 0 and the selection goes back to
        // system default.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, CommonUtils.getSystemLanguage());
        assertTrue(checked(lang, R.id.rdoBtn_system_default));

        tap(lang.findViewById(R.id.rdoBtn_japanese));
        press(AlertDialog.BUTTON_POSITIVE);
        // Japanese is stored as 4, and the activity's own configuration already carries the ja
        // locale before the restart.
        assertEquals(4, CommonUtils.getSystemLanguage());
        assertEquals("ja", lang.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent restart = shadowOf(lang).getNextStartedActivity();
        assertEquals(StartPageActivity.class.getName(), restart.getComponent().getClassName());
        // Both flags must be set on the restart intent; masking with their union ignores any other
        // flags the app adds.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(flags, restart.getFlags() & flags);
        assertTrue(lang.isFinishing());

        // The old main screen still opens the hub, which labels the current language with the
        // sys_lang_jap string in the new locale.
        SettingActivity next = openHub(main);
        assertEquals(next.getString(R.string.sys_lang_jap), text(next, R.id.tv_system_language));
    }

    /** After the restart the start dialog, main screen, cart and hub show their texts in the chosen language. */
    @Test
    public void appTextsFollowTheLanguage() {
        MainActivity main = freeTestMain();
        // The two arrays are paired by index: tapping the button at i must switch texts to the
        // locale at i, and English, last, also takes localized's equal-to-English case.
        int[] buttons = {R.id.rdoBtn_simplified_chn, R.id.rdoBtn_traditional_chn, R.id.rdoBtn_japanese, R.id.rdoBtn_english};
        Locale[] locales = {new Locale("zh", "CN"), new Locale("zh", "HK"), new Locale("ja"), new Locale("en")};
        for (int i = 0; i < buttons.length; i++) {
            // Each round opens the hub from the main screen that the previous restart built, so
            // the languages change one after another without a new free test.
            SettingSystemLangActivity lang = click(openHub(main), R.id.btn_system_language, SettingSystemLangActivity.class);
            tap(lang.findViewById(buttons[i]));
            press(AlertDialog.BUTTON_POSITIVE);
            main = restartShows(lang, locales[i]);
        }
    }

    /** "System default" takes the device's language. */
    @Test
    @Config(qualifiers = "ja")
    public void systemDefaultFollowsTheDevice() {
        // The ja qualifier sets the device language; the stored value stays 0, yet the main screen
        // already shows the Japanese resource text.
        MainActivity main = freeTestMain();
        assertEquals(0, CommonUtils.getSystemLanguage());
        assertEquals(localized(new Locale("ja"), R.string.setting), text(main, R.id.tv_setting_btn));
    }

    private static MainActivity restartShows(SettingSystemLangActivity lang, Locale locale) {
        // Building from the started intent gives StartPageActivity the same extras and flags that
        // the language screen sent.
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class, shadowOf(lang).getNextStartedActivity()).setup().get();
        idle();
        // The start page shows the free-trial dialog again, and its button label proves the new
        // locale reached the first screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(localized(locale, R.string.button_free_trial), ((TextView) dialog.findViewById(R.id.btn_free_test)).getText().toString());
        // The agreement is ticked, as in freeTestMain, before the free-trial button is tapped.
        tick(dialog.findViewById(R.id.checkbox_agree));
        tap(dialog.findViewById(R.id.btn_free_test));
        tap(start.findViewById(R.id.logo_iv));
        MainActivity main = open(start, MainActivity.class);
        assertEquals(localized(locale, R.string.setting), text(main, R.id.tv_setting_btn));
        ShoppingCartActivity cart = click(main, R.id.shoppingcart_btn, ShoppingCartActivity.class);
        assertEquals(localized(locale, R.string.cart), text(cart, R.id.tv_shopping_cart_title));
        // The hub is opened and left on top of the returned main screen; the next round opens
        // another hub from that same main.
        assertEquals(localized(locale, R.string.system_language), text(openHub(main), R.id.btn_system_language));
        return main;
    }

    /** The text of {@code id} in {@code locale}; any language but English must differ from the English. */
    private static String localized(Locale locale, int id) {
        Context app = RuntimeEnvironment.getApplication();
        // The copy keeps the app's other configuration values, so only the locale differs between
        // the two lookups.
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(locale);
        String text = app.createConfigurationContext(config).getString(id);
        config.setLocale(Locale.ENGLISH);
        // For English the two lookups must be equal, and for any other locale they must differ; a
        // Japanese text left the same as the English one fails here.
        assertEquals("en".equals(locale.getLanguage()), text.equals(app.createConfigurationContext(config).getString(id)));
        return text;
    }
}
