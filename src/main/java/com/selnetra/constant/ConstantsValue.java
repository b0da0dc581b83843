/*
 * Holds the app's shared constants: storage paths under external storage, the cloud server base
 * URL and servlet names, default printer addresses, request codes, event names, and integer codes
 * for the many display and behaviour options. The paths all hang off SDCARD_ROOT, and the server
 * URL depends on the running SDK level, so both are worked out once when the class is initialized
 * rather than at compile time. A handful of fields are plain non-final statics (the build flags,
 * the two global display settings, JDDD and JDXX). Any code can reassign them, and every reader in
 * the process then sees the new value.
 */
package com.selnetra.constant;

import android.os.Build;
import android.os.Environment;

/**
 * Only static fields and no methods. Static final primitives and String literals are compile-time
 * constants, and other classes copy their values when compiled. The path and URL fields are
 * computed at runtime, so reading them loads this class and runs the static initializers in
 * declaration order.
 */
public class ConstantsValue {
    /**
     * Not final, so it is neither inlined nor fixed. Code that reassigns it changes the value for
     * every later reader, and nothing here synchronizes those writes.
     */
    public static boolean BUILD_FOR_STRICT_PRIVACY = true;
    /**
     * Mutable build switch like the one above, starting false.
     */
    public static boolean BUILD_FOR_HUAWEI_JDXX = false;
    public static boolean BUILD_FOR_PRIVACY_AGREEMENT = false;
    /**
     * Same value as MAX_PRINTERS below, but declared separately, so changing one leaves the other
     * at 9.
     */
    public static final int MAX_TASTE_GROUPS = 9;
    public static final String SYMBOL_PRICE_ZERO = "-";
    /**
     * Bare file names with no directory. Unlike the path constants below they are not joined to
     * CACHE_SAVE_PATH. The two .txt names spell out their suffix directly rather than using
     * FILE_SUFFIX.
     */
    public static final String SYNC_ZIP_FILE_NAME = "sync_file.zip";
    public static final String SYNCED_FILE = "synced_file.txt";
    public static final String TO_SYNC_FILE = "to_sync_file.txt";
    /**
     * Worked out at class initialization from the platform's external storage directory. Every
     * path below is built from it, so they all share whatever root it returns at that moment.
     */
    public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Ends with "/" so file names are concatenated without a separator. This literal contains
     * "com.selnetra.JDXX" directly and is not built from JDXX below, so changing one does not
     * change the other.
     */
    public static final String CACHE_SAVE_PATH = SDCARD_ROOT + "/Android/data/com.selnetra.JDXX/";
    /**
     * Uses the same file name as ASSETS_FILE_NAME, and CACHE_DIR_PATH uses the same folder name as
     * ASSETS_DIR. These are separate literals, so renaming the asset means editing both places.
     */
    public static final String CACHE_ZIP_PATH = CACHE_SAVE_PATH + "0.5.zip";
    public static final String CACHE_DIR_PATH = CACHE_SAVE_PATH + "0.5/";
    /**
     * Directory constants end with "/", while plain file constants have none and no extension. For
     * example, ITEM_SETTINGS_PATH is SDCARD_ROOT followed by
     * "/Android/data/com.selnetra.JDXX/item_set".
     */
    public static final String DATA_CACHE_SAVE_PATH = CACHE_SAVE_PATH + "DataCache/";
    /**
     * The two _OLD paths and the ITEM_SETTINGS pair point to different files ("supply_set…" versus
     * "item_set…") in the same directory, so both sets can be present at once.
     */
    public static final String ITEM_SETTINGS_PATH_OLD = CACHE_SAVE_PATH + "supply_set";
    public static final String ITEM_SETTINGS_GROUP_PATH_OLD = CACHE_SAVE_PATH + "supply_set_group";
    public static final String ITEM_SETTINGS_PATH = CACHE_SAVE_PATH + "item_set";
    public static final String ITEM_SETTINGS_GROUP_PATH = CACHE_SAVE_PATH + "item_set_group";
    public static final String CATEGORY_SETTINGS_PATH = CACHE_SAVE_PATH + "category_set";
    public static final String CATEGORY_SETTINGS_GROUP_PATH = CACHE_SAVE_PATH + "category_set_group";
    public static final String CATEGORY_DISPLAY_SETTINGS_PATH = CACHE_SAVE_PATH + "category_display_set";
    public static final String DEFAULT_TABLE_PATH = CACHE_SAVE_PATH + "default_table";
    public static final String DEFAULT_TABLE_STATE_PATH = CACHE_SAVE_PATH + "default_table_state";
    public static final String DEFAULT_SEARCH_KEYWORD_PATH = CACHE_SAVE_PATH + "default_search_keywords";
    public static final String DEFAULT_REMARK_TAG_PATH = CACHE_SAVE_PATH + "default_remark_tags";
    public static final String ITEM_SALES_COUNT = CACHE_SAVE_PATH + "item_sales_count";
    /**
     * Each video slot (launch, slide, background, menu) uses one base name with three suffixes:
     * .vdo, .prv and .thun. For example, VIDEO_MENU_PREVIEW_THUMB_PATH resolves to the videos/
     * folder plus "menu.thun".
     */
    public static final String VIDEO_DIR_PATH = CACHE_SAVE_PATH + "videos/";
    public static final String VIDEO_LAUNCH_PATH = VIDEO_DIR_PATH + "launch.vdo";
    public static final String VIDEO_LAUNCH_PREVIEW_PATH = VIDEO_DIR_PATH + "launch.prv";
    public static final String VIDEO_LAUNCH_PREVIEW_THUMB_PATH = VIDEO_DIR_PATH + "launch.thun";
    public static final String VIDEO_SLIDE_PATH = VIDEO_DIR_PATH + "slide.vdo";
    public static final String VIDEO_SLIDE_PREVIEW_PATH = VIDEO_DIR_PATH + "slide.prv";
    public static final String VIDEO_SLIDE_PREVIEW_THUMB_PATH = VIDEO_DIR_PATH + "slide.thun";
    public static final String VIDEO_BACKGROUND_PATH = VIDEO_DIR_PATH + "background.vdo";
    public static final String VIDEO_BACKGROUND_PREVIEW_PATH = VIDEO_DIR_PATH + "background.prv";
    public static final String VIDEO_BACKGROUND_PREVIEW_THUMB_PATH = VIDEO_DIR_PATH + "background.thun";
    public static final String VIDEO_MENU_PATH = VIDEO_DIR_PATH + "menu.vdo";
    public static final String VIDEO_MENU_PREVIEW_PATH = VIDEO_DIR_PATH + "menu.prv";
    public static final String VIDEO_MENU_PREVIEW_THUMB_PATH = VIDEO_DIR_PATH + "menu.thun";
    /**
     * Ends with "/", so IMAGE_ITEM_DETAIL_DIR_PATH becomes images/item/ and file names can be
     * appended directly.
     */
    public static final String IMAGE_DIR_PATH = CACHE_SAVE_PATH + "images/";
    public static final String IMAGE_ITEM_DETAIL_DIR_PATH = IMAGE_DIR_PATH + "item/";
    public static final String IMAGE_PRINTER_HEADER = IMAGE_DIR_PATH + "printerHeader.jpg";
    public static final String IMAGE_PRINTER_FOOTER = IMAGE_DIR_PATH + "printerFooter.jpg";
    public static final String IMAGE_ITEM_PLACEHOLDER = IMAGE_DIR_PATH + "itemPlaceholder.jpg";
    public static final String IMAGE_ITEM_PLACEHOLDER_THUMB = IMAGE_DIR_PATH + "itemPlaceholder.thun";

