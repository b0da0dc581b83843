/*
 * Moves the current item and category settings to and from one JSON object under the keys itemList
 * and categoryList. readToJson loads both stored maps and lets ItemConfigStore write each into the
 * same object; saveFromJson parses both arrays with ItemConfigStore and stores the results back.
 */
package com.selnetra.data.local.config;

import com.selnetra.core.utils.FileUtils;
import com.selnetra.data.local.datasource.LocalDishSettingDataSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CurrentItemConfigStore implements IConfigStore{

    @Override
    public JSONObject readToJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // "itemList"
        ItemConfigStore.saveDishSettingToJSON(LocalDishSettingDataSource.loadDishSettingMap(), jsonObject);

        // "categoryList"
        ItemConfigStore.saveCategorySettingToJSON(FileUtils.loadCategorySettingObjMap(), jsonObject);
        return jsonObject;
    }

    @Override
    public void saveFromJson(JSONObject jsonObject) {
        // A null object saves nothing, so both stored settings stay as they were.
        if(null == jsonObject){
            return;
        }
        // "itemList"
        JSONArray itemArray = jsonObject.optJSONArray("itemList");
        // optJSONArray returns null when itemList is missing or not an array, and that null is
        // passed on as is; items are saved before categories.
        LocalDishSettingDataSource.saveDishSetting(ItemConfigStore.getItemSettings(itemArray));

        // "categoryList"
        JSONArray categoryArray = jsonObject.optJSONArray("categoryList");
        FileUtils.saveCategorySettingObjMap(ItemConfigStore.getCategorySettings(categoryArray));
    }
}
