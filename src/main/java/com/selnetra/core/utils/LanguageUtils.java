/*
 * Maps the app's language setting to a Locale, applies it to a Context's resources, and tracks
 * languages in a bitmask where each LanguageType owns one bit. A set bit marks that language as
 * unsupported, so a bit that is clear means supported. isCurrentLanguageSupported joins the two
 * parts: it maps the target locale back to a LanguageType and then tests that type's bit.
 */
package com.selnetra.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.selnetra.constant.ConstantsValue;

import java.util.Locale;
import java.util.Set;

public class LanguageUtils {

    /**
     * Each constant's value is also its bit index in the language bitmask, so the values must stay
     * small and unique.
     */
    public enum LanguageType {
        CHINESE_SIMP(0, "简体中文"),
        CHINESE_TRAD(1, "繁体中文"),
        ENGLISH(2, "English"),
        JAPANESE(3, "日本語");

        public static final LanguageType MIN = CHINESE_SIMP;   // 类型范围下限（最小值）
        public static final LanguageType MAX = JAPANESE;   // 类型范围上限（最大值）

        private final int value;
        private final String description;

        LanguageType(int value, String description) {
            this.value = value;
            this.description = description;
        }

        public int getValue() {
            return value;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Shifts 1 left by the type's value, so JAPANESE (3) gives 8 (binary 1000) and
         * CHINESE_SIMP (0) gives 1.
         */
        public static int languageBit(LanguageType type) {
            return 1 << type.getValue();
        }

        /**
         * Returns true when the type's bit is clear. For example, bits 0b0100 with ENGLISH (bit 4)
         * gives 4 & 4 = 4, so the result is false; with JAPANESE it gives 0, so the result is
         * true.
         */
        public static boolean isLanguageSupported(long languageBits, LanguageType type) {
            return ((languageBits) & languageBit(type)) == 0;
        }

        // 通过value获取对应的LanguageType
        public static LanguageType fromValue(int value) {
            for (LanguageType type : LanguageType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            // Any value with no matching constant, such as 4 or -1, yields null, so callers must
            // check for it.
            return null;
        }
    }

    /**
     * Maps each of the four known setting codes to a fixed locale, with traditional Chinese mapped
     * to zh-HK. Every other code falls back to the device's system locale.
     */
    public static Locale getTargetLocale() {
        int systemLanguage = CommonUtils.getSystemLanguage();

        // 1:简体中文 2:繁体中文 3:英文 4:日文，其他值使用系统语言
        switch (systemLanguage) {
            case ConstantsValue.SYS_LANG_SIMP_CHN:
                return new Locale("zh", "CN");
            case ConstantsValue.SYS_LANG_TRAD_CHN:
                return new Locale("zh", "HK");
            case ConstantsValue.SYS_LANG_ENG:
                return new Locale("en");
            case ConstantsValue.SYS_LANG_JAP:
                return new Locale("ja");
            default:
                // Reads the system-wide configuration, not the Context's, so an earlier
                // applyLanguage call does not change this fallback.
                return Resources.getSystem().getConfiguration().locale;
        }
    }

    public static void applyLanguage(Context context) {
        // 目标语言：已设置的应用语言，否则为系统设置的默认语言
        Locale locale = getTargetLocale();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // setLocale exists from API 17 on; older releases need the public locale field written
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        // Pushes the changed configuration into this Context's Resources, so strings loaded
        // afterwards resolve against the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Country codes are matched in upper case, which is why fromLocale upper-cases the country
     * before looking it up.
     */
    private static final Set<String> SIMPLIFIED_CHINESE_COUNTRIES = Set.of("CN", "SG", "MY");
    private static final Set<String> TRADITIONAL_CHINESE_COUNTRIES = Set.of("TW", "HK", "MO");

    /**
     * A null locale, or any language other than zh, en and ja, resolves to CHINESE_SIMP. zh with
     * an unlisted or empty country also resolves to CHINESE_SIMP, while zh-TW gives CHINESE_TRAD.
     */
    private static LanguageType fromLocale(Locale locale) {
        if (null == locale) {
            return LanguageType.CHINESE_SIMP;
        }

        String languageCode = locale.getLanguage();
        String countryCode = locale.getCountry().toUpperCase();
        if ("zh".equals(languageCode)) {
            if (SIMPLIFIED_CHINESE_COUNTRIES.contains(countryCode)) {
                return LanguageType.CHINESE_SIMP;
            } else if (TRADITIONAL_CHINESE_COUNTRIES.contains(countryCode)) {
                return LanguageType.CHINESE_TRAD;
            }
        }
        if ("en".equals(languageCode)) {
            return LanguageType.ENGLISH;
        }
        if ("ja".equals(languageCode)) {
            return LanguageType.JAPANESE;
        }

        // 默认为简体中文
        return LanguageType.CHINESE_SIMP;
    }

    /**
     * Clears the type's bit. For example, 0b1100 with ENGLISH becomes 0b1000.
     */
    public static long removeUnsupportedLanguage(long languageBits, LanguageType languageType) {
        return languageBits & (~LanguageType.languageBit(languageType));
    }

    /**
     * Sets the type's bit. For example, 0b0000 with JAPANESE becomes 0b1000.
     */
    public static long addUnsupportedLanguage(long languageBits, LanguageType languageType) {
        return languageBits | LanguageType.languageBit(languageType);
    }

    /**
     * The zh-CN and zh-HK locales from getTargetLocale map back to CHINESE_SIMP and CHINESE_TRAD,
     * so the setting round-trips to the same type.
     */
    public static boolean isCurrentLanguageSupported(long languageBits) {
        LanguageType languageType = fromLocale(getTargetLocale());
        return LanguageType.isLanguageSupported(languageBits, languageType);
    }
}
