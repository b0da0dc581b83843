/*
 * Money input filter that rebuilds the text an edit would produce and rejects the edit when that
 * text has a redundant leading zero or more than two decimal digits.
 */
package com.selnetra.ui.widget.filter;

import android.text.InputFilter;
import android.text.Spanned;

public class MoneyInputFilter implements InputFilter {
    private static final int MAX_DECIMAL_PLACES = 2;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence p1 = dest.subSequence(0, dstart);
        CharSequence p2 = dest.subSequence(dend, dest.length());
        CharSequence input = p1.toString() + source + p2;
        CharSequence destCS = dest.subSequence(dstart, dend);
        // Returning the replaced slice of dest undoes the edit. For example, "05" is rejected
        // while "0" and "0.5" pass.
        if (input.toString().startsWith("0") && !input.toString().startsWith("0.") && !"0".equals(input.toString())) return destCS;
        int index = input.toString().indexOf(".");
        if (index >= 0) {
            // Reject once there are more than MAX_DECIMAL_PLACES digits after the dot
            index += MAX_DECIMAL_PLACES + 2;
            // A dot at index 1 gives 4, so "1.23" (length 4) passes and "1.234" (length 5) is
            // rejected.
            if (index <= input.toString().length()) return destCS;
        }
        return source;
    }
}