    public static final String URL_DOMAIN = "www.menuhost.example";
    /**
     * Chosen once by SDK_INT. Below Lollipop (API 21) it uses http on port 8290; on Lollipop or
     * later it uses https on the default port. Both forms end in "/GeneralCloudServer/", so the
     * servlet names below are appended with no separator. On API 23, for instance, appending
     * REQUEST_START_APP gives the https base followed by "GeneralCloudServer/StartAppServlet".
     */
    public static final String CLOUD_SERVER_URL = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP? "http://" + URL_DOMAIN + ":8290/GeneralCloudServer/": "https://" + URL_DOMAIN + "/GeneralCloudServer/";
    /**
     * Servlet names are relative and have no leading slash; they rely on CLOUD_SERVER_URL ending
     * in "/".
     */
    public static final String REQUEST_REGISTER_SERVER = "RegisterServerServlet";
    public static final String REQUEST_REGISTER_DEVICE = "RegisterDeviceServlet";
    public static final String REQUEST_UPDATE_DEVICE = "UpdateDeviceTokenServlet";
    public static final String REQUEST_CLEAN_DEVICE = "CleanDeviceServlet";
    public static final String REQUEST_UNREGISTER_SERVER = "UnregisterServerServlet";
    public static final String REQUEST_UPLOAD_FILE = "UploadCountZipServlet";
    public static final String REQUEST_START_APP = "StartAppServlet";
    public static final String REQUEST_GET_VER_SERVLET = "GetVerServlet";
    public static final String REQUEST_REGISTER_RESULT = "GetRegisterResult";
    public static final String REQUEST_RSC_INFO_SERVLET = "QueryRscInfoServlet";
    public static final String REQUEST_CHECK_VERSION = "CheckVersionServlet";
    public static final String REQUEST_FETCH_ORDER = "FetchCloudOrderServlet";
    public static final String REQUEST_GET_PAD_STATE = "GetPadStateServlet";
    public static final String REQUEST_SERVER_HEARTBEAT = "ServerHeartbeatServlet";
    public static final String REQUEST_EXPIRY_DATE = "CheckExpiryDateServlet";
    public static final String REQUEST_FETCH_SERVER_IP_LIST = "QueryServerListServlet";
    public static final String REQUEST_RECORD_APP_START = "RecordAppStartServlet";
    /**
     * Stored as a String, so callers concatenate it or parse it. It is not part of
     * CLOUD_SERVER_URL, which uses 8290 or the https default.
     */
    public static final String SERVER_PORT = "7080";
    public static final String ORDER_PREFIX = "order_";
    /**
     * Relative names with no root. ASSETS_DIR ends with "/" so entry names can be appended
     * directly.
     */
    public static final String ASSETS_FILE_NAME = "0.5.zip";
    public static final String ASSETS_DIR = "0.5/";
    public static final int MAX_ALLOWED_TIME_DIFF = 1800;
    public static final float MAX_RATIO_DIFF_FOR_ASPECT_FILL = 0.13f;
    public static final int MIN_SLIDE_DURATION = 1;
    public static final int MIN_SLIDE_WAITING_TIME = 5;

