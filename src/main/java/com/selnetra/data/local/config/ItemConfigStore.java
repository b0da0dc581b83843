/*
 * Converts the stored dish settings and category settings, together with their named saved groups,
 * into one JSON object and back again. readToJson loads the current maps and group lists from
 * LocalDishSettingDataSource and FileUtils and writes them through the static
 * saveDishSettingToJSON and saveCategorySettingToJSON helpers. saveFromJson reverses this through
 * getItemSettings and getCategorySettings and hands each result back to the same source. The
 * "itemList" and "categoryList" keys appear both at the top level and inside each group object, so
 * one helper serves both levels. Parsing seeds each entry from DishInfoManager before the JSON
 * values overwrite it.
 */
package com.selnetra.data.local.config;

import com.selnetra.bean.CategorySettingObj;
import com.selnetra.bean.SettingsGroup;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.data.local.DishSetting;
import com.selnetra.data.local.datasource.LocalDishSettingDataSource;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.manager.DishInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so every read and write goes straight through the static data sources and any
 * instance behaves the same.
 */
public final class ItemConfigStore implements IConfigStore {

    /**
     * Writes up to four keys: "itemList", "itemSaveFileList", "categoryList" and
     * "categorySaveFileList". The two group arrays are added only when there is at least one
     * group, and a current map that loads as null leaves its key out. Readers must therefore treat
     * a missing key as absent data, which saveFromJson does through optJSONArray.
     */
    @Override
    public JSONObject readToJson() throws JSONException {
        JSONObject object = new JSONObject();
        Map<String, DishSetting> itemSettingMap = LocalDishSettingDataSource.loadDishSettingMap();
        saveDishSettingToJSON(itemSettingMap, object);
        List<SettingsGroup<String, DishSetting>> itemSaveFileList = LocalDishSettingDataSource.loadDishSettings();
        if (!itemSaveFileList.isEmpty()) {
            JSONArray itemFileArray = new JSONArray();
            for (SettingsGroup<String, DishSetting> saveFile : itemSaveFileList) {
                JSONObject fileObject = new JSONObject();
                fileObject.put("fileName", saveFile.getName());
                fileObject.put("fileCreatedTime", saveFile.getCreatedTime());
                // Each group object reuses the "itemList" key for its own settings, which is why
                // saveFromJson reads each group with the same getItemSettings call as the top
                // level.
                saveDishSettingToJSON(saveFile.getSettingsMap(), fileObject);
                itemFileArray.put(fileObject);
            }
            object.put("itemSaveFileList", itemFileArray);
        }
        Map<Integer, CategorySettingObj> categoryMap = FileUtils.loadCategorySettingObjMap();
        saveCategorySettingToJSON(categoryMap, object);
        List<SettingsGroup<Integer, CategorySettingObj>> categorySaveFileList = FileUtils.loadCategorySettings();
        if (!categorySaveFileList.isEmpty()) {
            JSONArray categoryFileArray = new JSONArray();
            for (SettingsGroup<Integer, CategorySettingObj> saveFile : categorySaveFileList) {
                JSONObject fileObject = new JSONObject();
                fileObject.put("fileName", saveFile.getName());
                fileObject.put("fileCreatedTime", saveFile.getCreatedTime());
                // Booleans are written as 1 or 0, not as JSON booleans, to match the optInt(...)
                // == 1 tests in saveFromJson.
                fileObject.put("fileSelectable", saveFile.isSelectable() ? 1 : 0);
                fileObject.put("fileUnsupportedLangMask", saveFile.getUnsupportedLanguageMask());
                fileObject.put("fileSeq", saveFile.getSeq());
                saveCategorySettingToJSON(saveFile.getSettingsMap(), fileObject);
                categoryFileArray.put(fileObject);
            }
            object.put("categorySaveFileList", categoryFileArray);
        }
        return object;
    }

