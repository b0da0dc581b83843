package com.selnetra.feature.setting;

import static com.selnetra.feature.setting.SettingsFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.launch.ui.StartPageActivity;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.feature.setting.ui.SettingSystemLangActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingSystemLangActivityTest {

    /** S8: cancel keeps the language; confirming Japanese stores it, applies the locale and restarts at the start page. */
    @Test
    public void systemLanguage() {
        MainActivity main = freeTestMain();
        SettingActivity hub = openHub(main);
        SettingSystemLangActivity lang = click(hub, R.id.btn_system_language, SettingSystemLangActivity.class);
        assertTrue(checked(lang, R.id.rdoBtn_system_default));
        tap(lang.findViewById(R.id.rdoBtn_english));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, CommonUtils.getSystemLanguage());
        assertTrue(checked(lang, R.id.rdoBtn_system_default));

        tap(lang.findViewById(R.id.rdoBtn_japanese));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, CommonUtils.getSystemLanguage());
        assertEquals("ja", lang.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent restart = shadowOf(lang).getNextStartedActivity();
        assertEquals(StartPageActivity.class.getName(), restart.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(flags, restart.getFlags() & flags);
        assertTrue(lang.isFinishing());

        SettingActivity next = openHub(main);
        assertEquals(next.getString(R.string.sys_lang_jap), text(next, R.id.tv_system_language));
    }
}
