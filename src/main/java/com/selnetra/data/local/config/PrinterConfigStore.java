/*
 * Serializes nine numbered printer settings into a "printer" JSON array and applies such an array
 * back onto the stored settings. readToJson reads slots 1 through 9 from
 * CommonUtils.getPrinterSetting and writes each as a flat object, with booleans as 1 or 0 and with
 * printer mode and type converted through SyncConfigConst. saveFromJson maps array index i to slot
 * i + 1 and changes only the fields whose keys are present, so a partial object leaves the other
 * fields as they were. It then calls save once per slot after switching auto-save off. When
 * "printerLineSpacing" is absent, a "largerLineSpacing" flag is accepted instead.
 */
package com.selnetra.data.local.config;

import com.selnetra.bean.PrinterSetting;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.http.constant.SyncConfigConst;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; all state lives in the PrinterSetting objects returned by CommonUtils.
 */
public final class PrinterConfigStore implements IConfigStore {

    @Override
    public JSONObject readToJson() throws JSONException {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        // Covers slots 1 to 9 inclusive, so the array always has nine entries and index 0 holds
        // slot 1. saveFromJson relies on this offset of one.
        for (int i = 1; i <= 9; i++) {
            PrinterSetting setting = CommonUtils.getPrinterSetting(i);
            JSONObject subObject = new JSONObject();
            subObject.put("isOn", setting.isOn() ? 1 : 0);
            subObject.put("printRemark", setting.isPrintRemark() ? 1 : 0);
            subObject.put("saveMode", setting.isSavingMode() ? 1 : 0);
            subObject.put("oneItemPerSheet", setting.isOneSheetPerItem() ? 1 : 0);
            subObject.put("cashier", setting.isCashier() ? 1 : 0);
            subObject.put("leftRightAligned", setting.isLeftRightAligned() ? 1 : 0);
            subObject.put("itemSortByName", setting.isItemOrderByName() ? 1 : 0);
            subObject.put("enlargeShopName", setting.isEnlargeShopName() ? 1 : 0);
            // The key "enlargeShopNum" carries the table-number flag. saveFromJson reads the same
            // key into setEnlargeTableNum, so the two must change together.
            subObject.put("enlargeShopNum", setting.isEnlargeTableNum() ? 1 : 0);
            subObject.put("enlargeItemRow", setting.isEnlargeItemRow() ? 1 : 0);
            subObject.put("enlargeTotal", setting.isEnlargeTotalPrice() ? 1 : 0);
            subObject.put("printItemPrice", setting.isPrintItemPrice() ? 1 : 0);
            subObject.put("printSubtotal", setting.isPrintItemSubtotal() ? 1 : 0);
            subObject.put("printTotal", setting.isPrintTotal() ? 1 : 0);
            subObject.put("smartTextWrap", setting.isSmartTextWrapping() ? 1 : 0);
            subObject.put("oneTastePerRow", setting.isOneTastePerRow() ? 1 : 0);
            subObject.put("printNew", setting.isPrintNewOrder() ? 1 : 0);
            subObject.put("printAppend", setting.isAutoPrintAddOnOrder() ? 1 : 0);
            subObject.put("printAppendSummary", setting.isAutoPrintAddOnOrderSummary() ? 1 : 0);
            subObject.put("printUpdate", setting.isAutoPrintUpdatedOrder() ? 1 : 0);
            subObject.put("printUpdateSummary", setting.isAutoPrintUpdatedOrderSummary() ? 1 : 0);
            subObject.put("printMerge", setting.isAutoPrintMergedOrder() ? 1 : 0);
            subObject.put("printCancel", setting.isAutoPrintCancelledOrder() ? 1 : 0);
            subObject.put("printCategoryName", setting.isPrintCategoryName() ? 1 : 0);
            subObject.put("printDeviceName", setting.isPrintDeviceName() ? 1 : 0);
            subObject.put("printShopName", setting.isPrintShopName() ? 1 : 0);
            subObject.put("fixedLineHeight", setting.isFixedLineHeight() ? 1 : 0);
            subObject.put("printHeaderImage", setting.isPrintHeaderImage() ? 1 : 0);
            subObject.put("printFooterImage", setting.isPrintFooterImage() ? 1 : 0);
            // In org.json, putting a null value removes the key. A null string here is therefore
            // simply absent, and on reading the has() check leaves that field unchanged.
            subObject.put("footerImageDesc", setting.getFooterImageDesc());
            subObject.put("headerImageSize", setting.getHeaderImageSizeScale());
            subObject.put("footerImageSize", setting.getFooterImageSizeScale());
            subObject.put("printerIP", setting.getPrinterIP());
            subObject.put("printerName", setting.getPrinterName());
            subObject.put("printerHeader", setting.getHeader());
            subObject.put("printerFooter", setting.getFooter());
            // Mode and type are written as values mapped by SyncConfigConst and read back through
            // the matching inverse calls, so these two mappings must stay paired.
            subObject.put("printerMode", SyncConfigConst.getJSONValueFromPrinterMode(setting.getMode()));
            subObject.put("printerType", SyncConfigConst.getJSONValueFromPrinterType(setting.getType()));
            subObject.put("printerTextUTF8Encoding", setting.isUTF8Encoding() ? 1 : 0);
            subObject.put("printerTextEncoding", setting.getTextEncoding());
            subObject.put("printerBottomBlankRows", setting.getBottomBlankLineCount());
            subObject.put("printerLineSpacing", setting.getLineSpacing());
            // The set is written as an array of strings, which is empty when no category is
            // excluded, so the key is present for every slot.
            Set<String> categorySet = setting.getNonPrintableCategory();
            JSONArray categoryArray = new JSONArray();
            for (String categoryId : categorySet) {
                categoryArray.put(categoryId);
            }
            subObject.put("nonPrintableCategory", categoryArray);
            array.put(subObject);
        }
        object.put("printer", array);
        return object;
    }

