/*
 * Holds the string keys and integer codes of a synced configuration, plus converters between
 * integers read from JSON and the app's own style codes. The string constants are the literal key
 * names, grouped by topic: tables, categories, items, specs and spec groups, surcharges, payment
 * methods, printer options, display flags and colours. The int constants define in-app codes for
 * category list layout, category style, image style, item detail style, item list style and
 * printer paper mode. Each getXFromJSONValue / getJSONValueFromX pair maps a raw integer onto a
 * small fixed set of codes, folding any unrecognized input into one default, so neither direction
 * can return an unknown value. No state is kept; every member is static.
 */
package com.selnetra.constant;

@SuppressWarnings("unused")
public class SyncConfigConst {

    /**
     * Each string value is the key itself, so renaming a constant only touches Java references,
     * but editing its string changes which field is read or written; this holds for every key
     * below.
     */
    public static final String KEY_TABLE_ID = "tableId";

    /**
     * Category-level keys; the list key and the per-category id, file list and column keys are
     * separate strings and must not be swapped.
     */
    public static final String KEY_CATEGORY_LIST = "categoryList";
    public static final String KEY_CATEGORY_ID = "categoryId";
    public static final String KEY_CATEGORY_SAVE_FILE_LIST = "categorySaveFileList";
    public static final String KEY_CATEGORY_COLUMN = "categoryColumn";

    /**
     * Item-level keys, including the nested lists for specs, spec groups, surcharges and linked
     * items that sit under an item.
     */
    public static final String KEY_ITEM_LIST = "itemList";
    public static final String KEY_ITEM_ID = "itemId";
    public static final String KEY_ITEM_SAVE_FILE_LIST = "itemSaveFileList";
    public static final String KEY_SPEC_LIST = "specList";
    public static final String KEY_SPEC_GROUP_LIST = "specGrpList";
    public static final String KEY_SURCHARGE_LIST = "surchargeList";
    public static final String KEY_LINKED_ITEM_LIST = "linkedItemList";

    /**
     * These two key strings keep an "is" prefix that the constant names drop, so search payloads
     * by the string value, not the constant name.
     */
    public static final String KEY_HIDDEN = "isHidden";
    public static final String KEY_AVAILABLE = "isAvailable";
    public static final String KEY_SEARCH_KEYWORDS = "searchKeywords";
    /**
     * The singular "keyword" differs from KEY_SEARCH_KEYWORDS ("searchKeywords") in both prefix
     * and plural, so the two are distinct keys.
     */
    public static final String KEY_SEARCH_KEYWORD = "keyword";
    public static final String KEY_SEARCH_DESC = "searchDesc";

    /**
     * Display toggles for category and item views; the constant names and string values match
     * except for case.
     */
    public static final String KEY_CATEGORY_DESC_VISIBLE = "categoryDescVisible";
    public static final String KEY_CATEGORY_IMAGE_VISIBLE = "categoryImageVisible";
    public static final String KEY_CATEGORY_IMAGE_CIRCULAR = "categoryImageCircular";
    public static final String KEY_DESC_VISIBLE = "descVisible";
    public static final String KEY_PRICE_VISIBLE = "priceVisible";
    public static final String KEY_BTN_TEXT_VISIBLE = "btnTextVisible";
    public static final String KEY_ALL_PRICE_VISIBLE = "allPriceVisible";
    public static final String KEY_PRICE_TYPE_VISIBLE = "priceTypeVisible";
    public static final String KEY_PRICE_EDITABLE = "priceEditable";
    public static final String KEY_PRICE_EDITABLE_NAME = "priceEditableName";
    public static final String KEY_SALES_VISIBLE = "salesVisible";
    public static final String KEY_TOTAL_VISIBLE = "totalVisible";
    public static final String KEY_MULTI_TASTE = "multiTaste";

