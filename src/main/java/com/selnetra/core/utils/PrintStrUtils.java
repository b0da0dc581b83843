/*
 * Pads text with spaces so it fits a fixed-width printed line, measured in print columns where
 * wide characters take two columns. getTextLength chooses between a legacy rule, where every char
 * at 0x80 or above counts double, and a UTF-8 rule. The UTF-8 rule double-counts only wide
 * characters and returns the sentinel 12345678 as soon as Thai text appears. The alignment methods
 * use these lengths to size the blank runs, and getStringWithLeftRightAlign skips padding when it
 * sees the sentinel. encodingModeForCode reuses the same range tests to classify one code point
 * into a printer encoding mode.
 */
package com.selnetra.core.utils;

import android.text.TextUtils;

import com.selnetra.core.printer.BasePrinter;

public class PrintStrUtils  {
    /**
     * 打印纸宽（单位：字符，支持中英文混排）
     */
    public static String getStringWithLeftRightAlign(String leftString, String rightString, int printwidth, boolean utf8) {
        if (leftString == null) leftString = "";
        if (rightString == null) rightString = "";
        int leftLen = getTextLength(leftString, utf8);
        int rightLen = getTextLength(rightString, utf8);
        // The Thai sentinel means there is no usable column count, so the two parts are joined
        // with no gap.
        if (leftLen == 12345678 || rightLen == 12345678) {
            return leftString + rightString;
        }
        // A text longer than the width wraps, so only the columns on its last line matter: at
        // width 32, a left length of 40 becomes 8.
        leftLen %= printwidth;
        rightLen %= printwidth;
        int totalLen = leftLen + rightLen;

        int splitWidth;
        // When the two parts cannot share a line, the gap fills the rest of the left line plus the
        // next line up to the right-aligned start. Example at width 32 with lengths 20 and 15: 12
        // + 17 = 29 spaces, and 20 + 29 + 15 = 64, exactly two lines. Otherwise, lengths 10 and 6
        // give a gap of 16.
        if (totalLen > printwidth) {
            splitWidth = printwidth - leftLen + (printwidth - rightLen);
        } else {
            splitWidth = printwidth - leftLen - rightLen;
        }

        String result = leftString;
        String splitstr = getBlankStringWithLength(splitWidth);
        result += splitstr;

        result += rightString;
        return result;
    }

    /**
     * printerAlignment must be non-null, because a switch on a null enum throws. Text already at
     * or over the width is returned unchanged, never truncated, and this includes Thai text, since
     * its sentinel exceeds any normal width. Null or empty content becomes a full line of blanks.
     */
    public static String getStringWithAlign(String content, int printwidth, PrinterAlignment printerAlignment, boolean utf8) {
        String result = TextUtils.isEmpty(content) ? "" : content;
        int strlen = getTextLength(result, utf8);
        switch (printerAlignment) {
            case LEFT:
                if (strlen < printwidth) {
                    String dis = getBlankStringWithLength(printwidth - strlen);
                    return result + dis;
                }
                break;
            case RIGHT:
                if (strlen < printwidth) {
                    String dis = getBlankStringWithLength(printwidth - strlen);
                    return dis + result;
                }
                break;
            case CENTER:
                if (strlen < printwidth) {
                    // An odd remainder puts the extra space on the right: width 10 with length 5
                    // gives 2 spaces before and 3 after.
                    int disLen1 = (printwidth - strlen) / 2;
                    int disLen2 = printwidth - strlen - disLen1;
                    String dis1 = getBlankStringWithLength(disLen1);
                    String dis2 = getBlankStringWithLength(disLen2);
                    return dis1 + result + dis2;
                }
                break;
            default:
                break;
        }
        return result;
    }

    public enum PrinterAlignment{
        LEFT((byte) 0),CENTER((byte) 1),RIGHT((byte) 2);
        public final byte val;
        PrinterAlignment(byte val) {
            this.val =val;
        }
    }

    // 获取文本长度
    public static int getTextLength(String result, boolean utf8) {
        if (TextUtils.isEmpty(result)) {
            return 0;
        }
        return utf8 ? getUTF8TextLength(result) : getLegacyTextLength(result);
    }

