/*
 * Makes a list view measure tall enough for all its rows instead of scrolling, then writes that
 * height into its layout params.
 */
package com.selnetra.ui.widget.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class FullHeightListView extends ListView {

    public FullHeightListView(Context context) {
        super(context);
    }

    public FullHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by AT_MOST with Integer.MAX_VALUE >> 2, the largest
        // size the 30-bit size field of MeasureSpec holds, so ListView measures every row.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // The height is written into the existing params object without calling setLayoutParams,
        // so no further layout is requested.
        params.height = getMeasuredHeight();
    }

}
