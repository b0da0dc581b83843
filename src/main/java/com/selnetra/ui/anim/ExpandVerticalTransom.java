/*
 * Plays the same split-open transition as the horizontal variant, but cuts the page across its
 * middle. The incoming page is captured as top and bottom bitmaps in an overlay and hidden. The
 * halves tilt open about the horizontal seam until position 0. There the overlay is hidden, the
 * capture cleared, and the page shown with its tag recorded as current. The overlay lives in the
 * given container, pushed back to translation Z -90, and pages must be tagged with their integer
 * index.
 */
package com.selnetra.ui.anim;

import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.ImageUtils;
import com.selnetra.ui.widget.myview.ViewPagerScroller;

public class ExpandVerticalTransom extends ViewPagerPageTransom {

    private static final float MIN_SCALE = 0.5f;
    private static final float MIN_ALPHA = 0.7f;

    /**
     * Page whose halves the overlay holds; cleared on settling.
     */
    private View m_AnimView;
    private final ViewGroup m_AnimViewGroup;

    public ExpandVerticalTransom(int size, ViewGroup animViewGroup, ViewPager pager) {
        super(size);
        m_AnimViewGroup = initAnimView(animViewGroup);
        m_AnimViewGroup.setVisibility(View.INVISIBLE);

        ViewCompat.setTranslationZ(animViewGroup, -90);
        ViewPagerScroller.assignToViewPager(pager, 400);
    }

    private ViewGroup initAnimView(ViewGroup animViewGroup){
        final LayoutInflater layoutInflater = LayoutInflater.from(animViewGroup.getContext());
        ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.layout_anim_split_vertical, null);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        animViewGroup.addView(view);
        return view;
    }

    @Override
    public void transformPage(View view, float position) {

        if (m_Size < 2)
            return;

        if (position <= -1) { // [-Infinity,-1]
            // This page is way off-screen to the left.
            view.setAlpha(1);
        } else if (position < 1) { // (-1,1)
            if (position == 0){
                onEndTransform(view);
                return;
            }
            // Unboxes the tag; a page tagged with anything but an Integer fails here.
            int page = (int) view.getTag();
            if (m_CurrentPage == page){
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
                return;
            }

            // The halves are captured on the first frame seen for a page, and the real view is
            // then hidden so only the halves show.
            if (m_AnimView != view){
                prepareAnim(view);
                m_AnimView = view;
                view.setAlpha(0);
            }

            // Rotate, fade and shrink the two halves of the page
            Log.d("Update anim", "" + position);

            ImageView topImg = m_AnimViewGroup.findViewById(R.id.iv_anim_top);
            ImageView bottomImg = m_AnimViewGroup.findViewById(R.id.iv_anim_bottom);
            float xPivot = view.getWidth() * 0.5f;

            // The top half tilts about its bottom edge and the bottom half about its top edge, in
            // opposite directions. At position -0.5 they sit at -45 and 45 degrees, and they are
            // edge-on at 90 when a full page away.
            float rotateX = -Math.abs(position) * 90f;

            topImg.setRotationX(rotateX);
            topImg.setPivotY(topImg.getHeight());
            topImg.setPivotX(xPivot);

            rotateX = Math.abs(position) * 90f;
            bottomImg.setRotationX(rotateX);
            bottomImg.setPivotY(0);
            bottomImg.setPivotX(xPivot);

            // Both alpha and scale fall linearly with distance: at position 0.25 alpha is 0.925
            // and scale 0.875.
            float alpha = MIN_ALPHA + (1 - MIN_ALPHA) * (1 - Math.abs(position));
            alpha = Math.max(alpha, MIN_ALPHA);
            topImg.setAlpha(alpha);
            bottomImg.setAlpha(alpha);

            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            topImg.setScaleX(scale);
            topImg.setScaleY(scale);
            bottomImg.setScaleX(scale);
            bottomImg.setScaleY(scale);

            m_AnimViewGroup.setVisibility(View.VISIBLE);

        } else { // [1,+Infinity]
            view.setAlpha(1);
        }
    }

    private void onEndTransform(View view){
        Log.d("ExpandHorizontalTransom", "onEndTransform");
        m_AnimViewGroup.setVisibility(View.INVISIBLE);
        m_AnimView = null;
        m_CurrentPage = (int)view.getTag();
        view.setAlpha(1);
    }
    private void prepareAnim(View view){

        ImageView topImg = m_AnimViewGroup.findViewById(R.id.iv_anim_top);
        ImageView bottomImg = m_AnimViewGroup.findViewById(R.id.iv_anim_bottom);
        int w = view.getWidth();
        int h = view.getHeight();

        float halfH = h * 0.5f;
        // A height of 1921 puts the split at 961, so the top bitmap spans rows 0 to 961 and the
        // bottom rows 961 to 1921.
        int halfIntH = (int) (halfH + 0.5f);
        topImg.setImageBitmap(ImageUtils.getBitmapFromView( view, new Rect(0, 0, w, halfIntH)));
        bottomImg.setImageBitmap(ImageUtils.getBitmapFromView( view, new Rect(0, halfIntH, w, h)));
        // The camera distance is scaled from the width, not the height, times density.
        float cameraDistance = 4 * w * (m_AnimViewGroup.getContext().getResources().getDisplayMetrics().density);
        bottomImg.setCameraDistance(cameraDistance);
        topImg.setCameraDistance(cameraDistance);
    }
}