    /**
     * General menu behaviour and layout keys, such as hot-sale, discount, ordering, remark and
     * background options.
     */
    public static final String KEY_SLIDE_VIDEO_SCALE_FILL = "slideVideoScaleFill";
    public static final String KEY_MENU_CELL_SIZE_SCALE = "menuCellSizeScale";
    public static final String KEY_MAX_SUBMIT_QUANTITY = "maxSumbitQuantity";
    public static final String KEY_QUICK_ADD = "quickAdd";
    public static final String KEY_HOT_SALE_ON = "hotSaleOn";
    public static final String KEY_HOT_SALE_ITEM_COUNT = "hotSaleItemCount";
    public static final String KEY_LOGO_VISIBLE = "logoVisible";
    public static final String KEY_REPORT_VISIBLE = "reportVisible";
    public static final String KEY_DISCOUNT_ON = "discountOn";
    public static final String KEY_DISCOUNT_PRICE = "discountPrice";
    public static final String KEY_PLACE_ORDER = "placeOrder";
    public static final String KEY_SYNC_ALL_ORDER = "syncAllOrder";
    public static final String KEY_INFINITE_SCROLL = "infiniteScroll";
    public static final String KEY_ORDER_REMARK_TAGS = "orderRemarkTags";
    public static final String KEY_ORDER_REMARK_TAG = "orderRemarkTag";
    /**
     * The constant is named DEFAULT but its key is the plain "orderRemark", while the two keys
     * above it use "orderRemarkTags" and "orderRemarkTag".
     */
    public static final String KEY_DEFAULT_ORDER_REMARK = "orderRemark";
    public static final String KEY_CATEGORY_LIST_ROUNDED = "categoryListRounded";
    public static final String KEY_TRANSLUCENT_BG = "translucentBG";

    public static final String KEY_STRETCH_BG_IMAGE = "stretchBGImage";
    public static final String KEY_SWIPE_NEXT_ITEM = "swipeNextItem";
    public static final String KEY_SWIPE_NEXT_IMAGE = "swipeNextImage";
    public static final String KEY_CATEGORY_MENU_CELL_SIZE = "categoryMenuCellSize";
    public static final String KEY_TAG_ALL_VISIBLE = "tagAllVisible";
    public static final String KEY_PAY_WHEN_SUBMIT = "payWhenSubmit";
    public static final String KEY_PAY_IN_CART = "payInCart";
    public static final String KEY_LOAD_IMAGE_IN_DARK_MODE = "loadImageInDarkMode";
    public static final String KEY_DARK_MODE = "darkMode";

    /**
     * Currency and add-on keys; KEY_ADD_ON_ORDER uses the short string "addOn", distinct from
     * "defaultAddOn" and "cloudDefaultAddOn".
     */
    public static final String KEY_CURRENCY_SYMBOL = "currencySymbol";
    public static final String KEY_CLOUD_DEFAULT_ADD_ON = "cloudDefaultAddOn";
    public static final String KEY_ADD_ON_ORDER = "addOn";
    public static final String KEY_DEFAULT_ADD_ON = "defaultAddOn";

    /**
     * Plural and singular style keys are distinct strings, for example "categoryListStyles" and
     * "categoryListStyle", so a lookup with the wrong one reads a different field.
     */
    public static final String KEY_CATEGORY_ITEM_STYLES = "categoryItemStyles";
    public static final String KEY_ITEM_STYLE = "itemStyle";
    public static final String KEY_CATEGORY_LIST_STYLES = "categoryListStyles";
    public static final String KEY_CATEGORY_LIST_STYLE = "categoryListStyle";
    public static final String KEY_IMAGE_STYLE = "imageStyle";
    public static final String KEY_LIST_STYLE = "listStyle";
    public static final String KEY_CATEGORY_STYLE = "categoryStyle";

    /**
     * The constant name reads TABLE_FIXED but the key string is "fixedTable", with the words in
     * the other order.
     */
    public static final String KEY_TABLE_FIXED = "fixedTable";
    public static final String KEY_TABLE_LIST = "tableList";

