/*
 * Moves dish specification settings between the local database and a JSON document, in both
 * directions. readToJson walks the dish list from DishInfoManager, reads each dish's spec button
 * ids and its taste groups with their tastes from DBManager, and wraps them with the global specOn
 * switch. saveFromJson reads the same shape back: it sets the global flag, clears all spec button
 * rows, saves each group and its tastes, and finally writes the collected button rows in one
 * batch. Both methods use the same key names, so one method's output can feed the other, although
 * the save side keeps only selectable tastes.
 */
package com.selnetra.data.local.config;

import com.selnetra.bean.TasteGroupObj;
import com.selnetra.bean.TasteObj;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.manager.DishInfoManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 规格配置管理类
 */
public final class SpecConfigStore implements IConfigStore {

    /**
     * Builds {itemList:[...], specOn:0|1}. Each item holds itemId plus specList (plain ids),
     * specGrpList (groups with a nested specList of specId/selected/selectable objects), or both,
     * and every boolean is written as 1 or 0.
     */
    @Override
    public JSONObject readToJson() throws JSONException {
        JSONObject result = new JSONObject();
        // 遍历所有菜品
        DishInfoManager dishInfoManager = DishInfoManager.getInstance();
        DBManager dbManager = DBManager.getInstance();
        JSONArray itemList = new JSONArray();
        List<JDDD_Dish> dishList = dishInfoManager.getDishList(true);
        for (JDDD_Dish dish : dishList) {
            JSONObject dishInfo = new JSONObject();
            // 获取规格按钮数据
            List<Integer> specList = dbManager.getDishSelectabilityList(dish.getID());
            // An empty button list leaves the key out instead of writing an empty array.
            if (specList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (Integer specId : specList) {
                    // The cast unboxes the Integer so a plain int goes into the array.
                    jsonArray.put((int) specId);
                }
                dishInfo.put("specList", jsonArray);
            }
            // 获取规格组列表
            List<TasteGroupObj> grpList = dbManager.getTasteGroups(dish.getID());
            if (grpList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TasteGroupObj group : grpList) {
                    JSONObject groupJson = new JSONObject();
                    groupJson.put("specGrpName", group.getName());
                    groupJson.put("seq", group.getSeq());
                    groupJson.put("enabled", group.isEnabled() ? 1 : 0);
                    groupJson.put("required", group.isRequired() ? 1 : 0);
                    groupJson.put("multiSelect", group.isMultiSelectable() ? 1 : 0);
                    // maxSelect is written as stored, whatever multiSelect says.
                    groupJson.put("maxSelect", group.getMaxSelect());
                    // 获取具体的规格列表
                    List<TasteObj> tastes = dbManager.getTastes(group.getId());
                    // A group with no tastes is still emitted, just without its specList key.
                    if (tastes.size() > 0) {
                        JSONArray array = new JSONArray();
                        for (TasteObj taste : tastes) {
                            JSONObject tasteJson = new JSONObject();
                            tasteJson.put("specId", taste.getTasteId());
                            tasteJson.put("selected", taste.isSelected() ? 1 : 0); // 是否默认选中
                            tasteJson.put("selectable", taste.isSelectable() ? 1 : 0); // 是否可选
                            array.put(tasteJson);
                        }
                        groupJson.put("specList", array);
                    }
                    jsonArray.put(groupJson);
                }
                dishInfo.put("specGrpList", jsonArray);
            }

            // This check must run before itemId is added, or every dish would pass it; dishes with
            // neither buttons nor groups are left out of itemList entirely.
            if (dishInfo.length() > 0) {
                dishInfo.put("itemId", dish.getID());
                itemList.put(dishInfo);
            }
        }
        // itemList is always present, as an empty array when no dish qualifies.
        result.put("itemList", itemList);
        result.put("specOn", CommonUtils.isTasteSelectable() ? 1 : 0);
        return result;
    }

    /**
     * A null document is ignored, and nothing is reset.
     */
    @Override
    public void saveFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // The has() check means a missing specOn leaves the current setting alone, while any
        // present value other than 1 (0, 2, a string) turns it off.
        if (jsonObject.has("specOn")) {
            int specOn = jsonObject.optInt("specOn");
            CommonUtils.setTasteSelectable(specOn == 1);
        }
        JSONArray jsonArray = jsonObject.optJSONArray("itemList");
        if (jsonArray != null) {
            DBManager dbManager = DBManager.getInstance();
            // 规格按钮设置先重置，再统一保存
            dbManager.resetDishTasteSelectable();
            ArrayList<DBManager.DishTasteSelectability> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                if (jsonObject1 == null) {
                    continue;
                }
                // A missing itemId reads as 0 through optInt; an item whose id has no dish in
                // DishInfoManager is skipped whole, groups included.
                int itemId = jsonObject1.optInt("itemId");
                if (DishInfoManager.getInstance().getDish(itemId) == null) {
                    continue;
                }
                // 保存规格按钮数据
                JSONArray jsonArray1 = jsonObject1.optJSONArray("specList");
                if (jsonArray1 != null) {
                    for (int k = 0; k < jsonArray1.length(); k++) {
                        int selectId = jsonArray1.optInt(k);
                        // Non-positive ids are dropped: for [3, 0, 5] only 3 and 5 become rows,
                        // each with value 1.
                        if (selectId > 0) {
                            list.add(new DBManager.DishTasteSelectability(itemId, selectId, 1));
                        }
                    }
                }
                JSONArray jsonArray2 = jsonObject1.optJSONArray("specGrpList");
                if (jsonArray2 != null) {
                    for (int m = 0; m < jsonArray2.length(); m++) {
                        JSONObject jsonObject2 = jsonArray2.optJSONObject(m);
                        if (jsonObject2 == null) {
                            continue;
                        }
                        // The group is rebuilt from JSON alone; absent fields fall back to "", 0
                        // or false through the opt getters.
                        TasteGroupObj tasteGroupObj = new TasteGroupObj();
                        tasteGroupObj.setName(jsonObject2.optString("specGrpName"));
                        tasteGroupObj.setSeq(jsonObject2.optInt("seq"));
                        tasteGroupObj.setEnabled(jsonObject2.optInt("enabled") == 1);
                        tasteGroupObj.setRequired(jsonObject2.optInt("required") == 1);
                        tasteGroupObj.setMultiSelectable(jsonObject2.optInt("multiSelect") == 1);
                        tasteGroupObj.setMaxSelect(jsonObject2.optInt("maxSelect"));
                        tasteGroupObj.setDishId(itemId);
                        // The group is saved before its tastes, and the taste update below reads
                        // tasteGroupObj.getId() after this save.
                        dbManager.saveTasteGroup(tasteGroupObj);
                        JSONArray jsonArray3 = jsonObject2.optJSONArray("specList");
                        if (jsonArray3 != null) {
                            List<TasteObj> tastes = new ArrayList<>();
                            for (int n = 0; n < jsonArray3.length(); n++) {
                                TasteObj taste = new TasteObj();
                                JSONObject jsonObject3 = jsonArray3.optJSONObject(n);
                                taste.setTasteId(jsonObject3.optInt("specId"));
                                taste.setSelected(jsonObject3.optInt("selected") == 1);
                                taste.setSelectable(jsonObject3.optInt("selectable") == 1);
                                // Only selectable tastes are kept, so a taste with selectable 0 is
                                // dropped even when selected is 1.
                                if (taste.isSelectable()) {
                                    tastes.add(taste);
                                }
                            }
                            tasteGroupObj.setTasteList(tastes);
                            // Runs only when the group JSON has a specList; an empty array still
                            // calls it with an empty list.
                            dbManager.updateTasteGroupTastes(tasteGroupObj.getId(), itemId, tasteGroupObj.getTasteList());
                        }
                    }
                }
            }
            // The batch write happens once after all items and is skipped when no button rows were
            // collected, in which case the earlier reset stands.
            if (!list.isEmpty()) {
                dbManager.updateDishTasteSelectable(list);
            }
        }
    }
}
