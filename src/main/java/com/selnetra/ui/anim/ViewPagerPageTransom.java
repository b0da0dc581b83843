/*
 * Base for the page transformers here. It stores the page count, which subclasses use to skip
 * animation with fewer than two pages, and the current page index.
 */
package com.selnetra.ui.anim;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

abstract public class ViewPagerPageTransom implements ViewPager.PageTransformer {
    final protected int m_Size;
    /**
     * Set by callers, or by subclasses when a page settles at position 0.
     */
    protected int m_CurrentPage;

    public ViewPagerPageTransom(int size) {
        m_Size = size;
    }

    public void setCurrentPage(int currentPage) {
        this.m_CurrentPage = currentPage;
    }

    @Override
    abstract public void transformPage(View view, float position);
}