    /**
     * A null map leaves the target object untouched, while an empty map writes an empty "itemList"
     * array. Each key must parse as an integer, because Integer.valueOf throws
     * NumberFormatException, not JSONException, for a key such as "a1". The key
     * "maxSumbitQuantity" is spelled the same way in getItemSettings, and both sides must change
     * together or the value is lost on a round trip.
     */
    public static void saveDishSettingToJSON(Map<String, DishSetting> itemSettingMap, JSONObject object) throws JSONException {
        if (itemSettingMap == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Map.Entry<String, DishSetting> entry : itemSettingMap.entrySet()) {
            String id = entry.getKey();
            DishSetting setting = entry.getValue();
            JSONObject enableFile = new JSONObject();
            enableFile.put("isAvailable", setting.m_Available ? 1 : 0);
            enableFile.put("isHidden", setting.m_IsHidden ? 1 : 0);
            enableFile.put("maxSumbitQuantity", setting.m_MaxSubmitQuantity);
            enableFile.put("maxQuantityPerOrder", setting.m_MaxQuantityPerOrder);
            enableFile.put("cooldownTime", setting.m_CooldownTime);
            enableFile.put("priceEditable", setting.m_IsEditablePrice ? 1 : 0);
            enableFile.put("priceEditableName", setting.m_EditablePriceName);
            enableFile.put("discountPrice", setting.m_DiscountPrice);
            enableFile.put("displayName", setting.m_DisplayName);
            enableFile.put("displayDesc", setting.m_DisplayDesc);
            // The string key becomes a JSON number, for example "42" becomes 42, and
            // getItemSettings turns it back into "42" with String.valueOf.
            enableFile.put("itemId", Integer.valueOf(id));
            array.put(enableFile);
        }
        object.put("itemList", array);
    }

    /**
     * A null map adds no "categoryList" key. Two flags are stored inverted: "priceVisible" is 1
     * when the list price is not hidden, and "placeOrder" is 1 when the category is not
     * list-view-only. getCategorySettings inverts both back with a default of 1, so a missing key
     * means the price is shown and ordering is allowed.
     */
    public static void saveCategorySettingToJSON(Map<Integer, CategorySettingObj> categoryMap, JSONObject object)
            throws JSONException {
        if (categoryMap == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Map.Entry<Integer, CategorySettingObj> entry : categoryMap.entrySet()) {
            Integer categoryId = entry.getKey();
            CategorySettingObj setting = entry.getValue();
            JSONObject category = new JSONObject();
            // Unboxing the key means a null key in the map throws NullPointerException.
            category.put("categoryId", (int) categoryId);
            category.put("multiTaste", setting.isMultiSelectable() ? 1 : 0);
            category.put("isHidden", setting.isHidden() ? 1 : 0);
            category.put("allPriceVisible", setting.isAllPriceVisible() ? 1 : 0);
            category.put("priceTypeVisible", setting.isPriceTypeVisible() ? 1 : 0);
            category.put("priceVisible", setting.isListPriceHidden() ? 0 : 1);
            category.put("placeOrder", setting.isListViewOnly() ? 0 : 1);
            category.put("displayName", setting.getDisplayName());
            List<Integer> linkedDishList = setting.getLinkedDishList();
            // The array is left out when the list is null or empty. On reading, a missing
            // "linkedItemList" leaves whatever list the CategorySettingObj constructor produced.
            if (linkedDishList != null && !linkedDishList.isEmpty()) {
                JSONArray subArray = new JSONArray();
                for (int itemId : linkedDishList) {
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("itemId", itemId);
                    subArray.put(itemObject);
                }
                category.put("linkedItemList", subArray);
            }
            array.put(category);
        }
        object.put("categoryList", array);
    }

