package com.selnetra.ui.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Bitmap drawable for view backgrounds that reports no intrinsic size, so the bitmap is stretched
 * over the view's bounds and never makes the view grow to the bitmap's size.
 */
public class FixSizeBitmapDrawable extends BitmapDrawable {

    public FixSizeBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }
}
