/*
 * Runs a full-screen slideshow that either loops one video or cycles prebuilt image views with a
 * chosen transition. onCreate calls initData, which reads the preview flag and the slide duration,
 * and then initView, which picks video or image mode. In image mode a Handler timer posts
 * m_Runnable. m_Runnable advances m_SlideCount, adds the next view and starts a transition. That
 * transition's end action calls onStopPlayAnim, which swaps m_CurrentView and arms the timer
 * again. A touch, the video close button, or a stop that quitView did not cause leaves the show,
 * and onDestroy broadcasts the end events unless this is a preview.
 */
package com.selnetra.feature.slideshow.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.MathUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.local.RO_SlideSetting;
import com.selnetra.feature.launch.ui.StartPageActivity;
import com.selnetra.feature.slideshow.domain.SlideManager;
import com.selnetra.feature.slideshow.domain.SlideService;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.AutoSyncManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.widget.myview.TextureVideoView;

import java.util.ArrayList;
import java.util.List;

public class SlideshowActivity extends JDDDActivity {

    /**
     * Multiplier from seconds to milliseconds: m_Duration is in seconds, so a duration of 5 gives
     * a timer delay of 5 * 1000 = 5000 ms.
     */
    private static final int MINI_SECOND = 1000;

    /**
     * Stays true until quitView runs, so onStop calls quitView only when something other than
     * quitView stopped the activity, and the finish that quitView starts does not run it again.
     */
    private boolean m_StopBySystem = true;

    // slide index
    private int m_SlideCount = 0;
    /**
     * Seconds each slide stays on screen, looked up by SlideService from the configured duration
     * index.
     */
    private int m_Duration;

    /**
     * One view per slide, in the same order as m_SlideList and indexed by m_SlideCount; the views
     * are reused each time the show wraps around.
     */
    private List<ImageView> m_ImageViewList;

    private RelativeLayout m_ImageSlideshowView;

    /**
     * The view being brought in by the running transition; once onStopPlayAnim finishes,
     * m_NextView and m_CurrentView refer to the same view.
     */
    private ImageView m_NextView;
    private ImageView m_CurrentView;

    /**
     * Black shutter bars used only by the take-a-shot effect; they are created on first use and
     * set back to null whenever initView clears the container.
     */
    private View m_UpperMask;
    private View m_LowerMask;

    /**
     * Posts the per-slide timer on the main thread's looper, the thread that creates the activity.
     */
    private final Handler m_Handler = new Handler();

    private List<RO_SlideSetting> m_SlideList;
    /**
     * Effect code read by the switch in m_Runnable; codes 0 to 6 pick an effect, and any other
     * value falls back to dissolve.
     */
    private int m_AnimEffect;
    /**
     * Set from the "isPreView" intent extra; when it is true, onDestroy sends no broadcasts.
     */
    private boolean m_IsPreView;

    // ↓ video view
    private View m_ViewVideoContainer;
    private TextureVideoView m_VideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(UIUtils.getThemeResId());
        setContentView(R.layout.activity_slide);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Disables the keyguard so the slideshow shows without the lock screen in front of it.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("unLock");
        keyguardLock.disableKeyguard();

