/*
 * Rotates pages about their shared edge like the faces of a cube, only when there are more than
 * two pages.
 */
package com.selnetra.ui.anim;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerAnim2 implements ViewPager.PageTransformer{
    private int mSize;

    public ViewPagerAnim2(int size) {
        mSize = size;
    }

    @Override
    public void transformPage( View page, float position ) {

        if (mSize > 2){
            // Pages at or left of the centre turn about their right edge by 90 times position, so
            // -0.5 gives -45 degrees. Pages up to one page to the right turn about their left
            // edge, and pages beyond that are left untouched.
            if (position <= 0){
                page.setPivotX(page.getMeasuredWidth());
                page.setPivotY(page.getMeasuredHeight() * 0.5f);
                page.setRotationY(90f * position);
            }else if (position <= 1){
                page.setPivotX(0);
                page.setPivotY(page.getMeasuredHeight() * 0.5f);
                page.setRotationY(90f * position);
            }
        }
    }
}
