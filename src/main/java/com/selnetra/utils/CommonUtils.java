/*
 * Keeps the app's device settings as static accessors over Android SharedPreferences files and one
 * EncryptedPreferences store, plus a few device, memory, network and number helpers. Plain
 * settings are grouped by file name: order, dish, slide, printer, table, display, payment
 * ("quick"), currency, sync, misc ("restaurant") and pad_state. Values written through CipherUtils
 * live in the encrypted singleton. Several getters move a value on first read: if the encrypted
 * store lacks the key, they read the plain file, remove the key there and write it encrypted, so
 * later calls take the encrypted branch. resetSystemSettings and unregisterDevice wipe whole
 * files, and the currency symbol is cached in a static field that the reset clears.
 */
package com.selnetra.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.main.EasyOrder;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Every member is static, so the class has no instance state besides the cached currency symbol.
 * Each accessor looks its file up again by name through getApplication(); Android hands back the
 * same SharedPreferences object for a given name within a process, so repeated lookups cost little
 * and see each other's writes at once.
 */
public class CommonUtils {
    /**
     * File and key share the literal "account". Only getAccount's migration branch reads this
     * plain file; once that branch has run, the live value sits under the same key in the
     * encrypted store.
     */
    private static final String PREF_FILE_ACCOUNT = "account";
    private static final String PREF_KEY_ACCOUNT = "account";

    /**
     * One file holds the settings for every printer. Each key is a base name with the printer id
     * appended, so one printer's values never overwrite another's, and resetSystemSettings clears
     * all printers in a single call.
     */
    private static final String PREF_FILE_PRINTER = "printer";
    /**
     * The dish file holds item and catalogue flags, the item-config sync times, the file-server
     * settings and the legacy category-list flags. resetSystemSettings clears it.
     */
    private static final String PREF_FILE_DISH = "dish";
    /**
     * The misc file holds only the restaurant name and the privacy-agreement flag. Neither
     * resetSystemSettings nor unregisterDevice clears it, so both values survive a reset and an
     * unregister.
     */
    private static final String PREF_FILE_MISC = "restaurant";
    /**
     * This file holds plain copies of the device token, system mode and current system mode only
     * until their getters move them into the encrypted store. unregisterDevice clears the whole
     * file.
     */
    private static final String PREF_FILE_SYSTEM_MODE = "pad_state";
    /**
     * The currency file stores an index under "state" and a custom symbol text under "symbol". The
     * display file also uses the key "state", for a different value; the two never collide because
     * they live in different files.
     */
    private static final String PREF_FILE_CURRENCY = "symbol";
    private static final String PREF_KEY_CURRENCY_STATE = "state";
    private static final String PREF_KEY_CURRENCY_SYMBOL = "symbol";
    /**
     * These literals are the keys as stored on the device. Renaming one leaves values already on
     * disk unreachable, and the getter then falls back to its default, so the strings must stay
     * exactly as written.
     */
    private static final String PREF_KEY_IS_STRETCH_BG_IMAGE = "isStretchBGImage";
    private static final String PREF_KEY_IS_SWIPE_NEXT_ITEM = "isSwipeNextItemEnabled";
    private static final String PREF_KEY_IS_SWIPE_NEXT_IMAGE = "isSwipeNextIamgeEnabled";
    private static final String PREF_KEY_ITEM_SWIPE_ANIM = "dishDetailSwipeAnim";
    /**
     * The restaurant name is kept under this key in the misc file, which neither reset path
     * touches.
     */
    private static final String PREF_KEY_RESTAURANT = "restaurant";

    /**
     * The privacy flag is kept in the misc file, while the skip-main-page flag below is kept in
     * the display file. The reset therefore clears the second but keeps the first.
     */
    private static final String PREF_KEY_IS_PRIVACY_AGREED = "isPrivacyAgreed";
    private static final String PREF_KEY_IS_SKIP_MAIN_PAGE = "isSkipMainPage";

    /**
     * Every preference read, file lookup and string resource in this class goes through this
     * Context. EasyOrder's instance must therefore exist before any method here is called, or the
     * first getSharedPreferences call throws a NullPointerException.
     */
    private static Application getApplication() {
        return EasyOrder.getInstance();
    }

    /**
     * Builds a token that depends only on the device's ANDROID_ID. The same device always gets the
     * same string back, so regenerating it is harmless when nothing is stored.
     */
    public static String generateDeviceToken() {
        // Prefixing "" turns a null ANDROID_ID into the text "null" rather than throwing. Such a
        // device still gets a stable token, just a shared one.
        String deviceId = "" + Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The String hash (an int, sign-extended to long) fills the high 64 bits and the low half
        // is a fixed constant, so the hash is the only part that varies. Two ids with equal hashes
        // produce the same token.
        UUID uuid = new UUID(deviceId.hashCode(), 0L);

        // The UUID text is 36 characters, including four hyphens. With the literal prefix and the
        // hyphens removed, the result is 4 + 32 = 36 characters, all lowercase hex after the
        // prefix.
        String tmpUuid = "gpad" + uuid.toString();
        tmpUuid  =tmpUuid.replace("-","");
        return tmpUuid;
    }

    /**
     * Returns the versionName from the manifest of this package. If the lookup fails, for example
     * with a NameNotFoundException, it prints the stack trace and returns the text "0", so callers
     * always get a non-exception result.
     */
    public static String getVersionName() {
        Context context = getApplication();
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            // A flags value of 0 asks for the basic PackageInfo only, which is enough for
            // versionName.
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return info.versionName;
    }

    /*
    * 获取系统可用内存
    * */
    public static long getAvailableMemory() {
        // Works out how much more the heap can grow before hitting the VM limit, in bytes. For
        // example, with maxMemory 256 MB, totalMemory 64 MB and freeMemory 16 MB, used is 48 MB
        // and the result is 256 - 48 = 208 MB.
        Runtime runtime = Runtime.getRuntime();
        long totalMemory = runtime.totalMemory();
        // Memory in use is what the runtime has claimed minus what is still free inside that
        // claim.
        long currentMemory = totalMemory - runtime.freeMemory();
        return (runtime.maxMemory() - currentMemory);
    }

