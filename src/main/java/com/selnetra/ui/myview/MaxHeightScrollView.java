/*
 * ScrollView whose height is capped by a maxHeight read from its XML attributes. It measures with
 * that value as an AT_MOST limit, so short content wraps and taller content scrolls.
 */
package com.selnetra.ui.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.selnetra.JDDD.R;

public class MaxHeightScrollView extends ScrollView {

    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }


    private void init(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
            // Reads the first attribute of the MaxHeightScrollView styleable, defaulting to 200
            // px. The one-argument constructor and edit-mode previews skip this read and leave
            // maxHeight at 0.
            maxHeight = array.getDimensionPixelSize(0, 200);
            array.recycle();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced entirely. With maxHeight 200, content 500 tall is
        // measured at no more than 200.
        int myHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        //来重写测量的方法，根据自己的需要，决定展示给用户的控件的大小。
        super.onMeasure(widthMeasureSpec, myHeightMeasureSpec);
    }
}
