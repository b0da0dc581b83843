/*
 * A text view that resizes itself to its text: after each layout pass and after each text change,
 * it sets its layout width to the measured width of the current text plus its left and right
 * padding.
 */
package com.selnetra.ui.myview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoSizedTextView extends AppCompatTextView {



    public AutoSizedTextView(Context context) {
        super(context);
    }

    public AutoSizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        adjustWidthToText();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Posted instead of called directly, so the width update runs on a later message after
        // setText has returned.
        post(this::adjustWidthToText);
    }

    private void adjustWidthToText() {
        Paint paint = new Paint();
        paint.setTextSize(getTextSize());
        paint.setTypeface(getTypeface());
        float textWidth = paint.measureText(getText().toString());

        int padding = getPaddingLeft() + getPaddingRight();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Reassigning only on a change matters because setLayoutParams requests a new layout,
        // which reaches onLayout and this method again. Example: 41.2px of text and 8px of padding
        // give ceil 42 + 8 = 50.
        if (layoutParams.width != (int) Math.ceil(textWidth) + padding) {
            layoutParams.width = (int) Math.ceil(textWidth) + padding;
            setLayoutParams(layoutParams);
        }
    }


}
