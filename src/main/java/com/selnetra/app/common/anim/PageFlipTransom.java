/*
 * Makes a ViewPager page change look like turning a book page. The constructor inflates a hidden
 * full-size overlay with still and animated half slots into the given container and installs
 * ViewPagerScroller on the pager. For a page in (-1,0) or (0,1), the real page is made transparent
 * while one half in the overlay rotates about the centre line and is hidden once it would pass
 * edge-on. At position 0, onEndTransform hides the overlay, clears the per-side records and
 * resumes any texture video, which prepareAnim pauses before snapshotting.
 */
package com.selnetra.app.common.anim;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.selnetra.JDDD.R;
import com.selnetra.ui.myview.TextureVideoView;
import com.selnetra.ui.myview.ViewPagerScroller;
import com.selnetra.utils.ImageUtils;
import com.selnetra.utils.UIUtils;

public class PageFlipTransom implements ViewPager.PageTransformer {
    private final int m_Size;
    private final ViewGroup m_AnimView;
    /**
     * Page last snapshotted for the left case (position below 0); m_RightView does the same for
     * the right case. Both are cleared at position 0, so each transition snapshots again.
     */
    private View m_LeftView;
    private View m_RightView;
    /**
     * Page that last settled at 0. drawFirstFrame shows it as-is on a capture frame.
     */
    private View m_CurrentView;


    public PageFlipTransom(int size, ViewGroup animView, ViewPager viewPager) {
        this.m_Size = size;
        this.m_AnimView = initAnimView(animView);
        this.m_AnimView.setVisibility(View.INVISIBLE);

        this.m_LeftView = this.m_RightView = null;

        ViewPagerScroller.assignToViewPager(viewPager);
    }

    private ViewGroup initAnimView(ViewGroup viewGroup) {
        ViewGroup animView = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_anim_page_flip, null);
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
        // Clears any offset that drawFirstFrame set on an earlier frame.
        page.setTranslationX(0);

        //界面由右滑向左
        if (position <= -1) {
            page.setAlpha(1);

        } else if (position < 0) {
            page.setAlpha(0);
            m_AnimView.setVisibility(View.VISIBLE);

            // On the first frame for a new page, its halves are captured and drawFirstFrame
            // decides what is shown instead of the overlay.
            if (m_LeftView != page) {
                prepareAnim(page, true);
                m_LeftView = page;

                drawFirstFrame(page, position);

            } else {
                ImageView rightView = m_AnimView.findViewById(R.id.iv_anim_right);

                //位移到一半时隐藏翻页效果
                if (position > -(float) (0.5)) {
                    rightView.setVisibility(View.VISIBLE);
                    rightView.setRotationY(position * 180);
                    rightView.setPivotX(0);
                    rightView.setPivotY(page.getHeight() * 0.5f);

                } else {
                    rightView.setVisibility(View.INVISIBLE);
                }
            }

            // 界面由左向右滑
        } else if (position == 0) {
            onEndTransform(page);

        } else if (position < 1) {
            page.setAlpha(0);
            page.setTranslationX(0);
            m_AnimView.setVisibility(View.VISIBLE);

            if (m_RightView != page) {
                prepareAnim(page, false);
                m_RightView = page;

                drawFirstFrame(page, position);

            } else {
                ImageView leftView = m_AnimView.findViewById(R.id.iv_anim_left);

                //位移到一半时隐藏翻页效果
                if (position < (float) (0.5)) {
                    leftView.setVisibility(View.VISIBLE);
                    leftView.setRotationY(position * 180);
                    leftView.setPivotX(leftView.getWidth());
                    leftView.setPivotY(page.getHeight() * 0.5f);

                } else {
                    leftView.setVisibility(View.INVISIBLE);
                }
            }

        } else {
            page.setAlpha(1);
        }
    }

    /**
     * On a capture frame the overlay is hidden again. If the page is the one that last settled, it
     * is shown and shifted by width × -position to cancel the pager's slide, for example 1080 ×
     * 0.1 = 108 pixels at -0.1.
     */
    private void drawFirstFrame(View page, float position) {
        //绘制第一帧
        m_AnimView.setVisibility(View.INVISIBLE);

        if (m_CurrentView == page) {
            page.setAlpha(1);
            page.setTranslationX(page.getWidth() * -position);
        }
    }

    private void onEndTransform(View page) {
        m_AnimView.setVisibility(View.INVISIBLE);
        m_LeftView = m_RightView = null;

        m_CurrentView = page;
        // If UIUtils finds a texture view, the cast requires it to be a TextureVideoView.
        TextureView textureView = UIUtils.getTextureView(page);
        if (textureView != null) {
            final TextureVideoView videoView = (TextureVideoView) textureView;
            videoView.play();
        }

        page.setAlpha(1);
    }

    /**
     * isLeftAnim pairs a still left with an animated right, otherwise an animated left with a
     * still right, so the half that turns is the one facing the pager centre.
     */
    private void prepareAnim(View page, boolean isLeftAnim) {
        TextureView textureView = UIUtils.getTextureView(page);
        if (textureView != null) {
            final TextureVideoView videoView = (TextureVideoView) textureView;
            videoView.pause();
        }

        ImageView leftView = null;
        ImageView rightView = null;
        if (isLeftAnim) {
            leftView = m_AnimView.findViewById(R.id.iv_still_left);
            rightView = m_AnimView.findViewById(R.id.iv_anim_right);

        } else {
            leftView = m_AnimView.findViewById(R.id.iv_anim_left);
            rightView = m_AnimView.findViewById(R.id.iv_still_right);
        }

        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();
        // Rounds the split to the nearest pixel: width 1081 gives 541. The camera distance is 4 ×
        // width × density.
        int splitLeft = (int) (pageWidth * 0.5f + 0.5f);

        leftView.setImageBitmap(ImageUtils.getBitmapFromView(page, new Rect(0, 0, splitLeft, pageHeight)));
        rightView.setImageBitmap(ImageUtils.getBitmapFromView(page, new Rect(splitLeft, 0, pageWidth, pageHeight)));

        final float scale = 4 * pageWidth * m_AnimView.getContext().getResources().getDisplayMetrics().density;
        rightView.setCameraDistance(scale);
        leftView.setCameraDistance(scale);
    }
}