    /**
     * Nine consecutive addresses from .87 to .95, one for each printer up to MAX_PRINTERS. Adding
     * a printer means adding an address and raising that count together.
     */
    public static final String PRINTER_1_DEFAULT_IP = "192.168.1.87";
    public static final String PRINTER_2_DEFAULT_IP = "192.168.1.88";
    public static final String PRINTER_3_DEFAULT_IP = "192.168.1.89";
    public static final String PRINTER_4_DEFAULT_IP = "192.168.1.90";
    public static final String PRINTER_5_DEFAULT_IP = "192.168.1.91";
    public static final String PRINTER_6_DEFAULT_IP = "192.168.1.92";
    public static final String PRINTER_7_DEFAULT_IP = "192.168.1.93";
    public static final String PRINTER_8_DEFAULT_IP = "192.168.1.94";
    public static final String PRINTER_9_DEFAULT_IP = "192.168.1.95";
    public static final int MAX_PRINTERS = 9;
    /**
     * Carries its leading dot, so it is appended straight to a base name, such as ORDER_PREFIX
     * plus an id plus ".txt".
     */
    public static final String FILE_SUFFIX = ".txt";
    /**
     * Mutually exclusive mode values 0 to 2.
     */
    public static final int SYSTEM_MODE_BROWSE = 0;
    public static final int SYSTEM_MODE_CLIENT_SERVER = 1;
    public static final int SYSTEM_MODE_PRINT = 2;
    /**
     * Screen codes are not declared in numeric order: CODE_DISH_LIST is 1 and CODE_NO_VER is 11.
     * Together with the CODE_SETTING_* values (21 to 50 apart from 32), every code in the class is
     * distinct. Value 32 is taken by CODE_FROM_ORDER_DETAIL, and the setting codes skip it.
     */
    public static final int CODE_FROM_SHOPPING_CART = 2;
    public static final int CODE_MAIN = 3;
    public static final int CODE_START_PAGE = 4;
    public static final int CODE_FROM_RES_LOAD = 5;
    public static final int CODE_FROM_SETTING = 6;
    public static final int CODE_FROM_OPEN_TABLE = 7;
    public static final int CODE_FROM_ITEM_SETTING = 8;
    public static final int CODE_FROM_CATEGORY_SETTING = 9;
    public static final int CODE_HOT_SALE_LEADERBOARD = 10;
    public static final int CODE_DISH_LIST = 1;
    public static final int CODE_DISH_SEARCH = 12;
    public static final int CODE_NO_VER = 11;
    public static final int CODE_ORDER_CHANGE_LOG = 13;
    public static final int CODE_ERROR_LOG = 14;
    public static final int CODE_FROM_ORDER_DETAIL = 32;
    /**
     * Fixed English text and not localized.
     */
    public static final String SYSTEM_MSG_SAVE_ORDERS_FAILED = "Failed to save orders.";
    public static final String SYSTEM_MSG_ZIP_ORDERS_FAILED = "Failed to zip orders.";
    public static final String SYSTEM_MSG_UNKNOWN_ERRORS = "Unknown errors!";
    public static final String SYSTEM_MSG_FILES_NOT_FOUND = "Failed to find the files.";
    public static final String SYSTEM_MSG_DELETE_FILES_FAILED = "Failed to delete files!";
    /**
     * Paired sizes. 800x600 and 320x240 are both 4:3, while the 100x80 thumbnail is 5:4, so
     * scaling a slide to thumbnail size does not keep its shape.
     */
    public static final int UI_SLIDE_WIDTH = 800;
    public static final int UI_SLIDE_HEIGHT = 600;
    public static final int UI_BG_WIDTH = 800;
    public static final int UI_BG_HEIGHT = 600;
    public static final int UI_SMALL_DISH_WIDTH = 320;
    public static final int UI_SMALL_DISH_HEIGHT = 240;
    public static final int UI_THUMBNAIL_WIDTH = 100;
    public static final int UI_THUMBNAIL_HEIGHT = 80;
    /**
     * Bare skin file names with no directory; they are resolved against whatever folder the caller
     * supplies.
     */
    public static final String FILE_SKIN_BTN_PAY = "local_btn_pay.png";
    public static final String FILE_SKIN_BTN_ADD = "local_btn_tianjiaxiao.png";
    public static final String FILE_SKIN_BTN_HISTORY = "local_btn_lishidingdan_white.png";
    public static final String FILE_SKIN_BTN_CART_BLACK = "local_btn_shopingcart_black.png";
    public static final String FILE_SKIN_BTN_CART_WHITE = "local_btn_diancaidan_new.png";
    public static final String FILE_SKIN_BTN_SEARCH_BLACK = "local_btn_search_black.png";
    public static final String FILE_SKIN_BTN_SEARCH_WHITE = "local_btn_search_white.png";
    public static final String FILE_SKIN_BTN_SELECT_MENU = "local_btn_select_menu.png";
    public static final String FILE_SKIN_BTN_SETTING = "local_btn_shezhi_white.png";
    public static final String FILE_SKIN_BTN_HOT_SALE = "local_btn_hot_sale.png";
    public static final String FILE_SKIN_BTN_MENU = "local_btn_menu.png";
    public static final String FILE_SKIN_BTN_SUBMIT = "local_btn_tijiao_ch.png";
    public static final String FILE_SKIN_BTN_CUSTOM = "local_btn_zidingtianjiaxiao.png";
    public static final String FILE_SKIN_BTN_EDIT = "local_btn_edit.png";
    public static final String FILE_SKIN_BG_1 = "local_caidanditu_1.png";
    public static final String FILE_SKIN_BG_2 = "local_caidanditu_2.png";
    public static final String FILE_SKIN_TYPE_BG = "local_menu_caipuditu.png";
    public static final String FILE_SKIN_NUMBER_BG = "local_yidianxianshi.png";
    public static final String FILE_SKIN_TITLE_BG = "local_title.png";
    public static final String FILE_SKIN_BG_BOUND = "local_ditukuang.png";
    public static final String FILE_SKIN_DISH_NA_BG = "local_no_provision.png";
    public static final String FILE_SKIN_LOGO_1 = "local_logo_1.png";
    public static final String FILE_SKIN_LOGO_2 = "local_logo_2.png";
    public static final String FILE_SKIN_BTN_INFO = "local_info.png";
    /**
     * Key strings for intent extras. They share the "extra." prefix and do not collide with the
     * "event." names below.
     */
    public static final String EXTRA_ORIENTATION = "extra.orientation";
    public static final String EXTRA_NEW_ORDER_DB_ID = "extra.newOrderDBId";
    public static final String EXTRA_PRINT_FAILURE_MSG = "extra.printFailureMsg";
    // Event after app paused or resumed
    public static final String EVENT_APP_PAUSE = "event.selnetra.appPause";
    /**
     * The event names use different prefixes ("event.selnetra.", "event.slideshow.",
     * "event.network." and others). Senders and listeners must use the exact same string for an
     * event to match.
     */
    public static final String EVENT_APP_RESUME = "event.selnetra.appResume";
    public static final String EVENT_ORIENTATION_CHANGED = "event.selnetra.orientationChanged";
    public static final String EVENT_SLIDESHOW_END = "event.slideshow.end";
    public static final String EVENT_PRINT_FAILURE = "event.print.failure";
    public static final String EVENT_NEW_ORDER = "event.network.newOrder";
    public static final String EVENT_TOUCH = "event.action.touch";
    public static final String EVENT_SKIN_RSC_UPDATED = "event.skinRsc.updated";
    public static final String EVENT_ITEM_RSC_UPDATED = "event.itemRsc.updated";
    public static final String EVENT_ITEM_CONFIG_UPDATED = "event.itemConfig.updated";
    public static final String EVENT_IMAGE_FILE_NEW_DOWNLOAD = "event.imageFile.newDownload";
    public static final String EVENT_IMAGE_FILE_DOWNLOADED = "event.imageFile.downloaded";
    /**
     * Four-digit ceiling on an item quantity. It sits next to the two "exceed" events, whose names
     * describe limits on adding to the cart and on quantity per order.
     */
    public static final int MAX_ITEM_COUNT = 9999;
    public static final String EVENT_EXCEED_ADD_TO_CART_LIMIT = "event.exceed.add2CartLimit";
    public static final String EVENT_EXCEED_MAX_QUANTITY_PER_ORDER = "event.exceed.maxQuantityPerOrder";
    /**
     * The array has five entries, so valid indices are 0 to 4, matching the _IDX constants from
     * NIL to GBP. Being final fixes only the array reference, not its contents, so any code can
     * overwrite an element.
     */
    public static final String CURRENCY_SYMBOL[] = new String[]{"", "￥", "$", "€", "￡"};
    public static final int CURRENCY_SYMBOL_NIL_IDX = 0;
    public static final int CURRENCY_SYMBOL_RMB_IDX = 1;
    public static final int CURRENCY_SYMBOL_USD_IDX = 2;
    public static final int CURRENCY_SYMBOL_EUR_IDX = 3;
    public static final int CURRENCY_SYMBOL_GBP_IDX = 4;
    /**
     * Equals the array length, 5, so it is not a valid index into CURRENCY_SYMBOL. Indexing the
     * array with it throws ArrayIndexOutOfBoundsException.
     */
    public static final int CURRENCY_SYMBOL_DEF_IDX = 5;
    /**
     * Payment kinds 0 to 3, with PAYMENT_OTHERS as 0.
     */
    public static final int PAYMENT_OTHERS = 0;
    public static final int PAYMENT_CASH = 1;
    public static final int PAYMENT_ALIPAY = 2;
    public static final int PAYMENT_WECHAT = 3;
    /**
     * Orientation codes 0 to 2. These are this app's own values, not Android's ActivityInfo
     * orientation constants.
     */
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
    public static final int SCREEN_ORIENTATION_AUTO = 2;

