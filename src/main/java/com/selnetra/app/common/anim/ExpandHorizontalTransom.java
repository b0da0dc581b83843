/*
 * Animates a ViewPager page change by hiding the incoming page and showing its left and right
 * halves as two images that hinge open on the page's vertical centre line, growing and fading in
 * as the page nears position 0. The constructor inflates a full-size split layer into the given
 * container and keeps it hidden. transformPage captures a page's halves once through prepareAnim,
 * then sets rotation, alpha and scale on every call. onEndTransform hides the layer and records
 * the settled page.
 */
package com.selnetra.app.common.anim;

import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.selnetra.JDDD.R;
import com.selnetra.utils.ImageUtils;

/**
 * Horizontal expand transformer.
 **/
public class ExpandHorizontalTransom implements ViewPager.PageTransformer {
    /**
     * The half images start from these values at position ±1, and both rise linearly to 1 at
     * position 0.
     */
    private static final float MIN_ALPHA = 0.7f;
    private static final float MIN_SCALE = 0.50f;

    private final int m_Size;
    private final ViewGroup m_AnimViewGroup;
    /**
     * Page whose halves are in the split layer, compared by identity so they are captured only
     * once per transition.
     */
    private View m_AnimView;
    /**
     * Last page seen at position 0. While it scrolls away it keeps its normal look instead of
     * being split.
     */
    private View m_CurrentView;

    public ExpandHorizontalTransom(int size, ViewGroup animView) {
        m_Size = size;
        m_AnimViewGroup = initAnimView(animView);
        m_AnimViewGroup.setVisibility(View.INVISIBLE);

        // The Z offset goes on the container passed in, not on the inflated layer.
        ViewCompat.setTranslationZ(animView, -90);
    }

    private ViewGroup initAnimView(ViewGroup viewGroup) {
        // Inflated without a parent and then given MATCH_PARENT params, so it fills the container
        // it is added to.
        ViewGroup animView = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_anim_split_horizontal, null);
        animView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        viewGroup.addView(animView);

        return animView;
    }


    @Override
    public void transformPage(View page, float position) {
        if (m_Size < 2) {
            return;
        }

        // Only pages strictly inside (-1,1) take part in the effect; pages further away are just
        // made opaque.
        if (position <= -1) {
            page.setAlpha(1);

        } else if (position < 1) {
            if (position == 0) {
                onEndTransform(page);
                return;
            }

            if (m_CurrentView == page) {
                Log.d("Current view", "" + position);
                page.setAlpha(1);
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);

                return;
            }


            // This is the first frame for a new page, so its halves are snapshotted and the real
            // page is hidden behind the images.
            if (m_AnimView != page) {
                Log.d("Prepare anim", "" + position);
                prepareAnim(page);
                m_AnimView = page;
                page.setAlpha(0);
            }
            Log.d("Update anim", "" + position);

            ImageView leftView = m_AnimViewGroup.findViewById(R.id.iv_anim_left);
            ImageView rightView = m_AnimViewGroup.findViewById(R.id.iv_anim_right);
            float pivotY = page.getHeight() * 0.5f;

            // At position 0.5 the left half turns 45 degrees about its right edge and the right
            // half -45 degrees about its left edge, so they flatten as position nears 0.
            float rotationAmount = Math.abs(position) * 90;
            leftView.setRotationY(rotationAmount);
            leftView.setPivotX(leftView.getWidth());
            leftView.setPivotY(pivotY);

            rotationAmount = -Math.abs(position) * 90;
            rightView.setRotationY(rotationAmount);
            rightView.setPivotX(0);
            rightView.setPivotY(pivotY);

            // At position 0.5, alpha is 0.7 + 0.3 × 0.5 = 0.85 and scale is 0.5 + 0.5 × 0.5 =
            // 0.75.
            float alphaAmount = MIN_ALPHA + (1 - MIN_ALPHA) * (1 - Math.abs(position));
            alphaAmount = Math.max(alphaAmount, MIN_ALPHA);
            leftView.setAlpha(alphaAmount);
            rightView.setAlpha(alphaAmount);

            float scaleAmount = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            leftView.setScaleX(scaleAmount);
            leftView.setScaleY(scaleAmount);
            rightView.setScaleX(scaleAmount);
            rightView.setScaleY(scaleAmount);

            m_AnimViewGroup.setVisibility(View.VISIBLE);

        } else {
            page.setAlpha(1);
        }
    }

    private void onEndTransform(View page) {
        Log.d("ExpandHorizontalTransom", "onEndTransform");
        m_AnimViewGroup.setVisibility(View.INVISIBLE);
        // Clearing this makes the next transition capture fresh bitmaps.
        m_AnimView = null;
        m_CurrentView = page;
        page.setAlpha(1);
    }

    private void prepareAnim(View page) {
        ImageView leftView = m_AnimViewGroup.findViewById(R.id.iv_anim_left);
        ImageView rightView = m_AnimViewGroup.findViewById(R.id.iv_anim_right);
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();
        // The split rounds to the nearest pixel: a width of 1081 gives (int)(540.5 + 0.5) = 541,
        // so the halves are [0,541) and [541,1081).
        int splitLeft = (int) (pageWidth * 0.5f + 0.5f);

        leftView.setImageBitmap(ImageUtils.getBitmapFromView(page, new Rect(0, 0, splitLeft, pageHeight)));
        rightView.setImageBitmap(ImageUtils.getBitmapFromView(page, new Rect(splitLeft, 0, pageWidth, pageHeight)));

        // Camera distance scales with page width and density, for example 4 × 1080 × 3 = 12960,
        // which keeps the Y rotation's perspective mild.
        final float scale = 4 * pageWidth * m_AnimViewGroup.getContext().getResources().getDisplayMetrics().density;
        rightView.setCameraDistance(scale);
        leftView.setCameraDistance(scale);
    }

}