    /**
     * Start-up, slideshow and debug keys.
     */
    public static final String KEY_SKIP_MAIN_PAGE = "skipMainPage";
    public static final String KEY_SAVE_LAST_TABLE = "saveLastTable";
    public static final String KEY_SLIDE_ON = "slideOn";
    public static final String KEY_SLIDE_EFFECT = "slideEffect";
    public static final String KEY_SLIDE_DURATION = "slideDuration";
    public static final String KEY_SLIDE_IDLE = "slideIdle";
    public static final String KEY_DEBUG_MODE = "debugMode";

    /**
     * File and spec keys; from KEY_SPEC_SELECTABLE on, several strings carry no prefix at all.
     */
    public static final String KEY_FILE_SEQ = "fileSeq";
    public static final String KEY_FILE_CREATED_TIME = "fileCreatedTime";
    public static final String KEY_FILE_NAME = "fileName";
    public static final String KEY_FILE_SELECTABLE = "fileSelectable";
    public static final String KEY_SPEC_ID = "specId";
    /**
     * "selectable", "selected", "enabled", "required", "seq", "maxSelect" and "multiSelect" are
     * bare words, so they can only be told apart from other fields by the object they are stored
     * in.
     */
    public static final String KEY_SPEC_SELECTABLE = "selectable";
    public static final String KEY_SPEC_SELECTED = "selected";
    public static final String KEY_SPEC_ON = "specOn";
    public static final String KEY_SPEC_GROUP_ENABLED = "enabled";
    public static final String KEY_SPEC_GROUP_NAME = "specGrpName";
    public static final String KEY_SPEC_GROUP_REQUIRED = "required";
    public static final String KEY_SPEC_GROUP_SEQ = "seq";
    public static final String KEY_SPEC_GROUP_MAX_SELECT = "maxSelect";
    public static final String KEY_SPEC_GROUP_MULTI_SELECT = "multiSelect";

    /**
     * Surcharge keys, each prefixed "surcharge".
     */
    public static final String KEY_SURCHARGE_ON = "surchargeOn";
    public static final String KEY_SURCHARGE_NAME = "surchargeName";
    public static final String KEY_SURCHARGE_VALUE = "surchargeValue";
    public static final String KEY_SURCHARGE_TYPE = "surchargeType";

    /**
     * Payment keys; "payOn" and "payQrCode" share the "pay" prefix but not the "payMethod" prefix
     * of the three before them.
     */
    public static final String KEY_PAY_METHODS = "payMethods";
    public static final String KEY_PAY_METHOD_ON = "payMethodOn";
    public static final String KEY_PAY_METHOD_NAME = "payMethodName";
    public static final String KEY_PAY_METHOD_TYPE = "payMethodType";
    public static final String KEY_PAY_ON = "payOn";
    public static final String KEY_PAY_QR_CODE = "payQrCode";

    /**
     * Printer identity keys; KEY_PRINTER_ON is the bare string "isOn", not a printer-prefixed one.
     */
    public static final String KEY_PRINTER = "printer";
    public static final String KEY_PRINTER_MODE = "printerMode";
    public static final String KEY_PRINTER_NAME = "printerName";
    public static final String KEY_PRINTER_IP = "printerIP";
    public static final String KEY_PRINTER_ON = "isOn";