    public static final int NOTIFICATION_SOUND_NONE = 0;
    public static final int NOTIFICATION_SOUND_VOICE_ONLY = 1;
    public static final int NOTIFICATION_SOUND_SPEECH_CHINESE = 2;

    /**
     * Animation codes 0 to 6, with RANDOM as the highest value.
     */
    public static final int SLIDE_ANIM_EFFECT_CROSS_DISSOLVE = 0;
    public static final int SLIDE_ANIM_EFFECT_TRANS_RIGHT = 1;
    public static final int SLIDE_ANIM_EFFECT_FREE_FALL = 2;
    public static final int SLIDE_ANIM_EFFECT_3D_ROTATE_RIGHT = 3;
    public static final int SLIDE_ANIM_EFFECT_3D_ROTATE_UP = 4;
    public static final int SLIDE_ANIM_EFFECT_TAKE_A_SHOT = 5;
    public static final int SLIDE_ANIM_EFFECT_RANDOM = 6;

    /**
     * In the horizontal family LEFT is 1, while in the vertical family below LEFT is 0. The same
     * name carries different numbers depending on the family.
     */
    public static final int HORIZONTAL_CATEGORY_LIST_POS_CENTER = 0;
    public static final int HORIZONTAL_CATEGORY_LIST_POS_LEFT = 1;

