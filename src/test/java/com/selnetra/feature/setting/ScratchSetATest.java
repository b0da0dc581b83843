package com.selnetra.feature.setting;

import com.selnetra.data.local.config.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchSetATest {
    @Test
    public void all() throws Exception {
        SettingsFlow.freeTestMain();
        com.selnetra.bean.CategorySettingObj drinks = new com.selnetra.bean.CategorySettingObj(com.selnetra.manager.DishInfoManager.getInstance().getCategory(2));
        drinks.setHidden(true);
        drinks.setDisplayName("Beverages");
        java.util.Map<Integer, com.selnetra.bean.CategorySettingObj> categories = new java.util.HashMap<>();
        categories.put(2, drinks);
        com.selnetra.core.utils.FileUtils.saveCategorySettingObjMap(categories);
        com.selnetra.domain.model.JDDD_Dish rice = com.selnetra.manager.DishInfoManager.getInstance().getDish(101);
        rice.setAvailable(false);
        java.util.Map<String, com.selnetra.data.local.DishSetting> dishes = new java.util.HashMap<>();
        dishes.put("101", new com.selnetra.data.local.DishSetting(rice));
        com.selnetra.data.local.datasource.LocalDishSettingDataSource.saveDishSetting(dishes);
        com.selnetra.bean.TasteGroupObj spice = new com.selnetra.bean.TasteGroupObj(101, 1, "Spice");
        spice.setEnabled(true);
        spice.setRequired(true);
        com.selnetra.db.DBManager.getInstance().saveTasteGroup(spice);
        com.selnetra.manager.DishInfoManager.getInstance().reload();
        try {
            org.json.JSONObject j = new org.json.JSONObject(); j.put("a", 1);
            byte[] b = com.selnetra.core.utils.ConfigFileUtils.encodeConfig(j, new byte[8]);
            System.out.println("SCRATCH enc " + b.length);
            java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "x.data");
            System.out.println("SCRATCH write " + com.selnetra.core.utils.FileUtils.writeBytesToUri(org.robolectric.RuntimeEnvironment.getApplication(), android.net.Uri.fromFile(f), b) + " " + f.length());
            System.out.println("SCRATCH read " + com.selnetra.core.utils.FileUtils.readBytesFromUri(org.robolectric.RuntimeEnvironment.getApplication(), android.net.Uri.fromFile(f)).length);
        } catch (Throwable t) { System.out.println("SCRATCH FAIL io"); t.printStackTrace(System.out); }
        for (IConfigStore s : new IConfigStore[]{new FunctionConfigStore(), new DisplayConfigStore(), new PrinterConfigStore(), new ItemConfigStore(), new SpecConfigStore()}) {
            try {
                System.out.println("SCRATCH " + s.getClass().getSimpleName() + " " + String.valueOf(s.readToJson()).length());
            } catch (Throwable t) {
                System.out.println("SCRATCH FAIL " + s.getClass().getSimpleName());
                t.printStackTrace(System.out);
            }
        }
    }
}
