/*
 * Holds app-wide settings in one lazily created instance and caches values that are stored
 * persistently through CommonUtils. Each getter loads its value from storage on first use, which
 * it detects by a cached -1 or null. Each setter writes to storage before updating the cache, so
 * the two stay in step. reset and resetUserSettings drop only the cached values, which forces the
 * next read to reload. Static helpers combine these settings with category, table, skin and dish
 * data to decide password checks, selectable tables, menu selection and scaled sizes.
 */
package com.selnetra.manager;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.bean.CategorySettingObj;
import com.selnetra.bean.SettingsGroup;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.CommonUtils.PW_PROTECTION;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.local.RO_SkinSetting;
import com.selnetra.data.local.datasource.LocalDishDataSource;
import com.selnetra.domain.model.JDDD_Dish;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppInfoManager {
    private static AppInfoManager m_AppInfoManager;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test keeps two threads that both saw null from creating two instances.
     */
    public static AppInfoManager getInstance() {
        if (null == m_AppInfoManager) {
            synchronized (AppInfoManager.class) {
                if (null == m_AppInfoManager) {
                    m_AppInfoManager = new AppInfoManager();
                }
            }
        }

        return m_AppInfoManager;
    }

    /**
     * Not persisted: it is only set in memory and is cleared by reset.
     */
    private boolean m_TestMode;
    /**
     * Not persisted and not touched by reset. It stays false until setForceSelectMenu is called.
     */
    private boolean m_ForceSelectMenu;

    /**
     * Filled only by updateScreenSize and zero until then.
     */
    private int m_ScreenWidth;
    private int m_ScreenHeight;

    /**
     * A value of -1 means the mode is not loaded yet, and the getter then reads the stored value.
     */
    private int m_SystemMode;
    private int m_CurrentSystemMode;

    private String m_SecurityCode;
    private String m_AdminPassword;

    private String m_LastUpdateItemConfigTime;
    private String m_LastSyncItemConfigTime;

    /**
     * Boxed so that null can mean not loaded yet. Each getter fills it from storage on first use.
     */
    private Boolean m_DefaultButtonSkinVisible;
    private Boolean m_DefaultBadgeSkinVisible;
    private Boolean m_OrderFunctionEnabled;
    private Boolean m_DishPriceDisplayed;
    private Boolean m_QuickAddEnabled;
    private Boolean m_SymbolAfterAmt;

    /**
     * Null means not loaded. The getter then parses the stored hex string and passes a resource
     * color as the fallback.
     */
    private Integer m_ThemeColor;
    private Integer m_DarkThemeColor;

    private Integer m_BadgeTextColor;
    private Integer m_BadgeBGColor;

    /**
     * Sentinel that the password setters turn into an empty string, which ignorePasswordCheck
     * treats as no password set.
     */
    private static final String DEFAULT_PASSWORD = "_NilPw_";

    private AppInfoManager() {
        reset();
    }

    /**
     * Clears only the cached display and color settings. The stored values are kept and are read
     * again on the next getter call.
     */
    public void resetUserSettings() {
        m_SymbolAfterAmt = null;
        m_DefaultButtonSkinVisible = null;
        m_DefaultBadgeSkinVisible = null;
        m_OrderFunctionEnabled = null;
        m_DishPriceDisplayed = null;
        m_QuickAddEnabled = null;

        m_ThemeColor = null;
        m_DarkThemeColor = null;

        m_BadgeTextColor = null;
        m_BadgeBGColor = null;
    }

    /**
     * Drops every cached value except the screen size and the force-select flag, so later getters
     * reload from storage. It also turns test mode off.
     */
    public void reset() {
        m_TestMode = false;
        m_SystemMode = -1;
        m_CurrentSystemMode = -1;
        m_SecurityCode = null;
        m_AdminPassword = null;
        m_LastUpdateItemConfigTime = null;
        m_LastSyncItemConfigTime = null;
        resetUserSettings();
    }

    /**
     * Matches the display size to the requested orientation. For sensor landscape the longer side
     * becomes the width, for sensor portrait the shorter side does, and any other value keeps the
     * raw metrics. For example, metrics of 800x1280 with landscape give width 1280 and height 800.
     */
    public void updateScreenSize(Context context, int orientation) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        switch (orientation) {
        case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE: {
            m_ScreenWidth = Math.max(width, height);
            m_ScreenHeight = Math.min(width, height);
            break;
        }
        case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT: {
            m_ScreenWidth = Math.min(width, height);
            m_ScreenHeight = Math.max(width, height);
            break;
        }
        default: {
            m_ScreenWidth = width;
            m_ScreenHeight = height;
            break;
        }
        }
    }

    public int getScreenWidth() {
        return m_ScreenWidth;
    }

    public int getScreenHeight() {
        return m_ScreenHeight;
    }

    public void setTestMode(boolean testMode) {
        m_TestMode = testMode;
    }

    public boolean isTestMode() {
        return m_TestMode;
    }

    /**
     * Writes to storage first and then caches, so after a reset the getter reloads this same
     * value.
     */
    public void setSystemMode(int systemMode) {
        CommonUtils.saveSystemMode(systemMode);
        m_SystemMode = systemMode;
    }

    public int getSystemMode() {
        if (m_SystemMode == -1) {
            m_SystemMode = CommonUtils.getSystemMode();
        }

        return m_SystemMode;
    }

    public void setCurrentSystemMode(int currentSystemMode) {
        CommonUtils.saveCurrentSystemMode(currentSystemMode);
        m_CurrentSystemMode = currentSystemMode;
    }

    public int getCurrentSystemMode() {
        if (m_CurrentSystemMode == -1) {
            m_CurrentSystemMode = CommonUtils.getCurrentSystemMode();
        }

        return m_CurrentSystemMode;
    }

    /**
     * True only when the current system mode equals 2. The mode is loaded from storage if it is
     * not cached.
     */
    public boolean isPrintingMode() {
        return getCurrentSystemMode() == 2;
    }

    public void setSecurityCode(String securityCode) {
        // securityCode must not be null, because equals is called on it. The sentinel is stored as
        // an empty string.
        if (securityCode.equals(DEFAULT_PASSWORD)) {
            securityCode = "";
        }
        CommonUtils.saveSecurityCode(securityCode);
        m_SecurityCode = securityCode;
    }

    public String getSecurityCode() {
        if (m_SecurityCode == null) {
            m_SecurityCode = CommonUtils.getSecurityCode();
        }

        return m_SecurityCode;
    }

    /**
     * Reads the security code from skin_setting.txt in the cache folder of the current skin
     * resource version. If the file is missing or fails to parse, the existing code is left
     * unchanged.
     */
    public static void updateSecurityCode() {
        final String skinSettingFilePath = ConstantsValue.CACHE_SAVE_PATH + DownloadUtils.getCurrentSkinRscVer() + "/skin_setting.txt";
        if (!new File(skinSettingFilePath).exists()) {
            return;
        }

        RO_SkinSetting skinSetting = LocalDishDataSource.parseSkinSetting(skinSettingFilePath);
        if (skinSetting != null) {
            AppInfoManager.getInstance().setSecurityCode(skinSetting.getPass_set());
        }
    }

    public void setAdminPassword(String adminPassword) {
        // adminPassword must not be null. As with the security code, the sentinel is saved as an
        // empty string.
        if (adminPassword.equals(DEFAULT_PASSWORD)) {
            adminPassword = "";
        }
        CommonUtils.saveAdminPassword(adminPassword);
        m_AdminPassword = adminPassword;
    }

    public String getAdminPassword() {
        if (m_AdminPassword == null) {
            m_AdminPassword = CommonUtils.getAdminPassword();
        }

        return m_AdminPassword;
    }

    public void updateLastUpdateItemConfigTime() {
        // Stamps the current server time and persists it.
        m_LastUpdateItemConfigTime = DateUtils.getServerTime();
        CommonUtils.saveLastUpdateItemConfigTime(m_LastUpdateItemConfigTime);
    }

    public String getLastUpdateItemConfigTime() {
        if (m_LastUpdateItemConfigTime == null) {
            m_LastUpdateItemConfigTime = CommonUtils.getLastUpdateItemConfigTime();
        }

        // If nothing usable is stored, the current server time is taken and saved, so the first
        // read also initializes the value.
        if (StrUtils.isEmptyStr(m_LastUpdateItemConfigTime)) {
            updateLastUpdateItemConfigTime();
        }

        return m_LastUpdateItemConfigTime;
    }

    public void updateLastSyncItemConfigTime(String lastSyncItemConfigTime) {
        // Saves the given time as-is, unlike updateLastUpdateItemConfigTime, which takes the
        // server time.
        m_LastSyncItemConfigTime = lastSyncItemConfigTime;
        CommonUtils.saveLastSyncItemConfigTime(m_LastSyncItemConfigTime);
    }

    public String getLastSyncItemConfigTime() {
        if (m_LastSyncItemConfigTime == null) {
            m_LastSyncItemConfigTime = CommonUtils.getLastSyncItemConfigTime();
        }

        return m_LastSyncItemConfigTime;
    }

    public void setForceSelectMenu(boolean forceSelectMenu) {
        m_ForceSelectMenu = forceSelectMenu;
    }

    public boolean hasSavedMenu() {
        // Returns true as soon as one category group is selectable, and false when no group is
        // selectable.
        List<SettingsGroup<Integer, CategorySettingObj>> groups = FileUtils.loadCategorySettings();
        for (SettingsGroup<Integer, CategorySettingObj> group : groups) {
            if (group.isSelectable()) {
                return true;
            }
        }

        return false;
    }

    public boolean shouldForceSelectMenu() {
        // Forces menu selection only when the flag is set and more than one group is selectable.
        // For example, a single selectable group gives false, since there is nothing to choose
        // between.
        if (!m_ForceSelectMenu)
            return false;

        int size = 0;
        List<SettingsGroup<Integer, CategorySettingObj>> groups = FileUtils.loadCategorySettings();
        for (SettingsGroup<Integer, CategorySettingObj> group : groups) {
            if (group.isSelectable()) {
                ++size;
            }
        }

        return size > 1;
    }

    public static String getPassword(PW_PROTECTION pw_protection) {
        // Deleting a paid order or a history order uses the admin password, and every other
        // protection uses the security code.
        return isAdminPassword(pw_protection) ?
                AppInfoManager.getInstance().getAdminPassword() :
                AppInfoManager.getInstance().getSecurityCode();
    }

    private static boolean isAdminPassword(PW_PROTECTION pw_protection) {
        return pw_protection == PW_PROTECTION.PW_PROTECTION_DELETE_PAID_ORDER || pw_protection == PW_PROTECTION.PW_PROTECTION_DELETE_HISTORY_ORDER;
    }

    public static boolean ignorePasswordCheck(PW_PROTECTION pw_protection) {
        // Skips the check in test mode, when the protection is switched off, or when the relevant
        // password is empty. These checks run in that order, so the password is not read in the
        // first two cases.
        if (AppInfoManager.getInstance().isTestMode()) {
            return true;
        }

        if (!CommonUtils.isPasswordOn(pw_protection)) {
            return true;
        }

        String pw = AppInfoManager.getPassword(pw_protection);

        return StrUtils.isEmptyStr(pw);
    }

    public static boolean isDelayDownloadImage() {
        return CommonUtils.isDelayDownloadImageEnabled() && !CommonUtils.isLocalFileServerEnabled();
    }

    public static String getString(int id) {
        // Resolves the string through the current activity's resources, so an activity context
        // must be available.
        return EasyOrder.getInstance().getCurrentActivityContext().getResources().getString(id);
    }

    public static String constructItemMergeErrMsg(String msg, int dishID) {
        // Builds the message in one of three ways. A dishID of 0 appends a localized fixed text,
        // an unknown dish returns msg unchanged, and a known dish appends its name in parentheses.
        // For example, msg "Error" with dish "Soup" gives "Error(Soup)".
        if (dishID == 0) {
            return msg + getString(R.string.order_can_not_change);
        }
        JDDD_Dish dish = DishInfoManager.getInstance().getDish(dishID);

        if (dish == null) {
            return msg; //防止NPE
        }

        return msg + "(" + dish.getName() + ")";
    }

    public static List<String> getSelectableTables() {
        // Filters the default tables by a parallel list of flags. If the table list is empty, or
        // the flag list is missing or has a different length, all tables are returned unfiltered.
        // For example, tables [A, B, C] with flags [true, false, true] give [A, C].
        List<String> selectableTables = new ArrayList<String>();

        List<String> tables = FileUtils.loadDefaultTables();
        if (tables.isEmpty())
            return tables;

        List<Boolean> tableStates = FileUtils.loadDefaultTableStateList();

        if (tableStates == null || tableStates.size() != tables.size())
            return tables;

        int i = 0;

        // i tracks the position in tables, so each table is paired with the flag at the same
        // index.
        for (String table : tables) {
            if (tableStates.get(i)) {
                selectableTables.add(table);
            }
            ++i;
        }

        return selectableTables;
    }

    //目前里表仅对竖屏设备有用，其它模式下仍用原来值
    public static int getSizeScale(Context context) {
        // Reads both scales from stored settings and leaves the choice to the overload below.
        return getSizeScale(context, CommonUtils.getMenuCellSizeScale(), CommonUtils.getMenuCellPortraitSizeScale());
    }

    public static int getSizeScale(Context context, int sizeScale, int portraitSizeScale) {
        // Uses portraitSizeScale only in portrait and only when it is above zero; otherwise it
        // uses sizeScale. For example, portrait with scales 3 and 0 returns 3.
        if (UIUtils.isPortrait(context) && portraitSizeScale > 0) {
            return portraitSizeScale;
        }

        return sizeScale;
    }

    public void setDefaultButtonSkinVisible(boolean defaultButtonSkinVisible) {
        CommonUtils.setDefaultButtonSkinVisible(defaultButtonSkinVisible);
        m_DefaultButtonSkinVisible = defaultButtonSkinVisible;
    }

    public boolean isDefaultButtonSkinVisible() {
        // Same lazy pattern as the other boolean settings below: the value is loaded once from
        // storage and then served from the cache until a setter replaces it or resetUserSettings
        // clears it.
        if (m_DefaultButtonSkinVisible == null) {
            m_DefaultButtonSkinVisible = CommonUtils.defaultButtonSkinVisible();
        }

        return m_DefaultButtonSkinVisible;
    }

    public void setDefaultBadgeSkinVisible(boolean defaultBadgeSkinVisible) {
        CommonUtils.setDefaultBadgeSkinVisible(defaultBadgeSkinVisible);
        m_DefaultBadgeSkinVisible = defaultBadgeSkinVisible;
    }

    public boolean isDefaultBadgeSkinVisible() {
        if (m_DefaultBadgeSkinVisible == null) {
            m_DefaultBadgeSkinVisible = CommonUtils.defaultBadgeSkinVisible();
        }

        return m_DefaultBadgeSkinVisible;
    }

    public void setOrderFunctionEnabled(boolean orderFunctionEnabled) {
        CommonUtils.setOrderFunctionEnabled(orderFunctionEnabled);
        m_OrderFunctionEnabled = orderFunctionEnabled;
    }

    public boolean isOrderFunctionEnabled() {
        if (m_OrderFunctionEnabled == null) {
            m_OrderFunctionEnabled = CommonUtils.isOrderFunctionEnabled();
        }

        return m_OrderFunctionEnabled;
    }

    public void setDishPriceDisplayed(boolean dishPriceDisplayed) {
        CommonUtils.setDishPriceDisplayed(dishPriceDisplayed);
        m_DishPriceDisplayed = dishPriceDisplayed;
    }

    public boolean isDishPriceDisplayed() {
        if (m_DishPriceDisplayed == null) {
            m_DishPriceDisplayed = CommonUtils.isDishPriceDisplayed();
        }

        return m_DishPriceDisplayed;
    }

    public void setQuickAddEnabled(boolean quickAddEnabled) {
        CommonUtils.setQuickAddEnabled(quickAddEnabled);
        m_QuickAddEnabled = quickAddEnabled;
    }

    public boolean isQuickAddEnabled() {
        if (m_QuickAddEnabled == null) {
            m_QuickAddEnabled = CommonUtils.isQuickAddEnabled();
        }

        return m_QuickAddEnabled;
    }

    public void setSymbolAfterAmt(boolean symbolAfterAmt) {
        CommonUtils.setSymbolAfterAmt(symbolAfterAmt);
        m_SymbolAfterAmt = symbolAfterAmt;
    }

    public boolean isSymbolAfterAmt() {
        if (m_SymbolAfterAmt == null) {
            m_SymbolAfterAmt = CommonUtils.isSymbolAfterAmt();
        }

        return m_SymbolAfterAmt;
    }

    public void setThemeColor(int themeColor) {
        // Stores the color as a hex string and caches the int directly, so the cached value is not
        // parsed back from the string.
        final String hexString = UIUtils.hexStringFormColor(themeColor);

        CommonUtils.setThemeColor(hexString);
        m_ThemeColor = themeColor;
    }

    public void setThemeColor(String hexString) {
        // An empty string resets the color to the default instead of being stored. Otherwise the
        // string is saved and its parsed color is cached. hexString must not be null.
        if (hexString.isEmpty()) {
            resetThemeColor();
            return;
        }

        CommonUtils.setThemeColor(hexString);
        m_ThemeColor = UIUtils.colorFromHexString(hexString);
    }

    public void resetThemeColor() {
        // Stores an empty string and clears the cache, so getThemeColor falls back to the resource
        // default.
        CommonUtils.setThemeColor("");
        m_ThemeColor = null;
    }

    public int getThemeColor() {
        // Parses the stored hex string, passes the system blue resource as the fallback color, and
        // caches the result.
        if (m_ThemeColor == null) {
            final int defaultThemeColor = EasyOrder.getInstance().getApplicationContext().getResources().getColor(R.color.system_blue);

            m_ThemeColor = UIUtils.colorFromHexString(CommonUtils.getThemeColor(), defaultThemeColor);
        }

        return m_ThemeColor;
    }

    public void setDarkThemeColor(int darkThemeColor) {
        final String hexString = UIUtils.hexStringFormColor(darkThemeColor);

        CommonUtils.setDarkThemeColor(hexString);
        m_DarkThemeColor = darkThemeColor;
    }

    public void setDarkThemeColor(String hexString) {
        if (hexString.isEmpty()) {
            resetDarkThemeColor();
            return;
        }

        CommonUtils.setDarkThemeColor(hexString);
        m_DarkThemeColor = UIUtils.colorFromHexString(hexString);
    }

    public void resetDarkThemeColor() {
        CommonUtils.setDarkThemeColor("");
        m_DarkThemeColor = null;
    }

    public int getDarkThemeColor() {
        // Falls back to the same system blue resource as the light theme color.
        if (m_DarkThemeColor == null) {
            final int defaultDarkThemeColor = EasyOrder.getInstance().getApplicationContext().getResources().getColor(R.color.system_blue);

            m_DarkThemeColor = UIUtils.colorFromHexString(CommonUtils.getDarkThemeColor(), defaultDarkThemeColor);
        }

        return m_DarkThemeColor;
    }

    public void setBadgeTextColor(int badgeTextColor) {
        // The badge colors follow the same int, string and reset pattern as the theme colors.
        final String hexString = UIUtils.hexStringFormColor(badgeTextColor);

        CommonUtils.setBadgeTextColor(hexString);
        m_BadgeTextColor = badgeTextColor;
    }

    public void setBadgeTextColor(String hexString) {
        if (hexString.isEmpty()) {
            resetBadgeTextColor();
            return;
        }

        CommonUtils.setBadgeTextColor(hexString);
        m_BadgeTextColor = UIUtils.colorFromHexString(hexString);
    }

    public void resetBadgeTextColor() {
        CommonUtils.setBadgeTextColor("");
        m_BadgeTextColor = null;
    }

    public int getBadgeTextColor() {
        // Falls back to the white resource color.
        if (m_BadgeTextColor == null) {
            final int defaultBadgeTextColor = EasyOrder.getInstance().getApplicationContext().getResources().getColor(R.color.white);

            m_BadgeTextColor = UIUtils.colorFromHexString(CommonUtils.getBadgeTextColor(), defaultBadgeTextColor);
        }

        return m_BadgeTextColor;
    }

    public void setBadgeBGColor(int badgeBGColor) {
        final String hexString = UIUtils.hexStringFormColor(badgeBGColor);

        CommonUtils.setBadgeBGColor(hexString);
        m_BadgeBGColor = badgeBGColor;
    }

    public void setBadgeBGColor(String hexString) {
        if (hexString.isEmpty()) {
            resetBadgeBGColor();
            return;
        }

        CommonUtils.setBadgeBGColor(hexString);
        m_BadgeBGColor = UIUtils.colorFromHexString(hexString);
    }

    public void resetBadgeBGColor() {
        CommonUtils.setBadgeBGColor("");
        m_BadgeBGColor = null;
    }

    public int getBadgeBGColor() {
        // Falls back to the system red resource color.
        if (m_BadgeBGColor == null) {
            final int defaultBadgeBGColor = EasyOrder.getInstance().getApplicationContext().getResources().getColor(R.color.system_red);

            m_BadgeBGColor = UIUtils.colorFromHexString(CommonUtils.getBadgeBGColor(), defaultBadgeBGColor);
        }

        return m_BadgeBGColor;
    }
}