    public static final int VERTICAL_CATEGORY_LIST_POS_LEFT = 0;
    public static final int VERTICAL_CATEGORY_LIST_POS_RIGHT = 1;

    /**
     * Width modes run from WIDE at 0 to NARROW at 2.
     */
    public static final int VERTICAL_CATEGORY_LIST_WIDTH_MODE_WIDE = 0;
    public static final int VERTICAL_CATEGORY_LIST_WIDTH_MODE_STANDARD = 1;
    public static final int VERTICAL_CATEGORY_LIST_WIDTH_MODE_NARROW = 2;

    public static final int DISH_CATEGORY_TAG_POS_BOTTOM = 0;
    public static final int DISH_CATEGORY_TAG_POS_TOP = 1;

    /**
     * Tag layout codes 0 to 2, separate from the tag position codes just above, which also start
     * at 0.
     */
    public static final int DISH_CATEGORY_TAG_LAYOUT_FULL_WIDTH = 0;
    public static final int DISH_CATEGORY_TAG_LAYOUT_SMART_LEFT = 1;
    public static final int DISH_CATEGORY_TAG_LAYOUT_SMART_CENTER = 2;

    /**
     * Category display modes 0 to 7. INVISIBLE is 3, in the middle of the range, not at either
     * end.
     */
    public static final int CATEGORY_DISPLAY_MODE_CENTER_LIGHT = 0;
    public static final int CATEGORY_DISPLAY_MODE_BOTTOM_LIGHT = 1;
    public static final int CATEGORY_DISPLAY_MODE_BOTTOM_DARK = 2;
    public static final int CATEGORY_DISPLAY_MODE_INVISIBLE = 3;
    public static final int CATEGORY_DISPLAY_MODE_CIRCLE_WHITE = 4;
    public static final int CATEGORY_DISPLAY_MODE_CIRCLE_BLACK = 5;
    public static final int CATEGORY_DISPLAY_MODE_CIRCLE_GREY = 6;
    public static final int CATEGORY_DISPLAY_MODE_ROUNDED_WHITE = 7;


