/*
 * Reads JSON files from disk and turns them into the RO_ model types with Gson. Each public method
 * reads the whole file through FileUtils.readFileContent and returns null when that yields null; a
 * parse failure is logged and also returns null. The single-object kinds share parseSingleObject,
 * while the two list kinds build a TypeToken for their generic list type.
 */
package com.selnetra.data.local.datasource;

import android.util.Log;

import com.selnetra.core.utils.FileUtils;
import com.selnetra.data.local.RO_CategoryGroup;
import com.selnetra.data.local.RO_CategoryGroupInfo;
import com.selnetra.data.local.RO_DishGroup;
import com.selnetra.data.local.RO_SkinSetting;
import com.selnetra.data.local.RO_Taste;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalDishDataSource {
    private static final String TAG = "LocalDishDataSource";

    /**
     * Expects a top-level object whose cymg_lst member is turned back into text and handed to
     * Gson. A missing key throws JSONException, which is logged, and null is returned; any other
     * exception is logged the same way.
     */
    public static List<RO_CategoryGroupInfo> parseCategoryGroupInfo(String path) {
        String json = FileUtils.readFileContent(path);
        if (json == null) return null;

        try {
            JSONObject jsonObject = new JSONObject(json);
            // The anonymous TypeToken subclass keeps the element type List<RO_CategoryGroupInfo>
            // at runtime, so Gson builds those objects instead of generic maps.
            Type type = new TypeToken<List<RO_CategoryGroupInfo>>() {
            }.getType();
            return new Gson().fromJson(jsonObject.get("cymg_lst").toString(), type);
        } catch (JSONException jsonException) {
            Log.e(TAG, "parseCategoryGroupInfo JSONException: " + jsonException.getMessage());
            return null;
        } catch (Exception exception) {
            Log.e(TAG, "parseCategoryGroupInfo Exception: " + exception.getMessage());
            return null;
        }
    }

    public static RO_CategoryGroup parseCategoryGroup(String path) {
        return parseSingleObject(path, RO_CategoryGroup.class);
    }

    /**
     * The file must hold a top-level JSON array; only JsonSyntaxException is caught here.
     */
    public static List<RO_Taste> parseTasteObject(String path) {
        String json = FileUtils.readFileContent(path);
        if (json == null) return null;

        try {
            // Parse JSON array into list of RO_Taste
            Type type = new TypeToken<List<RO_Taste>>() {
            }.getType();
            return new Gson().fromJson(json, type);
        } catch (JsonSyntaxException jsonSyntaxException) {
            Log.e(TAG, "parseTasteObject JsonSyntaxException: " + jsonSyntaxException.getMessage());
            return null;
        }
    }

    public static RO_SkinSetting parseSkinSetting(String path) {
        // 调用通用方法解析 JSON
        return parseSingleObject(path, RO_SkinSetting.class);
    }

    public static RO_DishGroup parseDishGroup(String path) {
        // 调用通用方法解析 JSON
        return parseSingleObject(path, RO_DishGroup.class);
    }

    /**
     * A plain Class<T> is enough because the target is not generic; syntax errors give null, and
     * other exceptions propagate to the caller.
     */
    private static <T> T parseSingleObject(String path, Class<T> clazz) {
        String json = FileUtils.readFileContent(path);
        if (json == null) return null;

        try {
            return new Gson().fromJson(json, clazz);
        } catch (JsonSyntaxException jsonSyntaxException) {
            Log.e(TAG, "parseSingleObject JsonSyntaxException: " + jsonSyntaxException.getMessage());
            return null;
        }
    }

}