    /**
     * Per-printer content switches; their strings carry no "printer" prefix even though the
     * constant names do.
     */
    public static final String KEY_PRINTER_PRINT_NEW = "printNew";
    public static final String KEY_PRINTER_PRINT_APPEND = "printAppend";
    public static final String KEY_PRINTER_PRINT_UPDATE = "printUpdate";
    public static final String KEY_PRINTER_PRINT_CANCEL = "printCancel";
    public static final String KEY_PRINTER_PRINT_MERGE = "printMerge";
    public static final String KEY_PRINTER_PRINT_APPEND_SUMMARY = "printAppendSummary";
    public static final String KEY_PRINTER_PRINT_UPDATE_SUMMARY = "printUpdateSummary";
    public static final String KEY_PRINTER_PRINT_ITEM_PRICE = "printItemPrice";
    public static final String KEY_PRINTER_PRINT_TOTAL = "printTotal";
    public static final String KEY_PRINTER_PRINT_REMARK = "printRemark";
    public static final String KEY_PRINTER_SAVE_MODE = "saveMode";
    public static final String KEY_PRINTER_CASHIER = "cashier";
    public static final String KEY_PRINTER_HEADER = "printerHeader";
    public static final String KEY_PRINTER_FOOTER = "printerFooter";
    public static final String KEY_PRINTER_TEXT_ENCODING = "printerTextEncoding";
    public static final String KEY_PRINTER_ENLARGE_SHOP_NAME = "enlargeShopName";
    public static final String KEY_PRINTER_ENLARGE_TABLE_NUM = "enlargeShopNum";
    public static final String KEY_PRINTER_ENLARGE_TOTAL = "enlargeTotal";
    public static final String KEY_PRINTER_ENLARGE_ITEM_ROW = "enlargeItemRow";
    public static final String KEY_PRINTER_ONE_TASTE_PER_ROW = "oneTastePerRow";
    public static final String KEY_PRINTER_NON_PRINTABLE_CATEGORY = "nonPrintableCategory";

    /**
     * Further printer and selection keys; KEY_HIGH_RESOLUTION and KEY_MAX_ITEMS_PER_ROW have no
     * PRINTER_ prefix in their constant names.
     */
    public static final String KEY_HIGH_RESOLUTION = "highResolution";
    public static final String KEY_PRINTER_ONE_ITEM_PER_SHEET = "oneItemPerSheet";
    public static final String KEY_PRINTER_SMART_TEXT_WRAP = "smartTextWrap";
    public static final String KEY_MAX_ITEMS_PER_ROW = "maxItemsPerRow";
    public static final String KEY_PRINTER_ITEM_SORT_BY_NAME = "itemSortByName";
    public static final String KEY_FORCE_SELECT_SLIDE_END = "forceSelectSlideEnd";
    public static final String KEY_FORCE_SELECT_APP_START = "forceSelectAppStart";
    public static final String KEY_FORCE_SELECT_SUBMIT_ORDER = "forceSelectSubmitOrder";
    public static final String KEY_PRINTER_LEFT_RIGHT_ALIGNED = "leftRightAligned";

    /**
     * Colour keys put "color" first in the string, e.g. "colorPrice" for KEY_PRICE_COLOR, the
     * reverse of the constant names.
     */
    public static final String KEY_MENU_NAME_COLOR = "colorMenuName";
    public static final String KEY_ITEM_NAME_COLOR = "colorItemName";
    public static final String KEY_DISCOUNT_PRICE_COLOR = "colorDiscount";
    public static final String KEY_CATEGORY_CELL_COLOR = "colorCategoryCell";
    public static final String KEY_PRICE_COLOR = "colorPrice";

    /**
     * Category list layout codes; 0 (hidden) is also the fallback that both converters below
     * return for unknown input.
     */
    public static final int CATEGORY_LIST_HIDDEN = 0;
    public static final int CATEGORY_LIST_HORIZONTAL = 1;
    public static final int CATEGORY_LIST_VERTICAL = 2;
    public static final int CATEGORY_LIST_VERTICAL_NARROW = 3;
    public static final int CATEGORY_LIST_VERTICAL_RIGHT = 4;
    public static final int CATEGORY_LIST_VERTICAL_NARROW_RIGHT = 5;

    /**
     * Category style codes 0 to 7; 0 (center light) is the fallback for any unknown value.
     */
    public static final int CATEGORY_STYLE_CENTER_LIGHT = 0;
    public static final int CATEGORY_STYLE_BOTTOM_LIGHT = 1;
    public static final int CATEGORY_STYLE_BOTTOM_DARK = 2;
    public static final int CATEGORY_STYLE_INVISIBLE = 3;
    public static final int CATEGORY_STYLE_CIRCLE_WHITE = 4;
    public static final int CATEGORY_STYLE_CIRCLE_BLACK = 5;
    public static final int CATEGORY_STYLE_CIRCLE_GREY = 6;
    public static final int CATEGORY_STYLE_ROUNDED_WHITE = 7;