    /**
     * Numeric order differs from name order: DENSER_2 is 5 and comes after CONCISE at 4, while
     * DENSER_1 is 3.
     */
    public static final int DISH_MENU_DISPLAY_MODE_DEFAULT = 0;
    public static final int DISH_MENU_DISPLAY_MODE_LIST = 1;
    public static final int DISH_MENU_DISPLAY_MODE_DENSER = 2;
    public static final int DISH_MENU_DISPLAY_MODE_DENSER_1 = 3;
    public static final int DISH_MENU_DISPLAY_MODE_CONCISE = 4;
    public static final int DISH_MENU_DISPLAY_MODE_DENSER_2 = 5;

    /**
     * Detail layout codes 0 to 3, with AUTO_ADAPT as the highest.
     */
    public static final int DISH_DETAIL_DISPLAY_MODE_DEFAULT = 0;
    public static final int DISH_DETAIL_DISPLAY_MODE_UP_AND_DOWN = 1;
    public static final int DISH_DETAIL_DISPLAY_MODE_LEFT_AND_RIGHT = 2;
    public static final int DISH_DETAIL_DISPLAY_MODE_AUTO_ADAPT = 3;

    /**
     * Image fitting codes 0 to 2, with DEFAULT as 0.
     */
    public static final int IMAGE_DISPLAY_MODE_DEFAULT = 0;
    public static final int IMAGE_DISPLAY_MODE_FIT = 1;
    public static final int IMAGE_DISPLAY_MODE_FILL = 2;

    /**
     * Swipe animation codes 0 to 4.
     */
    public static final int DISH_DETAIL_SWIPE_ANIM_DEFAULT = 0;
    public static final int DISH_DETAIL_SWIPE_ANIM_SCALE_UP = 1;
    public static final int DISH_DETAIL_SWIPE_ANIM_EXPAND_HORIZONTAL = 2;
    public static final int DISH_DETAIL_SWIPE_ANIM_EXPAND_VERTICAL = 3;
    public static final int DISH_DETAIL_SWIPE_ANIM_PAGE_FLIP = 4;

