/*
 * Turns pages like a book. The moving page is hidden, and the picture from its ImageView is split
 * into two halves in an overlay. One half is held still while the other rotates about the spine
 * until it passes 90 degrees and is hidden. Pages left of centre flip their right half and pages
 * right of centre flip their left half, and m_LeftView and m_RightView record which page is
 * captured on each side. Capturing pauses any video in the page. At position 0 the overlay is
 * hidden, both captures are cleared, the page is recorded as current and its video resumed.
 */
package com.selnetra.ui.anim;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.ImageUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.ui.widget.myview.TextureVideoView;
import com.selnetra.ui.widget.myview.ViewPagerScroller;

public class PageFlipTransom extends ViewPagerPageTransom {

    private final ViewGroup m_AnimView;
    private View m_LeftView;
    private View m_RightView;

    public PageFlipTransom(int size, ViewGroup animView, ViewPager pager) {
        super(size);
        m_AnimView = initAnimView(animView);
        m_AnimView.setVisibility(View.INVISIBLE);

        m_LeftView = m_RightView = null;

        ViewPagerScroller.assignToViewPager(pager);
    }

    private ViewGroup initAnimView(ViewGroup animViewGroup){
        final LayoutInflater layoutInflater = LayoutInflater.from(animViewGroup.getContext());
        ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.layout_anim_page_flip, null);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        animViewGroup.addView(view);
        return view;
    }

    @Override
    public void transformPage(View view, float position) {

        if (m_Size < 2)
            return;

        // Cleared on every call so the offset set by drawFirstFrame lasts only that one frame.
        view.setTranslationX(0);
        if (position <= -1) { // [-Infinity,-1]
            // This page is way off-screen to the left.
            view.setAlpha(1);
        }else if (position < 0) { // (-1,0)
            view.setAlpha(0);
            m_AnimView.setVisibility(View.VISIBLE);

            // On the first frame for this page the halves are captured and the overlay stays
            // hidden; rotation starts on the next call.
            if (m_LeftView != view){
                prepareAnim(view, true);
                m_LeftView = view;

                drawFirstFrame(view, position);
            }else {
                ImageView rightImg = m_AnimView.findViewById(R.id.iv_anim_right);

                // The right half turns 180 times position about its left edge, so -0.25 gives -45
                // degrees. Past -0.5 it would turn beyond edge-on, so it is hidden and only the
                // still left half shows.
                if (position > -0.5f){
                    rightImg.setVisibility(View.VISIBLE);
                    rightImg.setRotationY(180f * position);

                    rightImg.setPivotX(0);
                    rightImg.setPivotY(view.getHeight() * 0.5f);
                }else {
                    rightImg.setVisibility(View.INVISIBLE);
                }
            }
        }else if (position == 0){
            onEndTransform(view);
        } else if(position < 1){ // (0,1)
            view.setAlpha(0);
            view.setTranslationX(0);
            m_AnimView.setVisibility(View.VISIBLE);

            if (m_RightView != view){
                prepareAnim(view, false);
                m_RightView = view;

                drawFirstFrame(view, position);
            }else {
                ImageView leftImg = m_AnimView.findViewById(R.id.iv_anim_left);
                // This mirrors the left side: at 0.25 the left half is at 45 degrees about its
                // right edge, and from 0.5 on it is hidden.
                if (position < 0.5f){
                    leftImg.setVisibility(View.VISIBLE);
                    leftImg.setRotationY(180f * position);

                    leftImg.setPivotX(leftImg.getWidth());
                    leftImg.setPivotY(view.getHeight() * 0.5f);
                }else {
                    leftImg.setVisibility(View.INVISIBLE);
                }

            }
        } else { // [1,+Infinity]
            view.setAlpha(1);
        }
    }

    /**
     * Hides the overlay for the first frame. If this is the current page, it is shown again with
     * its slide cancelled; at -0.3, for example, it is shifted right by 0.3 of its width.
     */
    private void drawFirstFrame(View view, float position){
        m_AnimView.setVisibility(View.INVISIBLE);
        int page = (int) view.getTag();
        if (m_CurrentPage == page){
            view.setAlpha(1);
            view.setTranslationX(view.getWidth()*(-position));
        }
    }

    private void onEndTransform(View view){
        m_AnimView.setVisibility(View.INVISIBLE);
        m_LeftView = m_RightView = null;
        m_CurrentPage = (int)view.getTag();

        // Playback resumes only when the page holds a TextureView, which must be a
        // TextureVideoView for the cast.
        TextureView tv = UIUtils.getTextureView(view);
        if (tv != null)
            ((TextureVideoView)tv).play();
        view.setAlpha(1);
    }

    private void prepareAnim(View view, boolean leftCard){

        TextureView tv = UIUtils.getTextureView(view);
        if (tv != null)
            ((TextureVideoView)tv).pause();

        ImageView leftImg;
        ImageView rightImg;
        // The side that will move gets an iv_anim view and the other side an iv_still one.
        if (leftCard){
            leftImg = m_AnimView.findViewById(R.id.iv_still_left);
            rightImg = m_AnimView.findViewById(R.id.iv_anim_right);
        }else{
            leftImg = m_AnimView.findViewById(R.id.iv_anim_left);
            rightImg = m_AnimView.findViewById(R.id.iv_still_right);
        }

        int w = view.getWidth();
        int h = view.getHeight();

        float halfW = w * 0.5f;
        int halfIntW = (int) (halfW + 0.5f);
        // The halves are cut from the page's ImageView, not the whole page, with the split rounded
        // as 1081 to 541.
        ImageView imageView = UIUtils.getImageView(view);
        leftImg.setImageBitmap(ImageUtils.getBitmapFromView( imageView, new Rect(0,0,halfIntW, h)));
        rightImg.setImageBitmap(ImageUtils.getBitmapFromView( imageView, new Rect(halfIntW,0,w, h)));
        float cameraDistance = 4 * w * (m_AnimView.getContext().getResources().getDisplayMetrics().density);
        rightImg.setCameraDistance(cameraDistance);
        leftImg.setCameraDistance(cameraDistance);
    }
}
