/*
 * Resizes a text view so its layout width equals the width of its text plus its horizontal
 * padding. The resize runs after every layout and, through post, after every text change.
 */
package com.selnetra.ui.widget.myview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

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
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Posted rather than run at once, so the resize runs later from the view's message queue
        // and not inside setText.
        post(this::adjustWidthToText);
    }

    private void adjustWidthToText() {
        // 获取文本的实际宽度
        Paint paint = new Paint();
        paint.setTextSize(getTextSize());
        paint.setTypeface(getTypeface());
        // The whole text is measured as a single line with the view's text size and typeface; line
        // breaks are not taken into account.
        float textWidth = paint.measureText(getText().toString());
        // 考虑到padding的影响
        int paddingWidth = getPaddingLeft() + getPaddingRight();
        // 计算控件的理想宽度
        ViewGroup.LayoutParams params = getLayoutParams();
        // Params are set only when the width differs, because setLayoutParams requests a new
        // layout, which calls onLayout and this method again. Example: text 37.2 px wide with 8 +
        // 8 padding gives ceil 38 + 16 = 54.
        if (params.width != (int) Math.ceil(textWidth) + paddingWidth) {
            params.width = (int) Math.ceil(textWidth) + paddingWidth;
            setLayoutParams(params);
        }

    }
}