    /**
     * Image style codes; 0 is the fallback for anything other than 1 or 2.
     */
    public static final int IMAGE_STYLE_DEFAULT = 0;
    public static final int IMAGE_STYLE_ASPECT_FIT = 1;
    public static final int IMAGE_STYLE_ASPECT_FILL = 2;

    /**
     * Unlike the other style groups, the fallback here is LEFT_RIGHT (2), not 0.
     */
    public static final int ITEM_DETAIL_STYLE_DEFAULT = 0;
    public static final int ITEM_DETAIL_STYLE_UP_DOWN = 1;
    public static final int ITEM_DETAIL_STYLE_LEFT_RIGHT = 2;

    /**
     * Item list style codes 0 to 4; 0 is the fallback.
     */
    public static final int ITEM_LIST_STYLE_DEFAULT = 0;
    public static final int ITEM_LIST_STYLE_LIST = 1;
    public static final int ITEM_LIST_STYLE_DENSER = 2;
    public static final int ITEM_LIST_STYLE_DENSER_1 = 3;
    public static final int ITEM_LIST_STYLE_CONCISE_1 = 4;

    /**
     * In-app printer codes differ from the JSON values: 80mm is 0 here but 1 in JSON, 58mm is 1
     * here but 0 in JSON, and only 58mm larger is 2 on both sides, so convert with the two methods
     * at the end.
     */
    public static final int PRINTER_MODE_80MM = 0;
    public static final int PRINTER_MODE_58MM = 1;
    public static final int PRINTER_MODE_58MM_LARGER = 2;

    /**
     * Only JSON 2 yields effect 1; every other input, including 0 and 1, yields 0. Example: 2
     * gives 1, 1 gives 0, 7 gives 0.
     */
    public static int getSlideEffectFromJSONValue(int jsonValue) {
        return jsonValue == 2? 1 : 0;
    }

    /**
     * Effect 1 gives JSON 2 and anything else gives 1, so JSON 1 goes to 0 and back to 1, JSON 2
     * goes to 1 and back to 2, but JSON 0 goes to 0 and comes back as 1.
     */
    public static int getJSONValueFromSlideEffect(int slideEffect) {
        return slideEffect == 1? 2 : 1;
    }

    /**
     * Codes 1 to 5 pass through unchanged; any other input, such as 0, 6 or -1, becomes 0
     * (hidden). JSON and in-app values share numbers, so the switch only clamps to known codes.
     */
    public static int getCategoryListStyleFromJSONValue(int jsonValue) {
        switch (jsonValue) {
            case CATEGORY_LIST_HORIZONTAL:
                return CATEGORY_LIST_HORIZONTAL;
            case CATEGORY_LIST_VERTICAL:
                return CATEGORY_LIST_VERTICAL;
            case CATEGORY_LIST_VERTICAL_NARROW:
                return CATEGORY_LIST_VERTICAL_NARROW;
            case CATEGORY_LIST_VERTICAL_RIGHT:
                return CATEGORY_LIST_VERTICAL_RIGHT;
            case CATEGORY_LIST_VERTICAL_NARROW_RIGHT:
                return CATEGORY_LIST_VERTICAL_NARROW_RIGHT;
            default:
                return CATEGORY_LIST_HIDDEN;
        }
    }

