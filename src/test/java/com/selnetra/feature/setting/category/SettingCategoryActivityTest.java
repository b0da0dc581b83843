package com.selnetra.feature.setting.category;

import static com.selnetra.feature.setting.SettingsFlow.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.selnetra.JDDD.R;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.feature.setting.ui.category.SettingCategoryActivity;
import com.selnetra.feature.setting.ui.category.SettingCategoryMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingCategoryActivityTest {

    /** S12: Mains renamed in More and Drinks hidden in the list: the home grid shows the new name and no Drinks. */
    @Test
    public void renameAndHideCategory() {
        MainActivity main = freeTestMain();
        SettingActivity hub = openHub(main);
        SettingCategoryActivity categories = click(hub, R.id.btn_category_settings, SettingCategoryActivity.class);
        ListView list = categories.findViewById(R.id.lv_category_settings);

        tap(list.getChildAt(0).findViewById(R.id.layout_more_settings));
        SettingCategoryMoreActivity more = open(categories, SettingCategoryMoreActivity.class);
        tap(more.findViewById(R.id.btn_display_name_settings));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtText_content)).setText("Main dishes");
        tap(dialog.findViewById(R.id.btn_back));
        assertEquals("Main dishes", text(more, R.id.tv_display_name));
        back(categories, more);

        tick(list.getChildAt(1).findViewById(R.id.cb_visible));
        back(hub, categories);
        back(main, hub);
        assertEquals(List.of("Main dishes"), homeCategories(main));
    }
}
