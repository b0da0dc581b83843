/*
 * Limits a text field to money amounts. It builds the text that the edit would produce and rejects
 * it if it starts with a zero not followed by a point, or if it has more than two digits after the
 * point. A rejected edit returns the replaced span of dest, so the field stays as it was. An
 * accepted one returns source unchanged.
 */
package com.selnetra.ui.filter;

import android.text.InputFilter;
import android.text.Spanned;

public class MoneyInputFilter implements InputFilter {


    /**
     * 小数位数
     */
    private static final int MAX_DECIMAL_PLACES  = 2;


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence sourceText = dest.subSequence(0, dstart);
        CharSequence prefix = dest.subSequence(dend, dest.length());
        CharSequence sourceOutput = sourceText.toString() + source + prefix;
        CharSequence destOutput = dest.subSequence(dstart, dend);

        if (sourceOutput.toString().startsWith("0") && !sourceOutput.toString().startsWith("0.") && !"0".equals(sourceOutput.toString())) {
            return destOutput;
        }

        int pointIndex = sourceOutput.toString().indexOf(".");
        // Example: "1.23" plus "4" gives "1.234", with the point at 1. The limit is 1+2+2=5, which
        // equals the length 5, so it is rejected. "1.2" plus "3" has length 4 and passes.
        int decimalPlaces= pointIndex + MAX_DECIMAL_PLACES + 2;
        if (pointIndex >= 0) {
            if(decimalPlaces <= sourceOutput.toString().length()){
                // 超出小数位数，不输入，点击没有反应直接返回
                return destOutput;
            }
        }

        return source;
    }
}
