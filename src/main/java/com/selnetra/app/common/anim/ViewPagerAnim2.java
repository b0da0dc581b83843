/*
 * Turns pages like faces of a cube: a page at or left of centre rotates about its right edge, and
 * one right of centre about its left edge, by 90 degrees per page of offset. With two or fewer
 * pages nothing changes.
 */
package com.selnetra.app.common.anim;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerAnim2 implements ViewPager.PageTransformer {
    private int mSize;

    public ViewPagerAnim2(int size) {
        mSize = size;
    }

    @Override
    public void transformPage(View view, float position) {
        if (mSize <= 2) {
            return;
        }
        if (position <= 0) {

            view.setPivotX(view.getMeasuredWidth());
            view.setPivotY(view.getMeasuredHeight() * 0.5f);
            view.setRotationY(position * 90.0f);
        } else if (position <= 1) {
            view.setPivotX(0);
            view.setPivotY(view.getMeasuredHeight() * 0.5f);
            view.setRotationY(position * 90.0f);
        }
    }

}
