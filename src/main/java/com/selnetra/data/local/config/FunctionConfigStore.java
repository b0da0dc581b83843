/*
 * Converts the app's function settings to and from one flat JSON object. readToJson pulls switches
 * from CommonUtils, surcharge and payment lists from their singleton managers, and table,
 * search-keyword and remark-tag lists from FileUtils, writing every boolean as 1 or 0.
 * saveFromJson reads the same keys back and pushes each value to the store it came from, changing
 * a scalar setting only when its key is present and a list only when its array is present. The
 * class keeps no state of its own, so the two methods can be called in any order and agree only
 * through those shared stores.
 */
package com.selnetra.data.local.config;

import com.selnetra.bean.SurchargeSetting;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.domain.model.PaymentMethod;
import com.selnetra.http.constant.SyncConfigConst;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.OrderManager;
import com.selnetra.manager.PaymentMethodManager;
import com.selnetra.manager.SurchargeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless: every call reads or writes the shared settings directly, so separate instances behave
 * the same.
 */
public final class FunctionConfigStore implements IConfigStore {

    @Override
    public JSONObject readToJson() throws JSONException {
        JSONObject function = new JSONObject();
        function.put("discountOn", CommonUtils.isDiscountFunctionEnabled() ? 1 : 0);
        function.put("placeOrder", CommonUtils.isOrderFunctionEnabled() ? 1 : 0);
        function.put("quickAdd", CommonUtils.isQuickAddEnabled() ? 1 : 0);
        // The stored flag means "hidden", so it is inverted on export: a hidden total is written
        // as totalVisible 0. saveFromJson inverts it back.
        function.put("totalVisible", CommonUtils.isHideTotalEnabled() ? 0 : 1);
        function.put("reportVisible", CommonUtils.isHideReportEnabled() ? 0 : 1);
        function.put("orderHistoryViewOnly", CommonUtils.isOrderHistoryViewOnlyEnabled() ? 1 : 0);
        function.put("syncAllOrder", CommonUtils.isSyncAllEnabled() ? 1 : 0);
        function.put("hotSaleOn", CommonUtils.isHotSaleLeaderboardEnabled() ? 1 : 0);
        function.put("hotSaleShowSalesCount", CommonUtils.isHotSaleLeaderboardShowSalesCount() ? 1 : 0);
        // The record is turned into an int by SyncConfigConst; saveFromJson reverses this with
        // getSalesCountRecordsFromJSONValue, so the two conversions must stay in step.
        function.put("hotSaleItemCount", SyncConfigConst.getJSONValueFromSalesCountRecords(CommonUtils.getHotSaleLeaderboardRecord()));

        // Surcharges are written in the manager's list order, and saveFromJson matches them back
        // to existing settings by position, not by name.
        List<SurchargeSetting> list = SurchargeManager.getInstance().getSurchargeSettingList();
        JSONArray array = new JSONArray();
        for (SurchargeSetting surcharge : list) {
            JSONObject obj = new JSONObject();
            obj.put("surchargeOn", surcharge.isOn() ? 1 : 0);
            obj.put("surchargeName", surcharge.getName());
            obj.put("surchargeType", surcharge.getType());
            obj.put("surchargeValue", surcharge.getRate());
            array.put(obj);
        }
        function.put("surchargeList", array);

        List<String> tables = FileUtils.loadDefaultTables();
        List<Boolean> states = FileUtils.loadDefaultTableStateList();
        // States are used only when there is exactly one per table. If the state list is null or
        // its length differs, every table is exported with state 1; for example, 3 tables with 2
        // saved states all export as 1.
        boolean hasState = states != null && states.size() == tables.size();
        array = new JSONArray();
        // Advances with each table, so states.get(stateIndex) pairs the n-th table with the n-th
        // state.
        int stateIndex = 0;
        for (String table : tables) {
            JSONObject obj = new JSONObject();
            obj.put("tableId", table);
            if (!hasState) {
                obj.put("tableState", 1);
            } else {
                obj.put("tableState", states.get(stateIndex) ? 1 : 0);
            }
            array.put(obj);
            stateIndex++;
        }
        function.put("tableList", array);

        function.put("fixedTable", CommonUtils.isFixedTableNum() ? 1 : 0);
        function.put("saveLastTable", CommonUtils.isSaveLastTableNum() ? 1 : 0);
        function.put("addOn", CommonUtils.isAddOnOrderEnabled() ? 1 : 0);
        function.put("defaultAddOn", CommonUtils.isOrderDefaultAddOnEnabled() ? 1 : 0);
        function.put("cloudDefaultAddOn", CommonUtils.isCloudOrderDefaultAddOnEnabled() ? 1 : 0);
        function.put("forceSelectAppStart", CommonUtils.isAppStartForceSelectMenuEnabled() ? 1 : 0);
        function.put("forceSelectSubmitOrder", CommonUtils.isSubmitOrderForceSelectMenuEnabled() ? 1 : 0);
        function.put("forceSelectSlideEnd", CommonUtils.isSlideEndForceSelectMenuEnabled() ? 1 : 0);
        function.put("searchItem", CommonUtils.isSearchItemEnabled() ? 1 : 0);
        function.put("searchDesc", CommonUtils.isSearchDescEnabled() ? 1 : 0);
        function.put("searchOrder", CommonUtils.isOrderHistorySearchEnabled() ? 1 : 0);
        List<String> keywords = FileUtils.loadDefaultSearchKeywords();
        array = new JSONArray();
        for (String keyword : keywords) {
            JSONObject obj = new JSONObject();
            obj.put("keyword", keyword);
            array.put(obj);
        }
        function.put("searchKeywords", array);
        function.put("orderRemark", CommonUtils.getDefaultRemarks());
        List<String> tags = FileUtils.loadDefaultRemarkTags();
        array = new JSONArray();
        for (String tag : tags) {
            JSONObject obj = new JSONObject();
            obj.put("orderRemarkTag", tag);
            array.put(obj);
        }
        function.put("orderRemarkTags", array);
        function.put("debugMode", CommonUtils.isDebugModeEnabled() ? 1 : 0);
        function.put("currencySymbol", CommonUtils.getCurrencySymbol());
        function.put("payOn", CommonUtils.isPaymentEnabled() ? 1 : 0);
        function.put("payInCart", CommonUtils.isShoppingCartPayEnabled() ? 1 : 0);
        function.put("payWhenSubmit", CommonUtils.isPayWhenSubmitEnabled() ? 1 : 0);
        function.put("payQrCode", CommonUtils.isQRCodePayEnabled() ? 1 : 0);


        // Methods are written in list order; on import that order becomes their seq numbers.
        List<PaymentMethod> methods = PaymentMethodManager.getInstance().getPaymentMethodList();
        array = new JSONArray();
        for (PaymentMethod method : methods) {
            JSONObject obj = new JSONObject();
            obj.put("payMethodOn", method.isOn() ? 1 : 0);
            obj.put("payMethodType", method.getType());
            obj.put("payMethodName", method.getName());
            array.put(obj);
        }
        function.put("payMethods", array);
        return function;
    }

