/*
 * Persists the app's settings: most methods open a named SharedPreferences file through the
 * application instance, then read a key with a fixed fallback or write it with apply(). Identity
 * and license values go through CipherUtils into EncryptedPreferences instead, and their getters
 * move any older plain-text copy there on first read. Printer settings are kept as one JSON blob
 * per printer id, built once from older per-field keys. The device token and currency symbol are
 * cached in static fields that their setters and resetSystemSettings refresh. isLocalServerEnabled
 * and isAccountExpired share one stored last-check date, and both rewrite it after parsing a valid
 * expiry date.
 */
package com.selnetra.core.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.selnetra.EasyOrder;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.constant.ConstantsValue;
import com.google.gson.Gson;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Holds no instance state. Every method is static and reaches storage through getApplication(), so
 * nothing here works until EasyOrder.getInstance() returns the running application. The only
 * in-memory state is the two static caches and the shared Gson instance declared further down.
 */
public class CommonUtils {

    /**
     * SharedPreferences file names. Some keys repeat across files: is_on appears in both the order
     * and slide files, isOn in both the table and payment files, and state in both the display and
     * currency files. These stay separate only because each lives in a different file, so moving a
     * key into another file can make it overwrite an unrelated setting.
     */
    private static final String PREF_FILE_ACCOUNT = "account";
    private static final String PREF_FILE_MISC = "restaurant";
    private static final String PREF_FILE_SYNC = "sync";
    private static final String PREF_FILE_SYSTEM_MODE = "pad_state";
    private static final String PREF_FILE_ORDER = "order";
    private static final String PREF_FILE_PRINTER = "printer";
    private static final String PREF_FILE_DISH = "dish";
    private static final String PREF_FILE_SLIDE = "slide";
    private static final String PREF_FILE_DISPLAY = "dish_show";
    private static final String PREF_FILE_PAYMENT = "quick";
    private static final String PREF_FILE_TABLE = "table";
    private static final String PREF_FILE_CURRENCY = "symbol";

    /**
     * Keys for values kept in EncryptedPreferences. Several of these names (account, pad_kind,
     * current_system_mode, deviceToken, the expiry and check dates) are also looked up under the
     * same name in an older plain file, so the migrating getters can find the old copy, delete it
     * and rewrite it encrypted.
     */
    private static final String PREF_KEY_ACCOUNT = "account";
    private static final String PREF_KEY_SYSTEM_MODE = "pad_kind";
    private static final String PREF_KEY_CURRENT_SYSTEM_MODE = "current_system_mode";
    private static final String PREF_KEY_ACCOUNT_EXPIRY_DATE = "accountExpiryDate";
    private static final String PREF_KEY_SERVER_EXPIRY_DATE = "serverExpiryDate";
    private static final String PREF_KEY_DEVICE_TOKEN = "deviceToken";
    private static final String PREF_KEY_SYSTEM_LANGUAGE = "system.language";
    private static final String PREF_KEY_RESTAURANT = "restaurant";
    private static final String PREF_KEY_ADMIN_PASSWORD = "adminPassword";
    private static final String PREF_KEY_FORBIDDEN = "isForbidden";
    private static final String PREF_KEY_LAST_CHECK_DATE = "lastCheckDate";
    private static final String PREF_KEY_PRIVACY_AGREED = "isPrivacyAgreed";
    private static final String PREF_KEY_SCY_CODE = "scyCode";
    private static final String PREF_KEY_UNREGISTER_STATE = "unregisterState";

    /**
     * Indexed by PW_PROTECTION.ordinal(), so it must keep exactly one entry per enum constant, in
     * declaration order. Adding a constant without a key makes setPasswordOn and isPasswordOn
     * throw ArrayIndexOutOfBoundsException, and reordering the enum silently swaps the stored
     * flags. These keys live in the order file, so is_on here does not clash with the slide file's
     * is_on.
     */
    private final static String[] PasswordProtectionKey = {
            "is_on", "is_on1", "is_on2", "is_on3", "is_on4", "is_on5", "is_on6",
            "is_on7", "is_on8", "is_on9"
    };
    /**
     * Slide file keys. The waiting time and the duration are each stored twice, once as an index
     * and once as a value, under separate keys that the accessors below never reconcile.
     */
    private static final String PREF_KEY_SLIDE_ANIM = "slideAnim";
    private static final String PREF_KEY_SLIDE_WAITING_TIME = "slideSetTime";
    private static final String PREF_KEY_SLIDE_DURATION_IDX = "slideDuration";
    private static final String PREF_KEY_SLIDE_WAITING_TIME_IDX = "standingTime";
    private static final String PREF_KEY_SLIDE_DURATION = "slideCustomDuration";
    /**
     * Kept in the dish file, so resetSystemSettings turns taste selection back to off.
     */
    private static final String PREF_KEY_TASTE_IS_ON ="is_taste_on";

    /**
     * Protectable actions. Only each constant's position matters for storage, because it selects
     * the key in PasswordProtectionKey. isPasswordOn treats three of these constants as protected
     * until they are explicitly switched off.
     */
    public enum PW_PROTECTION {
        PW_PROTECTION_SETTING,
        PW_PROTECTION_HISTORY,
        PW_PROTECTION_PLACE_ORDER,
        PW_PROTECTION_DISCOUNT,
        PW_PROTECTION_SELECT_MENU,
        PW_PROTECTION_PRINT_ORDER,
        PW_PROTECTION_DELETE_ORDER,
        PW_PROTECTION_DELETE_PAID_ORDER,
        PW_PROTECTION_DELETE_HISTORY_ORDER,
        PW_PROTECTION_CHANGE_TABLE_NUM
    }

    /**
     * Older per-printer key prefixes. The printer id is appended to each, so id 3 gives
     * is_use_printer3. getPrinterSetting reads these keys only when a printer has no usable JSON
     * config.
     */
    private static final String PrinterInUseKey = "is_use_printer";
    private static final String PrinterKindKey = "kind_printer";
    private static final String PrinterAutoPrintKey = "auto_print_printer";
    private static final String PrinterTypeKey = "type_printer";
    /**
     * The paper-saving key wraps the id instead of ending with it: prefix, id and suffix give
     * p3_mode for printer 3.
     */
    private static final String PrinterIsPaperSavingKeyPrefix = "p";
    private static final String PrinterIsPaperSavingKeySuffix = "_mode";
    private static final String PrinterHeaderKey = "header_printer";
    private static final String PrinterFooterKey = "footer_printer";
    private static final String PrinterIPKey = "ip_printer";
    private static final String PrinterNameKey = "name_printer";
    private static final String PrintFooterImageKey = "print_footer_image";
    private static final String PrintOneItemKey = "one_item_printer";
    private static final String PrinterOneTastePerRow = "one_taste_per_row";
    private static final String PrintCashierKey = "cashier_printer";
    private static final String PrintRemarkKey = "remark_printer";
    private static final String PrintNewOrderKey = "print_new_order";
    private static final String PrinterLeftRightAlignedKey = "left_right_aligned";
    private static final String PrinterSmartTextWrappingKey = "smart_text_wrapping";
    private static final String PrintItemPriceKey = "print_item_price_printer";
    private static final String PrintItemSubtotalKey = "print_item_price_subtotal";
    private static final String PrintTotalKey = "print_total_printer";
    private static final String PrintShopNameKey = "print_shop_name";
    private static final String PrintDeviceNameKey = "print_device_name";
    private static final String PrinterLargerLineSpacingKey = "larger_line_spacing";
    private static final String PrinterFixedLineHeightKey = "fixed_line_height";
    private static final String PrintHeaderImageKey = "print_header_image";

    /**
     * Image size-scale and footer-description keys for the same per-id scheme. When a scale key is
     * absent, the getters supply a default of 68.
     */
    private static final String PrinterHeaderImageSizeScaleKey = "header_image_size_scale";
    private static final String PrinterFooterImageSizeScaleKey = "footer_image_size_scale";
    private static final String PrinterFooterImageDescKey = "footer_image_desc";
    private static final String EnlargeShopNameKey = "enlarge_shop_name_printer";
    private static final String EnlargeTableNumKey = "enlarge_table_num_printer";
    private static final String EnlargeItemRowKey = "enlarge_item_row_printer";

    /**
     * The remaining per-printer prefixes, including the Bluetooth name, address and UUID keys.
     * Each getter below falls back to the empty string when its key is absent.
     */
    private static final String EnlargeTotalPrice = "enlarge_total_price_printer";
    private static final String ItemOrderByName = "item_order_by_name_printer";
    private static final String NonPrintableKey = "non_printable_printer";
    private static final String PrinterBTName = "bluetooth_name_printer";
    private static final String PrinterBTAddress = "bluetooth_address_printer";
    private static final String PrinterBTServiceUUID = "bluetooth_service_uuid_printer";
    private static final String PrinterBTCharUUID = "bluetooth_char_uuid_printer";
    /**
     * Prefix of the JSON config key, so printer 2 is stored under printer_cfg2 in the printer
     * file. Unlike the other printer keys, this one is public.
     */
    public static final String PrinterConfigKey = "printer_cfg";

    /**
     * Keys in the sync file. resetSystemSettings keeps that file, while unregisterDevice clears
     * it.
     */
    private static final String PREF_KEY_SYNC_TIME = "syncTime";
    private static final String PREF_KEY_SYNC_VERSION = "version";

    /**
     * Dish-file keys for item-config sync times, image download timing and the local file server.
     * resetSystemSettings clears all of them.
     */
    private static final String PREF_KEY_SYNC_ITEM_CONFIG_TIME = "syncItemConfigTime";
    private static final String PREF_KEY_MOD_ITEM_CONFIG_TIME = "modItemConfigTime";
    private static final String PREF_KEY_AUTO_SYNC_ITEM_CONFIG = "autoSyncItemConfig";
    private static final String PREF_KEY_DELAY_DOWNLOAD_IMAGE = "delayDownloadImageEnabled";
    private static final String PREF_KEY_FILE_SERVER_ENABLED = "fileServerEnabled";
    private static final String PREF_KEY_FILE_SERVER_IP = "fileServerIP";
    private static final String PREF_KEY_LOCAL_UPDATE_ENABLED = "localUpdateEnabled";
    private static final String PREF_KEY_KEEP_LOCAL_FILES = "keepLocalFiles";

    /**
     * Table-file keys. isOn here is the fixed-table flag and has nothing to do with the payment
     * file's isOn, which is the QR pay flag.
     */
    private static final String PREF_KEY_TABLE_NO_IS_FIXED = "isOn";
    private static final String PREF_KEY_TABLE_NO_FIXED = "no";
    private static final String PREF_KEY_TABLE_NO_LAST = "lastno";
    private static final String PREF_KEY_TABLE_NO_IS_SAVE_LAST = "isSaveLastTable";

    /**
     * Payment keys in the quick file. paymentEnabled and payWhenSumbitEnabled default to off,
     * while cartPayEnabled defaults to on.
     */
    private static final String PREF_KEY_CART_PAY_ENABLED = "cartPayEnabled";
    private static final String PREF_KEY_PAY_WHEN_SUBMIT = "payWhenSumbitEnabled";
    private final static String PREF_KEY_IS_PAYMENT_ENABLED = "paymentEnabled";

    /**
     * Remote submission keys in the order file. The local server key is also the name under which
     * the encrypted flag is stored once it has been migrated.
     */
    private final static String PREF_KEY_REMOTE_SUBMIT_ENABLED = "remoteSubmitEnabled";
    private final static String PREF_KEY_REMOTE_SERVER_IP = "remoteServerIP";
    private final static String PREF_KEY_LOCAL_SERVER_ENABLED = "localSererEnabled";

