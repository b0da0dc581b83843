/*
 * Scroll view that moves a second view along with its own vertical scroll: at half speed for the
 * first 200 dp and at full speed after that. setScrollView sets that view; until one is set, only
 * normal scrolling happens.
 */
package com.selnetra.ui.widget.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.selnetra.core.utils.UIUtils;

public class SyncScrollView extends ScrollView  {
    /**
     * The view moved by onScrollChanged; null until setScrollView is called.
     */
    private View mView;
    private View mAlphaView;
    private ImageView m_BgImageView;

    public SyncScrollView(Context context) {
        super(context);
    }

    public SyncScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SyncScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mView != null)
        {
            int threshold = UIUtils.dp2px(getContext(), 200);
            if (t < threshold)
            {
                mView.scrollTo(l, t / 2);
            } else
            {
                // Example with a 400 px threshold: t 300 gives 150, t 400 gives 200 and t 600
                // gives 400, so the motion stays continuous at the threshold; the horizontal
                // offset l is passed through unchanged.
                mView.scrollTo(l, t - threshold + threshold / 2);
            }
        }
    }

    public void setScrollView(View view)
    {
        mView = view;
    }
    public void setImageView(ImageView imageView)
    {
        m_BgImageView = imageView;
    }
}