    /**
     * Returns the heap ceiling in bytes. getAvailableMemory measures against this same value.
     */
    public static long getMaxMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory();
    }

    /*
    * 判断是否存在 SDCard
    * */
    @SuppressWarnings("deprecation")
    public static boolean hasSDCard() {
        // Only the exact MEDIA_MOUNTED state counts. A read-only mount, a removed card or a shared
        // card all return false.
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    /**
     * Reads the account name, moving it from the plain "account" file into the encrypted store the
     * first time. When neither store has a value, the default "test" is returned and also written
     * to the encrypted store, so later calls return "test" from there.
     */
    public static String getAccount() {
        // After one pass through the else branch the encrypted key exists, so the plain file is
        // read at most once per install.
        if(EncryptedPreferences.getSingletonInstance().contains(PREF_KEY_ACCOUNT)) {
            return CipherUtils.getEncryptedString(PREF_KEY_ACCOUNT,
                    "test");
        } else {
            // The order matters: read the plain value first, then remove it, then save it
            // encrypted. Reversing the read and the remove would lose the stored account.
            SharedPreferences sp = getApplication().getSharedPreferences(
                    PREF_FILE_ACCOUNT, Context.MODE_PRIVATE);
            String account = sp.getString(PREF_KEY_ACCOUNT, "test");
            getApplication().getSharedPreferences(PREF_FILE_ACCOUNT, Context.MODE_PRIVATE).edit().remove(PREF_KEY_ACCOUNT).apply();
            saveAccount(account);
            return account;
        }
    }

    /**
     * Writes only to the encrypted store. The plain "account" file is not touched, because
     * getAccount has already removed its copy by the time this branch matters.
     */
    public static void saveAccount(String account) {
        CipherUtils.setEncryptedString(PREF_KEY_ACCOUNT, account);
    }

    /**
     * The flag lives only in the encrypted store and has no plain-file migration. When it has
     * never been set, it reads as false.
     */
    private static final String PREF_KEY_FORBIDDEN = "isForbidden";
    public static boolean isSystemForbidden() {
        return CipherUtils.getEncryptedBoolean(PREF_KEY_FORBIDDEN, false);
    }

    /**
     * unregisterDevice does not reset this flag, so a forbidden state outlasts unregistering.
     */
    public static void setSystemForbidden(boolean isForbidden) {
        CipherUtils.setEncryptedBoolean(PREF_KEY_FORBIDDEN, isForbidden);
    }

    /**
     * Kept encrypted. An unset code reads as the empty string, and unregisterDevice writes ""
     * back.
     */
    private static final String PREF_KEY_SCY_CODE = "scyCode";
    public static String getSecurityCode() {
        return CipherUtils.getEncryptedString(PREF_KEY_SCY_CODE,
                "");
    }

    public static void saveSecurityCode(String code) {
        CipherUtils.setEncryptedString(PREF_KEY_SCY_CODE, code);
    }

    /**
     * Kept encrypted like the security code. It is empty until saved, and unregisterDevice resets
     * it to "".
     */
    private static final String PREF_KEY_ADMIN_PASSWORD = "adminPassword";
    public static String getAdminPassword() {
        return CipherUtils.getEncryptedString(PREF_KEY_ADMIN_PASSWORD,
                "");
    }

    public static void saveAdminPassword(String password) {
        CipherUtils.setEncryptedString(PREF_KEY_ADMIN_PASSWORD, password);
    }

    /**
     * The same key name is used in the encrypted store and in the plain pad_state file that
     * getStoredDeviceToken migrates from.
     */
    private static final String PREF_KEY_DEVICE_TOKEN = "deviceToken";
    /**
     * Kept in the misc file, so the name survives both resetSystemSettings and unregisterDevice.
     */
    public static void saveRestaurantName(String name) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_MISC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_KEY_RESTAURANT, name);
        editor.apply();
    }

    /**
     * Returns "" when no name has been saved.
     */
    public static String getRestaurantName() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_MISC, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_RESTAURANT, "");
    }

    /**
     * Kept in the misc file, so agreement is not asked again after a settings reset or an
     * unregister.
     */
    public static void setPrivacyAgreementAgreed(boolean isAgreed) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_MISC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_PRIVACY_AGREED, isAgreed);
        editor.apply();
    }

    /**
     * Defaults to false until setPrivacyAgreementAgreed(true) has been applied.
     */
    public static boolean isPrivacyAgreementAgreed() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_MISC, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_PRIVACY_AGREED, false);
    }

    /**
     * Writes only the encrypted copy. getStoredDeviceToken will then take its encrypted branch and
     * return this value.
     */
    public static void saveStoredDeviceToken(String token) {
        CipherUtils.setEncryptedString(PREF_KEY_DEVICE_TOKEN,
                token);
    }

    /**
     * Returns the saved token when there is one, else a token derived from ANDROID_ID. The derived
     * token is not saved here, but each call rebuilds the same string, so callers see a stable
     * value either way.
     */
    public static String getDeviceToken() {
        String token = getStoredDeviceToken();
        // An empty string counts as "no token". The migration in getStoredDeviceToken writes ""
        // when nothing existed, so that case also falls through to generation.
        if (StrUtils.isEmptyStr(token)) {
            // 重新生成唯一ID
            return generateDeviceToken();
        } else {
            return token;
        }
    }

    /**
     * Reads the saved token, moving it out of pad_state on first use. The else branch writes the
     * value encrypted even when it is "". After that the key exists and the plain file is never
     * read again.
     */
    public static String getStoredDeviceToken() {
        if(EncryptedPreferences.getSingletonInstance().contains(PREF_KEY_DEVICE_TOKEN)) {
            return CipherUtils.getEncryptedString(PREF_KEY_DEVICE_TOKEN, "");
        } else {
            SharedPreferences sp = getApplication().getSharedPreferences(
                    PREF_FILE_SYSTEM_MODE, Context.MODE_PRIVATE);
            String deviceToken = sp.getString(PREF_KEY_DEVICE_TOKEN, "");
            // The plain copy is removed before the encrypted copy is written, so the value exists
            // in only one store after this call.
            getApplication().getSharedPreferences(PREF_FILE_SYSTEM_MODE, Context.MODE_PRIVATE).edit().remove(PREF_KEY_DEVICE_TOKEN).apply();
            saveStoredDeviceToken(deviceToken);
            return deviceToken;
        }
    }

    private static final String PREF_KEY_SYSTEM_MODE = "pad_kind";
    /**
     * Writes only the encrypted copy. unregisterDevice calls this with 0.
     */
    public static void saveSystemMode(int mode) {
        CipherUtils.setEncryptedInt(PREF_KEY_SYSTEM_MODE, mode);
    }

    /**
     * Moves the mode out of pad_state the first time, defaulting to 0 when it is absent from both
     * stores. getCurrentSystemMode depends on this method to supply its fallback.
     */
    public static int getSystemMode() {
        if(EncryptedPreferences.getSingletonInstance().contains(PREF_KEY_SYSTEM_MODE)) {
            return CipherUtils.getEncryptedInt(PREF_KEY_SYSTEM_MODE, 0);
        } else {
            SharedPreferences sp = getApplication().getSharedPreferences(
                    PREF_FILE_SYSTEM_MODE, Context.MODE_PRIVATE);
            int mode = sp.getInt(PREF_KEY_SYSTEM_MODE, 0);
            getApplication().getSharedPreferences(PREF_FILE_SYSTEM_MODE, Context.MODE_PRIVATE).edit().remove(PREF_KEY_SYSTEM_MODE).apply();
            saveSystemMode(mode);
            return mode;
        }
    }

    private static final String PREF_KEY_CURRENT_SYSTEM_MODE = "current_system_mode";
    public static void saveCurrentSystemMode(int mode) {
        CipherUtils.setEncryptedInt(PREF_KEY_CURRENT_SYSTEM_MODE, mode);
    }

    /**
     * Returns the mode currently in use, which falls back to the base system mode when none has
     * been saved. For example, with a saved system mode of 2 and no current mode in either store,
     * the result is 2, and 2 is then saved encrypted as the current mode.
     */
    public static int getCurrentSystemMode() {
        EncryptedPreferences encryptedPreferences = EncryptedPreferences.getSingletonInstance();
        // Called before the contains check so its value can be the default in both branches below.
        // Calling it can itself trigger the system-mode migration.
        int systemMode = getSystemMode();

        if(encryptedPreferences.contains(PREF_KEY_CURRENT_SYSTEM_MODE)) {
            return CipherUtils.getEncryptedInt(PREF_KEY_CURRENT_SYSTEM_MODE, systemMode);
        } else {
            SharedPreferences sp = getApplication().getSharedPreferences(
                    PREF_FILE_SYSTEM_MODE, Context.MODE_PRIVATE);
            // A missing plain value takes the base system mode, not 0, so a device that never
            // changed its current mode inherits its base one.
            int mode = sp.getInt(PREF_KEY_CURRENT_SYSTEM_MODE, systemMode);
            getApplication().getSharedPreferences(PREF_FILE_SYSTEM_MODE, Context.MODE_PRIVATE).edit().remove(PREF_KEY_CURRENT_SYSTEM_MODE).apply();
            saveCurrentSystemMode(mode);
            return mode;
        }
    }

    /**
     * Because this goes through getCurrentSystemMode, a device that never saved a current mode is
     * in print mode exactly when its base system mode is 2.
     */
    public static boolean isPrintMode() {
        // mode 2 is the print mode
        return (getCurrentSystemMode() == 2);
    }

    /*
        密码保护选项
        0 设置, 默认为需要密码
        1 查看历史按单, 默认为不需要密码
        2 点单, 默认为不需要密码
        3 折扣设置, 默认为不需要密码
        4 只菜页面, 默认为不需要密码
        5 打单, 默认为不需要密码
        6 删除未付款订单, 默认为不需要密码
        7 删除已付款订单, 默认为需要密码
        8 删除出过单的已付款历史订单, 默认为需要密码
    */

    private static final String PREF_FILE_ORDER = "order";
    /**
     * Indexed by PW_PROTECTION.ordinal(), so entry i belongs to the i-th constant: 9 keys for 9
     * constants. Adding a constant without adding a key here makes both accessors throw
     * ArrayIndexOutOfBoundsException. "is_on" also names the slide key, but in a different file.
     */
    private static final String[] PasswordProtectionKey = {
            "is_on",  "is_on1", "is_on2", "is_on3",
            "is_on4", "is_on5", "is_on6", "is_on7", "is_on8" };

    /**
     * The declaration order is a storage contract. Reordering the constants makes each one read
     * the key stored for another.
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
    }

    /**
     * Writes to the order file, so resetSystemSettings returns every protection to the defaults in
     * isPasswordOn.
     */
    public static void setPasswordOn(PW_PROTECTION p, boolean isOn) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PasswordProtectionKey[p.ordinal()], isOn);
        editor.apply();
    }

    /**
     * Returns the stored flag, or the built-in default when none is stored: on for settings,
     * deleting paid orders and deleting history orders, off for the other six. This matches the
     * numbered list above.
     */
    public static boolean isPasswordOn(PW_PROTECTION p) {
        boolean isOn;

        if (p == PW_PROTECTION.PW_PROTECTION_SETTING
                || p == PW_PROTECTION.PW_PROTECTION_DELETE_PAID_ORDER
                || p == PW_PROTECTION.PW_PROTECTION_DELETE_HISTORY_ORDER) {
            isOn = true;
        } else {
            isOn = false;
        }

        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);

        // An explicitly stored false overrides a true default. Once saved, the default is never
        // consulted again until the order file is cleared.
        return sp.getBoolean(PasswordProtectionKey[p.ordinal()], isOn);
    }

    /**
     * Slide settings share one file that resetSystemSettings clears. The index keys and the value
     * keys are separate entries, and writing one never updates the other.
     */
    private static final String PREF_FILE_SLIDE = "slide";
    private static final String PREF_KEY_SLIDE_WAITING_TIME_IDX = "standingTime";
    private static final String PREF_KEY_SLIDE_DURATION_IDX = "slideDuration";
    private static final String PREF_KEY_SLIDE_WAITING_TIME = "slideSetTime";	//等待时间
    private static final String PREF_KEY_SLIDE_DURATION = "slideCustomDuration";	//播放时间
    private static final String PREF_KEY_SLIDE_ANIM = "slideAnim";

    /**
     * Uses PREF_KEY_IS_ON, declared further down. That is legal for a compile-time constant, and
     * the key "is_on" here lives in the slide file.
     */
    public static void setSlideOn(boolean isOn) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_ON, isOn);
        editor.apply();
    }

    /**
     * The slideshow is off until enabled, and it is off again after a reset.
     */
    public static boolean isSlideOn() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_ON, false);
    }

    /**
     * Defaults to index 0. Nothing here ties the index to getSlideWaitingTime, so callers must
     * keep the two consistent themselves.
     */
    public static int getSlideWaitingTimeIdx() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE,
                Context.MODE_PRIVATE);

        return sp.getInt(PREF_KEY_SLIDE_WAITING_TIME_IDX, 0);
    }

    public static void setSlideWaitingTimeIdx(int idx) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_SLIDE_WAITING_TIME_IDX, idx);
        editor.apply();
    }

    /**
     * Defaults to 5 when unset, independent of the stored index.
     */
    public static int getSlideWaitingTime() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE,
                Context.MODE_PRIVATE);

        return sp.getInt(PREF_KEY_SLIDE_WAITING_TIME, 5);
    }

    public static void setSlideWaitingTime(int time) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_SLIDE_WAITING_TIME, time);
        editor.apply();
    }

    /**
     * Defaults to index 0 and is stored separately from the duration value.
     */
    public static int getSlideDurationIdx() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE,
                Context.MODE_PRIVATE);

        return sp.getInt(PREF_KEY_SLIDE_DURATION_IDX, 0);
    }

    public static void setSlideDurationIdx(int idx) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_SLIDE_DURATION_IDX, idx);
        editor.apply();
    }

    /**
     * Defaults to 1 when unset.
     */
    public static int getSlideDurationTime() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE,
                Context.MODE_PRIVATE);

        return sp.getInt(PREF_KEY_SLIDE_DURATION, 1);
    }

    public static void setSlideDurationTime(int time) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_SLIDE_DURATION, time);
        editor.apply();
    }

    /**
     * Defaults to animation 0, with the value kept as an opaque int.
     */
    public static int getSlideshowAnim() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE,
                Context.MODE_PRIVATE);

        return sp.getInt(PREF_KEY_SLIDE_ANIM, 0);
    }

    public static void setSlideshowAnim(int anim) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_SLIDE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_SLIDE_ANIM, anim);
        editor.apply();
    }

    /**
     * The table file keys are "isOn", "no", "lastno" and "isSaveLastTable". "isOn" is also the
     * QR-code key, but in the "quick" file, so they do not collide.
     */
    private static final String PREF_FILE_TABLE = "table";
    private static final String PREF_KEY_TABLE_NO_IS_FIXED = "isOn";
    private static final String PREF_KEY_TABLE_NO_FIXED = "no";
    private static final String PREF_KEY_TABLE_NO_LAST = "lastno";
    private static final String PREF_KEY_TABLE_NO_IS_SAVE_LAST = "isSaveLastTable";

    /**
     * Used with the "quick" payment file, declared further down as PREF_FILE_PAYMENT.
     */
    private static final String PREF_KEY_IS_PAYMENT_ENABLED = "paymentEnabled";

    /**
     * The sync file holds the sync time and version. resetSystemSettings keeps it, while
     * unregisterDevice clears it.
     */
    private static final String PREF_FILE_SYNC = "sync";
    private static final String PREF_KEY_SYNC_TIME = "syncTime";
    private static final String PREF_KEY_SYNC_VERSION = "version";
    /**
     * Unlike the other sync keys, this one and the modify-time key below are stored in the dish
     * file, so a settings reset clears them even though the sync file survives.
     */
    private static final String PREF_KEY_SYNC_ITEM_CONFIG_TIME = "syncItemConfigTime";

    private static final String PREF_KEY_MOD_ITEM_CONFIG_TIME = "modItemConfigTime";

    /**
     * Builds a PrinterSetting by reading every per-printer key for one id. Each getter applies its
     * own default, so a printer that was never configured still yields a complete object, for
     * example with the IP taken from the fixed default list.
     */
    public static PrinterSetting getPrinterSetting(int itemId) {
        boolean isOn = getPrinterIsOn(itemId);
        boolean printRemarks = isPrinterPrintRemark(itemId);
        boolean isSavingMode = getPrinterIsSavingMode(itemId);
        boolean isOneSheetPerItem = isPrinterOneSheetPerItem(itemId);
        boolean isCashier = isPrinterCashier(itemId);
        boolean isPrintNewOrder = isPrinterPrintNewOrder(itemId);
        boolean isLeftRightAligned = isPrinterLeftRightAligned(itemId);
        boolean isEnlargeShopName = isPrinterEnlargeShopName(itemId);
        boolean isEnlargeTableNum = isPrinterEnlargeTableNum(itemId);
        boolean isEnlargeItemRow = isPrinterEnlargeItemRow(itemId);
        boolean isEnlargeTotalPrice = isPrinterEnlargeTotalPrice(itemId);
        boolean isPrintItemPrice = isPrinterPrintItemPrice(itemId);
        boolean isPrintTotal = isPrinterPrintTotal(itemId);
        boolean isSmartTextWrapping = isPrinterSmartTextWrapping(itemId);
        boolean isOneTastePerRow = isPrinterOneTastePerRow(itemId);
        boolean isItemOrderByName = isPrinterItemOrderByName(itemId);
        int mode = getPrinterMode(itemId);
        int autoPrintBits = getPrinterAutoPrintBits(itemId);
        String name = getPrinterName(itemId);
        String ip = getPrinterIP(itemId);
        String header = getPrinterHeader(itemId);
        String footer = getPrinterFooter(itemId);
        // This is a fresh HashSet copy, so the PrinterSetting can change it without touching the
        // preference's internal set.
        Set<String> nonPrintableItemId = getPrinterNonPrintableSet(itemId);
        boolean printShopName = isPrinterPrintShopName(itemId);
        boolean largerLineSpacing = isPrinterLargerLineSpacing(itemId);
        boolean printHeaderImage = isPrinterPrintHeaderImage(itemId);
        boolean printFooterImage = isPrinterPrintFooterImage(itemId);
        int headerImageSizeScale = getPrinterHeaderImageSizeScale(itemId);
        int footerImageSizeScale = getPrinterFooterImageSizeScale(itemId);
        String footerImageDesc = getPrinterFooterImageDesc(itemId);

        // The constructor takes its arguments by position and most of them are booleans, so the
        // order here must match PrinterSetting's parameter list exactly. Note that item-price and
        // total come before the enlarge flags here, unlike the read order above. A swap would
        // still compile and silently mix up settings.
        return new PrinterSetting(itemId,
                isOn,
                printRemarks,
                isSavingMode,
                isOneSheetPerItem,
                isCashier,
                isPrintNewOrder,
                isLeftRightAligned,
                isPrintItemPrice,
                isPrintTotal,
                isEnlargeShopName,
                isEnlargeTableNum,
                isEnlargeItemRow,
                isEnlargeTotalPrice,
                isSmartTextWrapping,
                isOneTastePerRow,
                isItemOrderByName,
                mode,
                autoPrintBits,
                name,
                ip,
                header,
                footer,
                nonPrintableItemId,
                printShopName,
                largerLineSpacing,
                printHeaderImage,
                printFooterImage,
                headerImageSizeScale,
                footerImageSizeScale,
                footerImageDesc);
    }

    /**
     * The key is the base name plus the id, for example printer 3 uses "is_use_printer3". Ids 1
     * and 11 still get distinct keys because the whole number is appended.
     */
    private static final String PrinterInUseKey = "is_use_printer";
    public static void setPrinterOn(int itemId, boolean isOn) {
        String key = PrinterInUseKey + itemId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * A printer is off until setPrinterOn stores true.
     */
    private static boolean getPrinterIsOn(int itemId) {
        String key = PrinterInUseKey + itemId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * The saving-mode key wraps the id, so printer 3 uses "p3_mode".
     */
    private static final String PrinterIsPaperSavingKeyPrefix = "p";
    private static final String PrinterIsPaperSavingKeySuffix = "_mode";
    public static void setPrinterSavingMode(int printerId, boolean isSaving) {
        String key = PrinterIsPaperSavingKeyPrefix + printerId
                + PrinterIsPaperSavingKeySuffix;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isSaving);
        editor.apply();
    }

    /**
     * Paper saving defaults to on (true) for a printer that has never been set.
     */
    private static boolean getPrinterIsSavingMode(int printerId) {
        String key = PrinterIsPaperSavingKeyPrefix + printerId
                + PrinterIsPaperSavingKeySuffix;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    /**
     * The remark key is "remark_printer" plus the id.
     */
    private static final String PrinterRemarkKey = "remark_printer";
    public static void setPrinterPrintRemark(int printerId, boolean isOn) {
        String key = PrinterRemarkKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * Remarks print by default (true).
     */
    private static boolean isPrinterPrintRemark(int printerId) {
        String key = PrinterRemarkKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    /**
     * The one-sheet-per-item key is "one_item_printer" plus the id.
     */
    private static final String PrintOneItemKey = "one_item_printer";
    public static void setPrinterOneSheetPerItem(int printerId, boolean isOn) {
        String key = PrintOneItemKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * Defaults to false, so one sheet covers all items unless enabled.
     */
    private static boolean isPrinterOneSheetPerItem(int printerId) {
        String key = PrintOneItemKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }
    /**
     * The cashier key is "cashier_printer" plus the id.
     */
    private static final String PrintCashierKey = "cashier_printer";
    public static void setPrinterCashier(int printerId, boolean isOn) {
        String key = PrintCashierKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * No printer is a cashier printer until set.
     */
    private static boolean isPrinterCashier(int printerId) {
        String key = PrintCashierKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * The new-order key is "print_new_order" plus the id.
     */
    private static final String PrintNewOrderKey = "print_new_order";
    public static void setPrinterPrintNewOrder(int printerId, boolean isOn) {
        String key = PrintNewOrderKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * Defaults to true.
     */
    private static boolean isPrinterPrintNewOrder(int printerId) {
        String key = PrintNewOrderKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    /**
     * The left-right alignment key is the base name plus the id.
     */
    private static final String PrinterLeftRightAlignedKey = "left_right_aligned";
    public static void setPrinterLeftRightAligned(int printerId, boolean isOn) {
        String key = PrinterLeftRightAlignedKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * Defaults to true.
     */
    private static boolean isPrinterLeftRightAligned(int printerId) {
        String key = PrinterLeftRightAlignedKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    /**
     * The smart-wrapping key is the base name plus the id.
     */
    private static final String PrinterSmartTextWrappingKey = "smart_text_wrapping";
    public static void setPrinterSmartTextWrapping(int printerId, boolean isOn) {
        String key = PrinterSmartTextWrappingKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    private static boolean isPrinterSmartTextWrapping(int printerId) {
        String key = PrinterSmartTextWrappingKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * The one-taste-per-row key is the base name plus the id.
     */
    private static final String PrinterOneTastePerRow = "one_taste_per_row";
    public static void setPrinterOneTastePerRow(int printerId, boolean isOn) {
        String key = PrinterOneTastePerRow + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    private static boolean isPrinterOneTastePerRow(int printerId) {
        String key = PrinterOneTastePerRow + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * The item-price key is "print_item_price_printer" plus the id.
     */
    private static final String PrintItemPriceKey = "print_item_price_printer";
    public static void setPrinterPrintItemPrice(int printerId, boolean isOn) {
        String key = PrintItemPriceKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * Defaults to true.
     */
    private static boolean isPrinterPrintItemPrice(int printerId) {
        String key = PrintItemPriceKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    /**
     * The total key is "print_total_printer" plus the id.
     */
    private static final String PrintTotalKey = "print_total_printer";
    public static void setPrinterPrintTotal(int printerId, boolean isOn) {
        String key = PrintTotalKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * Defaults to true.
     */
    private static boolean isPrinterPrintTotal(int printerId) {
        String key = PrintTotalKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    /**
     * The shop-name key is "print_shop_name" plus the id.
     */
    private static final String PrintShopNameKey = "print_shop_name";
    public static void setPrinterPrintShopName(int printerId, boolean isOn) {
        String key = PrintShopNameKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * Defaults to true.
     */
    private static boolean isPrinterPrintShopName(int printerId) {
        String key = PrintShopNameKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    /**
     * The line-spacing key is the base name plus the id.
     */
    private static final String PrinterLargerLineSpacingKey = "larger_line_spacing";
    public static void setPrinterLargerLineSpacing(int printerId, boolean isOn) {
        String key = PrinterLargerLineSpacingKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    private static boolean isPrinterLargerLineSpacing(int printerId) {
        String key = PrinterLargerLineSpacingKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * The header-image key is the base name plus the id.
     */
    private static final String PrintHeaderImageKey = "print_header_image";
    public static void setPrinterPrintHeaderImage(int printerId, boolean isOn) {
        String key = PrintHeaderImageKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    private static boolean isPrinterPrintHeaderImage(int printerId) {
        String key = PrintHeaderImageKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * The footer-image key is the base name plus the id.
     */
    private static final String PrintFooterImageKey = "print_footer_image";
    public static void setPrinterPrintFooterImage(int printerId, boolean isOn) {
        String key = PrintFooterImageKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    private static boolean isPrinterPrintFooterImage(int printerId) {
        String key = PrintFooterImageKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * The footer image text is stored per printer under the base name plus the id.
     */
    private static final String PrinterFooterImageDescKey = "footer_image_desc";
    public static void setPrinterFooterImageDesc(int printerId, String desc) {
        String key = PrinterFooterImageDescKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, desc);
        editor.apply();
    }

    /**
     * Returns "" when no description has been saved.
     */
    private static String getPrinterFooterImageDesc(int printerId) {
        String key = PrinterFooterImageDescKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * The header image scale is an int stored per printer.
     */
    private static final String PrinterHeaderImageSizeScaleKey = "header_image_size_scale";
    public static void setPrinterHeaderImageSizeScale(int printerId, int scale) {
        String key = PrinterHeaderImageSizeScaleKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, scale);
        editor.apply();
    }

    /**
     * Public, unlike most printer getters. It returns 68 when no scale has been stored.
     */
    public static int getPrinterHeaderImageSizeScale(int printerId) {
        String key = PrinterHeaderImageSizeScaleKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getInt(key, 68);
    }

    /**
     * The footer image scale is stored the same way as the header scale.
     */
    private static final String PrinterFooterImageSizeScaleKey = "footer_image_size_scale";
    public static void setPrinterFooterImageSizeScale(int printerId, int scale) {
        String key = PrinterFooterImageSizeScaleKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, scale);
        editor.apply();
    }

    /**
     * Also returns 68 when unset, independent of the header scale.
     */
    public static int getPrinterFooterImageSizeScale(int printerId) {
        String key = PrinterFooterImageSizeScaleKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getInt(key, 68);
    }

    /**
     * The enlarge-shop-name key is the base name plus the id.
     */
    private static final String EnlargeShopNameKey = "enlarge_shop_name_printer";
    public static void setPrinterEnlargeShopName(int printerId, boolean isOn) {
        String key = EnlargeShopNameKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * Defaults to true, unlike the other enlarge flags.
     */
    private static boolean isPrinterEnlargeShopName(int printerId) {
        String key = EnlargeShopNameKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    /**
     * The enlarge-table-number key is the base name plus the id.
     */
    private static final String EnlargeTableNumKey = "enlarge_table_num_printer";
    public static void setPrinterEnlargeTableNum(int printerId, boolean isOn) {
        String key = EnlargeTableNumKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    private static boolean isPrinterEnlargeTableNum(int printerId) {
        String key = EnlargeTableNumKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * The enlarge-item-row key is the base name plus the id.
     */
    private static final String EnlargeItemRowKey = "enlarge_item_row_printer";
    public static void setPrinterEnlargeItemRow(int printerId, boolean isOn) {
        String key = EnlargeItemRowKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    private static boolean isPrinterEnlargeItemRow(int printerId) {
        String key = EnlargeItemRowKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * The enlarge-total key is the base name plus the id.
     */
    private static final String EnlargeTotalPrice = "enlarge_total_price_printer";
    public static void setPrinterEnlargeTotalPrice(int printerId, boolean isOn) {
        String key = EnlargeTotalPrice + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    private static boolean isPrinterEnlargeTotalPrice(int printerId) {
        String key = EnlargeTotalPrice + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * The order-by-name key is the base name plus the id.
     */
    private static final String ItemOrderByName = "item_order_by_name_printer";
    public static void setPrinterItemOrderByName(int printerId, boolean isOn) {
        String key = ItemOrderByName + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isOn);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    private static boolean isPrinterItemOrderByName(int printerId) {
        String key = ItemOrderByName + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * The non-printable set is stored per printer as a string set under the base name plus the id.
     */
    private static final String NonPrintableKey = "non_printable_printer";
    /**
     * Stores the given set as is. The getter below always hands out a copy, so callers can edit
     * what they read without affecting stored data.
     */
    public static void setPrinterNonPrintableSet(int printerId, Set<String> set) {
        String key = NonPrintableKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(key, set);
        editor.apply();
    }

    private static Set<String> getPrinterNonPrintableSet(int printerId) {
        String key = NonPrintableKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        // An unset key yields a new empty set instead of null.
        Set<String> set = sp.getStringSet(key, new HashSet<String>());
        // SharedPreferences requires that the set it returns not be modified. Copying into a new
        // HashSet lets PrinterSetting and its callers change the set freely.
        return new HashSet<String>(set);
    }

    private static final String PrinterTypeKey = "type_printer";
    /**
     * Writes only when the value changes. Because the comparison uses the getter's default, saving
     * 0 for a printer with no stored mode writes nothing, and the key stays absent.
     */
    public static void setPrinterMode(int printerId, int mode) {
        if (getPrinterMode(printerId) == mode) {
            return;
        }
        String key = PrinterTypeKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, mode);
        editor.apply();
    }

    /**
     * The auto-print value is a bit field stored per printer.
     */
    private static final String PrinterAutoPrintKey = "auto_print_printer";

    /**
     * Returns 0x1 when nothing is stored. The value is kept as is, with no masking.
     */
    private static int getPrinterAutoPrintBits(int printerId) {
        String key = PrinterAutoPrintKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getInt(key, 0x1);
    }

    public static void setPrinterAutoPrintBits(int printerId, int bits) {
        String key = PrinterAutoPrintKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, bits);
        editor.apply();
    }

    /**
     * Defaults to mode 0, which is also the value setPrinterMode compares against.
     */
    private static int getPrinterMode(int printerId) {
        String key = PrinterTypeKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    private static final String PrinterIPKey = "ip_printer";
    /**
     * Skips the write when the IP equals the current effective value. That value includes the
     * built-in default, so saving a printer's default address leaves the key unset.
     */
    public static void setPrinterIP(int printerId, String ip) {
        // ip must be non-null for a change to be detected. equals(null) is false, so a null goes
        // on to be written.
        if (getPrinterIP(printerId).equals(ip)) {
            return;
        }
        String key = PrinterIPKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, ip);
        editor.apply();
    }

    /**
     * Returns the stored address, or a fixed default for the id when the stored value is missing
     * or empty.
     */
    private static String getPrinterIP(int printerId) {
        String key = PrinterIPKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        String ip = sp.getString(key, "");
        if (ip.equals("")) {
            // Ids 2 to 9 map to .88 to .95 in order. The default branch covers every other id,
            // including 1 and 0, and gives .87. For example, printer 5 with nothing stored gets
            // 192.168.1.91.
            switch (printerId) {
                default:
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
            }
        }
        return ip;
    }

    private static final String PrinterNameKey = "name_printer";
    /**
     * The printer's display name is stored per printer as plain text.
     */
    public static void setPrinterName(int printerId, String text) {
        String key = PrinterNameKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, text);
        editor.apply();
    }

    /**
     * Returns "" for an unnamed printer.
     */
    private static String getPrinterName(int printerId) {
        String key = PrinterNameKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    private static final String PrinterHeaderKey = "header_printer";
    /**
     * The header text is stored per printer.
     */
    public static void setPrinterHeader(int printerId, String text) {
        String key = PrinterHeaderKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, text);
        editor.apply();
    }

    /**
     * Returns "" when no header has been saved.
     */
    private static String getPrinterHeader(int printerId) {
        String key = PrinterHeaderKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    private static final String PrinterFooterKey = "footer_printer";
    /**
     * The footer text is stored per printer.
     */
    public static void setPrinterFooter(int printerId, String text) {
        String key = PrinterFooterKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, text);
        editor.apply();
    }

    /**
     * Returns "" when no footer has been saved.
     */
    private static String getPrinterFooter(int printerId) {
        String key = PrinterFooterKey + printerId;
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * The time is stored as whatever string the caller provides. No format is checked.
     */
    public static void saveSyncTime(String syncTime) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_SYNC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_KEY_SYNC_TIME, syncTime);
        editor.apply();
    }

    /**
     * With no stored time, it returns the localized no_operation_record string, so callers get
     * display text rather than "".
     */
    public static String getSyncTime() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_SYNC, Context.MODE_PRIVATE);

        // The default is looked up in resources on each call, so it follows the current locale.
        return sp.getString(PREF_KEY_SYNC_TIME, getApplication().getString(R.string.no_operation_record));
    }

    /**
     * The sync version is kept in the sync file, which only unregisterDevice clears.
     */
    public static void saveSyncVersion(int version) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_SYNC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_SYNC_VERSION, version);
        editor.apply();
    }

    /**
     * Defaults to version 1.
     */
    public static int getSyncVersion() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_SYNC, Context.MODE_PRIVATE);

        return sp.getInt(PREF_KEY_SYNC_VERSION, 1);
    }

    /**
     * Kept in the dish file, so resetSystemSettings clears it even though the sync file survives.
     */
    public static void saveLastSyncItemConfigTime(String syncTime) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_DISH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_KEY_SYNC_ITEM_CONFIG_TIME, syncTime);
        editor.apply();
    }

    /**
     * Returns "" until a time has been saved.
     */
    public static String getLastSyncItemConfigTime() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_DISH, Context.MODE_PRIVATE);

        return sp.getString(PREF_KEY_SYNC_ITEM_CONFIG_TIME, "");
    }

    /**
     * Also kept in the dish file, under a different key from the sync time.
     */
    public static void saveLastUpdateItemConfigTime(String syncTime) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_DISH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_KEY_MOD_ITEM_CONFIG_TIME, syncTime);
        editor.apply();
    }

    /**
     * Returns "" until a time has been saved.
     */
    public static String getLastUpdateItemConfigTime() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_DISH, Context.MODE_PRIVATE);

        return sp.getString(PREF_KEY_MOD_ITEM_CONFIG_TIME, "");
    }

    private static final String PREF_KEY_AUTO_SYNC_ITEM_CONFIG = "autoSyncItemConfig";
    /**
     * Defaults to false and is kept in the dish file.
     */
    public static boolean isAutoSyncItemConfigEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_AUTO_SYNC_ITEM_CONFIG, false);
    }

    public static void setAutoSyncItemConfigEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_DISH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_AUTO_SYNC_ITEM_CONFIG, isEnabled);
        editor.apply();
    }

    /**
     * Clears eight plain files: order, dish, slide, printer, table, display, payment and currency.
     * The misc, account, sync and pad_state files and the whole encrypted store are left as they
     * are. Every getter over the cleared files falls back to its default afterwards.
     */
    public static void resetSystemSettings() {
        getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE).edit().clear().apply();
        getApplication().getSharedPreferences(PREF_FILE_DISH, Context.MODE_PRIVATE).edit().clear().apply();
        getApplication().getSharedPreferences(PREF_FILE_SLIDE, Context.MODE_PRIVATE).edit().clear().apply();
        getApplication().getSharedPreferences(PREF_FILE_PRINTER, Context.MODE_PRIVATE).edit().clear().apply();
        getApplication().getSharedPreferences(PREF_FILE_TABLE, Context.MODE_PRIVATE).edit().clear().apply();
        // These constants are declared further down in the class. That is legal for static final
        // compile-time constants.
        getApplication().getSharedPreferences(PREF_FILE_DISPLAY, Context.MODE_PRIVATE).edit().clear().apply();
        getApplication().getSharedPreferences(PREF_FILE_PAYMENT, Context.MODE_PRIVATE).edit().clear().apply();
        getApplication().getSharedPreferences(PREF_FILE_CURRENCY, Context.MODE_PRIVATE).edit().clear().apply();
        // The cached symbol must be dropped because the currency file was just cleared. The next
        // getCurrencySymbol then rebuilds it from the default state 1.
        g_CurrencySymbol = null;
    }

    /**
     * Package-private. It resets settings, clears the sync and pad_state files, then writes
     * encrypted defaults: empty account, security code and admin password, and modes 0. Last it
     * ends the unregister state, disables the local server and video with the current time as
     * their expiry dates, turns HD images off, and stamps the last check date.
     */
    static void unregisterDevice() {
        // resetSystemSettings runs first, so the display file is already cleared before
        // setHDImageEnabled(false) writes into it again.
        resetSystemSettings();
        getApplication().getSharedPreferences(PREF_FILE_SYNC, Context.MODE_PRIVATE).edit().clear().apply();
        getApplication().getSharedPreferences(PREF_FILE_SYSTEM_MODE, Context.MODE_PRIVATE).edit().clear().apply();
        saveAccount("");
        saveSystemMode(0);
        saveCurrentSystemMode(0);
        saveSecurityCode("");
        saveAdminPassword("");
        endUnregister();
        // The server expiry date is set to the current time as text, and the flag is false, so
        // isLocalServerEnabled returns false right away.
        setLocalServerEnabled(false,  DateUtils.getTime());
        // The two-argument call sets the video flag off and overwrites the account expiry date
        // with the current time.
        setVideoPlaybackEnabled(false, DateUtils.getTime());
        setHDImageEnabled(false);
        setLastCheckDate(DateUtils.getTime());
    }

    private static final String PREF_KEY_LEADERBOARD_ENABLED = "leaderboardEnabled";
    /**
     * The leaderboard settings below all sit in the order file, so resetSystemSettings restores
     * their defaults.
     */
    public static boolean isHotSaleLeaderboardEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_ORDER, Context.MODE_PRIVATE);
        // Defaults to false.
        return sp.getBoolean(PREF_KEY_LEADERBOARD_ENABLED, false);
    }

    public static void setHotSaleLeaderboardEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_ORDER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_LEADERBOARD_ENABLED, isEnabled);
        editor.apply();
    }

    private static final String PREF_KEY_LEADERBOARD_SHOW_SALES_COUNT = "leaderboardShowSalesCount";
    public static boolean isHotSaleLeaderboardShowSalesCount() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_ORDER, Context.MODE_PRIVATE);
        // Defaults to true.
        return sp.getBoolean(PREF_KEY_LEADERBOARD_SHOW_SALES_COUNT, true);
    }

    public static void setHotSaleLeaderboardShowSalesCount(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_ORDER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_LEADERBOARD_SHOW_SALES_COUNT, isEnabled);
        editor.apply();
    }

    private static final String PREF_KEY_LEADERBOARD_NUM_RECORDS = "leaderboardNumRecords";
    /**
     * Returns 10 when unset.
     */
    public static int getHotSaleLeaderboardRecord() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_LEADERBOARD_NUM_RECORDS, 10);
    }

    public static void setHotSaleLeaderboardRecord(int count) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_ORDER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_LEADERBOARD_NUM_RECORDS, count);
        editor.apply();
    }

    private static final String PREF_KEY_LEADERBOARD_AUTO_UPDATE = "leaderboardAutoUpdate";
    public static boolean isHotSaleLeaderboardAutoUpdate() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_ORDER, Context.MODE_PRIVATE);
        // Defaults to true.
        return sp.getBoolean(PREF_KEY_LEADERBOARD_AUTO_UPDATE, true);
    }

    public static void setHotSaleLeaderboardAutoUpdate(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_ORDER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_LEADERBOARD_AUTO_UPDATE, isEnabled);
        editor.apply();
    }

    private static final String PREF_KEY_DELAY_DOWNLOAD_IMAGE = "delayDownloadImageEnabled";
    /**
     * Kept in the dish file and defaults to false.
     */
    public static boolean isDelayDownloadImageEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_DELAY_DOWNLOAD_IMAGE, false);
    }

    public static void setDelayDownloadImageEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_DISH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_DELAY_DOWNLOAD_IMAGE, isEnabled);
        editor.apply();
    }

    private static final String PREF_KEY_FILE_SERVER_ENABLED = "fileServerEnabled";
    /**
     * Kept in the dish file and defaults to false.
     */
    public static boolean isLocalFileServerEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_FILE_SERVER_ENABLED, false);
    }

    public static void setLocalFileServerEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_DISH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_FILE_SERVER_ENABLED, isEnabled);
        editor.apply();
    }

    private static final String PREF_KEY_FILE_SERVER_IP = "fileServerIP";
    /**
     * Returns "" until an address is saved. No format is checked here.
     */
    public static String getFileServerIP() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_FILE_SERVER_IP, "");
    }

    public static void setFileServerIP(String ip) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_DISH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_KEY_FILE_SERVER_IP, ip);
        editor.apply();
    }

    private static final String PREF_KEY_LOCAL_UPDATE_ENABLED = "localUpdateEnabled";
    /**
     * Kept in the dish file and defaults to false.
     */
    public static boolean isLocalUpdateEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_DISH, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_LOCAL_UPDATE_ENABLED, false);
    }

    public static void setLocalUpdateEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_DISH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_LOCAL_UPDATE_ENABLED, isEnabled);
        editor.apply();
    }

    /**
     * The table file's "isOn" key defaults to false.
     */
    public static boolean isFixedTableNum() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_TABLE, Context.MODE_PRIVATE);

        return sp.getBoolean(PREF_KEY_TABLE_NO_IS_FIXED, false);
    }

    public static void setFixedTableNum(boolean isEnable) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_TABLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_TABLE_NO_IS_FIXED, isEnable);
        editor.apply();
    }

    /**
     * There is no setter for this key in this class. Reads return "" unless the key was written
     * elsewhere.
     */
    public static String getDefaultTableNo() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_TABLE, Context.MODE_PRIVATE);

        return sp.getString(PREF_KEY_TABLE_NO_FIXED, "");
    }

    public static String getLastTableNum() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_TABLE, Context.MODE_PRIVATE);

        // Returns "" until a non-empty number has been saved.
        return sp.getString(PREF_KEY_TABLE_NO_LAST, "");
    }

    public static void saveLastTableNum(String s) {
        // An empty number is ignored, so clearing the table field never erases the last saved
        // number.
        if ("".equals(s))	return;
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_TABLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_KEY_TABLE_NO_LAST, s);
        editor.apply();
    }

    public static boolean isSaveLastTableNum() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_TABLE, Context.MODE_PRIVATE);

        // Defaults to true, so the last table is remembered unless turned off.
        return sp.getBoolean(PREF_KEY_TABLE_NO_IS_SAVE_LAST, true);
    }

    public static void setSaveLastTableNum(boolean isSave) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_TABLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_TABLE_NO_IS_SAVE_LAST, isSave);
        editor.apply();
    }

    /**
     * The payment settings live in a file named "quick". resetSystemSettings clears it.
     */
    private static final String PREF_FILE_PAYMENT = "quick";
    public static boolean isPaymentEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_PAYMENT, Context.MODE_PRIVATE);
        // Defaults to false.
        return sp.getBoolean(PREF_KEY_IS_PAYMENT_ENABLED, false);
    }

    public static void setPaymentEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_PAYMENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_PAYMENT_ENABLED, isEnabled);
        editor.apply();
    }

    private static final String PREF_KEY_IS_SHOP_CART_PAY_ENABLED = "cartPayEnabled";
    public static boolean isShoppingCartPayEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_PAYMENT, Context.MODE_PRIVATE);
        // Defaults to true, unlike the other payment flags.
        return sp.getBoolean(PREF_KEY_IS_SHOP_CART_PAY_ENABLED, true);
    }

    public static void setShoppingCartPayEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_PAYMENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_SHOP_CART_PAY_ENABLED, isEnabled);
        editor.apply();
    }

    private static final String PREF_KEY_PAY_WHEN_SUBMIT = "payWhenSumbitEnabled";
    public static boolean isPayWhenSubmitEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_PAYMENT, Context.MODE_PRIVATE);
        // Defaults to false.
        return sp.getBoolean(PREF_KEY_PAY_WHEN_SUBMIT, false);
    }

    public static void setPayWhenSubmitEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_PAYMENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_PAY_WHEN_SUBMIT, isEnabled);
        editor.apply();
    }

    /**
     * The QR payment flag uses the "isOn" key in the payment file. The table file has its own
     * "isOn" key.
     */
    private static final String PREF_KEY_IS_QR_CODE_ON = "isOn";
    public static boolean isQRCodePayEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_PAYMENT, Context.MODE_PRIVATE);
        // Defaults to false. This only reflects the setting; the QR image files are checked
        // separately below.
        return sp.getBoolean(PREF_KEY_IS_QR_CODE_ON, false);
    }

    public static void setQRCodePayEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(
                PREF_FILE_PAYMENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_QR_CODE_ON, isEnabled);
        editor.apply();
    }

    /**
     * Checks for a fixed file name directly inside the skin directory. getSkinDir must end with a
     * path separator, because the name is appended with no separator of its own. An empty skin
     * directory counts as no file.
     */
    public static boolean isWechatQRCodeExist() {
        // getSkinDir must not return null, since equals is called on the result.
        String path = EasyOrder.getInstance().getSkinDir();
        if (path.equals("")) {
            return false;
        } else {
            path += "weixin_qr.jpg";
            File file = new File(path);
            return file.exists();
        }
    }

    /**
     * Works the same way as isWechatQRCodeExist, using its own fixed file name.
     */
    public static boolean isAlipayQRCodeExist() {
        String path = EasyOrder.getInstance().getSkinDir();
        if (path.equals("")) {
            return false;
        } else {
            path += "alipay_qr.jpg";
            File file = new File(path);
            return file.exists();
        }
    }

    /**
     * "is_on" is the slide file's on/off key, used by setSlideOn and isSlideOn above.
     */
    private static final String PREF_KEY_IS_ON = "is_on";
    private static final String PREF_KEY_IS_TASTE_ON = "is_taste_on";

    /**
     * Kept in the dish file, so resetSystemSettings turns taste selection off.
     */
    public static void setTasteSelectable(boolean isSelectable) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_TASTE_ON, isSelectable);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isTasteSelectable() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_TASTE_ON, false);
    }

    /**
     * The display file is named "dish_show". It is separate from the dish file, and
     * resetSystemSettings clears both.
     */
    private static final String PREF_FILE_DISPLAY = "dish_show";
    private static final String PREF_KEY_DISPLAY_CATEGORY_MODE = "category_mode";

    private static final String PREF_KEY_DISPLAY_DISH_MODE = "state";
    private static final String PREF_KEY_DISPLAY_MENU_MODE = "menu_display_mode";
    private static final String PREF_KEY_DISPLAY_MENU_CATEGORY_MODE = "menu_category_display_mode";
    private static final String PREF_KEY_DISPLAY_IMAGE_MODE = "image_display_mode";

    /**
     * These two flags are read from the dish file, not the display file.
     * getMenuCategoryListDisplayMode converts them into a display-file mode.
     */
    private static final String PREF_KEY_IS_HORIZONTAL_LIST = "isHorizontalCategoryList";
    private static final String PREF_KEY_IS_CATEGORY_DISPLAYED = "isCategoryDisplayed";

    /**
     * Stored in the display file under "state" and defaults to 2.
     */
    public static int getItemDisplayMode() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);

        return sp.getInt(PREF_KEY_DISPLAY_DISH_MODE, 2);
    }

    public static void setItemDisplayMode(int mode) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_DISPLAY_DISH_MODE, mode);
        editor.apply();
    }

    /**
     * Defaults to mode 0.
     */
    public static int getMenuDisplayMode() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);

        return sp.getInt(PREF_KEY_DISPLAY_MENU_MODE, 0);
    }

    public static void setMenuDisplayMode(int mode) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_DISPLAY_MENU_MODE, mode);
        editor.apply();
    }

    // Converts the legacy horizontal-list / category-displayed flags into a display mode once.
    public static int getMenuCategoryListDisplayMode() {
        // The horizontal flag is checked first, so when both flags are set the result is 1. Both
        // flags are then cleared, so the category-displayed branch cannot fire on the next call.
        if (isHorizontalCategoryList()) {
            // Clearing the flags before returning makes the conversion one-shot. Later calls read
            // the stored mode, which has just been set to 1.
            setHorizontalCategoryList(false);
            setCategoryDisplayed(false);
            setMenuCategoryListDisplayMode(1);
            return 1;
        } else if (isCategoryDisplayed()) {
            // Only the displayed flag needs clearing here, since the horizontal flag was already
            // false.
            setCategoryDisplayed(false);
            setMenuCategoryListDisplayMode(3);
            return 3;
        } else {
            SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                    Context.MODE_PRIVATE);

            // With neither flag set, the stored mode is returned, or 0 when none has been stored.
            return sp.getInt(PREF_KEY_DISPLAY_MENU_CATEGORY_MODE, 0);
        }
    }

    /**
     * Writing a mode here does not clear the dish-file flags. If one of them is still true, the
     * next read replaces this value with 1 or 3.
     */
    public static void setMenuCategoryListDisplayMode(int mode) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_DISPLAY_MENU_CATEGORY_MODE, mode);
        editor.apply();
    }

    /**
     * The default depends on a build constant: 0 when ConstantsValue.JDDD equals "JDXX", otherwise
     * 2. A stored value always wins.
     */
    public static int getCategoryDisplayMode() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);

        return sp.getInt(PREF_KEY_DISPLAY_CATEGORY_MODE, "JDXX".equals(ConstantsValue.JDDD)?0:2);
    }

    public static void setCategoryDisplayMode(int mode) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_DISPLAY_CATEGORY_MODE, mode);
        editor.apply();
    }

    /**
     * Defaults to mode 0.
     */
    public static int getImageDisplayMode() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);

        return sp.getInt(PREF_KEY_DISPLAY_IMAGE_MODE, 0);
    }

    public static void setImageDisplayMode(int mode) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_DISPLAY_IMAGE_MODE, mode);
        editor.apply();
    }

    /**
     * Keys for order notifications, add-on and sync options. The getters below read them from the
     * order file.
     */
    private static final String PREF_KEY_ORDER_LOCK_SCREEN = "isOrderLockScreen";
    private static final String PREF_KEY_NOTIFICATION_SOUND_ID = "notificationSoundId";
    private static final String PREF_KEY_SOUND_REPEAT_COUNT = "soundRepeatCount";

    private static final String PREF_KEY_ADDON_ORDER_ENABLED = "addOnOrderEnabled";

    private static final String PREF_KEY_ORDER_DEFAULT_ADDON = "orderDefaultAddOn";
    private static final String PREF_KEY_CLOUD_ORDER_DEFAULT_ADDON = "cloudOrderDefaultAddOn";

    private static final String PREF_KEY_IS_SYNC_ALL = "isSyncAll";

    /**
     * These three dates and the local-server flag are kept in the encrypted store. A plain copy in
     * the order file, if any, is moved over on first read.
     */
    private static final String PREF_KEY_SERVER_EXPIRY_DATE = "serverExpiryDate";
    private static final String PREF_KEY_LAST_CHECK_DATE = "lastCheckDate";
    private static final String PREF_KEY_ACCOUNT_EXPIRY_DATE = "accountExpiryDate";
    private static final String PREF_KEY_LOCAL_SERVER_ENABLED = "localSererEnabled";

    private static final String PREF_KEY_VIDEO_PLAYBACK_ENABLED = "videoPlaybackEnabled";

    /**
     * Each video surface has its own display-file flag. The matching *Playable method combines it
     * with the encrypted global video flag.
     */
    private static final String PREF_KEY_VIDEO_LAUNCH_ENABLED = "videoLaunchEnabled";
    private static final String PREF_KEY_VIDEO_SLIDE_ENABLED = "videoSlideEnabled";
    private static final String PREF_KEY_VIDEO_MAIN_BG_ENABLED = "videoMainBGEnabled";
    private static final String PREF_KEY_VIDEO_MENU_BG_ENABLED = "videoMenuBGEnabled";

    private static final String PREF_KEY_VIDEO_LAUNCH_SCALE_FILL = "videoLaunchScaleFill";
    private static final String PREF_KEY_VIDEO_SLIDE_SCALE_FILL = "videoSlideScaleFill";
    private static final String PREF_KEY_DARK_MODE_ENABLED = "darkModeEnabled";
    private static final String PREF_KEY_HD_IMAGE_ENABLED = "hdImageEnabled";
    private static final String PREF_KEY_IS_LOAD_IMAGE = "loadImageInDarkMode";

    /**
     * Layout settings for the menu and category screens, kept in the display file.
     */
    private static final String PREF_KEY_MENU_MAX_ITEMS_PER_ROW = "menuMaxItemsPerRow";
    private static final String PREF_KEY_MENU_CELL_SIZE_SCALE = "menuCellSizeScale";
    private static final String PREF_KEY_MENU_CATEGORY_IMAGE_DISPLAYED = "menuCategoryImageDisplayed";
    private static final String PREF_KEY_MENU_CATEGORY_IMAGE_CIRCULAR = "menuCategoryImageCircular";
    private static final String PREF_KEY_MENU_ROUNDED_CATEGORY_LIST = "menuRoundedCategoryList";

    private static final String PREF_KEY_CATEGORY_NUM_ITEMS_PER_ROW = "categoryNumItemsPerRow";

    /**
     * Text colors are stored as strings with "" as the unset value. Any parsing is left to
     * callers.
     */
    private static final String PREF_KEY_PRICE_TEXT_COLOR = "priceTextColor";
    private static final String PREF_KEY_DISCOUNT_TEXT_COLOR = "discountTextColor";
    private static final String PREF_KEY_ITEM_NAME_TEXT_COLOR = "itemNameTextColor";
    private static final String PREF_KEY_MENU_NAME_TEXT_COLOR = "menuNameTextColor";
    private static final String PREF_KEY_CATEGORY_TEXT_COLOR = "categoryTextColor";

    /**
     * Serial numbers and force-select-menu flags are kept in the order file. The search flag is
     * kept in the dish file.
     */
    private static final String PREF_KEY_ORDER_SERIAL_NUM = "serialNum";
    private static final String PREF_KEY_CLOUD_SERIAL_NUM = "cloudSerialNum";
    private static final String PREF_KEY_SELECT_MENU_APP_START = "selectMenuAppStart";
    private static final String PREF_KEY_SELECT_MENU_SUBMIT = "selectMenuSubmit";
    private static final String PREF_KEY_SELECT_MENU_SLIDE_END = "selectMenuSlideEnd";
    private static final String PREF_KEY_IS_SEARCH_WITH_DESC = "isSearchWithDesc";

    private static final String PREF_KEY_REMOTE_SUBMIT_ENABLED = "remoteSubmitEnabled";
    private static final String PREF_KEY_REMOTE_SERVER_IP = "remoteServerIP";

    /**
     * Defaults to false and is kept in the order file.
     */
    public static boolean isRemoteSubmitEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_REMOTE_SUBMIT_ENABLED, false);
    }

    public static void setRemoteSubmitEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_REMOTE_SUBMIT_ENABLED, isEnabled);
        editor.apply();
    }

    /**
     * Returns "" until an address is saved.
     */
    public static String getRemoteServerIP() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_REMOTE_SERVER_IP, "");
    }

    public static void setRemoteServerIP(String ip) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_KEY_REMOTE_SERVER_IP, ip);
        editor.apply();
    }

    /**
     * Returns true only when the encrypted flag is on, any stored last-check date is not later
     * than now, and the server expiry date is later than now. Missing or unparsable dates give
     * false. A successful final comparison also stamps the last check date with the current time.
     */
    public static boolean isLocalServerEnabled() {
        EncryptedPreferences encryptedPreferences = EncryptedPreferences.getSingletonInstance();
        boolean isEnabled;
        // The migration here writes through the encrypted-preferences editor directly, while the
        // setter uses CipherUtils. Once written, the key exists and this branch is skipped on
        // later calls.
        if (encryptedPreferences.contains(PREF_KEY_LOCAL_SERVER_ENABLED)) {
            isEnabled = CipherUtils.getEncryptedBoolean(PREF_KEY_LOCAL_SERVER_ENABLED, false);
        } else {
            SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                    Context.MODE_PRIVATE);
            isEnabled = sp.getBoolean(PREF_KEY_LOCAL_SERVER_ENABLED, false);
            getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE).edit().remove(PREF_KEY_LOCAL_SERVER_ENABLED).apply();
            encryptedPreferences.edit().putBoolean(PREF_KEY_LOCAL_SERVER_ENABLED, isEnabled).apply();
        }
        // Turning the flag off short-circuits the date checks, so the last check date is not
        // updated.
        if (!isEnabled) {
            return false;
        }

        String lastCheckDate = getLastCheckDate();
        String serverExpiryDate = getServerExpiryDate();

        Calendar cal = Calendar.getInstance();
        // An empty last-check date skips this guard entirely. A date that fails to parse returns
        // false.
        if (!lastCheckDate.equals("")) {
            Calendar startDate = DateUtils.getCalendar(lastCheckDate);
            if (startDate == null) {
                return false;
            }
            // A negative comparison of now against the last check date returns false without
            // touching the stored dates.
            int result = DateUtils.compareDate(cal, startDate);
            if (result < 0) {
                return false;
            }
        }

        // A missing expiry date disables the server even when the flag is on.
        if (serverExpiryDate.equals("")) {
            return false;
        }

        Calendar endDate = DateUtils.getCalendar(serverExpiryDate);
        if (endDate == null) {
            return false;
        }
        // Only a positive comparison of expiry against now enables the server. The last check date
        // is written before returning, whatever the result, so each full check moves the stored
        // check date forward.
        int result = DateUtils.compareDate(endDate, cal);
        setLastCheckDate(DateUtils.getTime());
        return (result > 0);
    }

    /**
     * Writes the flag and the server expiry date together. The expiry date is stored as given, and
     * isLocalServerEnabled later parses it with DateUtils.getCalendar.
     */
    public static void setLocalServerEnabled(boolean isEnabled, String expiryDate) {
        CipherUtils.setEncryptedBoolean(PREF_KEY_LOCAL_SERVER_ENABLED, isEnabled);
        CipherUtils.setEncryptedString(PREF_KEY_SERVER_EXPIRY_DATE, expiryDate);
    }

    /**
     * Moves the date out of the order file on first read. An absent value is written encrypted as
     * "", which isLocalServerEnabled treats as disabled.
     */
    private static String getServerExpiryDate() {
        if (EncryptedPreferences.getSingletonInstance().contains(PREF_KEY_SERVER_EXPIRY_DATE)) {
            return CipherUtils.getEncryptedString(PREF_KEY_SERVER_EXPIRY_DATE, "");
        } else {
            SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                    Context.MODE_PRIVATE);
            String date = sp.getString(PREF_KEY_SERVER_EXPIRY_DATE, "");
            getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE).edit().remove(PREF_KEY_SERVER_EXPIRY_DATE).apply();
            CipherUtils.setEncryptedString(PREF_KEY_SERVER_EXPIRY_DATE, date);
            return date;
        }
    }

    /**
     * Works the same way as getServerExpiryDate, for the account expiry key. isAccountExpired
     * treats "" as expired.
     */
    private static String getAccountExpiryDate() {
        if (EncryptedPreferences.getSingletonInstance().contains(PREF_KEY_ACCOUNT_EXPIRY_DATE)) {
            return CipherUtils.getEncryptedString(PREF_KEY_ACCOUNT_EXPIRY_DATE, "");
        } else {
            SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                    Context.MODE_PRIVATE);
            String date = sp.getString(PREF_KEY_ACCOUNT_EXPIRY_DATE, "");
            getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE).edit().remove(PREF_KEY_ACCOUNT_EXPIRY_DATE).apply();
            CipherUtils.setEncryptedString(PREF_KEY_ACCOUNT_EXPIRY_DATE, date);
            return date;
        }
    }

    /**
     * Moves the last check date into the encrypted store through setLastCheckDate. An empty result
     * makes the expiry checks skip their check-date guard.
     */
    private static String getLastCheckDate() {
        if (EncryptedPreferences.getSingletonInstance().contains(PREF_KEY_LAST_CHECK_DATE)) {
            return CipherUtils.getEncryptedString(PREF_KEY_LAST_CHECK_DATE, "");
        } else {
            SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                    Context.MODE_PRIVATE);
            String date = sp.getString(PREF_KEY_LAST_CHECK_DATE, "");
            getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE).edit().remove(PREF_KEY_LAST_CHECK_DATE).apply();
            setLastCheckDate(date);
            return date;
        }
    }

    /**
     * Stores any string. The expiry checks parse it with DateUtils.getCalendar and treat a failed
     * parse as invalid.
     */
    public static void setLastCheckDate(String date) {
        CipherUtils.setEncryptedString(PREF_KEY_LAST_CHECK_DATE, date);
    }

    /**
     * Moves the flag out of the order file on first read, defaulting to false. Besides saving the
     * flag, the migration call stamps the account expiry date with the current time through the
     * two-argument setter.
     */
    public static boolean isVideoPlaybackEnabled() {
        if (EncryptedPreferences.getSingletonInstance().contains(PREF_KEY_VIDEO_PLAYBACK_ENABLED)) {
            return CipherUtils.getEncryptedBoolean(PREF_KEY_VIDEO_PLAYBACK_ENABLED, false);
        } else {
            SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                    Context.MODE_PRIVATE);
            boolean isEnabled = sp.getBoolean(PREF_KEY_VIDEO_PLAYBACK_ENABLED, false);
            getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE).edit().remove(PREF_KEY_VIDEO_PLAYBACK_ENABLED).apply();
            setVideoPlaybackEnabled(isEnabled, DateUtils.getTime());
            return isEnabled;
        }
    }

    /**
     * Sets the encrypted video flag and then the account expiry date. Note that it writes the
     * account expiry key, not the server expiry key.
     */
    public static void setVideoPlaybackEnabled(boolean isEnabled, String expiryDate) {
        setVideoPlaybackEnabled(isEnabled);
        setExpiryDate(expiryDate);
    }

    public static void setVideoPlaybackEnabled(boolean isEnabled) {
        CipherUtils.setEncryptedBoolean(PREF_KEY_VIDEO_PLAYBACK_ENABLED, isEnabled);
    }

    /**
     * Overwrites the account expiry date used by isAccountExpired.
     */
    public static void setExpiryDate(String expiryDate) {
        CipherUtils.setEncryptedString(PREF_KEY_ACCOUNT_EXPIRY_DATE, expiryDate);
    }

    /**
     * Both the encrypted video flag and the launch flag must be true. The encrypted check runs
     * first and may trigger its migration.
     */
    public static boolean isLaunchVideoPlayable() {
        return isVideoPlaybackEnabled() && isLaunchVideoPlaybackEnabled();
    }

    /**
     * The launch setting in the display file defaults to false.
     */
    public static boolean isLaunchVideoPlaybackEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_VIDEO_LAUNCH_ENABLED, false);
    }

    public static void setLaunchVideoPlaybackEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_VIDEO_LAUNCH_ENABLED, isEnabled);
        editor.apply();
    }

    /**
     * The slide video needs both the global video flag and its own display flag.
     */
    public static boolean isSlideVideoPlayable() {
        return isVideoPlaybackEnabled() && isSlideVideoPlaybackEnabled();
    }

    /**
     * Defaults to false.
     */
    public static boolean isSlideVideoPlaybackEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_VIDEO_SLIDE_ENABLED, false);
    }

    public static void setSlideVideoPlaybackEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_VIDEO_SLIDE_ENABLED, isEnabled);
        editor.apply();
    }

    /**
     * The main background video needs both the global video flag and its own display flag.
     */
    public static boolean isMainBGVideoPlayable() {
        return isVideoPlaybackEnabled() && isMainBGVideoPlaybackEnabled();
    }

    /**
     * Defaults to false.
     */
    public static boolean isMainBGVideoPlaybackEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_VIDEO_MAIN_BG_ENABLED, false);
    }

    public static void setMainBGVideoPlaybackEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_VIDEO_MAIN_BG_ENABLED, isEnabled);
        editor.apply();
    }

    /**
     * The menu background video needs both the global video flag and its own display flag.
     */
    public static boolean isMenuBGVideoPlayable() {
        return isVideoPlaybackEnabled() && isMenuBGVideoPlaybackEnabled();
    }

    /**
     * Defaults to false.
     */
    public static boolean isMenuBGVideoPlaybackEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_VIDEO_MENU_BG_ENABLED, false);
    }

    public static void setMenuBGVideoPlaybackEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_VIDEO_MENU_BG_ENABLED, isEnabled);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isLaunchVideoScaleFill() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_VIDEO_LAUNCH_SCALE_FILL, false);
    }

    public static void setLaunchVideoScaleFill(boolean isScaleFill) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_VIDEO_LAUNCH_SCALE_FILL, isScaleFill);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isSlideVideoScaleFill() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_VIDEO_SLIDE_SCALE_FILL, false);
    }

    public static void setSlideVideoScaleFill(boolean isScaleFill) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_VIDEO_SLIDE_SCALE_FILL, isScaleFill);
        editor.apply();
    }

    /**
     * Kept in the display file and defaults to false.
     */
    public static boolean isDarkModeEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_DARK_MODE_ENABLED, false);
    }

    public static void setDarkModeEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_DARK_MODE_ENABLED, isEnabled);
        editor.apply();
    }

    /**
     * Defaults to false. unregisterDevice also writes false here after its reset.
     */
    public static boolean isHDImageEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_HD_IMAGE_ENABLED, false);
    }

    public static void setHDImageEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_HD_IMAGE_ENABLED, isEnabled);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isLoadImageInDarkMode() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_LOAD_IMAGE, false);
    }

    public static void setLoadImageInDarkMode(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_LOAD_IMAGE, isEnabled);
        editor.apply();
    }

    /**
     * Returns 10 when unset. No bounds are checked on read or write.
     */
    public static int getMenuMaxItemsPerRow() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_MENU_MAX_ITEMS_PER_ROW, 10);
    }

    public static void setMenuMaxItemsPerRow(int count) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_MENU_MAX_ITEMS_PER_ROW, count);
        editor.apply();
    }

    /**
     * Returns 100 when unset. The value is stored as an int, with no bounds checked.
     */
    public static int getMenuCellSizeScale() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_MENU_CELL_SIZE_SCALE, 100);
    }

    public static void setMenuCellSizeScale(int scale) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_MENU_CELL_SIZE_SCALE, scale);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isMenuCategoryImageDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_MENU_CATEGORY_IMAGE_DISPLAYED, false);
    }

    public static void setMenuCategoryImageDisplayed(boolean isDisplayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_MENU_CATEGORY_IMAGE_DISPLAYED, isDisplayed);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isMenuCategoryImageCircular() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_MENU_CATEGORY_IMAGE_CIRCULAR, false);
    }

    public static void setMenuCategoryImageCircular(boolean isCircular) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_MENU_CATEGORY_IMAGE_CIRCULAR, isCircular);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isMenuCategoryListRounded() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_MENU_ROUNDED_CATEGORY_LIST, false);
    }

    public static void setMenuCategoryListRounded(boolean isRounded) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_MENU_ROUNDED_CATEGORY_LIST, isRounded);
        editor.apply();
    }

    /**
     * Returns 3 when unset.
     */
    public static int getCategoryNumItemsPerRow() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_CATEGORY_NUM_ITEMS_PER_ROW, 3);
    }

    public static void setCategoryNumItemsPerRow(int count) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_CATEGORY_NUM_ITEMS_PER_ROW, count);
        editor.apply();
    }

    /**
     * Returns "" when no color has been chosen.
     */
    public static String getPriceTextColor() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_PRICE_TEXT_COLOR, "");
    }

    public static void setPriceTextColor(String color) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_KEY_PRICE_TEXT_COLOR, color);
        editor.apply();
    }

    /**
     * Returns "" when unset.
     */
    public static String getDiscountTextColor() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_DISCOUNT_TEXT_COLOR, "");
    }

    public static void setDiscountTextColor(String color) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_KEY_DISCOUNT_TEXT_COLOR, color);
        editor.apply();
    }

    /**
     * Returns "" when unset.
     */
    public static String getItemNameTextColor() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_ITEM_NAME_TEXT_COLOR, "");
    }

    public static void setItemNameTextColor(String color) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_KEY_ITEM_NAME_TEXT_COLOR, color);
        editor.apply();
    }

    /**
     * Returns "" when unset.
     */
    public static String getMenuNameTextColor() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_MENU_NAME_TEXT_COLOR, "");
    }

    public static void setMenuNameTextColor(String color) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_KEY_MENU_NAME_TEXT_COLOR, color);
        editor.apply();
    }

    /**
     * Returns "" when unset.
     */
    public static String getCategoryTextColor() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_CATEGORY_TEXT_COLOR, "");
    }

    public static void setCategoryTextColor(String color) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_KEY_CATEGORY_TEXT_COLOR, color);
        editor.apply();
    }

    /**
     * The mirror of isLocalServerEnabled, but it fails toward true. An inactive account is never
     * expired, and for an active one, a bad check date, a missing or unparsable expiry date, or an
     * expiry not later than now all count as expired. Only a full comparison stamps the last check
     * date.
     */
    public static boolean isAccountExpired() {
        // Returning false for an inactive account skips the date checks and leaves the last check
        // date untouched.
        if (DownloadUtils.isAccountActive() == false)	return false;
        String lastCheckDate = getLastCheckDate();
        String accountExpiryDate = getAccountExpiryDate();

        Calendar cal = Calendar.getInstance();
        if (!lastCheckDate.equals("")) {
            Calendar startDate = DateUtils.getCalendar(lastCheckDate);
            if (startDate == null) {
                return true;
            }
            // A negative comparison of now against the last check date reports expired.
            int result = DateUtils.compareDate(cal, startDate);
            if (result < 0) {
                return true;
            }
        }

        if (accountExpiryDate.equals("")) {
            return true;
        }

        Calendar endDate = DateUtils.getCalendar(accountExpiryDate);
        if (endDate == null) {
            return true;
        }
        int result = DateUtils.compareDate(endDate, cal);
        setLastCheckDate(DateUtils.getTime());
        // Expired when the comparison is zero or negative, which is the complement of the
        // local-server rule result > 0.
        return (result <= 0);
    }

    /**
     * Defaults to true. Its key constant is declared just below, which is legal for a static final
     * string.
     */
    public static boolean isAutoPrintEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_AUTO_PRINT_ENABLED, true);
    }

    public static void setAutoPrintEnabled(boolean isEnable) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_AUTO_PRINT_ENABLED, isEnable);
        editor.apply();
    }

    private static final String PREF_KEY_AUTO_PRINT_ENABLED = "autoPrintEnabled";
    private static final String PREF_KEY_IS_SERVER_STRICT_MODE = "isServerStrictMode";
    /**
     * Kept in the order file and defaults to false.
     */
    public static boolean isServerStrictMode() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_SERVER_STRICT_MODE, false);
    }

    public static void setServerStrictMode(boolean isEnable) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_SERVER_STRICT_MODE, isEnable);
        editor.apply();
    }

    private static final String PREF_KEY_FETCH_ORDER_ENABLED = "fetchOrderEnabled";
    /**
     * Defaults to false.
     */
    public static boolean isFetchOrderEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_FETCH_ORDER_ENABLED, false);
    }

    /**
     * Disabling fetch also resets the last fetched order id to 0, so the next enable starts again
     * from 0.
     */
    public static void setFetchOrderEnabled(boolean isEnable) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_FETCH_ORDER_ENABLED, isEnable);
        editor.apply();
        if (isEnable == false) {
            setLastFetchOrderId(0);
        }
    }

    /**
     * Defaults to false.
     */
    public static boolean isLockScreenForNewOrdersEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_ORDER_LOCK_SCREEN, false);
    }

    public static void setLockScreenForNewOrdersEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_ORDER_LOCK_SCREEN, isEnabled);
        editor.apply();
    }

    /**
     * Returns sound id 0 when unset.
     */
    public static int getNotificationSoundId() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_NOTIFICATION_SOUND_ID, 0);
    }

    public static void setNotificationSoundId(int id) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_NOTIFICATION_SOUND_ID, id);
        editor.apply();
    }

    /**
     * Returns 0 when unset.
     */
    public static int getNotificationSoundRepeatCount() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_SOUND_REPEAT_COUNT, 0);
    }

    public static void setNotificationSoundRepeatCount(int count) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_SOUND_REPEAT_COUNT, count);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isAddOnOrderEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_ADDON_ORDER_ENABLED, false);
    }

    public static void setAddOnOrderEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_ADDON_ORDER_ENABLED, isEnabled);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isOrderDefaultAddOnEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_ORDER_DEFAULT_ADDON, false);
    }

    public static void setOrderDefaultAddOnEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_ORDER_DEFAULT_ADDON, isEnabled);
        editor.apply();
    }

    /**
     * Defaults to false, and is kept separate from the local order setting above.
     */
    public static boolean isCloudOrderDefaultAddOnEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_CLOUD_ORDER_DEFAULT_ADDON, false);
    }

    public static void setCloudOrderDefaultAddOnEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_CLOUD_ORDER_DEFAULT_ADDON, isEnabled);
        editor.apply();
    }

    /**
     * The three force-select-menu flags default to false and live in the order file.
     */
    public static boolean isAppStartForceSelectMenuEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_SELECT_MENU_APP_START, false);
    }

    public static void setAppStartForceSelectMenuEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_SELECT_MENU_APP_START, isEnabled);
        editor.apply();
    }

    public static boolean isSubmitOrderForceSelectMenuEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_SELECT_MENU_SUBMIT, false);
    }

    public static void setSubmitOrderForceSelectMenuEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_SELECT_MENU_SUBMIT, isEnabled);
        editor.apply();
    }

    public static boolean isSlideEndForceSelectMenuEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_SELECT_MENU_SLIDE_END, false);
    }

    public static void setSlideEndForceSelectMenuEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_SELECT_MENU_SLIDE_END, isEnabled);
        editor.apply();
    }

    /**
     * Kept in the dish file, unlike the other order-behavior flags, and defaults to false.
     */
    public static boolean isSearchDescEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_SEARCH_WITH_DESC, false);
    }

    public static void setSearchDescEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_SEARCH_WITH_DESC, isEnabled);
        editor.apply();
    }

    private static final String PREF_KEY_DEFAULT_REMARKS = "defaultRemarks";
    /**
     * Returns "" when no default remarks are set.
     */
    public static String getDefaultRemarks() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_DEFAULT_REMARKS, "");
    }

    public static void setDefaultRemarks(String remarks) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_KEY_DEFAULT_REMARKS, remarks);
        editor.apply();
    }

    private static final String PREF_KEY_IS_DEBUG_MODE = "isDebugMode";
    /**
     * Defaults to false and is cleared by resetSystemSettings.
     */
    public static boolean isDebugModeEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_DEBUG_MODE, false);
    }

    public static void setDebugModeEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_DEBUG_MODE, isEnabled);
        editor.apply();
    }

    private static final String PREF_KEY_IS_DISCOUNT_ENABLED = "isDiscountEnabled";
    /**
     * Defaults to false.
     */
    public static boolean isDiscountFunctionEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_DISCOUNT_ENABLED, false);
    }

    public static void setDiscountFunctionEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_DISCOUNT_ENABLED, isEnabled);
        editor.apply();
    }

    private static final String PREF_KEY_IS_ENABLED = "isEnabled";
    /**
     * The generic "isEnabled" key in the order file defaults to true, so ordering is on until
     * disabled.
     */
    public static boolean isOrderFunctionEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_ENABLED, true);
    }

    public static void setOrderFunctionEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_ENABLED, isEnabled);
        editor.apply();
    }

    private static final String PREF_KEY_IS_QUICK_ADD_ENABLED = "isQuickAddEnabled";
    /**
     * Defaults to false.
     */
    public static boolean isQuickAddEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_QUICK_ADD_ENABLED, false);
    }

    public static void setQuickAddEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_QUICK_ADD_ENABLED, isEnabled);
        editor.apply();
    }

    private static final String PREF_KEY_IS_HIDE_TOTAL_PRICE = "isHideTotalPrice";
    /**
     * Defaults to false.
     */
    public static boolean isHideTotalEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_HIDE_TOTAL_PRICE, false);
    }

    public static void setHideTotalEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_HIDE_TOTAL_PRICE, isEnabled);
        editor.apply();
    }

    private static final String PREF_KEY_IS_HIDE_DATA_REPORT = "isHideDataReport";
    /**
     * Defaults to false.
     */
    public static boolean isHideReportEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_HIDE_DATA_REPORT, false);
    }

    public static void setHideReportEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_HIDE_DATA_REPORT, isEnabled);
        editor.apply();
    }

    /**
     * Defaults to true.
     */
    public static boolean isSyncAllEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_SYNC_ALL, true);
    }

    public static void setSyncAllEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_SYNC_ALL, isEnabled);
        editor.apply();
    }

    private static final String PREF_KEY_IS_PRICE_DISPLAYED = "isPriceDisplayed";
    /**
     * Kept in the dish file and defaults to true.
     */
    public static boolean isDishPriceDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_PRICE_DISPLAYED, true);
    }

    public static void setDishPriceDisplayed(boolean isPriceDisplayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_PRICE_DISPLAYED, isPriceDisplayed);
        editor.apply();
    }

    private static final String PREF_KEY_IS_DESC_DISPLAYED = "isDescDisplayed";
    /**
     * Defaults to true.
     */
    public static boolean isDishDescDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_DESC_DISPLAYED, true);
    }

    public static void setDishDescDisplayed(boolean isDescDisplayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_DESC_DISPLAYED, isDescDisplayed);
        editor.apply();
    }

    private static final String PREF_KEY_IS_INFINITE_SCROLL = "isInfiniteScroll";
    /**
     * Defaults to false.
     */
    public static boolean isItemListInfiniteScrollEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_INFINITE_SCROLL, false);
    }

    public static void setItemListInfiniteScrollEnabled(boolean isEnabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_INFINITE_SCROLL, isEnabled);
        editor.apply();
    }

    private static final String PREF_KEY_IS_HIGH_RESOLUTION = "isHighResolution";
    /**
     * Kept in the display file, apart from the HD image flag, and defaults to false.
     */
    public static boolean isHighResolutionImageEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_HIGH_RESOLUTION, false);
    }

    public static void setHighResolutionImageEnabled(boolean isHighResolution) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_HIGH_RESOLUTION, isHighResolution);
        editor.apply();
    }

    /**
     * Read from the dish file. getMenuCategoryListDisplayMode converts a true value into mode 3
     * and clears it.
     */
    public static boolean isCategoryDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_CATEGORY_DISPLAYED, false);
    }

    public static void setCategoryDisplayed(boolean isCategoryDisplayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_CATEGORY_DISPLAYED, isCategoryDisplayed);
        editor.apply();
    }

    /**
     * Read from the dish file. getMenuCategoryListDisplayMode converts a true value into mode 1
     * and clears it.
     */
    public static boolean isHorizontalCategoryList() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_HORIZONTAL_LIST, false);
    }

    public static void setHorizontalCategoryList(boolean isHorizontal) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_HORIZONTAL_LIST, isHorizontal);
        editor.apply();
    }

    private static final String PREF_KEY_IS_TRANSLUCENT_BG = "isTranslucentBG";
    /**
     * Defaults to false.
     */
    public static boolean isTranslucentBG() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_TRANSLUCENT_BG, false);
    }

    public static void setTranslucentBG(boolean isTranslucent) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_TRANSLUCENT_BG, isTranslucent);
        editor.apply();
    }

    private static final String PREF_KEY_IS_TAG_ALL_DISPLAYED = "isTagAllDisplayed";
    /**
     * Defaults to true.
     */
    public static boolean isTagAllDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_TAG_ALL_DISPLAYED, true);
    }

    public static void setTagAllDisplayed(boolean isTagAllDisplayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_TAG_ALL_DISPLAYED, isTagAllDisplayed);
        editor.apply();
    }

    private static final String PREF_KEY_IS_BTN_TEXT_DISPLAYED = "isButtonTextDisplayed";
    /**
     * Defaults to true.
     */
    public static boolean isButtonTextDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_BTN_TEXT_DISPLAYED, true);
    }

    public static void setButtonTextDisplayed(boolean isTextDisplayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISH,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_BTN_TEXT_DISPLAYED, isTextDisplayed);
        editor.apply();
    }

    private static final String PREF_KEY_IS_LOGO_DISPLAYED = "isLogoDisplayed";
    /**
     * Kept in the display file and defaults to true.
     */
    public static boolean isLogoDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_LOGO_DISPLAYED, true);
    }

    public static void setLogoDisplayed(boolean isDisplayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_LOGO_DISPLAYED, isDisplayed);
        editor.apply();
    }

    /**
     * Defaults to false. Unlike the privacy flag, it is cleared by resetSystemSettings.
     */
    public static boolean isSkipMainPage() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_SKIP_MAIN_PAGE, false);
    }

    public static void setSkipMainPage(boolean isDisplayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_SKIP_MAIN_PAGE, isDisplayed);
        editor.apply();
    }

    private static final String PREF_KEY_IS_ALL_LINKED_ITEMS = "isAllLinkedItemsDisplayed";
    /**
     * Defaults to false.
     */
    public static boolean isAllLinkedItemsDisplayed() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_ALL_LINKED_ITEMS, false);
    }

    public static void setAllLinkedItemsDisplayed(boolean isDisplayed) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_ALL_LINKED_ITEMS, isDisplayed);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean stretchBGImageEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_STRETCH_BG_IMAGE, false);
    }

    public static void setStretchBGImageEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_STRETCH_BG_IMAGE, enabled);
        editor.apply();
    }

    /**
     * Defaults to true.
     */
    public static boolean isSwipeNextItemEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_SWIPE_NEXT_ITEM, true);
    }

    public static void setSwipeNextItemEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_SWIPE_NEXT_ITEM, enabled);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isSwipeNextImageEnabled() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_IS_SWIPE_NEXT_IMAGE, false);
    }

    public static void setSwipeNextImageEnabled(boolean enabled) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_IS_SWIPE_NEXT_IMAGE, enabled);
        editor.apply();
    }

    /**
     * Returns animation 1 when unset.
     */
    public static int getItemSwipeAnim() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_ITEM_SWIPE_ANIM, 1);
    }

    public static void setItemSwipeAnim(int anim) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_DISPLAY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_ITEM_SWIPE_ANIM, anim);
        editor.apply();
    }

    /**
     * Kept in the order file, so resetSystemSettings brings the serial back to 0.
     */
    public static int getOrderSerialNum() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        // Default 0 -> no meaningful
        return sp.getInt(PREF_KEY_ORDER_SERIAL_NUM, 0);
    }

    /**
     * Stores any int as given. Incrementing is up to callers.
     */
    public static void setOrderSerialNum(int orderSerialNum) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_ORDER_SERIAL_NUM, orderSerialNum);
        editor.apply();
    }

    /**
     * A counter separate from the local serial, also reset to 0 along with the order file.
     */
    public static int getCloudOrderSerialNum() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        // Default 0 -> no meaningful
        return sp.getInt(PREF_KEY_CLOUD_SERIAL_NUM, 0);
    }

    public static void setCloudOrderSerialNum(int orderSerialNum) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_CLOUD_SERIAL_NUM, orderSerialNum);
        editor.apply();
    }

    private static final String PREF_KEY_LAST_FETCH_ORDER_ID = "lastFetchOrderId";
    /**
     * Defaults to 0. It returns to 0 when fetching is disabled or the order file is cleared.
     */
    public static int getLastFetchOrderId() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_LAST_FETCH_ORDER_ID, 0);
    }

    public static void setLastFetchOrderId(int lastFetchOrderId) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_ORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_LAST_FETCH_ORDER_ID, lastFetchOrderId);
        editor.apply();
    }

    /**
     * Caches the resolved symbol for the process. It is null until first use and after
     * resetSystemSettings, and rebuilt on the next read.
     */
    private static String g_CurrencySymbol = null;
    /**
     * The first call reads the stored state and fills the cache. Later calls return the cached
     * string without touching preferences.
     */
    public static String getCurrencySymbol() {
        if (g_CurrencySymbol != null) {
            return g_CurrencySymbol;
        }
        setCurrencySymbol(getSymbolState());
        return g_CurrencySymbol;
    }

    /**
     * State 5 selects the stored custom text. Any other state indexes CURRENCY_SYMBOL, with
     * out-of-range values forced to 1; for example, -1 resolves to CURRENCY_SYMBOL[1].
     */
    private static void setCurrencySymbol(int symbolState) {
        if (symbolState == 5) {
            // The custom symbol comes back as "" when none was saved, and that empty string is
            // cached as the symbol.
            g_CurrencySymbol = getCustomCurreySymbol();
        } else {
            if (symbolState < 0 || symbolState >= ConstantsValue.CURRENCY_SYMBOL.length) {
                symbolState = 1;
            }
            g_CurrencySymbol = ConstantsValue.CURRENCY_SYMBOL[symbolState];
        }
    }

    /**
     * Passes an empty custom name. Choosing state 5 through this overload therefore stores "" as
     * the custom symbol.
     */
    public static void setCurrencySymbolState(int state) {
        setCurrencySymbolState(state, "");
    }

    /**
     * Saves the state, saves the custom name only for state 5, then refreshes the cache. Any other
     * state keeps the previous custom text on disk for later reuse.
     */
    public static void setCurrencySymbolState(int state, String customName) {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_CURRENCY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_KEY_CURRENCY_STATE, state);
        // apply updates the in-memory preferences at once, so setCurrencySymbol below reads the
        // new custom symbol even before the disk write finishes.
        editor.apply();

        if(state == 5) {
            sp = getApplication().getSharedPreferences(PREF_FILE_CURRENCY,
                    Context.MODE_PRIVATE);
            editor = sp.edit();
            editor.putString(PREF_KEY_CURRENCY_SYMBOL, customName);
            editor.apply();
        }
        // Refreshing the cache here keeps getCurrencySymbol consistent without waiting for a
        // reset.
        setCurrencySymbol(state);
    }

    /**
     * Defaults to state 1, the same index that out-of-range states are forced to.
     */
    public static int getSymbolState() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_CURRENCY,
                Context.MODE_PRIVATE);
        return sp.getInt(PREF_KEY_CURRENCY_STATE, 1);
    }

    private static String getCustomCurreySymbol() {
        SharedPreferences sp = getApplication().getSharedPreferences(PREF_FILE_CURRENCY,
                Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_CURRENCY_SYMBOL, "");
    }

    /**
     * Walks all network interfaces and returns the first non-loopback address of the requested
     * family, or "" when none exists or enumeration fails. Address order follows the interface
     * enumeration, so a device with several matching addresses gives whichever comes first.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Collections.list turns the enumerations into lists. A null enumeration would throw
            // and be swallowed by the catch, giving "".
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // The family is judged from the text form: IPv6 addresses contain colons
                        // and IPv4 ones never do.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // For example, "fe80::1%wlan0" becomes "FE80::1", and an address
                                // without a zone is only uppercased.
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { } // exceptions are ignored
        // Reached both when no address matches and after any exception, so "" means no usable
        // address either way.
        return "";
    }

    /**
     * A single encrypted int tracks the unregister progress: 0 none, 1 system, 2 server. The
     * states exclude each other, since each start method overwrites the last.
     */
    private final static String PREF_KEY_UNREGISTER_STATE = "unregisterState";
    private final static int UNREGISTER_STATE_NONE = 0;
    private final static int UNREGISTER_STATE_SYSTEM = 1;
    private final static int UNREGISTER_STATE_SERVER = 2;
    /**
     * Marks a system unregister in progress. isUnregistering reports it only while the account is
     * active.
     */
    public static void startUnregister() {
        CipherUtils.setEncryptedInt(PREF_KEY_UNREGISTER_STATE, UNREGISTER_STATE_SYSTEM);
    }

    public static void startUnregisterServer() {
        CipherUtils.setEncryptedInt(PREF_KEY_UNREGISTER_STATE, UNREGISTER_STATE_SERVER);
    }

    /**
     * Returns the state to none. unregisterDevice calls this after wiping settings.
     */
    public static void endUnregister() {
        CipherUtils.setEncryptedInt(PREF_KEY_UNREGISTER_STATE, UNREGISTER_STATE_NONE);
    }

    public static boolean isUnregistering() {
        return isUnregistering(UNREGISTER_STATE_SYSTEM);
    }

    public static boolean isUnregisteringServer() {
        return isUnregistering(UNREGISTER_STATE_SERVER);
    }

    /**
     * When the account is inactive this clears any pending state and returns false, so a stale
     * unregister flag cannot survive deactivation. Otherwise it compares the stored state with the
     * requested one, treating an unset state as none.
     */
    private static boolean isUnregistering(int regState) {
        if (DownloadUtils.isAccountActive() == false) {
            endUnregister();
            return false;
        } else {
            return (regState == CipherUtils.getEncryptedInt(PREF_KEY_UNREGISTER_STATE, UNREGISTER_STATE_NONE));
        }
    }

    /**
     * Produces a six-digit number from 100000 to 999999 inclusive.
     */
    public static int generateRandomNumber(){
        return generateRandomNumber(100000,999999);
    }

    /**
     * Both bounds are inclusive. For example, bounds 100000 and 999999 give range 900000, nextInt
     * returns 0..899999, and the sum lies in 100000..999999. A range of zero or less makes nextInt
     * throw IllegalArgumentException.
     */
    public static int generateRandomNumber(int lowerBound, int upperBound){
        int range = (upperBound - lowerBound) + 1;
        // A new Random is created on every call, seeded by the JDK.
        Random rand = new Random();
        return lowerBound + rand.nextInt(range);
    }

    /**
     * Treats floats as equal when they differ by less than 0.0001, strictly. For example, 1.00005
     * and 1.0 are equal, while a difference of exactly 0.0001 is not.
     */
    public static boolean isEqualValue(float a, float b) {
        return Math.abs(a-b) < 0.0001;
    }

    /**
     * Rounds half away from zero by working on the absolute value and restoring the sign. For
     * example, round(-1.26f, 1) works on 1.26 with multiplier 10: 12.6 truncates to 12, the
     * remainder 0.6 is at least 0.5, giving 13, so the result is -1.3.
     */
    public static float round(float value, int decimal_places) {
        // Zero returns at once, so the sign handling below never produces a negative zero.
        if (value == 0)
            return 0;
        boolean is_it_positive_value = true;
        float answer = 0.0f;
        int mul_to_get_next_decimal_place = 10;
        if (value < 0) {
            is_it_positive_value = false;
            value = -value;
        }

        // The multiplier starts at 10 and gains one factor per extra place, giving
        // 10^decimal_places. For decimal_places of 1 or less it stays 10.
        for(int i=1; i<decimal_places; ++i) mul_to_get_next_decimal_place *= 10;
        float value_left =  value * mul_to_get_next_decimal_place;
        // Casting to int truncates the non-negative scaled value to its whole part. Very large
        // values are clamped at Integer.MAX_VALUE by Java's cast rules.
        int source_number = (int) value_left;
        float value_source = source_number;

        // The remainder decides the direction: 0.5 or more rounds up. Float error in the scaled
        // value can put an apparent .5 just below the threshold.
        if (value_left - value_source >= 0.5) value_left = value_source + 1;
        else value_left = value_source;

        // Dividing by the same multiplier returns the value to its original scale, as a float near
        // the rounded decimal.
        value_left = value_left / mul_to_get_next_decimal_place;

        answer = value_left;

        if (!is_it_positive_value) answer = -answer;

        return answer;
    }
}
