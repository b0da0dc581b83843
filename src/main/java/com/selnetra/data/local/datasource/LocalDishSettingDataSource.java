/*
 * Persists per-dish settings as serialized objects through FileUtils, in two forms: a map keyed by
 * string and a list of named setting groups. Each loader tries the current file first, then falls
 * back to an older file whose values are DishSupplyObj. It converts that data to DishSetting,
 * writes it to the current path and removes the old file. With neither file present it returns an
 * empty, mutable collection.
 */
package com.selnetra.data.local.datasource;

import com.selnetra.bean.DishSupplyObj;
import com.selnetra.bean.SettingsGroup;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.data.local.DishSetting;
import com.selnetra.manager.AppInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description: LocalDishSettingDataSource  --  本地菜品配置设置管理工具data
 */

public class LocalDishSettingDataSource {

    // 单项菜品设置
    public static Map<String, DishSetting> loadDishSettingMap() {
        // The instanceof check confirms only a Map; key and value types are unchecked until the
        // entries are used.
        Object object = FileUtils.loadObject(ConstantsValue.ITEM_SETTINGS_PATH);
        if (object instanceof Map<?, ?>) {
            return (Map<String, DishSetting>) object;
        }

        object = FileUtils.loadObject(ConstantsValue.ITEM_SETTINGS_PATH_OLD);
        if (object instanceof Map<?, ?>) {
            Map<String, DishSetting> settingMap = DishSetting.fromMap((Map<String, DishSupplyObj>) object);
            // The old file is deleted after this save whatever the save returns.
            FileUtils.saveObject(settingMap, ConstantsValue.ITEM_SETTINGS_PATH);
            FileUtils.delete(ConstantsValue.ITEM_SETTINGS_PATH_OLD);
            return settingMap;
        }
        return new HashMap<>();
    }

    /**
     * Besides writing the map, it records a new item-config update time through AppInfoManager.
     */
    public static void saveDishSetting(Map<String, DishSetting> dishSettings) {
        FileUtils.saveObject(dishSettings, ConstantsValue.ITEM_SETTINGS_PATH);
        AppInfoManager.getInstance().updateLastUpdateItemConfigTime();
    }

    // 菜品设置列表
    public static List<SettingsGroup<String, DishSetting>> loadDishSettings() {

        Object object = FileUtils.loadObject(ConstantsValue.ITEM_SETTINGS_GROUP_PATH);
        if (object instanceof List<?>) {
            return (List<SettingsGroup<String, DishSetting>>) object;
        }

        // This is the fallback for the older group-list file, which holds DishSupplyObj values.
        object = FileUtils.loadObject(ConstantsValue.ITEM_SETTINGS_GROUP_PATH_OLD);
        if (object instanceof List<?>) {
            List<SettingsGroup<String, DishSetting>> list = migrateFromOld((List<SettingsGroup<String, DishSupplyObj>>) object);
            // The old file is removed only when the save returns true; the migrated list is
            // returned either way, so after a failed save the migration runs again on the next
            // load.
            if (saveDishSettings(list)) {
                FileUtils.delete(ConstantsValue.ITEM_SETTINGS_GROUP_PATH_OLD);
            }
            return list;
        }

        return new ArrayList<>();
    }

    // 模型迁移
    private static List<SettingsGroup<String, DishSetting>> migrateFromOld(List<SettingsGroup<String, DishSupplyObj>> oldList) {
        List<SettingsGroup<String, DishSetting>> result = new ArrayList<>();
        for (SettingsGroup<String, DishSupplyObj> old : oldList) {
            SettingsGroup<String, DishSetting> newGroup = new SettingsGroup<>();
            newGroup.setName(old.getName());
            newGroup.setSeq(old.getSeq());
            newGroup.setCreatedTime(old.getCreatedTime());
            newGroup.setSelectable(old.isSelectable());
            newGroup.setSettingsMap(DishSetting.fromMap(old.getSettingsMap()));
            result.add(newGroup);
        }
        return result;
    }

    /**
     * Returns FileUtils' success flag; unlike saveDishSetting it does not update the item-config
     * time.
     */
    public static boolean saveDishSettings(List<SettingsGroup<String, DishSetting>> settings) {
        return FileUtils.saveObject(settings, ConstantsValue.ITEM_SETTINGS_GROUP_PATH);
    }


}
