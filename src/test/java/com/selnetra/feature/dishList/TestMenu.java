/*
 * Replaces the free-test menu files with a richer menu and reloads it, so tests can add dishes by
 * fixed ids. install writes three JSON files into the item resource folder (categories, the Mains
 * dishes, tastes), then reloads DishInfoManager. setting and save let a test edit per-dish
 * settings: setting builds a DishSetting from the loaded dish and records it in the caller's map;
 * save stores the whole map and reloads. Call install before setting, since setting reads dishes
 * from the loaded menu.
 */
package com.selnetra.feature.dishList;

import com.selnetra.EasyOrder;
import com.selnetra.data.local.DishSetting;
import com.selnetra.data.local.datasource.LocalDishSettingDataSource;
import com.selnetra.manager.DishInfoManager;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/**
 * A menu in the demo's formats with what the demo lacks: tags in "Mains" (Rice 1, Noodles 2; curry untagged)
 * sub-dishes of beef noodles 102 ("Large" 104, "Small" 105) and more tastes (4 Egg +2, 5 Beef +5, 6 Onion). Written over the
 * free-test item folder, then reloaded.
 */
final class TestMenu {
    /**
     * Only static helpers; no instances.
     */
    private TestMenu() {
    }

    static void install() {
        // File names are appended to this folder path directly, with no separator added.
        String dir = EasyOrder.getInstance().getItemRscDir();
        // Two categories; only Mains carries tags, with tag 1 "Rice" and tag 2 "Noodles".
        write(dir + "category_1.txt", "{\"branch_no\":\"1\",\"branch_name\":\"Demo\",\"cat_lst\":["
                + "{\"cat_no\":\"1\",\"cat_name1\":\"Mains\",\"cat_img\":\"\",\"mg_no\":\"1\","
                + "\"tagList\":[{\"tagId\":1,\"name\":\"Rice\"},{\"tagId\":2,\"name\":\"Noodles\"}]},"
                + "{\"cat_no\":\"2\",\"cat_name1\":\"Drinks\",\"cat_img\":\"\",\"mg_no\":\"1\"}]}");
        // 104 and 105 name 102 as their parent (ig_no) and carry sub-names Large and Small; 103
        // has an empty tag.
        write(dir + "1.txt", "{\"cat_no\":\"1\",\"cat_name1\":\"Mains\",\"menu_items\":["
                + dish("101", "Fried rice", "", "", "1", 12.0, "Egg fried rice") + ","
                + dish("102", "Beef noodles", "Regular", "", "2", 15.5, "Noodle soup with beef") + ","
                + dish("104", "Beef noodles", "Large", "102", "2", 19.0, "") + ","
                + dish("105", "Beef noodles", "Small", "102", "2", 12.0, "") + ","
                + dish("103", "Chicken curry", "", "", "", 18.0, "Chicken curry with rice") + "]}");
        // Six tastes; Extra spicy, Egg and Beef add 1.0, 2.0 and 5.0, the others add nothing.
        write(dir + "kw.txt", "[{\"kw_id\":\"1\",\"kw_name\":\"Mild\",\"price\":0.0},{\"kw_id\":\"2\",\"kw_name\":\"Spicy\",\"price\":0.0},"
                + "{\"kw_id\":\"3\",\"kw_name\":\"Extra spicy\",\"price\":1.0},{\"kw_id\":\"4\",\"kw_name\":\"Egg\",\"price\":2.0},"
                + "{\"kw_id\":\"5\",\"kw_name\":\"Beef\",\"price\":5.0},{\"kw_id\":\"6\",\"kw_name\":\"Onion\",\"price\":0.0}]");
        // The files only take effect once the manager reloads them.
        DishInfoManager.getInstance().reload();
    }

    /** The item settings of a dish, to edit before save(). */
    static DishSetting setting(Map<String, DishSetting> settings, int dishId) {
        // The setting starts from the dish as loaded now; a second call for the same id replaces
        // the earlier entry under the same string key.
        DishSetting setting = new DishSetting(DishInfoManager.getInstance().getDish(dishId));
        settings.put(String.valueOf(dishId), setting);
        return setting;
    }

    /** Stores the item settings as the settings screens do and reloads the menu. */
    static void save(Map<String, DishSetting> settings) {
        // Reloading after saving makes the menu reflect the edited settings.
        LocalDishSettingDataSource.saveDishSetting(settings);
        DishInfoManager.getInstance().reload();
    }

    /**
     * Builds one menu item by string concatenation, always in category 1 with empty image fields;
     * values are not escaped, so none may hold a double quote or backslash, and the price prints
     * as Java shows a double, e.g. 12.0 or 15.5.
     */
    private static String dish(String no, String name, String sub, String parent, String tag, double price, String desc) {
        return "{\"mi_no\":\"" + no + "\",\"cat_no\":\"1\",\"mi_name1\":\"" + name + "\",\"mi_name2\":\"" + sub
                + "\",\"ig_no\":\"" + parent + "\",\"ii_flag\":\"" + tag + "\",\"price1\":" + price
                + ",\"mi_bimg\":\"\",\"mi_simg\":\"\",\"mi_descript\":\"" + desc + "\"}";
    }

    /**
     * FileWriter replaces any existing file; an IOException becomes an unchecked
     * IllegalStateException so install stops at once.
     */
    private static void write(String path, String text) {
        try (FileWriter out = new FileWriter(path)) {
            out.write(text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