    /**
     * Same clamp as the reader above, so writing 9 stores 0; the two switches are identical and
     * both need a case if a layout is added.
     */
    public static int getJSONValueFromCategoryListStyle(int categoryListStyle) {
        switch (categoryListStyle) {
            case CATEGORY_LIST_HORIZONTAL:
                return CATEGORY_LIST_HORIZONTAL;
            case CATEGORY_LIST_VERTICAL:
                return CATEGORY_LIST_VERTICAL;
            case CATEGORY_LIST_VERTICAL_NARROW:
                return CATEGORY_LIST_VERTICAL_NARROW;
            case CATEGORY_LIST_VERTICAL_RIGHT:
                return CATEGORY_LIST_VERTICAL_RIGHT;
            case CATEGORY_LIST_VERTICAL_NARROW_RIGHT:
                return CATEGORY_LIST_VERTICAL_NARROW_RIGHT;
            default:
                return CATEGORY_LIST_HIDDEN;
        }
    }

    /**
     * Codes 1 to 7 map to themselves; 0 and anything unknown, such as 8 or -2, become center light
     * (0).
     */
    public static int getCategoryStyleFromJSONValue(int jsonValue) {
        switch (jsonValue) {
            case CATEGORY_STYLE_BOTTOM_LIGHT:
                return CATEGORY_STYLE_BOTTOM_LIGHT;
            case CATEGORY_STYLE_BOTTOM_DARK:
                return CATEGORY_STYLE_BOTTOM_DARK;
            case CATEGORY_STYLE_INVISIBLE:
                return CATEGORY_STYLE_INVISIBLE;
            case CATEGORY_STYLE_CIRCLE_WHITE:
                return CATEGORY_STYLE_CIRCLE_WHITE;
            case CATEGORY_STYLE_CIRCLE_BLACK:
                return CATEGORY_STYLE_CIRCLE_BLACK;
            case CATEGORY_STYLE_CIRCLE_GREY:
                return CATEGORY_STYLE_CIRCLE_GREY;
            case CATEGORY_STYLE_ROUNDED_WHITE:
                return CATEGORY_STYLE_ROUNDED_WHITE;
            default:
                return CATEGORY_STYLE_CENTER_LIGHT;
        }
    }

    /**
     * Mirrors the reader: an unknown code such as 12 is written as 0.
     */
    public static int getJSONValueFromCategoryStyle(int categoryStyle) {
        switch (categoryStyle) {
            case CATEGORY_STYLE_BOTTOM_LIGHT:
                return CATEGORY_STYLE_BOTTOM_LIGHT;
            case CATEGORY_STYLE_BOTTOM_DARK:
                return CATEGORY_STYLE_BOTTOM_DARK;
            case CATEGORY_STYLE_INVISIBLE:
                return CATEGORY_STYLE_INVISIBLE;
            case CATEGORY_STYLE_CIRCLE_WHITE:
                return CATEGORY_STYLE_CIRCLE_WHITE;
            case CATEGORY_STYLE_CIRCLE_BLACK:
                return CATEGORY_STYLE_CIRCLE_BLACK;
            case CATEGORY_STYLE_CIRCLE_GREY:
                return CATEGORY_STYLE_CIRCLE_GREY;
            case CATEGORY_STYLE_ROUNDED_WHITE:
                return CATEGORY_STYLE_ROUNDED_WHITE;
            default:
                return CATEGORY_STYLE_CENTER_LIGHT;
        }
    }

    /**
     * 1 and 2 pass through; 0, 3 or a negative value all become 0.
     */
    public static int getImageStyleFromJSONValue(int jsonValue) {
        switch (jsonValue) {
            case IMAGE_STYLE_ASPECT_FIT:
                return IMAGE_STYLE_ASPECT_FIT;
            case IMAGE_STYLE_ASPECT_FILL:
                return IMAGE_STYLE_ASPECT_FILL;
            default:
                return IMAGE_STYLE_DEFAULT;
        }
    }

    /**
     * Same mapping on write: 5 is stored as 0.
     */
    public static int getJSONValueFromImageStyle(int imageStyle) {
        switch (imageStyle) {
            case IMAGE_STYLE_ASPECT_FIT:
                return IMAGE_STYLE_ASPECT_FIT;
            case IMAGE_STYLE_ASPECT_FILL:
                return IMAGE_STYLE_ASPECT_FILL;
            default:
                return IMAGE_STYLE_DEFAULT;
        }
    }