        // initData must run first, because the timer that initView may start uses m_Duration.
        initData();
        initView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach this method, and the first finger down
        // ends the show.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            quitView();
        }
        return super.onTouchEvent(event);
    }

    private void initData() {
        m_IsPreView = getIntent().getBooleanExtra("isPreView", false);
        m_Duration = SlideService.getDuration(CommonUtils.getSlideDurationIdx());
    }

    private void initView() {
        // Video mode takes precedence, so in that mode the image fields stay unset and no timer is
        // started.
        if (CommonUtils.isSlideVideoPlayable()) {
            initVideoView();
        } else {
            m_SlideList = SlideManager.getSlideList();
            m_AnimEffect = CommonUtils.getSlideshowAnim();
            m_ImageSlideshowView = findViewById(R.id.layout_image_slideshow);
            m_ImageSlideshowView.setVisibility(View.VISIBLE);
            // Clears the views from an earlier build, as after a configuration change; the masks
            // were children of this container, so their references are dropped and take-a-shot
            // creates them again.
            m_ImageSlideshowView.removeAllViews();
            m_UpperMask = null;
            m_LowerMask = null;

            initImageViewList();

            // 先显示第一张图片
            addNextView();
            // m_SlideCount is not reset here, so a rebuild shows the slide that was current
            // instead of starting from the first one.
            m_CurrentView = m_NextView;
            // With a single slide no timer is armed and that image stays on screen.
            if (m_SlideList.size() > 1) {
                startDelayedTimer();
            }
        }
    }

    private void initImageViewList() {
        m_ImageViewList = new ArrayList<>(m_SlideList.size());
        String backgroundImageName;
        String strAbsoluteName;
        final String skinDir = EasyOrder.getInstance().getSkinDir();
        final int screenWidth = AppInfoManager.getInstance().getScreenWidth();
        final int screenHeight = AppInfoManager.getInstance().getScreenHeight();
        for (int i = 0; i < m_SlideList.size(); i++) {
            android.widget.ImageView imageView = new android.widget.ImageView(this);
            // Transparent background, so while a view moves or fades, what lies under it in the
            // container shows through.
            imageView.setBackgroundColor(getResources().getColor(R.color.transparent));

            backgroundImageName = m_SlideList.get(i).img;
            strAbsoluteName = skinDir + backgroundImageName;

            // Optimize loading image: resize
            FileUtils.loadLocalImage(imageView, strAbsoluteName, 800, 600);

            // Make sure the image is fit.
            BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
            Bitmap bm = bd.getBitmap();
            if (UIUtils.shouldCropImage(bm, screenWidth, screenHeight)) {
                imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
            }

            m_ImageViewList.add(imageView);
        }
    }

    private void addNextView() {
        // Inserts at index 0, so the new view lies below the current view and below the masks, and
        // each transition then reveals it; a null entry is logged and left unattached.
        ImageView imageView = m_ImageViewList.get(m_SlideCount);
        m_NextView = imageView;
        if (imageView == null) {
            Log.e("Null view", "" + m_SlideCount);
            return;
        }
        m_ImageSlideshowView.addView(imageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * so, following are for animation effect.
     */
    private void resetView(View view) {
        // Sets back every property any effect animates, so a reused view starts each transition
        // from the identity state, whatever the previous effect left on it.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1.0f);
        view.setX(0.0f);
        view.setY(0.0f);
        ViewCompat.setZ(view, 0.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setRotation(0.0f);
        view.setRotationX(0.0f);
        view.setRotationY(0.0f);
    }

    private void loadSlideAnimDissolve() {
        final View childView1 = m_NextView;
        final View childView2 = m_CurrentView;
        // Dissolve: the next view starts fully transparent and fades in over 1200 ms while the
        // current one fades out; only the next view's end action advances the show.
        childView1.setAlpha(0.0f);
        ViewCompat.animate(childView2).alpha(0.0f).setDuration(1200)
                .withStartAction(() -> ViewCompat.animate(childView1).alpha(1.0f).setDuration(1200)
                        .withEndAction(() -> onStopPlayAnim(childView1)).start()).start();
    }

    private void loadSlideAnimTransRight() {
        final View childView1 = m_NextView;
        final View childView2 = m_CurrentView;
        // The next view starts one screen width to the right, and both views move left over 800
        // ms; for a width of 1920, next goes from x 1920 to 0 and current from 0 to -1920.
        childView1.setX(AppInfoManager.getInstance().getScreenWidth());
        ViewCompat.animate(childView2).x(-AppInfoManager.getInstance().getScreenWidth()).setDuration(800)
                .withStartAction(() -> ViewCompat.animate(childView1).x(0.0f).setDuration(800)
                        .withEndAction(() -> onStopPlayAnim(childView1)).start()).start();
    }

    private void loadSlideAnimFreeFall() {
        final View childView1 = m_NextView;
        final View childView2 = m_CurrentView;
        // The next view starts above the screen at -1.1 times its height, squeezed to 0.6 by 0.8,
        // and drops into place while the current view falls, shrinks, tilts by -12 degrees and
        // fades to 0.3.
        childView1.setY(-AppInfoManager.getInstance().getScreenHeight() * 1.1f);
        childView1.setScaleX(0.6f);
        childView1.setScaleY(0.8f);
        ViewCompat.animate(childView2).y(AppInfoManager.getInstance().getScreenHeight()).scaleX(0.6f).scaleY(0.6f)
                .rotation(-12.0f).setDuration(1000).alpha(0.3f)
                .withStartAction(() -> ViewCompat.animate(childView1).scaleX(1.0f).scaleY(1.0f).x(0).y(0).setDuration(1000)
                        .withEndAction(() -> onStopPlayAnim(childView1)).start()).start();
    }

    private void loadSlideAnim3DHorizontalRotate() {
        final View childView1 = m_NextView;
        final View childView2 = m_CurrentView;
        final float width = AppInfoManager.getInstance().getScreenWidth();
        childView1.setX(width);
        childView1.setAlpha(0.3f);
        ViewCompat.setZ(childView1, -width);
        childView1.setRotationY(90.0f);
        // The current view uses relative translations while the next view uses absolute x and z;
        // they agree because resetView zeroed the positions just before.
        ViewCompat.animate(childView2).translationX(-width).translationZ(-width).rotationY(-90.0f).setDuration(800)
                .alpha(0.3f).withStartAction(() -> ViewCompat.animate(childView1).x(0).z(0).alpha(1.0f).rotationY(0.0f)
                .setDuration(800).withEndAction(() -> onStopPlayAnim(childView1)).start()).start();

        // A larger camera distance flattens the perspective of the 3D rotation; for a width of
        // 1080 and a density of 2 it is 1080 * 4 * 2 = 8640.
        final float cameraDistance = (int)width*4 * getResources().getDisplayMetrics().density;
        childView2.setCameraDistance(cameraDistance);
        childView1.setCameraDistance(cameraDistance);
    }

    private void loadSlideAnim3DVerticalRotate() {
        final View childView1 = m_NextView;
        final View childView2 = m_CurrentView;
        final float height = AppInfoManager.getInstance().getScreenHeight();
        childView1.setY(height);
        childView1.setAlpha(0.3f);
        ViewCompat.setZ(childView1, -height);
        childView1.setRotationX(-90.0f);
        // Same as the horizontal rotation, but along Y with rotationX: the current view turns up
        // and away while the next view comes up from below.
        ViewCompat.animate(childView2).translationY(-height).translationZ(-height).rotationX(90.0f).setDuration(800)
                .alpha(0.3f).withStartAction(() -> ViewCompat.animate(childView1).y(0).z(0).alpha(1.0f).rotationX(0.0f)
                .setDuration(800).withEndAction(() -> onStopPlayAnim(childView1)).start()).start();

        final float cameraDistance = (int)height*4 * getResources().getDisplayMetrics().density;
        childView2.setCameraDistance(cameraDistance);
        childView1.setCameraDistance(cameraDistance);
    }

    private void loadSlideAnimTakeAShot() {
        final View upperMask;
        final View lowerMask;
        final int screenWidth = AppInfoManager.getInstance().getScreenWidth();
        // With a screen height of 1080, the half height is 540: the upper mask waits at y -540 and
        // the lower one at 540 + 540 = 1080, both just off screen, and closed they sit at 0 and
        // 540.
        final float screenHeight0_5 = AppInfoManager.getInstance().getScreenHeight() * 0.5f;
        final int screenHeight0_5_i = (int)screenHeight0_5;
        // The masks are added after the image views, and addNextView inserts at index 0, so the
        // masks always draw on top of both slides.
        if (m_UpperMask == null) {
            m_UpperMask = new View(this);
            m_LowerMask = new View(this);
            m_UpperMask.setBackgroundColor(getResources().getColor(R.color.black));
            m_LowerMask.setBackgroundColor(getResources().getColor(R.color.black));
            m_UpperMask.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight0_5_i));
            m_LowerMask.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight0_5_i));
            m_UpperMask.setX(0);
            m_UpperMask.setY(-screenHeight0_5);
            m_LowerMask.setX(0);
            m_LowerMask.setY(screenHeight0_5_i + screenHeight0_5);
            m_ImageSlideshowView.addView(m_UpperMask);
            m_ImageSlideshowView.addView(m_LowerMask);
        }
        upperMask = m_UpperMask;
        lowerMask = m_LowerMask;

        final View nextView = m_NextView;
        final View currentView = m_CurrentView;
        upperMask.setVisibility(View.VISIBLE);
        lowerMask.setVisibility(View.VISIBLE);
        // The next view stays hidden so the corners uncovered by the tilted current view don't
        // reveal it before the shutter closes.
        nextView.setVisibility(View.INVISIBLE);
        // Phase one: over 400 ms the current view zooms to 1.05 and tilts by -5 degrees while the
        // masks close over it.
        ViewCompat.animate(currentView).setDuration(400).scaleX(1.05f).scaleY(1.05f).rotation(-5.0f)
                .withStartAction(() -> {
                    ViewCompat.animate(upperMask).y(0.0f).setDuration(400).start();
                    ViewCompat.animate(lowerMask).y(0.0f + screenHeight0_5).setDuration(400).start();
        }).withEndAction(() -> {
            // Phase two, behind the closed shutter: swaps the views and gives the next view the
            // same zoom and tilt, so the swap can't be seen.
            currentView.setVisibility(View.INVISIBLE);
            nextView.setVisibility(View.VISIBLE);
            nextView.setScaleX(1.05f);
            nextView.setScaleY(1.05f);
            nextView.setRotation(-5.0f);
            // Pins the masks at their closed positions before they open again.
            upperMask.setY(0.0f);
            lowerMask.setY(0.0f + screenHeight0_5);
            ViewPropertyAnimatorCompat vpac = ViewCompat.animate(nextView);
            vpac.scaleX(1.0f);
            vpac.scaleY(1.0f);
            vpac.rotation(0.0f);
            vpac.setDuration(400);
            // The shutter stays closed for 200 ms, then opens while the next view eases back to
            // normal scale and angle over 400 ms.
            vpac.setStartDelay(200);
            vpac.withStartAction(() -> {
                ViewCompat.animate(upperMask).y(0.0f - screenHeight0_5).setDuration(400).withEndAction(() -> {
                    // Hidden once open; the next take-a-shot run sets the masks visible again.
                    upperMask.setVisibility(View.GONE);
                }).start();
                ViewCompat.animate(lowerMask).y(0.0f + screenHeight0_5_i + screenHeight0_5).setDuration(400).withEndAction(() -> {
                    lowerMask.setVisibility(View.GONE);
                }).start();
            });
            vpac.withEndAction(() -> onStopPlayAnim(nextView));
            vpac.start();
        }).start();
    }

    private void onStopPlayAnim(View nextView) {
        // Only the end action of the view that is still the pending next view, and still attached,
        // may advance the show. End actions from a transition that was overtaken, or whose views
        // were detached by a rebuild in initView, do nothing, so a second timer never starts. An
        // end action that fires after the show was quit does nothing either.
        if (nextView == m_NextView && nextView.getParent() != null && !isFinishing()) {
            resetView(m_NextView);
            resetView(m_CurrentView);
            // The outgoing view was reset before removal, so when the list wraps it is added back
            // in a clean state, and the container never holds more than one slide between
            // transitions.
            m_ImageSlideshowView.removeView(m_CurrentView);
            m_CurrentView = m_NextView;
            startDelayedTimer();
        }
    }

    private void startDelayedTimer() {
        // Clearing every pending post on this handler first means at most one advance is ever
        // queued.
        m_Handler.removeCallbacksAndMessages(null);
        m_Handler.postDelayed(m_Runnable, (long) MINI_SECOND * m_Duration);
    }
    /**
     * so, above are for animation effect.
     */

    private final Runnable m_Runnable = new Runnable() {
        @Override
        public void run() {
            // Wraps the index; with 3 slides the order is 0, 1, 2, 0, 1, and so on.
            m_SlideCount++;
            if (m_SlideCount >= m_SlideList.size()) {
                m_SlideCount = 0;
            }

            addNextView();
            // Both views are reset before the effect sets its own start values, so nothing left
            // over from an earlier effect interferes.
            resetView(m_NextView);
            resetView(m_CurrentView);

            switch (m_AnimEffect) {
                case 1:
                    // Animation: trans right
                    loadSlideAnimTransRight();
                    break;
                case 2:
                    // Animation: free fall
                    loadSlideAnimFreeFall();
                    break;
                case 3:
                    // Animation: 3D-horizontal rotate
                    loadSlideAnim3DHorizontalRotate();
                    break;
                case 4:
                    // Animation: 3D-vertical rotate
                    loadSlideAnim3DVerticalRotate();
                    break;
                case 5:
                    // Animation: take a shot
                    loadSlideAnimTakeAShot();
                    break;
                case 6:
                    // Animation: random
                    loadSlideAnimRandom();
                    break;
                case 0:
                default:
                    // Animation: dissolve
                    loadSlideAnimDissolve();
                    break;
            }
        }
    };

    private void loadSlideAnimRandom() {
        // Picks an effect code at random and dispatches it with the same code-to-effect mapping as
        // m_Runnable.
        final int anim = MathUtils.generateRandomNumber(0, 5);
        switch (anim) {
            case 1:
                loadSlideAnimTransRight();
                break;
            case 2:
                loadSlideAnimFreeFall();
                break;
            case 3:
                loadSlideAnim3DHorizontalRotate();
                break;
            case 4:
                loadSlideAnim3DVerticalRotate();
                break;
            case 5:
                loadSlideAnimTakeAShot();
                break;
            case 0:
                loadSlideAnimDissolve();
                break;
        }
    }

    @Override
    protected void onStop() {
        // Leaving the app or turning off the screen ends the show the same way a touch does.
        if (m_StopBySystem) {
            quitView();
        }

        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending advance so m_Runnable cannot run after the activity is destroyed.
        m_Handler.removeCallbacks(m_Runnable);

        // Sends two local broadcasts, a touch event and then the slideshow end event; the show
        // itself counts as user activity ending.
        if (!m_IsPreView) {
            Intent itIdle = new Intent("event.action.touch");
            LocalBroadcastManager.getInstance(this).sendBroadcast(itIdle);

            /* notify app the slideshow end */
            Intent broadcastIntent = new Intent("event.slideshow.end");
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }

        super.onDestroy();
    }

    private void initVideoView() {
        // Removes any container from an earlier build first, such as one made before a
        // configuration change.
        freeVideoView();

        if (!CommonUtils.isSlideVideoPlayable()) {
            return;
        }

        m_ViewVideoContainer = View.inflate(this, R.layout.layout_video_container, null);
        m_ViewVideoContainer.setBackgroundColor(getResources().getColor(R.color.black));
        m_VideoView = m_ViewVideoContainer.findViewById(R.id.videoView);
        if (CommonUtils.isSlideVideoScaleFill()) {
            m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FILL);
        } else {
            m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FIT);
        }
        m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared(MediaPlayer mp) {
                // Starts playback once the player is prepared, and enables looping so the video
                // repeats.
                m_VideoView.play();
                mp.setLooping(true);
            }

            @Override
            public void onVideoEnd(MediaPlayer mp) {
                // When a looping player reports the end, it is reset and loaded again from the
                // same path.
                if (mp.isLooping()) {
                    mp.reset();
                    m_VideoView.setDataSource(ConstantsValue.VIDEO_SLIDE_PATH);
                }
            }

            @Override
            public void onVideoDestroyed(MediaPlayer mp) {

            }
        });

        Button btnVideoViewClose = m_ViewVideoContainer.findViewById(R.id.btn_videoView_stop);
        // Releases the player before quitting, while m_VideoView is still set.
        btnVideoViewClose.setOnClickListener(v -> {
            releaseVideoPlayer();
            quitView();
        });

        final String videoPath = ConstantsValue.VIDEO_SLIDE_PATH;
        // Sets the source 100 ms later; the lambda reads the field, so if freeVideoView has
        // cleared it by then, nothing is loaded.
        m_VideoView.postDelayed(()-> {
            if (m_VideoView != null) {
                m_VideoView.setDataSource(videoPath);
            }
        }, 100);

        ((LinearLayout) findViewById(R.id.layout_slide))
                .addView(m_ViewVideoContainer);
    }

    private void freeVideoView() {
        // Does nothing when no video container exists; otherwise it detaches the container,
        // releases the player and clears both fields.
        if (m_ViewVideoContainer != null) {
            if (m_ViewVideoContainer.getParent() != null) {
                ((ViewGroup) m_ViewVideoContainer.getParent())
                        .removeView(m_ViewVideoContainer);
            }

            // To release video player
            releaseVideoPlayer();

            m_ViewVideoContainer = null;
            m_VideoView = null;
            Log.d("SlideshowActivity", "freeVideoView()");
        }
    }

    private void releaseVideoPlayer() {
        // Needs m_VideoView to be non-null; its callers reach it only while a video container
        // exists.
        m_VideoView.clearAnimation();
        m_VideoView.releasePlayer();
    }

    private void quitView() {
        // Cleared first, so the onStop that follows from finish() does not run quitView again.
        m_StopBySystem = false;
        // Either resets the app state (dialogs, popups, auto sync, cart) and goes back to the
        // start page, or acts like Back; both paths end with a fade.
        if (CommonUtils.isSlideEndForceSelectMenuEnabled()) {
            AppInfoManager.getInstance().setForceSelectMenu(true);
            DialogManager.dismissAll();
            PopupWindowManager.dismissAll();
            // stop auto sync service
            AutoSyncManager.getInstance().stopService(this);
            ShoppingCartManager.getInstance().reset();
            // go to StartPage
            Intent intent = new Intent(this, StartPageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, -1, this);
            finish();
        } else {
            onBackPressed();
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The activity is not recreated here, so initView rebuilds the content in the current
        // mode, for example to match the new screen size.
        initView();
    }
}