    /**
     * Does nothing for a null object or a missing "printer" array. Element 0 updates slot 1,
     * element 1 updates slot 2, and so on. Each field is written only when its key is present, so
     * an object holding just {"isOn":1} turns that printer on and leaves everything else
     * unchanged.
     */
    @Override
    public void saveFromJson(JSONObject object) {
        if (object == null) {
            return;
        }
        JSONArray array = object.optJSONArray("printer");
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            PrinterSetting setting = CommonUtils.getPrinterSetting(i + 1);
            // Auto-save is switched off before any setter runs. The slot is persisted by the
            // explicit save() at the end of the iteration.
            setting.setAutoSave(false);
            JSONObject subObject = array.optJSONObject(i);
            if (subObject == null) {
                continue;
            }
            // Boolean keys use optInt(...) == 1, so a present but non-numeric value such as "yes"
            // reads as 0 and sets the flag to false.
            if (subObject.has("isOn")) {
                setting.setOn(subObject.optInt("isOn") == 1);
            }
            if (subObject.has("printRemark")) {
                setting.setPrintRemark(subObject.optInt("printRemark") == 1);
            }
            if (subObject.has("saveMode")) {
                setting.setSavingMode(subObject.optInt("saveMode") == 1);
            }
            if (subObject.has("oneItemPerSheet")) {
                setting.setOneSheetPerItem(subObject.optInt("oneItemPerSheet") == 1);
            }
            if (subObject.has("cashier")) {
                setting.setCashier(subObject.optInt("cashier") == 1);
            }
            if (subObject.has("leftRightAligned")) {
                setting.setLeftRightAligned(subObject.optInt("leftRightAligned") == 1);
            }
            if (subObject.has("itemSortByName")) {
                setting.setItemOrderByName(subObject.optInt("itemSortByName") == 1);
            }
            if (subObject.has("enlargeShopName")) {
                setting.setEnlargeShopName(subObject.optInt("enlargeShopName") == 1);
            }
            if (subObject.has("enlargeShopNum")) {
                setting.setEnlargeTableNum(subObject.optInt("enlargeShopNum") == 1);
            }
            if (subObject.has("enlargeItemRow")) {
                setting.setEnlargeItemRow(subObject.optInt("enlargeItemRow") == 1);
            }
            if (subObject.has("enlargeTotal")) {
                setting.setEnlargeTotalPrice(subObject.optInt("enlargeTotal") == 1);
            }
            if (subObject.has("printItemPrice")) {
                setting.setPrintItemPrice(subObject.optInt("printItemPrice") == 1);
            }
            if (subObject.has("printSubtotal")) {
                setting.setPrintItemSubtotal(subObject.optInt("printSubtotal") == 1);
            }
            if (subObject.has("printTotal")) {
                setting.setPrintTotal(subObject.optInt("printTotal") == 1);
            }
            if (subObject.has("smartTextWrap")) {
                setting.setSmartTextWrapping(subObject.optInt("smartTextWrap") == 1);
            }
            if (subObject.has("oneTastePerRow")) {
                setting.setOneTastePerRow(subObject.optInt("oneTastePerRow") == 1);
            }
            if (subObject.has("printNew")) {
                setting.setPrintNewOrder(subObject.optInt("printNew") == 1);
            }
            if (subObject.has("printAppend")) {
                setting.setAutoPrintAddOnOrder(subObject.optInt("printAppend") == 1);
            }
            if (subObject.has("printAppendSummary")) {
                setting.setAutoPrintAddOnOrderSummary(subObject.optInt("printAppendSummary") == 1);
            }
            if (subObject.has("printUpdate")) {
                setting.setAutoPrintUpdatedOrder(subObject.optInt("printUpdate") == 1);
            }
            if (subObject.has("printUpdateSummary")) {
                setting.setAutoPrintUpdatedOrderSummary(subObject.optInt("printUpdateSummary") == 1);
            }
            if (subObject.has("printMerge")) {
                setting.setAutoPrintMergedOrder(subObject.optInt("printMerge") == 1);
            }
            if (subObject.has("printCancel")) {
                setting.setAutoPrintCancelledOrder(subObject.optInt("printCancel") == 1);
            }
            if (subObject.has("printCategoryName")) {
                setting.setPrintCategoryName(subObject.optInt("printCategoryName") == 1);
            }
            if (subObject.has("printDeviceName")) {
                setting.setPrintDeviceName(subObject.optInt("printDeviceName") == 1);
            }
            if (subObject.has("printShopName")) {
                setting.setPrintShopName(subObject.optInt("printShopName") == 1);
            }
            if (subObject.has("fixedLineHeight")) {
                setting.setFixedLineHeight(subObject.optInt("fixedLineHeight") == 1);
            }
            if (subObject.has("printHeaderImage")) {
                setting.setPrintHeaderImage(subObject.optInt("printHeaderImage") == 1);
            }
            if (subObject.has("printFooterImage")) {
                setting.setPrintFooterImage(subObject.optInt("printFooterImage") == 1);
            }
            if (subObject.has("footerImageDesc")) {
                setting.setFooterImageDesc(subObject.optString("footerImageDesc"));
            }
            if (subObject.has("headerImageSize")) {
                setting.setHeaderImageSizeScale(subObject.optInt("headerImageSize"));
            }
            if (subObject.has("footerImageSize")) {
                setting.setFooterImageSizeScale(subObject.optInt("footerImageSize"));
            }
            if (subObject.has("printerIP")) {
                setting.setPrinterIP(subObject.optString("printerIP"));
            }
            if (subObject.has("printerName")) {
                setting.setPrinterName(subObject.optString("printerName"));
            }
            if (subObject.has("printerHeader")) {
                setting.setHeader(subObject.optString("printerHeader"));
            }
            if (subObject.has("printerFooter")) {
                setting.setFooter(subObject.optString("printerFooter"));
            }
            if (subObject.has("printerMode")) {
                // The integer from JSON is turned back into a mode, or on the next branch a type,
                // through SyncConfigConst, the inverse of the mapping used when writing.
                setting.setMode(SyncConfigConst.getPrinterModeFromJSONValue(subObject.optInt("printerMode")));
            }
            if (subObject.has("printerType")) {
                setting.setType(SyncConfigConst.getPrinterTypeFromJSONValue(subObject.optInt("printerType")));
            }
            if (subObject.has("printerTextUTF8Encoding")) {
                setting.setUTF8Encoding(subObject.optInt("printerTextUTF8Encoding") == 1);
            }
            if (subObject.has("printerTextEncoding")) {
                setting.setTextEncoding(subObject.optInt("printerTextEncoding"));
            }
            if (subObject.has("printerBottomBlankRows")) {
                setting.setBottomBlankLineCount(subObject.optInt("printerBottomBlankRows"));
            }
            // "printerLineSpacing" takes precedence. Only when it is absent does
            // "largerLineSpacing" apply: 1 gives a spacing of 60 and any other value gives 45.
            // When neither key is present, the spacing is unchanged.
            if (subObject.has("printerLineSpacing")) {
                setting.setLineSpacing(subObject.optInt("printerLineSpacing"));
            }
            else if (subObject.has("largerLineSpacing")) {
                setting.setLineSpacing(subObject.optInt("largerLineSpacing") == 1 ? 60 : 45);
            }
            // A missing array keeps the current set, while a present array replaces it. Empty
            // strings are dropped and duplicates collapse, so ["3","","3","7"] becomes {"3","7"}.
            // optString turns a numeric element such as 5 into "5".
            JSONArray categoryArray = subObject.optJSONArray("nonPrintableCategory");
            if (categoryArray != null) {
                Set<String> categorySet = new HashSet<>();
                for (int j = 0; j < categoryArray.length(); j++) {
                    String categoryId = categoryArray.optString(j);
                    if (categoryId.isEmpty()) {
                        continue;
                    }
                    categorySet.add(categoryId);
                }
                setting.setNonPrintableCategory(categorySet);
            }
            // Reached only when the element was a JSON object. Elements that are not objects are
            // skipped before any field is applied, and save() is not called for them.
            setting.save();
        }
    }

}