    // 旧长度算法：非ASCII算2个字符宽度
    private static int getLegacyTextLength(String result) {
        // Starts from the char count and adds one per char at 0x80 or above, so accented Latin
        // letters count 2 just like CJK, and a surrogate pair counts 4.
        int strlen = result.length();
        char[] str2 = result.toCharArray();
        for (char c : str2) {
            if (c >= 0x80) {
                strlen++;
            }
        }
        return strlen;
    }

    // UTF-8长度：考虑宽字符、泰文特殊规则
    private static int getUTF8TextLength(String result) {
        if (TextUtils.isEmpty(result)) {
            return 0;
        }
        int length = result.length(); // 普通字符长度
        int doubleWidthCount = 0;    // 宽字符（中文等）数量

        // 检查是否包含泰文或统计宽字符
        for (int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);
            // 1. 检查泰文字符
            if (isThaiChar(c)) {
                // Any single Thai char ends the scan with the sentinel, whatever else the string
                // holds, so callers must test for 12345678 before doing arithmetic with the
                // result.
                return 12345678; // 包含泰文，返回特殊值
            }
            // 2. 统计宽字符（中文等需要额外空间）
            if (isWideChar(c) && !isArabicChar(c)) {
                doubleWidthCount++;
            }
        }
        // 总长度 = 字符数 + 宽字符额外1个空间
        return length + doubleWidthCount;
    }

    public static String getBlankStringWithLength(int clen) {
        // Zero or negative lengths give an empty string, so callers may pass an unchecked
        // difference.
        if (clen <= 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < clen; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    public static BasePrinter.EncodingMode encodingModeForCode(int code) {
        // Arabic is tested before wide because 0xFE70 to 0xFEFF lies in both ranges; the
        // Vietnamese and Thai ranges overlap no wide range. Any code above 0xFFFF matches nothing
        // and falls to SINGLE.
        if (isArabicChar(code)) {
            return BasePrinter.EncodingMode.ARABIC;
        } else if (isVietnameseChar(code)) {
            return BasePrinter.EncodingMode.VIETNAMESE;
        } else if (isThaiChar(code)) {
            return BasePrinter.EncodingMode.THAI;
        } else if (isWideChar(code)) {
            return BasePrinter.EncodingMode.DOUBLE;
        } else {
            return BasePrinter.EncodingMode.SINGLE;
        }
    }

    // 判断是否 阿拉伯语字符
    private static boolean isArabicChar(int c) {
        return (c >= 0x0600 && c <= 0x06FF) ||  // 阿拉伯语：标准阿拉伯语字母区
                (c >= 0xFE70 && c <= 0xFEFF) ||  // 阿拉伯语表现形式B区
                (c >= 0xFB50 && c <= 0xFBFF);    // 阿拉伯语表现形式A区
    }

    // 判断是否 泰文字符
    private static boolean isThaiChar(int c) {
        return (c >= 0x0E01 && c <= 0x0E5B);
    }

    // 判断是否 越南语字符
    private static boolean isVietnameseChar(int c) {
        return (c >= 0x1EA0 && c <= 0x1EF9);
    }

    // 判断是否 全宽字符（包含中、日、韩等字符）
    private static boolean isWideChar(int c) {
        // 0x2000 to 0x22BF includes general punctuation such as dashes and ellipsis, so those also
        // count as two columns.
        return (c >= 0x4E00 && c <= 0x9FA5) ||  // CJK统一汉字
                (c >= 0x2000 && c <= 0x22BF) ||  // 通用标点及符号
                (c >= 0x2460 && c <= 0x266F) ||  // 带圈字符等符号
                (c >= 0x3000 && c <= 0x33FF) ||  // 日韩符号
                (c >= 0xF900 && c <= 0xF9FF) ||  // CJK兼容汉字
                (c >= 0xFA00 && c <= 0xFA29) ||  // CJK兼容汉字
                (c >= 0xFE00 && c <= 0xFFFF) ||  // 兼容形式及全角符号
                (c >= 0xAC00 && c <= 0xD7A3);    // 韩文
    }
}