    /**
     * A null object changes nothing. The two current maps are always saved: a missing "itemList"
     * or "categoryList" yields an empty map, and that empty map is passed to the save call. The
     * group lists are saved only when their array is present, so a missing group key leaves stored
     * groups alone. Dish data is written before category data, each current map before its groups.
     */
    @Override
    public void saveFromJson(JSONObject object) {
        if (object == null) {
            return;
        }
        JSONArray itemList = object.optJSONArray("itemList");
        Map<String, DishSetting> itemSettingsMap = getItemSettings(itemList);
        LocalDishSettingDataSource.saveDishSetting(itemSettingsMap);
        JSONArray itemSaveFileList = object.optJSONArray("itemSaveFileList");
        if (itemSaveFileList != null) {
            List<SettingsGroup<String, DishSetting>> saveFiles = new ArrayList<>();
            for (int i = 0; i < itemSaveFileList.length(); i++) {
                // Elements that are not JSON objects are skipped, so the remaining groups are
                // still collected and saved.
                JSONObject fileObject = itemSaveFileList.optJSONObject(i);
                if (fileObject == null) {
                    continue;
                }
                SettingsGroup<String, DishSetting> saveFile = new SettingsGroup<>();
                saveFile.setName(fileObject.optString("fileName"));
                saveFile.setCreatedTime(fileObject.optString("fileCreatedTime"));
                JSONArray subItemList = fileObject.optJSONArray("itemList");
                Map<String, DishSetting> settingMap = getItemSettings(subItemList);
                saveFile.setSettingsMap(settingMap);
                saveFiles.add(saveFile);
            }
            LocalDishSettingDataSource.saveDishSettings(saveFiles);
        }

        JSONArray categoryList = object.optJSONArray("categoryList");
        Map<Integer, CategorySettingObj> categorySettingMap = getCategorySettings(categoryList);
        FileUtils.saveCategorySettingObjMap(categorySettingMap);

        JSONArray categorySaveFileList = object.optJSONArray("categorySaveFileList");
        if (categorySaveFileList != null) {
            List<SettingsGroup<Integer, CategorySettingObj>> saveFiles = new ArrayList<>();
            for (int i = 0; i < categorySaveFileList.length(); i++) {
                JSONObject fileObject = categorySaveFileList.optJSONObject(i);
                if (fileObject == null) {
                    continue;
                }
                SettingsGroup<Integer, CategorySettingObj> saveFile = new SettingsGroup<>();
                saveFile.setName(fileObject.optString("fileName"));
                saveFile.setCreatedTime(fileObject.optString("fileCreatedTime"));
                // Only exactly 1 makes a group selectable. A missing or different value gives
                // false, and the missing mask and sequence fall back to 0.
                saveFile.setSelectable(fileObject.optInt("fileSelectable") == 1);
                saveFile.setUnsupportedLanguageMask(fileObject.optLong("fileUnsupportedLangMask"));
                saveFile.setSeq(fileObject.optInt("fileSeq"));
                JSONArray subCategoryList = fileObject.optJSONArray("categoryList");
                Map<Integer, CategorySettingObj> settingMap = getCategorySettings(subCategoryList);
                saveFile.setSettingsMap(settingMap);
                saveFiles.add(saveFile);
            }
            FileUtils.saveCategorySettings(saveFiles);
        }
    }