    @Override
    public void saveFromJson(JSONObject root) {
        // A null root changes nothing.
        if (root == null) {
            return;
        }
        if (root.has("discountOn")) {
            CommonUtils.setDiscountFunctionEnabled(root.optInt("discountOn") == 1);
        }
        if (root.has("placeOrder")) {
            AppInfoManager.getInstance().setOrderFunctionEnabled(root.optInt("placeOrder") == 1);
        }
        if (root.has("quickAdd")) {
            AppInfoManager.getInstance().setQuickAddEnabled(root.optInt("quickAdd") == 1);
        }
        if (root.has("totalVisible")) {
            // Anything other than 1 hides the total, so 0, 2 or a non-numeric value all set the
            // hidden flag.
            CommonUtils.setHideTotalEnabled(root.optInt("totalVisible") != 1);
        }
        if (root.has("reportVisible")) {
            CommonUtils.setHideReportEnabled(root.optInt("reportVisible") != 1);
        }
        if (root.has("orderHistoryViewOnly")) {
            CommonUtils.setOrderHistoryViewOnlyEnabled(root.optInt("orderHistoryViewOnly") == 1);
        }
        if (root.has("syncAllOrder")) {
            CommonUtils.setSyncAllEnabled(root.optInt("syncAllOrder") == 1);
        }
        if (root.has("hotSaleOn")) {
            CommonUtils.setHotSaleLeaderboardEnabled(root.optInt("hotSaleOn") == 1);
        }
        if (root.has("hotSaleShowSalesCount")) {
            CommonUtils.setHotSaleLeaderboardShowSalesCount(root.optInt("hotSaleShowSalesCount") == 1);
        }
        if (root.has("hotSaleItemCount")) {
            CommonUtils.setHotSaleLeaderboardRecord(SyncConfigConst.getSalesCountRecordsFromJSONValue(root.optInt("hotSaleItemCount")));
        }

        // Imported surcharges overwrite existing settings by index and never add or remove any:
        // with 2 existing settings, a 3-entry array updates the first two and ignores the third.
        // Inside an entry, missing fields fall back to off, an empty name, type 0 and, for
        // surchargeValue, org.json's NaN default.
        JSONArray array = root.optJSONArray("surchargeList");
        if (array != null) {
            List<SurchargeSetting> list = SurchargeManager.getInstance().getSurchargeSettingList();
            for (int i = 0; i < array.length(); i++) {
                if (i < list.size()) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        SurchargeSetting surcharge = list.get(i);
                        surcharge.setIsOn(obj.optInt("surchargeOn") == 1);
                        surcharge.setName(obj.optString("surchargeName", ""));
                        surcharge.setType(obj.optInt("surchargeType", 0));
                        surcharge.setRate((float) obj.optDouble("surchargeValue"));
                        // Each updated setting is handed to the manager individually.
                        SurchargeManager.getInstance().updateSurchargeSetting(surcharge);
                    }
                }
            }
        }

        if (root.has("fixedTable")) {
            CommonUtils.setFixedTableNum(root.optInt("fixedTable") == 1);
        }
        if (root.has("saveLastTable")) {
            CommonUtils.setSaveLastTableNum(root.optInt("saveLastTable") == 1);
        }

        // The table list is rebuilt entirely from the array. An entry lacking tableId is skipped
        // while its tableState is still added, so the two lists can end up with different lengths;
        // readToJson then ignores the states and reports every table as 1.
        array = root.optJSONArray("tableList");
        if (array != null) {
            List<String> tables = new ArrayList<>();
            List<Boolean> states = new ArrayList<>();
            boolean hasState = false;
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    if (obj.has("tableId")) {
                        tables.add(obj.optString("tableId"));
                    }
                    if (obj.has("tableState")) {
                        states.add(obj.optInt("tableState") == 1);
                        hasState = true;
                    }
                }
            }
            FileUtils.saveDefaultTables(tables);
            // States are written only when at least one entry carried tableState; otherwise the
            // previously saved state list stays, and if its length no longer matches the new
            // tables, readToJson treats every table as state 1.
            if (hasState) {
                FileUtils.saveDefaultTableStateList(states);
            }
        }

        if (root.has("addOn")) {
            CommonUtils.setAddOnOrderEnabled(root.optInt("addOn") == 1);
            // Reads the value back from storage after setting it; when add-on ordering ends up
            // off, the active order is disabled.
            if (!CommonUtils.isAddOnOrderEnabled()) {
                OrderManager.disableActiveOrder();
            }
        }
        if (root.has("defaultAddOn")) {
            CommonUtils.setOrderDefaultAddOnEnabled(root.optInt("defaultAddOn") == 1);
        }
        if (root.has("cloudDefaultAddOn")) {
            CommonUtils.setCloudOrderDefaultAddOnEnabled(root.optInt("cloudDefaultAddOn") == 1);
        }
        if (root.has("forceSelectAppStart")) {
            CommonUtils.setAppStartForceSelectMenuEnabled(root.optInt("forceSelectAppStart") == 1);
        }
        if (root.has("forceSelectSubmitOrder")) {
            CommonUtils.setSubmitOrderForceSelectMenuEnabled(root.optInt("forceSelectSubmitOrder") == 1);
        }
        if (root.has("forceSelectSlideEnd")) {
            CommonUtils.setSlideEndForceSelectMenuEnabled(root.optInt("forceSelectSlideEnd") == 1);
        }

        if (root.has("searchItem")) {
            CommonUtils.setSearchItemEnabled(root.optInt("searchItem") == 1);
        }
        if (root.has("searchDesc")) {
            CommonUtils.setSearchDescEnabled(root.optInt("searchDesc") == 1);
        }
        if (root.has("searchOrder")) {
            CommonUtils.setOrderHistorySearchEnabled(root.optInt("searchOrder") == 1);
        }

        // Replaces the saved keywords with those found; a present but empty array saves an empty
        // list, and entries without a keyword field are dropped.
        array = root.optJSONArray("searchKeywords");
        if (array != null) {
            List<String> keywords = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    if (obj.has("keyword")) {
                        keywords.add(obj.optString("keyword"));
                    }
                }
            }
            FileUtils.saveDefaultSearchKeywords(keywords);
        }

        if (root.has("orderRemark")) {
            CommonUtils.setDefaultRemarks(root.optString("orderRemark"));
        }
        // Same rule as the keywords: the whole tag list is replaced, and an empty array clears it.
        array = root.optJSONArray("orderRemarkTags");
        if (array != null) {
            List<String> tags = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    if (obj.has("orderRemarkTag")) {
                        tags.add(obj.optString("orderRemarkTag"));
                    }
                }
            }
            FileUtils.saveDefaultRemarkTags(tags);
        }

        if (root.has("debugMode")) {
            CommonUtils.setDebugModeEnabled(root.optInt("debugMode") == 1);
        }

        if (root.has("currencySymbol")) {
            String sym = root.optString("currencySymbol");
            // Linear search for the symbol's position in CURRENCY_SYMBOL. If it is not found, the
            // loop runs to the end, so the index equals the array length; with 3 known symbols an
            // unknown one gets index 3. The raw symbol is saved alongside the index.
            int symbolIndex = 0;
            for (String v : ConstantsValue.CURRENCY_SYMBOL) {
                if (v.equals(sym)) {
                    break;
                }
                symbolIndex++;
            }
            CommonUtils.setCurrencySymbolState(symbolIndex, sym);
        }

        if (root.has("payOn")) {
            CommonUtils.setPaymentEnabled(root.optInt("payOn") == 1);
        }
        if (root.has("payInCart")) {
            CommonUtils.setShoppingCartPayEnabled(root.optInt("payInCart") == 1);
        }
        if (root.has("payWhenSubmit")) {
            CommonUtils.setPayWhenSubmitEnabled(root.optInt("payWhenSubmit") == 1);
        }
        if (root.has("payQrCode")) {
            CommonUtils.setQRCodePayEnabled(root.optInt("payQrCode") == 1);
        }

        // Builds a fresh list from the array and hands it to updatePaymentMethods. Entries without
        // payMethodType, or with a type outside 0 to 3, are skipped.
        array = root.optJSONArray("payMethods");
        if (array != null) {
            List<PaymentMethod> methods = new ArrayList<>();
            // seq counts only kept entries, starting at 1: types 1, 5, 2 give seq 1 for type 1 and
            // seq 2 for type 2.
            int seq = 1;
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null && obj.has("payMethodType")) {
                    int type = obj.optInt("payMethodType");
                    if (type >= 0 && type <= 3) {
                        PaymentMethod method = new PaymentMethod();
                        method.setOn(obj.optInt("payMethodOn") == 1);
                        method.setName(obj.optString("payMethodName"));
                        method.setType(type);
                        method.setSeq(seq);
                        methods.add(method);
                        seq++;
                    }
                }
            }
            PaymentMethodManager.getInstance().updatePaymentMethods(methods);
        }
    }
}
