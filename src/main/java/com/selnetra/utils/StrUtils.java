/*
 * Small string helpers: space collapsing, two-decimal price text with a currency symbol, a
 * printed-width estimate, remark prefix handling, styled text joining and random letter strings.
 * getPriceString prepends CommonUtils.getCurrencySymbol() to the result of normalizePrice.
 */
package com.selnetra.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

public class StrUtils {

    /**
     * Collapses each run of spaces to one after trimming; only the space character is merged, not
     * tabs. Example: "  a    b " becomes "a b". Null input throws.
     */
    public static String removeStringExtraSpace(String value) {
        value = value.trim();
        while(value.contains("  ")) {
            value = value.replace("  ", " ");
        }

        return value;
    }

    public static String normalizePrice(float fPrice) {
        return normalizePrice(fPrice, false);
    }

    public static String normalizePrice(float fPrice, boolean removeUnusual) {
        // Going through String.valueOf keeps the float's short decimal form, so 0.1f becomes 0.1
        // rather than the widened 0.10000000149011612.
        BigDecimal valueBigDecimal = new BigDecimal(String.valueOf(fPrice));
        double doubleValue = valueBigDecimal.doubleValue();

        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat decimalFormat = new DecimalFormat("#0.00", symbols);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        String strPrice = decimalFormat.format(doubleValue);

        // Unless removeUnusual is true, trailing zeros of the two decimals are dropped, along with
        // a bare point: 12.50 becomes 12.5 and 12.00 becomes 12. Otherwise both decimals stay.
        if (!removeUnusual) {
            int priceLength = strPrice.length();
            if (strPrice.substring(priceLength - 1).compareTo("0") == 0) {
                if (strPrice.substring(priceLength - 2, priceLength - 1).compareTo("0") == 0) {
                    strPrice = strPrice.substring(0, priceLength - 3);
                } else {
                    strPrice = strPrice.substring(0, priceLength - 1);
                }
                return strPrice;
            }
        }

        return strPrice;
    }

    public static String getPriceString(float fPrice) {
        return getPriceString(fPrice, true);
    }

    /**
     * The currency symbol is always prefixed; showUnit only decides whether a space follows it.
     */
    public static String getPriceString(float fPrice, boolean showUnit) {
        return getPriceString(fPrice, showUnit, false);
    }

    public static String getPriceString(float fPrice, boolean showUnit, boolean removeUnusual) {

        String strUnit = CommonUtils.getCurrencySymbol();
        String strPrice = strUnit + " ";
        if (!showUnit) {
            strPrice = strUnit;
        }

        return strPrice + StrUtils.normalizePrice(fPrice, removeUnusual);

    }

    /**
     * Counts each char at or above 128 as two columns, so "ab" plus one CJK character gives 3 + 1
     * = 4.
     */
    static int getStrPrintLen(String str) {
        int len = str.length();
        int charLen = 0;
        char ch = 0;
        for(int i = 0; i < len; i++) {
            ch = str.charAt(i);
            if(ch >= 128) {
                charLen ++;
            }
        }

        return len + charLen;
    }

    private static boolean isChinese(char ch) {
        return Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.GENERAL_PUNCTUATION ||
                Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ||
                Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.KATAKANA ||
                Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.HIRAGANA;
    }

    public static boolean isEmptyStr(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Returns the text up to and including the first newline, or all of it when there is none.
     */
    public static String defaultRemark(String key) {
        int pos = key.indexOf("\n");
        if (pos == -1) {
            return key;
        }

        return key.substring(0, pos + 1);
    }

    /**
     * Strips the prefix only when it is non-empty and present; otherwise the key comes back
     * unchanged.
     */
    public static String removeDefaultRemark(String key, String defaultRmk) {
        String result = key;
        if (!defaultRmk.isEmpty() && key.startsWith(defaultRmk)) {
            result = key.substring(defaultRmk.length());
        }

        return result;
    }

    /**
     * Sets the colour and absolute size spans on the whole of tail, which changes the caller's
     * object. The concatenation then keeps those spans.
     */
    public static CharSequence attachSpannableString(CharSequence head, SpannableString tail, int textSize, int textColor) {
        tail.setSpan(new ForegroundColorSpan(textColor), 0, tail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tail.setSpan(new AbsoluteSizeSpan(textSize), 0, tail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return TextUtils.concat(head, tail);
    }

    /**
     * A zero or negative length yields an empty string.
     */
    public static String randomCharString(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(randomChar());
        }
        return builder.toString();
    }

    private static char randomChar() {
        Random random = new Random();
        char ch = 'a';
        // Picks lowercase or uppercase with equal odds.
        switch (random.nextInt(2)) {
            case 0:
                ch = 'a';
                break;
            case 1:
                ch = 'A';
                break;
        }

        // The base is 'a' or 'A' plus 0 to 25, so the result is always a letter.
        return (char) (ch + random.nextInt(26));
    }
}
