/*
 * String helpers for whitespace cleanup, price display, receipt remarks, styled text, random
 * letters and path parsing. For a price, a double becomes Money, normalizePrice rounds the amount
 * to two decimals HALF_UP, and getPriceString attaches the symbol from
 * CommonUtils.getCurrencySymbol. AppInfoManager.isSymbolAfterAmt decides whether that symbol goes
 * before or after the amount. defaultRemark and removeDefaultRemark work as a pair: one takes the
 * first line of a remark and the other strips that prefix again.
 */
package com.selnetra.core.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.selnetra.core.model.Money;
import com.selnetra.manager.AppInfoManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

public class StrUtils {
    public static String removeStringExtraSpace(String source) {
        return removeStringExtraSpace(source, false);
    }

    // 将连续空格合并为一个空格，可选将换行替换为空格
    public static String removeStringExtraSpace(String source, boolean removeEnter) {
        // source must be non-null, since trim throws on null. The loop is needed because one
        // replace pass leaves pairs behind: three spaces become two, then one. Tabs are not
        // collapsed.
        source = source.trim();
        while (source.contains("  ")) {
            source = source.replace("  ", " ");
        }
        // Newlines are replaced after spaces are collapsed, so "a \n b" ends as "a   b" with three
        // spaces.
        if (removeEnter) {
            while (source.contains("\n")) {
                source = source.replace("\n", " ");
            }
        }
        return source;
    }

    public static String normalizePrice(double price) {
        return normalizePrice(Money.of(price));
    }

    public static String normalizePrice(Money money) {
        return normalizePrice(money, false);
    }

    public static String normalizePrice(Money money, boolean keepAllZeros) {
        // 将 BigDecimal 转换为字符串
        BigDecimal b = money.amount().setScale(2, RoundingMode.HALF_UP);
        return keepAllZeros ? b.toPlainString() : b.stripTrailingZeros().toPlainString();
    }

    public static String getPriceString(double price) {
        return getPriceString(price, true);
    }

    public static String getPriceString(Money price) {
        return getPriceString(price, true);
    }

    public static String getPriceString(double price, boolean containSpace) {
        return getPriceString(price, containSpace, false);
    }

    public static String getPriceString(Money price, boolean containSpace) {
        return getPriceString(price, containSpace, false);
    }

    /**
     * 格式化价格显示
     *
     * @param price          金额
     * @param containSpace   货币符号和数字之间是否有空格
     * @param keepAllDecimal 是否保留所有小数位(true：保留 0; false：只显示实际值)
     * @return 带货币符号的价格字符串
     */
    public static String getPriceString(double price, boolean containSpace, boolean keepAllDecimal) {
        return getPriceString(Money.of(price), containSpace, keepAllDecimal);
    }

    /**
     * 格式化价格显示
     *
     * @param price          金额
     * @param containSpace   货币符号和数字之间是否有空格
     * @param keepAllDecimal 是否保留所有小数位(true：保留 0; false：只显示实际值)
     * @return 带货币符号的价格字符串
     */
    public static String getPriceString(Money price, boolean containSpace, boolean keepAllDecimal) {
        // Example with symbol "$", space on and decimals trimmed: 5.50 gives "$ 5.5", or "5.5 $"
        // when the symbol goes after the amount. The shorter overloads default containSpace to
        // true and keepAllDecimal to false.
        String currency = CommonUtils.getCurrencySymbol();

        return AppInfoManager.getInstance().isSymbolAfterAmt() ?
                normalizePrice(price, keepAllDecimal) + (containSpace ? " " : "") + currency :
                currency + (containSpace ? " " : "") + normalizePrice(price, keepAllDecimal);
    }

    /**
     * 获取计算过含中文的字符串长度
     */
    static int getStrPrintLen(String s) {
        // Uses the same rule as the legacy length in PrintStrUtils: each char at 128 or above adds
        // one extra column.
        int len = s.length();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch >= 128) {
                len++;
            }
        }
        return len;
    }

    public static boolean isEmptyStr(String str) {
        // Whitespace-only strings count as empty, because trim removes every char at U+0020 or
        // below.
        return str == null || str.trim().isEmpty();
    }

    /**
     * 得到单据备注的默认备注（第一行，含换行符）
     *
     * @return 默认备注
     */
    public static String defaultRemark(final String salesRemark) {
        // salesRemark must be non-null. The result keeps the trailing newline: "A\nB" gives "A\n",
        // and text with no newline is returned whole.
        int ind = salesRemark.indexOf("\n"); // 先判断是否有换行
        if (ind == -1) return salesRemark;
        return salesRemark.substring(0, ind + 1);
    }

    public static String removeDefaultRemark(final String salesRemark, final String defaultRemark) {
        // 取得用户实际备注
        return (!defaultRemark.isEmpty() && salesRemark.startsWith(defaultRemark)) ? salesRemark.substring(defaultRemark.length()) : salesRemark;
    }

    public static CharSequence attachSpannableString(CharSequence sequence, SpannableString spannableString, int textSize, int textColor) {
        // The spans cover the whole spannableString and mutate the caller's object.
        // AbsoluteSizeSpan with an int takes the size in pixels, and TextUtils.concat keeps the
        // spans in the result.
        spannableString.setSpan(new ForegroundColorSpan(textColor),  //颜色
                0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(textSize),
                0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return TextUtils.concat(sequence, spannableString);
    }

    /**
     * Produces only ASCII letters a to z and A to Z; a zero or negative length gives "".
     */
    public static String randomCharString(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; ++i) {
            builder.append(randomChar());
        }
        return builder.toString();
    }

    private static char randomChar() {
        // A new Random is made for each char; it picks the case with even odds, then adds an
        // offset of 0 to 25.
        Random random = new Random();
        int start = random.nextInt(2) == 0 ? 'a' : 'A';
        return (char) (start + random.nextInt(26));
    }

    public static String getFileExtension(String path) {
        if (null == path) return "";
        // The last dot anywhere counts, including one in a directory name: "archive.tar.gz" gives
        // "gz", "dir.v2/file" gives "v2/file", and a trailing dot gives "".
        int index = path.lastIndexOf(".");
        return index == -1 ? "" : path.substring(index + 1);
    }

    public static String getLastPathComponent(String path) {
        if (null == path) return "";
        // Only '/' is treated as a separator, and a trailing slash gives "".
        int index = path.lastIndexOf("/");
        return index == -1 ? path : path.substring(index + 1);
    }
}