    /**
     * Always returns a new mutable HashMap, which is empty when the array is null. An entry
     * without "itemId" is stored under "0", and a repeated id replaces the earlier entry. Each
     * setting starts from the DishInfoManager dish when one is known, else from the default
     * constructor. Every field read below is then overwritten, so seeded values survive only in
     * fields this method does not touch.
     */
    public static Map<String, DishSetting> getItemSettings(JSONArray array) {
        Map<String, DishSetting> dishSettingMap = new HashMap<>();
        if (array == null) {
            return dishSettingMap;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            int itemId = object.optInt("itemId");
            JDDD_Dish itemDetailObj = DishInfoManager.getInstance().getDish(itemId);
            DishSetting dishSetting;
            if (itemDetailObj == null) {
                dishSetting = new DishSetting();
            } else {
                dishSetting = new DishSetting(itemDetailObj);
            }
            // Availability defaults to on, while hidden and editable price default to off. A
            // missing "discountPrice" falls back to -1.
            dishSetting.m_Available = object.optInt("isAvailable", 1) == 1;
            dishSetting.m_IsHidden = object.optInt("isHidden") == 1;
            dishSetting.m_MaxSubmitQuantity = object.optInt("maxSumbitQuantity");
            dishSetting.m_MaxQuantityPerOrder = object.optInt("maxQuantityPerOrder");
            dishSetting.m_CooldownTime = object.optInt("cooldownTime");
            dishSetting.m_IsEditablePrice = object.optInt("priceEditable", 0) == 1;
            dishSetting.m_EditablePriceName = object.optString("priceEditableName", "");
            dishSetting.m_DiscountPrice = object.optDouble("discountPrice", -1);
            // optString returns "" for a missing key, so absent names and descriptions become
            // empty strings rather than null.
            dishSetting.m_DisplayName = object.optString("displayName");
            dishSetting.m_DisplayDesc = object.optString("displayDesc");
            dishSettingMap.put(String.valueOf(itemId), dishSetting);
        }
        return dishSettingMap;
    }

    /**
     * Mirrors getItemSettings: a null array gives an empty map, a missing id maps to 0, and a
     * later duplicate id replaces the earlier one. Each entry starts from the DishInfoManager
     * category when one is known, before the JSON flags are applied.
     */
    public static Map<Integer, CategorySettingObj> getCategorySettings(JSONArray array) {
        Map<Integer, CategorySettingObj> categoryMap = new HashMap<>();
        if (array == null) {
            return categoryMap;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject subObject = array.optJSONObject(i);
            if (subObject == null) {
                continue;
            }
            int categoryId = subObject.optInt("categoryId");
            JDDD_Category categoryInfo = DishInfoManager.getInstance().getCategory(categoryId);
            CategorySettingObj categorySettingObj;
            if (categoryInfo == null) {
                categorySettingObj = new CategorySettingObj();
            } else {
                categorySettingObj = new CategorySettingObj(categoryInfo);
            }
            // Multi-select defaults to on when "multiTaste" is absent. The other plain flags
            // default to off.
            categorySettingObj.setMultiSelectable(subObject.optInt("multiTaste", 1) == 1);
            categorySettingObj.setHidden(subObject.optInt("isHidden", 0) == 1);
            categorySettingObj.setAllPriceVisible(subObject.optInt("allPriceVisible", 0) == 1);
            categorySettingObj.setPriceTypeVisible(subObject.optInt("priceTypeVisible", 0) == 1);
            // These two keys are inverted against their setters, for example "priceVisible": 0
            // sets list price hidden to true. This matches the writer.
            categorySettingObj.setListPriceHidden(subObject.optInt("priceVisible", 1) == 0);
            categorySettingObj.setListViewOnly(subObject.optInt("placeOrder", 1) == 0);
            categorySettingObj.setDisplayName(subObject.optString("displayName"));
            JSONArray linkedList = subObject.optJSONArray("linkedItemList");
            if (linkedList != null) {
                ArrayList<Integer> linkedDishList = new ArrayList<>();
                for (int j = 0; j < linkedList.length(); j++) {
                    JSONObject itemObj = linkedList.optJSONObject(j);
                    if (itemObj == null) {
                        continue;
                    }
                    // Missing ids and id 0 are dropped, so [{"itemId":5},{},{"itemId":0}] yields
                    // [5].
                    int itemId = itemObj.optInt("itemId", 0);
                    if (itemId == 0) {
                        continue;
                    }
                    linkedDishList.add(itemId);
                }
                // Runs only when the array exists. An empty array therefore sets an empty list,
                // while an absent array keeps the constructor's value.
                categorySettingObj.setLinkedDishList(linkedDishList);
            }
            categoryMap.put(categoryId, categorySettingObj);
        }
        return categoryMap;
    }

}