    /**
     * 0 and 1 pass through; every other value, such as 2, 5 or -1, falls to left-right (2), so the
     * fallback is the highest code rather than 0.
     */
    public static int getItemDetailStyleFromJSONValue(int jsonValue) {
        switch (jsonValue) {
            case ITEM_DETAIL_STYLE_DEFAULT:
                return ITEM_DETAIL_STYLE_DEFAULT;
            case ITEM_DETAIL_STYLE_UP_DOWN:
                return ITEM_DETAIL_STYLE_UP_DOWN;
            default:
                return ITEM_DETAIL_STYLE_LEFT_RIGHT;
        }
    }

    /**
     * Same mapping on write: an unknown code like 9 is stored as 2.
     */
    public static int getJSONValueFromItemDetailStyle(int itemDetailStyle) {
        switch (itemDetailStyle) {
            case ITEM_DETAIL_STYLE_DEFAULT:
                return ITEM_DETAIL_STYLE_DEFAULT;
            case ITEM_DETAIL_STYLE_UP_DOWN:
                return ITEM_DETAIL_STYLE_UP_DOWN;
            default:
                return ITEM_DETAIL_STYLE_LEFT_RIGHT;
        }
    }

    /**
     * Codes 1 to 4 pass through; 0, 5 or any other value become the default list style (0).
     */
    public static int getItemListStyleFromJSONValue(int jsonValue) {
        switch (jsonValue) {
            case ITEM_LIST_STYLE_LIST:
                return ITEM_LIST_STYLE_LIST;
            case ITEM_LIST_STYLE_DENSER:
                return ITEM_LIST_STYLE_DENSER;
            case ITEM_LIST_STYLE_DENSER_1:
                return ITEM_LIST_STYLE_DENSER_1;
            case ITEM_LIST_STYLE_CONCISE_1:
                return ITEM_LIST_STYLE_CONCISE_1;
            default:
                return ITEM_LIST_STYLE_DEFAULT;
        }
    }

    /**
     * Same clamp on write, so 7 is stored as 0; a new list style needs a case in both switches.
     */
    public static int getJSONValueFromItemListStyle(int itemListStyle) {
        switch (itemListStyle) {
            case ITEM_LIST_STYLE_LIST:
                return ITEM_LIST_STYLE_LIST;
            case ITEM_LIST_STYLE_DENSER:
                return ITEM_LIST_STYLE_DENSER;
            case ITEM_LIST_STYLE_DENSER_1:
                return ITEM_LIST_STYLE_DENSER_1;
            case ITEM_LIST_STYLE_CONCISE_1:
                return ITEM_LIST_STYLE_CONCISE_1;
            default:
                return ITEM_LIST_STYLE_DEFAULT;
        }
    }

    // In JSON, 0 stands for 58mm and 1 for 80mm
    public static int getPrinterModeFromJSONValue(int jsonValue) {
        // Trace: JSON 0 gives code 1 (58mm), JSON 2 gives code 2, JSON 1 gives code 0 (80mm), and
        // unknown JSON values such as 3 or -1 also give 80mm.
        switch (jsonValue) {
            case 0:
                return PRINTER_MODE_58MM;
            case 2:
                return PRINTER_MODE_58MM_LARGER;
            default:
                return PRINTER_MODE_80MM;
        }
    }

    /**
     * Reverse mapping: code 1 writes 0, code 2 writes 2, and code 0 or any unknown code writes 1.
     * JSON 0, 1 and 2 survive a read and write unchanged, while JSON 3 reads as 80mm and is
     * written back as 1.
     */
    public static int getJSONValueFromPrinterMode(int printerMode) {
        switch (printerMode) {
            case PRINTER_MODE_58MM:
                return 0;
            case PRINTER_MODE_58MM_LARGER:
                return 2;
            default:
                return 1;
        }
    }
}