    /**
     * Video keys in the display file, except videoPlaybackEnabled. That one is an encrypted flag
     * whose older plain copy sits in the order file.
     */
    private final static String PREF_KEY_VIDEO_PLAYBACK_ENABLED = "videoPlaybackEnabled";
    private final static String PREF_KEY_VIDEO_LAUNCH_ENABLED = "videoLaunchEnabled";
    private final static String PREF_KEY_VIDEO_SLIDE_ENABLED = "videoSlideEnabled";
    private final static String PREF_KEY_VIDEO_MAIN_BG_ENABLED = "videoMainBGEnabled";
    private final static String PREF_KEY_VIDEO_MENU_BG_ENABLED = "videoMenuBGEnabled";
    private final static String PREF_KEY_VIDEO_LAUNCH_SCALE_FILL = "videoLaunchScaleFill";
    private final static String PREF_KEY_VIDEO_SLIDE_SCALE_FILL = "videoSlideScaleFill";
    private final static String PREF_KEY_VIDEO_ITEM_LOOP_PLAY = "videoItemLoopPlay";
    private final static String PREF_KEY_VIDEO_ITEM_SHOW_LAST = "videoItemShowLast";
    private final static String PREF_KEY_VIDEO_ITEM_SHOW_PREVIEW = "videoItemShowPreview";
    private final static String PREF_KEY_IS_QUICK_ADD_ENABLED = "isQuickAddEnabled";
    private final static String PREF_KEY_DARK_MODE_ENABLED = "darkModeEnabled";
    private final static String PREF_KEY_HD_IMAGE_ENABLED = "hdImageEnabled";
    private static final String PREF_KEY_IS_LOAD_IMAGE = "loadImageInDarkMode";
    private final static String PREF_KEY_IS_SYMBOL_AFTER_AMT = "isSymbolAfterAmt";
    private final static String PREF_KEY_SCREEN_ORIENTATION = "screenOrientation";
    private final static String PREF_KEY_MENU_MAX_ITEMS_PER_ROW = "menuMaxItemsPerRow";
    private final static String PREF_KEY_MENU_CELL_SIZE_SCALE = "menuCellSizeScale";
    private final static String PREF_KEY_MENU_CELL_PORTRAIT_SIZE_SCALE = "menuCellPortraitSizeScale";
    private final static String PREF_KEY_MENU_CATEGORY_IMAGE_DISPLAYED = "menuCategoryImageDisplayed";
    private final static String PREF_KEY_MENU_CATEGORY_IMAGE_CIRCULAR = "menuCategoryImageCircular";
    private final static String PREF_KEY_MENU_ROUNDED_CATEGORY_LIST = "menuRoundedCategoryList";
    private final static String PREF_KEY_CATEGORY_NUM_ITEMS_PER_ROW = "categoryNumItemsPerRow";
    private final static String PREF_KEY_CATEGORY_VIEW_CENTER_LAST_ROW = "categoryViewCenterLastRow";
    private final static String PREF_KEY_THEME_COLOR = "themeColor";
    private final static String PREF_KEY_DARK_THEME_COLOR = "darkThemeColor";
    private final static String PREF_KEY_PRICE_TEXT_COLOR = "priceTextColor";
    private final static String PREF_KEY_DISCOUNT_TEXT_COLOR  = "discountTextColor";
    private final static String PREF_KEY_ITEM_NAME_TEXT_COLOR = "itemNameTextColor";
    private final static String PREF_KEY_ITEM_DESC_TEXT_COLOR = "itemDescTextColor";
    private final static String PREF_KEY_MENU_NAME_TEXT_COLOR = "menuNameTextColor";
    private final static String PREF_KEY_CATEGORY_TEXT_COLOR = "categoryTextColor";
    private final static String PREF_KEY_BADGE_TEXT_COLOR = "badgeTextColor";
    private final static String PREF_KEY_BADGE_BG_COLOR = "badgeBGColor";

    /**
     * Order-file keys for printing, order fetching, notification sound, add-on orders, forced menu
     * selection and item search. The search keys are the exception and live in the dish file.
     */
    private static final String PREF_KEY_AUTO_PRINT_ENABLED = "autoPrintEnabled";
    private static final String PREF_KEY_IS_SERVER_STRICT_MODE = "isServerStrictMode";
    private static final String PREF_KEY_FETCH_ORDER_ENABLED = "fetchOrderEnabled";
    private static final String PREF_KEY_IS_ORDER_LOCK_SCREEN = "isOrderLockScreen";
    private final static String PREF_KEY_NOTIFICATION_SOUND_ID = "notificationSoundId";
    private final static String PREF_KEY_SOUND_REPEAT_COUNT = "soundRepeatCount";
    private final static String PREF_KEY_ADDON_ORDER_ENABLED = "addOnOrderEnabled";
    private final static String PREF_KEY_ORDER_DEFAULT_ADDON = "orderDefaultAddOn";
    private final static String PREF_KEY_CLOUD_ORDER_DEFAULT_ADDON = "cloudOrderDefaultAddOn";
    private final static String PREF_KEY_SELECT_MENU_APP_START = "selectMenuAppStart";
    private final static String PREF_KEY_SELECT_MENU_SUBMIT = "selectMenuSubmit";
    private final static String PREF_KEY_SELECT_MENU_SLIDE_END = "selectMenuSlideEnd";
    private static final String PREF_KEY_IS_SEARCH_ITEM_ENABLED = "isSearchItemEnabled";
    private static final String PREF_KEY_IS_SEARCH_WITH_DESC = "isSearchWithDesc";

    /**
     * Order-file keys. serialNum, cloudSerialNum and lastFetchOrderId are plain counters, and
     * resetSystemSettings returns them to 0 by clearing the file.
     */
    private static final String PREF_KEY_DEFAULT_REMARKS = "defaultRemarks";
    private static final String PREF_KEY_IS_DEBUG_MODE = "isDebugMode";
    private static final String PREF_KEY_IS_DISCOUNT_ENABLED = "isDiscountEnabled";
    private static final String PREF_KEY_IS_ORDER_ENABLED = "isEnabled";
    private static final String PREF_KEY_CLOUD_SERIAL_NUM = "cloudSerialNum";
    private static final String PREF_KEY_ORDER_SERIAL_NUM = "serialNum";
    private static final String PREF_KEY_IS_HIDE_TOTAL_PRICE = "isHideTotalPrice";
    private static final String PREF_KEY_IS_SYNC_ALL = "isSyncAll";
    private static final String PREF_KEY_ORDER_HISTORY_VIEW_ONLY_ENABLED = "historyOrderViewOnlyEnabled";
    private static final String PREF_KEY_ORDER_HISTORY_SEARCH_ENABLED = "historyOrderSearchEnabled";
    private static final String PREF_KEY_IS_HIDE_DATA_REPORT = "isHideDataReport";
    private static final String PREF_KEY_LAST_FETCH_ORDER_ID = "lastFetchOrderId";

    /**
     * Item and category display keys, split between the dish and display files according to each
     * accessor. resetSystemSettings clears both files.
     */
    private static final String PREF_KEY_IS_PRICE_DISPLAYED = "isPriceDisplayed";
    private static final String PREF_KEY_IS_DESC_DISPLAYED = "isDescDisplayed";
    private static final String PREF_KEY_IS_CATEGORY_DISPLAYED ="isCategoryDisplayed";
    private static final String PREF_KEY_IS_HORIZONTAL_LIST = "isHorizontalCategoryList";
    private static final String PREF_KEY_CATEGORY_TAG_POS  = "categoryTagPos";
    private static final String PREF_KEY_CATEGORY_TAG_LAYOUT  = "categoryTagLayout";
    private static final String PREF_KEY_IS_CATEGORY_USE_THEME_COLOR = "isCategoryUseThemeColor";
    private final static String PREF_KEY_IS_HIGH_RESOLUTION = "isHighResolution";
    private static final String PREF_KEY_IS_INFINITE_SCROLL = "isInfiniteScroll";
    private static final String PREF_KEY_IS_TRANSLUCENT_BG = "isTranslucentBG";
    private static final String PREF_KEY_IS_CATEGORY_BADGE_DISPLAYED = "isCategoryBadgeDisplayed";
    private static final String PREF_KEY_IS_TAG_BADGE_DISPLAYED = "isTagBadgeDisplayed";
    private static final String PREF_KEY_IS_TAG_ALL_DISPLAYED = "isTagAllDisplayed";
    private static final String PREF_KEY_IS_BTN_TEXT_DISPLAYED = "isButtonTextDisplayed";
    private static final String PREF_KEY_IS_LOGO_DISPLAYED = "isLogoDisplayed";
    private static final String PREF_KEY_IS_SKIP_MAIN_PAGE = "isSkipMainPage";
    private static final String PREF_KEY_IS_ALL_LINKED_ITEMS = "isAllLinkedItemsDisplayed";
    private static final String PREF_KEY_IS_STRETCH_BG_IMAGE = "isStretchBGImage";
    private static final String PREF_KEY_IS_DEFAULT_BUTTON_SKIN = "isDefaultButtonSkin";
    private static final String PREF_KEY_IS_DEFAULT_BADGE_SKIN = "isDefaultBadgeSkin";
    private static final String PREF_KEY_DETAIL_NAME_DISPLAYED = "detailNameDisplayed";
    private static final String PREF_KEY_IS_SWIPE_NEXT_ITEM = "isSwipeNextItemEnabled";
    private static final String PREF_KEY_IS_SWIPE_NEXT_IMAGE = "isSwipeNextIamgeEnabled";
    private static final String PREF_KEY_IS_SWIPE_NEXT_CATEGORY = "isSwipeNextCategoryEnabled";
    private static final String PREF_KEY_DISH_DETAIL_SWIPE_ANIM = "dishDetailSwipeAnim";
    private static final String PREF_KEY_DISPLAY_DISH_MODE = "state";
    private static final String PREF_KEY_DISPLAY_MENU_MODE  = "menu_display_mode";
    private static final String PREF_KEY_DISPLAY_MENU_CATEGORY_MODE = "menu_category_display_mode";
    private static final String PREF_KEY_DISPLAY_VERTICAL_CATEGORY_LIST_POS = "verticalCategoryListPos";
    private static final String PREF_KEY_DISPLAY_VERTICAL_CATEGORY_LIST_WIDTH_MODE = "verticalCategoryListWidthMode";
    private static final String PREF_KEY_DISPLAY_HORIZONTAL_CATEGORY_LIST_POS = "horizontalCategoryListPos";
    private static final String PREF_KEY_DISPLAY_CATEGORY_MODE = "category_mode";
    private static final String PREF_KEY_DISPLAY_IMAGE_MODE = "image_display_mode";

    /**
     * Currency-file keys. state holds either an index into ConstantsValue.CURRENCY_SYMBOL or the
     * custom-symbol index, and symbol holds the custom text.
     */
    private static final String PREF_KEY_CURRENCY_STATE = "state";
    private static final String PREF_KEY_CURRENCY_SYMBOL = "symbol";

    /**
     * Values of the encrypted unregister state. Only one can be current at a time, so starting a
     * server unregister replaces a pending system one.
     */
    private final static int UNREGISTER_STATE_NONE = 0;
    private final static int UNREGISTER_STATE_SYSTEM = 1;
    private final static int UNREGISTER_STATE_SERVER = 2;

    /**
     * Process-wide cache of the device token. getDeviceToken fills it, and saveStoredDeviceToken
     * overwrites it, including during migration.
     */
    private static String sDeviceToken;
    /**
     * Cached currency symbol. null means it has not been loaded yet; resetSystemSettings sets it
     * back to null after clearing the currency file, forcing a reload on the next read.
     */
    private static String sCurrencySymbol = null;

    /**
     * A single Gson instance serves both directions of the printer config JSON: fromJson in
     * getPrinterSetting and toJson in setPrinterConfigJSON.
     */
    private final static Gson GSON = new Gson();

    /**
     * Every preference lookup in this class goes through this context, so a null application would
     * make each accessor throw.
     */
    private static Application getApplication() {
        return EasyOrder.getInstance();
    }

    /**
     * Returns the cached token if there is one, otherwise the stored one, otherwise a freshly
     * generated one. A generated token is kept only in sDeviceToken and is not written to storage
     * here. generateDeviceToken is deterministic for a given Android ID, so after a restart the
     * same value comes back unless the ID changes. The method is synchronized, so concurrent first
     * calls cannot load the token twice.
     */
    public static synchronized String getDeviceToken() {
        if (sDeviceToken != null) {
            return sDeviceToken;
        }
        // On a device with no stored token, this call migrates an empty string; through
        // saveStoredDeviceToken that also sets sDeviceToken to empty, and the check below then
        // replaces it.
        sDeviceToken = getStoredDeviceToken();
        if (StrUtils.isEmptyStr(sDeviceToken)) {
            sDeviceToken = generateDeviceToken();
        }
        return sDeviceToken;
    }