    /**
     * Non-final and starts at -1, which is outside every 0-based mode range declared above. Like
     * the field after it, it can be reassigned at runtime and holds one shared value for the whole
     * process.
     */
    public static int DISPLAY_MODE_GLOBAL_SETTINGS = -1;
    public static int DISPLAY_SCALE_SIZE_GLOBAL_SETTINGS = 0;

    /**
     * The setting codes run from 21 to 50 but are not declared in order: CATEGORY_MORE is 45 and
     * UPDATED is 33.
     */
    public static final int CODE_SETTING_SLIDE = 21;
    public static final int CODE_SETTING_PRINT = 22;
    public static final int CODE_SETTING_DISH = 23;
    public static final int CODE_SETTING_PRINT_CATEGORY = 24;
    public static final int CODE_SETTING_TASTE = 25;
    public static final int CODE_SETTING_CATEGORY = 26;
    public static final int CODE_SETTING_CATEGORY_MORE = 45;
    public static final int CODE_SETTING_CURRENCY = 27;
    public static final int CODE_SETTING_DISPLAY = 28;
    public static final int CODE_SETTING_FUNCTION = 29;
    public static final int CODE_SETTING_SECURITY = 30;
    public static final int CODE_SETTING_RSC_UPDATE = 31;
    public static final int CODE_SETTING_DISPLAY_ITEM = 34;
    public static final int CODE_SETTING_DISPLAY_MENU = 35;
    public static final int CODE_SETTING_DISPLAY_CATEGORY = 36;
    public static final int CODE_SETTING_DISPLAY_IMAGE = 37;
    public static final int CODE_SETTING_VIDEO = 38;
    public static final int CODE_SETTING_SURCHARGE = 39;
    public static final int CODE_SETTING_SOUND_EFFECT = 40;
    public static final int CODE_SETTING_SOUND_REPEAT_COUNT = 41;
    public static final int CODE_SETTING_UPDATED = 33;
    public static final int CODE_SETTING_TASTE_GROUP = 42;
    public static final int CODE_SETTING_TASTE_GROUP_TASTE = 43;
    public static final int CODE_SETTING_ITEM_MORE = 44;
    public static final int CODE_SETTING_MENU_SIZE_SCALE = 46;
    public static final int CODE_SETTING_LINKED_ITEM = 47;
    public static final int CODE_SETTING_LEADERBOARD = 48;
    public static final int CODE_SETTING_LANGUAGE = 49;
    public static final int CODE_SETTING_TEXT_ENCODING = 50;


    /**
     * Language codes 0 to 4, with SYS_LANG_DEFAULT as 0.
     */
    public static final int SYS_LANG_DEFAULT = 0;
    public static final int SYS_LANG_SIMP_CHN = 1;
    public static final int SYS_LANG_TRAD_CHN = 2;
    public static final int SYS_LANG_ENG = 3;
    public static final int SYS_LANG_JAP = 4;

    /**
     * Download states 0 to 3.
     */
    public static final int DOWNLOAD_STATE_STOP = 0;
    public static final int DOWNLOAD_STATE_PREPARE = 1;
    public static final int DOWNLOAD_STATE_LOADING = 2;
    public static final int DOWNLOAD_STATE_PAUSE = 3;

    /**
     * Apart from ALL at 0, each value is the record count itself; for example,
     * LEADERBOARD_NUM_RECORDS_30 is 30.
     */
    public static final int LEADERBOARD_NUM_RECORDS_ALL = 0;
    public static final int LEADERBOARD_NUM_RECORDS_10 = 10;
    public static final int LEADERBOARD_NUM_RECORDS_20 = 20;
    public static final int LEADERBOARD_NUM_RECORDS_30 = 30;
    public static final int LEADERBOARD_NUM_RECORDS_40 = 40;
    public static final int LEADERBOARD_NUM_RECORDS_50 = 50;

    /**
     * Non-final Strings, so they are not compile-time constants and every read sees the current
     * value, including any reassignment made at runtime.
     */
    public static String JDDD = "JDDD";
    public static String JDXX = "JDXX";
}