    /**
     * Builds the token from the String hash of the Android ID. The 32-bit hash, sign-extended,
     * fills the upper 64 bits of a UUID, and the lower 64 bits are zero; the dashes are stripped
     * and a fixed prefix is added. For example, a hash of 0x12345678 gives UUID
     * 00000000-1234-5678-0000-000000000000 and token gpad00000000123456780000000000000000, while a
     * negative hash turns the first eight hex digits into f. Concatenating with the empty string
     * turns a null ID into the text null, so hashing never throws.
     */
    public static String generateDeviceToken() {
        String androidId = "" + android.provider.Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        return ("gpad" + new UUID(androidId.hashCode(), 0L).toString()).replace("-", "");
    }

    /**
     * Returns the text 0 if the package lookup throws; the exception is only printed, never passed
     * to the caller.
     */
    public static String getVersionName() {
        Context context = getApplication();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "0";
        try {
            packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Estimates how much more heap the VM may still take. First used = totalMemory - freeMemory,
     * held in the local freeSize; the result is maxMemory - used. For example, max 256 MB, total
     * 128 MB and free 32 MB give used 96 MB and a result of 160 MB.
     */
    public static long getAvailableMemory() {
        Runtime info = Runtime.getRuntime();
        long freeSize = info.totalMemory() - info.freeMemory();
        return info.maxMemory() - freeSize;
    }

    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * True only when the external storage state equals MEDIA_MOUNTED. A read-only mount reports a
     * different state and so returns false.
     */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * Migrating read. If the encrypted store has the key, its value wins. Otherwise the plain
     * account file is read with a default of test, the plain key is removed and the value is saved
     * encrypted, so every later call takes the first branch. When neither store had a value, test
     * itself is stored encrypted from then on.
     */
    public static String getAccount() {
        if (EncryptedPreferences.getSingletonInstance().contains(PREF_KEY_ACCOUNT)) {
            return CipherUtils.getEncryptedString(PREF_KEY_ACCOUNT, "test");
        }
        String account = getApplication().getSharedPreferences(PREF_FILE_ACCOUNT, Context.MODE_PRIVATE)
                .getString(PREF_KEY_ACCOUNT, "test");
        // The plain copy is removed before the encrypted write. After this call the account exists
        // only in the encrypted store.
        getApplication().getSharedPreferences(PREF_FILE_ACCOUNT, Context.MODE_PRIVATE)
                .edit()
                .remove(PREF_KEY_ACCOUNT)
                .apply();
        saveAccount(account);
        return account;
    }

    public static void saveAccount(String account) {
        CipherUtils.setEncryptedString(PREF_KEY_ACCOUNT, account);
    }

    /**
     * Defaults to not forbidden while the encrypted key is absent. unregisterDevice leaves this
     * flag as it is, because it never writes PREF_KEY_FORBIDDEN.
     */
    public static boolean isSystemForbidden() {
        return CipherUtils.getEncryptedBoolean(PREF_KEY_FORBIDDEN, false);
    }

    public static void setSystemForbidden(boolean isForbidden) {
        CipherUtils.setEncryptedBoolean(PREF_KEY_FORBIDDEN, isForbidden);
    }

    /**
     * The security code and admin password both fall back to the empty string when never saved.
     * unregisterDevice writes empty strings back to both, since clearing preference files does not
     * reach the encrypted store.
     */
    public static String getSecurityCode() {
        return CipherUtils.getEncryptedString(PREF_KEY_SCY_CODE, "");
    }

    public static void saveSecurityCode(String token) {
        CipherUtils.setEncryptedString(PREF_KEY_SCY_CODE, token);
    }

    public static String getAdminPassword() {
        return CipherUtils.getEncryptedString(PREF_KEY_ADMIN_PASSWORD, "");
    }

    public static void saveAdminPassword(String password) {
        CipherUtils.setEncryptedString(PREF_KEY_ADMIN_PASSWORD, password);
    }

    /**
     * The restaurant name, privacy agreement and system language live in the misc file. Neither
     * resetSystemSettings nor unregisterDevice clears that file, so these survive both.
     */
    public static void saveRestaurantName(String name) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_MISC, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_RESTAURANT, name).apply();
    }

    public static String getRestaurantName() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_MISC, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_RESTAURANT, "");
    }

    public static void setPrivacyAgreementAgreed(boolean isAgreed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_MISC, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_PRIVACY_AGREED, isAgreed).apply();
    }

    /**
     * Returns false until setPrivacyAgreementAgreed(true) has been applied, including on a fresh
     * install.
     */
    public static boolean isPrivacyAgreementAgreed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_MISC, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_PRIVACY_AGREED, false);
    }

    /**
     * Writes the token encrypted and updates the cache immediately. getDeviceToken returns any
     * non-null cache as is, so saving an empty string here makes it return empty until the process
     * restarts.
     */
    public static void saveStoredDeviceToken(String token) {
        CipherUtils.setEncryptedString(PREF_KEY_DEVICE_TOKEN, token);
        sDeviceToken = token;
    }

    /**
     * Same migration as getAccount, from the pad_state file with an empty default. Because the
     * migration goes through saveStoredDeviceToken, it also sets sDeviceToken as a side effect.
     */
    public static String getStoredDeviceToken() {
        if (EncryptedPreferences.getSingletonInstance().contains(PREF_KEY_DEVICE_TOKEN)) {
            return CipherUtils.getEncryptedString(PREF_KEY_DEVICE_TOKEN, "");
        }
        String deviceToken = getApplication().getSharedPreferences(PREF_FILE_SYSTEM_MODE, Context.MODE_PRIVATE)
                .getString(PREF_KEY_DEVICE_TOKEN, "");
        getApplication().getSharedPreferences(PREF_FILE_SYSTEM_MODE, Context.MODE_PRIVATE)
                .edit()
                .remove(PREF_KEY_DEVICE_TOKEN)
                .apply();
        saveStoredDeviceToken(deviceToken);
        return deviceToken;
    }

    /**
     * Writes only to the encrypted store. The older pad_state copy is removed only when
     * getSystemMode migrates it.
     */
    public static void saveSystemMode(int mode) {
        CipherUtils.setEncryptedInt(PREF_KEY_SYSTEM_MODE, mode);
    }

    /**
     * Migrates pad_kind from pad_state the same way getAccount migrates the account. The result is
     * 0 when neither store has a value, and that 0 is then stored encrypted.
     */
    public static int getSystemMode() {
        if (EncryptedPreferences.getSingletonInstance().contains(PREF_KEY_SYSTEM_MODE)) {
            return CipherUtils.getEncryptedInt(PREF_KEY_SYSTEM_MODE, 0);
        }
        int systemMode = getApplication().getSharedPreferences(PREF_FILE_SYSTEM_MODE, Context.MODE_PRIVATE)
                .getInt(PREF_KEY_SYSTEM_MODE, 0);
        getApplication().getSharedPreferences(PREF_FILE_SYSTEM_MODE, Context.MODE_PRIVATE)
                .edit()
                .remove(PREF_KEY_SYSTEM_MODE)
                .apply();
        saveSystemMode(systemMode);
        return systemMode;
    }

    public static void saveCurrentSystemMode(int mode) {
        CipherUtils.setEncryptedInt(PREF_KEY_CURRENT_SYSTEM_MODE, mode);
    }

    /**
     * Reads the base system mode first, which may itself migrate, and uses it as the fallback in
     * both stores. A device that never set a current mode therefore reports its base mode: with
     * base mode 2 and nothing else stored, this returns 2 and saves 2 encrypted.
     */
    public static int getCurrentSystemMode() {
        EncryptedPreferences encryptedPreferences = EncryptedPreferences.getSingletonInstance();
        int systemMode = getSystemMode();
        if (encryptedPreferences.contains(PREF_KEY_CURRENT_SYSTEM_MODE)) {
            return CipherUtils.getEncryptedInt(PREF_KEY_CURRENT_SYSTEM_MODE, systemMode);
        }
        int currentSystemMode = getApplication().getSharedPreferences(PREF_FILE_SYSTEM_MODE, Context.MODE_PRIVATE)
                .getInt(PREF_KEY_CURRENT_SYSTEM_MODE, systemMode);
        getApplication().getSharedPreferences(PREF_FILE_SYSTEM_MODE, Context.MODE_PRIVATE)
                .edit()
                .remove(PREF_KEY_CURRENT_SYSTEM_MODE)
                .apply();
        saveCurrentSystemMode(currentSystemMode);
        return currentSystemMode;
    }

    /**
     * The enum position selects the key; see PasswordProtectionKey for the one-key-per-constant
     * rule.
     */
    public static void setPasswordOn(PW_PROTECTION type, boolean isOn) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PasswordProtectionKey[type.ordinal()], isOn).apply();
    }

    /**
     * The settings screen, deleting paid orders and deleting history orders are protected until
     * switched off; every other action is unprotected by default. The defaults apply only while
     * the key is absent, for example right after resetSystemSettings clears the order file.
     */
    public static boolean isPasswordOn(PW_PROTECTION type) {
        boolean defValue = false;
        if (type == PW_PROTECTION.PW_PROTECTION_SETTING ||
                type == PW_PROTECTION.PW_PROTECTION_DELETE_PAID_ORDER ||
                type == PW_PROTECTION.PW_PROTECTION_DELETE_HISTORY_ORDER)
            defValue = true;

        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PasswordProtectionKey[type.ordinal()], defValue);
    }

    /**
     * Uses is_on in the slide file. The same name in the order file is the settings-password flag.
     */
    public static void setSlideOn(boolean isOn) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE, Context.MODE_PRIVATE);
        sp.edit().putBoolean("is_on", isOn).apply();
    }

    public static boolean isSlideOn() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE, Context.MODE_PRIVATE);
        return sp.getBoolean("is_on", false);
    }

    /**
     * Stored in the dish file under is_taste_on. It starts off after a reset.
     */
    public static void setTasteSelectable(boolean isSelectable) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_TASTE_IS_ON, isSelectable).apply();
    }

    public static boolean isTasteSelectable() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_TASTE_IS_ON, false);
    }

    /**
     * Loads the settings for printer id from its JSON entry. If the entry is absent, empty, fails
     * to parse or parses to null, a new PrinterSetting is filled from the older per-field keys,
     * each with its own default, and saved as JSON. From then on those keys are no longer
     * consulted. After resetSystemSettings clears the printer file, the next call rebuilds the
     * config from defaults alone.
     */
    public static PrinterSetting getPrinterSetting(int id) {
        String printerJson = getPrinterConfigJSON(id);

        PrinterSetting printCfg = null;
        // A parse error is logged with the id and falls through to the rebuild below; the
        // exception never reaches the caller.
        if (!(printerJson == null || printerJson.isEmpty())) {
            try {
                printCfg = GSON.fromJson(printerJson, PrinterSetting.class);
            } catch (Exception e) {
                Log.e("PrinterConfig", "Failed to parse printer config json, id:" + id, e);
            }
        }

        // Also reached when Gson returns null for input such as a JSON null literal.
        if (printCfg == null) {
            printCfg = new PrinterSetting();
            printCfg.setPrinterID(id);

            printCfg.setOn(getPrinterIsOn(id));
            printCfg.setPrintRemark(isPrinterPrintRemark(id));
            printCfg.setSavingMode(getPrinterIsSavingMode(id));
            printCfg.setOneSheetPerItem(isPrinterOneSheetPerItem(id));
            printCfg.setCashier(isPrinterCashier(id));
            printCfg.setPrintNewOrder(isPrinterPrintNewOrder(id));
            printCfg.setLeftRightAligned(isPrinterLeftRightAligned(id));
            printCfg.setPrintItemPrice(isPrinterPrintItemPrice(id));
            printCfg.setPrintItemSubtotal(isPrinterPrintItemSubtotal(id));
            printCfg.setPrintTotal(isPrinterPrintTotal(id));
            printCfg.setEnlargeShopName(isPrinterEnlargeShopName(id));
            printCfg.setEnlargeTableNum(isPrinterEnlargeTableNum(id));
            printCfg.setEnlargeItemRow(isPrinterEnlargeItemRow(id));
            printCfg.setEnlargeTotalPrice(isPrinterEnlargeTotalPrice(id));
            printCfg.setSmartTextWrapping(isPrinterSmartTextWrapping(id));
            printCfg.setOneTastePerRow(isPrinterOneTastePerRow(id));
            printCfg.setItemOrderByName(isPrinterItemOrderByName(id));

            // The mode, type and auto-print bits are plain ints whose defaults (0, 0 and 1) come
            // from the getters below.
            printCfg.setMode(getPrinterMode(id));
            printCfg.setType(getPrinterType(id));
            printCfg.setAutoPrintBits(getPrinterAutoPrintBits(id));

            printCfg.setPrinterName(getPrinterName(id));
            printCfg.setPrinterIP(getPrinterIP(id));
            printCfg.setHeader(getPrinterHeader(id));
            printCfg.setFooter(getPrinterFooter(id));

            // Receives a fresh copy of the stored set, so changes made through the PrinterSetting
            // never touch the preference's own set.
            printCfg.setNonPrintableCategory(getPrinterNonPrintableSet(id));
            printCfg.setPrintShopName(isPrinterPrintShopName(id));
            printCfg.setPrintDeviceName(isPrinterPrintDeviceName(id));
            printCfg.setFixedLineHeight(isPrinterFixedLineHeight(id));
            printCfg.setPrintHeaderImage(isPrinterPrintHeaderImage(id));
            printCfg.setPrintFooterImage(isPrinterPrintFooterImage(id));
            printCfg.setHeaderImageSizeScale(getPrinterHeaderImageSizeScale(id));
            printCfg.setFooterImageSizeScale(getPrinterFooterImageSizeScale(id));
            printCfg.setFooterImageDesc(getPrinterFooterImageDesc(id));

            // The Bluetooth connection fields fall back to empty strings, and an empty value is
            // written into the JSON as is.
            printCfg.setBTName(getPrinterBTName(id));
            printCfg.setBTAddress(getPrinterBTAddress(id));
            printCfg.setBTServiceUUID(getPrinterBTServiceUUID(id));
            printCfg.setBTCharUUID(getPrinterBTCharUUID(id));

            // The older storage kept only a larger-spacing flag. It becomes a line spacing of 60
            // when set and 45 otherwise.
            printCfg.setLineSpacing(isPrinterLargerLineSpacing(id) ? 60 : 45);
            // A rebuilt config always starts with text encoding 0.
            printCfg.setTextEncoding(0);

            // Persisting here sends the next call down the JSON path, so later edits to the
            // per-field keys have no effect on this printer.
            setPrinterConfigJSON(id, printCfg);
        } else {
            printCfg.setTextEncoding(printCfg.getTextEncoding());//valid encoding
        }

        return printCfg;
    }

    /**
     * Replaces the whole JSON entry for the id with a serialization of settings. A later
     * getPrinterSetting returns exactly what this object held, and apply() makes the disk write
     * asynchronous.
     */
    public static void setPrinterConfigJSON(int id, PrinterSetting settings) {
        String cfgJson = GSON.toJson(settings);
        String printerKey = PrinterConfigKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        sp.edit().putString(printerKey, cfgJson).apply();
    }

    /**
     * Returns null rather than an empty string when no entry exists; getPrinterSetting treats both
     * the same.
     */
    private static String getPrinterConfigJSON(int id) {
        String printerKey = PrinterConfigKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getString(printerKey, null);
    }

    /**
     * Each reader below appends the id to its own prefix and supplies the default used when that
     * field was never saved. These defaults matter only on the rebuild path of getPrinterSetting.
     * A printer starts switched off.
     */
    private static boolean getPrinterIsOn(int id) {
        String key = PrinterInUseKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * Remark printing defaults to on.
     */
    private static boolean isPrinterPrintRemark(int id) {
        String key = PrintRemarkKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    /**
     * Paper saving defaults to on, read from p<id>_mode, so printer 1 uses p1_mode.
     */
    private static boolean getPrinterIsSavingMode(int id) {
        String key = PrinterIsPaperSavingKeyPrefix + id + PrinterIsPaperSavingKeySuffix;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    private static boolean isPrinterOneSheetPerItem(int id) {
        String key = PrintOneItemKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    private static boolean isPrinterCashier(int id) {
        String key = PrintCashierKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * New-order printing and left-right alignment both default to on for printers with no saved
     * value.
     */
    private static boolean isPrinterPrintNewOrder(int id) {
        String key = PrintNewOrderKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    private static boolean isPrinterLeftRightAligned(int id) {
        String key = PrinterLeftRightAlignedKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    private static boolean isPrinterSmartTextWrapping(int id) {
        String key = PrinterSmartTextWrappingKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    private static boolean isPrinterOneTastePerRow(int id) {
        String key = PrinterOneTastePerRow + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * Item price, total and shop name printing default to on. Item subtotal, device name, larger
     * spacing, fixed line height and both images default to off.
     */
    private static boolean isPrinterPrintItemPrice(int id) {
        String key = PrintItemPriceKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    private static boolean isPrinterPrintItemSubtotal(int id) {
        String key = PrintItemSubtotalKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    private static boolean isPrinterPrintTotal(int id) {
        String key = PrintTotalKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    private static boolean isPrinterPrintShopName(int id) {
        String key = PrintShopNameKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    private static boolean isPrinterPrintDeviceName(int id) {
        String key = PrintDeviceNameKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    private static boolean isPrinterLargerLineSpacing(int id) {
        String key = PrinterLargerLineSpacingKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    private static boolean isPrinterFixedLineHeight(int id) {
        String key = PrinterFixedLineHeightKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    private static boolean isPrinterPrintHeaderImage(int id) {
        String key = PrintHeaderImageKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    private static boolean isPrinterPrintFooterImage(int id) {
        String key = PrintFooterImageKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * The footer image description falls back to the empty string.
     */
    private static String getPrinterFooterImageDesc(int id) {
        String key = PrinterFooterImageDescKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Reads the per-field key, not the JSON entry. The two are separate stores, so a scale saved
     * only inside the JSON config is not visible here, and an unset key gives 68.
     */
    public static int getPrinterHeaderImageSizeScale(int id) {
        String key = PrinterHeaderImageSizeScaleKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getInt(key, 68);
    }

    /**
     * Same rule as the header scale: reads the per-field key directly, with 68 when unset.
     */
    public static int getPrinterFooterImageSizeScale(int id) {
        String key = PrinterFooterImageSizeScaleKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getInt(key, 68);
    }

    /**
     * Enlarging the shop name defaults to on. Enlarging the table number, item rows and total
     * price defaults to off.
     */
    private static boolean isPrinterEnlargeShopName(int id) {
        String key = EnlargeShopNameKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    private static boolean isPrinterEnlargeTableNum(int id) {
        String key = EnlargeTableNumKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    private static boolean isPrinterEnlargeItemRow(int id) {
        String key = EnlargeItemRowKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    private static boolean isPrinterEnlargeTotalPrice(int id) {
        String key = EnlargeTotalPrice + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    private static boolean isPrinterItemOrderByName(int id) {
        String key = ItemOrderByName + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * Copies the stored set because the set returned by getStringSet must not be modified; callers
     * may change the copy freely. A missing key gives an empty set.
     */
    private static Set<String> getPrinterNonPrintableSet(int id) {
        String key = NonPrintableKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        Set<String> original = sp.getStringSet(key, new HashSet<String>());
        return new HashSet<String>(original);
    }

    /**
     * Mode is read from type_printer<id>, while getPrinterType below reads kind_printer<id>.
     */
    private static int getPrinterMode(int id) {
        String key = PrinterTypeKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    private static int getPrinterType(int id) {
        String key = PrinterKindKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    /**
     * The auto-print bits default to 1 for a printer with no stored value.
     */
    private static int getPrinterAutoPrintBits(int id) {
        String key = PrinterAutoPrintKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getInt(key, 1);
    }

    /**
     * Falls back to a per-id default when nothing is stored. Ids 1 to 9 each get their own fixed
     * private-range address, with the last part going up by one per id. Any other id, such as 0, a
     * negative id or 10 and up, gets the same address as id 1.
     */
    private static String getPrinterIP(int id) {
        String key = PrinterIPKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        // A stored empty string is treated the same as a missing key and also triggers the per-id
        // default.
        String ip = sp.getString(key, "");
        if (ip.isEmpty()) {
            switch(id) {
                case 1:
                    ip = "192.168.1.87";
                    break;
                case 2:
                    ip = "192.168.1.88";
                    break;
                case 3:
                    ip = "192.168.1.89";
                    break;
                case 4:
                    ip = "192.168.1.90";
                    break;
                case 5:
                    ip = "192.168.1.91";
                    break;
                case 6:
                    ip = "192.168.1.92";
                    break;
                case 7:
                    ip = "192.168.1.93";
                    break;
                case 8:
                    ip = "192.168.1.94";
                    break;
                case 9:
                    ip = "192.168.1.95";
                    break;
                default:
                    ip = "192.168.1.87";
            }
        }
        return ip;
    }

    /**
     * The name, header and footer fall back to empty strings, which the rebuilt config then keeps.
     */
    private static String getPrinterName(int id) {
        String key = PrinterNameKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    private static String getPrinterHeader(int id) {
        String key = PrinterHeaderKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    private static String getPrinterFooter(int id) {
        String key = PrinterFooterKey + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    private static String getPrinterBTName(int id) {
        String key = PrinterBTName + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    private static String getPrinterBTAddress(int id) {
        String key = PrinterBTAddress + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    private static String getPrinterBTServiceUUID(int id) {
        String key = PrinterBTServiceUUID + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    private static String getPrinterBTCharUUID(int id) {
        String key = PrinterBTCharUUID + id;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Stores the text exactly as given, with no parsing or format check. getSyncTime returns an
     * empty string until the first save.
     */
    public static void saveSyncTime(String date) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SYNC, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_SYNC_TIME, date).apply();
    }

    public static String getSyncTime() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SYNC, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_SYNC_TIME, "");
    }

    public static void saveSyncVersion(int version) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SYNC, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_SYNC_VERSION, version).apply();
    }

    /**
     * The sync version starts at 1 when never saved. The value lives in the sync file, so
     * resetSystemSettings keeps it and unregisterDevice clears it.
     */
    public static int getSyncVersion() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SYNC, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_SYNC_VERSION, 1);
    }

    /**
     * The item-config sync and modification times live in the dish file rather than the sync file,
     * so resetSystemSettings clears them while the sync file's time survives.
     */
    public static void saveLastSyncItemConfigTime(String time) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_SYNC_ITEM_CONFIG_TIME, time).apply();
    }

    public static String getLastSyncItemConfigTime() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_SYNC_ITEM_CONFIG_TIME, "");
    }

    public static void saveLastUpdateItemConfigTime(String time) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_MOD_ITEM_CONFIG_TIME, time).apply();
    }

    public static String getLastUpdateItemConfigTime() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_MOD_ITEM_CONFIG_TIME, "");
    }

    /**
     * Auto-sync of item config defaults to off and is cleared with the dish file.
     */
    public static boolean isAutoSyncItemConfigEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_AUTO_SYNC_ITEM_CONFIG, false);
    }

    public static void setAutoSyncItemConfigEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_AUTO_SYNC_ITEM_CONFIG, enabled).apply();
    }

    /**
     * Slide timing is kept twice: an index (default 0) and a value (waiting time default 5,
     * duration default 1), under separate keys. Each setter writes only its own key.
     */
    public static int getSlideWaitingTimeIdx() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_SLIDE_WAITING_TIME_IDX, 0);
    }

    public static void setSlideWaitingTimeIdx(int idx) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_SLIDE_WAITING_TIME_IDX, idx).apply();
    }

    public static int getSlideWaitingTime() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_SLIDE_WAITING_TIME, 5);
    }

    public static void setSlideWaitingTime(int waitingTime) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_SLIDE_WAITING_TIME, waitingTime).apply();
    }

    public static int getSlideDurationIdx() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_SLIDE_DURATION_IDX, 0);
    }

    public static void setSlideDurationIdx(int idx) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_SLIDE_DURATION_IDX, idx).apply();
    }

    public static int getSlideDurationTime() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_SLIDE_DURATION, 1);
    }

    public static void setSlideDurationTime(int time) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_SLIDE_DURATION, time).apply();
    }

    /**
     * The animation id defaults to 0 and is stored as a raw int with no range check.
     */
    public static int getSlideshowAnim() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_SLIDE_ANIM, 0);
    }

    public static void setSlideshowAnim(int anim_type) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_SLIDE_ANIM, anim_type).apply();
    }

    /**
     * Clears eight files: order, dish, slide, printer, table, display, payment (quick) and
     * currency (symbol). The misc, sync, pad_state and account files and every encrypted value
     * survive.
     */
    public static void resetSystemSettings() {
        getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE).edit().clear().apply();
        getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE).edit().clear().apply();
        getApplication().getSharedPreferences(PREF_FILE_SLIDE, Context.MODE_PRIVATE).edit().clear().apply();
        getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE).edit().clear().apply();
        getApplication().getSharedPreferences(PREF_FILE_TABLE, Context.MODE_PRIVATE).edit().clear().apply();
        getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE).edit().clear().apply();
        getApplication().getSharedPreferences(PREF_FILE_PAYMENT, Context.MODE_PRIVATE).edit().clear().apply();
        getApplication().getSharedPreferences(PREF_FILE_CURRENCY, Context.MODE_PRIVATE).edit().clear().apply();
        // Clearing the cache makes the next getCurrencySymbol reload from the emptied currency
        // file, which falls back to the default index.
        sCurrencySymbol = null;
    }

    /**
     * Returns the device to an unregistered state. It resets the settings files, clears the sync
     * and pad_state files, then overwrites the encrypted identity values with empty strings or 0.
     * The local server and video playback are switched off with the current time stored as the
     * server and account expiry dates. The misc file and the forbidden flag are left untouched.
     */
    static void unregisterDevice() {
        CommonUtils.resetSystemSettings();
        getApplication().getSharedPreferences(PREF_FILE_SYNC, Context.MODE_PRIVATE).edit().clear().apply();
        getApplication().getSharedPreferences(PREF_FILE_SYSTEM_MODE, Context.MODE_PRIVATE).edit().clear().apply();

        // The file clears above never reach the encrypted store, so each encrypted value has to be
        // overwritten one by one.
        CommonUtils.saveAccount("");
        CommonUtils.saveSystemMode(0);
        CommonUtils.saveCurrentSystemMode(0);
        CommonUtils.saveSecurityCode("");
        CommonUtils.saveAdminPassword("");

        // The unregister state is cleared only after the wipe above has been issued.
        CommonUtils.endUnregister();
        CommonUtils.setLocalServerEnabled(false, DateUtils.getTime());
        CommonUtils.setVideoPlaybackEnabled(false, DateUtils.getTime());
        CommonUtils.setHDImageEnabled(false);
        // Stamps the last check date with the current time, the date isLocalServerEnabled and
        // isAccountExpired compare against.
        CommonUtils.setLastCheckDate(DateUtils.getTime());
    }

    /**
     * Leaderboard settings use literal keys in the order file. Defaults: disabled, sales counts
     * shown, 10 records, auto update on.
     */
    public static boolean isHotSaleLeaderboardEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean("leaderboardEnabled", false);
    }

    public static void setHotSaleLeaderboardEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean("leaderboardEnabled", enabled).apply();
    }

    public static boolean isHotSaleLeaderboardShowSalesCount() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean("leaderboardShowSalesCount", true);
    }

    public static void setHotSaleLeaderboardShowSalesCount(boolean show) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean("leaderboardShowSalesCount", show).apply();
    }

    public static int getHotSaleLeaderboardRecord() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getInt("leaderboardNumRecords", 10);
    }

    public static void setHotSaleLeaderboardRecord(int number) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putInt("leaderboardNumRecords", number).apply();
    }

    public static boolean isHotSaleLeaderboardAutoUpdate() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean("leaderboardAutoUpdate", true);
    }

    public static void setHotSaleLeaderboardAutoUpdate(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean("leaderboardAutoUpdate", enabled).apply();
    }

    /**
     * Delayed image download, the local file server and its address, local update and keeping
     * local files all live in the dish file and default to off or empty.
     */
    public static boolean isDelayDownloadImageEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_DELAY_DOWNLOAD_IMAGE, false);
    }

    public static void setDelayDownloadImageEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_DELAY_DOWNLOAD_IMAGE, enabled).apply();
    }

    public static boolean isLocalFileServerEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_FILE_SERVER_ENABLED, false);
    }

    public static void setLocalFileServerEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_FILE_SERVER_ENABLED, enabled).apply();
    }

    public static String getFileServerIP() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_FILE_SERVER_IP, "");
    }

    public static void setFileServerIP(String ip) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_FILE_SERVER_IP, ip).apply();
    }

    public static boolean isLocalUpdateEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_LOCAL_UPDATE_ENABLED, false);
    }

    public static void setLocalUpdateEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_LOCAL_UPDATE_ENABLED, enabled).apply();
    }

    public static boolean isKeepLocalFiles() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_KEEP_LOCAL_FILES, false);
    }

    public static void setKeepLocalFiles(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_KEEP_LOCAL_FILES, enabled).apply();
    }

    /**
     * The fixed-table flag lives in the table file under isOn and defaults to off.
     */
    public static boolean isFixedTableNum() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_TABLE, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_TABLE_NO_IS_FIXED, false);
    }

    public static void setFixedTableNum(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_TABLE, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_TABLE_NO_IS_FIXED, enabled).apply();
    }

    /**
     * Returns the empty string until a fixed table number has been stored under no.
     */
    public static String getDefaultTableNo() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_TABLE, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_TABLE_NO_FIXED, "");
    }

    public static String getLastTableNum() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_TABLE, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_TABLE_NO_LAST, "");
    }

    /**
     * An empty table number is ignored, leaving the previously saved one in place.
     */
    public static void saveLastTableNum(String tableNo) {
        if ("".equals(tableNo)) return;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_TABLE, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_TABLE_NO_LAST, tableNo).apply();
    }

    /**
     * Remembering the last table defaults to on.
     */
    public static boolean isSaveLastTableNum() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_TABLE, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_TABLE_NO_IS_SAVE_LAST, true);
    }

    public static void setSaveLastTableNum(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_TABLE, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_TABLE_NO_IS_SAVE_LAST, enabled).apply();
    }

    /**
     * Payment flags live in the quick file, which resetSystemSettings clears back to their
     * defaults.
     */
    public static boolean isPaymentEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PAYMENT, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_PAYMENT_ENABLED, false);
    }

    public static void setPaymentEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PAYMENT, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_PAYMENT_ENABLED, enabled).apply();
    }

    public static boolean isShoppingCartPayEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PAYMENT, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_CART_PAY_ENABLED, true);
    }

    public static void setShoppingCartPayEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PAYMENT, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_CART_PAY_ENABLED, enabled).apply();
    }

    public static boolean isPayWhenSubmitEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PAYMENT, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_PAY_WHEN_SUBMIT, false);
    }

    public static void setPayWhenSubmitEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PAYMENT, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_PAY_WHEN_SUBMIT, enabled).apply();
    }

    /**
     * The QR pay flag is isOn in the payment file; the table file's isOn is a different flag.
     */
    public static boolean isQRCodePayEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PAYMENT, Context.MODE_PRIVATE);
        return sp.getBoolean("isOn", false);
    }

    public static void setQRCodePayEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PAYMENT, Context.MODE_PRIVATE);
        sp.edit().putBoolean("isOn", enabled).apply();
    }

    /**
     * The remote submit flag and remote server address live in the order file and default to off
     * and empty.
     */
    public static boolean isRemoteSubmitEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_REMOTE_SUBMIT_ENABLED, false);
    }

    public static void setRemoteSubmitEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_REMOTE_SUBMIT_ENABLED, enabled).apply();
    }

    public static String getRemoteServerIP() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_REMOTE_SERVER_IP, "");
    }

    public static void setRemoteServerIP(String ip) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_REMOTE_SERVER_IP, ip).apply();
    }

    /**
     * True only when four conditions hold: the encrypted flag is set, the clock has not moved back
     * before the last check, a server expiry date exists, and that date parses and is still ahead.
     * Any missing or unparseable date disables the server. Before the checks, the flag is migrated
     * from the order file if needed.
     */
    public static boolean isLocalServerEnabled() {
        EncryptedPreferences encryptedPreferences = EncryptedPreferences.getSingletonInstance();
        // Reads the encrypted value if present, otherwise the plain order-file flag.
        boolean isLocalServerEnabled = encryptedPreferences.contains(PREF_KEY_LOCAL_SERVER_ENABLED) ?
                CipherUtils.getEncryptedBoolean(PREF_KEY_LOCAL_SERVER_ENABLED, false) :
                getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE)
                        .getBoolean(PREF_KEY_LOCAL_SERVER_ENABLED, false);
        // Repeats the first decision. On the plain path it deletes the old key and stores the same
        // value encrypted.
        if (!encryptedPreferences.contains(PREF_KEY_LOCAL_SERVER_ENABLED)) {
            getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE)
                    .edit()
                    .remove(PREF_KEY_LOCAL_SERVER_ENABLED)
                    .apply();
            CipherUtils.setEncryptedBoolean(PREF_KEY_LOCAL_SERVER_ENABLED, isLocalServerEnabled);
        }
        // A switched-off flag returns before any date is read, so the last check date stays
        // unchanged.
        if (!isLocalServerEnabled) {
            return false;
        }

        // An empty last check date means no check has run yet, so the clock-rollback test is
        // skipped.
        String lastCheckDate = getLastCheckDate();
        String expiryDate = getServerExpiryDate();
        Calendar nowCal = Calendar.getInstance();
        if (!lastCheckDate.isEmpty()) {
            Calendar lastCal = DateUtils.getCalendar(lastCheckDate);
            // An unparseable last check date disables the server outright.
            if (lastCal == null) return false;

            // If the current date sorts before the stored last check, the device clock went back,
            // and the server counts as disabled. For example, today is the 3rd after a check
            // stored the 5th.
            if (DateUtils.compareDate(nowCal, lastCal) < 0) {
                return false;
            }
        }

        // No expiry date means no valid license period.
        if (expiryDate.isEmpty()) {
            return false;
        }

        Calendar cal = DateUtils.getCalendar(expiryDate);
        if (cal == null) return false;

        boolean isExpired = DateUtils.compareDate(cal, nowCal) <= 0;//isExpired if date passed or same

        // The last check date advances to now whenever an expiry date parsed, expired or not.
        // isAccountExpired reads the same stored date.
        setLastCheckDate(DateUtils.getTime());
        return !isExpired;
    }

    /**
     * Sets the flag and the server expiry date together. unregisterDevice passes false with the
     * current time.
     */
    public static void setLocalServerEnabled(boolean enabled, String expiryDate) {
        CipherUtils.setEncryptedBoolean(PREF_KEY_LOCAL_SERVER_ENABLED, enabled);
        CipherUtils.setEncryptedString(PREF_KEY_SERVER_EXPIRY_DATE, expiryDate);
    }

    /**
     * Same migration as getAccount, applied to the server expiry date in the order file. It is
     * empty when never set, which makes isLocalServerEnabled return false.
     */
    private static String getServerExpiryDate() {
        EncryptedPreferences encryptedPreferences = EncryptedPreferences.getSingletonInstance();
        if (encryptedPreferences.contains(PREF_KEY_SERVER_EXPIRY_DATE)) {
            return CipherUtils.getEncryptedString(PREF_KEY_SERVER_EXPIRY_DATE, "");
        }
        String date = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE)
                .getString(PREF_KEY_SERVER_EXPIRY_DATE, "");
        getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE)
                .edit()
                .remove(PREF_KEY_SERVER_EXPIRY_DATE)
                .apply();
        CipherUtils.setEncryptedString(PREF_KEY_SERVER_EXPIRY_DATE, date);
        return date;
    }

    /**
     * Same migration, for the account expiry date that isAccountExpired compares against.
     */
    private static String getAccountExpiryDate() {
        EncryptedPreferences encryptedPreferences = EncryptedPreferences.getSingletonInstance();
        if (encryptedPreferences.contains(PREF_KEY_ACCOUNT_EXPIRY_DATE)) {
            return CipherUtils.getEncryptedString(PREF_KEY_ACCOUNT_EXPIRY_DATE, "");
        }
        String date = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE)
                .getString(PREF_KEY_ACCOUNT_EXPIRY_DATE, "");
        getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE)
                .edit()
                .remove(PREF_KEY_ACCOUNT_EXPIRY_DATE)
                .apply();
        CipherUtils.setEncryptedString(PREF_KEY_ACCOUNT_EXPIRY_DATE, date);
        return date;
    }

    /**
     * Migrates the last check date out of the order file. An empty result means no check has run
     * yet.
     */
    private static String getLastCheckDate() {
        EncryptedPreferences encryptedPreferences = EncryptedPreferences.getSingletonInstance();
        if (encryptedPreferences.contains(PREF_KEY_LAST_CHECK_DATE)) {
            return CipherUtils.getEncryptedString(PREF_KEY_LAST_CHECK_DATE, "");
        }
        String date = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE)
                .getString(PREF_KEY_LAST_CHECK_DATE, "");
        getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE)
                .edit()
                .remove(PREF_KEY_LAST_CHECK_DATE)
                .apply();
        setLastCheckDate(date);
        return date;
    }

    public static void setLastCheckDate(String date) {
        CipherUtils.setEncryptedString(PREF_KEY_LAST_CHECK_DATE, date);
    }

    /**
     * Encrypted video flag, migrated from the order file like the other encrypted values. The
     * Playable helpers below combine it with their display-file toggles.
     */
    public static boolean isVideoPlaybackEnabled() {
        EncryptedPreferences encryptedPreferences = EncryptedPreferences.getSingletonInstance();
        if (encryptedPreferences.contains(PREF_KEY_VIDEO_PLAYBACK_ENABLED)) {
            return CipherUtils.getEncryptedBoolean(PREF_KEY_VIDEO_PLAYBACK_ENABLED, false);
        }
        boolean isVideoPlaybackEnabled = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE)
                .getBoolean(PREF_KEY_VIDEO_PLAYBACK_ENABLED, false);
        getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE)
                .edit()
                .remove(PREF_KEY_VIDEO_PLAYBACK_ENABLED)
                .apply();
        setVideoPlaybackEnabled(isVideoPlaybackEnabled, DateUtils.getTime());
        return isVideoPlaybackEnabled;
    }

    /**
     * Stores the flag and writes the given date under the account expiry key through
     * setExpiryDate. That is the same value isAccountExpired checks.
     */
    public static void setVideoPlaybackEnabled(boolean enabled, String expiryDate) {
        setVideoPlaybackEnabled(enabled);
        setExpiryDate(expiryDate);
    }

    public static void setVideoPlaybackEnabled(boolean enabled) {
        CipherUtils.setEncryptedBoolean(PREF_KEY_VIDEO_PLAYBACK_ENABLED, enabled);
    }

    /**
     * Writes the account expiry date read by isAccountExpired. The server expiry date is a
     * separate key.
     */
    public static void setExpiryDate(String expiryDte) {
        CipherUtils.setEncryptedString(PREF_KEY_ACCOUNT_EXPIRY_DATE, expiryDte);
    }

    /**
     * Playable only when both the encrypted video flag and the launch toggle in the display file
     * are on. The other Playable methods apply the same rule to their own toggle.
     */
    public static boolean isLaunchVideoPlayable() {
        return isVideoPlaybackEnabled() && isLaunchVideoPlaybackEnabled();
    }

    public static boolean isLaunchVideoPlaybackEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_VIDEO_LAUNCH_ENABLED, false);
    }

    public static void setLaunchVideoPlaybackEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_VIDEO_LAUNCH_ENABLED, enabled).apply();
    }

    public static boolean isSlideVideoPlayable() {
        return isVideoPlaybackEnabled() && isSlideVideoPlaybackEnabled();
    }

    public static boolean isSlideVideoPlaybackEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_VIDEO_SLIDE_ENABLED, false);
    }

    public static void setSlideVideoPlaybackEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_VIDEO_SLIDE_ENABLED, enabled).apply();
    }

    public static boolean isMainBGVideoPlayable() {
        return isVideoPlaybackEnabled() && isMainBGVideoPlaybackEnabled();
    }

    public static boolean isMainBGVideoPlaybackEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_VIDEO_MAIN_BG_ENABLED, false);
    }

    public static void setMainBGVideoPlaybackEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_VIDEO_MAIN_BG_ENABLED, enabled).apply();
    }

    public static boolean isMenuBGVideoPlayable() {
        return isVideoPlaybackEnabled() && isMenuBGVideoPlaybackEnabled();
    }

    public static boolean isMenuBGVideoPlaybackEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_VIDEO_MENU_BG_ENABLED, false);
    }

    public static void setMenuBGVideoPlaybackEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_VIDEO_MENU_BG_ENABLED, enabled).apply();
    }

    /**
     * Scale-fill, loop, show-last and preview options sit in the display file, default to off and
     * are cleared by resetSystemSettings.
     */
    public static boolean isLaunchVideoScaleFill() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_VIDEO_LAUNCH_SCALE_FILL, false);
    }

    public static void setLaunchVideoScaleFill(boolean fill) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_VIDEO_LAUNCH_SCALE_FILL, fill).apply();
    }

    public static boolean isSlideVideoScaleFill() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_VIDEO_SLIDE_SCALE_FILL, false);
    }

    public static void setSlideVideoScaleFill(boolean fill) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_VIDEO_SLIDE_SCALE_FILL, fill).apply();
    }

    public static boolean isItemVideoLoopPlay() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_VIDEO_ITEM_LOOP_PLAY, false);
    }

    public static void setItemVideoLoopPlay(boolean loop) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_VIDEO_ITEM_LOOP_PLAY, loop).apply();
    }

    public static boolean isItemVideoShowLast() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_VIDEO_ITEM_SHOW_LAST, false);
    }

    public static void setItemVideoShowLast(boolean show) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_VIDEO_ITEM_SHOW_LAST, show).apply();
    }

    public static boolean isItemVideoPreviewVisible() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_VIDEO_ITEM_SHOW_PREVIEW, false);
    }

    public static void setItemVideoPreviewVisible(boolean show) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_VIDEO_ITEM_SHOW_PREVIEW, show).apply();
    }

    /**
     * The dark mode, HD image, dark-mode image loading and symbol-after-amount flags all default
     * to off in the display file.
     */
    public static boolean isDarkModeEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_DARK_MODE_ENABLED, false);
    }

    public static void setDarkModeEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_DARK_MODE_ENABLED, enabled).apply();
    }

    public static boolean isHDImageEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_HD_IMAGE_ENABLED, false);
    }

    public static void setHDImageEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_HD_IMAGE_ENABLED, enabled).apply();
    }

    public static boolean isLoadImageInDarkMode() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_LOAD_IMAGE, false);
    }

    public static void setLoadImageInDarkMode(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_LOAD_IMAGE, enabled).apply();
    }

    public static boolean isSymbolAfterAmt() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_SYMBOL_AFTER_AMT, false);
    }

    public static void setSymbolAfterAmt(boolean after) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_SYMBOL_AFTER_AMT, after).apply();
    }

    /**
     * Orientation is a raw int with default 0 and no range check; callers define its meaning.
     */
    public static int getScreenOrientation() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_SCREEN_ORIENTATION, 0);
    }

    public static void setScreenOrientation(int mode) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_SCREEN_ORIENTATION, mode).apply();
    }

    /**
     * Defaults: at most 10 items per row, cell size scale 100, portrait scale 0.
     */
    public static int getMenuMaxItemsPerRow() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_MENU_MAX_ITEMS_PER_ROW, 10);
    }

    public static void setMenuMaxItemsPerRow(int max) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_MENU_MAX_ITEMS_PER_ROW, max).apply();
    }

    public static int getMenuCellSizeScale() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_MENU_CELL_SIZE_SCALE, 100);
    }

    public static void setMenuCellSizeScale(int scale) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_MENU_CELL_SIZE_SCALE, scale).apply();
    }

    public static int getMenuCellPortraitSizeScale() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_MENU_CELL_PORTRAIT_SIZE_SCALE, 0);
    }

    public static void setMenuCellPortraitSizeScale(int scale) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_MENU_CELL_PORTRAIT_SIZE_SCALE, scale).apply();
    }

    /**
     * The category image, circular image and rounded list flags all default to off.
     */
    public static boolean isMenuCategoryImageDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_MENU_CATEGORY_IMAGE_DISPLAYED, false);
    }

    public static void setMenuCategoryImageDisplayed(boolean isDisplayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_MENU_CATEGORY_IMAGE_DISPLAYED, isDisplayed).apply();
    }

    public static boolean isMenuCategoryImageCircular() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_MENU_CATEGORY_IMAGE_CIRCULAR, false);
    }

    public static void setMenuCategoryImageCircular(boolean isCircular) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_MENU_CATEGORY_IMAGE_CIRCULAR, isCircular).apply();
    }

    public static boolean isMenuCategoryListRounded() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_MENU_ROUNDED_CATEGORY_LIST, false);
    }

    public static void setMenuCategoryListRounded(boolean isRounded) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_MENU_ROUNDED_CATEGORY_LIST, isRounded).apply();
    }

    /**
     * The category grid defaults to 3 items per row, with the last row not centered.
     */
    public static int getCategoryNumItemsPerRow() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_CATEGORY_NUM_ITEMS_PER_ROW, 3);
    }

    public static void setCategoryNumItemsPerRow(int num) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_CATEGORY_NUM_ITEMS_PER_ROW, num).apply();
    }

    public static boolean isCategoryViewCenterLastRow() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_CATEGORY_VIEW_CENTER_LAST_ROW, false);
    }

    public static void setCategoryViewCenterLastRow(boolean isCentered) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_CATEGORY_VIEW_CENTER_LAST_ROW, isCentered).apply();
    }

    /**
     * Colour settings are raw strings with no format check, empty when none has been stored.
     */
    public static String getThemeColor() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_THEME_COLOR, "");
    }

    public static void setThemeColor(String color) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_THEME_COLOR, color).apply();
    }

    public static String getDarkThemeColor() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_DARK_THEME_COLOR, "");
    }

    public static void setDarkThemeColor(String color) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_DARK_THEME_COLOR, color).apply();
    }

    public static String getPriceTextColor() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_PRICE_TEXT_COLOR, "");
    }

    public static void setPriceTextColor(String color) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_PRICE_TEXT_COLOR, color).apply();
    }

    public static String getDiscountTextColor() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_DISCOUNT_TEXT_COLOR, "");
    }

    public static void setDiscountTextColor(String color) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_DISCOUNT_TEXT_COLOR, color).apply();
    }

    public static String getItemNameTextColor() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_ITEM_NAME_TEXT_COLOR, "");
    }

    public static void setItemNameTextColor(String color) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_ITEM_NAME_TEXT_COLOR, color).apply();
    }

    public static String getItemDescTextColor() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_ITEM_DESC_TEXT_COLOR, "");
    }

    public static void setItemDescTextColor(String color) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_ITEM_DESC_TEXT_COLOR, color).apply();
    }

    public static String getMenuNameTextColor() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_MENU_NAME_TEXT_COLOR, "");
    }

    public static void setMenuNameTextColor(String color) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_MENU_NAME_TEXT_COLOR, color).apply();
    }

    public static String getCategoryTextColor() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_CATEGORY_TEXT_COLOR, "");
    }

    public static void setCategoryTextColor(String color) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_CATEGORY_TEXT_COLOR, color).apply();
    }

    public static String getBadgeTextColor() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_BADGE_TEXT_COLOR, "");
    }

    public static void setBadgeTextColor(String color) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_BADGE_TEXT_COLOR, color).apply();
    }

    public static String getBadgeBGColor() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_BADGE_BG_COLOR, "");
    }

    public static void setBadgeBGColor(String color) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_BADGE_BG_COLOR, color).apply();
    }

    /**
     * Returns false whenever DownloadUtils.isAccountActive() is false, before any date is read.
     * For an active account the checks mirror isLocalServerEnabled with the opposite result: a
     * clock earlier than the last check, a missing or unparseable date, or an expiry on or before
     * today all count as expired.
     */
    public static boolean isAccountExpired() {
        if (!DownloadUtils.isAccountActive()) {
            return false;
        }

        String lastCheckDate = getLastCheckDate();
        String expiryDate = getAccountExpiryDate();
        Calendar nowCal = Calendar.getInstance();
        if (!lastCheckDate.isEmpty()) {
            Calendar lastCal = DateUtils.getCalendar(lastCheckDate);
            // An unparseable last check date counts as expired.
            if (lastCal == null) return true;

            // A clock set before the last check counts as expired. For example, today is the 3rd
            // after a check stored the 5th.
            if (DateUtils.compareDate(nowCal, lastCal) < 0) {
                return true;
            }
        }

        // No expiry date counts as expired.
        if (expiryDate.isEmpty()) {
            return true;
        }

        Calendar cal = DateUtils.getCalendar(expiryDate);
        if (cal == null) return true;

        boolean isExpired = DateUtils.compareDate(cal, nowCal) <= 0;//isExpired if date passed or same

        // Reached only after a valid expiry date parsed. It updates the last check date shared
        // with isLocalServerEnabled.
        setLastCheckDate(DateUtils.getTime());
        return isExpired;
    }

    /**
     * Auto print defaults to on. Strict server mode, order fetching and lock screen default to
     * off.
     */
    public static boolean isAutoPrintEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_AUTO_PRINT_ENABLED, true);
    }

    public static void setAutoPrintEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_AUTO_PRINT_ENABLED, enabled).apply();
    }

    public static boolean isServerStrictMode() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_SERVER_STRICT_MODE, false);
    }

    public static void setServerStrictMode(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_SERVER_STRICT_MODE, enabled).apply();
    }

    public static boolean isFetchOrderEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_FETCH_ORDER_ENABLED, false);
    }

    /**
     * Switching fetching off also resets the last fetched order id to 0, so a later enable starts
     * counting from 0.
     */
    public static void setFetchOrderEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_FETCH_ORDER_ENABLED, enabled).apply();
        if (!enabled)
            setLastFetchOrderId(0);
    }

    public static boolean isLockScreenForNewOrdersEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_ORDER_LOCK_SCREEN, false);
    }

    public static void setLockScreenForNewOrdersEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_ORDER_LOCK_SCREEN, enabled).apply();
    }

    /**
     * The sound id and repeat count both default to 0.
     */
    public static int getNotificationSoundId() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_NOTIFICATION_SOUND_ID, 0);
    }

    public static void setNotificationSoundId(int soundId) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_NOTIFICATION_SOUND_ID, soundId).apply();
    }

    public static int getNotificationSoundRepeatCount() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_SOUND_REPEAT_COUNT, 0);
    }

    public static void setNotificationSoundRepeatCount(int count) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_SOUND_REPEAT_COUNT, count).apply();
    }

    /**
     * Add-on ordering, its order and cloud-order defaults, and the three forced menu selection
     * triggers all default to off in the order file.
     */
    public static boolean isAddOnOrderEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_ADDON_ORDER_ENABLED, false);
    }

    public static void setAddOnOrderEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_ADDON_ORDER_ENABLED, enabled).apply();
    }

    public static boolean isOrderDefaultAddOnEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_ORDER_DEFAULT_ADDON, false);
    }

    public static void setOrderDefaultAddOnEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_ORDER_DEFAULT_ADDON, enabled).apply();
    }

    public static boolean isCloudOrderDefaultAddOnEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_CLOUD_ORDER_DEFAULT_ADDON, false);
    }

    public static void setCloudOrderDefaultAddOnEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_CLOUD_ORDER_DEFAULT_ADDON, enabled).apply();
    }

    public static boolean isAppStartForceSelectMenuEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_SELECT_MENU_APP_START, false);
    }

    public static void setAppStartForceSelectMenuEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_SELECT_MENU_APP_START, enabled).apply();
    }

    public static boolean isSubmitOrderForceSelectMenuEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_SELECT_MENU_SUBMIT, false);
    }

    public static void setSubmitOrderForceSelectMenuEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_SELECT_MENU_SUBMIT, enabled).apply();
    }

    public static boolean isSlideEndForceSelectMenuEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_SELECT_MENU_SLIDE_END, false);
    }

    public static void setSlideEndForceSelectMenuEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_SELECT_MENU_SLIDE_END, enabled).apply();
    }

    /**
     * Item search lives in the dish file and defaults to on. Searching descriptions defaults to
     * off.
     */
    public static boolean isSearchItemEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_SEARCH_ITEM_ENABLED, true);
    }

    public static void setSearchItemEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_SEARCH_ITEM_ENABLED, enabled).apply();
    }

    public static boolean isSearchDescEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_SEARCH_WITH_DESC, false);
    }

    public static void setSearchDescEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_SEARCH_WITH_DESC, enabled).apply();
    }

    /**
     * Default remarks are stored as given and are empty when unset.
     */
    public static String getDefaultRemarks() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_DEFAULT_REMARKS, "");
    }

    public static void setDefaultRemarks(String remarks) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_DEFAULT_REMARKS, remarks).apply();
    }

    /**
     * Debug mode and the discount function default to off. The order function itself defaults to
     * on.
     */
    public static boolean isDebugModeEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_DEBUG_MODE, false);
    }

    public static void setDebugModeEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_DEBUG_MODE, enabled).apply();
    }

    public static boolean isDiscountFunctionEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_DISCOUNT_ENABLED, false);
    }

    public static void setDiscountFunctionEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_DISCOUNT_ENABLED, enabled).apply();
    }

    public static boolean isOrderFunctionEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_ORDER_ENABLED, true);
    }

    public static void setOrderFunctionEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_ORDER_ENABLED, enabled).apply();
    }

    /**
     * Quick add and hiding totals default to off. Syncing everything defaults to on.
     */
    public static boolean isQuickAddEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_QUICK_ADD_ENABLED, false);
    }

    public static void setQuickAddEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_QUICK_ADD_ENABLED, enabled).apply();
    }

    public static boolean isHideTotalEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_HIDE_TOTAL_PRICE, false);
    }

    public static void setHideTotalEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_HIDE_TOTAL_PRICE, enabled).apply();
    }

    public static boolean isSyncAllEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_SYNC_ALL, true);
    }

    public static void setSyncAllEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_SYNC_ALL, enabled).apply();
    }

    /**
     * History view-only defaults to off, history search to on, and hiding the report to off.
     */
    public static boolean isOrderHistoryViewOnlyEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_ORDER_HISTORY_VIEW_ONLY_ENABLED, false);
    }

    public static void setOrderHistoryViewOnlyEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_ORDER_HISTORY_VIEW_ONLY_ENABLED, enabled).apply();
    }

    public static boolean isOrderHistorySearchEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_ORDER_HISTORY_SEARCH_ENABLED, true);
    }

    public static void setOrderHistorySearchEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_ORDER_HISTORY_SEARCH_ENABLED, enabled).apply();
    }

    public static boolean isHideReportEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_HIDE_DATA_REPORT, false);
    }

    public static void setHideReportEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_HIDE_DATA_REPORT, enabled).apply();
    }

    /**
     * Dish prices and descriptions are shown by default. Infinite scroll is off.
     */
    public static boolean isDishPriceDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_PRICE_DISPLAYED, true);
    }

    public static void setDishPriceDisplayed(boolean displayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_PRICE_DISPLAYED, displayed).apply();
    }

    public static boolean isDishDescDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_DESC_DISPLAYED, true);
    }

    public static void setDishDescDisplayed(boolean displayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_DESC_DISPLAYED, displayed).apply();
    }

    public static boolean isItemListInfiniteScrollEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_INFINITE_SCROLL, false);
    }

    public static void setItemListInfiniteScrollEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_INFINITE_SCROLL, enabled).apply();
    }

    /**
     * Category names using the theme colour and HD item list images default to off.
     */
    public static boolean isCategoryNamesUseThemeColor() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_CATEGORY_USE_THEME_COLOR, false);
    }

    public static void setCategoryNamesUseThemeColor(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_CATEGORY_USE_THEME_COLOR, enabled).apply();
    }

    public static boolean isItemListHDImageEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_HIGH_RESOLUTION, false);
    }

    public static void setItemListHDImageEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_HIGH_RESOLUTION, enabled).apply();
    }

    /**
     * Older category list flags. getMenuCategoryListDisplayMode converts them and then turns them
     * off.
     */
    public static boolean isCategoryDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_CATEGORY_DISPLAYED, false);
    }

    public static void setCategoryDisplayed(boolean displayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_CATEGORY_DISPLAYED, displayed).apply();
    }

    /**
     * Older horizontal-list flag; it takes priority in getMenuCategoryListDisplayMode.
     */
    public static boolean isHorizontalCategoryList() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_HORIZONTAL_LIST, false);
    }

    public static void setHorizontalCategoryList(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_HORIZONTAL_LIST, enabled).apply();
    }

    /**
     * Translucent background defaults to off in the dish file.
     */
    public static boolean isTranslucentBG() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_TRANSLUCENT_BG, false);
    }

    public static void setTranslucentBG(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_TRANSLUCENT_BG, enabled).apply();
    }

    /**
     * Category and tag badges default to hidden. The All tag and button texts default to shown.
     */
    public static boolean isCategoryBadgeDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_CATEGORY_BADGE_DISPLAYED, false);
    }

    public static void setCategoryBadgeDisplayed(boolean displayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_CATEGORY_BADGE_DISPLAYED, displayed).apply();
    }

    public static boolean isTagBadgeDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_TAG_BADGE_DISPLAYED, false);
    }

    public static void setTagBadgeDisplayed(boolean displayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_TAG_BADGE_DISPLAYED, displayed).apply();
    }

    public static boolean isTagAllDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_TAG_ALL_DISPLAYED, true);
    }

    public static void setTagAllDisplayed(boolean displayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_TAG_ALL_DISPLAYED, displayed).apply();
    }

    public static boolean isButtonTextDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_BTN_TEXT_DISPLAYED, true);
    }

    public static void setButtonTextDisplayed(boolean displayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_BTN_TEXT_DISPLAYED, displayed).apply();
    }

    /**
     * The logo is shown by default. Skipping the main page and showing all linked items are off.
     */
    public static boolean isLogoDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_LOGO_DISPLAYED, true);
    }

    public static void setLogoDisplayed(boolean displayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_LOGO_DISPLAYED, displayed).apply();
    }

    public static boolean isSkipMainPage() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_SKIP_MAIN_PAGE, false);
    }

    public static void setSkipMainPage(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_SKIP_MAIN_PAGE, enabled).apply();
    }

    public static boolean isAllLinkedItemsDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_ALL_LINKED_ITEMS, false);
    }

    public static void setAllLinkedItemsDisplayed(boolean displayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_ALL_LINKED_ITEMS, displayed).apply();
    }

    /**
     * Stretching the background and both default skins default to off.
     */
    public static boolean stretchBGImageEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_STRETCH_BG_IMAGE, false);
    }

    public static void setStretchBGImageEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_STRETCH_BG_IMAGE, enabled).apply();
    }

    public static boolean defaultButtonSkinVisible() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_DEFAULT_BUTTON_SKIN, false);
    }

    public static void setDefaultButtonSkinVisible(boolean visible) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_DEFAULT_BUTTON_SKIN, visible).apply();
    }

    public static boolean defaultBadgeSkinVisible() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_DEFAULT_BADGE_SKIN, false);
    }

    public static void setDefaultBadgeSkinVisible(boolean visible) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_DEFAULT_BADGE_SKIN, visible).apply();
    }

    /**
     * The detail name, swiping to the next item and swiping to the next category default to on.
     * Swiping to the next image defaults to off.
     */
    public static boolean isDetailNameDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_DETAIL_NAME_DISPLAYED, true);
    }

    public static void setDetailNameDisplayed(boolean displayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_DETAIL_NAME_DISPLAYED, displayed).apply();
    }

    public static boolean isSwipeNextItemEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_SWIPE_NEXT_ITEM, true);
    }

    public static void setSwipeNextItemEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_SWIPE_NEXT_ITEM, enabled).apply();
    }

    public static boolean isSwipeNextImageEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_SWIPE_NEXT_IMAGE, false);
    }

    public static void setSwipeNextImageEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_SWIPE_NEXT_IMAGE, enabled).apply();
    }

    public static boolean isSwipeNextCategoryEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_SWIPE_NEXT_CATEGORY, true);
    }

    public static void setSwipeNextCategoryEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_IS_SWIPE_NEXT_CATEGORY, enabled).apply();
    }

    /**
     * The swipe animation defaults to 1, stored as a raw int.
     */
    public static int getItemSwipeAnim() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_DISH_DETAIL_SWIPE_ANIM, 1);
    }

    public static void setItemSwipeAnim(int anim) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_DISH_DETAIL_SWIPE_ANIM, anim).apply();
    }

    /**
     * Item display mode defaults to 2 and is stored under state in the display file.
     */
    public static int getItemDisplayMode() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_DISPLAY_DISH_MODE, 2);
    }

    public static void setItemDisplayMode(int mode) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_DISPLAY_DISH_MODE, mode).apply();
    }

    /**
     * The default comes from ConstantsValue, so changing that constant changes what unset devices
     * show.
     */
    public static int getMenuDisplayMode() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_DISPLAY_MENU_MODE, ConstantsValue.DISH_MENU_DISPLAY_MODE_DEFAULT);
    }

    public static void setMenuDisplayMode(int mode) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_DISPLAY_MENU_MODE, mode).apply();
    }

    /**
     * Converts older settings on read. A set horizontal flag becomes mode 1 and a set
     * category-displayed flag becomes mode 2, and the older flags are cleared so each conversion
     * happens once. Stored modes 3, 4 and 5 are rewritten as mode 2 plus a vertical list position
     * and width mode. The return value is the mode read before that rewrite, so the call that
     * converts 4 returns 4 and the next call returns 2.
     */
    public static int getMenuCategoryListDisplayMode() {
        // migrate the older category list settings to the current display mode values
        if (isHorizontalCategoryList()) {
            // Both older flags are cleared here, so the category-displayed branch cannot fire on a
            // later call.
            setHorizontalCategoryList(false);
            setCategoryDisplayed(false);
            setMenuCategoryListDisplayMode(1);
            return 1;
        } else if (isCategoryDisplayed()) {
            setCategoryDisplayed(false);
            setMenuCategoryListDisplayMode(2);
            return 2;
        } else {
            SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
            // With no stored mode and neither older flag set, the result is 0.
            int mode = sp.getInt(PREF_KEY_DISPLAY_MENU_CATEGORY_MODE, 0);

            // Mapping: 3 becomes position 0 with width mode 2, 4 becomes position 1 with width
            // mode 0, and 5 becomes position 1 with width mode 2.
            if (mode == 3) {
                setMenuCategoryListDisplayMode(2);
                setCategoryVerticalListPos(0);
                setCategoryVerticalListWidthMode(2);
            } else if (mode == 4) {
                setMenuCategoryListDisplayMode(2);
                setCategoryVerticalListPos(1);
                setCategoryVerticalListWidthMode(0);
            } else if (mode == 5) {
                setMenuCategoryListDisplayMode(2);
                setCategoryVerticalListPos(1);
                setCategoryVerticalListWidthMode(2);
            }

            return mode;
        }
    }

    public static void setMenuCategoryListDisplayMode(int mode) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_DISPLAY_MENU_CATEGORY_MODE, mode).apply();
    }

    /**
     * Tag position and layout default to 0 and are stored without range checks.
     */
    public static int getCategoryTagPos() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_CATEGORY_TAG_POS, 0);
    }

    public static void setCategoryTagPos(int pos) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_CATEGORY_TAG_POS, pos).apply();
    }

    public static void setCategoryTagLayout(int mode) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_CATEGORY_TAG_LAYOUT, mode).apply();
    }

    public static int getCategoryTagLayout() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_CATEGORY_TAG_LAYOUT, 0);
    }

    /**
     * The vertical list position, its width mode and the horizontal list position all default to
     * 0.
     */
    public static int getCategoryVerticalListPos() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_DISPLAY_VERTICAL_CATEGORY_LIST_POS, 0);
    }

    public static void setCategoryVerticalListPos(int pos) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_DISPLAY_VERTICAL_CATEGORY_LIST_POS, pos).apply();
    }

    public static int getCategoryVerticalListWidthMode() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_DISPLAY_VERTICAL_CATEGORY_LIST_WIDTH_MODE, 0);
    }

    public static void setCategoryVerticalListWidthMode(int mode) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_DISPLAY_VERTICAL_CATEGORY_LIST_WIDTH_MODE, mode).apply();
    }

    public static int getCategoryHorizontalListPos() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_DISPLAY_HORIZONTAL_CATEGORY_LIST_POS, 0);
    }

    public static void setCategoryHorizontalListPos(int pos) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_DISPLAY_HORIZONTAL_CATEGORY_LIST_POS, pos).apply();
    }

    /**
     * The default depends on whether the build constant ConstantsValue.JDDD equals a fixed string,
     * choosing between the centre-light and bottom-dark category constants.
     */
    public static int getCategoryDisplayMode() {
        int defVal =  "JDXX".equals(ConstantsValue.JDDD) ? ConstantsValue.CATEGORY_DISPLAY_MODE_CENTER_LIGHT : ConstantsValue.CATEGORY_DISPLAY_MODE_BOTTOM_DARK;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_DISPLAY_CATEGORY_MODE, defVal);
    }

    public static void setCategoryDisplayMode(int mode) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_DISPLAY_CATEGORY_MODE, mode).apply();
    }

    public static int getImageDisplayMode() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_DISPLAY_IMAGE_MODE, 0);
    }

    public static void setImageDisplayMode(int mode) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_DISPLAY_IMAGE_MODE, mode).apply();
    }

    /**
     * The language lives in the misc file, so a settings reset keeps it.
     */
    public static int getSystemLanguage() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_MISC, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_SYSTEM_LANGUAGE, ConstantsValue.SYS_LANG_DEFAULT);
    }

    public static void setSystemLanguage(int language) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_MISC, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_SYSTEM_LANGUAGE, language).apply();
    }

    /**
     * The order counters are 0 until first set. They live in the order file, so
     * resetSystemSettings restarts them at 0.
     */
    public static int getOrderSerialNum() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_ORDER_SERIAL_NUM, 0);
    }

    public static void setOrderSerialNum(int serialNum) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_ORDER_SERIAL_NUM, serialNum).apply();
    }

    public static int getCloudOrderSerialNum() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_CLOUD_SERIAL_NUM, 0);
    }

    public static void setCloudOrderSerialNum(int serialNum) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_CLOUD_SERIAL_NUM, serialNum).apply();
    }

    /**
     * Reset to 0 by setFetchOrderEnabled(false) as well as by a settings reset.
     */
    public static int getLastFetchOrderId() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_LAST_FETCH_ORDER_ID, 0);
    }

    public static void setLastFetchOrderId(int orderId) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_LAST_FETCH_ORDER_ID, orderId).apply();
    }

    /**
     * Lazy load: the first call derives the symbol from the stored state and caches it. An empty
     * custom symbol is cached too, because only null triggers a reload.
     */
    public static String getCurrencySymbol() {
        if (sCurrencySymbol != null) {
            return sCurrencySymbol;
        } else {
            setCurrencySymbol(getSymbolState());
            return sCurrencySymbol;
        }
    }

    /**
     * A state equal to the custom index reads the stored custom symbol. That check comes first, so
     * the custom index itself is never range-checked. Any other state outside 0 to
     * CURRENCY_SYMBOL.length - 1 falls back to the RMB index: with five symbols, state 7 shows
     * CURRENCY_SYMBOL[CURRENCY_SYMBOL_RMB_IDX].
     */
    private static void setCurrencySymbol(int state) {
        if (state == ConstantsValue.CURRENCY_SYMBOL_DEF_IDX) {
            sCurrencySymbol = getCustomCurreySymbol();
        } else {
            if (state < 0 || state >= ConstantsValue.CURRENCY_SYMBOL.length)
                state = ConstantsValue.CURRENCY_SYMBOL_RMB_IDX;

            sCurrencySymbol = ConstantsValue.CURRENCY_SYMBOL[state];
        }
    }

    /**
     * Storing the custom index through this overload saves an empty custom symbol.
     */
    public static void setCurrencySymbolState(int state) {
        setCurrencySymbolState(state, "");
    }

    /**
     * Saves the state, and the custom symbol only for the custom index, then refreshes the cache
     * at once so the next getCurrencySymbol reflects the change. With any other state, an earlier
     * custom symbol stays stored.
     */
    public static void setCurrencySymbolState(int state, String customSymbol) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_CURRENCY, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_KEY_CURRENCY_STATE, state).apply();
        if (state == ConstantsValue.CURRENCY_SYMBOL_DEF_IDX) {
            sp = getApplication().getSharedPreferences(PREF_FILE_CURRENCY, Context.MODE_PRIVATE);
            sp.edit().putString(PREF_KEY_CURRENCY_SYMBOL, customSymbol).apply();
        }
        setCurrencySymbol(state);
    }

    /**
     * The default is the RMB index, which also applies right after resetSystemSettings.
     */
    public static int getSymbolState() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_CURRENCY, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_CURRENCY_STATE, ConstantsValue.CURRENCY_SYMBOL_RMB_IDX);
    }

    private static String getCustomCurreySymbol() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_CURRENCY, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_CURRENCY_SYMBOL, "");
    }

    /**
     * The skin directory is joined directly to the file name, so it must already end with a path
     * separator. An empty directory returns false without touching the file system.
     */
    public static boolean isWechatQRCodeExist() {
        String skinDir = EasyOrder.getInstance().getSkinDir();
        if (skinDir.isEmpty()) return false;

        String qrAddr = skinDir + "weixin_qr.jpg";
        File file = new File(qrAddr);
        return file.exists();
    }

    /**
     * Same rule as the other QR check, applied to a different fixed file name.
     */
    public static boolean isAlipayQRCodeExist() {
        String skinDir = EasyOrder.getInstance().getSkinDir();
        if (skinDir.isEmpty()) return false;

        String qrAddr = skinDir + "alipay_qr.jpg";
        File file = new File(qrAddr);
        return file.exists();
    }

    /**
     * Returns the first non-loopback address of the requested family, in interface enumeration
     * order. The result is the empty string when none matches or enumeration throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // An address with no text form is skipped rather than ending the search.
                        if (sAddr == null) continue;
                        // A colon anywhere in the address marks it as IPv6, since dotted IPv4 text
                        // never contains one.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop the IPv6 zone index suffix
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { } // exceptions are ignored
        return "";
    }

    /**
     * System and server unregistering write different values to one key, so starting either
     * replaces the other.
     */
    public static void startUnregister() {
        CipherUtils.setEncryptedInt(PREF_KEY_UNREGISTER_STATE, UNREGISTER_STATE_SYSTEM);
    }

    public static void startUnregisterServer() {
        CipherUtils.setEncryptedInt(PREF_KEY_UNREGISTER_STATE, UNREGISTER_STATE_SERVER);
    }

    public static void endUnregister() {
        CipherUtils.setEncryptedInt(PREF_KEY_UNREGISTER_STATE, UNREGISTER_STATE_NONE);
    }

    /**
     * Both public checks delegate to the private overload, which can reset the stored state as a
     * side effect.
     */
    public static boolean isUnregistering() {
        return isUnregistering(UNREGISTER_STATE_SYSTEM);
    }

    public static boolean isUnregisteringServer() {
        return isUnregistering(UNREGISTER_STATE_SERVER);
    }

    /**
     * If the account is no longer active, the stored state is reset to none and false is returned,
     * whatever was pending. Otherwise the method compares the requested state with the stored one,
     * which defaults to none.
     */
    private static boolean isUnregistering(int state) {
        if (!DownloadUtils.isAccountActive()) {
            endUnregister();
            return false;
        }

        int currUnregisterState = CipherUtils.getEncryptedInt(PREF_KEY_UNREGISTER_STATE, UNREGISTER_STATE_NONE);
        return state == currUnregisterState;
    }
}
